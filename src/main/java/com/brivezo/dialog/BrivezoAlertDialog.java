/*
 * The Builder collects the title, message, button texts, listeners and the cancelable flag, and
 * create turns them into a new BrivezoAlertDialog. create does not show the dialog, so callers
 * must call show themselves, as DialogUtil does.
 */
package com.brivezo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog: optional title, a message and up to two buttons. A button with a null
 * listener just closes the dialog.
 */
public class BrivezoAlertDialog extends AlertDialog {

	protected BrivezoAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;
		private String title;
		private String message;
		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private String negativeText;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
		 * called.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Dialog create() {
			BrivezoAlertDialog dialog = new BrivezoAlertDialog(mContext);
			// A null title leaves the dialog's title unset.
			if (title != null) {
				dialog.setTitle(title);
			}
			dialog.setMessage(message);
			// Each button is added only when its text is non-null, so with neither text the dialog
			// has no buttons at all.
			if (positiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
