package com.zaldevik.android.api;

import java.io.IOException;

import retrofit2.Response;

/**
 * Outcome of one Retrofit call: the body of a 2xx reply, or an error message.
 */
public class ApiResponse<T> {
	private final int code;
	public final T body;
	public final String errorMessage;

	public ApiResponse(Throwable error) {
		code = 500;
		body = null;
		errorMessage = error.getMessage();
	}

	public ApiResponse(Response<T> response) {
		code = response.code();
		if (response.isSuccessful()) {
			body = response.body();
			errorMessage = null;
		} else {
			String message = null;
			if (response.errorBody() != null) {
				try {
					message = response.errorBody().string();
				} catch (IOException ignored) {
				}
			}
			if (message == null || message.trim().length() == 0) {
				message = response.message();
			}
			body = null;
			errorMessage = message;
		}
	}

	public boolean isSuccessful() {
		return code >= 200 && code < 300;
	}
}
