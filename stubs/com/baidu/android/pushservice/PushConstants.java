// Stand-in for the Baidu Cloud Push SDK (no registry serves it): the constants of the bind broadcast
// that PushManager sends to the app's push receiver.
package com.baidu.android.pushservice;

public class PushConstants {
	/** The login type the app passes to startWork: the api key from the manifest meta-data. */
	public static final int LOGIN_TYPE_API_KEY = 0;
	/** Action of the result broadcasts (KaZhuApplication.ACTION_PUSH). */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** String extra: which call the result is for, e.g. METHOD_BIND. */
	public static final String EXTRA_METHOD = "method";
	/** int extra: 0 on success. */
	public static final String EXTRA_ERROR_CODE = "error_msg";
	/** String extra: the JSON answer, {"response_params":{"appid":..,"channel_id":..,"user_id":..}}. */
	public static final String EXTRA_CONTENT = "content";
	public static final String METHOD_BIND = "method_bind";
}
