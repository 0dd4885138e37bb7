package com.bravanor.kazhu.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters as an ordered list of key/value pairs. The order is kept, so the same call
 * always gives the same URL (HttpManager.generateUrl is also the cache key). Values may be null.
 */
public class ApiParameters {

	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public void add(String key, long value) {
		add(key, String.valueOf(value));
	}

	/**
	 * @return the value of the first pair with this key, or null when there is none
	 */
	public String getValue(String key) {
		int i = mKeys.indexOf(key);
		return i < 0 ? null : mValues.get(i);
	}

	public void remove(String key) {
		int i = mKeys.indexOf(key);
		if (i >= 0) {
			mKeys.remove(i);
			mValues.remove(i);
		}
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}
}
