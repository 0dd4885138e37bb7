/*
 * Binds to the app's download service, optionally queues the URL this screen was started with, and
 * lists all downloads, polling until every one is complete. onCreate reads the URL and back-key
 * flag from the intent or saved state and then binds. onServiceConnected queues the URL and sends
 * the first HANDLER_REFRESH, and DownloadHandler re-sends it every 200 ms while the service
 * reports unfinished work. Tapping a row offers installation of a finished package or a retry of a
 * failed one, and a retry restarts polling.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.DownloadAdapter;
import com.bravanor.kazhu.service.aidl.DownloadBean;
import com.bravanor.kazhu.service.aidl.IDownloadService;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView = null;

	private DownloadAdapter mDownloadAdapter = null;

	private static final int HANDLER_REFRESH = 1;
	private DownloadHandler mHanlder = null;

	/**
	 * These keys serve both as intent extra names and as saved-state keys.
	 */
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_BACK = "back";
	
	/**
	 * 更新URL
	 */
	private String mUrl = null;
	
	/**
	 * 下载Service
	 */
	private IDownloadService mDownloadService;

	private List<DownloadBean> mDownloadBeans = null;
	/**
	 * The field starts as true, but both read paths in onCreate fall back to false, so a caller
	 * that omits the extra gets a screen the back key cannot close.
	 */
	private boolean isBack = true;
	
	private RelativeLayout mLayoutContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity takes its URL from saved state, so a configuration change keeps it;
		// the service is bound again on every creation.
		if (savedInstanceState != null) {
			mUrl = savedInstanceState.getString(EXTRA_URL);
			isBack = savedInstanceState.getBoolean(EXTRA_BACK, false);
		} else {
			mUrl = getIntent().getStringExtra(EXTRA_URL);
			this.isBack = this.getIntent().getBooleanExtra(EXTRA_BACK, false);
		}
		mHanlder = new DownloadHandler();

		setContentView(R.layout.activity_download);
		
		// 绑定到Service
		Intent intent = new Intent("com.bravanor.kazhu.service.DOWNLOADSERVICE");
		// The package restriction makes the action intent explicit enough for bindService, which
		// Android 5.0 and later reject for purely implicit intents.
		intent.setPackage(getPackageName());
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_URL, mUrl);
		outState.putBoolean(EXTRA_BACK, isBack);
	}

	/**
	 * 恢复状态
	 */ 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mUrl = savedInstanceState.getString(EXTRA_URL);
		isBack = savedInstanceState.getBoolean(EXTRA_BACK, false);
	}
	
	@Override
	protected void onDestroy() {
		// Pending polls are removed before unbinding, so no queued refresh calls the service after
		// the connection is released.
		mHanlder.removeCallbacksAndMessages(null);
		unbindService(serviceConnection);
		super.onDestroy();
	}
	

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onBackPressed() {
		// When the flag is false the back key is swallowed, and only onCancel's finish closes the
		// screen.
		if (isBack) {
			super.onBackPressed();
		}
	}

	/**
	 * 服务链接
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadService = IDownloadService.Stub.asInterface(service);
			L.e("onServiceConnected() called");
			try {
				// An empty or null URL means the screen only lists existing downloads without
				// adding one.
				if (!TextUtils.isEmpty(mUrl)) {
					mDownloadService.addDowload(mUrl);
				}
			} catch (RemoteException e) {
				Utils.showErrorDialog(mContext, mHanlder, mContext.getString(R.string.download_error));
			}
			
			// Polling starts even if queuing failed, so the list still shows whatever the service
			// already holds.
			mHanlder.sendEmptyMessage(HANDLER_REFRESH);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			L.e("onServiceDisconnected() called");
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		final DownloadBean downloadBean = mDownloadBeans.get(position);
		// 下载完成，点击安装
		if (downloadBean.getProgress() == 100) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setCancelable(false)
					.setTitle(R.string.dialog_title_tip)
					.setMessage(R.string.download_intall_message);
			builder.setPositiveButton(R.string.button_install, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					File file = new File(downloadBean.getPath());
					Uri uri = Uri.fromFile(file);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					// The APK MIME type hands the downloaded file to the system package installer.
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(installIntent);
				}
			}).setNegativeButton(R.string.button_cancel, null);
			Dialog dialog = builder.create();
			dialog.show();
			
		// 下载出错，重新下载
		} else if (downloadBean.getProgress() > 100) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setCancelable(false)
					.setTitle(R.string.dialog_title_alert)
					.setMessage(R.string.download_download_error_message);
			builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The same URL is queued again and polling is restarted, since it may have
						// stopped once isAllCompleted returned true.
						mDownloadService.addDowload(downloadBean.getUrl());
						mHanlder.sendEmptyMessage(HANDLER_REFRESH);
					} catch (RemoteException e) {
						showToast(R.string.download_redownload_failed);
					}
				}
			}).setNegativeButton(R.string.button_cancel, null);
			Dialog dialog = builder.create();
			dialog.show();
		}
	}
	
	private void redonwload(String url) {
		
	}

	@SuppressLint("HandlerLeak")
	class DownloadHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH:
				try {
					// The whole list is fetched on every tick and replaces the adapter's data
					// instead of updating single rows.
					mDownloadBeans = mDownloadService.getAllDownload();
					if (mDownloadAdapter == null) {
						mDownloadAdapter = new DownloadAdapter(mContext, mDownloadBeans);
						mListView.setAdapter(mDownloadAdapter);
					} else {
						mDownloadAdapter.setNotifications(mDownloadBeans);
					}
				} catch (RemoteException e) {
					// A failed fetch still falls through to the completion check below, so polling
					// can go on after the error dialog.
					Utils.showErrorDialog(mContext, mHanlder, mContext.getString(R.string.download_error));
				}
				
				try {
					if (!mDownloadService.isAllCompleted()) {
						// Re-posts itself every 200 ms; for example, a 10-second download leads to
						// about 50 fetches before isAllCompleted turns true.
						sendEmptyMessageDelayed(HANDLER_REFRESH, 200);
					} else {
						L.e("All is completed");
						// Also drops any extra refresh queued by a retry tap, so no second polling
						// chain is left running.
						removeMessages(HANDLER_REFRESH);
					}
				} catch (RemoteException e) {
				}
				
				break;
			}
		};
	};
}
