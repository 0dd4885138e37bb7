/*
 * Lets a user reset a forgotten password by requesting a verification code for the account name
 * passed in the launching Intent, then submitting that code with a new password through AuthApi. A
 * 60-second CountDownTimer controls the canSend flag that gates new code requests. It starts as
 * soon as the views are built and again after each successful code request. Both requests post a
 * message to RegistHandler to show a progress dialog, and their callbacks dismiss it before
 * showing a toast; a successful reset closes the screen. Text watchers and the check image keep
 * the confirm button enabled only while both fields hold text and ischeck is true.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AuthApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.ProgressUtils;

import org.codehaus.jackson.type.TypeReference;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTv_title, mUserPro;
	private EditText mCheckNum;
	private EditText mPassword;
	private Button mBtnRegist, mBtnGetChecknum;

	/**
	 * Sent with each request; set to "mobile" or "email" from RegistActivity.isTeleReg when this
	 * screen is created.
	 */
	private String type;
	private String registName;

	private AuthApi mAuthApi;
	private RegistHandler mHandler;
	private static final int HANDLER_SHOW_PROGRESS = 1;
	private ProgressDialog mProgressDialog = null;
	private MyCount mMyCount;
	/**
	 * Stays false until the countdown first finishes, so the get-code button does nothing during
	 * the first 60 seconds; onTick sets it false and onFinish sets it true.
	 */
	private boolean canSend = false;

	private ToggleButton mToggle;
	private ImageButton mToggleBtn;
	private ImageView mCheck;
	/**
	 * Flipped by tapping mCheck; refreshBtn keeps the confirm button enabled only while this is
	 * true.
	 */
	private boolean ischeck = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAuthApi = new AuthApi();
		mHandler = new RegistHandler();
		// Account name that the code is sent to and whose password is reset.
		registName = getIntent().getStringExtra(RegistActivity.REGISTNAME);
		if (RegistActivity.isTeleReg) {
			type = "mobile";
		} else {
			type = "email";
		}
		setContentView(R.layout.activity_newlogin_regist_checknum);
	}

	@Override
	protected void initViews() {
		mToggle = (ToggleButton) findViewById(R.id.toggle_psw);
		mToggleBtn = (ImageButton) findViewById(R.id.toggle_Btn);
		mToggle.setOnCheckedChangeListener(new ToggleListener(mToggle, mToggleBtn));
		mToggleBtn.setOnClickListener(this);

		mTv_title = (TextView) findViewById(R.id.tv_title);
		mTv_title.setText("密码重置");
		mBtnRegist = (Button) findViewById(R.id.btn_regist);
		mBtnRegist.setOnClickListener(this);
		mBtnRegist.setText("确定");
		mUserPro = (TextView) findViewById(R.id.userprotocol);
		mUserPro.setOnClickListener(this);
		mCheck = (ImageView) findViewById(R.id.ivcheck);
		mCheck.setOnClickListener(this);

		mBtnGetChecknum = (Button) findViewById(R.id.btn_getchecknum);
		mBtnGetChecknum.setOnClickListener(this);
		mCheckNum = (EditText) findViewById(R.id.checknum);
		mCheckNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshBtn();
			}
		});
		mPassword = (EditText) findViewById(R.id.password);
		mPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshBtn();
			}
		});
		// 60 s in total with 1 s ticks; because it starts here, a code can only be requested after
		// this first countdown finishes.
		mMyCount = new MyCount(60 * 1000, 1000);
		mMyCount.start();
	}
	
	private void refreshBtn() {
		// Only an empty string counts as missing, so a field holding a single space still enables
		// the button.
		if (ischeck && !"".equals(mCheckNum.getText().toString()) && !"".equals(mPassword.getText().toString())) {
			mBtnRegist.setClickable(true);
			mBtnRegist.setBackgroundResource(R.drawable.bg_button_orange_round);
		} else {
			mBtnRegist.setClickable(false);
			mBtnRegist.setBackgroundResource(R.drawable.bg_button_gray_round);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivcheck:
			if (ischeck) {
				ischeck = false;
				mCheck.setImageResource(R.drawable.uncheck);
				refreshBtn();
			} else {
				ischeck = true;
				mCheck.setImageResource(R.drawable.checked);
				refreshBtn();
			}
			break;
		case R.id.userprotocol:
			Intent intent1 = new Intent(mContext, UserProtocolActivity.class);
			startActivity(intent1);
			break;
		case R.id.toggle_Btn:
			mToggle.toggle();
			break;
		case R.id.btn_getchecknum:
			// canSend is false while the timer runs, so taps during the countdown are ignored
			// without any message.
			if (mAuthApi != null && canSend == true) {
				// An empty message carries a null obj, so RegistHandler falls back to the loading
				// string.
				mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
				mAuthApi.UserFindPswGetCode(registName, type, new GetCodeCallback());
			}
			break;
		case R.id.btn_regist:
			// Until a field changes, refreshBtn has not run and the button is still clickable from
			// setOnClickListener, so this check catches empty fields and shows a dialog instead of
			// sending.
			if (mCheckNum.getText().toString().equals("") || mPassword.getText().toString().equals("")) {
				new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_tip).setMessage("验证码/密码 不能为空！").setPositiveButton(R.string.button_ok, null).create().show();
			} else {
				if (mAuthApi != null) {
					mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);// 显示对话框
					mAuthApi.UserFindPsw(registName, type, mCheckNum.getText().toString(), mPassword.getText().toString(), new ResetCallback());
				}
			}
			break;

		}
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating the button text after the activity is
		// destroyed.
		if (mMyCount != null) {
			mMyCount.cancel();
		}
		super.onDestroy();
	}

	class GetCodeCallback extends ApiRequestImpl<KazhuResponse> {
		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			if (RegistActivity.isTeleReg) {
				showToast("请查收短信，获取验证码");
			} else {
				showToast("请查收邮件，获取验证码");
			}
			// Restarting the same timer sets canSend false again on its first tick, blocking
			// repeat requests for another 60 seconds.
			mMyCount.start();
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			String msg = message;
			if (TextUtils.isEmpty(message)) {
				msg = "密码重置失败，请重试~";
			}
			showToast(msg);
		}

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}
	}

	class ResetCallback extends ApiRequestImpl<KazhuResponse> {
		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast("密码重置成功，请重新登录");
			// Only success closes the screen; the failure path keeps it open so the user can
			// retry.
			finish();
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			String msg = message;
			if (TextUtils.isEmpty(message)) {
				msg = "密码重置失败，请稍后再试！";
			}
			showToast(msg);
		}

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {

			};
		}

	}

	// 设置密码明文和密文显示
	class ToggleListener implements CompoundButton.OnCheckedChangeListener {
		private ToggleButton toggle;
		private ImageButton toggle_Button;

		public ToggleListener(ToggleButton toggle, ImageButton toggle_Button) {
			this.toggle = toggle;
			this.toggle_Button = toggle_Button;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The knob's layout params are changed in place and then set back so the new alignment
			// rules take effect.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggle_Button.getLayoutParams();
			if (isChecked) {
				params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_psw);
				toggle_Button.setLayoutParams(params);
				toggle_Button.setImageResource(R.drawable.togglebtn);
				toggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				// The knob starts drawn 40 px right of its new position and slides back to it over
				// 200 ms.
				TranslateAnimation animation = new TranslateAnimation(40, 0, 0, 0);
				animation.setDuration(200L);
				toggle_Button.startAnimation(animation);
				// Shows the password as readable text.
				mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// After the input type changes, the cursor is placed after the last character,
				// e.g. at index 6 for a six-character password.
				mPassword.setSelection(mPassword.getText().toString().length());
			} else {
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_psw);
				params.addRule(RelativeLayout.ALIGN_LEFT, -1);
				toggle_Button.setLayoutParams(params);
				toggle_Button.setImageResource(R.drawable.togglebtn);
				toggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				TranslateAnimation animation = new TranslateAnimation(-40, 0, 0, 0);
				animation.setDuration(200L);
				toggle_Button.startAnimation(animation);
				// Masks the password again.
				mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mPassword.setSelection(mPassword.getText().toString().length());
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class RegistHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_PROGRESS:
				// This is null for sendEmptyMessage calls, which is why the empty check below
				// supplies the loading text.
				String progressMsg = (String) msg.obj;
				// A dialog that is already showing is reused and only its text changes, so
				// repeated requests do not stack dialogs.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(progressMsg);
				} else {
					if (TextUtils.isEmpty(progressMsg)) {
						progressMsg = mContext.getString(R.string.loading);
					}
					mProgressDialog = ProgressUtils.showProgressDialog(mContext, progressMsg, false);
				}
				break;
			default:
				break;
			}
		}
	};

	/*** 倒计时获取短信验证码时间 ***/
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			canSend = true;
			mBtnGetChecknum.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			canSend = false;
			// The cast applies to millisUntilFinished before the division, so this is integer
			// division: 59400 ms gives 59, shown as "59秒后重发".
			int sec = (int) millisUntilFinished / 1000;
			mBtnGetChecknum.setText(sec + "秒后重发");
		}
	}
}
