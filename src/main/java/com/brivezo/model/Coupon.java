// JSON keys: couponId, title, endDate (Strings; endDate "yyyy-MM-dd")
package com.brivezo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券
 */
public class Coupon implements Parcelable {

	private String couponId;
	private String title;
	private String endDate;

	public Coupon() {
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Identity is couponId alone, consistent with hashCode; two coupons with null ids compare
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Coupon)) {
			return false;
		}
		Coupon other = (Coupon) o;
		return couponId != null ? couponId.equals(other.couponId) : other.couponId == null;
	}

	@Override
	public int hashCode() {
		return couponId != null ? couponId.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reading constructor: couponId, title, endDate. Changing
		// one side alone mixes the strings up.
		dest.writeString(couponId);
		dest.writeString(title);
		dest.writeString(endDate);
	}

	/**
	 * Reads in the same order writeToParcel wrote; CREATOR calls this constructor.
	 */
	protected Coupon(Parcel in) {
		couponId = in.readString();
		title = in.readString();
		endDate = in.readString();
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild coupons, and arrays of them, from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel source) {
			return new Coupon(source);
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
