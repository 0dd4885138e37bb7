/*
 * Binds the points-for-stay reply. The top level gives a points total and a pointtype as strings.
 * brandpoints lists BrandPoint hotels, each with name, address, link, tel, a points price, two
 * named tiers in the first_ and second_ fields and an if_exchangeable flag. Every value is text,
 * so numbers must be parsed before comparison.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 积分兑换住宿（hotels/group/pointsexchange.json）返回对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class StayPointsExchange extends KazhuResponse {
	/**
	 * Top-level points as text; compare them as numbers, because as strings "900" is greater than
	 * "1200".
	 */
	@JsonProperty("points")
	private String points;

	@JsonProperty("pointtype")
	private String pointtype;

	/**
	 * Null when the reply has no brandpoints key.
	 */
	@JsonProperty("brandpoints")
	private List<BrandPoint> brandpoints;

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getPointtype() {
		return pointtype;
	}

	public void setPointtype(String pointtype) {
		this.pointtype = pointtype;
	}

	public List<BrandPoint> getBrandpoints() {
		return brandpoints;
	}

	public void setBrandpoints(List<BrandPoint> brandpoints) {
		this.brandpoints = brandpoints;
	}

	/**
	 * 可用积分兑换的一家酒店；points 为 "0" 时显示 first/second 两档。
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class BrandPoint {
		@JsonProperty("name")
		private String name;

		@JsonProperty("address")
		private String address;

		@JsonProperty("link")
		private String link;

		@JsonProperty("tel")
		private String tel;

		/**
		 * Test with "0".equals(points): a missing key leaves it null, and points == "0" compares
		 * references, not text.
		 */
		@JsonProperty("points")
		private String points;

		/**
		 * Each tier is a name plus a price string, first_name with first_points and second_name
		 * with second_points; all four are null when their keys are absent.
		 */
		@JsonProperty("first_points")
		private String first_points;

		@JsonProperty("first_name")
		private String first_name;

		@JsonProperty("second_points")
		private String second_points;

		@JsonProperty("second_name")
		private String second_name;

		/**
		 * "1" when the user's points suffice.
		 */
		@JsonProperty("if_exchangeable")
		private String if_exchangeable;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getPoints() {
			return points;
		}

		public void setPoints(String points) {
			this.points = points;
		}

		public String getFirst_points() {
			return first_points;
		}

		public void setFirst_points(String first_points) {
			this.first_points = first_points;
		}

		public String getFirst_name() {
			return first_name;
		}

		public void setFirst_name(String first_name) {
			this.first_name = first_name;
		}

		public String getSecond_points() {
			return second_points;
		}

		public void setSecond_points(String second_points) {
			this.second_points = second_points;
		}

		public String getSecond_name() {
			return second_name;
		}

		public void setSecond_name(String second_name) {
			this.second_name = second_name;
		}

		/**
		 * Returns the raw flag; a null from a missing key must not be read as exchangeable, so
		 * test with "1".equals.
		 */
		public String getIf_exchangeable() {
			return if_exchangeable;
		}

		public void setIf_exchangeable(String if_exchangeable) {
			this.if_exchangeable = if_exchangeable;
		}
	}
}
