// Stand-in for the Baidu Cloud Push SDK (no registry serves it): keeps the started state and, on
// startWork, answers with the bind broadcast the push service sends (PushConstants.ACTION_RECEIVE,
// method "method_bind", content JSON with response_params appid / channel_id / user_id derived from
// the api key and the package). No push message is ever received.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	private static boolean sStarted = false;

	public static void startWork(Context context, int loginType, String apiKey) {
		sStarted = true;
		String pkg = context.getPackageName();
		String content;
		try {
			JSONObject params = new JSONObject();
			params.put("appid", String.valueOf(Math.abs((long) apiKey.hashCode()) % 10000000L));
			params.put("channel_id", String.valueOf(Math.abs((long) (apiKey + "/channel/" + pkg).hashCode())));
			params.put("user_id", String.valueOf(Math.abs((long) (apiKey + "/user/" + pkg).hashCode())));
			JSONObject answer = new JSONObject();
			answer.put("response_params", params);
			content = answer.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(pkg);
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_CONTENT, content);
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		sStarted = false;
	}

	public static boolean isPushEnabled(Context context) {
		return sStarted;
	}
}
