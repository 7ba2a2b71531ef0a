package com.brivezo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivezo.app.MovieApp;

/**
 * The one progress dialog of the app. A new show replaces the dialog still showing.
 */
public class Progress {

	private static Dialog sDialog;

	public static void showProgress(Context context) {
		showProgress(context, "请稍候...");
	}

	/**
	 * Shows a cancelable progress dialog with the message; the caller may change it further.
	 */
	public static Dialog showProgress(Context context, String message) {
		dismissProgress();

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(createContentView(context, message));
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setCanceledOnTouchOutside(false);
		sDialog = dialog;
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	private static LinearLayout createContentView(Context context, String message) {
		int padding = ResourceUtil.dp2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xcc000000);

		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setPadding(padding, 0, 0, 0);
		text.setText(message);
		layout.addView(text);
		return layout;
	}

	public static void dismissProgress() {
		Dialog dialog = sDialog;
		sDialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void closeProgress() {
		dismissProgress();
	}

	/**
	 * After the user logged in again (e.g. a changed password), the lists bound to the user are
	 * reloaded with the new session when they show next.
	 */
	public static void synchronizeData(Context context) {
		MovieApp.sRefreshOrderList = true;
		MovieApp.sRefreshMembercardList = true;
	}
}
