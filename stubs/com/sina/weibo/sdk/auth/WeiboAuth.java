// Stand-in for the Sina Weibo SDK (no registry serves it): the web authorisation form. Nobody signs in
// for real: anthorize answers (on the main thread) with the values a test set through
// setTestAuthValues, or with onCancel (the form closed) when none are set. SsoHandler uses the same
// values for its "Weibo app" answer.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {
	private static Bundle sTestAuthValues = null;

	/** Test hook: the authorisation answer ("access_token", "expires_in" ... as Strings); null = cancelled. */
	public static void setTestAuthValues(Bundle values) {
		sTestAuthValues = values;
	}

	/** The values set through setTestAuthValues (a copy), or null. */
	public static Bundle getTestAuthValues() {
		return sTestAuthValues == null ? null : new Bundle(sTestAuthValues);
	}

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/** The SDK's own spelling. */
	public void anthorize(final WeiboAuthListener listener) {
		final Bundle values = getTestAuthValues();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values == null) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}
}
