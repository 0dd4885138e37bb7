/*
 * Base screen for the activities here. It ties each instance to the application object, an image
 * loader, analytics resume and pause calls, and a main-thread handler for toasts and dialogs. Its
 * setContentView override runs initViews and then initData right after the layout is inflated, so
 * subclasses find their views before onCreate returns. Each instance registers a
 * permission-guarded receiver for ACTION_EXIT in onCreate and removes it in onDestroy. Receiving
 * that broadcast clears the WebView cache files and databases, then ends the process.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.CacheManager;
import android.widget.Toast;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class BaseActivity extends FragmentActivity {
	public static final String ACTION_EXIT = "com.icarsclub.android.ACTION_EXIT";
	/** Only senders holding this signature permission, i.e. this app, reach the exit receiver. */
	public static final String PERMISSION_EXIT = "com.bravanor.kazhu.permission.EXIT";

	public static final int HANDLER_SHOW_TOAST = 0x1111;
	public static final int HANDLER_SHOW_DIALOG = 0x2222;

	protected BaseActivity mContext = null;
	protected KaZhuApplication mKaZhuApplication = null;
	private BaseHandler mHandler = null;
	protected ImageLoader mImageLoader = null;
	protected boolean mDestroyed = false;
	
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_EXIT.equals(intent.getAction())) {
				// Deletes each entry directly inside the WebView cache directory, then the
				// directory itself. All of this is skipped when the directory is absent.
				File directory = CacheManager.getCacheFileBaseDir();
				
				if (null != directory && directory.exists()
						&& directory.isDirectory()) {
					for (File item : directory.listFiles()) {
						item.delete();
					}
					
					directory.delete();
				}
				
				mContext.deleteDatabase("webview.db");
				mContext.deleteDatabase("webviewCache.db");
				// Cleared before finishing so the application no longer names this screen as
				// current.
				KaZhuApplication.getContext().setCurrentActivity(null);
				mContext.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mKaZhuApplication = KaZhuApplication.getContext();
		// Created in onCreate on the main thread, so its messages run there even when showToast or
		// showSimpleDialog is called from another thread.
		mHandler = new BaseHandler();
		mImageLoader = mKaZhuApplication.getImageLoader();

		// Paired with unregisterReceiver in onDestroy. Every instance listens, so one ACTION_EXIT
		// broadcast reaches each live screen.
		registerReceiver(exitReceiver, new IntentFilter(ACTION_EXIT), PERMISSION_EXIT, null);
		KaZhuApplication.getContext().setCurrentActivity(
				getClass().getSimpleName());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Subclasses must call this overload for initViews and initData to run, and both see the
		// inflated layout.
		super.setContentView(layoutResID);

		initViews();
		initData();
	}

	protected void initViews() {

	}

	protected void initData() {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Set before teardown so that a dialog message still queued on the handler is dropped
		// instead of shown on a destroyed screen.
		mDestroyed = true;
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class BaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_TOAST:
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;

			case HANDLER_SHOW_DIALOG:
				if (mDestroyed || mContext.isFinishing()) {
					break;
				}
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.dialog_title_tip)
						.setMessage(msg.obj.toString())
						.setPositiveButton(R.string.button_got_it, null)
						.setCancelable(false).create().show();
				break;
			}
		}
	}

	protected void showToast(int msgId) {
		showToast(mContext.getString(msgId));
	}

	protected void showToast(String message) {
		// Null or empty text is dropped without posting anything.
		if (!TextUtils.isEmpty(message)) {
			mHandler.obtainMessage(HANDLER_SHOW_TOAST, message).sendToTarget();
		}
	}

	protected void showSimpleDialog(int msgId) {
		showSimpleDialog(mContext.getString(msgId));
	}

	protected void showSimpleDialog(String message) {
		if (!TextUtils.isEmpty(message)) {
			mHandler.obtainMessage(HANDLER_SHOW_DIALOG, message).sendToTarget();
		}
	}

	public Handler getHandler() {
		return mHandler;
	}
	
	public void showExperienceText() {
		showToast("当前为体验帐号，退出登陆方可操作");
	}
	
}
