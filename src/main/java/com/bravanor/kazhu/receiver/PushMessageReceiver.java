package com.bravanor.kazhu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushConstants;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.PushBind;
import com.bravanor.kazhu.util.L;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Receives the Baidu push broadcasts (KaZhuApplication.ACTION_PUSH). A successful bind result is
 * kept as the push content and its ids are registered with the server, so the server can push to
 * this device; MyAccountFragment reads them back through getPushBind() to unbind on logout.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!KaZhuApplication.ACTION_PUSH.equals(intent.getAction())) {
			return;
		}
		String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
		int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		String content = intent.getStringExtra(PushConstants.EXTRA_CONTENT);
		L.d("push method:" + method + " error:" + errorCode + " content:" + content);

		if (PushConstants.METHOD_BIND.equals(method) && errorCode == 0 && !TextUtils.isEmpty(content)) {
			PreferenceManager.setPushContent(content);
			PushBind pushBind = getPushBind();
			if (pushBind != null && pushBind.getResponseParams() != null) {
				new UserApi().pushBinding(pushBind.getResponseParams().getAppId(),
						pushBind.getResponseParams().getChannelId(),
						pushBind.getResponseParams().getUserId(), null);
			}
		}
	}

	/**
	 * The stored bind result, or null when push was never bound or the content cannot be read.
	 */
	public static PushBind getPushBind() {
		String content = PreferenceManager.getPushContent();
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			return new ObjectMapper().readValue(content, PushBind.class);
		} catch (Exception e) {
			L.d("push content:" + e.getMessage());
			return null;
		}
	}
}
