package com.bravanor.kazhu;

import android.content.pm.ApplicationInfo;

import com.bravanor.kazhu.util.Utils;

/**
 * Build-wide switches. Debug follows the debuggable flag of the installed package.
 */
public class AppConfigs {

	/**
	 * False until the application exists, so logging stays off before onCreate.
	 */
	public static boolean isDebug() {
		KaZhuApplication app = KaZhuApplication.getContext();
		return app != null
				&& (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The package version code as text, sent to the server as login_version and client_id.
	 */
	public static String getVersionCode() {
		return String.valueOf(Utils.getVerCode());
	}
}
