/*
 * Shows one coupon passed in as a serialized extra (title, image, validity, rules, collection
 * state and the merchants that accept it) and lets the user collect it, share it or phone a
 * merchant. onCreate reads the coupon and launch flags and sets the layout; the initViews and
 * initData overrides bind widgets and then fill them from mCoupon, so initViews has to run first
 * because initData uses the list view. Collecting goes through UserApi.collectCoupon, and its
 * callback stores the serial number and password, then posts messages to CouponHandler, which
 * toggles the progress dialog and redraws the collected state. Users who are not bound are sent to
 * CouponBindActivity first, and an OK result from it sets isBinded. The static isCollectOk is
 * reset on each create and read by over() on exit.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.MerchantListAdapter;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.CollectCoupon;
import com.bravanor.kazhu.net.json.Coupons;
import com.bravanor.kazhu.util.ListViewUtility;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.ShareUtil;
import com.bravanor.kazhu.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 优惠详情
 */
public class CouponDetailsActivity extends BaseActivity implements
		View.OnClickListener, MerchantListAdapter.PhoneClickCallback {
	/* 优惠详情界面需要的数据 */
	public static final String EXTRA_COUPON = "coupon";
	/**
	 * Coupon being shown. A saved instance state wins over the intent extra, so a recreated
	 * activity keeps the copy written in onSaveInstanceState.
	 */
	private Coupons.Coupon mCoupon = null; // 当前页面的COUPON
	/**
	 * Empty until CollectCouponCallback.onSuccess fills it; HANDER_REFRESH_VIEW then shows it.
	 */
	private String mCouponSerialnum = ""; // 领取到的优惠券序列号
	/**
	 * An empty value hides the password tag and text when the collected state is redrawn.
	 */
	private String mCouponSerialPassword = ""; // 领取到的优惠券序列号密码

	/* 界面控件 */
	private TextView mTvCouponName = null; // 标题
	private TextView mTvCouponValue = null; // 优惠券简介
	private ImageView mCouponImage = null; // 优惠券配图
	private LinearLayout mLayoutExpired = null; // 已过期图标
	private RelativeLayout mRlHasCollect = null; // 领取到优惠券后显示优惠券序列号等信息
	private TextView mTvCouponNum = null; // 优惠券序列号
	private TextView mTvCouponPassword = null; // 优惠券密码
	private TextView mTvCouponPasswordTag =null ; //优惠券密码标签
	private ImageView mIvHasCollect = null; // 领取状态，已领取、未领取
	private RelativeLayout mRlHasNotCollect = null; // 未领取到优惠券后显示的优惠券领取人数等信息
	private TextView mTvCollectNum = null; // 已领取人数
	private Button mBtnGetCoupon = null; // 领取优惠券按钮
	private TextView mTvTimetag = null; // 有效期标题
	private TextView mTvTime = null; // 有效时间
	/**
	 * false means the rules show at most 3 lines with the pull-down icon; true means up to 1000
	 * lines with the push-up icon.
	 */
	private boolean isopen = false; // 具体信息的展开折叠标志
	private TextView mTv_rules = null; // 规则
	private ImageButton mBtnOpen = null; // 展开按钮
	private ListView listview = null; // 商家列表
	private List<Coupons.Merchant> mMerchantList = null; // 商家数据
	private MerchantListAdapter mAdapter = null; // 商家列表adapter
	private LinearLayout mLayoutDial = null; // 拨号面板
	private Button mdial = null; // 拨号按钮
	private Button mdialcancel = null; // 取消按钮
	/**
	 * Set by onPhoneClick and read when the dial button builds its tel: URI.
	 */
	private String phone = ""; // 商家电话号码
	private ImageButton mBtnShare = null; // 分享按钮
	private ScrollView mScrollView = null; // scrollview

	private CouponHandler mHandler = null; // Handler
	/**
	 * Decides in over() whether leaving after a successful collect reopens CouponListActivity.
	 */
	private boolean isfromhotelgroup = false; // 优惠券是否从优惠券列表activity跳转而来
	/**
	 * Position of this coupon in CardHotelDetailsActivity.mGroupConpons, which onSuccess updates
	 * with the new serial; -1 when the extra is absent.
	 */
	private int index = -1; //优惠券列表索引
	/**
	 * Static, so it outlives this instance; onCreate resets it to false so a collect from an
	 * earlier detail screen is not counted.
	 */
	public static boolean isCollectOk = false; // 记录是否领取优惠成功
	private boolean isBinded = false; // 记录卡游是否绑定，未绑定需要跳到绑定界面
	private String hotelId = ""; // 点击的优惠券所属的酒店id
	public static final int HANDER_REFRESH = 1; // 刷新
	/**
	 * msg.obj must carry a Boolean: true shows or relabels the progress dialog, false dismisses
	 * it.
	 */
	private static final int HANDLER_REFRESH_PROGRESS = 2; // 进度条显示
	public static final int HANDER_REFRESH_VIEW = 3; // 刷新view
	/**
	 * While this is null, sharing falls back to the bundled logo_small bitmap.
	 */
	private File mPostImageFile = null; //分享图片相关
	/**
	 * Data string of the launching intent; it can be null when the intent carries no data. It is
	 * prefixed to the email share text.
	 */
	private String mTag = null; //分享文字
	private ProgressDialog mProgressDialog = null;

	/**
	 * Request code for CouponBindActivity, matched in onActivityResult.
	 */
	private static final int RESULT_BIND_CREDITCARD = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCoupon = (Coupons.Coupon) savedInstanceState.getSerializable(EXTRA_COUPON);
		} else {
			mCoupon = (Coupons.Coupon) getIntent().getSerializableExtra(EXTRA_COUPON);
		}
		// Launch flags are always read from the intent, even on recreation, because only the
		// coupon is saved in the bundle.
		mTag = getIntent().getDataString();
		mHandler = new CouponHandler();
		isCollectOk = false;
		isBinded = getIntent().getBooleanExtra("isbinded", false);
		hotelId = getIntent().getStringExtra("hotelid");
		index = getIntent().getIntExtra("couponindex", -1);
		isfromhotelgroup = getIntent().getBooleanExtra("isfromhotelgroup",
				false);
		// Layout is set last, after all the fields it may depend on are filled.
		setContentView(R.layout.activity_card_coupon_details); // 设置布局文件
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_COUPON, mCoupon);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCoupon = (Coupons.Coupon) savedInstanceState.getSerializable(EXTRA_COUPON);
	}

	/* 初始化布局控件 */
	@Override
	protected void initViews() {
		// 标题、按钮相关
		mCouponImage = (ImageView) findViewById(R.id.coupon_image);
		mTvCouponName = (TextView) findViewById(R.id.coupon_name);
		mTvCouponValue = (TextView) findViewById(R.id.coupon_value);
		mLayoutExpired = (LinearLayout) findViewById(R.id.ll_expired);
		mRlHasCollect = (RelativeLayout) findViewById(R.id.rl_hascollect);
		mTvCouponNum = (TextView) findViewById(R.id.coupon_num);
		mTvCouponPasswordTag = (TextView) findViewById(R.id.coupon_password_tag);
		mTvCouponPassword = (TextView) findViewById(R.id.coupon_password);
		mIvHasCollect = (ImageView) findViewById(R.id.ivhascollect);
		mRlHasNotCollect = (RelativeLayout) findViewById(R.id.rl_notcollect);
		mTvCollectNum = (TextView) findViewById(R.id.collectnum);
		mBtnGetCoupon = (Button) findViewById(R.id.btn_getcoupon);
		mBtnGetCoupon.setOnClickListener(this);
		mTvTimetag = (TextView) findViewById(R.id.ava_time_tag);
		mTvTime = (TextView) findViewById(R.id.ava_time);
		mTv_rules = (TextView) findViewById(R.id.tv_rules);
		// Starts collapsed, to match isopen being false.
		mTv_rules.setMaxLines(3);
		mTv_rules.setOnClickListener(this);
		mBtnOpen = (ImageButton) findViewById(R.id.btn_open);
		mBtnOpen.setOnClickListener(this);
		mBtnShare = (ImageButton) findViewById(R.id.btn_share);
		mBtnShare.setOnClickListener(this);
		mScrollView = (ScrollView) findViewById(R.id.coupondetails_scrollView);
		// This scroll can be undone by later layout, so onResume also posts HANDER_REFRESH to
		// scroll to the top again 50 ms later.
		mScrollView.scrollTo(0, 0);

		// listview相关
		listview = (ListView) findViewById(R.id.businesslistview);
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing ScrollView from intercepting this list's touches so the
				// nested list can scroll; returning false still lets the ListView handle the
				// event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// 拨号相关
		mMerchantList = new ArrayList<Coupons.Merchant>();
		mLayoutDial = (LinearLayout) findViewById(R.id.ll_dialnum);
		mLayoutDial.setOnClickListener(this);
		mdial = (Button) findViewById(R.id.dialnum);
		mdial.setOnClickListener(this);
		mdialcancel = (Button) findViewById(R.id.canceldial);
		mdialcancel.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Queues a scroll to the top 50 ms after each resume, handled by CouponHandler.
		super.onResume();
		// 滚动scrollview
		mHandler.sendEmptyMessageDelayed(HANDER_REFRESH, 50);
	}

	/* 初始化数据 */
	@Override
	protected void initData() {
		if (mCoupon != null) {
			mTvCouponName
					.setTextColor(ResourceUtil.praseColor(mCoupon.getTitle_color()));
			mTvCouponValue.setTextColor(ResourceUtil.praseColor(mCoupon
					.getShortname_color()));
			mTvTimetag
					.setTextColor(ResourceUtil.praseColor(mCoupon.getExpired_color()));
			mImageLoader.displayImage(mCoupon.getImg(), mCouponImage); // 优惠券配图

			// 显示控件
			if ("2".equals(mCoupon.getExpired())) { // 已过期的优惠券
				// An expired value of "2" marks the coupon as expired: the expired overlay shows,
				// the serial, password and tag turn dark grey, and the validity time is hidden.
				mLayoutExpired.setVisibility(View.VISIBLE);
				mTvCouponNum.setTextColor(getResources().getColor(
						R.color.gray_dark));
				mTvCouponPassword.setTextColor(getResources().getColor(
						R.color.gray_dark)); // 密码
				mTvCouponPasswordTag.setTextColor(getResources().getColor(
						R.color.gray_dark)); //密码标签
				mTvTime.setVisibility(View.GONE);
			} else { // 未过期的优惠券
				mLayoutExpired.setVisibility(View.GONE);
				mTvTime.setVisibility(View.VISIBLE);
			}
			mTvCouponName.setText(mCoupon.getTitle()); // 优惠券标题
			mTvCouponValue.setText(mCoupon.getShortname());
			// A non-empty serial number means the current user already collected this coupon. The
			// serial panel is shown, and the password row appears only if a password exists.
			if (!(mCoupon.getSeries_num()).equals("")) {// 当前用户已经领取，显示优惠券序列号
				mRlHasCollect.setVisibility(View.VISIBLE);
				mTvCouponNum.setText(mCoupon.getSeries_num());
				if("".equals(mCoupon.getSeries_password())){ //判断密码是否为空
					mTvCouponPassword.setVisibility(View.GONE); //密码
					mTvCouponPasswordTag.setVisibility(View.GONE); //密码标签
				}else{
					mTvCouponPassword.setVisibility(View.VISIBLE); //密码
					mTvCouponPasswordTag.setVisibility(View.VISIBLE); //密码标签
					mTvCouponPassword.setText(mCoupon.getSeries_password());
				}
				mRlHasNotCollect.setVisibility(View.GONE);
				mIvHasCollect.setImageResource(R.drawable.hascollect);
			} else {
				mRlHasNotCollect.setVisibility(View.VISIBLE);
				mTvCollectNum.setText(mCoupon.getCollected_num() + "人已领取"); // 领取人数
				if (mCoupon.getCollected_num()
						.equals(mCoupon.getMaximum())) { // 已领光
					// When the collected count string equals the maximum, for example "50" and
					// "50", the coupon has run out: the collect button is hidden, the nocoupon
					// image shows and the expired overlay is reused.
					mBtnGetCoupon.setVisibility(View.GONE);
					mIvHasCollect.setImageResource(R.drawable.nocoupon);
					mIvHasCollect.setVisibility(View.VISIBLE);
					mLayoutExpired.setVisibility(View.VISIBLE);
				} else { // 未领光
					mBtnGetCoupon.setVisibility(View.VISIBLE);
					mIvHasCollect.setVisibility(View.GONE);
					mLayoutExpired.setVisibility(View.GONE);
				}
				mRlHasCollect.setVisibility(View.GONE);
			}

			mTvTimetag.setText(mCoupon.getExpired_name()); // 有效期标题
			// Joins the two times with "至", so a start of A and an end of B shows as "A至B".
			mTvTime.setText(mCoupon.getStart_time() + "至"
					+ mCoupon.getEnd_time()); // 有效期内容
			mTv_rules.setText(mCoupon.getRule());

			// 商家
			mMerchantList = mCoupon.getMerchants();
			// The activity registers itself as the phone callback, so tapping a merchant's number
			// ends up in onPhoneClick.
			mAdapter = new MerchantListAdapter(mContext, mMerchantList);
			mAdapter.setPhoneClickCallback(this); // 点击电话
			listview.setAdapter(mAdapter);
			// A ListView inside a ScrollView is given a height computed from its rows so that
			// every merchant is visible.
			ListViewUtility.setListViewHeightBasedOnChildren(listview);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击关闭指定
	 */
	public void onCancel(View v) {
		over();
	}

	@Override
	public void onBackPressed() {
		over();
	}

	/**
	 * 结束
	 */
	private void over() {
		// After a collect during this visit, when the screen was opened from the coupon list, it
		// closes with a scale animation and starts a fresh CouponListActivity. isbinded is passed
		// as true because collecting is only possible once bound.
		if (isCollectOk && isfromhotelgroup) { // 当成功领取到优惠券且是从优惠券列表跳到优惠券详情时，退出时跳到优惠券列表界面
			this.finish();
			overridePendingTransition(0, R.anim.coupon_detail_scale);
			Intent intent = new Intent(mContext, CouponListActivity.class);
			intent.putExtra("isbinded", true);
			intent.putExtra("hotelid", hotelId);
			startActivity(intent);
		} else {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share: // 分享
			showSelectPictureDialog();
			break;
		case R.id.btn_getcoupon: // 领取优惠券
			// Experience-login users are only shown a notice and never reach the network call.
			if (LoginActivity.isExperienceLogin) { // 体验账号登录用户
				showExperienceText();
			} else {
				if (isBinded) { // 已绑定的用户
					// Progress is shown through the handler before the request starts; both
					// callback paths post false to hide it.
					mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, true).sendToTarget(); // 请求网络，领取优惠券
					new UserApi().collectCoupon(String.valueOf(mCoupon.getId()),
							new CollectCouponCallback());
				} else {
					// Users who are not bound bind first. A successful result only sets isBinded,
					// so they must tap collect again.
					Intent intent = new Intent(mContext, CouponBindActivity.class);
					intent.putExtra("fromdetail", true);
					intent.putExtra("hotelid", hotelId);
					startActivityForResult(intent, RESULT_BIND_CREDITCARD);
				}
			}
			break;
		case R.id.tv_rules:
		case R.id.btn_open:
			if (isopen) { // 具体信息折叠
				mBtnOpen.setImageResource(R.drawable.icon_pulldown); // 修改箭头图标
				mTv_rules.setMaxLines(3); // 折叠信息
				isopen = false;
			} else { // 具体信息展开
				mBtnOpen.setImageResource(R.drawable.icon_pushup);
				// 1000 lines is used as an effectively unlimited height.
				mTv_rules.setMaxLines(1000); // 显示信息
				isopen = true;
			}
			break;
		// Tapping the dial panel's background closes it, just as the cancel button does.
		case R.id.ll_dialnum: // 取消拨号
		case R.id.canceldial:
			mLayoutDial.setVisibility(View.GONE);
			break;
		case R.id.dialnum: // 拨号
			// ACTION_CALL places the call directly instead of opening the dialer, which requires
			// the CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phone));
			startActivity(callIntent);
			mLayoutDial.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed binding leaves isBinded false, so the next tap on collect opens
		// the bind screen again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_BIND_CREDITCARD: {
				isBinded = true;
				showToast("绑定成功，您已经可以领取优惠劵");
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onPhoneClick(String phonenum) { // 商家电话拨号
		// Saves the number for the dial button and shows the confirmation panel labelled "拨打 "
		// plus the number.
		phone = phonenum;
		mLayoutDial.setVisibility(View.VISIBLE);
		mdial.setText("拨打 " + phonenum);
	}

	/**
	 * Created in onCreate on the main thread, so network callbacks post here instead of touching
	 * views directly.
	 */
	@SuppressLint("HandlerLeak")
	class CouponHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDER_REFRESH: // 滚动scrollview
				mScrollView.scrollTo(0, 0);
				break;
			case HANDLER_REFRESH_PROGRESS: // 进度条
				// If a dialog is already showing, its message is reset instead of opening a second
				// dialog.
				boolean show = (Boolean) msg.obj;
				if (show) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.setMessage(mContext.getString(R.string.collecting));
					} else {
						mProgressDialog = ProgressUtils.showProgressDialog(mContext, mContext.getString(R.string.collecting), false);
					}
				} else {
					mProgressDialog.dismiss();
				}
				break;
			case HANDER_REFRESH_VIEW:
				// Redraws only after a success: it swaps the not-collected panel for the serial
				// panel and switches the status image to hascollect.
				if (isCollectOk) { // 领取成功
					mRlHasNotCollect.setVisibility(View.GONE);
					mRlHasCollect.setVisibility(View.VISIBLE);
					mTvCouponNum.setText(mCouponSerialnum);
					mIvHasCollect.setVisibility(View.VISIBLE);
					mIvHasCollect.setImageResource(R.drawable.hascollect);
					if ("".equals(mCouponSerialPassword)){ //判断密码，隐藏签名字和内容
						mTvCouponPassword.setVisibility(View.GONE);
						mTvCouponPasswordTag.setVisibility(View.GONE);
					}else{
						mTvCouponPassword.setText(mCouponSerialPassword);
						mTvCouponPasswordTag.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 领取优惠券回调
	 */
	class CollectCouponCallback extends ApiRequestImpl<CollectCoupon> {

		@Override
		public TypeReference<CollectCoupon> getTypeReference() {
			return new TypeReference<CollectCoupon>() {
			};
		}

		@Override
		public void onSuccess(CollectCoupon response) {
			isCollectOk = true;
			// The stored coupon count is kept as a string, so it is parsed, incremented and
			// written back; for example "3" becomes "4".
			PreferenceManager.setCouponAmount(String.valueOf(Integer.parseInt(PreferenceManager.getCouponAmount()) + 1));
			mCouponSerialnum = response.getSeries_num();
			mCouponSerialPassword = response.getSeries_password();
			// Messages run in the order they were sent, so the progress dialog closes before the
			// view is redrawn.
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
			mHandler.sendEmptyMessage(HANDER_REFRESH_VIEW);

			// Writes the serial and password back into the shared coupon list entry at index, so
			// the list shows the coupon as collected.
			Coupons.Coupon mcoupon = CardHotelDetailsActivity.mGroupConpons.get(index);
			if (mcoupon != null) {
				mcoupon.setSeries_num(mCouponSerialnum);
				mcoupon.setSeries_password(mCouponSerialPassword);
			}
		}

		@Override
		public void onFailed(String message) {
			isCollectOk = false;
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
			// Falls back to a generic failure text when the server message is null or empty.
			String s = TextUtils.isEmpty(message) ? "领取优惠券失败" : message;
			Utils.showErrorDialog(mContext, mHandler, s);
		}
	}

	/**
	 * 弹出分享窗口
	 */
	private void showSelectPictureDialog() {
		// Item order sets the which index in the click handler: 0 is Weixin, 1 is friends, 2 is
		// Weibo.
		final String[] items = { getString(R.string.share_weixin),
				getString(R.string.share_friends),
				getString(R.string.share_weibo) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alartDialog = builder
				.setTitle(getString(R.string.share_title))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// bitmap stays null when mPostImageFile is set; otherwise it is decoded
						// from the logo resource.
						Bitmap bitmap = null;
						if (mPostImageFile == null) {
							bitmap = BitmapFactory.decodeResource(getResources(),
									R.drawable.logo_small);
						}
						switch (which) {
						case 0: // Weixin.
							// ShareUtil returns false when the share cannot be sent, and a failure
							// toast is shown.
							boolean wxResult = ShareUtil.share2Weixin("", mCoupon.getTitle() + "|卡游品质旅行从这开始", mCoupon.getShortname(), bitmap);
							if (!wxResult) {
								showToast(R.string.share_failed);
							}
							break;
						case 1: // Friend.
							boolean pyResult = ShareUtil.share2PengYou("", mCoupon.getTitle() + "|卡游品质旅行从这开始", bitmap);
							if (!pyResult) {
								// A failed share to friends shows the share_weixin_old message
								// rather than the generic failure.
								showToast(R.string.share_weixin_old);
							}
							break;
						case 2: // Weibo.
							String context = "";
							// context is empty, so the title and short name are joined directly
							// before the fixed suffix.
							String content = mCoupon.getTitle() + context + mCoupon.getShortname() + "（我在@示例账号 发现新精彩）";
							boolean weiboSuccess = ShareUtil.share2Weibo(mContext, content, bitmap);
							if (!weiboSuccess) {
								showToast(R.string.share_failed);
							}
							break;
						case 3:
							ShareUtil.share2Email(mContext,mCoupon.getTitle(), mTag+mCoupon.getTitle()+mCoupon.getShortname());
							break;
						default:
							break;
						}
					}
				}).create();
		alartDialog.show();
	}

}
