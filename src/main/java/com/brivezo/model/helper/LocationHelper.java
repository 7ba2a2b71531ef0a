/*
 * Matches the city name reported by MapLocationManager against a city list, returning the first
 * usable match, or null when nothing is located or matched.
 */
package com.brivezo.model.helper;

import android.content.Context;
import android.text.TextUtils;

import com.brivezo.lib.map.MapLocationManager;
import com.brivezo.model.City;

import java.util.List;

/**
 * 定位城市
 */
public class LocationHelper {

	/** 在城市列表中找定位到的城市（“杭州市”对应“杭州”），没有则为 null */
	public static City getGPSCity(Context context, List<City> cities) {
		String located = MapLocationManager.getLocationCityName(context);
		if (TextUtils.isEmpty(located) || cities == null) {
			return null;
		}
		for (City city : cities) {
			String name = city.getCityName();
			if (TextUtils.isEmpty(name) || "-1".equals(city.getId())) {
				continue;
			}
			// The first hit in list order wins, so list order decides between overlapping names.
			if (located.contains(name) || name.contains(located)) {
				return city;
			}
		}
		return null;
	}
}
