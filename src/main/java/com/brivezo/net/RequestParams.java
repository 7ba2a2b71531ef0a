/*
 * Ordered key/value store for form fields: add returns this for chaining, re-adding a key replaces
 * its value but keeps its first position, and ints become decimal strings.
 */
package com.brivezo.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序保存，以表单方式提交
 */
public class RequestParams {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public RequestParams add(String key, String value) {
		mParams.put(key, value);
		return this;
	}

	public RequestParams add(String key, int value) {
		return add(key, String.valueOf(value));
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public String toString() {
		return mParams.toString();
	}
}
