/*
 * Account settings page: it shows and binds the Weibo and QQ accounts, clears cached data and
 * checks for an update. Bind logins and update answers come back through callbacks that post
 * messages to SettingHandler. On the main thread, the handler refreshes the bound rows or offers
 * the download dialog, and it does nothing once the fragment is no longer added. Clearing runs on
 * its own thread. The binding state is read from the ThirdLogin row of the current user id each
 * time the view is built and after each bind.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravanor.kazhu.Constants;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.DownloadActivity;
import com.bravanor.kazhu.db.columns.HistoryColumn;
import com.bravanor.kazhu.db.dao.BaseDao;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.db.entity.ThirdLogin;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AppApi;
import com.bravanor.kazhu.net.json.AppVersion;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.TextValueLayout;

import java.io.File;

import org.codehaus.jackson.type.TypeReference;

/**
 * 系统设置: binds a Weibo or QQ account to the user, clears the cache and checks for a newer
 * version, which DownloadActivity then downloads.
 */
public class SysSettingsFragment extends BaseAuthFragment implements View.OnClickListener {

	/**
	 * Message codes of SettingHandler; a new-version message carries the AppVersion in obj.
	 */
	private static final int HANDLER_REFRESH_BIND = 1;
	private static final int HANDLER_NEW_VERSION = 2;

	private TextValueLayout mLayoutWeibo = null;
	private TextValueLayout mLayoutQQ = null;
	private SettingHandler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new SettingHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sys_setting, container, false);
		view.findViewById(R.id.btn_left).setOnClickListener(this);
		mLayoutWeibo = (TextValueLayout) view.findViewById(R.id.tl_weibo);
		mLayoutWeibo.setLabel(getString(R.string.my_share_weibo));
		mLayoutWeibo.setOnClickListener(this);
		mLayoutQQ = (TextValueLayout) view.findViewById(R.id.tl_qq);
		mLayoutQQ.setLabel(getString(R.string.my_share_qq));
		mLayoutQQ.setOnClickListener(this);
		TextValueLayout clearCache = (TextValueLayout) view.findViewById(R.id.tl_clear_cache);
		clearCache.setLabel(getString(R.string.my_clear_cache));
		clearCache.setOnClickListener(this);
		TextValueLayout checkUpdate = (TextValueLayout) view.findViewById(R.id.tl_check_update);
		checkUpdate.setLabel(getString(R.string.my_check_update));
		// The update row shows the installed version name as its value.
		checkUpdate.setValue(Utils.getVerName());
		checkUpdate.setOnClickListener(this);
		refreshBind();
		return view;
	}

	/**
	 * Shows the nickname of each bound account, or "not bound".
	 */
	private void refreshBind() {
		String noBind = getString(R.string.my_share_no_bind);
		ThirdLogin thirdLogin = ThirdLoginDao.getThirdLogin(PreferenceManager.getUid());
		// An account counts as bound only when its key is non-empty. A missing row leaves both
		// rows at "not bound".
		boolean weibo = thirdLogin != null && !TextUtils.isEmpty(thirdLogin.getKey());
		boolean qq = thirdLogin != null && !TextUtils.isEmpty(thirdLogin.getQqkey());
		mLayoutWeibo.setValue(weibo ? thirdLogin.getNickname() : noBind);
		mLayoutQQ.setValue(qq ? thirdLogin.getQqnickname() : noBind);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Back pops this fragment off the activity's back stack.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.tl_weibo:
			// A new listener is made for each tap; its completion refreshes both rows.
			loginWeibo(new BindListener());
			break;
		case R.id.tl_qq:
			loginQQ(new BindListener());
			break;
		case R.id.tl_clear_cache:
			clearCache();
			break;
		case R.id.tl_check_update:
			showToast(R.string.my_check_update_begin);
			// The start toast shows at once; the callback later shows either the dialog or a
			// result toast.
			new AppApi().checkUpdate(new CheckUpdateCallback());
			break;
		}
	}

	/**
	 * Drops the cached API answers, the image caches and the files of the cache folder.
	 */
	private void clearCache() {
		new Thread() {
			@Override
			public void run() {
				// Deleting with a null where clause removes every row of the history table.
				BaseDao.getWritableDatabase().delete(HistoryColumn.TABLE_NAME, null, null);
				KaZhuApplication.getContext().getImageLoader().clearMemoryCache();
				KaZhuApplication.getContext().getImageLoader().clearDiscCache();
				// listFiles returns null when the folder does not exist or cannot be read, which
				// the check below covers. Only entries directly inside the folder are deleted.
				File[] files = new File(Constants.CACHE_DIR).listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
				showToast(R.string.my_clear_cache_success);
			}
		}.start();
	}

	/**
	 * Called on the thread of the bind answer, so the rows are refreshed through the handler.
	 */
	class BindListener implements LoginListener {
		@Override
		public void onComplete() {
			mHandler.sendEmptyMessage(HANDLER_REFRESH_BIND);
		}

		@Override
		public void onFailed() {
			showToast("绑定失败");
		}
	}

	@SuppressLint("HandlerLeak")
	class SettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has left its activity; without this check,
			// getString and the dialog would fail.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case HANDLER_REFRESH_BIND:
				refreshBind();
				break;
			case HANDLER_NEW_VERSION:
				final AppVersion version = (AppVersion) msg.obj;
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.update_title)
						.setMessage(getString(R.string.update_content, version.getVersionName(),
								version.getContent() == null ? "" : version.getContent()))
						.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(mContext, DownloadActivity.class);
								intent.putExtra(DownloadActivity.EXTRA_URL, version.getUrl());
								intent.putExtra(DownloadActivity.EXTRA_BACK, true);
								startActivity(intent);
							}
						}).setNegativeButton(R.string.button_cancel, null).create().show();
				break;
			}
		}
	}

	class CheckUpdateCallback extends ApiRequestImpl<AppVersion> {

		@Override
		public TypeReference<AppVersion> getTypeReference() {
			return new TypeReference<AppVersion>() {
			};
		}

		@Override
		public void onSuccess(AppVersion response) {
			// A newer version needs both a higher version code than the installed one and a
			// download URL. Example: with installed code 12, an answer of 13 with a URL opens the
			// dialog. An answer of 13 without a URL, or an answer of 12, shows the already-newest
			// toast.
			if (response.getVersionCode() > Utils.getVerCode() && !TextUtils.isEmpty(response.getUrl())) {
				mHandler.obtainMessage(HANDLER_NEW_VERSION, response).sendToTarget();
			} else {
				showToast(R.string.my_check_update_newst);
			}
		}

		@Override
		public void onFailed(String message) {
			// An empty failure message is replaced by the update-failed text.
			showToast(TextUtils.isEmpty(message) ? mContext.getString(R.string.my_check_update_failed) : message);
		}
	}
}
