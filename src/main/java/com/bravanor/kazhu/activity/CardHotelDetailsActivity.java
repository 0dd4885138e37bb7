/*
 * Shows one hotel group's membership card: its points, card number, upgrade figures, claimable
 * coupons, news items, subscription state and website auto-login switch, plus actions such as
 * refresh, share, delete, call and opening linked screens. The HotelGroup arrives as a
 * serializable intent extra, or from saved state, and seeds every field. Network calls through
 * HotelApi and UserApi report to inner ApiRequestImpl callbacks, which update fields and then post
 * message codes to PostHandler, so that view changes run on the thread that created the handler.
 * Refreshing points can require a picture code: verifyCard either returns a picture URL, which
 * opens the code panel, or leads straight to getGroupPointsStayinfos. Fresh data is also copied
 * into CardPackageFragment.openedCard(), and static flags of other classes are both read and reset
 * in onResume and refreshPoints.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.db.dao.FavoriteDao;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiException;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.BindCard;
import com.bravanor.kazhu.net.json.Coupons.Coupon;
import com.bravanor.kazhu.net.json.GroupPointsStayinfos;
import com.bravanor.kazhu.net.json.HotelGroups.CardPoint;
import com.bravanor.kazhu.net.json.HotelGroups.Change;
import com.bravanor.kazhu.net.json.HotelGroups.HotelGroup;
import com.bravanor.kazhu.net.json.HotelGroups.News;
import com.bravanor.kazhu.net.json.JsLogin;
import com.bravanor.kazhu.net.json.JsLogin.SingleJs;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.net.json.NewsCouponsPointsStayinfos;
import com.bravanor.kazhu.util.AES;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.ShareUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.MyScrollView;
import com.bravanor.kazhu.widget.SwitchButton;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class CardHotelDetailsActivity extends BaseActivity {

	/**
	 * Intent and bundle keys. EXTRA_HOTEL carries the serialized HotelGroup and EXTRA_HOTEL_ID
	 * carries the id string that most requests here send; both keys are also reused for saved
	 * instance state.
	 */
	public static final String EXTRA_HOTEL = "hotel";
	public static final String EXTRA_HOTEL_ID = "hotelid";
	public static final String EXTRA_HOTEL_INDEX = "index";
	public static final String EXTRA_IS_BINDED = "isbinded";
	public static final String EXTRA_COUPON_INDEX = "couponindex";
	public static final String EXTRA_IS_CHANGE = "changed";
	public static final String EXTRA_COUPON_ISFROMHOTELGROUP = "isfromhotelgroup";
	public static final String EXTRA_IS_ALLGETED = "allgeted";
	public static final String EXTRA_MEMBER_FINDNAME = "member_findname";
	public static final String EXTRA_MEMBER_GROUPNAME = "member_groupname";
	public static final String EXTRA_MEMBER_FINDPWD = "member_findpsw";
	public static final String EXTRA_MEMBER_INPUTNAME = "member_inputnametip";
	public static final String EXTRA_MEMBER_INPUTPWD = "member_inputpwdtip";
	public static final String EXTRA_MEMBER_WARN = "member_warn";
	public static final String EXTRA_MEMBER_MERBERLINK = "memberlink";
	public static final String FROM_DETAIL = "fromdetail";
	/**
	 * Copied from the group in each onCreate and kept on the class rather than on the instance.
	 */
	public static String scoreDetail = "";

	/** 真正的开卡信息查询数据 **/
	public static String mMemberFindpwd = "";
	/**
	 * Like mMemberFindpwd above, these statics are overwritten from the HotelGroup in every
	 * onCreate, so they hold the values of the group opened most recently.
	 */
	public static String mMemberFindname = "";
	public static String mMemberHelp = "";
	public static String mMemberInputname = "";
	public static String mMemberInputpsw = "";
	public static String mMemberLink = "";

	/**
	 * Set in onCreate and expected to be non-null from then on; most handlers dereference it
	 * without checking.
	 */
	private HotelGroup mHotelGroup = null;
	/**
	 * Starts as the group's embedded card point. It is replaced by the card point from
	 * PointsStayinfosCallback or GetGroupPointsStayinfosCallback, and a null value leaves the card
	 * showing the unbound layout.
	 */
	private CardPoint mCardPoint = null;
	private List<Change> mPointChangeList = null;
	private GroupPointsStayinfos mGroupPointsStayinfos = null;
	/**
	 * Created in onCreate holding only the group's stay, then replaced by the initData response;
	 * refreshPoints reads the upgrade figures from its stay.
	 */
	private NewsCouponsPointsStayinfos mNewsCouponsPointsStayinfos = null;
	private TextView mTvTitle = null;
	private ImageButton mBtnLike = null;
	/**
	 * Starts from the group's subscription value (1 means subscribed) and is flipped only when
	 * LikeCallback succeeds.
	 */
	private boolean mHaveFavorite = false;
	/**
	 * Replaced by the coupons in the initData response, with a null list turned into an empty one,
	 * so coupon filtering can always iterate it.
	 */
	public static List<Coupon> mGroupConpons;
	/**
	 * Intent data string, used only as the prefix of the email share body.
	 */
	private String mTag = null;

	/**
	 * Message codes for PostHandler; the numbers are only distinct keys.
	 */
	public static final int HANDER_REFRESH_HOTEL = 1;
	private static final int HANDER_REFRESH_HOTEL_PROGRESS = 2;
	private static final int HANDLER_SHOW_PROGRESS = 3;
	private static final int HANDER_REFRESH_POINTS = 4;
	private static final int HANDLER_REFRESH_LIKE = 5;
	private static final int HANDLER_CHECK_PIC = 6;
	private static final int REFRESH_CODE = 7;
	private static final int REFRESH_COMPLETE = 8;
	private static final int HANDLER_SHARE = 9;
	public static final int HANDER_REFRESH_BTN_REFRESH = 16;
	private static final int HANDLER_SHOW_REFRESHBTN = 17;
	private static final int HANDLER_LOGIN_WEBVIEW = 18;
	private static final int HANDLER_DISMISS_PROGRESS = 19;
	private static final int HANDLER_REFRESH_AUTOLOGIN_SUCCESS = 20;
	private static final int HANDLER_REFRESH_AUTOLOGIN_FAIL = 21;
	/**
	 * Dialog id handled by onCreateDialog.
	 */
	private static final int DIALOG_CALL_OWNER = 0x10001;

	/**
	 * Group id as text, taken from the extras. Most requests send it, while a few use
	 * mHotelGroup.getId() instead.
	 */
	private String mId = "";
	private ImageView iv_HotelCardBg;
	private TextView tv_Point;
	private TextView tv_PointType;
	private RelativeLayout rl_NoBindlayout;
	private ImageButton btn_Refresh;
	private LinearLayout ll_UpgradeInfo;
	private TextView tv_savelevelvalue;
	private TextView tv_savelevelsub;
	private TextView tv_uplevelvalue;
	private TextView tv_uplevelsub;

	/** checknum layout related **/
	private RelativeLayout mLayoutChecknum;
	private ImageView mCheckpic;
	private EditText mChecknum;
	private RelativeLayout mLayoutprogress;
	private Button mbtnSure;
	private Button mbtnCancel;
	/**
	 * Created in onCreate, which runs on the main thread, so every message it receives is handled
	 * there.
	 */
	private PostHandler mHandler = null;
	/**
	 * Picture-code URL from the last VerifyCardCallback success, shown by HANDLER_CHECK_PIC.
	 */
	private String mPicurl;
	private Button mbtnSeeClear;
	/**
	 * Non-cancelable dialog for code verification; it is separate from mProgressDialog and is
	 * dismissed by HANDER_REFRESH_HOTEL_PROGRESS, HANDER_REFRESH_POINTS and HANDLER_CHECK_PIC.
	 */
	private ProgressDialog progress;
	private RelativeLayout rlBigCard;
	private TextView groupName;
	private TextView cardNum;
	private TextView mCardno;
	private TextView outerCardno;
	private TextView isSub;

	private RelativeLayout layoutHeader;
	private LinearLayout ll_Transparency;
	private Button mbtnPhone;
	private LinearLayout ll_DeleteEdit;

	/**
	 * Dialog created through ProgressUtils for most requests; HANDLER_SHOW_PROGRESS reuses it
	 * while it is showing.
	 */
	private ProgressDialog mProgressDialog = null;
	private LinearLayout ll_GroupDiscountLayout;
	private ImageView iv_coupon1, iv_coupon2;
	private RelativeLayout rlCoupon1, rlCoupon2, rlWebview, rlallcontent,
			rlCardDetail;
	private TextView tv_coupon1time, tv_coupon2time, tv_coupon1name,
			tv_coupon2name;
	private TextView tv_CouponNum;
	private RelativeLayout mRLShare;
	private ImageView BtnWechat;
	private ImageView BtnFriend;
	private Button btnCancel;
	/**
	 * Coupons with an empty series number, rebuilt from mGroupConpons by CanCouponlist.
	 */
	private List<Coupon> mCanConpons;

	private LinearLayout ll_AllCouponLayout;
	private LinearLayout ll_PointChangeHistory;

	private LayoutInflater mInflater = null;
	/**
	 * Share image. The share threads write it and the HANDLER_SHARE case reads it; it is not
	 * cleared between shares.
	 */
	Bitmap bitmap = null;
	/**
	 * Reset to false in each onCreate and set to true once fresh card points are loaded by either
	 * points callback.
	 */
	public static boolean addPointRefreshCardpacket = false;
	private ProgressBar progressBar;
	private WebView webView;
	/**
	 * Last GroupJsLogin response. It supplies the encrypted card password for page scripts and is
	 * passed on to CardDetailWebViewActivity.
	 */
	private JsLogin jsLogin;
	private Animation BigerAnim;

	private ImageView mbgLeft, mbgRight;
	/**
	 * Last auto-login state the server confirmed; it differs from the switch only while a switch
	 * request is in flight.
	 */
	private boolean mIsAutoLogin;
	private TextView tvAutotips;
	private SwitchButton toggleBtn;
	private RelativeLayout rlautologin;
	Animation animationup;
	Animation animationdown;
	private FrameLayout mOuterCardNum;
	private LinearLayout mOuterPointSection;
	private MyScrollView scrollView;
	private Animation promptLeft;
	private Animation promptRight;
	/**
	 * Login scripts, run in order, one for each finished page; getJs returns null when the list is
	 * missing or the index is past its end.
	 */
	private List<SingleJs> jss;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the group must be loaded before the seeding below, which dereferences it.
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(mContext);

		// Saved state wins over the intent, so a recreated activity keeps the group exactly as it
		// was saved.
		if (savedInstanceState != null) {
			mHotelGroup = (HotelGroup) savedInstanceState
					.getSerializable(EXTRA_HOTEL);
		} else {
			mHotelGroup = (HotelGroup) getIntent().getSerializableExtra(
					EXTRA_HOTEL);
		}

		if (savedInstanceState != null) {
			mId = savedInstanceState.getString(EXTRA_HOTEL_ID);
		} else {
			mId = getIntent().getStringExtra(EXTRA_HOTEL_ID);
		}

		// Cleared here; only the points callbacks set it again.
		addPointRefreshCardpacket = false;
		mTag = getIntent().getDataString();

		// Created before any request starts, because every callback posts to it.
		mHandler = new PostHandler();

		/** 初始值设置 **/
		mCardPoint = mHotelGroup.getCardpoint();
		// Seeds points, changes and stay from the group's embedded data so the card can render
		// before the initData response arrives. A launch without EXTRA_HOTEL fails at these
		// dereferences.
		mPointChangeList = mHotelGroup.getChanges();
		mNewsCouponsPointsStayinfos = new NewsCouponsPointsStayinfos();
		mNewsCouponsPointsStayinfos.setStay(mHotelGroup.getStay());
		// A subscription value of 1 means subscribed; any other value starts the button as
		// unsubscribed.
		mHaveFavorite = mHotelGroup.getIfSubscription() == 1;

		scoreDetail = mHotelGroup.getScoreDetail();
		mMemberLink = mHotelGroup.getLink();
		mMemberFindpwd = mHotelGroup.getMember_findpsw();
		mMemberFindname = mHotelGroup.getMember_findname();
		mMemberHelp = mHotelGroup.getMember_warn();
		mMemberInputname = mHotelGroup.getMember_inputname();
		mMemberInputpsw = mHotelGroup.getMember_inputpsw();
		// Empty lists, so coupon filtering never meets null before the first response.
		mGroupConpons = new ArrayList<Coupon>();
		mCanGetConpons = new ArrayList<Coupon>();
		mCanConpons = new ArrayList<Coupon>();

		setContentView(R.layout.activity_card_hotel_details);

		// Shown by the picture-code refresh button and dismissed by handler messages.
		progress = new ProgressDialog(this);
		progress.setMessage("验证中···");
		progress.setCancelable(false);
		// animationup and animationdown slide the share panel in and out; promptLeft and
		// promptRight are only loaded here.
		promptLeft = AnimationUtils.loadAnimation(this, R.anim.detail_in_left);
		promptRight = AnimationUtils
				.loadAnimation(this, R.anim.detail_in_right);
		animationup = AnimationUtils.loadAnimation(this, R.anim.intent_up);
		animationdown = AnimationUtils.loadAnimation(this, R.anim.intent_down);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved so onCreate and onRestoreInstanceState can rebuild the screen
		// after the activity is recreated.
		outState.putSerializable(EXTRA_HOTEL, mHotelGroup);
		outState.putString(EXTRA_HOTEL_ID, mId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Repeats what onCreate already read from the same bundle, so both paths agree.
		mHotelGroup = (HotelGroup) savedInstanceState
				.getSerializable(EXTRA_HOTEL);
		mId = savedInstanceState.getString(EXTRA_HOTEL_ID);
	}

	@Override
	protected void initViews() {
		// Overrides the BaseActivity hook. It reads mHotelGroup and the fields seeded in onCreate,
		// so those must already be set.
		mOuterCardNum = (FrameLayout) findViewById(R.id.outer_rl_cardnum);
		mOuterPointSection = (LinearLayout) findViewById(R.id.outer_pointsection);

		mbgLeft = (ImageView) findViewById(R.id.blockbgleft);
		mbgRight = (ImageView) findViewById(R.id.blockbgright);
		rlBigCard = (RelativeLayout) findViewById(R.id.rl_bigercard);
		groupName = (TextView) findViewById(R.id.groupname);
		groupName.setText(mHotelGroup.getName());
		cardNum = (TextView) findViewById(R.id.cardnum);
		rlallcontent = (RelativeLayout) findViewById(R.id.rlallcontent);
		layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);

		BigerAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_anim);
		// Every callback of this listener is empty.
		BigerAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		scrollView = (MyScrollView) findViewById(R.id.hoteldetails_scrollView);
		scrollView.addOuterLayout(mOuterCardNum, mOuterPointSection);
		rlCardDetail = (RelativeLayout) findViewById(R.id.rlcarddetail);
		// The group's color string, parsed by ResourceUtil.praseColor, paints the detail
		// background and both side blocks alike.
		rlCardDetail.setBackgroundColor(ResourceUtil.praseColor(mHotelGroup
				.getColor()));
		mbgLeft.setBackgroundColor(ResourceUtil.praseColor(mHotelGroup
				.getColor()));
		mbgRight.setBackgroundColor(ResourceUtil.praseColor(mHotelGroup
				.getColor()));
		rlCoupon1 = (RelativeLayout) findViewById(R.id.rl_coupon1);
		rlCoupon2 = (RelativeLayout) findViewById(R.id.rl_coupon2);
		tv_coupon1time = (TextView) findViewById(R.id.ava_time);
		tv_coupon2time = (TextView) findViewById(R.id.ava_time2);
		tv_coupon1name = (TextView) findViewById(R.id.coupon_name);
		tv_coupon2name = (TextView) findViewById(R.id.coupon_name2);
		iv_coupon1 = (ImageView) findViewById(R.id.coupon_logo);
		iv_coupon2 = (ImageView) findViewById(R.id.coupon_logo2);
		iv_HotelCardBg = (ImageView) findViewById(R.id.hoteldetail_hotelLogo);
		tv_Point = (TextView) findViewById(R.id.hoteldetail_memberpoint);
		tv_PointType = (TextView) findViewById(R.id.hoteldetail_pointtype);
		ll_UpgradeInfo = (LinearLayout) findViewById(R.id.ll_upgradeinfo);
		tv_savelevelvalue = (TextView) findViewById(R.id.savelevelvalue);
		tv_uplevelvalue = (TextView) findViewById(R.id.uplevelvalue);
		tv_savelevelsub = (TextView) findViewById(R.id.savelevelsub);
		tv_uplevelsub = (TextView) findViewById(R.id.uplevelsub);
		rl_NoBindlayout = (RelativeLayout) findViewById(R.id.hoteldetail_nobindlayout);
		btn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
		rlautologin = (RelativeLayout) findViewById(R.id.rl_autologin);
		tvAutotips = (TextView) findViewById(R.id.autotips);
		toggleBtn = (SwitchButton) findViewById(R.id.btn_switch);
		// Auto-login is offered only when the group's support flag is "1", and the switch starts
		// from the allow flag. Otherwise the switch is hidden and mIsAutoLogin keeps its default
		// false, so ongoWebsite and onWebview never take the auto-login route.
		if ("1".equals(mHotelGroup.getIf_supportjslogin())) {
			tvAutotips.setText("自动登录官网");
			toggleBtn.setVisibility(View.VISIBLE);
			toggleBtn.setChecked("1".equals(mHotelGroup.getIf_allowjslogin()));
			mIsAutoLogin = toggleBtn.isChecked();
		} else {
			tvAutotips.setText("不支持自动登录官网");
			toggleBtn.setVisibility(View.GONE);
		}

		toggleBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Putting the toggle back after a failure sends nothing.
						if (isChecked == mIsAutoLogin) return;
						// Sends the new state as "1" or "0". mIsAutoLogin is left unchanged until
						// AutoLoginCallback reports back through the handler.
						mProgressDialog = ProgressUtils.showProgressDialog(
								mContext, "正在操作...", false);
						new HotelApi().GroupJsLoginSet(mId,
								isChecked ? "1" : "0", new AutoLoginCallback());
					}
				});

		/** checknum layout related code **/
		mLayoutChecknum = (RelativeLayout) findViewById(R.id.bind_checknum);
		mCheckpic = (ImageView) findViewById(R.id.iv_checknum);
		mChecknum = (EditText) findViewById(R.id.etchecknum);

		mLayoutprogress = (RelativeLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		mbtnSure = (Button) findViewById(R.id.bt_sure_checknum);
		mbtnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty code is rejected with a toast and no request is sent.
				if (!mChecknum.getText().toString().equals("")) {
					mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "验证中...")
							.sendToTarget();
					dismissInput();
					// Sends the group id from HotelGroup with the typed code and scope "all". The
					// code panel is hidden right away, so after a failure only the error dialog
					// from VerifyCardCallback2 remains.
					new HotelApi().verifyCard(String.valueOf(mHotelGroup
							.getId()), mChecknum.getText().toString(), "all",
							new VerifyCardCallback2());
					mLayoutChecknum.setVisibility(View.GONE);
				} else {
					showToast("验证码不能为空！");
				}
			}
		});

		mbtnCancel = (Button) findViewById(R.id.bt_cancel_checknum);
		mbtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mLayoutChecknum.setVisibility(View.GONE);
			}
		});

		// Fetches a new code picture. Integer.parseInt requires the group id to be decimal text
		// that fits in an int; otherwise the click throws before any request is made.
		mbtnSeeClear = (Button) findViewById(R.id.bt_cantseeclear);
		mbtnSeeClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progress.show();
				new HotelApi().getCardRefreshCode(Integer
						.parseInt(mHotelGroup.getId()), new ApiRequestCallback() {

					@Override
					public void onRequestParameters(String url,
							ApiParameters apiParameters) {
					}

					@Override
					public void onToastNetworkIssue() {
					}

					@Override
					public String getFromCache() {
						return null;
					}

					@Override
					public void onIOException(IOException e) {
						// Every outcome posts HANDER_REFRESH_HOTEL_PROGRESS with false, so the
						// dialog shown above closes whether the request fails or succeeds.
						mHandler.obtainMessage(
								HANDER_REFRESH_HOTEL_PROGRESS, false)
								.sendToTarget();
						Utils.showErrorDialog(mContext, mHandler,
								"刷新验证码失败");
					}

					@Override
					public void onError(ApiException e) {
						mHandler.obtainMessage(
								HANDER_REFRESH_HOTEL_PROGRESS, false)
								.sendToTarget();
						Utils.showErrorDialog(mContext, mHandler,
								"刷新验证码失败");
					}

					@Override
					public void onComplete(String response) {
						mHandler.obtainMessage(
								HANDER_REFRESH_HOTEL_PROGRESS, false)
								.sendToTarget();
						JSONObject json;
						try {
							// The response must be JSON with a "pic" field; otherwise the stack
							// trace is printed and the current picture stays.
							json = new JSONObject(response);
							mHandler.obtainMessage(REFRESH_CODE,
									json.getString("pic")).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}
		});

		LayoutInflater.from(this);
		ll_Transparency = (LinearLayout) findViewById(R.id.hoteldetail_transparency);
		mbtnPhone = (Button) findViewById(R.id.btn_phone);
		ll_DeleteEdit = (LinearLayout) findViewById(R.id.ll_deleteedit);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText(mHotelGroup.getName());
		mBtnLike = (ImageButton) findViewById(R.id.btn_like);
		isSub = (TextView) findViewById(R.id.subtext);
		// Run now so the button shows the group's initial subscription state before any request.
		refreshLike();

		ll_GroupDiscountLayout = (LinearLayout) findViewById(R.id.groupdiscount);
		ll_AllCouponLayout = (LinearLayout) findViewById(R.id.ll_allcoupons);
		tv_CouponNum = (TextView) findViewById(R.id.tv_couponnum);
		ll_PointChangeHistory = (LinearLayout) findViewById(R.id.ll_pointchangehistory);
		mCardno = (TextView) findViewById(R.id.cardno);
		outerCardno = (TextView) findViewById(R.id.outer_cardno);
		// Fills the card from the group's embedded data before initData's response arrives.
		refreshPoints();

		mRLShare = (RelativeLayout) findViewById(R.id.rl_share);
		BtnWechat = (ImageView) findViewById(R.id.wechat);
		BtnFriend = (ImageView) findViewById(R.id.friend);
		btnCancel = (Button) findViewById(R.id.cancelshare);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		rlWebview = (RelativeLayout) findViewById(R.id.rl_webview);
		webView = (WebView) findViewById(R.id.loginwebview);
		// Needs webView and progressBar assigned first.
		initWebView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on, because the login steps run as javascript: URLs.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// A cached copy is used whenever one exists, even a stale one, and the network is used
		// only on a miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.setHorizontalScrollBarEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides only at exactly 100 and reappears for any lower value, so each new
				// page shows it again.
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView, so onPageFinished keeps running the next
				// login script on each new page.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("javascriptjavascript", url);
				// Each finished page schedules at most one script, the one at index count. count
				// is advanced immediately, not when the delayed script runs.
				final int size = jss.size();
				if (count < size) {
					final SingleJs js = getJs(count);
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							String mJavascript;
							// The "${card_password}" placeholder is replaced by the card password
							// decrypted with PreferenceManager's key, so jsLogin must already hold
							// a response.
							if (js.getJs().contains("${card_password}")) {
								mJavascript = js.getJs().replace(
										"${card_password}",
										AES.decryptString(
												jsLogin.getCard_password(),
												PreferenceManager
														.getEncryption_key()));
							} else {
								mJavascript = js.getJs();
							}

							webView.loadUrl("javascript:" + mJavascript);
							// log the script template, never the filled-in password
							Log.i("javascriptjavascript", js.getJs() + "--"
									+ count + "--" + js.getWait_time());
						}
					}, Integer.parseInt(js.getWait_time() + "000"));
					count++;
				}

			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so that page never finishes.
				handler.cancel();
			}
		});
	}

	private SingleJs getJs(int count) {
		SingleJs js = null;
		// Guards both a missing list and an index past its end; the caller must handle the null
		// result.
		if (jss != null && count < jss.size())
			js = jss.get(count);
		return js;
	}

	@Override
	protected void initData() {
		// One request fetches news, coupons, points and stay for mId; PointsStayinfosCallback
		// merges the result and redraws the content.
		new HotelApi().getNewsCouponsPointsStayinfos(mId,
				new PointsStayinfosCallback());
	}

	/**
	 * Dismisses the switch dialog and hands the outcome to the handler, which updates mIsAutoLogin
	 * or reverts the switch.
	 */
	class AutoLoginCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			mHandler.sendEmptyMessage(HANDLER_REFRESH_AUTOLOGIN_SUCCESS);
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			mHandler.sendEmptyMessage(HANDLER_REFRESH_AUTOLOGIN_FAIL);
		}

	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is hidden and destroyed before super.onDestroy, so no page keeps running
			// after the activity is gone.
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class PostHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDER_REFRESH_HOTEL:
				// 刷新界面内容
				refreshContent();
				break;
			case HANDER_REFRESH_HOTEL_PROGRESS: {
				// obj must be a Boolean; a missing value would fail at unboxing.
				boolean show = (Boolean) msg.obj;
				if (show) {
					progress.show();
				} else {
					progress.dismiss();
				}
			}
				break;
			case HANDLER_SHOW_PROGRESS: {
				// sendEmptyMessage leaves obj null, and TextUtils.isEmpty(null) is true, so
				// callers such as onFavorite get the default operating text. A dialog already
				// showing only has its text replaced.
				String message = (String) msg.obj;
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(message);
				} else {
					if (TextUtils.isEmpty(message)) {
						message = mContext.getString(R.string.operating);
					}
					mProgressDialog = ProgressUtils.showProgressDialog(
							mContext, message, false);
				}
			}
				break;
			case HANDER_REFRESH_POINTS:
				progress.dismiss();
				refreshPoints();
				break;
			case HANDLER_REFRESH_LIKE:
				refreshLike();
				break;
			case HANDLER_CHECK_PIC:
				// Opens the code panel with an empty input and loads the picture URL saved by
				// VerifyCardCallback.
				mLayoutChecknum.setVisibility(View.VISIBLE);
				mChecknum.setText("");
				progress.dismiss();
				mImageLoader.displayImage(mPicurl, mCheckpic);
				break;
			case REFRESH_CODE:

				String pic = (String) msg.obj;
				mImageLoader.displayImage(pic, mCheckpic);
				break;
			case HANDLER_SHARE:
				ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
				// arg1 selects the target: 0, 1 and 2 come from shareWay, and 3 is the email
				// branch. The progress dialog from shareWay is closed first.
				boolean result = false;
				// A failed download leaves bitmap null, so the bundled small logo is used instead.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.logo_small);
				}
				switch (msg.arg1) {
				case 0:
					result = ShareUtil.share2Weixin("http://app.example/dl",
							mHotelGroup.getName(), "我刚在卡游APP上领取了"
									+ mHotelGroup.getName() + "旗下的"
									+ mHotelGroup.getCardpoint().getCardlevel()
									+ "会员卡，你还等什么？立即下载：http://app.example/dl",
							bitmap);

					if (!result) {
						showToast(R.string.share_failed);
					}
					break;
				case 1:
					result = ShareUtil.share2PengYou("http://app.example/dl",
							"我刚在卡游APP上领取了"
									+ mHotelGroup.getName()
									+ "旗下的"
									+ mHotelGroup.getCardpoint().getCardlevel()
									+ "会员卡，你还等什么？立即下载：http://app.example/dl",
							bitmap);
					// This branch shows a different toast from the others when sharing fails.
					if (!result) {
						showToast(R.string.share_weixin_old);
					}
					break;
				case 2:
					String text = "#卡游在握，得益无穷#我刚在卡游APP上领取"
							+ mHotelGroup.getName()
							+ "旗下的"
							+ mHotelGroup.getCardpoint().getCardlevel()
							+ "会员卡，你还等什么？立即下载：http://app.example/dl"
							+ "（我在@示例账号 发现新精彩）";
					result = ShareUtil.share2Weibo(mContext, text, bitmap);
					if (!result) {
						showToast(R.string.share_failed);
					}
					break;
				case 3:
					// The email branch sends no image: the subject is the group name and the body
					// is mTag followed by name and description.
					ShareUtil.share2Email(mContext, mHotelGroup.getName(),
							mTag + mHotelGroup.getName()
									+ mHotelGroup.getDesc());
					break;
				default:
					break;
				}

				break;
			case HANDER_REFRESH_BTN_REFRESH:
				// The refresh button is visible only when a card point exists and the group is
				// bound ("1"); HANDLER_SHOW_REFRESHBTN below applies the same test.
				if (mCardPoint == null
						|| !"1".equals(mHotelGroup.getIf_binded()))
					btn_Refresh.setVisibility(View.GONE);
				else
					btn_Refresh.setVisibility(View.VISIBLE);
				break;
			case HANDLER_SHOW_REFRESHBTN:
				if (mCardPoint == null
						|| !"1".equals(mHotelGroup.getIf_binded()))
					btn_Refresh.setVisibility(View.GONE);
				else
					btn_Refresh.setVisibility(View.VISIBLE);
				break;
			case HANDLER_LOGIN_WEBVIEW:
				// Hands the login response to a separate web view activity instead of this
				// screen's WebView.
				Intent intent = new Intent(mContext,
						CardDetailWebViewActivity.class);
				intent.putExtra("JsLogin", jsLogin);
				startActivity(intent);
				break;
			case HANDLER_DISMISS_PROGRESS:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case HANDLER_REFRESH_AUTOLOGIN_SUCCESS:
				// mIsAutoLogin still holds the old state here, so the toast is chosen from it: an
				// old value of true means the switch was just turned off.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (mIsAutoLogin) {
					showToast(R.string.card_details_unautologin_success);
				} else {
					showToast(R.string.card_details_autologin_success);
				}

				// The confirmed state is read back from the switch and copied into the opened card
				// so the card list sees it too.
				mIsAutoLogin = toggleBtn.isChecked();

				HotelGroup card = CardPackageFragment.openedCard();
				if (card != null)
					card.setIf_allowjslogin(mIsAutoLogin ? "1" : "0");
				if (mIsAutoLogin) {
					TCAgent.onEvent(CardHotelDetailsActivity.this, "卡包", "自动登录开");
				} else {
					TCAgent.onEvent(CardHotelDetailsActivity.this, "卡包", "自动登录关");
				}
				break;

			case HANDLER_REFRESH_AUTOLOGIN_FAIL:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Puts the switch back to the last confirmed state.
				toggleBtn.setChecked(mIsAutoLogin);
				if (mIsAutoLogin) {
					showToast(R.string.card_details_unautologin_fail);
					TCAgent.onEvent(CardHotelDetailsActivity.this, "卡包", "自动登录开");
				} else {
					showToast(R.string.card_details_autologin_fail);
					TCAgent.onEvent(CardHotelDetailsActivity.this, "卡包", "自动登录关");
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles verifyCard without a code, as sent by onRefresh.
	 */
	class VerifyCardCallback extends ApiRequestImpl<BindCard> {

		@Override
		public TypeReference<BindCard> getTypeReference() {
			return new TypeReference<BindCard>() {
			};
		}

		@Override
		public void onSuccess(BindCard response) {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			mPicurl = response.getPic();
			// A non-empty picture URL means the server asks for a code, so the code panel opens
			// instead of loading points.
			if (!"".equals(mPicurl)) {
				mHandler.sendEmptyMessage(HANDLER_CHECK_PIC);
			} else {
				mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "刷新中...")
						.sendToTarget();
				// When no code is needed, points are fetched straight away and
				// GetGroupPointsStayinfosCallback redraws the card.
				new HotelApi().getGroupPointsStayinfos(mId,
						new GetGroupPointsStayinfosCallback());
			}
		}

		@Override
		public void onFailed(String message) {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			// An empty failure message is replaced by the default points error text.
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.card_details_getpoint_error);
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}

		@Override
		public void onToastNetworkIssue() {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			showToast("您的网络不给力哦，请稍后再试");
		}

	}

	/**
	 * Handles the verifyCard call that carries the typed code.
	 */
	class VerifyCardCallback2 extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			// The progress text changes to the refreshing message instead of closing;
			// GetGroupPointsStayinfosCallback dismisses the dialog later.
			mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "刷新中...")
					.sendToTarget();
			new HotelApi().getGroupPointsStayinfos(String.valueOf(mId),
					new GetGroupPointsStayinfosCallback());
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.card_details_getpoint_error);
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

	public void onExchange(View v) {
		if (mHotelGroup != null) {
			// Types "1" and "2" open the compute screen with that same type.
			if ("1".equals(mHotelGroup.getType())) {
				Intent intent = new Intent(mContext,
						HotelPointComputeActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			} else if ("2".equals(mHotelGroup.getType())) {
				Intent intent = new Intent(mContext,
						HotelPointComputeActivity.class);
				intent.putExtra("type", "2");
				startActivity(intent);
			} else {
				// Any other type sets the static flag and closes this screen.
				goComputeFragment = true;
				finish();
			}
		}
	}

	/**
	 * Set only by onExchange here.
	 */
	public static boolean goComputeFragment = false;

	public void onShare(View v) {
		// Experience logins see a notice instead of the share panel; onRefresh, onFavorite,
		// onComment and onDelete use the same guard.
		if (LoginActivity.isExperienceLogin) {
			showExperienceText();
		} else {
			if (mHotelGroup != null) {
				mRLShare.setVisibility(View.VISIBLE);
				mRLShare.startAnimation(animationup);
			}
		}
	}

	public void onCloseShare(View v) {
		// Hidden at once; the slide-down animation runs on the hidden panel.
		mRLShare.setVisibility(View.GONE);
		mRLShare.startAnimation(animationdown);
	}

	public void onShareWeChat(View v) {
		// The indices 0, 1 and 2 must match the HANDLER_SHARE cases.
		shareWay(0);
	}

	public void onSharePenYou(View v) {
		shareWay(1);
	}

	public void onShareWeiBo(View v) {
		shareWay(2);
	}

	public void onCouponDetails(View v) {
		// Cleared so the coupon screens know they were not opened from the account page.
		MyCouponActivity.isFromMyAccount = false;
		Intent intent = new Intent(mContext, CouponDetailsActivity.class);
		intent.putExtra(EXTRA_IS_BINDED, mHotelGroup
				.getIf_binded().equals("1"));
		intent.putExtra(EXTRA_HOTEL_ID, mId);
		intent.putExtra(EXTRA_COUPON_ISFROMHOTELGROUP, true);
		// Opens the first coupon with an empty series number; with none, the tap does nothing.
		// index is that coupon's position in mGroupConpons, or -1 if it is absent.
		if (mCanConpons.size() > 0) {
			intent.putExtra("coupon",
					mCanConpons.get(0));
			index = mGroupConpons.indexOf(mCanConpons.get(0));
			intent.putExtra(EXTRA_COUPON_INDEX, index);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Index of the next login script for the WebView client; onWebview resets it to 0.
	 */
	int count = 0;
	int index = -1;

	public void onAllCoupons(View v) {
		TCAgent.onEvent(this, "卡包", "查看所有优惠劵");
		Intent intent = new Intent(mContext, CouponListActivity.class);
		intent.putExtra(EXTRA_HOTEL_ID, mId);
		intent.putExtra(EXTRA_IS_BINDED, mHotelGroup.getIf_binded()
				.equals("1"));
		MyCouponActivity.isFromMyAccount = false;
		startActivity(intent);
	}

	public void onShow(View v) {
		TCAgent.onEvent(this, "卡包", "电话跳转");
		// The button text is replaced only when a number exists; otherwise the layout's own text
		// stays.
		if (!"".equals(mHotelGroup.getCall())) {
			mbtnPhone.setText("热线电话：" + mHotelGroup.getCall());
		}
		ll_Transparency.setVisibility(View.VISIBLE);
	}

	public void onHide(View v) {
		ll_Transparency.setVisibility(View.GONE);
	}

	public void onEdit(View v) {
		// Opens the bind screen for this group with FROM_DETAIL set; onResume picks up a
		// successful bind through BindCreditCardActivity.bindSuccess.
		Intent bindcard = new Intent(mContext, BindCreditCardActivity.class);
		bindcard.putExtra(CardHotelDetailsActivity.EXTRA_MEMBER_GROUPNAME,
				mHotelGroup.getName());
		bindcard.putExtra(CardHotelDetailsActivity.EXTRA_HOTEL_ID, mId);
		bindcard.putExtra(CardHotelDetailsActivity.FROM_DETAIL, true);
		startActivity(bindcard);
	}

	public void onRefresh(View v) {
		if (LoginActivity.isExperienceLogin) {
			showExperienceText();
		} else {
			if (mHotelGroup != null) {
				mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "验证中...")
						.sendToTarget();
				// Verifies without a code; VerifyCardCallback decides between the code panel and a
				// direct points refresh.
				new HotelApi()
						.verifyCard(mId, "all", new VerifyCardCallback());
			}
		}
	}

	public void onWillCall(View v) {
		if (mHotelGroup != null) {
			String phone = mHotelGroup.getCall();
			// An empty number only shows a toast. Otherwise ACTION_CALL dials at once, which on
			// Android needs the CALL_PHONE permission.
			if (TextUtils.isEmpty(phone)) {
				showToast(R.string.card_details_no_tel);
			} else {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + mHotelGroup.getCall()));
				startActivity(callIntent);
				ll_Transparency.setVisibility(View.GONE);
			}
		}
	}

	public void onFavorite(View v) {
		if (LoginActivity.isExperienceLogin) {
			showExperienceText();
		} else {
			// Needs both a loaded group and a logged-in user.
			if (mHotelGroup != null
					&& KaZhuApplication.getContext()
							.checkUserLogin(mContext)) {
				mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
				// Adds or removes the subscription according to the current flag; LikeCallback
				// flips the flag only when the call succeeds.
				if (!mHaveFavorite) {
					new UserApi().addSubscription(
							new StringBuilder("" + mHotelGroup.getId())
									.toString(), new LikeCallback());
				} else {
					new UserApi().deleteSubscription(
							new StringBuilder(mHotelGroup.getId() + "")
									.toString(), new LikeCallback());
				}
			}
		}
	}

	public void onComment(View v) {
		if (LoginActivity.isExperienceLogin) {
			showExperienceText();
		} else {
			if (mHotelGroup != null
					&& KaZhuApplication.getContext()
							.checkUserLogin(mContext)) {
				Intent commentIntent = new Intent(mContext,
						CommentListActivity.class);
				commentIntent.putExtra("id",
						String.valueOf(mHotelGroup.getId()));
				// The comment list is opened with type 2 and the group id.
				commentIntent.putExtra("type", 2);
				startActivity(commentIntent);
			}
		}
	}

	public void onCancel(View v) {
		finish();
	}

	public void onInfo(View v) {
		if (mHotelGroup != null) {
			Intent intent = new Intent(mContext, CardDetailsActivity.class);
			intent.putExtra(EXTRA_HOTEL_ID, mId);
			startActivity(intent);
		}
	}

	public void onGoGroupIntro(View v) {
		if (mHotelGroup != null) {
			TCAgent.onEvent(this, "卡包", "品牌介绍-集团介绍");
			Intent intent = new Intent(mContext, GroupIntroductionActivity.class);
			intent.putExtra("groupid",
					mHotelGroup.getId());
			intent.putExtra("groupname",
					mHotelGroup.getName());
			intent.putExtra("groupcall",
					mHotelGroup.getCall());
			intent.putExtra("grouptype",
					mHotelGroup.getType());
			intent.putExtra("groupweb",
					mHotelGroup.getLink());
			intent.putExtra("desc",
					mHotelGroup.getDesc());
			intent.putExtra("img",
					mHotelGroup.getImg());
			intent.putExtra("isadd",
					mHotelGroup.getIfCollection());
			intent.putExtra("brands",
					(Serializable) mHotelGroup.getBrands());
			startActivity(intent);
		}
	}

	public void onMemberBenifit(View v) {
		TCAgent.onEvent(this, "卡包", "会员权益");
		Intent intent = new Intent(mContext, CardDetailsActivity.class);
		intent.putExtra(EXTRA_HOTEL_ID, mId);
		startActivity(intent);
		overridePendingTransition(R.anim.intent_up, R.anim.zeroalpha);
	}

	public void onApply(View v) {
		if (mHotelGroup != null) {
			Intent webViewIntent = new Intent(mContext, WebViewActivity.class);
			webViewIntent.setData(Uri.parse(mHotelGroup.getLink()));
			startActivity(webViewIntent);
		}

	}

	public void onGoMemberLine(View v) {
		if (mHotelGroup != null) {
			Intent webViewIntent = new Intent(mContext, WebViewActivity.class);
			webViewIntent.setData(Uri.parse(mHotelGroup.getMemberlink()));
			startActivity(webViewIntent);
		}
	}

	public void ongoWebsite(View v) {
		if (mHotelGroup != null) {
			TCAgent.onEvent(this, "卡包", "官网跳转");
			// The auto-login route is taken only when the group supports it and the switch is
			// confirmed on; otherwise the group's link opens in a plain web view.
			if ("1".equals(mHotelGroup.getIf_supportjslogin()) && mIsAutoLogin) {
				new HotelApi().GroupJsLogin(mHotelGroup.getId(),
						PreferenceManager.getKy_app_id(), new getJsLogin());
			} else {
				Intent webViewIntent = new Intent(mContext,
						WebViewActivity.class);
				webViewIntent.setData(Uri.parse(mHotelGroup.getLink()));
				startActivity(webViewIntent);

			}
		}

	}

	public void onDelete(View v) {
		if (LoginActivity.isExperienceLogin) {
			showExperienceText();
		} else {
			if (mHotelGroup != null) {
				AlertDialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle(R.string.dialog_title_tip)
						.setMessage(R.string.card_details_delete_confirm)
						.setNegativeButton(R.string.button_cancel, null)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
										// Long.parseLong requires the group id to be numeric text.
										// On success DelHotelCallback closes the screen.
										new HotelApi().delHotelById(Long
												.parseLong(mHotelGroup.getId()),
												new DelHotelCallback());
									}
								}).create();
				alertDialog.show();
			}
		}
	}

	public void onBigCard(View v) {
		// Debounces the zoom screen: a second tap within 300 ms of the last one is ignored.
		// Example: taps at 0 ms and 100 ms open the screen once.
		if (canClick) {
			canClick = false;
			TCAgent.onEvent(this, "卡包", "积分放大操作");
			Intent intent = new Intent(mContext, CardNumZoomActivity.class);
			intent.putExtra("groupname",
					mHotelGroup.getName());
			intent.putExtra("cardnum",
					mCardPoint.getCardno());
			startActivity(intent);
			overridePendingTransition(R.anim.scale_anim, 0);

		}
		// Called on every tap, so each tap schedules its own re-enable.
		canClick();
	}

	private boolean canClick = true;

	/**
	 * Re-enables onBigCard after 300 ms through a Handler bound to the calling thread.
	 */
	private void canClick() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				canClick = true;
			}

		}, 300);

	}

	public void onCardPic(View v) {
		if (mCardPoint != null) {
			Intent intent = new Intent(mContext, CardHotelDetailsPicActivity.class);
			intent.putExtra("image", mCardPoint.getCardimage());
			startActivity(intent);
		}
	}

	public void onFindHotel(View v) {
		Intent intent = new Intent(mContext, FindHotelActivity.class);
		intent.putExtra("hotel", mHotelGroup);
		startActivity(intent);
	}

	public void onDismissBig(View v) {
		rlBigCard.setVisibility(View.GONE);
	}

	public void onWebview(View v) {
		// Resetting count makes the login scripts start from the first one.
		count = 0;
		if (mHotelGroup != null) {
			// Nothing is requested unless auto-login is confirmed on; getJsLogin then opens the
			// login web view screen.
			if (mIsAutoLogin) {
				new HotelApi().GroupJsLogin(mHotelGroup.getId(),
						PreferenceManager.getKy_app_id(), new getJsLogin());
			}
		}
	}

	private void shareWay(final int which) {
		// With a logo, a color variant is downloaded on a background thread; without one, the
		// bundled logo is used and the share message is posted at once.
		if (mHotelGroup.getLogo() != null) {
			mProgressDialog = ProgressUtils.showProgressDialog(mContext,
					"正在获取数据", false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The last four characters of the logo URL are dropped and "_color.jpg" is
					// appended: "a/logo.png" becomes "a/logo_color.jpg". A logo shorter than four
					// characters throws here.
					String url = mHotelGroup.getLogo().substring(
							0,
							mHotelGroup.getLogo().length() - 4);
					url = url + "_color.jpg";
					URL myFileUrl;
					HttpURLConnection conn = null;
					InputStream is = null;
					try {
						myFileUrl = new URL(url);
						conn = (HttpURLConnection) myFileUrl
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						is = conn.getInputStream();
						// decodeStream returns null for data it cannot decode, and the
						// HANDLER_SHARE case then falls back to the bundled logo.
						bitmap = BitmapFactory.decodeStream(is);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
						// Posted from finally, so the share still runs and the progress dialog
						// still closes when the download fails.
						Message msg = new Message();
						msg.arg1 = which;
						msg.what = HANDLER_SHARE;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			// Decoded here on the calling thread, because no download is needed.
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo_small);
			Message msg = new Message();
			msg.arg1 = which;
			msg.what = HANDLER_SHARE;
			mHandler.sendMessage(msg);
		}
	}

	private void showSelectPictureDialog() {
		// Item positions 0 to 2 follow the same order as shareWay's indices, so the handler's
		// share cases apply unchanged.
		String[] items = { getString(R.string.share_weixin),
				getString(R.string.share_friends),
				getString(R.string.share_weibo) };
		AlertDialog alartDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.share_title))
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, final int which) {
						if (mHotelGroup.getLogo() != null) {
							mProgressDialog = ProgressUtils.showProgressDialog(
									mContext, "正在获取数据", false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									String url = mHotelGroup
											.getLogo()
											.substring(
													0,
													mHotelGroup
															.getLogo()
															.length()
															- 4);
									// Same URL rule as shareWay: drop the last four characters and
									// append "_color.jpg".
									url = url + "_color.jpg";
									URL myFileUrl;
									try {
										myFileUrl = new URL(url);
										HttpURLConnection conn = (HttpURLConnection) myFileUrl
												.openConnection();
										conn.setDoInput(true);
										conn.connect();
										InputStream is = conn
												.getInputStream();
										bitmap = BitmapFactory
												.decodeStream(is);
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										// Posted from finally, so the share runs even when the
										// download fails.
										Message msg = new Message();
										msg.arg1 = which;
										msg.what = HANDLER_SHARE;
										mHandler.sendMessage(msg);
									}
								}
							}).start();
						} else {
							bitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.logo_small);
							Message msg = new Message();
							msg.arg1 = which;
							msg.what = HANDLER_SHARE;
							mHandler.sendMessage(msg);
						}

					}
				}).create();
		alartDialog.show();
	}

	public void onGoDiscountList(View v) {
		TCAgent.onEvent(this, "卡包", "查看所有优惠信息");
		Intent intent = new Intent(mContext, GroupDiscountListActivity.class);
		// Passes the whole news list; buildDiscount shows at most three items here.
		intent.putExtra("news",
				(Serializable) mNewsCouponsPointsStayinfos.getNews());
		intent.putExtra("mId", mId);
		intent.putExtra("mHaveFavorite", mHaveFavorite);
		intent.putExtra("groupName",
				mHotelGroup.getName());
		startActivity(intent);

	}

	private void buildDiscount() {
		// Old rows are removed first, so redrawing never duplicates items.
		ll_GroupDiscountLayout.removeAllViews();
		// A null holder, a null list or an empty list hides the whole section.
		if (mNewsCouponsPointsStayinfos == null
				|| mNewsCouponsPointsStayinfos.getNews() == null
				|| mNewsCouponsPointsStayinfos.getNews().size() == 0) {
			ll_GroupDiscountLayout.setVisibility(View.GONE);
			return;
		} else {
			ll_GroupDiscountLayout.setVisibility(View.VISIBLE);
		}
		// At most three rows: five news items show the first three, and two items show both.
		if (mNewsCouponsPointsStayinfos.getNews().size() >= 3)
			for (int i = 0; i < 3; i++) {
				createSingleDiscount(i);
			}
		else {
			for (int i = 0; i < mNewsCouponsPointsStayinfos.getNews().size(); i++) {
				createSingleDiscount(i);
			}
		}
	}

	private void createSingleDiscount(int i) {
		RelativeLayout discount = (RelativeLayout) mInflater.inflate(
				R.layout.carddetail_discount, null);

		TextView title = (TextView) discount.findViewById(R.id.tv_title);
		ImageView time_iamge = (ImageView) discount
				.findViewById(R.id.time_iamge);
		ImageView detailLogo = (ImageView) discount
				.findViewById(R.id.detaillogo);
		TextView activestatus_content = (TextView) discount
				.findViewById(R.id.activestatus_content);
		TextView source = (TextView) discount.findViewById(R.id.source);

		// i must be a valid index into the news list; buildDiscount keeps it below the list size.
		final News singleNew = mNewsCouponsPointsStayinfos.getNews().get(i);

		title.setText(singleNew.getTitle());
		activestatus_content
				.setText(singleNew.getActivestatus().getContent());
		// The status color arrives without a '#': "ff0000" becomes "#ff0000". Text that
		// Color.parseColor cannot read throws.
		activestatus_content.setTextColor(Color.parseColor("#"
				+ singleNew.getActivestatus().getColor()));
		source.setText(singleNew.getSource());

		// 设置折扣的符合
		switch (Integer.parseInt(singleNew.getLogoUrlType())) {
		// logoUrlType must be integer text; 0 to 4 pick an icon and any other value leaves the
		// layout's default image.
		case 0:
			detailLogo.setImageResource(R.drawable.detailother);
			break;
		case 1:
			detailLogo.setImageResource(R.drawable.detaildiscount);
			break;
		case 2:
			detailLogo.setImageResource(R.drawable.detailactivity);
			break;
		case 3:
			detailLogo.setImageResource(R.drawable.detailinfo);
			break;
		case 4:
			detailLogo.setImageResource(R.drawable.detailexp);
			break;
		default:
			break;
		}
		// 设置活动时间
		time_iamge.setVisibility(View.VISIBLE);
		// Status 0 and unknown values hide the clock; 1, 2 and 3 show black, green and red clocks;
		// 4 shows green and greys the title.
		switch (singleNew.getActivestatus().getStatus()) {
		case 0:
			time_iamge.setBackgroundDrawable(null);
			time_iamge.setVisibility(View.INVISIBLE);
			break;
		case 1:
			time_iamge.setVisibility(View.VISIBLE);
			time_iamge.setBackgroundResource(R.drawable.icon_time_black);
			break;
		case 2:
			time_iamge.setVisibility(View.VISIBLE);
			time_iamge.setBackgroundResource(R.drawable.icon_time_green);
			break;
		case 3:
			time_iamge.setVisibility(View.VISIBLE);
			time_iamge.setBackgroundResource(R.drawable.icon_time_red);
			break;
		case 4:
			time_iamge.setVisibility(View.VISIBLE);
			time_iamge.setBackgroundResource(R.drawable.icon_time_green);
			title.setTextColor(Color.GRAY);
			break;
		default:
			time_iamge.setBackgroundDrawable(null);
			time_iamge.setVisibility(View.INVISIBLE);
			break;
		}
		discount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty URL makes the row do nothing when tapped.
				if (!"".equals(singleNew.getUrl())) {
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.setData(Uri.parse(singleNew.getUrl()));
					startActivity(intent);
				}
			}

		});
		ll_GroupDiscountLayout.addView(discount);
	}

	/**
	 * The content container becomes visible only here, so while the initData request is unanswered
	 * or after it fails it stays hidden.
	 */
	private void refreshContent() {
		buildDiscount();
		refreshCoupon();
		refreshLike();
		refreshPoints();
		rlallcontent.setVisibility(View.VISIBLE);
	}

	/**
	 * Merges the initData response into the screen state and triggers the full redraw.
	 */
	class PointsStayinfosCallback extends
			ApiRequestImpl<NewsCouponsPointsStayinfos> {

		@Override
		public TypeReference<NewsCouponsPointsStayinfos> getTypeReference() {
			return new TypeReference<NewsCouponsPointsStayinfos>() {
			};
		}

		@Override
		public void onSuccess(NewsCouponsPointsStayinfos response) {
			mNewsCouponsPointsStayinfos = response;
			// When the card is bound and already has a holder name, the response's stay is
			// replaced with the group's stay.
			if (mCardPoint != null && !"".equals(mCardPoint.getHolder_name())
					&& "1".equals(mHotelGroup.getIf_binded())) {
				mNewsCouponsPointsStayinfos.setStay(mHotelGroup.getStay());
			}
			if (mNewsCouponsPointsStayinfos != null) {
				// When the card is bound but points are missing or have no holder name, the
				// response's card point and changes are used and mirrored into the opened card in
				// the card package.
				if ((mCardPoint == null || "".equals(mCardPoint.getHolder_name()))
						&& "1".equals(mHotelGroup.getIf_binded())) {
					addPointRefreshCardpacket = true;
					mCardPoint = mNewsCouponsPointsStayinfos.getCardpoint();
					mPointChangeList = mNewsCouponsPointsStayinfos.getChanges();
					HotelGroup hotel = CardPackageFragment.openedCard();
					if (hotel != null) {
						hotel.setCardpoint(mCardPoint);
						hotel.setStay(mNewsCouponsPointsStayinfos.getStay());
						hotel.setChanges(mPointChangeList);
					}
				}
				mGroupConpons = mNewsCouponsPointsStayinfos.getCoupons();
				// A missing coupon list becomes an empty one, so refreshCoupon can iterate it.
				if (mGroupConpons == null) {
					mGroupConpons = new ArrayList<Coupon>();
				}
			}
			// The refresh button is updated before the content is redrawn.
			mHandler.sendEmptyMessage(HANDLER_SHOW_REFRESHBTN);
			mHandler.sendEmptyMessage(HANDER_REFRESH_HOTEL);
		}

		@Override
		public void onFailed(String message) {
			// On failure only the refresh button state is updated; both messages apply the same
			// visibility test.
			mHandler.sendEmptyMessage(HANDER_REFRESH_BTN_REFRESH);
			mHandler.sendEmptyMessage(HANDLER_SHOW_REFRESHBTN);
		}
	}

	/**
	 * Coupons from mCanConpons that still have stock, rebuilt by CanGetCouponlist.
	 */
	private List<Coupon> mCanGetConpons;

	private void refreshCoupon() {
		// Order matters: the second filter reads the list the first one builds.
		CanCouponlist();
		CanGetCouponlist();

		// Both coupon panels hide when there are no coupons or none with stock; the all-coupons
		// row is only ever made visible here.
		if (mGroupConpons.size() == 0 || mCanGetConpons.size() == 0) {
			rlCoupon1.setVisibility(View.GONE);
			rlCoupon2.setVisibility(View.GONE);
		} else {
			// At most two coupons are shown, in list order.
			if (mCanGetConpons.size() >= 2) {
				rlCoupon1.setVisibility(View.VISIBLE);
				rlCoupon2.setVisibility(View.VISIBLE);
				bulidCoupon(1, mCanGetConpons.get(0));
				bulidCoupon(2, mCanGetConpons.get(1));
			} else if (mCanGetConpons.size() == 1) {
				rlCoupon1.setVisibility(View.VISIBLE);
				rlCoupon2.setVisibility(View.GONE);
				bulidCoupon(1, mCanGetConpons.get(0));
			}
			ll_AllCouponLayout.setVisibility(View.VISIBLE);
		}
	}

	private void bulidCoupon(int index, Coupon cp) {
		// Slot 1 fills the first panel and any other value fills the second.
		if (index == 1) {
			tv_coupon1name.setText(cp.getTitle());
			tv_coupon1time.setText(cp.getStart_time() + " - "
					+ cp.getEnd_time());
			mImageLoader.displayImage(cp.getLogo(), iv_coupon1);
		} else {
			tv_coupon2name.setText(cp.getTitle());
			tv_coupon2time.setText(cp.getStart_time() + " - "
					+ cp.getEnd_time());
			mImageLoader.displayImage(cp.getLogo(), iv_coupon2);
		}
	}

	private void CanCouponlist() {
		mCanConpons.clear();
		for (Coupon coupon : mGroupConpons) {
			// Only coupons with an empty series number are kept.
			if ("".equals(coupon.getSeries_num())) {
				mCanConpons.add(coupon);
			}
		}

	}

	private void CanGetCouponlist() {
		mCanGetConpons.clear();
		for (Coupon coupon : mCanConpons) {
			// Both values must be integer text; a coupon is kept only while maximum minus
			// collected is positive. Example: "10" and "10" give 0, so that coupon is dropped.
			if (Integer.parseInt(coupon.getMaximum())
					- Integer.parseInt(coupon.getCollected_num()) > 0) {
				mCanGetConpons.add(coupon);
			}
		}
	}

	/**
	 * Loads fresh points after a verify or a bind and pushes them into both this screen and the
	 * opened card.
	 */
	class GetGroupPointsStayinfosCallback extends
			ApiRequestImpl<GroupPointsStayinfos> {

		@Override
		public TypeReference<GroupPointsStayinfos> getTypeReference() {
			return new TypeReference<GroupPointsStayinfos>() {
			};
		}

		@Override
		public void onSuccess(GroupPointsStayinfos response) {
			// Set even when the response is null.
			addPointRefreshCardpacket = true;
			if (response != null) {
				mCardPoint = response.getCardpoint();
				mGroupPointsStayinfos = response;
				mPointChangeList = response.getChanges();
			}
			// Without points in the response or from earlier, the group's embedded card point is
			// used again.
			if (mCardPoint == null) {
				mCardPoint = mHotelGroup.getCardpoint();
			} else {
				HotelGroup hotel = CardPackageFragment.openedCard();
				if (hotel != null) {
					hotel.setCardpoint(mCardPoint);
					hotel.setStay(mGroupPointsStayinfos.getStay());
					hotel.setChanges(mPointChangeList);
				}
			}
			if (mGroupPointsStayinfos == null) {
				mGroupPointsStayinfos = new GroupPointsStayinfos();
			} else if (mGroupPointsStayinfos.getStay() != null) {
				mNewsCouponsPointsStayinfos.setStay(mGroupPointsStayinfos
						.getStay());
			}
			// The dialog closes first, then the refresh button and the point fields are updated.
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);

			mHandler.sendEmptyMessage(HANDLER_SHOW_REFRESHBTN);
			mHandler.sendEmptyMessage(HANDER_REFRESH_POINTS);

		}

		@Override
		public void onFailed(String message) {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.card_details_getpoint_error);
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}

		@Override
		public void onToastNetworkIssue() {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			showToast("您的网络不给力哦，请稍后再试");
		}
	}

	/**
	 * Toggles the subscription state and keeps the local favorite record in step with it.
	 */
	class LikeCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			if (mHaveFavorite) {
				// The local favorite key is the id followed by the name: id "12" and name "Inn"
				// give "12Inn".
				FavoriteDao.deleteFavorite(new StringBuilder(mHotelGroup
						.getId() + "").append(mHotelGroup.getName())
						.toString());
				showToast(R.string.card_details_unsub_success);
			} else {
				FavoriteDao.updateCarHistory(new StringBuilder(mHotelGroup
						.getId() + "").append(mHotelGroup.getName()).toString(),
						"", "");
				showToast(R.string.card_details_sub_success);
			}
			// The flag flips only after the toasts, which depend on the old value.
			mHaveFavorite = !mHaveFavorite;
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LIKE);
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			if (mHaveFavorite) {
				showToast(R.string.card_details_unsub_failed);
			} else {
				showToast(R.string.card_details_sub_failed);
			}
		}
	}

	private void refreshLike() {
		if (mHaveFavorite) {
			mBtnLike.setImageResource(R.drawable.icon_subed);
			// The card list entry at cardIndex is kept in step; -1 means no entry is selected.
			if (CardPackageFragment.cardIndex != -1) {
				CardPackageFragment.mCardCollections.get(
						CardPackageFragment.cardIndex).setIfSubscription(1);
			}
			isSub.setText("已订阅");
		} else {
			mBtnLike.setImageResource(R.drawable.icon_subs);
			if (CardPackageFragment.cardIndex != -1) {
				CardPackageFragment.mCardCollections.get(
						CardPackageFragment.cardIndex).setIfSubscription(0);
			}
			isSub.setText("未订阅");
		}
	}

	public void onGoPointChart(View v) {
		// Same extras as onGoPointHistory except isChart, which is true here.
		TCAgent.onEvent(this, "卡包", "积分详情码表");
		Intent intent = new Intent(mContext, GroupPointActivity.class);
		intent.putExtra("stay",
				mNewsCouponsPointsStayinfos.getStay());
		intent.putExtra("changes",
				(Serializable) mPointChangeList);
		intent.putExtra("cardpoint", mCardPoint);
		intent.putExtra("tel",
				mHotelGroup.getCall());
		intent.putExtra("mid", mId);
		intent.putExtra("If_supportpointschange",
				mHotelGroup.getIf_supportpointschange());
		intent.putExtra("isChart", true);
		intent.putExtra("groupname", mHotelGroup.getName());
		intent.putExtra("color", mHotelGroup.getColor());
		intent.putExtra("cardimage",
				mHotelGroup.getLogo());
		startActivity(intent);
	}

	public void onGoPointHistory(View v) {
		Intent intent = new Intent(mContext, GroupPointActivity.class);
		intent.putExtra("stay",
				mNewsCouponsPointsStayinfos.getStay());
		intent.putExtra("changes",
				(Serializable) mPointChangeList);
		intent.putExtra("cardpoint", mCardPoint);
		intent.putExtra("tel",
				mHotelGroup.getCall());
		intent.putExtra("mid", mId);
		intent.putExtra("If_supportpointschange",
				mHotelGroup.getIf_supportpointschange());
		intent.putExtra("isChart", false);
		intent.putExtra("groupname", mHotelGroup.getName());
		intent.putExtra("color", mHotelGroup.getColor());
		intent.putExtra("cardimage",
				mHotelGroup.getLogo());
		startActivity(intent);
	}

	private void addPointdata() {
		// Only a bound card with point data changes these fields; otherwise they keep their
		// earlier text.
		if (mCardPoint != null && "1".equals(mHotelGroup.getIf_binded())) {
			// An empty holder name shows "-" in every point and card-number field.
			if ("".equals(mCardPoint.getHolder_name())) {
				tv_Point.setText("-");
				tv_PointType.setText("-");
				mCardno.setText("-");
				outerCardno.setText("-");
				cardNum.setText("-");
			} else {
				tv_Point.setText(mCardPoint.getPoints());
				tv_PointType.setText(mCardPoint.getPointtype());
				mCardno.setText("卡号  " + mCardPoint.getCardno());
				outerCardno.setText("卡号  " + mCardPoint.getCardno());
				cardNum.setText(mCardPoint.getCardno());
			}
		}
	}

	private void refreshPoints() {
		if (mCardPoint != null) {
			// An empty card image falls back to the image in the group's embedded card point.
			if (!"".equals(mCardPoint.getCardimage())) {
				mImageLoader.displayImage(mCardPoint.getCardimage(),
						iv_HotelCardBg);
			} else {
				mImageLoader.displayImage(mHotelGroup.getCardpoint()
						.getCardimage(), iv_HotelCardBg);
			}
		}
		if (mCardPoint != null && "1".equals(mHotelGroup.getIf_binded())) {
			addPointdata();
			rl_NoBindlayout.setVisibility(View.GONE);
			// Upgrade figures come only from the first stay entry, with the unit wrapped in
			// brackets; a missing or empty list hides the row.
			if (mNewsCouponsPointsStayinfos.getStay() != null
					&& mNewsCouponsPointsStayinfos.getStay().getStayinfos() != null
					&& mNewsCouponsPointsStayinfos.getStay().getStayinfos()
							.size() > 0) {
				ll_UpgradeInfo.setVisibility(View.VISIBLE);
				tv_savelevelvalue.setText(mNewsCouponsPointsStayinfos.getStay()
						.getStayinfos().get(0).getSavegrade_num());
				tv_uplevelvalue.setText(mNewsCouponsPointsStayinfos.getStay()
						.getStayinfos().get(0).getUpgrade_num());
				tv_savelevelsub.setText("("
						+ mNewsCouponsPointsStayinfos.getStay().getStayinfos()
								.get(0).getUnit() + ")");
				tv_uplevelsub.setText("("
						+ mNewsCouponsPointsStayinfos.getStay().getStayinfos()
								.get(0).getUnit() + ")");

			} else {
				ll_UpgradeInfo.setVisibility(View.GONE);
			}

		} else {
			rl_NoBindlayout.setVisibility(View.VISIBLE);
		}

		// The bind flags are set by the bind screens. Here the result is copied into the opened
		// card and both flags are cleared, so a later onResume does not fetch again.
		if (BindCreditCardActivity.bindSuccess || CouponBindActivity.bindSuccess) {
			HotelGroup hotel = CardPackageFragment.openedCard();
			if (hotel != null) {
				hotel.setCardpoint(mCardPoint);
				hotel.setIf_binded("1");
			}
			BindCreditCardActivity.bindSuccess = false;
			CouponBindActivity.bindSuccess = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case DIALOG_CALL_OWNER:
			String phone = mHotelGroup.getCall();
			dialog = new AlertDialog.Builder(mContext)
					.setTitle(R.string.dialog_title_tip)
					.setMessage(
							getString(R.string.card_details_no_tel_content,
									phone))
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent callIntent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:"
															+ mHotelGroup
																	.getCall()));
									startActivity(callIntent);
								}
							})
					.setNegativeButton(R.string.button_cancel, null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only "0" counts as unbound here; any other value shows the bound state.
		if (mHotelGroup.getIf_binded().equals("0")) {
			rl_NoBindlayout.setVisibility(View.VISIBLE);
			btn_Refresh.setVisibility(View.GONE);
		} else {
			// INVISIBLE keeps the space the panel takes, unlike GONE.
			rl_NoBindlayout.setVisibility(View.INVISIBLE);
			btn_Refresh.setVisibility(View.VISIBLE);
		}
		if (CardPackageFragment.canDelete) {
			ll_DeleteEdit.setVisibility(View.VISIBLE);
		} else {
			ll_DeleteEdit.setVisibility(View.INVISIBLE);
		}
		// A finished bind triggers a points fetch and marks the group bound at once; refreshPoints
		// clears the flags after the response.
		if (BindCreditCardActivity.bindSuccess || CouponBindActivity.bindSuccess) {
			mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "刷新中...")
					.sendToTarget();
			new HotelApi().getGroupPointsStayinfos(String.valueOf(mId),
					new GetGroupPointsStayinfosCallback());
			mHotelGroup.setIf_binded("1");
		}
		// After a coupon is collected elsewhere, the coupons are filtered again and the list is
		// copied into the opened card. The flag is not reset here.
		if (CouponDetailsActivity.isCollectOk) {
			refreshCoupon();
			HotelGroup card = CardPackageFragment.openedCard();
			if (card != null)
				card.setCoupons(mGroupConpons);
		}

	}

	public void dismissInput() {
		// Hides the soft keyboard only when some view has focus and the input method is active.
		if (getCurrentFocus() != null) {
			if (((InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE)).isActive()) {
				((InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Deletes the card from the package. On success it marks the deletion for CardPackageFragment
	 * and closes this screen.
	 */
	class DelHotelCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast(R.string.card_details_delete_success);
			CardPackageFragment.deleteCard = true;
			finish();
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast(R.string.card_details_delete_failed);
		}

	}

	/**
	 * Stores the login response in jsLogin before HANDLER_LOGIN_WEBVIEW hands it to the web view
	 * screen.
	 */
	class getJsLogin extends ApiRequestImpl<JsLogin> {

		@Override
		public TypeReference<JsLogin> getTypeReference() {
			return new TypeReference<JsLogin>() {
			};
		}

		@Override
		public void onSuccess(JsLogin response) {
			jsLogin = response;
			mHandler.sendEmptyMessage(HANDLER_LOGIN_WEBVIEW);
		}

		@Override
		public void onFailed(String message) {
			// An empty failure message is replaced by the default auto-login failure text.
			if (TextUtils.isEmpty(message)) {
				message = "自动登录失败!";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}

	}
}
