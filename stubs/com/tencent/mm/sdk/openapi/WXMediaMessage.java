// Stand-in for the WeChat Open SDK (no registry serves it): a message shared to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/** The content kinds a message can carry (WXWebpageObject, WXTextObject). */
	public interface IMediaObject {
		/** False when WeChat would refuse the content (the SDK checks it before sending). */
		boolean checkArgs();
	}

	public String title;
	public String description;
	/** The thumb as JPEG/PNG bytes; WeChat takes 32 KB at most. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
