// Stand-in for the TalkingData analytics SDK (no registry serves it): nothing is sent anywhere; when
// LOG_ON is set each call is only written to the log.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static boolean LOG_ON = false;

	private static void log(String text) {
		if (LOG_ON) {
			Log.d("TCAgent", text);
		}
	}

	public static void init(Context context) {
		log("init");
	}

	public static void onResume(Activity activity) {
		log("onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		log("onPause " + activity.getClass().getSimpleName());
	}

	public static void onPageStart(Context context, String pageName) {
		log("onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		log("onPageEnd " + pageName);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("onEvent " + eventId + " " + label);
	}
}
