package com.bravanor.kazhu.db.entity;

/**
 * A row of the history table: a cached answer under its request URL. An expire of 0 means the
 * entry never expires.
 */
public class History {

	private int id;

	private String key;

	private String content;

	private long expire;

	private long createTime;

	private long modifyTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getExpire() {
		return expire;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
}
