/*
 * Logs to logcat and appends the same lines to a text file per day, but only while AppConfigs
 * reports debug mode. Each level method calls write. write builds a timestamp and level tag and
 * appends them with the message to a file named PERSIST_PATH plus an underscore and the yyyyMMdd
 * date.
 */
package com.bravanor.kazhu.util;

import android.util.Log;

import com.bravanor.kazhu.AppConfigs;
import com.bravanor.kazhu.Constants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class L {
	private static final String TAG = "KaZhu";
	public static final String PERSIST_PATH = Constants.LOG_DIR + File.separator + "log";

	/**
	 * Prints to standard output in debug mode, then logs at debug level through d, which does its
	 * own debug check.
	 */
	public static void p(String info) {
		if (AppConfigs.isDebug()) {
			System.out.println(info);
		}
		d(info);
	}

	public static void v(String info) {
		if (AppConfigs.isDebug()) {
			Log.v(TAG, info);
			write(info, Log.VERBOSE);
		}
	}

	public static void d(String info) {
		if (AppConfigs.isDebug()) {
			Log.d(TAG, info);
			write(info, Log.DEBUG);
		}
	}

	public static void i(String info) {
		if (AppConfigs.isDebug()) {
			Log.i(TAG, info);
			write(info, Log.INFO);
		}
	}

	public static void w(String info) {
		if (AppConfigs.isDebug()) {
			Log.w(TAG, info);
			write(info, Log.WARN);
		}
	}

	public static void e(String info) {
		if (AppConfigs.isDebug()) {
			Log.e(TAG, info);
			write(info, Log.ERROR);
		}
	}

	/**
	 * Logs each stack frame of tr as its own error line, so each frame also lands in the file.
	 */
	public static void e(String info, Throwable tr) {
		for (StackTraceElement ste : tr.getStackTrace()) {
			e(ste.toString());
		}
	}

	/**
	 * Synchronized so concurrent callers do not interleave appends to the day's file. I/O errors
	 * are printed and swallowed, never thrown to the caller.
	 */
	private static synchronized void write(String info, int type) {
		StringBuilder sb = new StringBuilder();
		sb.append("[" + DateUtil.toTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "]");
		switch (type) {
		case Log.VERBOSE:
			sb.append("[V]\t");
			break;
		case Log.DEBUG:
			sb.append("[D]\t");
			break;
		case Log.INFO:
			sb.append("[I]\t");
			break;
		case Log.WARN:
			sb.append("[W]\t");
			break;
		case Log.ERROR:
			sb.append("[E]\t");
			break;
		// Other levels get no tag, only the timestamp.
		default:
			break;
		}
		RandomAccessFile raf = null;
		try {
			String path = PERSIST_PATH + "_"
					+ DateUtil.toTime(System.currentTimeMillis(), "yyyyMMdd");
			File f = new File(path);
			if (!f.exists()) {
				// Prepares the external directory before the first write of a new day creates its
				// file.
				Utils.initExternalDir(false);
				f.createNewFile();
			}
			raf = new RandomAccessFile(path, "rw");
			raf.seek(raf.length());// 请求确保每次的写操作都是在文件的最后进行
			raf.writeBytes(sb.toString() + info + "\r\n");// 写完之后请务必加上换行符
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
