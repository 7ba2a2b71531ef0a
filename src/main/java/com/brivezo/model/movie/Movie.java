// JSON keys: movieId, movieName, moviePoster, director, actors, point ("8.5"), showDate ("yyyy-MM-dd"),
// screenTypes ("2D,3D"), desc (Strings), promotion (boolean), lockTime (int, minutes before the show that sales stop)
package com.brivezo.model.movie;

import com.brivezo.util.TimeUtil;

import java.io.Serializable;

/**
 * 影片
 */
public class Movie implements Serializable {

	/**
	 * Fixed at 1 so stored Movie objects stay readable across compatible changes; changing it
	 * breaks reading earlier serialized ones.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Query sends this as movie_id, and ExtraDataHelper copies it with movieName into
	 * ChooseSeatExtra.
	 */
	private String movieId;
	private String movieName;
	private String moviePoster;
	private String director;
	private String actors;
	/** 评分 */
	private String point;
	/** 上映日期 yyyy-MM-dd */
	private String showDate;
	/**
	 * A single text value; split on commas to get the individual screen types.
	 */
	private String screenTypes;
	private String desc;
	/** 有优惠活动 */
	private boolean promotion;
	/** 开场前多少分钟停止售票 */
	private int lockTime;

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

	public String getMoviePoster() {
		return moviePoster;
	}

	public void setMoviePoster(String moviePoster) {
		this.moviePoster = moviePoster;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getShowDate() {
		return showDate;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}

	/**
	 * Uses the day-only pattern, so no time of day is read from showDate; a result of 0 or less is
	 * treated as unknown by ModelHelper.isNewMovie.
	 */
	public long getShowdateLong() {
		return TimeUtil.formatTime(showDate, "yyyy-MM-dd");
	}

	public String getScreenTypes() {
		return screenTypes;
	}

	public void setScreenTypes(String screenTypes) {
		this.screenTypes = screenTypes;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isPromotion() {
		return promotion;
	}

	public void setPromotion(boolean promotion) {
		this.promotion = promotion;
	}

	/**
	 * The value is in minutes; e.g. 15 means sales stop 15 minutes, or 900,000 ms, before the
	 * start time.
	 */
	public int getLockTime() {
		return lockTime;
	}

	public void setLockTime(int lockTime) {
		this.lockTime = lockTime;
	}
}
