// Stand-in for the Tencent QQ Open SDK (no registry serves it). Nobody is signed in for real: login
// answers with the JSON a test set through setTestLoginResult (the QQ login answer: access_token,
// expires_in, openid ...), else with onError. requestAsync("user/get_simple_userinfo") answers, after a
// successful login on this instance, with the JSON set through setTestUserInfo, else with an error.
// Answers arrive on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.NetworkUnavailableException;

import org.json.JSONObject;

public class Tencent {
	private static JSONObject sTestLoginResult = null;
	private static JSONObject sTestUserInfo = null;

	/** Test hook: the answer of the next logins (QQ login JSON); null = login fails with onError. */
	public static void setTestLoginResult(JSONObject result) {
		sTestLoginResult = result;
	}

	/** Test hook: the answer of "user/get_simple_userinfo" (nickname, figureurl_qq_1 ...); null = error. */
	public static void setTestUserInfo(JSONObject userInfo) {
		sTestUserInfo = userInfo;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The signed-in user's openid, set by a successful login. */
	private String mOpenId = null;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject result = sTestLoginResult;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (result == null) {
					listener.onError(new UiError(-6, "login failed", "QQ sign-in is not available"));
				} else {
					mOpenId = result.optString("openid");
					listener.onComplete(result);
				}
			}
		});
		return 0;
	}

	public void requestAsync(final String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		final JSONObject userInfo = sTestUserInfo;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOpenId == null) {
					listener.onUnknowException(new Exception("not logged in"), state);
				} else if (userInfo == null || !"user/get_simple_userinfo".equals(graphPath)) {
					listener.onNetworkUnavailableException(new NetworkUnavailableException(
							"no QQ Open API server for " + graphPath), state);
				} else {
					listener.onComplete(userInfo, state);
				}
			}
		});
	}
}
