/*
 * addDowload finds or creates the bean for a url under the mDownloads lock, gives it a path no
 * other queued bean uses, marks it waiting and queues download on the single worker thread.
 * download then creates the file, streams the body into it and writes each progress step into the
 * shared bean. getAllDownload and isAllCompleted only read the list under the same lock. Progress
 * is written by the worker thread outside that lock.
 */
package com.bravanor.kazhu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravanor.kazhu.Constants;
import com.bravanor.kazhu.service.aidl.DownloadBean;
import com.bravanor.kazhu.service.aidl.IDownloadService;
import com.bravanor.kazhu.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound service behind the action "com.bravanor.kazhu.service.DOWNLOADSERVICE": downloads each
 * queued url, one at a time on a worker thread, into KaZhu/download and keeps the progress of
 * every download in its DownloadBean.
 */
public class DownloadService extends Service {
	public static final String ACTION = "com.bravanor.kazhu.service.DOWNLOADSERVICE";

	/**
	 * The codes are ordered, and the checks rely on that order: at or below 100 means not failed
	 * (-1 waiting, 0 to 99 running, 100 done), below 100 means not complete, and above 100 means
	 * an error.
	 */
	public static final int PROGRESS_WAITING = -1;
	public static final int PROGRESS_DONE = 100;
	public static final int ERROR_CREATE_FILE = 101;
	public static final int ERROR_DOWNLOAD = 102;

	private static final int CONNECT_TIMEOUT = 60 * 1000;

	/**
	 * Guarded by synchronizing on the list itself. A bean is only added when no bean with the same
	 * url exists, so each url appears at most once.
	 */
	private final List<DownloadBean> mDownloads = new ArrayList<DownloadBean>();
	/**
	 * With one thread, downloads run one after another in the order they were queued.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private final IDownloadService.Stub mBinder = new IDownloadService.Stub() {

		@Override
		public void addDowload(String url) {
			DownloadBean bean = null;
			synchronized (mDownloads) {
				for (DownloadBean item : mDownloads) {
					if (item.getUrl().equals(url)) {
						bean = item;
					}
				}
				// A failed download is tried again; a waiting, running or finished one is left.
				if (bean != null && bean.getProgress() <= PROGRESS_DONE) {
					return;
				}
				if (bean == null) {
					bean = new DownloadBean();
					bean.setUrl(url);
					// The file name is the text after the last slash, cut at the first '?', so
					// ".../files/app.apk?x=1" gives "app.apk".
					String name = url.substring(url.lastIndexOf('/') + 1);
					int query = name.indexOf('?');
					bean.setName(query < 0 ? name : name.substring(0, query));
					File dir = new File(Constants.ROOT_DIR + File.separator + "download");
					File target = new File(dir, bean.getName());
					// If another bean already uses ".../download/app.apk", the loop tries
					// "1_app.apk", then "2_app.apk", and so on. Only queued beans are compared,
					// and a file already on disk under that name is truncated when the download
					// opens it.
					for (int i = 1; isPathQueued(target.getAbsolutePath()); i++) {
						target = new File(dir, i + "_" + bean.getName());
					}
					bean.setPath(target.getAbsolutePath());
					mDownloads.add(bean);
				}
				// The bean is set to waiting while the lock is held and before the task is queued.
				// A second call for the same url then sees -1 and returns without queuing it
				// twice.
				bean.setProgress(PROGRESS_WAITING);
			}
			final DownloadBean task = bean;
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					download(task);
				}
			});
		}

		@Override
		public List<DownloadBean> getAllDownload() {
			synchronized (mDownloads) {
				// The copy shares the bean objects, so callers see later progress changes but not
				// later additions.
				return new ArrayList<DownloadBean>(mDownloads);
			}
		}

		@Override
		public boolean isAllCompleted() {
			synchronized (mDownloads) {
				for (DownloadBean item : mDownloads) {
					// Failed beans (101, 102) count as completed here. An empty list gives true.
					if (item.getProgress() < PROGRESS_DONE) {
						return false;
					}
				}
				return true;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Interrupts the running download. Tasks still queued are dropped, and their beans stay at
		// -1.
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	// Callers hold the lock on mDownloads.
	private boolean isPathQueued(String path) {
		for (DownloadBean item : mDownloads) {
			if (path.equals(item.getPath())) {
				return true;
			}
		}
		return false;
	}

	private void download(DownloadBean bean) {
		File file = new File(bean.getPath());
		try {
			// The parent is never null, because each path is built inside the download folder.
			file.getParentFile().mkdirs();
			if (!file.exists() && !file.createNewFile()) {
				bean.setProgress(ERROR_CREATE_FILE);
				return;
			}
		} catch (IOException e) {
			L.e("cannot create " + file + ": " + e.getMessage());
			bean.setProgress(ERROR_CREATE_FILE);
			return;
		}

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// 0 marks the bean as running before the connection is made.
			bean.setProgress(0);
			conn = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(CONNECT_TIMEOUT);
			// Any status other than 200 is thrown as an IOException, and the catch turns it into
			// ERROR_DOWNLOAD.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length. Progress then stays at 0 until the bean
			// is set to done.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long read = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				read += count;
				// 100 is only set once the whole file is written, so it always means complete.
				if (total > 0) {
					// With total 2,000,000 and read 1,000,000, this gives 50. The product is
					// computed in long, and the result is capped at 99.
					bean.setProgress((int) Math.min(99, read * 100 / total));
				}
			}
			// The stream is closed before the bean is marked done, so 100 is only set after the
			// data is flushed. Nulling it stops the finally block from closing it again.
			out.close();
			out = null;
			bean.setProgress(PROGRESS_DONE);
		} catch (IOException e) {
			L.e("download " + bean.getUrl() + " failed: " + e.getMessage());
			bean.setProgress(ERROR_DOWNLOAD);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
