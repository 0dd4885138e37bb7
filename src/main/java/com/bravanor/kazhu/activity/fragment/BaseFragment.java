/*
 * Base for the app's fragments: onCreate stores the host activity and the application's image
 * loader, and showToast posts its text to a handler made there, so the toast is shown on the main
 * thread.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravanor.kazhu.KaZhuApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {
	/**
	 * Message code handled by BaseHandler; obj carries the toast text.
	 */
	public static final int HANDLER_SHOW_TOAST = 4369;

	/**
	 * Host activity, set in onCreate and null before then.
	 */
	protected FragmentActivity mContext = null;
	protected ImageLoader mImageLoader = null;
	private BaseHandler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		mHandler = new BaseHandler();
		mImageLoader = KaZhuApplication.getContext().getImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void showToast(int msgId) {
		// Resolves a string resource through mContext, so it needs onCreate to have run.
		showToast(mContext.getString(msgId));
	}

	protected void showToast(String msg) {
		// Null or empty text is skipped, so no message is posted.
		if (!TextUtils.isEmpty(msg)) {
			mHandler.obtainMessage(HANDLER_SHOW_TOAST, msg).sendToTarget();
		}
	}

	//刷新作业
	public void refresh() {

	}

	@SuppressLint("HandlerLeak")
	class BaseHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_TOAST:
				// Shows msg.obj as a short toast over mContext.
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		};
	}

	public void showExperienceText() {
		showToast("当前为体验帐号，退出登陆方可操作");
	}

}
