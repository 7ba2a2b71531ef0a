package com.brivezo.app;

import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;

import com.brivezo.core.Preferences;
import com.brivezo.lib.special.movie.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: the settings from res/values/config.xml, the refresh flags the screens share,
 * and the selected city (kept in Preferences across starts).
 */
public class MovieApp extends Application {

	public static MovieApp sInstance;

	/** Settings, read from config.xml in onCreate. */
	public static String sServerBuyMember;
	public static String sServerProduct;
	public static String sServerUid;
	public static String sServiceTel;
	public static boolean sSupportCoupon;
	public static boolean sSupportQrCode;
	public static int sMaxSeatSelectedCount;

	/** Set when the data behind a list changed; the list screen reloads and clears it. */
	public static boolean sRefreshOrderList;
	public static boolean sRefreshProductOrderList;
	public static boolean sRefreshMembercardList;
	public static boolean sRefreshCinemaInCity;
	public static boolean sRefreshCinemaForMovie;

	public static DisplayImageOptions sDisplayOptionsForAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		Resources res = getResources();
		sServerBuyMember = res.getString(R.string.server_buy_member);
		sServerProduct = res.getString(R.string.server_product);
		sServerUid = res.getString(R.string.server_uid);
		sServiceTel = res.getString(R.string.service_tel);
		sSupportCoupon = res.getBoolean(R.bool.support_coupon);
		sSupportQrCode = res.getBoolean(R.bool.support_qrcode);
		sMaxSeatSelectedCount = res.getInteger(R.integer.max_seat_selected_count);

		initImageLoader();
	}

	/** The loading screen builds the loader again when storage is refused. */
	private void initImageLoader() {
		sDisplayOptionsForAdapter = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(sDisplayOptionsForAdapter)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static String getSelectedCityId() {
		return Preferences.getSelectedCityId();
	}

	public static String getSelectedCityName() {
		return Preferences.getSelectedCityName();
	}

	public static boolean isSelectedCity() {
		return !TextUtils.isEmpty(getSelectedCityId());
	}

	/** The cinema lists show the old city's cinemas: make them reload. */
	public static void notifySelectedCityChanged() {
		sRefreshCinemaInCity = true;
		sRefreshCinemaForMovie = true;
	}
}
