/*
 * Builds a BaseRequest and adds the login token at once when a user is logged in, the same steps
 * CiasRequest takes.
 */
package com.brivezo.net.request;

import android.content.Context;

import com.brivezo.net.RequestParams;

/**
 * 购票/会员服务器的请求
 */
public class MovieRequest extends BaseRequest {

	public MovieRequest(Context context, String url, RequestParams params) {
		super(context, url, params);
		addToken();
	}
}
