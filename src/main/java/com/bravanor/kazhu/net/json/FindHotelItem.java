/*
 * One response type serves two look-ups, so in a given answer one of brands and cities is filled
 * and the other stays null. Both lists hold the same Item of numeric id and name, so code that
 * reads them must pick the list that matches the call it made.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 找酒店：集团在某城市的品牌，或某品牌所在的城市
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FindHotelItem extends KazhuResponse {

	/**
	 * Filled by the brands-by-city call.
	 */
	@JsonProperty("brands")
	private List<Item> brands;

	/**
	 * Filled by the cities-by-brand call.
	 */
	@JsonProperty("cities")
	private List<Item> cities;

	public List<Item> getBrands() {
		return brands;
	}

	public void setBrands(List<Item> brands) {
		this.brands = brands;
	}

	public List<Item> getCities() {
		return cities;
	}

	public void setCities(List<Item> cities) {
		this.cities = cities;
	}

	/**
	 * A brand or a city, by id and name.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Item {

		/**
		 * A missing id leaves 0.
		 */
		@JsonProperty("id")
		private long id;

		@JsonProperty("name")
		private String name;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

}
