/*
 * Runs a check-in screen. When the activity is created, it asks UserApi whether the user can check
 * in, and the check-in button submits a check-in. Callback results are stored in mCheckInSync and
 * rendered by CheckinHandler, which switches between a progress layout and the content layout and
 * styles the button as available or already done. A successful check-in updates the cached state
 * locally and stores the returned score through PreferenceManager. The back button pops this
 * fragment off the back stack.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.CheckInSync;
import com.bravanor.kazhu.net.json.UserCheckin;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;
import com.tendcloud.tenddata.TCAgent;

import org.codehaus.jackson.type.TypeReference;

public class CheckInFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Distinct message codes for CheckinHandler. HANDLER_SYNC_PROGRESS messages carry a Boolean in
	 * obj, which handleMessage unboxes.
	 */
	private static final int HANDLER_REFRESH = 1;
	private static final int HANDLER_SYNC_PROGRESS = 3;
	/**
	 * Reset to false on each view creation and set true only in CheckInCallback.onSuccess. Because
	 * it is static, it outlives this instance and can be read without a reference to the fragment.
	 */
	public static boolean isCheckSuccess;
	private Button mBtnCheckIn = null;
	private ImageButton mBtnCancel = null;
	private CheckinHandler mHandler = null;
	private LinearLayout mLayoutprogress,mLayoutContent;
	/**
	 * Null until the sync or a check-in succeeds. HANDLER_REFRESH reads it without a null check,
	 * so that message is only sent after this field is set.
	 */
	private CheckInSync mCheckInSync = null;
	private ImageView mImCheckLogo;
	private TextView mTvCheckTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onActivityCreated starts the sync that posts to it.
		mHandler = new CheckinHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checkin,null);
		mBtnCheckIn = (Button) view.findViewById(R.id.btn_checkin);
		mBtnCheckIn.setOnClickListener(this);
		mBtnCancel = (ImageButton) view.findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		mLayoutprogress = (LinearLayout) view.findViewById(R.id.layout_progress);
		// The progress layout starts hidden, and the sync request shows it explicitly.
		mLayoutprogress.setVisibility(View.GONE);
		mLayoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
		mImCheckLogo = (ImageView) view.findViewById(R.id.im_checkin_logo);
		mTvCheckTip = (TextView) view.findViewById(R.id.tv_checkin);
		isCheckSuccess = false;
		return view;
	}

	/**
	 * Hides the content behind the progress layout, then asks the server for the current check-in
	 * state.
	 */
	private void sycCheckin() {
		mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, true).sendToTarget();
		UserApi mUserApi = new UserApi();
		mUserApi.haveCheckin(new SyncCheckInCallback());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sycCheckin();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left:
			// Closes this screen by popping the activity's fragment back stack.
			FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
			mFragmentManager.popBackStack();
			break;
		case R.id.btn_checkin:
			UserApi userApi = new UserApi();
			userApi.checkin(new CheckInCallback());
			break;
		default:
			break;
		}
	}

	class SyncCheckInCallback extends ApiRequestImpl<CheckInSync> {

		@Override
		public TypeReference<CheckInSync> getTypeReference() {
			return new TypeReference<CheckInSync>() {
			};
		}

		@Override
		public void onSuccess(CheckInSync result) {
			// No HANDLER_SYNC_PROGRESS false message is needed on success, because HANDLER_REFRESH
			// hides the progress layout and shows the content itself.
			mCheckInSync = result;
			mHandler.sendEmptyMessage(HANDLER_REFRESH);
		}

		@Override
		public void onFailed(String msg) {
			// On failure the content is shown with the button in the layout's default state, since
			// no HANDLER_REFRESH is sent and mCheckInSync stays null.
			mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, false).sendToTarget();
			if(TextUtils.isEmpty(msg)){
				msg = mContext.getString(R.string.my_qiandao_sync_error);
			}
			Utils.showErrorDialog(mContext, mHandler, msg);
		}
	}
	@SuppressLint("HandlerLeak")
	class CheckinHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH:
				mLayoutprogress.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				// When check-in is possible, the button is enabled and orange with the normal logo
				// and tip. Otherwise it is disabled and gray and shows the server's content text.
				if (mCheckInSync.isCanCheckin()) {
					mBtnCheckIn.setEnabled(true);
					mBtnCheckIn.setBackgroundResource(R.drawable.shape_bg_orange_fill);
					mImCheckLogo.setImageResource(R.drawable.ic_checkin);
					mTvCheckTip.setText(R.string.my_qiandao_tip);
				}else{
					mBtnCheckIn.setEnabled(false);
					mBtnCheckIn.setText(mCheckInSync.getContent());
					mBtnCheckIn.setBackgroundResource(R.drawable.shape_bg_gray_fill);
					mImCheckLogo.setImageResource(R.drawable.ic_checkin_gray);
					mTvCheckTip.setText(R.string.my_qiandao_have_tip);
				}
				
				break;
			case HANDLER_SYNC_PROGRESS:
				boolean progress = (Boolean) msg.obj;
				L.d("progress:"+progress);
				if (progress) {
					mLayoutprogress.setVisibility(View.VISIBLE);
					mLayoutContent.setVisibility(View.GONE);
				}else{
					mLayoutprogress.setVisibility(View.GONE);
					mLayoutContent.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}


	class CheckInCallback extends ApiRequestImpl<UserCheckin> {

		@Override
		public TypeReference<UserCheckin> getTypeReference() {
			return new TypeReference<UserCheckin>() {
			};
		}

		@Override
		public void onSuccess(UserCheckin result) {
			isCheckSuccess = true;
			// Updates the cached sync state locally instead of re-querying, so the refresh renders
			// the checked-in look; after a failed sync there is none yet.
			if (mCheckInSync == null) mCheckInSync = new CheckInSync();
			mCheckInSync.setCanCheckin(false);
			mCheckInSync.setContent(mContext.getString(R.string.my_qiandao_have));
			// The score returned by the check-in is stored as the login coin amount.
			PreferenceManager.setLoginCoinAmount(result.getScore());
			mHandler.sendEmptyMessage(HANDLER_REFRESH);
		}

		@Override
		public void onFailed(String msg) {
			// A failed check-in only shows a toast and leaves the screen unchanged, so the button
			// stays as it was for another try.
			if(TextUtils.isEmpty(msg)){
				msg = mContext.getString(R.string.my_qiandao_error);
			}
			showToast(msg);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics start and end calls pair
		// up.
		TCAgent.onPageStart(getActivity(), "签到页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "签到页");
	}
}
