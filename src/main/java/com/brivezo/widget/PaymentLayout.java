/*
 * Builds one clickable row per payment from a PayConfig, each with a radio that only displays
 * state. payments and radios are parallel lists filled in the same order, so index i in both
 * refers to one row. Dividers are children of the layout but sit in neither list. check updates
 * checkedPayment, redraws every radio through updateRadios and notifies the listener only on a
 * change; clearCheckedPayment resets silently. Until configPayment runs, nothing can be checked.
 */
package com.brivezo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivezo.lib.payment.Payment;
import com.brivezo.model.PayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式列表：每种支付方式一行，同一时间最多勾选一种。
 */
public class PaymentLayout extends LinearLayout implements View.OnClickListener {

	private final List<Payment> payments = new ArrayList<Payment>();
	private final List<RadioButton> radios = new ArrayList<RadioButton>();
	/**
	 * Either null or one of payments, since check only accepts listed payments and configPayment
	 * resets it.
	 */
	private Payment checkedPayment;
	private IPaymentLayoutListener mListener;

	public PaymentLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PaymentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setIPaymentLayoutListener(IPaymentLayoutListener l) {
		mListener = l;
	}

	/**
	 * 按config中的顺序为每种支付方式生成一行，清除已有的行和勾选
	 */
	public void configPayment(PayConfig config) {
		// Views, both lists and the check are cleared together so they stay aligned with the rows
		// about to be built.
		removeAllViews();
		payments.clear();
		radios.clear();
		checkedPayment = null;
		for (Payment payment : config.getPayments()) {
			// A divider goes before every row but the first: three payments give row, divider,
			// row, divider, row.
			if (!payments.isEmpty()) {
				addDivider();
			}
			addView(createRow(payment));
			payments.add(payment);
		}
	}

	private View createRow(Payment payment) {
		Context context = getContext();
		int padding = dp2px(12);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp2px(48));
		row.setPadding(padding, 0, padding, 0);
		// The tag carries the payment so onClick can pass it to check.
		row.setTag(payment);
		row.setOnClickListener(this);

		TextView label = new TextView(context);
		label.setText(getPaymentName(payment));
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setTextColor(Color.parseColor("#333333"));
		row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		// The row handles the click; the radio only shows the state.
		RadioButton radio = new RadioButton(context);
		radio.setClickable(false);
		radio.setFocusable(false);
		row.addView(radio, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		radios.add(radio);
		return row;
	}

	private void addDivider() {
		View divider = new View(getContext());
		divider.setBackgroundColor(Color.parseColor("#E0E0E0"));
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	private static String getPaymentName(Payment payment) {
		if (payment == Payment.ALIPAY) {
			return "支付宝";
		} else if (payment == Payment.VIP_CARD) {
			return "会员卡";
		}
		// Any other payment shows its enum constant name.
		return payment.name();
	}

	@Override
	public void onClick(View v) {
		// Only rows get this listener, so the tag is always a Payment.
		check((Payment) v.getTag());
	}

	/**
	 * 勾选payment；勾选发生变化时通知onCheckedPaymentChanged(新, 旧)。null等同clearCheckedPayment
	 */
	public void check(Payment payment) {
		if (payment == null) {
			clearCheckedPayment();
			return;
		}
		// Re-checking the current payment, or one not in the rows, does nothing and sends no
		// callback.
		if (payment == checkedPayment || !payments.contains(payment)) {
			return;
		}
		Payment oldPayment = checkedPayment;
		checkedPayment = payment;
		updateRadios();
		if (mListener != null) {
			mListener.onCheckedPaymentChanged(payment, oldPayment);
		}
	}

	/**
	 * 勾选第index种支付方式（configPayment中的顺序）
	 */
	public void check(int index) {
		if (index >= 0 && index < payments.size()) {
			check(payments.get(index));
		}
	}

	/**
	 * 取消勾选，不通知监听器
	 */
	public void clearCheckedPayment() {
		checkedPayment = null;
		updateRadios();
	}

	/**
	 * @return 勾选的支付方式，没有时为null
	 */
	public Payment getCheckedPayment() {
		return checkedPayment;
	}

	private void updateRadios() {
		for (int i = 0; i < radios.size(); i++) {
			// Compared by reference; when checkedPayment is null every radio unchecks.
			radios.get(i).setChecked(payments.get(i) == checkedPayment);
		}
	}

	private int dp2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface IPaymentLayoutListener {
		/**
		 * @param newPayment 新勾选的支付方式
		 * @param oldPayment 之前勾选的支付方式，可能为null
		 */
		void onCheckedPaymentChanged(Payment newPayment, Payment oldPayment);
	}
}
