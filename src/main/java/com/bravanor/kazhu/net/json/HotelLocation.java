/*
 * Binds the hotel search reply: the hotels array becomes Hotel objects carrying a numeric id,
 * name, address and phone. Only Hotel implements Serializable, which also lets HotelShowImage
 * embed it in its serializable groups.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 按关键字搜索酒店（hotels/search.json）返回对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class HotelLocation extends KazhuResponse {
	/**
	 * Null when the search reply has no hotels key.
	 */
	@JsonProperty("hotels")
	private List<Hotel> hotels;

	public List<Hotel> getHotels() {
		return hotels;
	}

	public void setHotels(List<Hotel> hotels) {
		this.hotels = hotels;
	}

	/**
	 * 搜索到的酒店；选中后整个对象作为 "hotel" extra 传给发图页，其 id 即上传的 hotel_id。
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Hotel implements Serializable {
		private static final long serialVersionUID = 8281388538911101846L;

		/**
		 * This is a primitive long, so a reply without an id leaves it at 0 rather than null.
		 */
		@JsonProperty("id")
		private long id;

		@JsonProperty("name")
		private String name;

		@JsonProperty("address")
		private String address;

		@JsonProperty("phone")
		private String phone;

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

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}
}
