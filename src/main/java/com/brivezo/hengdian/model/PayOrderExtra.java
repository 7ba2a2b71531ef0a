/*
 * Holds the order and display data for the payment-result screen and moves it between components
 * as a Parcelable. Besides plain accessors it derives three values: the plan time as a long, the
 * ticket part of the order total, and the total service fee. The goods getters and getTicketPrice
 * write zero text back into empty goods fields, so reading them changes what a later writeToParcel
 * sends. writeToParcel and the Parcel constructor must keep the same field order and types.
 */
package com.brivezo.hengdian.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivezo.util.TimeUtil;

import java.math.BigDecimal;

/**
 * @ClassName: PayOrderExtra
 * @Description: 支付结果页数据，包括订单数据
 */
public class PayOrderExtra implements Parcelable {
    //影院ID
    private String cinemaId;
    //影院名
    private String cinemaName;
    //影片ID
    private String movieId;
    //影片名字
    private String movieName;
    //订单号（影院）
    private String orderId;
    //订单号（渠道）
    private String channelOrderId;
    //（选座）“6排3座”，（通兑）。。。。。。
    private String seatInfo;
    //场次ID
    private String planId;
    //场次时间
    private String planTime;
    //影院的语名种类
    private String language;
    //影院的影厅影幕类型 eg: 2D, 3D
    private String screenType;
    //影厅名字
    private String hallName;
    //手机号
    private String mobile;
    //票数
    private int count;
    //总价格（单价*票数+服务费+套餐）
    private double orderMoney;
    //订单状态的文字描述
    private String orderStatus;
    //平台服务费
    private double payServicePrice;
    //卖品总数
    private String goodsCount;//数量
    //卖品ID
    private String goodIds;
    //卖品名称
    private String goodsName;//商品
    //卖品单价
    private String goodsPrice;//原价
    //卖品会员价
    private String goodsVipPrice;//会员价
    //影票补贴信息
    private Promotion promotion;
    //影票补贴
    private double subsidyPrice;
    //影票补贴说明
    private String subsidyDesc;

    public PayOrderExtra() {
    }

    public String getCinemaId() {
        return cinemaId;
    }

    public void setCinemaId(String cinemaId) {
        this.cinemaId = cinemaId;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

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

    public String getSeatInfo() {
        return seatInfo;
    }

    public void setSeatInfo(String seatInfo) {
        this.seatInfo = seatInfo;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getPayServicePrice() {
        return payServicePrice;
    }

    public void setPayServicePrice(double payServicePrice) {
        this.payServicePrice = payServicePrice;
    }

    public long getPlanTimeLong() {
        // Hands planTime and the pattern "yyyy-MM-dd HH:mm:ss" to TimeUtil.formatTime, so planTime
        // must be text in that pattern for the parse to match.
        return TimeUtil.formatTime(planTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getGoodsCount() {
        // An empty or null count is stored back as "0", so later calls and parcel writes see "0"
        // rather than null.
        if (TextUtils.isEmpty(goodsCount))
            goodsCount = "0";
        return goodsCount;
    }


    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGoodIds() {
        return goodIds;
    }

    public void setGoodIds(String goodIds) {
        this.goodIds = goodIds;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice() {
        // Same lazy default as getGoodsCount: an empty or null price becomes "0" in the field
        // itself.
        if (TextUtils.isEmpty(goodsPrice))
            goodsPrice = "0";
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsVipPrice() {
        // Same lazy default: an empty or null member price becomes "0" in the field.
        if (TextUtils.isEmpty(goodsVipPrice))
            goodsVipPrice = "0";
        return goodsVipPrice;
    }

    public void setGoodsVipPrice(String goodsVipPrice) {
        this.goodsVipPrice = goodsVipPrice;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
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

    public double getTicketPrice() {
        // new BigDecimal(double) keeps the exact binary value of orderMoney, so the difference can
        // carry tiny fractions until doubleValue rounds it back.
        BigDecimal bd_orderMoney = new BigDecimal(orderMoney);
        // If either goods field is empty or null, both are overwritten with "0.00" and "0" so no
        // goods cost is subtracted; these values stay in the fields. A goods string that is not a
        // number makes BigDecimal throw NumberFormatException.
        if (TextUtils.isEmpty(goodsPrice) || TextUtils.isEmpty(goodsCount)) {
            goodsPrice = "0.00";
            goodsCount = "0";
        }
        // Goods cost is unit price times count: orderMoney 80, goodsPrice "15.5" and goodsCount
        // "2" give 31, so the ticket price is 80 - 31 = 49.
        BigDecimal bd_goodsPrice = new BigDecimal(goodsPrice).multiply(new BigDecimal(goodsCount));
        double result = bd_orderMoney.subtract(bd_goodsPrice).doubleValue();
        // A negative difference is clamped to 0: orderMoney 20 with goods cost 31 returns 0, not
        // -11.
        return result > 0 ? result : 0;
    }

    public double getTotalServicePrice() {
        // Multiplies the per-ticket fee by the ticket count: payServicePrice 2.5 and count 3 give
        // 7.5, and a count of 0 gives 0.
        BigDecimal bd_payServicePrice = new BigDecimal(payServicePrice);
        return bd_payServicePrice.multiply(new BigDecimal(count)).doubleValue();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is a contract with the Parcel constructor; a new field must go at the
        // same position in both, or every later field is read with the wrong value.
        dest.writeString(this.cinemaId);
        dest.writeString(this.cinemaName);
        dest.writeString(this.movieId);
        dest.writeString(this.movieName);
        dest.writeString(this.orderId);
        dest.writeString(this.channelOrderId);
        dest.writeString(this.seatInfo);
        dest.writeString(this.planId);
        dest.writeString(this.planTime);
        dest.writeString(this.language);
        dest.writeString(this.screenType);
        dest.writeString(this.hallName);
        dest.writeString(this.mobile);
        dest.writeInt(this.count);
        dest.writeDouble(this.orderMoney);
        dest.writeString(this.orderStatus);
        dest.writeDouble(this.payServicePrice);
        dest.writeString(this.goodsCount);
        dest.writeString(this.goodIds);
        dest.writeString(this.goodsName);
        dest.writeString(this.goodsPrice);
        dest.writeString(this.goodsVipPrice);
        // promotion goes through Java serialization, which is why Promotion implements
        // Serializable; a null promotion is written and read back as null.
        dest.writeSerializable(this.promotion);
        // subsidyPrice and subsidyDesc are stored apart from the copies inside promotion, and
        // nothing here keeps the two in step.
        dest.writeDouble(this.subsidyPrice);
        dest.writeString(this.subsidyDesc);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; it is reached through
     * CREATOR.
     */
    protected PayOrderExtra(Parcel in) {
        this.cinemaId = in.readString();
        this.cinemaName = in.readString();
        this.movieId = in.readString();
        this.movieName = in.readString();
        this.orderId = in.readString();
        this.channelOrderId = in.readString();
        this.seatInfo = in.readString();
        this.planId = in.readString();
        this.planTime = in.readString();
        this.language = in.readString();
        this.screenType = in.readString();
        this.hallName = in.readString();
        this.mobile = in.readString();
        this.count = in.readInt();
        this.orderMoney = in.readDouble();
        this.orderStatus = in.readString();
        this.payServicePrice = in.readDouble();
        this.goodsCount = in.readString();
        this.goodIds = in.readString();
        this.goodsName = in.readString();
        this.goodsPrice = in.readString();
        this.goodsVipPrice = in.readString();
        this.promotion = (Promotion) in.readSerializable();
        this.subsidyPrice = in.readDouble();
        this.subsidyDesc = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; the framework calls createFromParcel to rebuild an
     * instance and newArray to size arrays.
     */
    public static final Parcelable.Creator<PayOrderExtra> CREATOR = new Parcelable.Creator<PayOrderExtra>() {
        @Override
        public PayOrderExtra createFromParcel(Parcel source) {
            return new PayOrderExtra(source);
        }

        @Override
        public PayOrderExtra[] newArray(int size) {
            return new PayOrderExtra[size];
        }
    };
}
