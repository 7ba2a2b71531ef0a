package com.brivezo.net.wrapper;

import com.brivezo.net.result.HttpResult;

/**
 * 请求回调，都在主线程调用
 */
public interface IRespondListener<T> {

	void onStart();

	void onSuccess(T data);

	/**
	 * @param code HttpResult.CODE_NETWORK / CODE_SERVER / CODE_PARSE
	 * @param msg  说明（服务器的 message）
	 */
	void onFailure(int code, String msg, HttpResult result);

	void onCancel(int operationCode);

	void onFetchCache(T data);
}
