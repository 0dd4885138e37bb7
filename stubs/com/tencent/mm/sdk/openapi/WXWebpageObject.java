// Stand-in for the WeChat Open SDK (no registry serves it): a web page link inside a WXMediaMessage.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	/** A web page needs its address. */
	@Override
	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0;
	}
}
