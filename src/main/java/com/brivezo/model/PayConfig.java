/*
 * Collects the payment methods to offer in insertion order, ignoring null and any payment already
 * in the list as judged by Payment.equals.
 */
package com.brivezo.model;

import com.brivezo.lib.payment.Payment;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用的支付方式（按加入顺序）
 */
public class PayConfig {

	private final List<Payment> payments = new ArrayList<Payment>();

	public void addPayment(Payment payment) {
		if (payment != null && !payments.contains(payment)) {
			payments.add(payment);
		}
	}

	public List<Payment> getPayments() {
		return payments;
	}
}
