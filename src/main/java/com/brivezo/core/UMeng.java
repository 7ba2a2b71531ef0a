package com.brivezo.core;

import android.content.Context;

import com.brivezo.log.Log;

/**
 * Stand-in for the UMeng analytics SDK (not available here): it sends nothing and only logs the
 * page resumes, pauses and events that the app reports.
 */
public final class UMeng {

	private static final String TAG = "UMeng";

	private UMeng() {
	}

	public static void resume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void pause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void event(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
