/*
 * Plain holder of one city's id, name, English name and pinyin, filled by hand rather than by
 * Jackson; nothing here checks or derives any field.
 */
package com.bravanor.kazhu.net.json;

/**
 * A city of the local city lists (CityListData), picked in CitySelectActivity.
 */
public class CityModel {

	private String id;

	private String cityName;

	private String eName;

	private String pinyin;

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

	/**
	 * Callers must use geteName and seteName as spelled.
	 */
	public String geteName() {
		return eName;
	}

	public void seteName(String eName) {
		this.eName = eName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
