/*
 * Carries the chosen show, film and cinema to the seat-selection screen as a Parcelable, so it can
 * travel inside an Intent or Bundle. ExtraDataHelper fills it through the setters from a Plan plus
 * an optional Movie and Cinema. writeToParcel and the Parcel constructor must handle the nine
 * string fields in one shared order, because Parcel values are read back by position, not by name.
 * getPlanTimeLong turns the start-time text into a long through TimeUtil.
 */
package com.brivezo.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivezo.util.TimeUtil;

/**
 * 选座页数据：场次、影片、影院
 */
public class ChooseSeatExtra implements Parcelable {

	private String planId;
	/** 开场时间 yyyy-MM-dd HH:mm:ss */
	private String planTime;
	private String hallName;
	private String language;
	private String screenType;
	private String movieId;
	private String movieName;
	private String cinemaId;
	private String cinemaName;

	/**
	 * Empty constructor used by ExtraDataHelper, which then fills every field through setters.
	 */
	public ChooseSeatExtra() {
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

	/**
	 * Same pattern as Plan.getFeatureTimeLong, since planTime is copied from Plan.featureTime.
	 */
	public long getPlanTimeLong() {
		return TimeUtil.formatTime(planTime, "yyyy-MM-dd HH:mm:ss");
	}

	public String getHallName() {
		return hallName;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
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

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are needed.
		return 0;
	}

	/** 与 ChooseSeatExtra(Parcel) 的读取顺序一致 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be written here and read at the same position in the Parcel
		// constructor; otherwise every later field is read into the wrong slot.
		dest.writeString(planId);
		dest.writeString(planTime);
		dest.writeString(hallName);
		dest.writeString(language);
		dest.writeString(screenType);
		dest.writeString(movieId);
		dest.writeString(movieName);
		dest.writeString(cinemaId);
		dest.writeString(cinemaName);
	}

	/**
	 * Reads in exactly the order writeToParcel writes; null strings written with writeString come
	 * back as null.
	 */
	protected ChooseSeatExtra(Parcel in) {
		planId = in.readString();
		planTime = in.readString();
		hallName = in.readString();
		language = in.readString();
		screenType = in.readString();
		movieId = in.readString();
		movieName = in.readString();
		cinemaId = in.readString();
		cinemaName = in.readString();
	}

	/**
	 * Android looks this field up by name to rebuild the object, so it must stay public, static
	 * and named CREATOR.
	 */
	public static final Parcelable.Creator<ChooseSeatExtra> CREATOR = new Parcelable.Creator<ChooseSeatExtra>() {
		@Override
		public ChooseSeatExtra createFromParcel(Parcel source) {
			return new ChooseSeatExtra(source);
		}

		@Override
		public ChooseSeatExtra[] newArray(int size) {
			return new ChooseSeatExtra[size];
		}
	};
}
