/*
 * Thin wrappers over TextUtils and Context string lookup. The format variants hand their arguments
 * to getString, which fills the resource's format placeholders.
 */
package com.brivezo.util;

import android.content.Context;
import android.text.TextUtils;

public class TextUtil {

	/**
	 * true for null or "".
	 */
	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String formatString(Context context, int resId, Object object) {
		return context.getString(resId, object);
	}

	/**
	 * The varargs array is passed on as a whole, so each element fills one placeholder in order.
	 */
	public static String formatStrings(Context context, int resId, Object... objects) {
		return context.getString(resId, objects);
	}
}
