/*
 * Binds the hotel show feed. images lists HotelImageGroup entries. Each group nests its poster as
 * a User, its tagged hotel as a HotelLocation.Hotel and its pictures as HotelImage items. All of
 * them are matched to JSON by the annotated key names, with unknown keys ignored.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 酒店秀/爱斯坊图片组列表（hotels/show/{type}/{city}.json）返回对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class HotelShowImage extends KazhuResponse {
	/**
	 * Null when the feed has no images key. This outer images holds groups, while
	 * HotelImageGroup.images holds single pictures.
	 */
	@JsonProperty("images")
	private List<HotelImageGroup> images;

	public List<HotelImageGroup> getImages() {
		return images;
	}

	public void setImages(List<HotelImageGroup> images) {
		this.images = images;
	}

	/**
	 * 一组晒图；作为 "hotel_show" extra 传给详情页，所以连同其中的对象都可序列化。
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class HotelImageGroup implements Serializable {
		private static final long serialVersionUID = -7011604967044199072L;

		/**
		 * The group id is a string here, while HotelImage ids are long.
		 */
		@JsonProperty("id")
		private String id;

		/**
		 * 1 when the current user liked the group, else 0.
		 */
		@JsonProperty("isLike")
		private int isLike;

		/**
		 * Kept apart from isLike: setting one does not change the other, so code that flips isLike
		 * from 0 to 1 must also move likeCount by one, e.g. from 5 to 6.
		 */
		@JsonProperty("likeCount")
		private int likeCount;

		/**
		 * May be null; no name or avatar is shown then.
		 */
		@JsonProperty("user")
		private User user;

		/**
		 * May be null when the group was posted without a hotel.
		 */
		@JsonProperty("hotel")
		private HotelLocation.Hotel hotel;

		/**
		 * Comment and date are kept as sent and not parsed; either is null when its key is absent.
		 */
		@JsonProperty("comment")
		private String comment;

		@JsonProperty("date")
		private String date;

		/**
		 * Pictures of this group in array order; null when the group has no images key.
		 */
		@JsonProperty("images")
		private List<HotelImage> images;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getIsLike() {
			return isLike;
		}

		public void setIsLike(int isLike) {
			this.isLike = isLike;
		}

		public int getLikeCount() {
			return likeCount;
		}

		public void setLikeCount(int likeCount) {
			this.likeCount = likeCount;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public HotelLocation.Hotel getHotel() {
			return hotel;
		}

		public void setHotel(HotelLocation.Hotel hotel) {
			this.hotel = hotel;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public List<HotelImage> getImages() {
			return images;
		}

		public void setImages(List<HotelImage> images) {
			this.images = images;
		}
	}

	/**
	 * 组内的一张图片。
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class HotelImage implements Serializable {
		private static final long serialVersionUID = -6320189307720328637L;

		@JsonProperty("id")
		private long id;

		@JsonProperty("url")
		private String url;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * 发图的用户；这两个键与晒图列表的其它键一样用驼峰名。
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class User implements Serializable {
		private static final long serialVersionUID = -2232978990440098802L;

		@JsonProperty("displayName")
		private String displayName;

		@JsonProperty("iconUrl")
		private String iconUrl;

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}
	}
}
