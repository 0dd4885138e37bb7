package com.bravanor.kazhu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bravanor.kazhu.Constants;
import com.bravanor.kazhu.KaZhuApplication;

import java.io.File;
import java.util.List;

public class Utils {

	/**
	 * Shows a tip dialog with msg through h, so API callbacks on worker threads may call it. A
	 * finishing activity gets no dialog.
	 */
	public static void showErrorDialog(final Context c, Handler h, final String msg) {
		h.post(new Runnable() {

			@Override
			public void run() {
				if (c instanceof Activity && ((Activity) c).isFinishing()) {
					return;
				}
				new AlertDialog.Builder(c).setTitle("提示").setMessage(msg)
						.setPositiveButton("知道了", null).setCancelable(false).create().show();
			}
		});
	}

	public static int dip2px(float dp) {
		float density = KaZhuApplication.getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int sp2px(float sp) {
		float scaledDensity = KaZhuApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scaledDensity + 0.5f);
	}

	public static void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * A value of the application's meta-data in the manifest, or null when it is absent.
	 */
	public static Object getApplicationMeta(String name) {
		Context ctx = KaZhuApplication.getContext();
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta == null ? null : meta.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Creates the log folder and, when withCache is true, the cache folder as well. It does not
	 * log: L calls it while writing.
	 */
	public static void initExternalDir(boolean withCache) {
		new File(Constants.LOG_DIR).mkdirs();
		if (withCache) {
			new File(Constants.CACHE_DIR).mkdirs();
		}
	}

	public static boolean haveInstallApp(String packageName) {
		try {
			KaZhuApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getVerCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getVerName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		Context ctx = KaZhuApplication.getContext();
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getSceenWidth() {
		return KaZhuApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * True when some activity can handle the intent.
	 */
	public static boolean isIntentSafe(Context c, Intent i) {
		return !c.getPackageManager().queryIntentActivities(i, 0).isEmpty();
	}

	/**
	 * The file path of a picture: a file uri gives its path, a media content uri the DATA column.
	 * Null when the uri cannot be resolved.
	 */
	public static String getPicPathFromUri(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static String getPackageName() {
		return KaZhuApplication.getContext().getPackageName();
	}
}
