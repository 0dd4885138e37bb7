// Stand-in for the WeChat Open SDK (no registry serves it): the "send a message" request.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	public static class Req extends BaseReq {
		/** To a friend (chat). */
		public static final int WXSceneSession = 0;
		/** To Moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}
