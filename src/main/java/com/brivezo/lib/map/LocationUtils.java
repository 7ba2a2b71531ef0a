/*
 * A static-only helper that computes the great-circle distance between two GeoPoints on a sphere
 * of mean Earth radius.
 */
package com.brivezo.lib.map;

/**
 * 位置计算工具
 */
public final class LocationUtils {

	/** 地球平均半径（米） */
	private static final double EARTH_RADIUS = 6371000d;

	private LocationUtils() {
	}

	/**
	 * 两点间的球面距离（米，haversine 公式）。任一点为 null 时返回 0（即距离未知）
	 */
	public static double getDistanceMeter(GeoPoint from, GeoPoint to) {
		if (from == null || to == null) {
			return 0;
		}
		double lat1 = Math.toRadians(from.getLat());
		double lat2 = Math.toRadians(to.getLat());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to.getLon() - from.getLon());

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Example: two points one degree of latitude apart on one meridian give dLat 0.017453 rad
		// and about 111,195 m.
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
