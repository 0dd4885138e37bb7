package com.bravanor.kazhu;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage, all under /KaZhu where the splash image is kept as well.
 * Utils.initExternalDir creates them.
 */
public class Constants {

	public static final String ROOT_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "KaZhu";

	public static final String LOG_DIR = ROOT_DIR + File.separator + "log";

	public static final String CACHE_DIR = ROOT_DIR + File.separator + "cache";
}
