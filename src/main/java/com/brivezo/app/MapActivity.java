/*
 * Subclasses supply a layout id, and onCreate sets it as the content view and then looks up the
 * map view once. addMapMarker draws points on that view, so markers can only be added after
 * onCreate has run.
 */
package com.brivezo.app;

import android.os.Bundle;

import com.brivezo.lib.map.GeoPoint;
import com.brivezo.lib.special.movie.R;
import com.brivezo.stub.map.MapView;

/**
 * 带地图的界面。子类在 initContentView 中给出布局，布局中 id 为 map_view 的地图视图（可无）显示标记
 */
public abstract class MapActivity extends ActivityBase {

	private MapView mMapView;

	/** 界面布局 */
	protected abstract int initContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before the lookup below, or findViewById finds nothing and
		// mMapView stays null.
		setContentView(initContentView());

		mMapView = (MapView) findViewById(R.id.map_view);
	}

	/**
	 * 在地图上添加标记；没有地图视图或坐标时忽略
	 *
	 * @param iconRes 标记图标，-1 为默认
	 */
	public void addMapMarker(GeoPoint point, String title, String snippet, int iconRes) {
		if (mMapView == null || point == null) {
			return;
		}
		mMapView.addMarker(new MapView.Marker(point.getLat(), point.getLon(), title, snippet, iconRes));
	}
}
