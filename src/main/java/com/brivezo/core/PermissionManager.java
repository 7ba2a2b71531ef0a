/*
 * Thin static wrappers that check and request runtime permissions through ContextCompat and
 * ActivityCompat. The answer to a request arrives in the activity's onRequestPermissionsResult
 * with the requestCode passed here.
 */
package com.brivezo.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions through the support library.
 */
public final class PermissionManager {

	private PermissionManager() {
	}

	public static boolean hasSelfPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** True only when every permission is granted. */
	public static boolean hasSelfPermission(Context context, String[] permissions) {
		// Stops at the first missing permission; an empty array returns true.
		for (String permission : permissions) {
			if (!hasSelfPermission(context, permission)) {
				return false;
			}
		}
		return true;
	}

	public static boolean shouldRationale(Activity activity, String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	public static void requestPermission(Activity activity, String permission, int requestCode) {
		// Wraps the single permission in a one-element array, so both overloads share one request
		// path.
		requestPermission(activity, new String[]{permission}, requestCode);
	}

	public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
