/*
 * Binds an ad slot reply: each element of the ads array becomes an Ad with a numeric id, a numeric
 * link_id and an image_url. Unknown keys are dropped.
 */
package com.bravanor.kazhu.net.json;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 广告位（slot/10000/ads.json）返回对象
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SlotAds extends KazhuResponse {
	@JsonProperty("ads")
	private List<Ad> ads;

	public List<Ad> getAds() {
		return ads;
	}

	public void setAds(List<Ad> ads) {
		this.ads = ads;
	}

	/**
	 * 一条广告；linkId 是点开后要显示的资讯 id。
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Ad {
		@JsonProperty("id")
		private long id;

		/**
		 * A long while Post.id is a string, so 42 here matches a post whose id is "42"; a missing
		 * link_id reads as 0.
		 */
		@JsonProperty("link_id")
		private long linkId;

		@JsonProperty("image_url")
		private String imageUrl;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getLinkId() {
			return linkId;
		}

		public void setLinkId(long linkId) {
			this.linkId = linkId;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
