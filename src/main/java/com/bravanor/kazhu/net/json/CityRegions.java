/*
 * Response listing all regions of a city: Jackson builds the list from the "regions" key as City
 * objects, so each entry carries id and name and starts with its city flag set to true.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取城市全部地区返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CityRegions extends KazhuResponse implements Serializable{
	
	private static final long serialVersionUID = -665104209149540523L;
	
	@JsonProperty("regions")
	private List<City> regions;

	public List<City> getRegions() {
		return regions;
	}

	public void setRegions(List<City> regions) {
		this.regions = regions;
	}

}
