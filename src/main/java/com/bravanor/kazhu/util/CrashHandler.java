/*
 * init makes this singleton the default handler for every thread and remembers the handler it
 * replaced. On an uncaught exception, uncaughtException logs the exception, saves the trace to a
 * file and then passes it to that earlier handler.
 */
package com.bravanor.kazhu.util;

import android.content.Context;

import com.bravanor.kazhu.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to LOG_DIR/crash_yyyyMMddHHmmss, then hands the
 * exception to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		// The current handler is read before this one is installed, so uncaughtException can still
		// hand the exception on.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		L.e("uncaught exception in " + thread.getName(), ex);
		saveCrash(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrash(Throwable ex) {
		PrintWriter pw = null;
		try {
			// The log folder is created first, because FileWriter fails when the folder is
			// missing.
			Utils.initExternalDir(false);
			// The name has one-second resolution, so two crashes in the same second share one
			// file, and the later trace replaces the earlier one.
			String name = "crash_" + DateUtil.toTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
			pw = new PrintWriter(new FileWriter(new File(Constants.LOG_DIR, name)));
			ex.printStackTrace(pw);
		} catch (IOException e) {
			// A failed write is only printed, and the exception still goes on to the earlier
			// handler afterwards.
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
