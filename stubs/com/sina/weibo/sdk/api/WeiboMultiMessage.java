// Stand-in for the Sina Weibo SDK (no registry serves it): a Weibo share of text and/or a picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
