package com.brivezo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	/**
	 * Formats the time with a SimpleDateFormat pattern, e.g. "M月d日 HH:mm".
	 */
	public static String formatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * Parses the text with the pattern; null or unreadable text gives 0.
	 */
	public static long formatTime(String text, String pattern) {
		if (TextUtil.isEmpty(text)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 今天, 明天 or 后天 for a time on one of those days, else "".
	 */
	public static String getDateRelativeNow(long millis) {
		long days = getDateInterval(System.currentTimeMillis(), millis);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "明天";
		} else if (days == 2) {
			return "后天";
		}
		return "";
	}

	/**
	 * Calendar days from the day of from to the day of to (negative when to is earlier).
	 */
	public static long getDateInterval(long from, long to) {
		// Rounded, so a day of 23 or 25 hours (summer time) still counts as one.
		return Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY_MILLIS);
	}

	private static long startOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
