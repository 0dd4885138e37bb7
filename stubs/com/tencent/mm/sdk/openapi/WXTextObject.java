// Stand-in for the WeChat Open SDK (no registry serves it): a plain text inside a WXMediaMessage.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	/** A text message needs its text. */
	@Override
	public boolean checkArgs() {
		return text != null && text.length() > 0;
	}
}
