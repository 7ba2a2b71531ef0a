package com.brivezo.util;

import android.content.Context;
import android.widget.EditText;

/**
 * Input checks. A failed check toasts the reason and focuses the input.
 */
public class VerifyUtil {

	/**
	 * true for a phone number of 11 digits starting with 1.
	 */
	public static boolean isPhoneEnable(Context context, EditText phoneEdit) {
		String phone = getText(phoneEdit);
		if (phone.length() == 0) {
			fail(context, phoneEdit, "请输入手机号码");
			return false;
		}
		if (!phone.matches("1\\d{10}")) {
			fail(context, phoneEdit, "请输入正确的手机号码");
			return false;
		}
		return true;
	}

	public static boolean isValidcodeEmpty(Context context, EditText validcodeEdit) {
		if (getText(validcodeEdit).length() == 0) {
			fail(context, validcodeEdit, "请输入验证码");
			return true;
		}
		return false;
	}

	public static boolean isPasswordEmpty(Context context, EditText passwordEdit, String tip) {
		if (passwordEdit.getText().length() == 0) {
			fail(context, passwordEdit, tip);
			return true;
		}
		return false;
	}

	/**
	 * true when one of the passwords is shorter than min.
	 */
	public static boolean isPasswordLess(Context context, int min, EditText... passwordEdits) {
		for (EditText edit : passwordEdits) {
			if (edit.getText().length() < min) {
				fail(context, edit, "密码长度不能少于" + min + "位");
				return true;
			}
		}
		return false;
	}

	private static String getText(EditText edit) {
		return edit.getText().toString().trim();
	}

	private static void fail(Context context, EditText edit, String tip) {
		ToastUtil.showShort(context, tip);
		edit.requestFocus();
	}
}
