// JSON keys: orderId, channelOrderId, money ("36.00"), orderTime ("yyyy-MM-dd HH:mm:ss"), orderStatus ("1".."10"),
// mobile, cinemaId, productNames, productPrices, productCounts (comma lists), ticketNo, validCode (all Strings)
package com.brivezo.model;

import java.io.Serializable;

/**
 * 卖品订单
 */
public class ProductOrder implements Serializable {

	/**
	 * Fixed at 1 so stored orders deserialize across compatible changes; changing it breaks
	 * reading earlier serialized ProductOrder objects.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Query passes this value as order_id for order detail, member-card payment, deletion and SMS
	 * resend.
	 */
	private String orderId;
	private String channelOrderId;
	/**
	 * Amount as decimal text, so parse it before summing or comparing.
	 */
	private String money;
	private String orderTime;
	/** 1 待支付，2 已取消，3 购买中，4 成功，5/6 失败，9 已退款，10 已退货 */
	private String orderStatus;
	/**
	 * Phone the order belongs to; OrderQuery.resendOrderSMS takes a mobile together with the order
	 * id.
	 */
	private String mobile;
	private String cinemaId;
	/** 逗号分隔，各项一一对应 */
	private String productNames;
	/**
	 * Same order as productNames: entry i here is the price of item i and entry i of productCounts
	 * is its count; e.g. names "A,B", prices "10,12", counts "1,2" means one A at 10 and two B at
	 * 12.
	 */
	private String productPrices;
	private String productCounts;
	/** 取货码 */
	private String ticketNo;
	private String validCode;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getChannelOrderId() {
		return channelOrderId;
	}

	public void setChannelOrderId(String channelOrderId) {
		this.channelOrderId = channelOrderId;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * Returns the status as text, so compare it with "4" rather than the number 4; a value outside
	 * the listed codes passes through unchanged.
	 */
	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCinemaId() {
		return cinemaId;
	}

	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}

	public String getProductNames() {
		return productNames;
	}

	public void setProductNames(String productNames) {
		this.productNames = productNames;
	}

	public String getProductPrices() {
		return productPrices;
	}

	public void setProductPrices(String productPrices) {
		this.productPrices = productPrices;
	}

	public String getProductCounts() {
		return productCounts;
	}

	public void setProductCounts(String productCounts) {
		this.productCounts = productCounts;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
}
