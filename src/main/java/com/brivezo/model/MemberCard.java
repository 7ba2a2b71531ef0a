// JSON keys: cardNo, cardPass, cardName, level (int; 0 = cinema card), invalidationDate ("yyyy-MM-dd" or "null"),
// balance, point (Strings, e.g. "120.50", "300"), cinemaId
package com.brivezo.model;

import com.brivezo.util.TimeUtil;

import java.io.Serializable;

/**
 * 会员卡
 */
public class MemberCard implements Serializable {

	/**
	 * Fixed at 1, so serialized cards stay readable after compatible changes; changing it makes
	 * previously stored MemberCard objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String cardNo;
	/**
	 * Query sends a value like this as membercard_password when paying by card, requesting an
	 * unbind code, or unbinding.
	 */
	private String cardPass;
	private String cardName;
	/** 0 为影院卡 */
	private int level;
	/** 有效期 yyyy-MM-dd，可能为文字 "null" */
	private String invalidationDate;
	/**
	 * Balance and points stay as text from the server, so parse them before doing any arithmetic.
	 */
	private String balance;
	private String point;
	private String cinemaId;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardPass() {
		return cardPass;
	}

	public void setCardPass(String cardPass) {
		this.cardPass = cardPass;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getInvalidationDate() {
		return invalidationDate;
	}

	public void setInvalidationDate(String invalidationDate) {
		this.invalidationDate = invalidationDate;
	}

	/**
	 * Hands invalidationDate to TimeUtil.formatTime with a day-only pattern; the literal text
	 * "null" gets no special handling here, so its result is whatever TimeUtil returns for that
	 * input.
	 */
	public long getInvalidationDateLong() {
		return TimeUtil.formatTime(invalidationDate, "yyyy-MM-dd");
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getCinemaId() {
		return cinemaId;
	}

	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}
}
