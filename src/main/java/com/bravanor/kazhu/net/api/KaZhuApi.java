/*
 * Base for every API class here: it builds request URLs on two servers, assembles the login fields
 * each call starts with, and forwards finished requests to AsyncApiRunner.
 */
package com.bravanor.kazhu.net.api;

import android.text.TextUtils;

import com.bravanor.kazhu.AppConfigs;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;
import com.bravanor.kazhu.net.AsyncApiRunner;
import com.bravanor.kazhu.util.L;

public class KaZhuApi {

	/**
	 * Each server base is read from a system property and falls back to the built-in default when
	 * the property is unset; the defaults end in a slash so paths append directly.
	 */
	public static final String API_SERVER = System.getProperty("kazhu.api.server", "https://appphp.example/");
	public static final String API4_SERVER = System.getProperty("kazhu.api4.server", "https://appjava.example/");

	
	protected void request(String url, ApiParameters params,
			HttpMethod httpMethod, ApiRequestCallback listener) {
		L.e("start time:" + System.currentTimeMillis());
		L.e("uel:" + url);
		AsyncApiRunner.request(url, params, httpMethod, listener);
	}

	/**
	 * generateUrl("areas/cities.json") gives API_SERVER + "1.1/areas/cities.json"; generate4Url
	 * adds no version and generate42Url adds "2.3/".
	 */
	protected String generateUrl(String api) {
		return API_SERVER + "1.1/" + api;
	}
	protected String generate4Url(String api){
		return API4_SERVER+api;
	}
	protected String generate42Url(String api){
		return API4_SERVER+"2.3/"+api;
	}
	public static ApiParameters getApiParameters(){
		return getApiParametersWithToken();
	}
	public static ApiParameters getApiParametersWithToken() {
		final ApiParameters parms = new ApiParameters();
		String token = PreferenceManager.getToken();
		// token is added only when non-empty, while login_id and login_version are always added.
		if (!TextUtils.isEmpty(token)) {
			parms.add("token", PreferenceManager.getToken());
		}
		parms.add("login_id", PreferenceManager.getLoginID());
		parms.add("login_version", AppConfigs.getVersionCode());
		return parms;
	}
	
	public enum HttpMethod {
		POST, GET,DELETE,PUT
	}
}
