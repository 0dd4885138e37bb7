// Stand-in for the Sina Weibo SDK (no registry serves it). There is no Weibo app here: a test says
// whether one is "installed" (setTestWeiboAppInstalled, default false; SsoHandler reads it too);
// sendRequest records the last request (getTestLastRequest) and succeeds only when it is installed.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	private static boolean sInstalled = false;
	private static BaseRequest sLastRequest = null;

	/** Test hook: whether the Weibo app is installed (share requests and SSO go to it). */
	public static void setTestWeiboAppInstalled(boolean installed) {
		sInstalled = installed;
	}

	public static boolean isTestWeiboAppInstalled() {
		return sInstalled;
	}

	/** Test hook: the last request given to sendRequest (installed or not), null before any. */
	public static BaseRequest getTestLastRequest() {
		return sLastRequest;
	}

	/** Test hook: forgets the last request. */
	public static void clearTestLastRequest() {
		sLastRequest = null;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return sInstalled;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return sInstalled;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				sLastRequest = request;
				return sInstalled;
			}
		};
	}
}
