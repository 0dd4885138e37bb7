package com.bravanor.kazhu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravanor.kazhu.KaZhuApplication;

/**
 * Registered by KaZhuApplication for connectivity changes; refreshes the stored network state.
 */
public class NetStateReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KaZhuApplication.getContext().refreshNetState();
	}
}
