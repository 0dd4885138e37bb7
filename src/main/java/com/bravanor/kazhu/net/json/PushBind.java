/*
 * Parses the content JSON of a push bind result. The only top-level key read is response_params,
 * whose appid, channel_id and user_id become strings on ResponseParams. It does not extend
 * KazhuResponse, so there is no error_code to check.
 */
package com.bravanor.kazhu.net.json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 百度推送绑定结果（bind 广播的 content JSON）
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PushBind {
	/**
	 * Null when the content has no response_params key, so check it before reading the ids.
	 */
	@JsonProperty("response_params")
	private ResponseParams responseParams;

	public ResponseParams getResponseParams() {
		return responseParams;
	}

	public void setResponseParams(ResponseParams responseParams) {
		this.responseParams = responseParams;
	}

	/**
	 * 绑定成功后推送服务给出的标识。
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class ResponseParams {
		@JsonProperty("appid")
		private String appId;

		@JsonProperty("channel_id")
		private String channelId;

		@JsonProperty("user_id")
		private String userId;

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getChannelId() {
			return channelId;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
