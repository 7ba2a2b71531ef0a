/*
 * TicketOrder is a serializable ticket order record holding IDs, seat, price, payment, status and
 * message fields, plus a nested Plan and Promotion. HengDianQuery.detail and HengDianQuery.tickets
 * read it from the "orders" array of an order_Query response. The fastjson JSONField annotation
 * maps the JSON key "orderMsg" onto orderMessage, while the other properties keep their field
 * names. Apart from getOrderTimeLong, which parses orderTime each time it is called, every member
 * is a plain accessor with no validation.
 */
package com.brivezo.hengdian.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.brivezo.model.movie.Plan;
import com.brivezo.util.TimeUtil;

import java.io.Serializable;

public class TicketOrder implements Serializable {

    /**
     * Fixed so that serialized orders stay readable after compatible edits to the class; changing
     * it breaks deserialization of instances stored earlier.
     */
    private static final long serialVersionUID = 6533465536205579764L;

    private int activityCount;
    private int activityId;
    /**
     * Stored as text; nothing in this class parses it.
     */
    private String agio;
    private int channelId;
    private String channelOrderId;
    private int count;
    private String goodsCount;
    private String goodsId;
    private String goodsName;
    private String goodsPrice;
    private String goodsVipPrice;
    private int groupbuyId;
    private String mobile;
    /**
     * Money, goods prices and unitPrice are held as strings, unlike subsidyPrice, which is a
     * double; any arithmetic on them needs parsing by the caller.
     */
    private String money; 
    private String orderId;
    private int orderStatus;
    private int payMethod;
    private int payServicePrice;
    /**
     * addOrderTogether sends values under the matching seat_info and seat_no parameters when an
     * order is created.
     */
    private String seatInfo;
    private String seatNo;
    /**
     * Read through two getters, getSendMessage and isSendMessage, which return the same value.
     */
    private boolean sendMessage;
    private String unitPrice; 
    private int userId;
    private String validInfoBak;
    
    /**
     * Nested object; it is copied into the order only by reference through setPlan and printed
     * through its own toString.
     */
    private Plan plan;

    /**
     * Text that getOrderTimeLong parses with the pattern yyyy-MM-dd HH:mm:ss, so values in any
     * other layout will not match that pattern.
     */
    private String orderTime;
    /**
     * The JSON key is "orderMsg", not the field name; renaming this field leaves the mapped key
     * unchanged while the annotation stays.
     */
    @JSONField(name = "orderMsg")
    private String orderMessage;
    private String ticketNo;
    /**
     * Kept as a string, while cinemaId is an int; callers compare or send them in those types.
     */
    private String planId;
    private String validCode;
    /**
     * The only price held as a double; subsidyDesc holds its matching text.
     */
    private double subsidyPrice;
    private String subsidyDesc;

    private Promotion promotion;

    private int cinemaId;

    private String qrCode;
    
	public void setActivityCount(int activityCount) {
		this.activityCount = activityCount;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public void setAgio(String agio) {
		this.agio = agio;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public void setChannelOrderId(String channelOrderId) {
		this.channelOrderId = channelOrderId;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public void setGoodsVipPrice(String goodsVipPrice) {
		this.goodsVipPrice = goodsVipPrice;
	}
	public void setGroupbuyId(int groupbuyId) {
		this.groupbuyId = groupbuyId;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}
	public void setPayServicePrice(int payServicePrice) {
		this.payServicePrice = payServicePrice;
	}
	public void setSeatInfo(String seatInfo) {
		this.seatInfo = seatInfo;
	}
	public void setSeatNo(String seatNo) {
		this.seatNo = seatNo;
	}
	public void setSendMessage(boolean sendMessage) {
		this.sendMessage = sendMessage;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setValidInfoBak(String validInfoBak) {
		this.validInfoBak = validInfoBak;
	}
	public int getActivityCount() {
		return activityCount;
	}
	public int getActivityId() {
		return activityId;
	}
	public String getAgio() {
		return agio;
	}
	public int getChannelId() {
		return channelId;
	}
	public String getChannelOrderId() {
		return channelOrderId;
	}
	public int getCount() {
		return count;
	}
	public String getGoodsCount() {
		return goodsCount;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public String getGoodsVipPrice() {
		return goodsVipPrice;
	}
	public int getGroupbuyId() {
		return groupbuyId;
	}
	public String getMobile() {
		return mobile;
	}
	public String getMoney() {
		return money;
	}
	public String getOrderId() {
		return orderId;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public int getPayMethod() {
		return payMethod;
	}
	public int getPayServicePrice() {
		return payServicePrice;
	}
	public String getSeatInfo() {
		return seatInfo;
	}
	public String getSeatNo() {
		return seatNo;
	}
	/**
	 * Returns the same field as isSendMessage below.
	 */
	public boolean getSendMessage() {
		return sendMessage;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public int getUserId() {
		return userId;
	}
	public String getValidInfoBak() {
		return validInfoBak;
	}
	public Plan getPlan() {
		return plan;
	}
	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	/**
	 * Computes a long from orderTime on each call through TimeUtil.formatTime, so it always
	 * reflects the current orderTime and no parsed value is cached.
	 */
	public long getOrderTimeLong() {
		return TimeUtil.formatTime(orderTime, "yyyy-MM-dd HH:mm:ss");
	}

	public boolean isSendMessage() {
		return sendMessage;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderMessage() {
		return orderMessage;
	}

	public void setOrderMessage(String orderMessage) {
		this.orderMessage = orderMessage;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

	public String getPlanId() {
		return planId;
	}

	public String getValidCode() {
		return validCode;
	}

	public double getSubsidyPrice() {
		return subsidyPrice;
	}

	public void setSubsidyPrice(double subsidyPrice) {
		this.subsidyPrice = subsidyPrice;
	}

	public String getSubsidyDesc() {
		return subsidyDesc;
	}

	public void setSubsidyDesc(String subsidyDesc) {
		this.subsidyDesc = subsidyDesc;
	}

	public Promotion getPromotion() {
		return promotion;
	}

	public void setPromotion(Promotion promotion) {
		this.promotion = promotion;
	}

	public void setCinemaId(int cinemaId) {
		this.cinemaId = cinemaId;
	}

	public int getCinemaId() {
		return cinemaId;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	/**
	 * Prints every field. The nested plan and promotion use their own toString, and each one shows
	 * null when unset.
	 */
	@Override
	public String toString() {
		return "TicketOrder{" +
				"activityCount=" + activityCount +
				", activityId=" + activityId +
				", agio='" + agio + '\'' +
				", channelId=" + channelId +
				", channelOrderId='" + channelOrderId + '\'' +
				", count=" + count +
				", goodsCount='" + goodsCount + '\'' +
				", goodsId='" + goodsId + '\'' +
				", goodsName='" + goodsName + '\'' +
				", goodsPrice='" + goodsPrice + '\'' +
				", goodsVipPrice='" + goodsVipPrice + '\'' +
				", groupbuyId=" + groupbuyId +
				", mobile='" + mobile + '\'' +
				", money='" + money + '\'' +
				", orderId='" + orderId + '\'' +
				", orderStatus=" + orderStatus +
				", payMethod=" + payMethod +
				", payServicePrice=" + payServicePrice +
				", seatInfo='" + seatInfo + '\'' +
				", seatNo='" + seatNo + '\'' +
				", sendMessage=" + sendMessage +
				", unitPrice='" + unitPrice + '\'' +
				", userId=" + userId +
				", validInfoBak='" + validInfoBak + '\'' +
				", plan=" + plan +
				", orderTime='" + orderTime + '\'' +
				", orderMessage='" + orderMessage + '\'' +
				", ticketNo='" + ticketNo + '\'' +
				", planId='" + planId + '\'' +
				", validCode='" + validCode + '\'' +
				", subsidyPrice=" + subsidyPrice +
				", subsidyDesc='" + subsidyDesc + '\'' +
				", promotion=" + promotion +
				", cinemaId=" + cinemaId +
				", qrCode='" + qrCode + '\'' +
				'}';
	}
}
