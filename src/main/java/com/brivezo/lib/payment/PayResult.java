/*
 * A mutable bean for an order awaiting payment. PayHelper reads its order id, amount and subject,
 * and payMethod is an int matching Payment.method(), not the enum.
 */
package com.brivezo.lib.payment;

/**
 * 服务器确认订单后返回的待支付信息（reply 的 payInfo）
 */
public class PayResult {

	/** 订单号 */
	private String orderId;
	/** 还需支付的金额（元） */
	private double amount;
	/** 支付方式，同 Payment.method() */
	private int payMethod;
	/** 商品说明 */
	private String subject;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * The amount is passed unchanged to the payment provider.
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
