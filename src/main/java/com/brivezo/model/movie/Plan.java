// JSON keys: planId, featureTime ("yyyy-MM-dd HH:mm:ss"), language, screenType, hallName, price ("35") (Strings),
// vipPrice (double, 0 = none), payServicePrice (double, per ticket), movie (Movie), cinema (Cinema)
package com.brivezo.model.movie;

import com.brivezo.model.Cinema;
import com.brivezo.util.TimeUtil;

import java.io.Serializable;

/**
 * 场次
 */
public class Plan implements Serializable {

	/**
	 * Fixed at 1 so stored Plan objects stay readable across compatible changes; changing it
	 * breaks reading earlier serialized ones.
	 */
	private static final long serialVersionUID = 1L;

	private String planId;
	/** 开场时间 yyyy-MM-dd HH:mm:ss */
	private String featureTime;
	private String language;
	private String screenType;
	private String hallName;
	/**
	 * Ticket price kept as text while vipPrice and payServicePrice are doubles, so parse it before
	 * comparing; e.g. "35" parses to 35.0, which can then be set against a vipPrice of 30.0.
	 */
	private String price;
	/** 会员价，0 为没有 */
	private double vipPrice;
	/** 每张票的服务费 */
	private double payServicePrice;
	/**
	 * May be absent in a reply; ExtraDataHelper.createChooseSeatExtra then falls back to a
	 * separately passed Movie.
	 */
	private Movie movie;
	/**
	 * Same fallback as movie: when null, ExtraDataHelper uses the Cinema passed in by the caller.
	 */
	private Cinema cinema;

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getFeatureTime() {
		return featureTime;
	}

	public void setFeatureTime(String featureTime) {
		this.featureTime = featureTime;
	}

	/**
	 * Parsed with the full date-and-time pattern, so the minutes of the start time are kept.
	 */
	public long getFeatureTimeLong() {
		return TimeUtil.formatTime(featureTime, "yyyy-MM-dd HH:mm:ss");
	}

	/** 开场时间，同 featureTime */
	public long getStarttimeLong() {
		// Delegates instead of parsing again, so the two names always give the same value.
		return getFeatureTimeLong();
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Test for 0 before offering a member price instead of price.
	 */
	public double getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(double vipPrice) {
		this.vipPrice = vipPrice;
	}

	/**
	 * A per-ticket amount, so the fee for an order grows with the number of tickets.
	 */
	public double getPayServicePrice() {
		return payServicePrice;
	}

	public void setPayServicePrice(double payServicePrice) {
		this.payServicePrice = payServicePrice;
	}

	public Movie getMovie() {
		return movie;
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
	}

	public Cinema getCinema() {
		return cinema;
	}

	public void setCinema(Cinema cinema) {
		this.cinema = cinema;
	}
}
