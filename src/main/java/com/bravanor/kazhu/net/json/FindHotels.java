/*
 * Binds the hotels of one brand in one city: each Hotel has its name, address, rating string,
 * phone, coordinates and pictures, where a picture is an object holding only a URL. Unknown keys
 * are skipped at each level, and a missing "hotels" key leaves the list null.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 找酒店：按品牌和城市查询的酒店列表
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FindHotels extends KazhuResponse {

	@JsonProperty("hotels")
	private List<Hotel> hotels;

	public List<Hotel> getHotels() {
		return hotels;
	}

	public void setHotels(List<Hotel> hotels) {
		this.hotels = hotels;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Hotel {

		@JsonProperty("name")
		private String name;

		@JsonProperty("address")
		private String address;

		/**
		 * The rating as a decimal in a string, e.g. "4.5".
		 */
		@JsonProperty("star")
		private String star;

		/**
		 * Phone number.
		 */
		@JsonProperty("call")
		private String call;

		/**
		 * Coordinates are primitive doubles, so a hotel sent without them sits at 0,0, and callers
		 * cannot tell a missing position from a real one.
		 */
		@JsonProperty("lat")
		private double lat;

		@JsonProperty("lon")
		private double lon;

		/**
		 * The main picture; when absent the first of images is shown.
		 */
		@JsonProperty("image")
		private Image image;

		@JsonProperty("images")
		private List<Image> images;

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

		/**
		 * Parse before use: Float.parseFloat("4.5") gives 4.5, while a null value throws
		 * NullPointerException and an empty one NumberFormatException.
		 */
		public String getStar() {
			return star;
		}

		public void setStar(String star) {
			this.star = star;
		}

		public String getCall() {
			return call;
		}

		public void setCall(String call) {
			this.call = call;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}

		/**
		 * Null when the key is absent; with image also null, there is no picture to show.
		 */
		public List<Image> getImages() {
			return images;
		}

		public void setImages(List<Image> images) {
			this.images = images;
		}
	}

	/**
	 * The URL is wrapped in an object because the JSON sends each picture as {"url": ...}.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Image {

		@JsonProperty("url")
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
