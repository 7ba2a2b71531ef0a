// JSON keys: id, cityName, pinyi (Strings; pinyi = the city's pinyin, e.g. "hangzhou")
package com.brivezo.model;

/**
 * 城市；id 为 "-1" 表示“正在定位”
 */
public class City {

	private String id;
	private String cityName;
	private String pinyi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}

	/**
	 * Equality uses only id. Two cities with id "1" but different names are equal, and two null
	 * ids are equal too.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof City)) {
			return false;
		}
		City other = (City) o;
		return id != null ? id.equals(other.id) : other.id == null;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0.
		return id != null ? id.hashCode() : 0;
	}
}
