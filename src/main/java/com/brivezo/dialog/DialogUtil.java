package com.brivezo.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message dialog with one or two buttons. Any text or listener may be null: a null text
 * leaves that button out, a null listener makes the button just close the dialog.
 */
public final class DialogUtil {

	private DialogUtil() {
	}

	public static void showDialog(Context context, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener) {
		showDialog(context, message, positiveText, positiveListener, null, null);
	}

	public static void showDialog(Context context, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		BrivezoAlertDialog.Builder builder = new BrivezoAlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);
		builder.create().show();
	}
}
