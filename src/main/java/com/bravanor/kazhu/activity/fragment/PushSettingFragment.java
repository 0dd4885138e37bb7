/*
 * Loads the user's push settings from the server and shows them as switches: a master push switch,
 * the sl_jifenchange switch, and one generated switch per further list entry, plus a quiet-hours
 * row. Loading starts 400 ms after the view is built. The response callback stores the list and
 * posts a message, and the main-thread handler fills the switches and reveals the scroll view.
 * Each toggle sends a change request with a type code: "0" for the master switch, "1" for
 * sl_jifenchange, "2" for a group. The callback constructor records the pending switch and type in
 * shared fields, so a failure can flip that switch back. isGetSettingFinish and isReturnSet keep
 * listeners quiet while settings are applied or rolled back.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.android.pushservice.PushManager;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.PushTimeActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.net.json.PushSetting;
import com.bravanor.kazhu.net.json.PushSettingModel;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.SwitchLayout;
import com.bravanor.kazhu.widget.TextValueLayout;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class PushSettingFragment extends BaseFragment implements View.OnClickListener {

	// 定义handler参数常量
	private static final int HANDLER_REFRESH_SOURCE = 1;
	/**
	 * Codes posted by the two API callbacks and handled in PushHandler.
	 */
	private static final int HANDLER_UESRSETTING_SUCESS = 2;
	private static final int HANDLER_USERSETTING_FAIL = 3;
	private static final int HANDLER_USERCHANGE_SUCESS = 4;
	private static final int HANDLER_USERCHANGE_FAIL = 5;

	/**
	 * onActivityResult refreshes the time row only for this code and RESULT_OK.
	 */
	private static final int REQUEST_TIME = 1;

	private ImageButton mBtnCancel = null;
	private LinearLayout mLayoutSource = null;
	private LinearLayout mLayoutOpen = null;
	private SwitchLayout mWlOpenPush;
	private SwitchLayout mWlsl_jifenchange;
	private TextValueLayout mLayoutTime;

	private ProgressDialog mProgressDialog = null;

	private PushHandler mHandler = null;

	/**
	 * Stays false until the loaded settings are applied, so setChecked on the two fixed switches
	 * during loading sends no request.
	 */
	private boolean isGetSettingFinish = false;
	/**
	 * Set true just before a rollback setChecked so the listener skips its request. Each listener
	 * resets it to false afterwards.
	 */
	private boolean isReturnSet = false;

	/**
	 * Switch and type of the latest change request, written by the UserPusnChangeCallback
	 * constructor. Only one pending change is tracked, so a newer request overwrites them. The
	 * starting value 5 matches none of the types 0 to 2 used here.
	 */
	private SwitchLayout nowSwLayout;
	private int nowType = 5;

	/**
	 * Entry 0 drives the master switch and entry 1 drives sl_jifenchange, so a successful load
	 * needs at least two entries. Entries from 2 onward become generated rows.
	 */
	private List<PushSettingModel> pushSettingList;

	private RelativeLayout layout_progress;
	private ScrollView scrollView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new PushHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_push_setting, null);
		// Reset on each view creation, because the fragment instance can outlive its view.
		isGetSettingFinish = false;
		isReturnSet = false;

		layout_progress = (RelativeLayout) view
				.findViewById(R.id.layout_progress);
		// The spinner shows and the content stays hidden until the settings arrive.
		layout_progress.setVisibility(View.VISIBLE);
		scrollView1 = (ScrollView) view.findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.INVISIBLE);

		mBtnCancel = (ImageButton) view.findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		mLayoutSource = (LinearLayout) view.findViewById(R.id.layout_source);
		mLayoutOpen = (LinearLayout) view.findViewById(R.id.layout_open);

		mWlOpenPush = ((SwitchLayout) view.findViewById(R.id.sl_open_push));
		mWlOpenPush
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Sends only after loading finished and when this change is not a
						// rollback.
						if (isGetSettingFinish && !isReturnSet) {
							mProgressDialog = ProgressUtils
									.showProgressDialog(
											mContext,
											R.string.push_silence_duration_saving,
											false);
							// 当推送开关改变的时候，提交接口
							PreferenceManager.setOpenPush(isChecked);
							UserApi userApi = new UserApi();
							userApi.UserPushChange("0", "0", isChecked ? "1"
									: "0", new UserPusnChangeCallback(0,
									mWlOpenPush));
						}
						// Cleared after every change event, so only the one rollback change is
						// skipped.
						isReturnSet = false;

					}
				});

		mWlsl_jifenchange = (SwitchLayout) view
				.findViewById(R.id.sl_jifenchange);
		mWlsl_jifenchange
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isGetSettingFinish && !isReturnSet) {
							mProgressDialog = ProgressUtils
									.showProgressDialog(
											mContext,
											R.string.push_silence_duration_saving,
											false);
							// 当推送开关改变的时候，提交接口
							UserApi userApi = new UserApi();
							userApi.UserPushChange("1", "0", isChecked ? "1"
									: "0", new UserPusnChangeCallback(1,
									mWlsl_jifenchange));
						}
						isReturnSet = false;

					}
				});

		// Quiet hours: the row shows the stored window and opens PushTimeActivity to change it.
		mLayoutTime = (TextValueLayout) view.findViewById(R.id.tv_time);
		mLayoutTime.setValue(PreferenceManager.getDurationBegin() + "-" + PreferenceManager.getDurationEnd());
		mLayoutTime.setOnClickListener(this);

		// The 400 ms delay defers the settings request; the handler then calls the API on the main
		// thread.
		mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_SOURCE, 400L);
		return view;
	}

	/**
	 * Reads the master switch. When on, it shows the options and starts Baidu push with the
	 * api_key application meta-data. When off, it hides the options and stops push only if it is
	 * enabled.
	 */
	private void refreshOpen() {
		boolean open = mWlOpenPush.isChecked();
		if (open) {
			mLayoutOpen.setVisibility(View.VISIBLE);
			PushManager.startWork(getActivity().getApplicationContext(),
					0, Utils
							.getApplicationMeta("api_key").toString());
		} else {
			mLayoutOpen.setVisibility(View.GONE);
			if (PushManager.isPushEnabled(mContext))
				PushManager.stopWork(mContext);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left: {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			// Leaves by popping the back stack, so this screen must have been added with
			// addToBackStack.
			fragmentManager.popBackStack();
			break;
			}
		case R.id.tv_time:
			startActivityForResult(new Intent(mContext, PushTimeActivity.class), REQUEST_TIME);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TIME && resultCode == Activity.RESULT_OK) {
			mLayoutTime.setValue(PreferenceManager.getDurationBegin() + "-" + PreferenceManager.getDurationEnd());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(getActivity(), "推送设置");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "推送设置");
	}

	@SuppressLint("HandlerLeak")
	class PushHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_SOURCE: {
				// 提交接口，获取推送选项
				new UserApi().UserPushSetting(
						new UserPushSettingCallback());
				break;
			}

			case HANDLER_UESRSETTING_SUCESS: {
				// 获取推送选项设置
				mWlOpenPush.setChecked(pushSettingList.get(0).getStatus()
						.equals("1"));
				refreshOpen();
				mWlsl_jifenchange.setChecked(pushSettingList.get(1).getStatus()
						.equals("1"));

				LayoutInflater inflater = LayoutInflater.from(mContext);
				// Each entry from index 2 becomes a switch followed by a 1 px divider with 14 dp
				// side margins. With four entries, two switch-and-divider pairs are added.
				for (int i = 2; i < pushSettingList.size(); i++) {
					View line = inflater.inflate(R.layout.layout_line, null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					lp.setMargins(Utils.dip2px(14), 0, Utils.dip2px(14), 0);
					line.setLayoutParams(lp);

					final SwitchLayout sl = new SwitchLayout(mContext, null);
					// The tag stores the list index, so the listener can look up this row's
					// group_id later.
					sl.setTag(i);
					sl.setLabel(pushSettingList.get(i).getName());
					sl.setChecked(pushSettingList.get(i).getStatus()
							.equals("1"));
					sl.setBackgroundResource(R.drawable.bg_item);
					// Attached after the initial setChecked, so filling the row sends nothing;
					// this listener checks only isReturnSet.
					sl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (!isReturnSet) {
								mProgressDialog = ProgressUtils
										.showProgressDialog(
												mContext,
												R.string.push_silence_duration_saving,
												false);
								// 当图源推送选项改变的时候，提交接口
								new UserApi()
										.UserPushChange(
												"2",
												pushSettingList.get(
														(Integer) sl.getTag())
														.getGroup_id(),
												isChecked ? "1" : "0",
												new UserPusnChangeCallback(2,
														sl));
							}
							isReturnSet = false;

						}
					});
					mLayoutSource.addView(sl);
					mLayoutSource.addView(line);
				}

				layout_progress.setVisibility(View.INVISIBLE);
				scrollView1.setVisibility(View.VISIBLE);
				// Set last, so the fixed switches stay quiet while this case fills them.
				isGetSettingFinish = true;
				break;
			}

			case HANDLER_USERSETTING_FAIL: {
				// 提示获取失败
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				showToast(R.string.push_silence_get_data_fail);
				break;
			}

			case HANDLER_USERCHANGE_SUCESS: {
				// Only a master switch change (type 0) starts or stops the push service.
				if (nowType == 0)
					refreshOpen();
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				break;
			}

			case HANDLER_USERCHANGE_FAIL: {
				// 修改失败，还原开关状态
				isReturnSet = true;
				nowSwLayout.setChecked(!nowSwLayout.isChecked());
				if (nowType == 0) {
					PreferenceManager
							.setOpenPush(!PreferenceManager.isOpenPush());
					refreshOpen();
				}
				mProgressDialog.dismiss();
				showToast(R.string.push_silence_duration_save_failed);
				break;
			}

			default:
				break;
			}
		}
	}

	class UserPushSettingCallback extends ApiRequestImpl<PushSetting> {
		@Override
		public TypeReference<PushSetting> getTypeReference() {
			return new TypeReference<PushSetting>() {
			};
		}

		@Override
		public void onSuccess(PushSetting settings) {
			// Stored before posting, so the handler reads the list on the main thread after it is
			// set.
			pushSettingList = settings.getPushSetList();
			mHandler.sendEmptyMessage(HANDLER_UESRSETTING_SUCESS);
		}

		@Override
		public void onFailed(String error) {
			mHandler.sendEmptyMessage(HANDLER_USERSETTING_FAIL);
		}

	}

	class UserPusnChangeCallback extends ApiRequestImpl<KazhuResponse> {

		/**
		 * Creating the callback marks this switch and type as the pending change in the outer
		 * fields.
		 */
		public UserPusnChangeCallback(int type, SwitchLayout v) {
			nowType = type;
			nowSwLayout = v;
		}

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse settings) {
			mHandler.sendEmptyMessage(HANDLER_USERCHANGE_SUCESS);
		}

		@Override
		public void onFailed(String error) {
			mHandler.sendEmptyMessage(HANDLER_USERCHANGE_FAIL);
		}

	}

}
