/*
 * Binds the user's coupons: each Coupon carries its titles with their colours, a validity state
 * with its label and colour, its time span, its counts, pictures and rules, the code and password
 * once collected, and the shops where it can be used. Every count and time arrives as a string and
 * nothing here converts them, so callers parse before comparing or adding. Coupon and Merchant are
 * both Serializable, so a whole coupon, shops included, can go through Java serialization.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 我的优惠券列表返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Coupons extends KazhuResponse {

	@JsonProperty("coupons")
	private List<Coupon> coupons;

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}

	/**
	 * A coupon as listed for a hotel group or for the user. Counts arrive as strings.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Coupon implements Serializable {

		private static final long serialVersionUID = -1583034916655921447L;

		/**
		 * A primitive long, so a missing id reads as 0.
		 */
		@JsonProperty("id")
		private long id;

		@JsonProperty("title")
		private String title;

		/**
		 * Colour strings are kept as sent; nothing checks their form, so a bad one fails only
		 * where it is parsed.
		 */
		@JsonProperty("title_color")
		private String title_color;

		@JsonProperty("shortname")
		private String shortname;

		@JsonProperty("shortname_color")
		private String shortname_color;

		/**
		 * "0" and "1" are valid, "2" has expired.
		 */
		@JsonProperty("expired")
		private String expired;

		/**
		 * Label for the validity state, with expired_color to paint it; both arrive beside
		 * expired, and nothing here keeps the three in step.
		 */
		@JsonProperty("expired_name")
		private String expired_name;

		@JsonProperty("expired_color")
		private String expired_color;

		/**
		 * Times are plain strings; compare or format them only after parsing.
		 */
		@JsonProperty("start_time")
		private String start_time;

		@JsonProperty("end_time")
		private String end_time;

		/**
		 * Together with maximum, a count sent as a string: "37" and "100" must go through
		 * Long.parseLong before any arithmetic, and a null or non-numeric value throws there.
		 */
		@JsonProperty("collected_num")
		private String collected_num;

		@JsonProperty("maximum")
		private String maximum;

		@JsonProperty("logo")
		private String logo;

		@JsonProperty("img")
		private String img;

		@JsonProperty("rule")
		private String rule;

		/**
		 * "" until the user has collected the coupon; callers compare it without a null check.
		 */
		@JsonProperty("series_num")
		private String series_num = "";

		/**
		 * Unlike series_num it has no default, so it stays null until the server sends it.
		 */
		@JsonProperty("series_password")
		private String series_password;

		/**
		 * Null, not empty, when the key is missing.
		 */
		@JsonProperty("merchants")
		private List<Merchant> merchants;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle_color() {
			return title_color;
		}

		public void setTitle_color(String title_color) {
			this.title_color = title_color;
		}

		public String getShortname() {
			return shortname;
		}

		public void setShortname(String shortname) {
			this.shortname = shortname;
		}

		public String getShortname_color() {
			return shortname_color;
		}

		public void setShortname_color(String shortname_color) {
			this.shortname_color = shortname_color;
		}

		public String getExpired() {
			return expired;
		}

		public void setExpired(String expired) {
			this.expired = expired;
		}

		public String getExpired_name() {
			return expired_name;
		}

		public void setExpired_name(String expired_name) {
			this.expired_name = expired_name;
		}

		public String getExpired_color() {
			return expired_color;
		}

		public void setExpired_color(String expired_color) {
			this.expired_color = expired_color;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public String getCollected_num() {
			return collected_num;
		}

		public void setCollected_num(String collected_num) {
			this.collected_num = collected_num;
		}

		public String getMaximum() {
			return maximum;
		}

		public void setMaximum(String maximum) {
			this.maximum = maximum;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getRule() {
			return rule;
		}

		public void setRule(String rule) {
			this.rule = rule;
		}

		public String getSeries_num() {
			return series_num;
		}

		/**
		 * Jackson calls this with null when the JSON holds "series_num": null, which replaces the
		 * "" default.
		 */
		public void setSeries_num(String series_num) {
			this.series_num = series_num;
		}

		public String getSeries_password() {
			return series_password;
		}

		public void setSeries_password(String series_password) {
			this.series_password = series_password;
		}

		public List<Merchant> getMerchants() {
			return merchants;
		}

		public void setMerchants(List<Merchant> merchants) {
			this.merchants = merchants;
		}
	}

	/**
	 * A shop where the coupon can be used.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Merchant implements Serializable {

		/**
		 * Needed because Coupon is Serializable and holds a list of Merchant; without it,
		 * serializing a coupon would fail with NotSerializableException.
		 */
		private static final long serialVersionUID = 7391556068921574213L;

		@JsonProperty("name")
		private String name;

		@JsonProperty("address")
		private String address;

		/**
		 * Kept as a string, so leading zeros and any signs survive.
		 */
		@JsonProperty("tel")
		private String tel;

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

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}
	}

}
