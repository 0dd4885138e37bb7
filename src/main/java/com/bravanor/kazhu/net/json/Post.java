/*
 * Binds one news post. It is a plain Serializable object rather than a KazhuResponse, so it has no
 * error fields and sits nested inside replies such as Posts. Some fields are camelCase Java names
 * bound to snake-case keys (publicTime from public_time), others copy the key (comment_count), and
 * any key not declared is dropped.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 一条优惠资讯；列表项和详情（post/{id}.json 的 "post"）共用，作为 "post" extra 传递。
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Post implements Serializable {
	private static final long serialVersionUID = 106669155472929719L;

	/**
	 * A string id, unlike the long link_id that SlotAds.Ad uses for a post, so convert with
	 * String.valueOf when matching the two.
	 */
	@JsonProperty("id")
	private String id;

	@JsonProperty("title")
	private String title;

	@JsonProperty("summary")
	private String summary;

	@JsonProperty("source")
	private String source;

	@JsonProperty("public_time")
	private String publicTime;

	/**
	 * Image address strings in array order; null when absent, so check before taking
	 * images.get(0).
	 */
	@JsonProperty("images")
	private List<String> images;

	@JsonProperty("logo")
	private String logo;

	/**
	 * Null when the reply has no activestatus key. Serializing a Post with a non-null value works
	 * only if Activestatus is itself Serializable.
	 */
	@JsonProperty("activestatus")
	private Activestatus activestatus;

	/**
	 * The counts are numbers sent as strings; compare them as integers, since as text "9" sorts
	 * after "10".
	 */
	@JsonProperty("comment_count")
	private String comment_count;

	/**
	 * The URL of the page shown in the detail WebView.
	 */
	@JsonProperty("html")
	private String html;

	/**
	 * link, share_url and share_img are keys apart from html, which holds the WebView page; none
	 * of them falls back to another here.
	 */
	@JsonProperty("link")
	private String link;

	@JsonProperty("share_url")
	private String share_url;

	@JsonProperty("share_img")
	private String share_img;

	@JsonProperty("unread_count")
	private String unread_count;

	/**
	 * 1 when the user collected the post.
	 */
	@JsonProperty("favorite")
	private int favorite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Activestatus getActivestatus() {
		return activestatus;
	}

	public void setActivestatus(Activestatus activestatus) {
		this.activestatus = activestatus;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getShare_img() {
		return share_img;
	}

	public void setShare_img(String share_img) {
		this.share_img = share_img;
	}

	public String getUnread_count() {
		return unread_count;
	}

	public void setUnread_count(String unread_count) {
		this.unread_count = unread_count;
	}

	/**
	 * A primitive int, so a reply without the favorite key reads as 0, the same as not collected.
	 */
	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}
}
