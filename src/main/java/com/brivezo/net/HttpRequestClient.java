/*
 * Runs each request as a form-encoded POST on a shared pool of three daemon threads and posts the
 * outcome back through a main-looper Handler. get calls onStart synchronously and queues execute
 * on the pool. execute turns any exception or non-200 status into HttpResultFactory's network
 * error, and otherwise hands the body text to HttpResultFactory.makeResult. The client is a lazily
 * created process-wide singleton, so every caller shares one pool and one Handler, and at most
 * three requests run at once while the rest wait in the queue.
 */
package com.brivezo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivezo.net.request.BaseRequest;
import com.brivezo.net.result.HttpResult;
import com.brivezo.net.result.HttpResultFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 发送请求：表单 POST，在后台线程执行，结果回到主线程
 */
public class HttpRequestClient {

	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s of silence while reading.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final String CHARSET = "UTF-8";

	private static HttpRequestClient sInstance;

	private final ExecutorService mExecutor;
	private final Handler mMainHandler;

	private HttpRequestClient() {
		mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "http-request");
				// Daemon threads, so idle pool threads do not keep the process's runtime alive.
				t.setDaemon(true);
				return t;
			}
		});
		// Bound to the main looper, so onFinish runs on the main thread whichever thread called
		// get.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * synchronized so that two threads calling at once cannot create two pools.
	 */
	public static synchronized HttpRequestClient getInstance() {
		if (sInstance == null) {
			sInstance = new HttpRequestClient();
		}
		return sInstance;
	}

	/** 发出请求；handler.onStart 立即调用，onFinish 在主线程调用 */
	public void get(Context context, final BaseRequest request, final AsyncHttpResponseHandler handler) {
		if (handler != null) {
			// Called on the caller's thread before the task is queued, so UI work here is only
			// safe when get is called from the main thread.
			handler.onStart();
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final HttpResult result = execute(request);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (handler != null) {
							handler.onFinish(result);
						}
					}
				});
			}
		});
	}

	private HttpResult execute(BaseRequest request) {
		String body;
		HttpURLConnection conn = null;
		try {
			// Encoding happens before the connection opens; an encoding failure is caught below
			// and reported as a network error.
			byte[] form = encodeParams(request.getParams().getParams()).getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length of the encoded byte count and streams without buffering; the
			// length must match the bytes written exactly.
			conn.setFixedLengthStreamingMode(form.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form);
			} finally {
				out.close();
			}
			// Non-200 replies end here without reading the body, so the server's error text is not
			// passed on.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return HttpResultFactory.makeNetworkError();
			}
			body = readAll(conn.getInputStream());
		} catch (Exception e) {
			// Every exception, from a bad URL to a timeout, collapses into the same network error,
			// and the cause is not kept.
			return HttpResultFactory.makeNetworkError();
		} finally {
			if (conn != null) {
				// Runs on both early returns as well as on success, so no connection is left open.
				conn.disconnect();
			}
		}
		// The body is parsed only after the connection has been closed.
		return HttpResultFactory.makeResult(body);
	}

	/**
	 * Walks the map in its own order, which for RequestParams is insertion order; a null value
	 * becomes empty, e.g. action="a b" and x=null give "action=a+b&x=".
	 */
	private static String encodeParams(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() != null ? entry.getValue() : "";
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(value, CHARSET));
		}
		return sb.toString();
	}

	/**
	 * Reads the whole body in 4 KB chunks and decodes it as UTF-8 whatever charset the reply
	 * declares; the stream is closed even on failure.
	 */
	private static String readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
