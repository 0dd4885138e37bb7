package com.bravanor.kazhu.db.entity;

/**
 * A row of the newgroups table: a hotel group the user has already opened.
 */
public class NewGroup {

	private int id;

	private String groupid;

	private String grouptype;

	private long createTime;

	private long modifyTime;

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setGrouptype(String grouptype) {
		this.grouptype = grouptype;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
}
