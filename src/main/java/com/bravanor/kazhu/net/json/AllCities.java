package com.bravanor.kazhu.net.json;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 全部城市列表返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AllCities extends KazhuResponse {

	/**
	 * Keyed by "hot" and by initial letter; Jackson fills a LinkedHashMap, so the screen may add
	 * its own "location" entry.
	 */
	@JsonProperty("cities")
	private Map<String, List<City>> cities;

	public Map<String, List<City>> getCities() {
		return cities;
	}

	public void setCities(Map<String, List<City>> cities) {
		this.cities = cities;
	}

}
