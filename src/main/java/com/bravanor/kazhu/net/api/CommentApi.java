/*
 * Deletes or fetches one comment by id under the 1.1 path; deleteComment POSTs and viewComment
 * GETs, appending /delete.json or .json to the comment path.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;

public class CommentApi extends KaZhuApi {
	
	/**
	 * 删除评论
	 * @param commentid
	 * @param listener
	 */
	public void deleteComment(String commentid,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		// For example, commentid "7" yields comment/7/delete.json.
		request(generateUrl("comment/"+commentid+"/delete.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 查看评论
	 * @param commentid
	 * @param listener
	 */
	public void viewComment(String commentid,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		request(generateUrl("comment/"+commentid+".json"), params, HttpMethod.GET, listener);
	}
}
