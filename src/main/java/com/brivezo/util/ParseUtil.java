package com.brivezo.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class ParseUtil {

	/**
	 * Parses a JSON object; empty or unreadable text gives null.
	 */
	public static JSONObject parseJSONObject(String text) {
		if (TextUtil.isEmpty(text)) {
			return null;
		}
		try {
			return JSON.parseObject(text);
		} catch (JSONException e) {
			return null;
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * Reads an int value; a null object, a missing key or a non-number gives 0.
	 */
	public static int parseInt(JSONObject object, String key) {
		if (object == null || !object.containsKey(key)) {
			return 0;
		}
		try {
			Integer value = object.getInteger(key);
			return value == null ? 0 : value;
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
