/*
 * A BaseRequest that adds the user's token, if one exists, as soon as it is built.
 */
package com.brivezo.net.request;

import android.content.Context;

import com.brivezo.net.RequestParams;

/**
 * 卖品服务器的请求
 */
public class CiasRequest extends BaseRequest {

	public CiasRequest(Context context, String url, RequestParams params) {
		super(context, url, params);
		addToken();
	}
}
