/*
 * Immutable record of one request's outcome: a category code from the four CODE_ constants, the
 * server's own errorCode and message, the raw reply text and its parsed JSON. HttpResultFactory
 * builds the instances, and isSuccess looks only at the category, not at errorCode.
 */
package com.brivezo.net.result;

import com.alibaba.fastjson.JSONObject;

/**
 * 一次请求的结果：原始应答、解析后的JSON、服务器的 errorCode 与说明
 */
public class HttpResult {

	/** 成功 */
	public static final int CODE_OK = 0;
	/** 没有应答 */
	public static final int CODE_NETWORK = 1;
	/** 服务器返回 errorCode != 0 */
	public static final int CODE_SERVER = 2;
	/** 应答无法解析 */
	public static final int CODE_PARSE = 3;

	private final int mCode;
	private final int mErrorCode;
	private final String mMessage;
	private final String mData;
	private final JSONObject mJson;

	public HttpResult(int code, int errorCode, String message, String data, JSONObject json) {
		mCode = code;
		mErrorCode = errorCode;
		mMessage = message;
		// A null reply is stored as an empty string, so getData and toString need no null check.
		mData = data != null ? data : "";
		mJson = json;
	}

	public boolean isSuccess() {
		return mCode == CODE_OK;
	}

	/** CODE_OK 或 CODE_NETWORK / CODE_SERVER / CODE_PARSE */
	public int getCode() {
		return mCode;
	}

	/** 服务器返回的 errorCode */
	public int getErrorCode() {
		return mErrorCode;
	}

	public String getMessage() {
		return mMessage;
	}

	/** 原始应答，没有应答时为 "" */
	public String getData() {
		return mData;
	}

	/** 解析后的应答，无法解析时为 null */
	public JSONObject getJson() {
		return mJson;
	}

	@Override
	public String toString() {
		return "HttpResult{code=" + mCode + ", errorCode=" + mErrorCode + ", message=" + mMessage
				+ ", data=" + mData + "}";
	}
}
