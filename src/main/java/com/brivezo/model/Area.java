// JSON keys: cityId, cityName
package com.brivezo.model;

/**
 * 所选地区（城市）
 */
public class Area {

	private String cityId;
	private String cityName;

	public String getCityId() {
		return cityId;
	}

	/**
	 * The setters return this so they chain, e.g. new Area().setCityId(id).setCityName(name). Both
	 * fields stay null until set.
	 */
	public Area setCityId(String cityId) {
		this.cityId = cityId;
		return this;
	}

	public String getCityName() {
		return cityName;
	}

	public Area setCityName(String cityName) {
		this.cityName = cityName;
		return this;
	}
}
