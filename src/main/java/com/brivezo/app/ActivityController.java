package com.brivezo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivezo.ui.ActivityHomepager;
import com.brivezo.ui.ActivityLogin;

/**
 * Navigation helpers shared by the screens.
 */
public final class ActivityController {

	/** Request code of the login screen; the order lists reload on it. */
	public static final int REQUEST_CODE_LOGIN = 102;

	private ActivityController() {
	}

	/**
	 * Brings the home page to the front (the screens above it close) with the given extras, e.g.
	 * ActivityHomepager.EXTRA_SHOW_TAB or EXTRA_FORWARD_ACTIVITY.
	 */
	public static void returnHomepager(Context context, Bundle extras) {
		Intent intent = new Intent(context, ActivityHomepager.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		start(context, intent);
	}

	/** Opens the login screen, for result REQUEST_CODE_LOGIN when started from an activity. */
	public static void gotoActivityLogin(Context context) {
		Intent intent = new Intent(context, ActivityLogin.class);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
		} else {
			start(context, intent);
		}
	}

	public static void finishWithOkResult(Activity activity) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/** Opens the dialer with the number filled in. */
	public static void awakenDialApplication(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		start(context, intent);
	}

	/** Opens a map application at the given point. */
	public static void awakenMapApplication(Context context, String lat, String lon) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
