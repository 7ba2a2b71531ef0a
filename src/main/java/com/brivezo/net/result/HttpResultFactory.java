/*
 * Turns a raw reply into an HttpResult and sorts it as a parse failure, a server failure or a
 * success, with fixed messages for network and parse errors.
 */
package com.brivezo.net.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 构造 HttpResult
 */
public class HttpResultFactory {

	public static final String MSG_NETWORK = "网络连接失败";
	public static final String MSG_PARSE = "数据解析失败";

	public static HttpResult makeEmptyResult() {
		return new HttpResult(HttpResult.CODE_OK, 0, null, "", null);
	}

	public static HttpResult makeNetworkError() {
		return new HttpResult(HttpResult.CODE_NETWORK, 0, MSG_NETWORK, "", null);
	}

	public static HttpResult makeParseError(String data) {
		return new HttpResult(HttpResult.CODE_PARSE, 0, MSG_PARSE, data, null);
	}

	/** 解析应答：errorCode 为 0 是成功，否则带上服务器的说明 */
	public static HttpResult makeResult(String data) {
		JSONObject json;
		try {
			// Any exception from fastjson counts as unparseable, and so does a null result.
			json = JSON.parseObject(data);
		} catch (Exception e) {
			json = null;
		}
		if (json == null) {
			return makeParseError(data);
		}
		// getIntValue gives 0 when errorCode is absent, so a JSON reply with no errorCode field
		// counts as success.
		int errorCode = json.getIntValue("errorCode");
		if (errorCode != 0) {
			String message = json.getString("message");
			return new HttpResult(HttpResult.CODE_SERVER, errorCode, message, data, json);
		}
		return new HttpResult(HttpResult.CODE_OK, 0, null, data, json);
	}
}
