// Stand-in for the Sina Weibo SDK (no registry serves it): single sign-on through the Weibo app.
// When no "Weibo app" is installed (WeiboShareSDK.setTestWeiboAppInstalled) it falls back to the web
// form, as the SDK does. Otherwise the "Weibo app" answers the activity the way a started activity
// does: onActivityResult(32973, RESULT_OK with the WeiboAuth test values as extras, or RESULT_CANCELED),
// which the activity hands to authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.lang.reflect.Method;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private final Activity mActivity;
	private final WeiboAuth mWeiboAuth;
	private WeiboAuthListener mListener = null;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		mActivity = activity;
		mWeiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		if (!WeiboShareSDK.isTestWeiboAppInstalled()) {
			mWeiboAuth.anthorize(listener);
			return;
		}
		mListener = listener;
		final Bundle values = WeiboAuth.getTestAuthValues();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				if (values != null) {
					data.putExtras(values);
				}
				try {
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(mActivity, REQUEST_CODE_SSO_AUTH,
							values == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		Bundle values = data == null ? null : data.getExtras();
		if (resultCode != Activity.RESULT_OK) {
			mListener.onCancel();
		} else if (values == null || values.getString("error") != null
				|| values.getString("access_token") == null) {
			mListener.onWeiboException(new WeiboException(values == null ? "no answer"
					: "sso auth failed: " + values.getString("error")));
		} else {
			mListener.onComplete(values);
		}
	}
}
