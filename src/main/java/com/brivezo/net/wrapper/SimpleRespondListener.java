/*
 * Gives every IRespondListener callback an empty body, so an anonymous subclass overrides only the
 * callbacks it needs, as the screens here do with onSuccess and onFailure; the others do nothing.
 */
package com.brivezo.net.wrapper;

import com.brivezo.net.result.HttpResult;

/**
 * IRespondListener 的空实现，按需覆盖
 */
public abstract class SimpleRespondListener<T> implements IRespondListener<T> {

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(T data) {
	}

	@Override
	public void onFailure(int code, String msg, HttpResult result) {
	}

	@Override
	public void onCancel(int operationCode) {
	}

	@Override
	public void onFetchCache(T data) {
	}
}
