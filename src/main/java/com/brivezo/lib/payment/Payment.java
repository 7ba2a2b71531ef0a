package com.brivezo.lib.payment;

/**
 * 支付方式；method() 作为 pay_method 发给服务器（"0" 表示无需第三方支付）
 */
public enum Payment {
	/** 支付宝（第三方支付） */
	ALIPAY(1),
	/** 会员卡 */
	VIP_CARD(2);

	private final int method;

	Payment(int method) {
		this.method = method;
	}

	public int method() {
		return method;
	}
}
