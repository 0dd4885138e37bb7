/*
 * Each call opens the single private preferences file through the given Context. The overloads map
 * each value type to the matching SharedPreferences getter or putter.
 */
package com.bravanor.kazhu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preference file; PreferenceManager names the keys.
 */
public class Preferences {

	private static final String NAME = "kazhu";

	private static SharedPreferences get(Context c) {
		return c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferences(Context c, String key, String def) {
		return get(c).getString(key, def);
	}

	/**
	 * Reading a key that was stored with another type makes SharedPreferences throw
	 * ClassCastException instead of returning def.
	 */
	public static int getSharedPreferences(Context c, String key, int def) {
		return get(c).getInt(key, def);
	}

	public static boolean getSharedPreferences(Context c, String key, boolean def) {
		return get(c).getBoolean(key, def);
	}

	public static float getSharedPreferences(Context c, String key, float def) {
		return get(c).getFloat(key, def);
	}

	/**
	 * Writes are committed at once: the exit action kills the process right after.
	 */
	public static void setEditor(Context c, String key, String value) {
		get(c).edit().putString(key, value).commit();
	}

	/**
	 * commit writes to disk before returning, so it blocks the calling thread, as the String
	 * overload does.
	 */
	public static void setEditor(Context c, String key, int value) {
		get(c).edit().putInt(key, value).commit();
	}

	public static void setEditor(Context c, String key, boolean value) {
		get(c).edit().putBoolean(key, value).commit();
	}

	public static void setEditor(Context c, String key, float value) {
		get(c).edit().putFloat(key, value).commit();
	}
}
