// JSON keys: cinemaId, cinemaName, address, frontImg, logo, introduction, tel, lat, lon (Strings)
package com.brivezo.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.brivezo.lib.map.GeoPoint;

import java.io.Serializable;

/**
 * 影院
 */
public class Cinema implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized cinemas readable while the fields stay compatible;
	 * distanceMetres is serialized along with the rest.
	 */
	private static final long serialVersionUID = 1L;

	private String cinemaId;
	private String cinemaName;
	private String address;
	private String frontImg;
	private String logo;
	private String introduction;
	private String tel;
	/** 纬度、经度（GCJ-02） */
	private String lat;
	/**
	 * The coordinates stay strings as received; getCinemaGeoPointGcj converts them on demand.
	 */
	private String lon;
	/** 与当前位置的距离，客户端计算 */
	private double distanceMetres;

	public String getCinemaId() {
		return cinemaId;
	}

	public void setCinemaId(String cinemaId) {
		this.cinemaId = cinemaId;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFrontImg() {
		return frontImg;
	}

	public void setFrontImg(String frontImg) {
		this.frontImg = frontImg;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public double getDistanceMetres() {
		return distanceMetres;
	}

	/**
	 * distanceMetres is 0 until set, so an unset distance reads as 0 metres.
	 */
	public void setDistanceMetres(double distanceMetres) {
		this.distanceMetres = distanceMetres;
	}

	/** 影院坐标（GCJ-02），没有坐标时为 null */
	@JSONField(serialize = false)
	public GeoPoint getCinemaGeoPointGcj() {
		// serialize = false keeps this derived point out of fastjson output. A null or empty value
		// gives null, e.g. lat "31.23" with lon "".
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
			return null;
		}
		// A non-numeric string such as "n/a" throws NumberFormatException, which is caught here,
		// so callers just see null.
		try {
			return new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
