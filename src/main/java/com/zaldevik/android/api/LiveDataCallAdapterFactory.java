package com.zaldevik.android.api;

import androidx.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Adapts calls declared as LiveData<ApiResponse<X>>. Any other return type gets null, so Retrofit
 * falls back to its default adapters (markRead keeps its Call).
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

	@Override
	public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
		if (getRawType(returnType) != LiveData.class || !(returnType instanceof ParameterizedType)) {
			return null;
		}
		Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
		if (getRawType(observableType) != ApiResponse.class || !(observableType instanceof ParameterizedType)) {
			return null;
		}
		final Type bodyType = getParameterUpperBound(0, (ParameterizedType) observableType);
		return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
			@Override
			public Type responseType() {
				return bodyType;
			}

			@Override
			public LiveData<ApiResponse<Object>> adapt(final Call<Object> call) {
				return new LiveData<ApiResponse<Object>>() {
					private final AtomicBoolean started = new AtomicBoolean(false);

					@Override
					protected void onActive() {
						super.onActive();
						// The call is sent once, when the first observer becomes active.
						if (started.compareAndSet(false, true)) {
							call.enqueue(new Callback<Object>() {
								@Override
								public void onResponse(Call<Object> call, Response<Object> response) {
									postValue(new ApiResponse<Object>(response));
								}

								@Override
								public void onFailure(Call<Object> call, Throwable throwable) {
									postValue(new ApiResponse<Object>(throwable));
								}
							});
						}
					}
				};
			}
		};
	}
}
