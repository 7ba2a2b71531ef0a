/*
 * Runs a one-shot device location lookup followed by reverse geocoding, and keeps the result in
 * static fields mirrored to SharedPreferences. startGPSLocate checks permission and uses the
 * freshest last-known fix. Failing that, it registers one listener on the network and GPS
 * providers and arms a timeout; whichever of fix or timeout comes first ends the attempt. A fix is
 * stored at once. The city is then resolved off the main thread or through the async Geocoder
 * callback, and the main thread saves it and broadcasts. The point and city getters fall back to
 * preferences, so they work without an instance.
 */
package com.brivezo.lib.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.brivezo.app.MovieApp;
import com.brivezo.log.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位管理：用系统的 LocationManager 取得位置，再用系统的 Geocoder 找到所在城市。
 * <p>
 * 先用各定位源最近一次的位置，没有时向网络/GPS 定位源请求一次新位置（最长等待 {@link #LOCATE_TIMEOUT}）。
 * 定位到的坐标与城市名保存在 SharedPreferences 中。每次定位结束（成功或失败）都发出广播
 * {@link #ACTION_GPS_LOCATED}，接收方用 {@link #isGPSLocated()} 判断是否成功。
 * <p>
 * 城市名为 Geocoder 给出的 locality（没有时取 adminArea，直辖市如此），语言随系统，如“北京市”或“Beijing”；
 * LocationHelper 用它与城市列表的城市名互相包含来匹配。
 */
public class MapLocationManager {

	public static final String ACTION_GPS_LOCATED = "com.brivezo.android.action.GPS_LOCATED";

	private static final String TAG = "MapLocationManager";

	private static final String PREFS_NAME = "map_location";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LON = "lon";
	private static final String KEY_CITY = "city";

	/** 等待新位置的最长时间 */
	private static final long LOCATE_TIMEOUT = 30 * 1000L;

	/**
	 * This is replaced whenever the application context changes, and the constructor then clears
	 * all the static state below.
	 */
	private static MapLocationManager sInstance;

	/**
	 * sLocated marks a fix in this run; sPoint may also be loaded from preferences. sLocating
	 * blocks overlapping starts, and sCity caches the resolved name.
	 */
	private static boolean sLocated;
	private static boolean sLocating;
	private static GeoPoint sPoint;
	private static String sCity;

	private final Context mAppContext;
	/**
	 * The context that receives preferences and the broadcast; startGPSLocate swaps in the
	 * caller's application object.
	 */
	private Context mContext;
	private final LocationManager mLocationManager;
	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized MapLocationManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// 每个应用实例一个；应用重建时（状态随之清空）重新创建
		if (sInstance == null || sInstance.mAppContext != appContext) {
			sInstance = new MapLocationManager(appContext);
		}
		return sInstance;
	}

	/**
	 * Resets the static fields, so a new instance starts with nothing in memory; the getters
	 * reload from preferences on demand.
	 */
	private MapLocationManager(Context context) {
		sLocated = false;
		sLocating = false;
		sPoint = null;
		sCity = null;
		mAppContext = context;
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context, Locale.getDefault());
	}

	/** 开始定位 */
	public void startGPSLocate(Activity activity) {
		startGPSLocate(activity, null);
	}

	/**
	 * 开始定位。定位中时不重复开始
	 *
	 * @param activity 发起定位的界面，用于检查定位权限
	 * @param app      保存结果并发出广播的应用对象，界面关闭后定位仍继续；为 null 时用 activity 所属的应用
	 */
	public void startGPSLocate(Activity activity, MovieApp app) {
		// sLocating stays true until the city result is posted or the timeout fires, so calls
		// during geocoding are ignored too.
		if (sLocating) {
			return;
		}
		// activity is also used for the permission checks below, so it is needed even when app is
		// given.
		mContext = app != null ? app : activity.getApplicationContext();

		boolean fine = hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		// Fine permission implies coarse, so coarse is checked only when fine is missing. GPS is
		// used only with fine permission.
		boolean coarse = fine || hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (!coarse || mLocationManager == null) {
			Log.w(TAG, "startGPSLocate: no location permission or service");
			// Failure is still broadcast here. isGPSLocated reports whatever earlier result this
			// run had.
			notifyLocated();
			return;
		}

		sLocating = true;
		List<String> providers = mLocationManager.getAllProviders();
		boolean useNetwork = providers.contains(LocationManager.NETWORK_PROVIDER);
		boolean useGps = fine && providers.contains(LocationManager.GPS_PROVIDER);

		// 先用最近一次的位置，取较新的一个
		Location last = null;
		if (useNetwork) {
			last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (useGps) {
			Location gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// GPS wins only when strictly newer; on equal times the network fix is kept.
			if (gps != null && (last == null || gps.getTime() > last.getTime())) {
				last = gps;
			}
		}
		if (last != null) {
			// Nothing was registered on this path, so nothing needs stopping. sLocating stays true
			// until the city is posted.
			onLocationFixed(last);
			return;
		}

		// Neither usable provider exists, so the attempt ends at once with a failure broadcast.
		if (!useNetwork && !useGps) {
			sLocating = false;
			notifyLocated();
			return;
		}
		// 请求新位置，任一定位源先给出结果即停止
		if (useNetwork) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener,
					Looper.getMainLooper());
		}
		if (useGps) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener,
					Looper.getMainLooper());
		}
		// If no provider ever reports, this timeout is what ends the attempt; stopUpdates cancels
		// it when a fix arrives.
		mHandler.postDelayed(mTimeoutRunnable, LOCATE_TIMEOUT);
	}

	private static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// The one listener is unregistered from both providers, and the timeout is cancelled,
			// before the fix is handled.
			stopUpdates();
			onLocationFixed(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** 超时未得到位置：定位失败 */
	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "locate timeout");
			stopUpdates();
			// sLocated is left as it was, so a fix from earlier in this run still counts as
			// success.
			sLocating = false;
			notifyLocated();
		}
	};

	private void stopUpdates() {
		mHandler.removeCallbacks(mTimeoutRunnable);
		mLocationManager.removeUpdates(mLocationListener);
	}

	/** 得到位置：保存坐标，再查所在城市 */
	private void onLocationFixed(Location location) {
		final double lat = location.getLatitude();
		final double lon = location.getLongitude();
		Log.d(TAG, "onLocationFixed: " + lat + "," + lon);

		// The point and sLocated are set before the city is known, so isGPSLocated is already true
		// while geocoding runs.
		sPoint = new GeoPoint(lat, lon);
		sLocated = true;
		// The doubles are stored as strings; String.valueOf and Double.parseDouble in
		// getLocationPoint round-trip them exactly.
		getPreferences(mContext).edit()
				.putString(KEY_LAT, String.valueOf(lat))
				.putString(KEY_LON, String.valueOf(lon))
				.apply();

		// Both branches end in postCity, which clears sLocating and broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mGeocoder.getFromLocation(lat, lon, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					postCity(getCityName(addresses));
				}

				@Override
				public void onError(String errorMessage) {
					Log.w(TAG, "geocode failed: " + errorMessage);
					postCity(null);
				}
			});
		} else {
			// 旧接口会阻塞，放到后台线程
			new Thread("geocoder") {
				@Override
				public void run() {
					// This stays null when the lookup throws, and getCityName turns null into a
					// null city.
					List<Address> addresses = null;
					try {
						addresses = mGeocoder.getFromLocation(lat, lon, 1);
					} catch (IOException e) {
						Log.w(TAG, "geocode failed: " + e);
					}
					postCity(getCityName(addresses));
				}
			}.start();
		}
	}

	/**
	 * Only the first address is used. An empty locality with adminArea set yields the adminArea. A
	 * null or empty list returns null, as do both fields missing.
	 */
	private static String getCityName(List<Address> addresses) {
		if (addresses == null || addresses.isEmpty()) {
			return null;
		}
		Address address = addresses.get(0);
		String city = address.getLocality();
		return TextUtils.isEmpty(city) ? address.getAdminArea() : city;
	}

	/** 在主线程保存城市（未查到时保留原来的）并通知 */
	private void postCity(final String city) {
		// Posting to the main thread keeps the static fields and the broadcast on one thread,
		// whichever thread the geocoder answered on.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "located city: " + city);
				if (!TextUtils.isEmpty(city)) {
					sCity = city;
					getPreferences(mContext).edit().putString(KEY_CITY, city).apply();
				}
				sLocating = false;
				notifyLocated();
			}
		});
	}

	private void notifyLocated() {
		Intent intent = new Intent(ACTION_GPS_LOCATED);
		// Restricting the Intent to this package keeps the broadcast inside the app.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 定位到的城市名（见类说明），没有时为 null */
	public static String getLocationCityName(Context context) {
		// The city is cached after the first read. While no city is saved, each call re-reads
		// preferences and returns null.
		if (sCity == null) {
			sCity = getPreferences(context).getString(KEY_CITY, null);
		}
		return sCity;
	}

	/** 本次运行是否已定位成功 */
	public static boolean isGPSLocated() {
		return sLocated;
	}

	/** 是否正在定位 */
	public static boolean isGPSLocating() {
		return sLocating;
	}

	/** 定位到的坐标（含上次运行保存的），没有时为 null */
	public static GeoPoint getLocationPoint(Context context) {
		// This falls back to the last saved coordinates, so a point from an earlier run is
		// returned even when isGPSLocated is false.
		if (sPoint == null) {
			SharedPreferences prefs = getPreferences(context);
			String lat = prefs.getString(KEY_LAT, null);
			String lon = prefs.getString(KEY_LON, null);
			if (lat != null && lon != null) {
				sPoint = new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon));
			}
		}
		return sPoint;
	}
}
