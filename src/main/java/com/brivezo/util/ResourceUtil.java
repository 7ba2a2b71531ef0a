/*
 * Turns resource ids and dp values into colors and pixel sizes for the given context.
 */
package com.brivezo.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResourceUtil {

	public static int getColor(Context context, int colorId) {
		return ContextCompat.getColor(context, colorId);
	}

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dp * density + 0.5f);
	}

	public static int dimen2px(Context context, int dimenId) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}
}
