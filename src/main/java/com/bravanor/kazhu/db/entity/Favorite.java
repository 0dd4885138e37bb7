/*
 * Holds one favorite row, with a post id, its link and HTML, and its creation and change times,
 * all filled through setters.
 */
package com.bravanor.kazhu.db.entity;

/**
 * A row of the favorite table.
 */
public class Favorite {

	private int id;

	private String postId;

	private String link;

	private String html;

	private long createTime;

	private long modifyTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
}
