/*
 * Shows a one-key card import prompt inside the R.id.mycardpackage container, offering SMS
 * analysis, email binding, a one-key update across bound emails, or skipping. Each choice removes
 * this fragment and hands the work to the static CardPackageFragment.mfragment, or puts another
 * fragment into the same container. The AddCardFragment and BindEmailFragment instances are
 * created once in onCreate and reused on every click. CheckinHandler shows or retitles a progress
 * dialog from message text. BindEmailCallback reports a binding result through that dialog and
 * then a toast or error dialog.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

/**
 * 一键领卡
 * 
 */

public class OneKeyGetCardsFragment extends BaseFragment implements View.OnClickListener {

	// 定义handler参数常量
	private static final int HANDLER_REFRESH = 1;
	/**
	 * Message code that CheckinHandler acts on; msg.obj must carry the dialog text as a String.
	 */
	private static final int HANDLER_SHOW_PROGRESS = 3;

	private ProgressDialog mProgressDialog = null;

	private CheckinHandler mHandler = null;
	Fragment mAddCardFragment = null;
	Fragment mBindEmailFragment = null;

	/**
	 * Set in onCreateView to the instance whose view was created last; nothing in this class
	 * clears it.
	 */
	public static OneKeyGetCardsFragment mfragment;

	private ImageButton mBtnLeft;
	private TextView mAnalyzeMsg;
	private TextView mBindEmail;
	private TextView mJumpPass;
	private TextView mOnekeyUpdate;
	private RelativeLayout mRLayoutTips;
	/**
	 * Filled from the CardPackageFragment.IMPORTSHOW argument; Bundle.getBoolean yields false when
	 * the key is absent.
	 */
	private Boolean importshow; // 是否显示匹配SMS信用卡更新和绑定邮箱更新

	private ArrayList<String> maillist; // 储存绑定邮箱List

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new CheckinHandler();
		maillist = new ArrayList<String>();
		mAddCardFragment = new AddCardFragment();
		mBindEmailFragment = new BindEmailFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_onekey_getcards, null);
		// The fragment must be created with setArguments, or getArguments() returns null and the
		// next line throws.
		Bundle bundlenew = getArguments();
		importshow = bundlenew.getBoolean(CardPackageFragment.IMPORTSHOW);
		mAnalyzeMsg = (TextView) view.findViewById(R.id.tv_analyzemessage);
		mAnalyzeMsg.setOnClickListener(this);
		mBindEmail = (TextView) view.findViewById(R.id.tv_emailbind);
		mJumpPass = (TextView) view.findViewById(R.id.jumpass);
		mBindEmail.setOnClickListener(this);
		mBtnLeft = (ImageButton) view.findViewById(R.id.btn_left);
		mBtnLeft.setOnClickListener(this);
		mJumpPass.setOnClickListener(this);

		mOnekeyUpdate = (TextView) view.findViewById(R.id.onekeyupdate);
		mOnekeyUpdate.setOnClickListener(this);
		mRLayoutTips = (RelativeLayout) view.findViewById(R.id.rl_tips);

		// The email label is set in code, and the skip link is made visible while the tips layout
		// is hidden, whatever the layout file declares.
		mBindEmail.setText("邮箱绑定");
		mJumpPass.setVisibility(View.VISIBLE);
		mRLayoutTips.setVisibility(View.GONE);

		mfragment = this;
		return view;
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		// Replaces the container content with the add-card screen without addToBackStack, so Back
		// does not return to this prompt.
		case R.id.btn_left: {
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.replace(R.id.mycardpackage, mAddCardFragment);
			transaction.commit();
			break;
		}
		case R.id.tv_analyzemessage: {
			// 开始读取短信信息
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// This fragment is removed first; CardPackageFragment.mfragment must already be set,
			// or the SMS call throws.
			transaction.remove(this).commit();
			CardPackageFragment.mfragment.analysizeSms();
			break;
		}
		case R.id.tv_emailbind: {
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// Uses add, not replace, so this prompt stays underneath, and addToBackStack lets Back
			// pop the bind screen and show it again.
			transaction.add(R.id.mycardpackage, mBindEmailFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
			break;
		case R.id.onekeyupdate: {
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
			// Passes the list made in onCreate, the same object on every click, to the card
			// package's update.
			CardPackageFragment.mfragment.updateGroupsByAllEmail(maillist);
		}
			break;

		// Skipping only removes this fragment and starts no other work.
		case R.id.jumpass: {
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
		}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	class CheckinHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An open dialog just gets the new text; otherwise a new dialog is shown, with the
			// loading string when the text is null or empty.
			case HANDLER_SHOW_PROGRESS: {
				String wait = (String) msg.obj;
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(wait);
				} else {
					if (TextUtils.isEmpty(wait))
						wait = mContext.getString(R.string.loading);
					mProgressDialog = ProgressUtils.showProgressDialog(
							mContext, wait, false);
				}
				break;
			}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same page name as in onPause, so the start and end events name one page.
		TCAgent.onPageStart(getActivity(), "一键领卡");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "一键领卡");
	}

	/**
	 * Both outcomes dismiss the progress dialog through mHandler before showing anything. A
	 * failure with null or empty text shows the default binding-failed message.
	 */
	class BindEmailCallback extends ApiRequestImpl<KazhuResponse> {
		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			// 提示邮箱绑定成功
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast("绑定成功");
		}

		@Override
		public void onFailed(String error) {
			// 提示邮箱绑定失败
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			if (TextUtils.isEmpty(error))
				error = "邮箱绑定失败";
			Utils.showErrorDialog(mContext, mHandler, error);
		}

	}
}
