package com.brivezo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivezo.app.ActivityController;
import com.brivezo.model.User;

/**
 * The logged-in user: user name (the phone) and token, kept in SharedPreferences, plus the last
 * phone used for a purchase.
 */
public final class UserManager {

	/** Told when a login request ends. */
	public interface IOnLoginListener {
		void onLoginFinished(boolean success);
	}

	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_TOKEN = "user_token";
	private static final String KEY_TRADE_PHONE = "last_trade_phone";

	private UserManager() {
	}

	public static boolean isLogin() {
		return !TextUtils.isEmpty(getToken());
	}

	/** "" when nobody is logged in. */
	public static String getToken() {
		return Preferences.get().getString(KEY_TOKEN, "");
	}

	/** The last user's phone, "" when none. */
	public static String getUserName() {
		return Preferences.get().getString(KEY_USER_NAME, "");
	}

	public static void saveUser(User user) {
		Preferences.get().edit()
				.putString(KEY_USER_NAME, user.getUserName())
				.putString(KEY_TOKEN, user.getToken())
				.apply();
	}

	/**
	 * True when logged in; otherwise opens the login screen and returns false.
	 */
	public static boolean checkLogin(Context context) {
		if (isLogin()) {
			return true;
		}
		ActivityController.gotoActivityLogin(context);
		return false;
	}

	/**
	 * Forgets the token. With clearUserName the user name and the last trade phone go too.
	 */
	public static void doLogout(Context context, boolean clearUserName) {
		SharedPreferences.Editor editor = Preferences.get().edit().remove(KEY_TOKEN);
		if (clearUserName) {
			editor.remove(KEY_USER_NAME).remove(KEY_TRADE_PHONE);
		}
		editor.apply();
	}

	public static String getLastTradePhone() {
		return Preferences.get().getString(KEY_TRADE_PHONE, "");
	}

	public static void saveTradePhone(String phone) {
		Preferences.get().edit().putString(KEY_TRADE_PHONE, phone).apply();
	}
}
