/*
 * Shows the city picker: a server-loaded city list grouped by pinyin initial, with a GPS group
 * kept first. showCities builds the groups and starts locating when no position is known or in
 * progress. Location results arrive through a broadcast receiver registered only between onResume
 * and onPause, and they rewrite the GPS group in place. A tap in AdapterCity reaches
 * onCitySelected, which saves a changed city and finishes with an OK result. Back without any
 * selected city asks whether to leave.
 */
package com.brivezo.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.app.ActivityBaseCommonTitle;
import com.brivezo.app.ActivityController;
import com.brivezo.app.MovieApp;
import com.brivezo.core.PermissionManager;
import com.brivezo.core.Preferences;
import com.brivezo.dialog.BrivezoAlertDialog;
import com.brivezo.improver.prl.IOnRefreshListener;
import com.brivezo.improver.prl.ListViewHelper;
import com.brivezo.improver.prl.PRExpandableListView;
import com.brivezo.lib.map.MapLocationManager;
import com.brivezo.model.Area;
import com.brivezo.model.City;
import com.brivezo.model.helper.LocationHelper;
import com.brivezo.net.query.IQueryListener;
import com.brivezo.net.query.Query;
import com.brivezo.net.query.Wrapper;
import com.brivezo.receivers.LocationReceiver;
import com.brivezo.util.CollectionUtil;
import com.brivezo.widget.material.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivityChooseCity extends ActivityBaseCommonTitle implements View.OnClickListener,
		AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener, IOnRefreshListener,
		LocationReceiver.IOnReceivedLocationListener {

	private PRExpandableListView cityListView;
	/**
	 * Floating header over the list; onScroll keeps its text set to the title of the group at the
	 * top.
	 */
	private View groupHeader;// 分组悬浮头部
	private TextView groupHeaderText;
	private Button relocateButton;
	private ProgressBarCircularIndeterminate locatingProgress;
	private AdapterCity cityAdapter;

	/**
	 * Non-null exactly while registered. The register and unregister methods use it as the guard
	 * against registering or unregistering twice.
	 */
	private LocationReceiver locationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_city);

		cityAdapter = new AdapterCity(this, mContext);
		initViews();
	}

	private void initViews() {
		groupHeader = findViewById(R.id.stick_group);
		groupHeader.setVisibility(View.VISIBLE);
		groupHeaderText = (TextView) groupHeader.findViewById(R.id.fragment_choose_city_group_txt);

		cityListView = (PRExpandableListView) findViewById(R.id.choose_city_listview);
		cityListView.setAdapter(cityAdapter);
		cityListView.setLoadingTip("正在查询城市列表，请稍候...");
		cityListView.setNoDataTip("亲，目前还没获取到城市列表\n请您下拉刷新试试吧～");
		cityListView.setIOnRefreshListener(this);
		cityListView.setOnScrollListener(this);
		cityListView.setOnGroupClickListener(this);

		initLocationHeader();

		// The list is queried only when the adapter holds no data; later reloads come from
		// pull-to-refresh through onRefresh.
		if (cityAdapter.isEmpty()) {
			// 查询城市列表
			cityListView.showLoadingProgress();
			queryCities();
		}
	}

	private void requestLocationPermission() {
		// With the coarse-location permission already held, locating starts at once. Otherwise a
		// rationale dialog or the system request comes first, and onRequestPermissionsResult
		// continues the flow.
		if (PermissionManager.hasSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			startGpsLocate();
		} else {
			if (PermissionManager.shouldRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				BrivezoAlertDialog.Builder builder = new BrivezoAlertDialog.Builder(mContext);
				builder.setTitle("位置权限");
				builder.setMessage("我们将请求使用位置权限，以帮您快速定位");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Request code 3 is the code onRequestPermissionsResult matches.
						PermissionManager.requestPermission(ActivityChooseCity.this, Manifest.permission.ACCESS_COARSE_LOCATION, 3);
					}
				});
				// The dialog can't be dismissed, so its only way out is the button that issues the
				// permission request.
				builder.setCancelable(false);
				builder.create().show();
			} else {
				PermissionManager.requestPermission(ActivityChooseCity.this, Manifest.permission.ACCESS_COARSE_LOCATION, 3);
			}
		}
	}

	/**
	 * 定位
	 */
	private void initLocationHeader() {
		View rootView = View.inflate(mContext, R.layout.include_city_location_header, null);
		relocateButton = (Button) rootView.findViewById(R.id.header_location_relocate);
		relocateButton.setOnClickListener(this);

		locatingProgress = (ProgressBarCircularIndeterminate) rootView.findViewById(R.id.header_location_locating);
		locatingProgress.setVisibility(View.GONE);

		// 靠父布局右侧显示
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The header is pinned to the right edge of the root view.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		getRootView().addView(rootView, params);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 注册城市定位的广播接收器
		registerLocationReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterLocationReceiver();
	}

	private void registerLocationReceiver() {
		if (locationReceiver == null) {
			locationReceiver = new LocationReceiver(this);
			// Only broadcasts with this action reach onReceivedLocation.
			registerReceiver(locationReceiver, new IntentFilter("com.brivezo.android.action.GPS_LOCATED"));
		}
	}

	private void unregisterLocationReceiver() {
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
			locationReceiver = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem == 0) {
			groupHeader.setVisibility(View.GONE);
		}

		// 获取列表顶部所在的组
		final int position = view.pointToPosition(0, 0);
		if (position != AbsListView.INVALID_POSITION) {
			long pos = cityListView.getExpandableListPosition(position);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			// The range check drops positions that don't map to any adapter group.
			if (groupPos >= 0 && groupPos < cityAdapter.getGroupCount()) {

				CityGroup group = cityAdapter.getGroup(groupPos);
				if (group != null) {
					groupHeader.setVisibility(View.VISIBLE);
					groupHeaderText.setText(group.title);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_location_relocate:
			// The spinner and relocate button swap here and swap back in updateGpsLocatedCity.
			locatingProgress.setVisibility(View.VISIBLE);
			relocateButton.setVisibility(View.GONE);

			requestLocationPermission();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		queryCities();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes group clicks, so tapping a title never collapses a group that
		// expandAllGroups opened.
		return true;
	}

	@Override
	public void loadMore() {
	}

	@Override
	public void onReceivedLocation() {
		Log.d(TAG, "onReceivedLocation: --->" + MapLocationManager.getLocationCityName(mContext));

		updateGpsLocatedCity();
	}

	/** 定位到的城市，更新到分组城市第一组 */
	private void updateGpsLocatedCity() {
		locatingProgress.setVisibility(View.GONE);
		relocateButton.setVisibility(View.VISIBLE);

		// The update is skipped until the list has loaded with the GPS group in front. Before
		// that, showCities builds the GPS group itself.
		if (!cityAdapter.isEmpty()) {
			List<CityGroup> groups = cityAdapter.getData();
			if (!CollectionUtil.isEmpty(groups) && "GPS定位城市".equals(groups.get(0).title)) {
				City city = new City();
				City gpsCity = LocationHelper.getGPSCity(mContext, cityAdapter.getCityData());
				// When there is no fix or no matching city, the "locating" placeholder is shown
				// again, with the same id "-1" that AdapterCity ignores on click.
				if (!MapLocationManager.isGPSLocated() || gpsCity == null) {// 失败
					city.setId("-1");
					city.setCityName("正在定位");
					gpsCity = city;
				}

				setGpsGroupCities(gpsCity);
			}
		}
	}

	/** 设置GPS定位的城市 */
	private void setGpsGroupCities(City city) {
		List<CityGroup> groups = cityAdapter.getData();
		if (!CollectionUtil.isEmpty(groups)) {
			CityGroup group = groups.get(0);

			List<City> cities = new ArrayList<City>();
			cities.add(city);
			group.cities = cities;

			cityAdapter.notifyDataSetChanged();
		}
	}

	/** 查询城市列表 */
	private void queryCities() {
		Query.CityQuery.queryCitys(mContext, new IQueryListener<City>() {
			@Override
			public void onQueryStart(Bundle param) {
			}

			@Override
			public void onQueryEnd(Wrapper wrapper, Bundle param) {
				// Whatever resultList holds is handed straight to showCities, so an empty result
				// clears the list.
				showCities(wrapper.resultList);
			}
		});
	}

	/** 显示城市列表 */
	private void showCities(List<City> cities) {
		// For empty or null input this stays empty, and handleResult receives no groups.
		final List<CityGroup> groups = new ArrayList<CityGroup>();

		if (!CollectionUtil.isEmpty(cities)) {
			// 按照首字母分组
			Map<String, List<City>> cityMap = new HashMap<String, List<City>>();
			final int size = CollectionUtil.size(cities);
			for (int i = 0; i < size; i++) {
				City city = cities.get(i);
				// For example, pinyin "beijing" files the city under "B", and an empty pinyin
				// files it under "#".
				String initialChar = getPinyinInitial(city);//首字母
				if (cityMap.containsKey(initialChar)) {
					cityMap.get(initialChar).add(city);
				} else {
					List<City> list = new ArrayList<City>();
					list.add(city);
					cityMap.put(initialChar, list);
				}
			}

			// 定位城市
			CityGroup firstGroup = new CityGroup();
			firstGroup.title = "GPS定位城市";

			List<City> firstCities = new ArrayList<City>();
			City gpsCity = LocationHelper.getGPSCity(mContext, cities);
			// The GPS group always holds exactly one entry: either the located city or a
			// placeholder.
			if (MapLocationManager.isGPSLocated() && gpsCity != null) {// 定位成功
				firstCities.add(gpsCity);
			} else {
				City city = new City();
				city.setId("-1");
				city.setCityName("正在定位");
				firstCities.add(city);
				// Locating is restarted only when there is neither a fix nor a locate already
				// running, so reloading the list doesn't stack requests.
				if (!MapLocationManager.isGPSLocating()) {
					// 没有定位成功，也没有定位中，尝试重新开始定位
					requestLocationPermission();
				}
			}
			firstGroup.cities = firstCities;
			groups.add(firstGroup);

			// 遍历把其他的城市按照首字母分组整理
			for (Map.Entry<String, List<City>> entry : cityMap.entrySet()) {
				CityGroup group = new CityGroup();
				group.title = entry.getKey();
				group.cities = entry.getValue();

				// 把每个组中城市按照排序顺序排列
				groups.add(group);
				Collections.sort(group.cities, new Comparator<City>() {
					@Override
					public int compare(City lhs, City rhs) {
						// String.valueOf turns a null pinyin into "null", so a missing pinyin
						// sorts as that word instead of failing.
						return String.valueOf(lhs.getPinyi()).compareToIgnoreCase(String.valueOf(rhs.getPinyi()));
					}
				});
			}

			// 将首字母分组按照顺序排列，GPS定位城市组保持在最前
			Collections.sort(groups, new Comparator<CityGroup>() {
				@Override
				public int compare(CityGroup lhs, CityGroup rhs) {
					// The GPS group sorts before every other group. The rest sort by title, and
					// "#" comes before the letters because '#' precedes 'A' in character order.
					if ("GPS定位城市".equals(lhs.title)) {
						return -1;
					}
					if ("GPS定位城市".equals(rhs.title)) {
						return 1;
					}
					return lhs.title.compareToIgnoreCase(rhs.title);
				}
			});
		}

		ListViewHelper.handleResult(mContext, cityListView, cityAdapter, groups);
		// All groups are expanded after each load, and onGroupClick keeps them that way.
		expandAllGroups();
	}

	/** 获取城市拼音首字母 */
	private String getPinyinInitial(City city) {
		String pinyin = city.getPinyi();
		return TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
	}

	/** 开始GPS定位 */
	private void startGpsLocate() {

		// The GPS group shows the placeholder right away; the real city replaces it when the
		// location broadcast arrives.
		MapLocationManager.getInstance(this).startGPSLocate(this, MovieApp.sInstance);

		City city = new City();
		city.setId("-1");
		city.setCityName("正在定位");
		setGpsGroupCities(city);
	}

	/** 展开所有组 */
	private void expandAllGroups() {
		int groupCount = cityAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			cityListView.expandGroup(i);
		}
	}

	/** 城市被选择 */
	final void onCitySelected(City city) {
		// The redraw happens before the selection is checked, so it runs even when the city is
		// rejected.
		cityAdapter.notifyDataSetChanged();
		selectCity(city);
	}

	/** 选择城市 */
	private void selectCity(City selectedCity) {

		List<City> cities = cityAdapter.getCityData();
		if (cities != null) {
			// A city is accepted only if the adapter's current data contains it and it has a
			// non-empty id. Anything else falls through to the "not supported" toast.
			if (cities.contains(selectedCity) && !TextUtils.isEmpty(selectedCity.getId())) {
				// Saving and notifying happen only for a different city. Picking the current city
				// still finishes with an OK result.
				if (!MovieApp.getSelectedCityId().equals(selectedCity.getId())) {
					Area area = new Area();
					area.setCityId(selectedCity.getId()).setCityName(selectedCity.getCityName());

					Preferences.saveSelectedArea(area);
					// 通知应用所选城市已改变
					MovieApp.notifySelectedCityChanged();
				}

				ActivityController.finishWithOkResult(this);
				return;
			}
		}

		toastShort("亲，当前暂不支持您选择的城市");
	}

	@Override
	protected boolean onBackButtonPressed() {
		boolean intercept = false;
		// When no city has been chosen yet, back is intercepted with a confirm dialog. Otherwise
		// returning false lets normal back handling proceed.
		if (!MovieApp.isSelectedCity()) {// 尚未选择城市时，确认是否退出应用
			BrivezoAlertDialog.Builder builder = new BrivezoAlertDialog.Builder(mContext);
			builder.setTitle("您好：");
			builder.setMessage("你还未选择城市，你确定要退出么?");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Confirming starts the home screen with its finish intent, then closes this
					// one.
					startActivity(ActivityHomepager.createFinishIntent(mContext, true));
					finish();
				}
			});
			builder.setPositiveButton("取消", null);
			builder.create().show();

			intercept = true;
		}

		return intercept;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// grantResults can be empty when the permission request is interrupted, hence the length
		// checks.
		if (grantResults.length > 0) {
			Log.d(TAG, "onRequestPermissionsResult: " + grantResults[0]);
		}

		switch (requestCode) {
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				startGpsLocate();
			else {
				// A refusal reuses onReceivedLocation to restore the relocate button and reset the
				// GPS group.
				onReceivedLocation();
				Toast.makeText(mContext, "你拒绝了应用获取位置的权限", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * One list section: its header title and its cities. setGpsGroupCities mutates the list in
	 * place.
	 */
	static class CityGroup {
		String title;
		List<City> cities;
	}
}
