/*
 * Merges a database LiveData and a network call into one stream of Resource values. The
 * constructor emits loading, waits for the first database value, and asks shouldFetch whether to
 * call the network. If not, database values are republished as success. Otherwise cached values
 * show as loading while the call runs. On success the body is saved on the disk executor and a
 * fresh database source is published as success. On failure cached values are published as an
 * error carrying the response's message.
 */
package com.zaldevik.android.remote;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.zaldevik.android.api.ApiResponse;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.util.AppExecutors;

public abstract class NetworkBoundResource<ResultType, RequestType> {
	private final AppExecutors appExecutors;
	/**
	 * The single stream handed out by asLiveData; sources are added and removed on it as the state
	 * moves from loading to success or error.
	 */
	private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

	public NetworkBoundResource(@NonNull AppExecutors appExecutors) {
		this.appExecutors = appExecutors;
		result.setValue(Resource.loading(null));

		final LiveData<ResultType> dbSource = loadFromDb();
		result.addSource(dbSource, new Observer<ResultType>() {
			@Override
			public void onChanged(@Nullable ResultType data) {
				// MediatorLiveData rejects re-adding a source with a different observer, so the
				// source must be removed before it is re-attached below or in fetchFromNetwork.
				result.removeSource(dbSource);

				if (shouldFetch(data)) {
					fetchFromNetwork(dbSource);
				} else {
					result.addSource(dbSource, new Observer<ResultType>() {
						@Override
						public void onChanged(@Nullable ResultType newData) {
							setValue(Resource.success(newData));
						}
					});
				}
			}
		});


	}

	private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
		final LiveData<ApiResponse<RequestType>> apiResponse = createCall();

		// Keeps the cached value visible during the call, wrapped as loading.
		result.addSource(dbSource, new Observer<ResultType>() {
			@Override
			public void onChanged(@Nullable ResultType newData) {
				setValue(Resource.loading(newData));
			}
		});
		result.addSource(apiResponse, new Observer<ApiResponse<RequestType>>() {
			@Override
			public void onChanged(@Nullable final ApiResponse<RequestType> requestTypeApiResponse) {
				// Both sources are dropped when the response arrives, so a database change during
				// saving cannot emit loading after the call has ended.
				result.removeSource(apiResponse);
				result.removeSource(dbSource);
				if (requestTypeApiResponse.isSuccessful()) {
					appExecutors.diskIO().execute(new Runnable() {
						@Override
						public void run() {
							// Runs on the disk executor. The success value is then read back from
							// a new loadFromDb source on the main thread, so observers see what
							// was stored, not the raw response.
							saveCallResult(processResponse(requestTypeApiResponse));
							appExecutors.mainThread().execute(new Runnable() {
								@Override
								public void run() {
									result.addSource(loadFromDb(), new Observer<ResultType>() {
										@Override
										public void onChanged(@Nullable ResultType newData) {
											setValue(Resource.success(newData));
										}
									});
								}
							});
						}
					});
				} else {
					onFetchFailed();
					// The cached value is republished as an error, so the UI keeps showing old
					// data alongside the message.
					result.addSource(dbSource, new Observer<ResultType>() {
						@Override
						public void onChanged(@Nullable ResultType newData) {
							setValue(Resource.error(requestTypeApiResponse.errorMessage, newData));
						}
					});
				}
			}
		});
	}

	private void setValue(Resource<ResultType> newValue) {
		// Equal Resources are not re-emitted, so observers are not notified twice for the same
		// state; this depends on Resource.equals.
		if (!result.getValue().equals(newValue)) {
			result.setValue(newValue);
		}
	}

	/**
	 * Called on a failed response before falling back to cached data; empty by default.
	 */
	public void onFetchFailed() {
	}

	/**
	 * By default the response body is the item saved.
	 */
	public RequestType processResponse(ApiResponse<RequestType> response) {
		return response.body;
	}

	public LiveData<Resource<ResultType>> asLiveData() {
		return result;
	}

	@WorkerThread
	public abstract void saveCallResult(@NonNull RequestType item);

	@MainThread
	public abstract boolean shouldFetch(@Nullable ResultType data);

	@NonNull
	@MainThread
	public abstract LiveData<ResultType> loadFromDb();

	@NonNull
	@MainThread
	public abstract LiveData<ApiResponse<RequestType>> createCall();
}
