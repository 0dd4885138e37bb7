/*
 * Runs each API call on a new thread and calls the listener back on that same thread. It first
 * gives the listener the url and params and asks it for a cached reply; a non-empty cached reply
 * goes straight to onComplete. Otherwise HttpManager sends the request, using the overload that
 * also takes a file path when params hold an "img" value.
 */
package com.bravanor.kazhu.net;

import android.text.TextUtils;
import android.util.Log;

import com.bravanor.kazhu.net.api.KaZhuApi;
import com.bravanor.kazhu.util.L;

public class AsyncApiRunner {
	public static void request(final String url, final ApiParameters params,
			final KaZhuApi.HttpMethod httpMethod,
			final ApiRequestCallback listener) {

		new Thread() {
			@Override
			public void run() {
				String json = null;
				try {

					if (listener != null) {

						// get cache
						listener.onRequestParameters(url, params);
						String fromCache = listener.getFromCache();
						if (!TextUtils.isEmpty(fromCache)) {
							listener.onComplete(fromCache);
							return;
						}
					}

					// params must be non-null here, even though listener may be null.
					if (TextUtils.isEmpty(params.getValue("img"))) {
						json = HttpManager.openUrl(url, httpMethod, params,
								listener);
					} else {
						String picpath = params.getValue("img");

						// Removing "img" keeps the path from also being sent as an ordinary
						// parameter; this changes the caller's params object.
						params.remove("img");
						json = HttpManager.openUrl(url, httpMethod, params,
								picpath, listener);
					}

					L.e("end time:" + System.currentTimeMillis());

					L.i("AsyncApiRunner:" + json);
					
					// null: HttpManager has already told the listener (no network or an I/O failure)
					if (listener != null && json != null) {
						Log.i("response", "返回数据为:" + json.toString());
						if (!TextUtils.isEmpty(json)) {
							listener.onComplete(json);
						} else {
							// A reply that is empty but not null counts as an error, not a
							// completion.
							listener.onError(new ApiException());
						}
					}
				} catch (ApiException e) {
					L.i("AsyncApiRunner:" + e.getMessage() + "#code:"
							+ e.getStatusCode());
					if (listener != null) {
						listener.onError(e);
					}
				}
			}

		}.start();

	}

}
