/*
 * Small UI helpers that share no state. checkResultWrapper turns a failed query result into a
 * toast. Two methods hide or show the soft keyboard. onlyASCIIForEditText appends a character
 * filter to an input.
 */
package com.brivezo.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivezo.net.query.Wrapper;

import java.util.Arrays;

public class Utility {

	/**
	 * true when the query succeeded; otherwise its message (or "网络连接失败") is toasted.
	 */
	public static boolean checkResultWrapper(Context context, Wrapper wrapper) {
		// An errorCode of 0 is the only success; a null wrapper, or an empty message, falls back
		// to the fixed text.
		if (wrapper != null && wrapper.errorCode == 0) {
			return true;
		}
		String message = wrapper == null || TextUtils.isEmpty(wrapper.message) ? "网络连接失败" : wrapper.message;
		ToastUtil.showShort(context, message);
		return false;
	}

	public static void hideSoftInputWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view's token still names the activity's window, so
			// the keyboard is hidden anyway.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Focuses the input and opens the keyboard for it after delayMillis.
	 */
	public static void showSoftInputWindow(final Context context, final EditText editText, int delayMillis) {
		// Posting through the view runs the focus and keyboard request on the UI thread after
		// delayMillis, not at once.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delayMillis);
	}

	/**
	 * Lets only printable ASCII characters into the input.
	 */
	public static void onlyASCIIForEditText(EditText editText) {
		InputFilter asciiFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// builder stays null while every character is printable (0x20 to 0x7e). The first
				// other character starts it with the characters before it, and after that only
				// printable ones are appended. For example, "ab中c" becomes "abc".
				StringBuilder builder = null;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					boolean ascii = c >= 0x20 && c < 0x7f;
					if (!ascii && builder == null) {
						builder = new StringBuilder(source.subSequence(start, i));
					} else if (ascii && builder != null) {
						builder.append(c);
					}
				}
				// null keeps the source unchanged
				return builder;
			}
		};
		InputFilter[] filters = editText.getFilters();
		// The input's existing filters are kept, and the new one runs after them.
		InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
		newFilters[filters.length] = asciiFilter;
		editText.setFilters(newFilters);
	}
}
