/*
 * A thin static wrapper over android.util.Log, with a tag-taking method per level and a
 * default-tag overload for info only.
 */
package com.brivezo.log;

/**
 * The app's log: forwards to android.util.Log. The one-argument form logs under DEFAULT_TAG.
 */
public final class Log {

	public static final String DEFAULT_TAG = "brivezo";

	private Log() {
	}

	public static void d(String tag, String msg) {
		// String.valueOf makes a null message log as the text null.
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
