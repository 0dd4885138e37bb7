/*
 * Carries the user's trip list: the routes array becomes Route objects whose date is split into
 * year, month and day strings plus a separate time string, next to the starting place, the
 * supplier and an isadddate flag. Each value is bound by key name, and unknown keys are skipped.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 我的行程列表返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetRoutes extends KazhuResponse {

	/**
	 * Left null if the reply carries no routes key, so guard it before grouping.
	 */
	@JsonProperty("routes")
	private List<Route> routes;

	public List<Route> getRoutes() {
		return routes;
	}

	public void setRoutes(List<Route> routes) {
		this.routes = routes;
	}

	/**
	 * One trip; the date parts are separate strings so the list can group by year and month.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Route {

		/**
		 * The date parts are strings, so equal months written as "2" and "02" are not equal under
		 * String.equals.
		 */
		@JsonProperty("year")
		private String year;

		@JsonProperty("month")
		private String month;

		@JsonProperty("day")
		private String day;

		@JsonProperty("time")
		private String time;

		@JsonProperty("start_place")
		private String start_place;

		@JsonProperty("supplier")
		private String supplier;

		@JsonProperty("isadddate")
		private String isadddate;

		public String getYear() {
			return year;
		}

		public void setYear(String year) {
			this.year = year;
		}

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getStart_place() {
			return start_place;
		}

		public void setStart_place(String start_place) {
			this.start_place = start_place;
		}

		public String getSupplier() {
			return supplier;
		}

		public void setSupplier(String supplier) {
			this.supplier = supplier;
		}

		public String getIsadddate() {
			return isadddate;
		}

		public void setIsadddate(String isadddate) {
			this.isadddate = isadddate;
		}
	}

}
