// JSON keys: orderValue (double, yuan the order still costs after the coupons)
package com.brivezo.model;

/**
 * 使用优惠券后的订单金额
 */
public class CouponValue {

	private double orderValue;

	public double getOrderValue() {
		return orderValue;
	}

	public void setOrderValue(double orderValue) {
		this.orderValue = orderValue;
	}
}
