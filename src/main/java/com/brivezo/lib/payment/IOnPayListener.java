/*
 * Receives one payment attempt's outcome: method, success flag and message.
 */
package com.brivezo.lib.payment;

/**
 * 支付结果监听（主线程回调）
 */
public interface IOnPayListener {

	void onPayFinished(Payment payment, boolean success, String msg);
}
