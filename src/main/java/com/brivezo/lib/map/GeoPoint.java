/*
 * An immutable latitude/longitude pair in degrees. Being Serializable, it can be stored or passed
 * whole. toString prints GeoPoint[lat,lon].
 */
package com.brivezo.lib.map;

import java.io.Serializable;

/**
 * 经纬度坐标点（单位：度）
 */
public class GeoPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double lat;
	private final double lon;

	public GeoPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	/** 纬度 */
	public double getLat() {
		return lat;
	}

	/** 经度 */
	public double getLon() {
		return lon;
	}

	@Override
	public String toString() {
		return "GeoPoint[" + lat + "," + lon + "]";
	}
}
