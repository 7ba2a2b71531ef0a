// JSON keys: payServicePrice (double), vipPrice (double)
package com.brivezo.model;

/**
 * 会员卡折扣：会员价与服务费
 */
public class MemberDiscount {

	/**
	 * Filled by fastjson from the "discount" object of a member_Discount reply; both fields are
	 * primitives, so a key the server omits reads as 0.0.
	 */
	private double payServicePrice;
	private double vipPrice;

	public double getPayServicePrice() {
		return payServicePrice;
	}

	public void setPayServicePrice(double payServicePrice) {
		this.payServicePrice = payServicePrice;
	}

	public double getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(double vipPrice) {
		this.vipPrice = vipPrice;
	}
}
