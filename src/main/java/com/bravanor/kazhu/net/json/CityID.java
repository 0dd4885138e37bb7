package com.bravanor.kazhu.net.json;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 按城市名查询城市id返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CityID extends KazhuResponse {

	/**
	 * The caller looks for the entry whose name matches; the map keys are not used.
	 */
	@JsonProperty("cities")
	private Map<String, City> cities;

	public Map<String, City> getCities() {
		return cities;
	}

	public void setCities(Map<String, City> cities) {
		this.cities = cities;
	}

}
