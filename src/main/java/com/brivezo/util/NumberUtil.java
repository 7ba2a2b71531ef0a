package com.brivezo.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtil {

	/**
	 * Formats with a DecimalFormat pattern, rounding half up; e.g. 12.50 with "0.##" gives "12.5".
	 */
	public static String formatDouble(double number, String pattern) {
		DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		if (Double.isNaN(number) || Double.isInfinite(number)) {
			return format.format(number);
		}
		// BigDecimal.valueOf keeps the decimal digits as printed, so 1.005 rounds to 1.01
		return format.format(BigDecimal.valueOf(number));
	}

	/**
	 * Parses a number; null or unreadable text gives 0.
	 */
	public static double convert2Double(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
