/*
 * Binds a page of comments: each Comment has its author, a date string and its text, and each
 * author has a display name and an icon URL. Unknown keys are skipped at every level, and a
 * missing "comments" key leaves the list null rather than empty.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 评论列表返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Comments extends KazhuResponse {

	@JsonProperty("comments")
	private List<Comment> comments;

	/**
	 * Null, not empty, when the answer lacks the key, so check before iterating.
	 */
	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	/**
	 * Serializable because SubmitComment, which is, holds one.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Comment implements Serializable {

		private static final long serialVersionUID = -4409723416380861273L;

		/**
		 * May be null; the list then shows no name and no avatar.
		 */
		@JsonProperty("user")
		private User user;

		/**
		 * Kept as the server's string; nothing here parses or formats it.
		 */
		@JsonProperty("date")
		private String date;

		@JsonProperty("content")
		private String content;

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	/**
	 * The comment's author.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class User implements Serializable {

		/**
		 * Needed because Comment is Serializable and holds a User; without it, serializing a
		 * comment would fail with NotSerializableException.
		 */
		private static final long serialVersionUID = 2316508763497041102L;

		@JsonProperty("display_name")
		private String displayName;

		/**
		 * Null when the key is missing.
		 */
		@JsonProperty("icon_url")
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
