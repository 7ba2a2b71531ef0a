/*
 * Base callback for HttpRequestClient: onStart runs on whatever thread calls get, before the
 * request is queued, and onFinish receives the single HttpResult for every outcome.
 */
package com.brivezo.net;

import com.brivezo.net.result.HttpResult;

/**
 * HttpRequestClient 的原始回调，都在主线程调用；成功和失败都走 onFinish
 */
public abstract class AsyncHttpResponseHandler {

	/** 发出请求之前 */
	public void onStart() {
	}

	public abstract void onFinish(HttpResult result);

	/** 空实现，按需覆盖 */
	public static class SimpleHttpResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onFinish(HttpResult result) {
		}
	}
}
