/*
 * Launches a third-party payment for an order on a new thread and reports the outcome to an
 * IOnPayListener. Unsupported methods and a missing PayResult are rejected synchronously, before
 * pay returns. Otherwise the PayProvider result is posted to the main looper.
 */
package com.brivezo.lib.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brivezo.log.Log;
import com.brivezo.stub.pay.PayProvider;

/**
 * 调起第三方支付。支付在后台线程进行，结果在主线程通过 IOnPayListener 返回
 */
public class PayHelper {

	private static final String TAG = "PayHelper";

	private final Activity mActivity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public PayHelper(Activity activity) {
		mActivity = activity;
	}

	public void pay(final Payment payment, final PayResult payResult, final IOnPayListener listener) {
		if (payment != Payment.ALIPAY) {
			// 会员卡等走服务器，不经第三方
			listener.onPayFinished(payment, false, "不支持的支付方式");
			return;
		}
		if (payResult == null) {
			listener.onPayFinished(payment, false, "支付信息有误");
			return;
		}

		new Thread("pay") {
			@Override
			public void run() {
				final boolean success = PayProvider.pay(payResult.getOrderId(), payResult.getAmount(),
						payResult.getSubject());
				Log.d(TAG, "pay " + payResult.getOrderId() + ": " + success);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// If the activity is finishing, the listener is never called, so callers
						// cannot rely on getting a result.
						if (!mActivity.isFinishing()) {
							listener.onPayFinished(payment, success, success ? "支付成功" : "支付未完成");
						}
					}
				});
			}
		}.start();
	}
}
