/*
 * Requests the latest Android app version with a GET under the 1.1 path, carrying the shared base
 * parameters.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;

public class AppApi extends KaZhuApi {
	
	public void checkUpdate(ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		request(generateUrl("app/version/android/latest.json"), params,
				HttpMethod.GET, listener);
		
	}
}
