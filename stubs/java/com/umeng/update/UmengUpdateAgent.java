/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (a closed SDK, not on Maven Central, whose
 * update server cannot be reached here). update() always answers "no update" (status 1) through
 * the update listener, on the main thread; the dialog and download calls have nothing to act on.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** onUpdateReturned status: no update */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sUpdateListener;

	/** No effect: there is never an update. */
	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	/** No effect: there is never an update dialog. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	/** Never called back: there is never an update dialog. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	/** Never called back: there is never a download. */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	/** Checks for an update: always "no update". */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sUpdateListener != null) {
					sUpdateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** Never reached: there is no update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	/** Never reached: there is no update to ignore. */
	public static void ignoreUpdate(Context context, UpdateResponse response) {
	}

	/** Never reached: there is no update to download. */
	public static void startDownload(Context context, UpdateResponse response) {
	}
}
