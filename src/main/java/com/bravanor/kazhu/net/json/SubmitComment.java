/*
 * Carries the comment object returned after a comment is submitted, reusing the Comments.Comment
 * type for its "comment" key.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 商家页评论提交返回类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitComment extends KazhuResponse implements Serializable
{
	private static final long serialVersionUID = -2213919016965528863L;

	/**
	 * Stays null if the reply has no "comment" key.
	 */
	@JsonProperty("comment")
	private Comments.Comment comment;

	public Comments.Comment getComment()
	{
		return comment;
	}

	public void setComment(Comments.Comment comment)
	{
		this.comment = comment;
	}
}
