/*
 * Plain row object for one user's third-party logins: each qq* field has an unprefixed twin of the
 * same meaning (key, token, expire, nickname, open_id) holding the other platform's values. Both
 * sets are plain strings and nothing here checks or converts them. The row id, uid and the two
 * timestamps have setters only, so this class can store them but cannot read them back.
 */
package com.bravanor.kazhu.db.entity;

/**
 * A row of the third_login table: the QQ (qq*) and Weibo bindings of one user.
 */
public class ThirdLogin {

	private int id;

	/**
	 * The owning user's id, set-only like id.
	 */
	private int uid;

	private String qqkey;

	private String qqtoken;

	/**
	 * The expiry is kept as a string, as is expire, and nothing here parses it.
	 */
	private String qqexpire;

	private String qqnickname;

	private String qqopen_id;

	private String key;

	private String token;

	private String expire;

	private String nickname;

	private String open_id;

	/**
	 * createTime and modifyTime have no getters here, so they only flow into the row.
	 */
	private long createTime;

	private long modifyTime;

	public void setId(int id) {
		this.id = id;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getQqkey() {
		return qqkey;
	}

	public void setQqkey(String qqkey) {
		this.qqkey = qqkey;
	}

	public String getQqtoken() {
		return qqtoken;
	}

	public void setQqtoken(String qqtoken) {
		this.qqtoken = qqtoken;
	}

	public String getQqexpire() {
		return qqexpire;
	}

	public void setQqexpire(String qqexpire) {
		this.qqexpire = qqexpire;
	}

	public String getQqnickname() {
		return qqnickname;
	}

	public void setQqnickname(String qqnickname) {
		this.qqnickname = qqnickname;
	}

	public String getQqopen_id() {
		return qqopen_id;
	}

	public void setQqopen_id(String qqopen_id) {
		this.qqopen_id = qqopen_id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
}
