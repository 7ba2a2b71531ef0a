/*
 * Stand-in for a third-party payment provider's SDK (the app's ALIPAY payment), which cannot be
 * reached here. It answers "unpaid" unless a test calls setPaid(true); when paid it sends the
 * provider's payment notice to the app server (POST action=pay_Notify&order_id=..&amount=.. to
 * MovieApp.sServerBuyMember), as the provider's server would, and then answers success.
 */
package com.brivezo.stub.pay;

import com.brivezo.app.MovieApp;
import com.brivezo.log.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class PayProvider {

	private static final String TAG = "PayProvider";

	private static volatile boolean sPaid;

	private PayProvider() {
	}

	/** Tests only: whether the next payments end paid (default false = unpaid). */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Pays an order. Blocking (network), call off the main thread.
	 *
	 * @return true when paid
	 */
	public static boolean pay(String orderId, double amount, String subject) {
		if (!sPaid) {
			Log.d(TAG, "pay " + orderId + " (" + subject + "): unpaid");
			return false;
		}
		try {
			notifyServer(orderId, amount);
		} catch (IOException e) {
			Log.w(TAG, "pay notice failed: " + e);
		}
		return true;
	}

	private static void notifyServer(String orderId, double amount) throws IOException {
		String body = "action=pay_Notify&order_id=" + URLEncoder.encode(orderId, "UTF-8")
				+ "&amount=" + URLEncoder.encode(String.valueOf(amount), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(MovieApp.sServerBuyMember).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			Log.d(TAG, "pay notice " + orderId + ": HTTP " + conn.getResponseCode());
		} finally {
			conn.disconnect();
		}
	}
}
