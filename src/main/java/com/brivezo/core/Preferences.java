package com.brivezo.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivezo.app.MovieApp;
import com.brivezo.model.Area;

/**
 * The app's SharedPreferences: the selected city (kept across starts) and, for UserManager, the
 * user.
 */
public final class Preferences {

	private static final String NAME = "brivezo_preferences";

	private static final String KEY_CITY_ID = "selected_city_id";
	private static final String KEY_CITY_NAME = "selected_city_name";

	private Preferences() {
	}

	static SharedPreferences get() {
		return MovieApp.sInstance.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveSelectedArea(Area area) {
		get().edit()
				.putString(KEY_CITY_ID, area.getCityId())
				.putString(KEY_CITY_NAME, area.getCityName())
				.apply();
	}

	/** "" when no city was chosen yet. */
	public static String getSelectedCityId() {
		return get().getString(KEY_CITY_ID, "");
	}

	public static String getSelectedCityName() {
		return get().getString(KEY_CITY_NAME, "");
	}
}
