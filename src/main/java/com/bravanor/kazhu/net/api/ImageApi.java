/*
 * Drives image submission for a hotel group under the 1.1 path. newGroup GETs a new group id.
 * uploadImage, commitImage and rollback then POST to that group's hotels/show.json endpoint, told
 * apart by the action field: none for upload, "commit" or "rollback" for the others. getGroup
 * reads the same endpoint with GET, while like, dislike and reportGroup POST to sibling paths with
 * no extra fields.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;

public class ImageApi extends KaZhuApi {

	/**
	 * 获取新的群组ID
	 * 
	 * @param listener
	 */
	public void newGroup(ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		request(generateUrl("images/group/new.json"), params, HttpMethod.GET,
				listener);
	}

	/**
	 * 获取群组信息
	 * 
	 * @param groupid
	 * @param listener
	 */
	public void getGroup(String groupid, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		request(generateUrl("images/group/" + groupid + "/hotels/show.json"),
				params, HttpMethod.GET, listener);
	}

	/**
	 * 上传图片 前提是需要创建群组
	 * 
	 * @param img
	 * @param groupId
	 * @param hotelId
	 * @param key
	 * @param listener
	 */
	public void uploadImage(String img, String groupId, String hotelId,
			String key, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		// img is a string field, so the caller supplies the image already encoded as text; key and
		// hotel_id are sent with it.
		params.add("img", img);
		params.add("key", key);
		params.add("hotel_id", hotelId);
		request(generateUrl("images/group/" + groupId + "/hotels/show.json"),
				params, HttpMethod.POST, listener);
	}

	/**
	 * 提交图片
	 * 
	 * @param key
	 * @param groupId
	 * @param hotelId
	 * @param comment
	 * @param listener
	 */
	public void commitImage(String groupId, String hotelId, String key,
			String comment, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		// action "commit" is what separates this call from uploadImage on the same URL; comment is
		// sent along with the same key and hotel_id.
		params.add("action", "commit");
		params.add("key", key);
		params.add("comment", comment);
		params.add("hotel_id", hotelId);
		request(generateUrl("images/group/" + groupId + "/hotels/show.json"),
				params, HttpMethod.POST, listener);
	}
	/**
	 *  回滚图片
	 * @param groupId
	 * @param listener
	 */
	public void rollback(String groupId, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		// rollback sends only action, with no key or hotel_id.
		params.add("action", "rollback");
		request(generateUrl("images/group/" + groupId + "/hotels/show.json"),
				params, HttpMethod.POST, listener);
	}
	/**
	 * 赞同
	 * @param groupId
	 * @param listener
	 */
	public void like(String groupId, ApiRequestCallback listener) {
		// like and dislike differ only in the final path segment.
		ApiParameters params = getApiParametersWithToken();
		request(
				generateUrl("images/group/" + groupId + "/hotels/show/like.json"),
				params, HttpMethod.POST, listener);
	}
	/**
	 * 不赞同
	 * @param groupId
	 * @param listener
	 */
	public void dislike(String groupId, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		request(
				generateUrl("images/group/" + groupId
						+ "/hotels/show/dislike.json"), params, HttpMethod.POST,
				listener);
	}
	/**
	 * 举报
	 * @param groupId
	 * @param listener
	 */
	public void reportGroup(String groupId, ApiRequestCallback listener) {
		ApiParameters params = getApiParametersWithToken();
		request(
				generateUrl("images/group/" + groupId+ "/report.json"),params, HttpMethod.POST,
				listener);
	}
}
