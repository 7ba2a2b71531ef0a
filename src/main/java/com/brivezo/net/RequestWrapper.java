/*
 * Bridges HttpRequestClient to typed IRespondListener callbacks. query, queryObject and queryArray
 * differ only in the IParser they hand to send, which forwards onStart, passes any non-success
 * HttpResult to onFailure, and otherwise runs the parser on result.getJson(). A parser exception
 * becomes a parse-error HttpResult, so a non-null listener gets one of onSuccess or onFailure per
 * request. The static helpers interpret failures: isLoginExpired looks for server errorCode 401,
 * and toastResultError shows the reply's message or a network fallback.
 */
package com.brivezo.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivezo.net.request.BaseRequest;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.result.HttpResultFactory;
import com.brivezo.net.wrapper.IRespondListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 发出请求并把应答解析成对象交给 IRespondListener
 */
public class RequestWrapper {

	/** 服务器 errorCode：未登录或 token 无效 */
	public static final int ERROR_LOGIN_EXPIRED = 401;

	/** 应答中取出结果 */
	private interface IParser<T> {
		/**
		 * May throw on malformed or missing data; send turns any exception into a parse error.
		 */
		T parse(JSONObject json);
	}

	/** 只关心成功与否 */
	public static void query(Context context, BaseRequest request, IRespondListener<Void> listener) {
		send(context, request, listener, new IParser<Void>() {
			@Override
			public Void parse(JSONObject json) {
				// Success carries no data, so Void listeners receive null.
				return null;
			}
		});
	}

	/** 应答中 key 对应的对象 */
	public static <T> void queryObject(Context context, BaseRequest request, final String key,
			final Class<T> clazz, IRespondListener<T> listener) {
		send(context, request, listener, new IParser<T>() {
			@Override
			public T parse(JSONObject json) {
				// Only the key's presence is checked, so a key mapped to JSON null passes this
				// test.
				if (!json.containsKey(key)) {
					throw new IllegalStateException("missing key " + key);
				}
				return json.getObject(key, clazz);
			}
		});
	}

	/** 应答中 key 对应的数组，没有该 key 时为空列表 */
	public static <T> void queryArray(Context context, BaseRequest request, final String key,
			final Class<T> clazz, IRespondListener<List<T>> listener) {
		send(context, request, listener, new IParser<List<T>>() {
			@Override
			public List<T> parse(JSONObject json) {
				JSONArray array = json.getJSONArray(key);
				// A missing key gives an empty list instead of an error, unlike queryObject, which
				// fails on a missing key.
				return array != null ? array.toJavaList(clazz) : new ArrayList<T>();
			}
		});
	}

	private static <T> void send(Context context, BaseRequest request, final IRespondListener<T> listener,
			final IParser<T> parser) {
		HttpRequestClient.getInstance().get(context, request, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onFinish(HttpResult result) {
				// With a null listener the request is still sent, but the result is dropped.
				if (listener == null) {
					return;
				}
				if (!result.isSuccess()) {
					listener.onFailure(result.getCode(), result.getMessage(), result);
					return;
				}
				T data;
				try {
					data = parser.parse(result.getJson());
				} catch (Exception e) {
					HttpResult error = HttpResultFactory.makeParseError(result.getData());
					listener.onFailure(error.getCode(), error.getMessage(), error);
					return;
				}
				// Kept outside the try, so an exception thrown by the listener's own onSuccess is
				// not turned into a parse error.
				listener.onSuccess(data);
			}
		});
	}

	/** 服务器回复未登录/登录已失效 */
	public static boolean isLoginExpired(HttpResult result) {
		// Requires CODE_SERVER, so a network or parse error can never be mistaken for an expired
		// login.
		return result != null && result.getCode() == HttpResult.CODE_SERVER
				&& result.getErrorCode() == ERROR_LOGIN_EXPIRED;
	}

	/** 提示服务器返回的错误说明 */
	public static void toastResultError(Context context, HttpResult result) {
		String message = result != null ? result.getMessage() : null;
		if (TextUtils.isEmpty(message)) {
			// Falls back to the generic network message when result is null or carries no text.
			message = HttpResultFactory.MSG_NETWORK;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
