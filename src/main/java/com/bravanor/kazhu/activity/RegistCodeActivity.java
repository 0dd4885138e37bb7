/*
 * Runs the second step of sign-up, where the user types the code sent to their phone or mailbox
 * plus a password. Users can ask for a new code only after a 60-second countdown ends, and can
 * register only while the agreement box is ticked and both fields are filled. Both network calls
 * first post HANDLER_SHOW_PROGRESS to RegistHandler, which opens the shared progress dialog; the
 * callbacks close it. A successful registration saves the returned account data and third-party
 * bindings, opens the guide or main screen, and finishes every activity in
 * LoginActivity.LoginActivityList.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.baidu.android.pushservice.PushManager;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AuthApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.net.json.NewAuthUser;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;

import org.codehaus.jackson.type.TypeReference;

public class RegistCodeActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The only message RegistHandler acts on; HANDLER_SUCCESS is never posted here.
	 */
	private static final int HANDLER_SHOW_PROGRESS = 0x01;
	private static final int HANDLER_SUCCESS = 0x02;
	private EditText mCheckNum;
	private MyCount mMycount;
	private ImageView mCheck;
	private ToggleButton mToggle;
	private ImageButton mToggleBtn;

	/**
	 * Agreement checkbox state. It starts ticked and is flipped only by taps on the ivcheck image;
	 * refreshBtn reads it.
	 */
	private boolean ischeck = true;

	/**
	 * Gates the get-code button. The timer sets it false on every tick and true only when the
	 * countdown finishes.
	 */
	private boolean canSend = false;

	private Button mBtnRegist, mBtnGetChecknum;

	private EditText mPassword;

	private AuthApi mAuthApi;
	/**
	 * Created by RegistHandler and passed to ProgressUtils.dismissProgressDialog by each callback.
	 */
	private ProgressDialog mProgressDialog = null;
	private RegistHandler mHandler;
	private NewAuthUser.BindPlatform mplat;
	private NewAuthUser.BindPlatform mplat1;
	private TextView mUserPro;
	
	/**
	 * Either "mobile" or "email", taken from RegistActivity.isTeleReg, and sent with both the
	 * get-code and the register request.
	 */
	private String type;
	private String registName;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAuthApi = new AuthApi();
		mHandler = new RegistHandler();
		// The phone number or email entered on the previous screen. It is sent with both requests
		// and saved as the login name on success.
		registName = getIntent().getStringExtra(RegistActivity.REGISTNAME);
		if (RegistActivity.isTeleReg)
		{
			type = "mobile";
		} else
		{
			type = "email";
		}
		setContentView(R.layout.activity_newlogin_regist_checknum);
		// Adds this screen to the shared list so a successful registration can finish it together
		// with the other login screens.
		if (LoginActivity.LoginActivityList != null)
		{
			LoginActivity.LoginActivityList.add(this);
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops the timer so no tick or finish callback writes to the button text after the screen
		// is gone.
		if (mMycount != null)
		{
			mMycount.cancel();
		}
		if (LoginActivity.LoginActivityList != null)
		{
			LoginActivity.LoginActivityList.remove(this);
		}
		super.onDestroy();
	}

	@Override
	protected void initViews()
	{
		mToggle = (ToggleButton) findViewById(R.id.toggle_psw);
		mToggleBtn = (ImageButton) findViewById(R.id.toggle_Btn);
		mToggle.setOnCheckedChangeListener(new ToggleListener(mToggle, mToggleBtn));
		mToggleBtn.setOnClickListener(this);
		mBtnRegist = (Button) findViewById(R.id.btn_regist);
		mBtnRegist.setOnClickListener(this);
		mBtnGetChecknum = (Button) findViewById(R.id.btn_getchecknum);
		mBtnGetChecknum.setOnClickListener(this);
		mCheckNum = (EditText) findViewById(R.id.checknum);
		mCheckNum.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				refreshBtn();
			}
		});
		mPassword = (EditText) findViewById(R.id.password);
		mPassword.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				refreshBtn();
			}
		});
		mUserPro = (TextView) findViewById(R.id.userprotocol);
		mUserPro.setOnClickListener(this);
		mCheck = (ImageView) findViewById(R.id.ivcheck);
		mCheck.setOnClickListener(this);
		// Counts 60 000 ms in 1 000 ms steps and starts at once, so the get-code button stays
		// blocked for the first minute.
		mMycount = new MyCount(60000, 1000);
		mMycount.start();
		refreshBtn();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ivcheck:
				if (ischeck)
				{
					ischeck = false;
					mCheck.setImageResource(R.drawable.uncheck);
					refreshBtn();
				} else
				{
					ischeck = true;
					mCheck.setImageResource(R.drawable.checked);
					refreshBtn();
				}
				break;
			case R.id.userprotocol:
				Intent intent = new Intent(mContext, UserProtocolActivity.class);
				startActivity(intent);
				break;
			case R.id.toggle_Btn:
				mToggle.toggle();
				break;
			case R.id.btn_getchecknum:
				// Taps during the countdown do nothing, because canSend is still false.
				if ((mAuthApi != null) && canSend)
				{
					// The message carries no obj, so RegistHandler shows the default loading
					// string.
					mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
					mAuthApi.UserRegisterGetCode(registName, type, new GetCodeCallback());
				}
				break;
			case R.id.btn_regist:
				// This check is needed even though refreshBtn greys the button out when a field is
				// empty.
				if (mCheckNum.getText().toString().equals("")  || mPassword.getText().toString().equals(""))
				{
					new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_tip)
							.setMessage("验证码/密码 不能为空！")
							.setPositiveButton(R.string.button_ok, null).create().show();
					return;
				}
				if (mAuthApi != null)
				{
					mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
					mAuthApi.UserRegister(registName, type, mCheckNum.getText().toString(), mPassword.getText()
							.toString(), "Android",PreferenceManager.getKy_app_id(), new RegistCallback());
				}
				break;
		}
	}

	private void refreshBtn()
	{
		// The button is enabled only if the box is ticked and neither field is empty. Spaces count
		// as input.
		if (!ischeck || "".equals(mCheckNum.getText().toString()) || "".equals(mPassword.getText().toString()))
		{
			mBtnRegist.setClickable(false);
			mBtnRegist.setBackgroundResource(R.drawable.bg_button_gray_round);
		} else
		{
			mBtnRegist.setClickable(true);
			mBtnRegist.setBackgroundResource(R.drawable.bg_button_orange_round);
		}
	}

	// 获取验证码回调
	class GetCodeCallback extends ApiRequestImpl<KazhuResponse>
	{

		@Override
		public TypeReference<KazhuResponse> getTypeReference()
		{
			return new TypeReference<KazhuResponse>()
			{
			};
		}

		@Override
		public void onSuccess(KazhuResponse response)
		{
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			if(RegistActivity.isTeleReg){
				showToast("请查收短信，获取验证码");
			}else{
				showToast("请查收邮件，获取验证码");
			}
			// Restarts the 60-second countdown, and its ticks block another request.
			mMycount.start();
		}

		@Override
		public void onFailed(String message)
		{
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			// Falls back to a fixed retry text when the server message is null or empty.
			message = TextUtils.isEmpty(message) ? "获取验证码失败，请重试~" : message;
			showToast(message);
		}

	}

	// 计时器
	class MyCount extends CountDownTimer
	{

		public MyCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			canSend = true;
			mBtnGetChecknum.setText("获取验证码");

		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			canSend = false;
			// The cast binds before the division, so 59 400 ms becomes 59 and the button reads
			// "59秒后重发".
			int seconde = (int) millisUntilFinished / 1000;
			mBtnGetChecknum.setText((seconde) + "秒后重发");
		}

	}

	// 注册回调方法
	class RegistCallback extends ApiRequestImpl<NewAuthUser>
	{

		@Override
		public TypeReference<NewAuthUser> getTypeReference()
		{
			return new TypeReference<NewAuthUser>()
			{
			};
		}

		@Override
		public void onSuccess(NewAuthUser response)
		{
			// The bound-platform list decides how the ten third-party slots are filled. Lists of
			// one or two entries fill them, an empty list clears them, and longer lists write
			// nothing.
			int size = response.getBindPlatforms().size();
			if (size != 0)
			{
				if (size == 1)
				{
					mplat = response.getBindPlatforms().get(0);
					// A "qq_connect" binding goes into the first five slots and any other platform
					// into the last five, with the unused group left as empty strings.
					if (mplat.getPlatform().equals("qq_connect"))
					{
						ThirdLoginDao.updateThirdLogin((int) response.getId(), mplat.getPlatform(),
								mplat.getAccesstoken(), mplat.getExpire_in(), mplat.getNickname(), mplat.getOpen_id(),
								"", "", "", "", "");
					} else
					{
						ThirdLoginDao.updateThirdLogin((int) response.getId(), "", "", "", "", "", mplat.getPlatform(),
								mplat.getAccesstoken(), mplat.getExpire_in(), mplat.getNickname(), mplat.getOpen_id());
					}
				}
				if (size == 2)
				{
					mplat = response.getBindPlatforms().get(0);
					mplat1 = response.getBindPlatforms().get(1);
					// The second entry is assumed to be the other platform, so the two are swapped
					// when the first one is not "qq_connect".
					if (mplat.getPlatform().equals("qq_connect"))
					{
						ThirdLoginDao.updateThirdLogin((int) response.getId(), mplat.getPlatform(),
								mplat.getAccesstoken(), mplat.getExpire_in(), mplat.getNickname(), mplat.getOpen_id(),
								mplat1.getPlatform(), mplat1.getAccesstoken(), mplat1.getExpire_in(),
								mplat1.getNickname(), mplat1.getOpen_id());
					} else
					{
						ThirdLoginDao.updateThirdLogin((int) response.getId(), mplat1.getPlatform(),
								mplat1.getAccesstoken(), mplat1.getExpire_in(), mplat1.getNickname(),
								mplat1.getOpen_id(), mplat.getPlatform(), mplat.getAccesstoken(), mplat.getExpire_in(),
								mplat.getNickname(), mplat.getOpen_id());
					}
				}
			} else
			{
				ThirdLoginDao.updateThirdLogin((int) response.getId(), "", "", "", "", "", "", "", "", "", "");

			}
			// Saves the session (user id, token, expiry, login id and name) that later requests
			// rely on.
			PreferenceManager.setUid((int) response.getId());
			PreferenceManager.setToken(response.getToken());
			PreferenceManager.setTokenExpiry(response.getExpire());
			PreferenceManager.setLoginID(response.getLogin_id());
			PreferenceManager.setLoginName(registName);
			// The password is stored only when the field is non-empty.
			if (!mPassword.getText().toString().equals(""))
			{
				PreferenceManager.setLoginPassword(mPassword.getText().toString());
			}
			PreferenceManager.setLoginDisplayName(response.getDisplayName());
			PreferenceManager.setLoginIconUrl(response.getIconUrl());
			PreferenceManager.setLoginCoinAmount(response.getCoinAmount());
			PreferenceManager.setCouponAmount(response.getCouponAmount());
			// Any value other than "N", including null, turns the import prompt on.
			if ("N".equals(response.getImportShow()))
			{
				PreferenceManager.setImportShow(false);
			} else
			{
				PreferenceManager.setImportShow(true);
			}
			// Stored values are overwritten only by a non-empty response value.
			if ((response.getKy_app_id() != null) && !response.getKy_app_id().equals(""))
				PreferenceManager.setKy_app_id(response.getKy_app_id());
			if ((response.getEncryption_key() != null) && !response.getEncryption_key().equals(""))
				PreferenceManager.setEncryption_key(response.getEncryption_key());
			if ((response.getUrl() != null) && !response.getUrl().equals(""))
			{
				// With the same URL, the image service restarts only if the last download did not
				// finish. A new URL is always stored and downloaded after the finish flag is
				// reset.
				if (response.getUrl().equals(PreferenceManager.getLoadUrl()))
				{
					if (PreferenceManager.getSaveImageFinish() != true)
					{
						PreferenceManager.setSaveImageFinish(false);
						PreferenceManager.setLoadUrl(response.getUrl());
						Intent intent = new Intent();
						intent.setAction("com.bravanor.kazhu.service.DOWNIMAGESERVICE");
						intent.setPackage(getPackageName());
						startService(intent);
					}
				} else
				{
					PreferenceManager.setSaveImageFinish(false);
					PreferenceManager.setLoadUrl(response.getUrl());
					Intent intent = new Intent();
					intent.setAction("com.bravanor.kazhu.service.DOWNIMAGESERVICE");
					intent.setPackage(getPackageName());
					startService(intent);
				}
			}
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast("注册成功");
			// 开启百度推送
			if (PreferenceManager.isOpenPush())
			{
				PushManager.startWork(getApplicationContext(), 0,
						Utils.getApplicationMeta("api_key").toString());
			}
			// The guide is shown once; both branches clear the flag so later logins go straight to
			// the main screen.
			if (PreferenceManager.getDisplayGuild())
			{
				Intent inten = new Intent(mContext, GuideActivity.class);
				startActivity(inten);
				PreferenceManager.setDisplayGuild(false);
			} else
			{
				Intent intent = new Intent(mContext, KazhuActivity.class);
				intent.putExtra("isfirstkabao", true);
				startActivity(intent);
				PreferenceManager.setDisplayGuild(false);
			}
			// Finishes every registered login-flow activity, this one included, so Back does not
			// return to sign-up.
			if (LoginActivity.LoginActivityList != null)
			for (Activity activity : LoginActivity.LoginActivityList)
			{
				if (activity != null)
				{
					activity.finish();
				}
			}

		}

		@Override
		public void onFailed(String message)
		{
			// Clears the stored app id after a failed registration.
			PreferenceManager.setKy_app_id("");
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			message = TextUtils.isEmpty(message) ? "注册失败，请稍后再试！" : message;
			showToast(message);
		}
	}

	public void onCancel(View v)
	{
		finish();
	}

	@SuppressLint("HandlerLeak")
	class RegistHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_SHOW_PROGRESS:
					// The obj may be null, as with both posts here, and then the loading string is
					// used.
					String message = (String) msg.obj;
					// If a dialog is already showing, only its text changes, so back-to-back
					// requests never stack two dialogs.
					if ((mProgressDialog != null) && mProgressDialog.isShowing())
					{
						mProgressDialog.setMessage(message);
					} else
					{
						if (TextUtils.isEmpty(message))
						{
							message = mContext.getString(R.string.loading);
						}
						mProgressDialog = ProgressUtils.showProgressDialog(mContext, message, false);
					}
					break;
			}
		}
	}

	/**
	 * Switches the password between visible and masked text and slides the knob image to match.
	 */
	class ToggleListener implements CompoundButton.OnCheckedChangeListener
	{
		private ToggleButton toggle;
		private ImageButton toggle_Button;

		public ToggleListener(ToggleButton toggle, ImageButton toggle_button)
		{
			this.toggle = toggle;
			this.toggle_Button = toggle_button;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggle_Button.getLayoutParams();
			if (isChecked)
			{
				// The checked state aligns the knob with the toggle's left edge, and the unchecked
				// state aligns it with the right edge.
				params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_psw);
				toggle_Button.setLayoutParams(params);
				toggle_Button.setImageResource(R.drawable.togglebtn);
				toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				// The knob starts 40 px to the right and slides back to its new position over 200
				// ms.
				TranslateAnimation ta = new TranslateAnimation(40, 0, 0, 0);
				ta.setDuration(200);
				toggle_Button.startAnimation(ta);
				// Visible-password input shows plain text. The caret is then moved to the end,
				// since changing the input type would otherwise leave it elsewhere.
				mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mPassword.setSelection(mPassword.getText().toString().length());
			} else
			{
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_psw);
				params.addRule(RelativeLayout.ALIGN_LEFT, -1);
				toggle_Button.setLayoutParams(params);
				toggle_Button.setImageResource(R.drawable.togglebtn);
				toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				TranslateAnimation ta = new TranslateAnimation(-40, 0, 0, 0);
				ta.setDuration(200);
				toggle_Button.startAnimation(ta);
				mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mPassword.setSelection(mPassword.getText().toString().length());
			}

		}
	}
}
