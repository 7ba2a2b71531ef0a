/*
 * Stand-in for a map SDK's map view (a renderer that cannot run here). It holds the markers it is
 * given and draws them as dots with their titles, placed by latitude/longitude inside the view.
 * Use in a layout as <com.brivezo.stub.map.MapView android:id="@+id/map_view" ... />.
 */
package com.brivezo.stub.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends View {

	/** 地图标记 */
	public static class Marker {
		public final double lat;
		public final double lon;
		public final String title;
		public final String snippet;
		/** 图标资源，-1 为默认样式 */
		public final int iconRes;

		public Marker(double lat, double lon, String title, String snippet, int iconRes) {
			this.lat = lat;
			this.lon = lon;
			this.title = title;
			this.snippet = snippet;
			this.iconRes = iconRes;
		}
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE4));
		mDotPaint.setColor(Color.RED);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 添加标记；同一位置同一标题的标记替换原来的 */
	public void addMarker(Marker marker) {
		for (int i = 0; i < mMarkers.size(); i++) {
			Marker old = mMarkers.get(i);
			if (old.lat == marker.lat && old.lon == marker.lon
					&& (old.title == null ? marker.title == null : old.title.equals(marker.title))) {
				mMarkers.remove(i);
				break;
			}
		}
		mMarkers.add(marker);
		invalidate();
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMarkers.isEmpty()) {
			return;
		}
		// 所有标记的经纬度范围映射到视图内（留边）；只有一个时画在中心
		double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
		for (Marker m : mMarkers) {
			minLat = Math.min(minLat, m.lat);
			maxLat = Math.max(maxLat, m.lat);
			minLon = Math.min(minLon, m.lon);
			maxLon = Math.max(maxLon, m.lon);
		}
		float padX = getWidth() / 6f;
		float padY = getHeight() / 6f;
		float w = getWidth() - 2 * padX;
		float h = getHeight() - 2 * padY;
		float radius = 6 * getResources().getDisplayMetrics().density;
		for (Marker m : mMarkers) {
			float x = padX + (maxLon > minLon ? (float) ((m.lon - minLon) / (maxLon - minLon)) * w : w / 2);
			float y = padY + (maxLat > minLat ? (float) ((maxLat - m.lat) / (maxLat - minLat)) * h : h / 2);
			canvas.drawCircle(x, y, radius, mDotPaint);
			if (m.title != null) {
				canvas.drawText(m.title, x, y - radius * 2, mTextPaint);
			}
		}
	}
}
