/*
 * Declares the callbacks DuoHttpRequest invokes: ErrorCallback for failures, and CacheCallback and
 * ResultCallback each with a finish hook; the Empty classes do nothing, so callers can subclass
 * them and override only the methods they need.
 */
package app.net;

import app.http.ErrorResponse;

public interface HttpCallbacks<T> {

	static final int ERR_NETWORK = -1;

	/**
	 * 失败的回调，包括网络错误，其他错误
	 */
	public interface ErrorCallback {

		public void onError(ErrorResponse response);
	}

	/**
	 * 缓存回调
	 */
	public interface CacheCallback<T> {
		void onCacheResult(T result);

		void onCacheFinish();
	}

	/**
	 * 结果回调
	 */
	public interface ResultCallback<T> {
		public void onResult(T result);

		public void onFinish();
	}

	class EmptyCacheCallback<T> implements CacheCallback<T> {
		@Override
		public void onCacheResult(T result) {
		}

		@Override
		public void onCacheFinish() {
		}
	}

	class EmptyResultCallback<T> implements ResultCallback<T> {
		@Override
		public void onResult(T result) {
		}

		@Override
		public void onFinish() {
		}
	}
}
