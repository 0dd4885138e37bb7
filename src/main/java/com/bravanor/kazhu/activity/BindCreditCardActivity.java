/*
 * Lets the user bind a hotel membership card with an account name and password, possibly through a
 * picture captcha, and then adds that hotel group to the user's card collection. Intent extras
 * supply the hotel id, title, hint texts and links, or static fields of CardHotelDetailsActivity
 * do when the screen is opened from the hotel detail screen. BindClickListener dispatches most
 * taps by view id. Request callbacks post dialog and image work to BindHandler. The first bind
 * request may return a captcha picture, and a second bind request then carries the typed code;
 * success either adds the card and finishes, or returns RESULT_OK to the detail screen.
 */
package com.bravanor.kazhu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiException;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.BindCard;
import com.bravanor.kazhu.net.json.CardCollections;
import com.bravanor.kazhu.net.json.GroupFindPwd;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCreditCardActivity extends BaseActivity {

	private BindClickListener mClickListener;
	/**
	 * Created in onCreate, so its messages run on the thread that created the activity; request
	 * callbacks send dialog and image work through it.
	 */
	private BindHandler mHandler = null;
	/**
	 * Dialog for bind and add-card requests, created by HANDLER_SHOW_PROGRESS or the skip path and
	 * closed by HANDLER_DISMISS_ProgressDialog or ProgressUtils; it is separate from progress,
	 * which covers captcha refresh and password lookup.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Hotel group id from the "hotelid" extra; the captcha refresh runs it through
	 * Integer.parseInt, so it must hold a decimal integer there.
	 */
	private String mId = "";
	private static final int HANDLER_CHECK_PIC = 1;
	private static final int HANDLER_SHOW_PROGRESS = 2;
	private static final int HANDLER_GET_HOTELS_PROGRESS = 3;
	private static final int HANDER_REFRESH_HOTEL_PROGRESS = 4;
	private static final int REFRESH_CODE = 5;
	private static final int RESULT_FINDPASSWORD = 6;
	private static final int HANDLER_DISMISS_ProgressDialog = 6;
	private static final int RESULT_HOTEL = 4099;
	private EditText mAccountname, mpassword;
	private TextView mFindPwd, mApplyVip;
	private ImageView mHelp, mIv_help,mCheck;
	private Button mbtnBind, mbtnFindPWD, mbtnFindUsername, mbtnCancelFind,
			mbtnSure, mbtnCancel,mbtnSeeClear;

	private Animation scaleopen;
	private Animation scaleclose;
	private ImageButton Account_Clean;
	private ImageButton Password_Clean;
	private LinearLayout mLLFindBack;
	private TextView mUnbindadd;
	private TextView tv_title;
	private String title;
	private TextView mUserPro;
	private ImageView mCheckpic;
	private RelativeLayout mLayoutHelp;
	private RelativeLayout mLayoutChecknum;
	private EditText mChecknum;
	private HotelApi mHotelApi;
	/**
	 * True when opened from the hotel detail screen: the texts come from CardHotelDetailsActivity
	 * statics, the skip button is hidden, and a successful bind returns RESULT_OK instead of
	 * adding the card.
	 */
	private boolean isFromDetail;
	/**
	 * Empty defaults; findname stays empty when isFromDetail is true, so the find-username button
	 * then only hides its panel.
	 */
	private String findPwd = "", findname = "", inputNameTips = "",
			inputPswTips = "", helplink = "", memberlink = "";
	private TextView mUnbindTips;
	/**
	 * Captcha image URL taken from the first bind response and displayed by HANDLER_CHECK_PIC.
	 */
	private String mPicurl;
	/**
	 * Holds just the hotel id; passed to addMultipleGroupsAndReturn whenever the card is added.
	 */
	private ArrayList<String> groups;
	/**
	 * Dialog for captcha refresh and card-password lookup, closed through
	 * HANDER_REFRESH_HOTEL_PROGRESS.
	 */
	ProgressDialog progress;
	/**
	 * Number from 0 to 99 picked for each password lookup; the same value is sent to
	 * findCardPassword and forwarded to FindCardPasswordActivity.
	 */
	private int rand = 0;
	/**
	 * Mirrors the protocol checkbox, starting checked; while it is false, refreshBtn keeps the
	 * bind button disabled.
	 */
	private boolean ischeck = true;

	/**
	 * Static, so it outlives this activity and is not reset in onCreate; set true when a bind
	 * succeeds and false on later failures.
	 */
	public static boolean bindSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new BindHandler();
		isFromDetail = getIntent().getBooleanExtra("fromdetail", false);
		mId = getIntent().getStringExtra("hotelid");
		title = getIntent().getStringExtra("member_groupname");
		groups = new ArrayList<String>();
		groups.add(mId);
		// From the detail screen the texts and links come from static fields of
		// CardHotelDetailsActivity; otherwise they come from intent extras, where a missing extra
		// leaves the field null, which the later null checks allow for.
		if (isFromDetail) {
			findPwd = CardHotelDetailsActivity.mMemberFindpwd;
			inputNameTips = CardHotelDetailsActivity.mMemberInputname;
			inputPswTips = CardHotelDetailsActivity.mMemberInputpsw;
			helplink = CardHotelDetailsActivity.mMemberHelp;
			memberlink = CardHotelDetailsActivity.mMemberLink;
		}else {
			findPwd = getIntent().getStringExtra("member_findpsw");
			findname = getIntent().getStringExtra("member_findname");
			inputNameTips = getIntent().getStringExtra("member_inputnametip");
			inputPswTips = getIntent().getStringExtra("member_inputpwdtip");
			helplink = getIntent().getStringExtra("member_warn");
			memberlink = getIntent().getStringExtra("memberlink");
		}
		setContentView(R.layout.activity_bind_scorecard);
		// Moves the why-bind counter from 1 to 2 after initViews has shown the help overlay on the
		// first visit.
		if (PreferenceManager.getWhyBind() == 1) {
			PreferenceManager.setWhyBind(PreferenceManager.getWhyBind() + 1);
		}
		// Built once and reused by each captcha refresh and password lookup; it is not cancelable,
		// so only a handler message closes it.
		progress = new ProgressDialog(this);
		progress.setMessage("请稍候");
		progress.setCancelable(false);
	}

	@Override
	protected void initViews() {
		// 初始化标题栏
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);

		mClickListener = new BindClickListener();
		mHotelApi = new HotelApi();

		mbtnBind = (Button) findViewById(R.id.btbind);
		mbtnBind.setOnClickListener(mClickListener);
		mFindPwd = (TextView) findViewById(R.id.findpsw);
		mFindPwd.setOnClickListener(mClickListener);
		mApplyVip = (TextView) findViewById(R.id.applyvip);
		mApplyVip.setOnClickListener(mClickListener);
		mHelp = (ImageView) findViewById(R.id.wenhao);
		mHelp.setOnClickListener(mClickListener);
		mLayoutHelp = (RelativeLayout) findViewById(R.id.rl_help);
		scaleopen = AnimationUtils.loadAnimation(mContext, R.anim.scale_anim);
		scaleclose = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_anim_close);
		mLayoutHelp.setOnClickListener(mClickListener);
		// Opens the help overlay on the first visit; a tap on rl_help closes it.
		if (PreferenceManager.getWhyBind() == 1) {
			mLayoutHelp.setVisibility(View.VISIBLE);
		}
		mIv_help = (ImageView) findViewById(R.id.iv_help);
		mImageLoader.displayImage(helplink, mIv_help);
		mLLFindBack = (LinearLayout) findViewById(R.id.ll_findback);
		mLLFindBack.setOnClickListener(mClickListener);

		mbtnFindUsername = (Button) findViewById(R.id.findusername);
		mbtnFindUsername.setOnClickListener(mClickListener);
		mbtnFindPWD = (Button) findViewById(R.id.findpwd);
		mbtnFindPWD.setOnClickListener(mClickListener);
		mbtnCancelFind = (Button) findViewById(R.id.cancelfind);
		mbtnCancelFind.setOnClickListener(mClickListener);

		mUserPro = (TextView) findViewById(R.id.userprotocol);
		mUserPro.setOnClickListener(mClickListener);
		
		mCheck= (ImageView) findViewById(R.id.ivcheck);
		mCheck.setOnClickListener(mClickListener);

		mUnbindadd = (TextView) findViewById(R.id.skipbindadd);
		mUnbindadd.setOnClickListener(mClickListener);
		
		mUnbindTips = (TextView) findViewById(R.id.unbindtips);

		// The skip-binding option is shown only outside the detail flow, which matches the
		// isFromDetail guard in its click handler.
		if (isFromDetail) {
			mUnbindadd.setVisibility(View.GONE);
		} else {
			mUnbindadd.setVisibility(View.VISIBLE);
		}
		mLayoutChecknum = (RelativeLayout) findViewById(R.id.bind_checknum);
		// Swallow touches so the views beneath the captcha layer stay inactive
		mLayoutChecknum.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mCheckpic = (ImageView) findViewById(R.id.iv_checknum);
		mChecknum = (EditText) findViewById(R.id.etchecknum);
		mbtnSure = (Button) findViewById(R.id.bt_sure_checknum);
		mbtnSure.setOnClickListener(mClickListener);
		mbtnCancel = (Button) findViewById(R.id.bt_cancel_checknum);
		mbtnCancel.setOnClickListener(mClickListener);
		mbtnSeeClear=(Button) findViewById(R.id.bt_cantseeclear);
		mbtnSeeClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown before the request and dismissed from each callback through the handler.
				// onToastNetworkIssue dismisses it as well.
				progress.show();
				HotelApi api = new HotelApi();
				// Asks for a new captcha for this hotel; onComplete expects a JSON object with a
				// "pic" URL, which REFRESH_CODE then loads into mCheckpic.
				api.getCardRefreshCode(Integer.parseInt(mId), new ApiRequestCallback() {

					@Override
					public void onRequestParameters(String module, ApiParameters params) {
					}

					@Override
					public String getFromCache() {
						return null;
					}

					@Override
					public void onComplete(String data) {
						// The dialog is dismissed before parsing, so a JSONException only prints a
						// stack trace and leaves the old picture in place.
						mHandler.obtainMessage(HANDER_REFRESH_HOTEL_PROGRESS,false).sendToTarget();
						String str = null;
						try {
							JSONObject json = new JSONObject(data);
							str = json.getString("pic");
							mHandler.obtainMessage(REFRESH_CODE, str).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onIOException(IOException exception) {
						mHandler.obtainMessage(HANDER_REFRESH_HOTEL_PROGRESS,false).sendToTarget();
						Utils.showErrorDialog(mContext, mHandler,"刷新验证码失败");
						
					}

					@Override
					public void onError(ApiException error) {
						mHandler.obtainMessage(HANDER_REFRESH_HOTEL_PROGRESS,false).sendToTarget();
						Utils.showErrorDialog(mContext, mHandler,"刷新验证码失败");
						
					}

					@Override
					public void onToastNetworkIssue() {
						mHandler.obtainMessage(HANDER_REFRESH_HOTEL_PROGRESS,false).sendToTarget();
					}
					
				});
			}
		});
		Account_Clean = (ImageButton) findViewById(R.id.account_clean);
		Account_Clean.setOnClickListener(mClickListener);

		Password_Clean = (ImageButton) findViewById(R.id.password_clean);
		Password_Clean.setOnClickListener(mClickListener);

		mAccountname = (EditText) findViewById(R.id.score_accountname);		
		// Uses the server-supplied hint when there is one, else a fixed default; null and empty
		// are treated alike.
		if(null != inputNameTips && !"".equals(inputNameTips)){
			mAccountname.setHint(inputNameTips);
		}else {
			mAccountname.setHint("邮箱/数字/字母");
		}
		
		mAccountname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field has text, and refreshBtn
				// re-evaluates the bind button on each edit.
				if (!mAccountname.getText().toString().equals("")) {
					Account_Clean.setVisibility(View.VISIBLE);
				} else {
					Account_Clean.setVisibility(View.INVISIBLE);
				}
				refreshBtn();
			}
		});

		mpassword = (EditText) findViewById(R.id.score_password);
		if(null != inputPswTips && !"".equals(inputPswTips)){
			mpassword.setHint(inputPswTips);
		}else {
			mpassword.setHint("遗忘请点击");
		}
		mpassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!mpassword.getText().toString().equals("")) {
					Password_Clean.setVisibility(View.VISIBLE);
				} else {
					Password_Clean.setVisibility(View.INVISIBLE);
				}
				refreshBtn();
			}
		});

		// Sets the starting state: with both fields empty, the button starts gray and unclickable.
		refreshBtn();
	}

	@Override
	protected void initData() {

	}

	/**
	 * The bind button is enabled only when the checkbox is checked and both fields are non-empty;
	 * for example, ischeck true, account "a" and password "" give gray and not clickable, and
	 * typing any password turns it orange.
	 */
	private void refreshBtn() {
		if (!ischeck||"".equals(mAccountname.getText().toString())
				|| "".equals(mpassword.getText().toString())) {
			mbtnBind.setClickable(false);
			mbtnBind.setBackgroundResource(R.drawable.bg_button_gray_round);

		} else {
			mbtnBind.setClickable(true);
			mbtnBind.setBackgroundResource(R.drawable.bg_button_orange_round);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the password-lookup result with RESULT_OK; it fills both fields with the
		// returned credentials, and the text watchers then update the clear buttons and the bind
		// button.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_FINDPASSWORD:
				String str = data.getStringExtra("result");
				if (!"".equals(str)) {
					showToast(str);
				}
				mAccountname.setText(data.getStringExtra("cardusername"));
				mpassword.setText(data.getStringExtra("cardpassword"));
				break;
			default:
				break;
			}
		}
	}

	public void onCancel(View v) {
		finish();
	}

	/**
	 * One listener shared by most views, dispatching on view id; the captcha-refresh button has
	 * its own anonymous listener.
	 */
	class BindClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_cancel_checknum:
				mLayoutChecknum.setVisibility(View.GONE);
				break;
			// Second bind step: sends the account and password again together with the typed
			// captcha, and BindCard2Callback handles the reply without looking for another
			// picture.
			case R.id.bt_sure_checknum:
				dismissInput();
				if (!mChecknum.getText().toString().equals("")) {
					mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
					mHotelApi.bindCard(mAccountname.getText().toString(),
							mpassword.getText().toString(), "all",
							mChecknum.getText().toString(), String.valueOf(mId), new BindCard2Callback());
					// The code field is cleared and the overlay hidden as soon as the request is
					// sent, so after a failure the overlay reopens only through another tap on
					// bind.
					mChecknum.setText("");
					mLayoutChecknum.setVisibility(View.GONE);
				} else {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.dialog_title_tip)
							.setMessage("验证码不能为空！")
							.setPositiveButton(R.string.button_ok, null)
							.create().show();
				}
				break;
			case R.id.skipbindadd:
				// Adds the card without binding; the dialog is created in a posted runnable and
				// dismissed by AddCardCallback.
				if (!isFromDetail) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							mProgressDialog = ProgressUtils
									.showProgressDialog(
											mContext,
											R.string.add_card_adding,
											false);
						}
					});
					UserApi userApi = new UserApi();
					userApi.addMultipleGroupsAndReturn(groups, new AddCardCallback());
				}
				break;

			case R.id.account_clean:
				mAccountname.setText("");
				break;

			case R.id.password_clean:
				mpassword.setText("");
				break;

			// First bind step, without a captcha; bindCardCallback decides whether a captcha is
			// needed.
			case R.id.btbind:
				dismissInput();
				if (mAccountname.getText().toString().equals("")
						|| mpassword.getText().toString().equals("")) {
					new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_tip)
							.setMessage("账户密码不能为空！")
							.setPositiveButton(R.string.button_ok, null)
							.create().show();
				} else {
					if (mHotelApi != null) {
						// Sending HANDLER_SHOW_PROGRESS without an obj shows the default bind
						// text, or keeps the current dialog if one is already showing.
						mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
						mHotelApi.bindCard(mAccountname.getText().toString(),
								mpassword.getText().toString(), "all", String.valueOf(mId), new bindCardCallback());
					}
				}
				break;
				
			// Toggles consent and the checkbox image, then refreshBtn enables or disables binding
			// to match.
			case R.id.ivcheck:
				if(ischeck){
					ischeck=false;
					mCheck.setImageResource(R.drawable.uncheck);
					refreshBtn();
				}else{
					ischeck=true;
					mCheck.setImageResource(R.drawable.checked);
					refreshBtn();
				}
				break;

			case R.id.userprotocol:
				Intent intent = new Intent(mContext,
						UserProtocolActivity.class);
				startActivity(intent); 
				break;

			case R.id.findpsw:
				TCAgent.onEvent(BindCreditCardActivity.this, "添加会员卡", "忘记会员卡");
				progress.show();
				// nextInt(100) yields 0 to 99, kept in rand because FindPwdCallBack forwards it
				// together with the lookup result.
				rand = new Random().nextInt(100);
				new HotelApi().findCardPassword(mId, rand + "", "", "",
						null, new FindPwdCallBack());
				break;

			case R.id.applyvip:
				if (memberlink != null && !"".equals(memberlink)) {
					Intent vip = new Intent(mContext, WebViewActivity.class);
					vip.setData(Uri.parse(memberlink));
					startActivity(vip);
				}
				break;

			case R.id.wenhao:
				// The help overlay opens only when a help image link exists, since the overlay
				// shows that image.
				if (helplink != null && !"".equals(helplink)) {
					mLayoutHelp.setVisibility(View.VISIBLE);
					mLayoutHelp.startAnimation(scaleopen);
				}
				break;
			case R.id.rl_help:
				// A tap on the overlay itself closes it and plays the closing animation.
				if (mLayoutHelp.getVisibility() == View.VISIBLE) {
					mLayoutHelp.setVisibility(View.GONE);
					mLayoutHelp.startAnimation(scaleclose);

				}
				break;
			case R.id.ll_findback:
			case R.id.cancelfind:
				mLLFindBack.setVisibility(View.GONE);
				break;

			case R.id.findusername:
				if (findname != null && !"".equals(findname)) {
					// The local Intent named findname shadows the field, hence the qualified
					// BindCreditCardActivity.this.findname for the URL.
					Intent findname=new Intent(mContext,WebViewActivity.class);
					findname.setData(Uri.parse(BindCreditCardActivity.this.findname));
					startActivity(findname);
				}
				// The find-back panel is hidden whether or not a link was opened.
				mLLFindBack.setVisibility(View.GONE);
				break;
				
			case R.id.findpwd:
				if (findPwd != null && !"".equals(findPwd)) {
					Intent findpwd=new Intent(mContext,WebViewActivity.class);
					findpwd.setData(Uri.parse(BindCreditCardActivity.this.findPwd));
					startActivity(findpwd);
				}
				mLLFindBack.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Runs UI work sent by the click handlers and request callbacks on the thread the handler was
	 * created on.
	 */
	class BindHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_CHECK_PIC:
				mLayoutChecknum.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(mPicurl, mCheckpic);
				break;
			case HANDLER_SHOW_PROGRESS:
				// The obj may be null; a dialog that is already showing just gets its text
				// replaced, otherwise a new one is created, using the default bind text when the
				// message is empty.
				String message = (String) msg.obj;
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(message);
				} else {
					message = TextUtils.isEmpty(message) ? "绑定中···" : message;
					mProgressDialog = ProgressUtils.showProgressDialog(mContext,
							message, false);
				}
				break;
			case HANDLER_DISMISS_ProgressDialog:
				if (null != mProgressDialog) {
					mProgressDialog.dismiss();
				}
				break;
			case HANDER_REFRESH_HOTEL_PROGRESS:
				progress.dismiss();
				break;
		
			case REFRESH_CODE:
				String pic = (String) msg.obj;
				mImageLoader.displayImage(pic,mCheckpic);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Hides the soft keyboard only when the input method is active and the focused view has a
	 * window token; otherwise it does nothing.
	 */
	private void dismissInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);

		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}

	/**
	 * Handles the card-password lookup: on success it opens FindCardPasswordActivity with the
	 * response, the group id and rand, asking for a result under RESULT_FINDPASSWORD, which
	 * onActivityResult reads back.
	 */
	class FindPwdCallBack extends ApiRequestImpl<GroupFindPwd> {

		@Override
		public TypeReference<GroupFindPwd> getTypeReference() {
			return new TypeReference<GroupFindPwd>() {
			};
		}

		@Override
		public void onSuccess(GroupFindPwd response) {
			mHandler.sendEmptyMessage(HANDER_REFRESH_HOTEL_PROGRESS);
			Intent findpassoword = new Intent(mContext,
					FindCardPasswordActivity.class);
			findpassoword.putExtra("findpwd", response);
			findpassoword.putExtra("groupid", mId);
			findpassoword.putExtra("rand", rand + "");
			startActivityForResult(findpassoword, RESULT_FINDPASSWORD);
			
		}

		@Override
		public void onFailed(String exceptionMessage) {
			mHandler.sendEmptyMessage(HANDER_REFRESH_HOTEL_PROGRESS);
			String em = TextUtils.isEmpty(exceptionMessage) ? getString(R.string.add_card_add_failed)
					: exceptionMessage;
			showToast(em);
		}

	}

	/**
	 * Result of adding the hotel group to the user's collection, reached from the skip button or
	 * after a successful bind outside the detail flow.
	 */
	class AddCardCallback extends ApiRequestImpl<CardCollections> {

		@Override
		public TypeReference<CardCollections> getTypeReference() {
			return new TypeReference<CardCollections>() {
			};
		}

		@Override
		public void onSuccess(CardCollections t) {
			// Sets static flags on HotelGroupAdapter, CardPackageFragment and
			// SearchCardHotelActivity, then puts the first returned group at the front of the
			// fragment's shared list.
			HotelGroupAdapter.isadded = true;
			CardPackageFragment.needRefreshCards = true;
			SearchCardHotelActivity.haveSearchAdded = true;
			// Only a non-null first group is inserted at index 0; a null or empty group list
			// leaves the list unchanged.
			if (t.getGroups() != null && !t.getGroups().isEmpty() && t.getGroups().get(0) != null) {
				CardPackageFragment.mCardCollections.add(0,
						(HotelGroups.HotelGroup) t.getGroups().get(0));
			}
			mHandler.sendEmptyMessage(HANDLER_DISMISS_ProgressDialog);
			finish();
		}

		@Override
		public void onFailed(String exceptionMessage) {
			// A failure here resets bindSuccess even if the bind itself succeeded, then closes the
			// dialog and shows the message or a default as a toast.
			bindSuccess= false;
			mHandler.sendEmptyMessage(HANDLER_DISMISS_ProgressDialog);
			String em = TextUtils.isEmpty(exceptionMessage) ? getString(R.string.add_card_add_failed)
					: exceptionMessage;
			showToast(em);
		}

	}

	/**
	 * Result of the first bind step, which may ask for a captcha.
	 */
	class bindCardCallback extends ApiRequestImpl<BindCard> {

		@Override
		public TypeReference<BindCard> getTypeReference() {
			return new TypeReference<BindCard>() {
			};
		}

		@Override
		public void onSuccess(BindCard t) {
			mPicurl = t.getPic();
			// A captcha picture means the server wants a verification code first
			if (!"".equals(mPicurl)) {
				ProgressUtils.dismissProgressDialog(mHandler,
						mProgressDialog);
				mHandler.sendEmptyMessage(HANDLER_CHECK_PIC);
			} else {
				// An empty pic means the bind went through. Outside the detail flow the card is
				// then added, and the dialog stays open until AddCardCallback closes it; from the
				// detail screen the dialog closes and RESULT_OK is returned.
				bindSuccess=true;
				if (!isFromDetail) {
					UserApi userApi = new UserApi();
					userApi.addMultipleGroupsAndReturn(groups, new AddCardCallback());
				} else {
					ProgressUtils.dismissProgressDialog(mHandler,
							mProgressDialog);
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}

		}

		@Override
		public void onFailed(String exceptionMessage) {
			// Closes the dialog and shows an error dialog with the server message, or a fixed
			// default when the message is empty.
			ProgressUtils.dismissProgressDialog(mHandler,
					mProgressDialog);
			String em = TextUtils.isEmpty(exceptionMessage) ? "绑定积分卡失败"
					: exceptionMessage;
			Utils.showErrorDialog(mContext, mHandler, em);
		}

	}

	/**
	 * Result of the captcha bind step; unlike bindCardCallback it treats any success as bound,
	 * with the same add-or-return branching.
	 */
	class BindCard2Callback extends ApiRequestImpl<BindCard> {

		@Override
		public TypeReference<BindCard> getTypeReference() {
			return new TypeReference<BindCard>() {
			};
		}

		@Override
		public void onSuccess(BindCard t) {
			bindSuccess=true;
			if (!isFromDetail) {
				UserApi userApi = new UserApi();
				userApi.addMultipleGroupsAndReturn(groups, new AddCardCallback());
			} else {
				ProgressUtils.dismissProgressDialog(mHandler,
						mProgressDialog);
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

		@Override
		public void onFailed(String exceptionMessage) {
			bindSuccess= false;
			ProgressUtils.dismissProgressDialog(mHandler,
					mProgressDialog);
			String em = TextUtils.isEmpty(exceptionMessage) ? "绑定积分卡失败"
					: exceptionMessage;
			Utils.showErrorDialog(mContext, mHandler, em);
		}

	}

}
