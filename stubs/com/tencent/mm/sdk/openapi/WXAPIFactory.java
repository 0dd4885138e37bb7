// Stand-in for the WeChat Open SDK (no registry serves it). There is no WeChat app here: a test says
// whether one is "installed" (setTestWXAppInstalled, default false) and which API level it has;
// sendReq refuses a message whose content the SDK's argument check refuses, records the last
// request that passed (getTestLastReq) and succeeds only when the app is installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** The API level of a WeChat app that can share to Moments. */
	public static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

	private static boolean sInstalled = false;
	private static int sSupportApi = TIMELINE_SUPPORTED_SDK_INT;
	private static BaseReq sLastReq = null;

	/** Test hook: whether the WeChat app is installed (sendReq succeeds). */
	public static void setTestWXAppInstalled(boolean installed) {
		sInstalled = installed;
	}

	/** Test hook: the API level of the installed WeChat app (default TIMELINE_SUPPORTED_SDK_INT). */
	public static void setTestWXAppSupportAPI(int supportApi) {
		sSupportApi = supportApi;
	}

	/** Test hook: the last request that passed sendReq's check (installed or not), null before any. */
	public static BaseReq getTestLastReq() {
		return sLastReq;
	}

	/** Test hook: forgets the last request. */
	public static void clearTestLastReq() {
		sLastReq = null;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return sInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				WXMediaMessage message = ((SendMessageToWX.Req) req).message;
				if (message == null || message.mediaObject == null || !message.mediaObject.checkArgs()) {
					return false;
				}
				sLastReq = req;
				return sInstalled;
			}

			@Override
			public int getWXAppSupportAPI() {
				return sInstalled ? sSupportApi : 0;
			}
		};
	}
}
