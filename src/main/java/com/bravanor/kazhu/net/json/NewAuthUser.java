/*
 * Binds a signed-in user's record: session fields (id, token, expire), profile fields, balances
 * kept as strings, an import flag and the linked platforms. Fields the reply omits keep their
 * defaults: 0 for id, null for the strings and an empty list for bind_platforms. Unknown keys are
 * ignored.
 */
package com.bravanor.kazhu.net.json;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 登录、注册、第三方登录（user/login.json, user/register.json, auth/token.json）返回的用户
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NewAuthUser extends KazhuResponse {
	@JsonProperty("id")
	private long id;

	/**
	 * Token and expire are plain strings; nothing in this class parses expire or checks it against
	 * the clock.
	 */
	@JsonProperty("token")
	private String token;

	@JsonProperty("expire")
	private String expire;

	@JsonProperty("name")
	private String name;

	/**
	 * AES-encrypted; only QQ/Weibo logins send it.
	 */
	@JsonProperty("password")
	private String password;

	@JsonProperty("login_id")
	private String login_id;

	@JsonProperty("ky_app_id")
	private String ky_app_id;

	/**
	 * Key for the AES-encrypted password here and for GroupFindPwd.card_password; a reply without
	 * it leaves this null, and those values then cannot be decrypted.
	 */
	@JsonProperty("encryption_key")
	private String encryption_key;

	/**
	 * The splash image to download.
	 */
	@JsonProperty("url")
	private String url;

	/**
	 * display_name and icon_url bind to camelCase fields. The snake-case name key above is a
	 * separate field, so name and displayName can hold different values.
	 */
	@JsonProperty("display_name")
	private String displayName;

	@JsonProperty("icon_url")
	private String iconUrl;

	/**
	 * Balances arrive as strings; parse them before arithmetic, since "12.5" + "1" concatenates to
	 * "12.51".
	 */
	@JsonProperty("coin_amount")
	private String coinAmount;

	@JsonProperty("coupon_amount")
	private String couponAmount;

	/**
	 * "N" hides the import prompt.
	 */
	@JsonProperty("import_show")
	private String importShow;

	/**
	 * 0 to 2 entries; callers read its size unchecked, so it starts empty.
	 */
	@JsonProperty("bind_platforms")
	private List<BindPlatform> bindPlatforms = new ArrayList<BindPlatform>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public String getKy_app_id() {
		return ky_app_id;
	}

	public void setKy_app_id(String ky_app_id) {
		this.ky_app_id = ky_app_id;
	}

	public String getEncryption_key() {
		return encryption_key;
	}

	public void setEncryption_key(String encryption_key) {
		this.encryption_key = encryption_key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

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

	public String getCoinAmount() {
		return coinAmount;
	}

	public void setCoinAmount(String coinAmount) {
		this.coinAmount = coinAmount;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(String couponAmount) {
		this.couponAmount = couponAmount;
	}

	public String getImportShow() {
		return importShow;
	}

	public void setImportShow(String importShow) {
		this.importShow = importShow;
	}

	/**
	 * Returns the list object itself, not a copy, so adding to it changes this user's state.
	 */
	public List<BindPlatform> getBindPlatforms() {
		return bindPlatforms;
	}

	/**
	 * Passing null replaces the empty default with null, so a later size() call on the getter's
	 * result throws NullPointerException.
	 */
	public void setBindPlatforms(List<BindPlatform> bindPlatforms) {
		this.bindPlatforms = bindPlatforms;
	}

	/**
	 * 已绑定的第三方平台（"qq_connect" 或 "weibo"）。
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class BindPlatform {
		/**
		 * A plain string, so code matching it must use the exact spelling sent, e.g. "qq_connect"
		 * rather than "qq".
		 */
		@JsonProperty("platform")
		private String platform;

		/**
		 * Access token and expire_in of the linked platform are raw strings; expire_in is not
		 * turned into a time here.
		 */
		@JsonProperty("accesstoken")
		private String accesstoken;

		@JsonProperty("expire_in")
		private String expire_in;

		@JsonProperty("nickname")
		private String nickname;

		@JsonProperty("open_id")
		private String open_id;

		public String getPlatform() {
			return platform;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public String getAccesstoken() {
			return accesstoken;
		}

		public void setAccesstoken(String accesstoken) {
			this.accesstoken = accesstoken;
		}

		public String getExpire_in() {
			return expire_in;
		}

		public void setExpire_in(String expire_in) {
			this.expire_in = expire_in;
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
	}
}
