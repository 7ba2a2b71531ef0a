/*
 * Static helpers that read the device's display metrics and the app's debuggable flag. init caches
 * that flag, so isDebuggable returns false until init has run.
 */
package com.brivezo.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import com.brivezo.log.Log;

/**
 * Device and build facts: screen size, status bar height, and whether the app is debuggable.
 */
public final class Configurators {

	private static final String TAG = "Configurators";

	private static boolean sDebuggable;

	private Configurators() {
	}

	/** Called once by the loading screen. */
	public static void init(Activity activity) {
		// Tests the FLAG_DEBUGGABLE bit of the application info flags with a bitwise AND.
		sDebuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Log.i(TAG, "screen " + metrics.widthPixels + "x" + metrics.heightPixels + ", density " + metrics.density
				+ ", debuggable " + sDebuggable);
	}

	public static boolean isDebuggable() {
		return sDebuggable;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
		// when it is absent, so the method then yields 0 instead of throwing.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
