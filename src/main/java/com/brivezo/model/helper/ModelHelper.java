/*
 * Decides whether a film counts as new by comparing its release time with the device clock.
 */
package com.brivezo.model.helper;

/**
 * 模型相关的判断
 */
public class ModelHelper {

	/** 新片：上映不超过7天 */
	private static final long NEW_MOVIE_DAYS = 7;

	public static boolean isNewMovie(long showDate) {
		if (showDate <= 0) {
			return false;
		}
		long elapsed = System.currentTimeMillis() - showDate;
		// Window is 7*24*60*60*1000 = 604,800,000 ms; a future showDate gives a negative elapsed
		// and returns false.
		return elapsed >= 0 && elapsed < NEW_MOVIE_DAYS * 24 * 60 * 60 * 1000L;
	}
}
