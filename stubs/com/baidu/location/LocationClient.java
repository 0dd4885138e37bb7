// Stand-in for the Baidu Location SDK (no registry serves it). There is no positioning here: start()
// and requestLocation() deliver, on the main thread, the fix set through setTestLocation, or when none
// is set the SDK's failure answer (a BDLocation of type TypeCriteriaException without a city).
// One delivery is pending at most; stop() drops it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation sTestLocation = null;

	/** Test hook: the fix every client reports from now on; null = no fix (the failure answer). */
	public static void setTestLocation(BDLocation location) {
		sTestLocation = location;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted = false;
	private boolean mPending = false;

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			mPending = false;
			if (!mStarted) {
				return;
			}
			BDLocation location = sTestLocation;
			if (location == null) {
				location = new BDLocation();
				location.setLocType(BDLocation.TypeCriteriaException);
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setAK(String ak) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		post();
	}

	public void stop() {
		mStarted = false;
		mPending = false;
		mHandler.removeCallbacks(mDeliver);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 when a request is under way, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		post();
		return 0;
	}

	private void post() {
		if (!mPending) {
			mPending = true;
			mHandler.post(mDeliver);
		}
	}
}
