/*
 * Holds a request's URL and parameters for the network layer; subclasses call addToken in their
 * constructors, so a logged-in user's token is sent with every request they build.
 */
package com.brivezo.net.request;

import android.content.Context;

import com.brivezo.core.UserManager;
import com.brivezo.net.RequestParams;

/**
 * 请求：地址加参数，登录后带上 token
 */
public class BaseRequest {

	protected final Context mContext;
	private final String mUrl;
	private final RequestParams mParams;

	public BaseRequest(Context context, String url, RequestParams params) {
		mContext = context;
		mUrl = url;
		// A null params becomes an empty RequestParams, so addToken and callers of getParams never
		// see null.
		mParams = params != null ? params : new RequestParams();
	}

	/** 已登录时加入 token，服务器凭它识别用户 */
	protected void addToken() {
		String token = UserManager.getToken();
		if (token != null) {
			mParams.add("token", token);
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public RequestParams getParams() {
		return mParams;
	}
}
