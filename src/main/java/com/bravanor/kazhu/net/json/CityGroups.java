/*
 * Binds the hotel groups whose points can be exchanged in one city; each CityGroup carries its
 * display data (name, logo, colour), the least points it needs there and a brand count. Unknown
 * keys are skipped at both levels, and a missing "groups" key leaves the list null rather than
 * empty.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 积分计算：城市下可兑换的酒店集团列表
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CityGroups extends KazhuResponse {

	@JsonProperty("groups")
	private List<CityGroup> groups;

	public List<CityGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<CityGroup> groups) {
		this.groups = groups;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class CityGroup {

		/**
		 * A string, as it travels on as the "groupid" string extra.
		 */
		@JsonProperty("id")
		private String id;

		@JsonProperty("name")
		private String name;

		@JsonProperty("logo")
		private String logo;

		/**
		 * Hex colour for ResourceUtil.praseColor.
		 */
		@JsonProperty("color")
		private String color;

		/**
		 * The fewest points the group asks in this city.
		 */
		@JsonProperty("points")
		private long points;

		/**
		 * A string, unlike points; nothing here parses it.
		 */
		@JsonProperty("brand_num")
		private String brand_num;

		/**
		 * Kept exactly as sent; no conversion to a number is done here.
		 */
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		/**
		 * A missing key leaves 0, the same as a real zero, so the two cannot be told apart.
		 */
		public long getPoints() {
			return points;
		}

		public void setPoints(long points) {
			this.points = points;
		}

		public String getBrand_num() {
			return brand_num;
		}

		public void setBrand_num(String brand_num) {
			this.brand_num = brand_num;
		}
	}

}
