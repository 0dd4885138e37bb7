/*
 * Shows the account screen: a header with avatar, display name, coin amount and QQ and Weibo
 * binding icons, plus rows that open sub-screens. The header is redrawn only through the
 * HANDLER_REFRESH_LOGIN_INFO message on LoginHandler, which reads login state from
 * PreferenceManager and ThirdLoginDao. onCreateView, onResume, refresh, a successful login result
 * and logout all post that message. Every click goes through onClick to gotoSecondPage. That
 * method either starts an activity or swaps a child fragment into the layout_setting container,
 * and it drops repeat clicks for 500 ms. mHandler is created in onCreate and must exist before
 * onCreateView posts to it.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.ChangeNickNameActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.MyCouponActivity;
import com.bravanor.kazhu.activity.ReturnOpinionActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.db.entity.ThirdLogin;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.PushBind;
import com.bravanor.kazhu.receiver.PushMessageReceiver;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.TextValueLayout;
import com.tendcloud.tenddata.TCAgent;

/**
 * The fragment registers itself as the click listener for every row and icon, so all taps end up
 * in the one switch inside gotoSecondPage.
 */
public class MyAccountFragment extends BaseFragment implements
		View.OnClickListener{

	private TextValueLayout mLayoutSysSettings = null;
	private TextValueLayout mLayoutCheckIn = null;
	private TextValueLayout mLayoutPushSetting = null;
	private TextValueLayout mLayoutAbout = null;
	private TextValueLayout mLayoutFavorite = null;
	private TextValueLayout mLayoutBaoliao = null;
	private TextValueLayout mLayoutApps = null;
	private TextValueLayout mLayoutOpinion = null;
	private RelativeLayout mLayoutMyCoupon = null;
	private TextView mCouponCount = null;
	
	private ImageView mIvAvatar = null;
	private ImageView mSinaIcon = null;
	private ImageView mQQIcon = null;
	private Button mChangename = null;
	private TextView mTvLoginName = null;
	private RelativeLayout mLayoutLogout = null;	
	private TextView mTvCoin = null;
	private Button mLogoutBt = null;
	private Button mCancelBt = null;
	private LinearLayout mLLLogout = null;
	
	/**
	 * Created in onCreate on the main thread, so messages posted from lifecycle callbacks or
	 * dialog clicks run later on that thread, after the current callback returns.
	 */
	private LoginHandler mHandler = null;
	
	/**
	 * Redraws the header and the logout row from the stored login state.
	 */
	private static final int HANDLER_REFRESH_LOGIN_INFO = 1;
	/**
	 * Unregisters the push channel and clears stored push content, used once at logout.
	 */
	private static final int HANDLER_UNBIND_PUSH = 2;
	
	/**
	 * Request code for LoginActivity, both from the logged-out avatar and after logout; a
	 * RESULT_OK with this code triggers a header refresh.
	 */
	private static final int REQUEST_LOGIN = 4369;
	private static final int REQUEST_UPDATE_NICKNAME = 3;
	
	/**
	 * Click debounce flag: cleared when a click is accepted and set back to true 500 ms later by
	 * canClick().
	 */
	private boolean canClick=true;
	
	/**
	 * Background for a bound account icon; mBgNull is used for an unbound one.
	 */
	private Drawable mBgRed;
	private Drawable mBgNull;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new LoginHandler();
		Resources res = getResources();
		mBgRed = res.getDrawable(R.drawable.shape_bg_red_fill);
		mBgNull = res.getDrawable(R.drawable.shape_bg_white_stroke);

	}
	

	/**
	 * Inner, non-static handler so it can reach the fragment's views and fields directly; it
	 * handles messages on the looper of the thread that built it in onCreate.
	 */
	@SuppressLint("HandlerLeak")
	class LoginHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_REFRESH_LOGIN_INFO:
				// The logout row follows isLogin(), while the header below follows uid > 0, so the
				// two parts are decided by separate checks.
				if(KaZhuApplication.getContext().isLogin()){
					mLayoutLogout.setVisibility(RelativeLayout.VISIBLE);
					// A new listener replaces the previous one on every refresh, so repeated
					// refreshes never stack dialogs.
					mLayoutLogout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(mContext)
									.setTitle(R.string.dialog_title_tip)
									.setMessage("退出后将无法实时更新同步积分，您确定退出吗？")
									.setPositiveButton(R.string.button_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															mContext,
															LoginActivity.class);
													startActivityForResult(
															intent,
															REQUEST_LOGIN);
													// The third-party login record is deleted while
													// getUid() still returns the old id; moving this
													// after setUid(0) would target uid 0 instead.
													ThirdLoginDao.deleteThirdLogin(PreferenceManager.getUid());
													PreferenceManager.setUid(0);													
													PreferenceManager.setToken("");
													PreferenceManager.setTokenExpiry("");
													PreferenceManager.setLoginIconUrl("");
													PreferenceManager.setLoginDisplayName("");
													PreferenceManager.setLoginCoinAmount("");
													PreferenceManager.setLoginName("");
													PreferenceManager.setLoginPassword("");
													PreferenceManager.setLoginID("");
													PreferenceManager.setIsExperience(false);
													mTvLoginName.setText("");
													HideUserInfo();
													mLayoutLogout
															.setVisibility(RelativeLayout.GONE);
													showToast("退出成功");
													getActivity().finish();
													// Clears the static card collection held by
													// CardPackageFragment so it no longer holds data for
													// the account that just logged out.
													CardPackageFragment.mCardCollections = null;													
													
													// Both messages are queued in order: the refresh
													// runs first and, with uid now 0, takes the
													// logged-out branch; the push unbind runs second.
													mHandler.obtainMessage(HANDLER_REFRESH_LOGIN_INFO).sendToTarget();
													mHandler.obtainMessage(HANDLER_UNBIND_PUSH).sendToTarget();
												}
											})
									.setNegativeButton(R.string.button_cancel,
											null).create().show();
							
						}
					});
				}else{
					mLayoutLogout.setVisibility(RelativeLayout.GONE);
				}

				int uid = PreferenceManager.getUid();
				// A stored uid above zero counts as logged in for the header; 0, as set at logout,
				// shows the logged-out layout.
				if(uid > 0){
					mImageLoader.displayImage(PreferenceManager.getLoginIconUrl(), mIvAvatar);
					// Removing the listener makes the avatar inert while logged in, so it can no
					// longer open login.
					mIvAvatar.setOnClickListener(null);
				    mTvLoginName.setText(PreferenceManager.getLoginDisplayName());
				    mTvLoginName.setVisibility(TextView.VISIBLE);
				    
					// 80dp square anchored to the parent's left edge; HideUserInfo uses the same
					// size but centres it for the logged-out layout.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dip2px(80), Utils.dip2px(80));
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					mIvAvatar.setLayoutParams(lp);
					mSinaIcon.setVisibility(ImageView.VISIBLE);
					mQQIcon.setVisibility(ImageView.VISIBLE);
					mChangename.setVisibility(Button.VISIBLE);
					mTvCoin.setVisibility(TextView.VISIBLE);
					mTvCoin.setText(PreferenceManager.getLoginCoinAmount());
					ThirdLogin thirdlogin = ThirdLoginDao.getThirdLogin(PreferenceManager.getUid());
					// A non-empty key marks a bound account (red filled background plus a filled
					// icon); an empty key or a missing record shows the unbound style.
					if (thirdlogin!=null) {
						if (!thirdlogin.getQqkey().equals("")) {
							//显示QQ已经绑定
							mQQIcon.setBackgroundDrawable(mBgRed);
							mQQIcon.setImageResource(R.drawable.qq_logined);
						}else{
							//显示QQ没有绑定
							mQQIcon.setBackgroundDrawable(mBgNull);
							mQQIcon.setImageResource(R.drawable.qq_login);
						}
						if (!thirdlogin.getKey().equals("")) {
							//显示微博已经绑定
							mSinaIcon.setBackgroundDrawable(mBgRed);
							mSinaIcon.setImageResource(R.drawable.weibo_logined);
						}else{
							//显示微博没有绑定
							mSinaIcon.setBackgroundDrawable(mBgNull);
							mSinaIcon.setImageResource(R.drawable.weibo_login);							
						}						
					}else{//显示两个登录按钮
						mQQIcon.setBackgroundDrawable(mBgNull);
						mQQIcon.setImageResource(R.drawable.qq_login);
						mSinaIcon.setBackgroundDrawable(mBgNull);
						mSinaIcon.setImageResource(R.drawable.weibo_login);
					}
				}else{
				    mTvLoginName.setText("");
				    mTvLoginName.setVisibility(TextView.GONE);
					mIvAvatar.setImageResource(R.drawable.ic_login);
					// The logged-out avatar opens login through gotoSecondPage. This listener is
					// removed when the header is refreshed for a logged-in user.
					mIvAvatar.setOnClickListener(MyAccountFragment.this);
				}
				break;
			case HANDLER_UNBIND_PUSH:
				// PushBind is whatever PushMessageReceiver last stored; without it or its response
				// params, nothing is sent to the server.
				PushBind pushBind = PushMessageReceiver.getPushBind();
				if(pushBind != null && pushBind.getResponseParams() != null){
					UserApi userApi = new UserApi();
					// appId, channelId and userId come from the stored bind response, and the call
					// passes a null callback, so the result is not handled here.
					userApi.pushUnbinding(pushBind.getResponseParams().getAppId(), pushBind.getResponseParams().getChannelId(),
							pushBind.getResponseParams().getUserId(), null);
				}
				// Push content is cleared whether or not an unbind request was sent.
				PreferenceManager.setPushContent("");
				break;
		}
	  }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Binds every row and sets the fragment as its listener. The binding icons, rename button,
		// name and coins start hidden and only appear once the refresh message finds uid > 0.
		final View view = inflater.inflate(R.layout.fragment_my, null);
		mLayoutSysSettings = (TextValueLayout) view.findViewById(R.id.tl_settings);
		mLayoutSysSettings.setOnClickListener(this);
		mLayoutCheckIn = (TextValueLayout) view.findViewById(R.id.tl_qiandao);
		mLayoutCheckIn.setOnClickListener(this);
		mLayoutPushSetting = (TextValueLayout) view.findViewById(R.id.tl_push);
		mLayoutPushSetting.setOnClickListener(this);
		mLayoutAbout = (TextValueLayout) view.findViewById(R.id.tl_about);
		mLayoutAbout.setOnClickListener(this);
		mLayoutFavorite = (TextValueLayout) view.findViewById(R.id.tl_favorites);
		mLayoutFavorite.setOnClickListener(this);
		mLayoutBaoliao = (TextValueLayout) view.findViewById(R.id.tl_baoliao);
		mLayoutBaoliao.setOnClickListener(this);
		mLayoutApps = (TextValueLayout) view.findViewById(R.id.tl_apps);
		mLayoutApps.setOnClickListener(this);
		mLayoutOpinion = (TextValueLayout) view.findViewById(R.id.tl_opinion);
		mLayoutOpinion.setOnClickListener(this);
		mLayoutMyCoupon= (RelativeLayout) view.findViewById(R.id.tl_mycoupon);
		mCouponCount = (TextView) view.findViewById(R.id.couponcount);
		mLayoutMyCoupon.setOnClickListener(this);
		
		mIvAvatar = (ImageView) view.findViewById(R.id.im_avatar);
		
		mSinaIcon = (ImageView) view.findViewById(R.id.sinaicon);
		mSinaIcon.setVisibility(ImageView.GONE);
		mSinaIcon.setOnClickListener(this);
		
		mQQIcon =  (ImageView) view.findViewById(R.id.qqicon);
		mQQIcon.setVisibility(ImageView.GONE);
		mQQIcon.setOnClickListener(this);
		
		mChangename = (Button) view.findViewById(R.id.changenickname);
		mChangename.setVisibility(Button.GONE);
		mChangename.setOnClickListener(this);
		
		mTvLoginName = (TextView) view.findViewById(R.id.tv_name);
		mTvLoginName.setVisibility(TextView.GONE);
		mTvCoin = (TextView) view.findViewById(R.id.tv_coins);
		mTvCoin.setVisibility(TextView.GONE);
		mLayoutLogout = (RelativeLayout) view.findViewById(R.id.layout_logout);

		
		// The header is filled asynchronously, after this method returns the view, because the
		// message runs on a later loop pass.
		mHandler.obtainMessage(HANDLER_REFRESH_LOGIN_INFO).sendToTarget();
		return view;
	}
	
	@Override
	public void refresh() {
		mHandler.obtainMessage(HANDLER_REFRESH_LOGIN_INFO).sendToTarget();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.e("mycount fragment resultCallback requestCode:" + requestCode + "#resultCode:" + resultCode);		
		// Only RESULT_OK results are handled; a cancelled login or rename leaves the header
		// unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:			
			if (requestCode == REQUEST_LOGIN) {
				mHandler.obtainMessage(HANDLER_REFRESH_LOGIN_INFO).sendToTarget();
			}	
			// The "nickname" extra is both stored as the display name and shown at once, so a
			// later refresh shows the same value; data must be non-null for this request code.
			if (requestCode == REQUEST_UPDATE_NICKNAME) {
				String name = data.getStringExtra("nickname");
				PreferenceManager.setLoginDisplayName(data.getStringExtra("nickname"));
				mTvLoginName.setText(data.getStringExtra("nickname"));
			}
			break;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// CheckInFragment sets this static flag after a successful check-in. Reading it here
		// updates the coin text once, and resetting it stops later hide or show changes from
		// reapplying it.
		if (CheckInFragment.isCheckSuccess==true) {
			mTvCoin.setText(PreferenceManager.getLoginCoinAmount());
			CheckInFragment.isCheckSuccess =false;
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		// Resuming always redraws the header and reloads the coupon count from preferences,
		// picking up changes made by other screens.
		mHandler.obtainMessage(HANDLER_REFRESH_LOGIN_INFO).sendToTarget();
		mCouponCount.setText(PreferenceManager.getCouponAmount());
		super.onResume();
		// Page timing is started here and ended in onPause with the same page name, so each
		// visible period is reported as one page view.
		TCAgent.onPageStart(getActivity(), "我的");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "我的");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Maps a clicked view id to a destination. Fragment targets are collected into fragment and
	 * key and committed below. Activity targets are started directly. When an experience login is
	 * active, the method returns early after re-arming the timer and showing a notice, without
	 * committing.
	 */
	public void gotoSecondPage(int id){
		// The transaction is begun before the debounce check. When a click is dropped, it is
		// neither used nor committed.
		final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		String key = null;
		// Example: taps at 0 ms and 200 ms. The first sets canClick false and schedules the reset
		// for 500 ms, so the second is ignored, and a tap after 500 ms is accepted.
		if (canClick) {
			canClick = false;
			switch (id) {
			case R.id.im_avatar:
				if(LoginActivity.isExperienceLogin){
					canClick();
					showExperienceText();
					return;
				}else{
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN);
				}
				break;
			case R.id.tl_settings:
				TCAgent.onEvent(getActivity(), "我的", "系统设置");
				if(LoginActivity.isExperienceLogin){
					canClick();
					showExperienceText();
					return;
				}else{
					fragment = new SysSettingsFragment();
					key = SysSettingsFragment.class.getName();
				}
				break;
			case R.id.tl_about:
				TCAgent.onEvent(getActivity(), "我的", "关于卡游");
				fragment = new AboutFragment();
				key = AboutFragment.class.getName();
				break;
			// The Sina and QQ icons log the same event and open the same settings fragment as the
			// settings row.
			case R.id.sinaicon:	
				TCAgent.onEvent(getActivity(), "我的", "系统设置");
				if(LoginActivity.isExperienceLogin){
					canClick();
					showExperienceText();
					return;
				}else{
					fragment = new SysSettingsFragment();
					key = SysSettingsFragment.class.getName();
				}
				break;
			case R.id.qqicon:
				TCAgent.onEvent(getActivity(), "我的", "系统设置");
				if(LoginActivity.isExperienceLogin){
					canClick();
					showExperienceText();
					return;
				}else{
					fragment = new SysSettingsFragment();   
					key = SysSettingsFragment.class.getName();
				}
				break;
			case R.id.tl_baoliao:
				if(LoginActivity.isExperienceLogin){
					canClick();
					showExperienceText();
					return;
				}else{
					// When checkUserLogin returns false, fragment stays null and only the empty
					// transaction is committed below.
					if(KaZhuApplication.getContext().checkUserLogin(mContext)){
						fragment = new ReportFragment();
						key = ReportFragment.class.getName();
					}
				}
				break;
			case R.id.tl_favorites:
				TCAgent.onEvent(getActivity(), "我的", "收藏跳转");
				if(LoginActivity.isExperienceLogin){
					canClick();
					showExperienceText();
					return;
				}else{
					if(KaZhuApplication.getContext().checkUserLogin(mContext)){
						fragment = new CollectionsFragment();	
						key = CollectionsFragment.class.getName();
					}
				}
				break;		
			case R.id.tl_apps:
				if(LoginActivity.isExperienceLogin){
					canClick();
					showExperienceText();
					return;
				}else{
					Intent intent1 = new Intent(mContext, WebViewActivity.class);
					intent1.setData(Uri.parse("http://www.hotelcards.example/jinping.html"));
					startActivity(intent1);
				}
				break;
			case R.id.tl_opinion:
				TCAgent.onEvent(getActivity(), "我的", "意见反馈");
				if (LoginActivity.isExperienceLogin) {
					canClick();
					showExperienceText();
					return;
				}else{
					Intent intent2 = new Intent(mContext,
							ReturnOpinionActivity.class);
					startActivity(intent2);
				}
				
				break;
			case R.id.tl_push:		
				TCAgent.onEvent(getActivity(), "我的", "我的推送");
				if(LoginActivity.isExperienceLogin){
					canClick();
					showExperienceText();
					return;
				}else{
					fragment = new PushSettingFragment();
					key = PushSettingFragment.class.getName();
				}
				break;
			case R.id.tl_qiandao:				
				if (LoginActivity.isExperienceLogin) {
					canClick();
					showExperienceText();
					return;
				}else{
					if(KaZhuApplication.getContext().checkUserLogin(mContext)){
						fragment = new CheckInFragment();
						key = CheckInFragment.class.getName();
					}
				}
				break;
			case R.id.tl_mycoupon:				
				TCAgent.onEvent(getActivity(), "我的", "优惠券-可用");	
				if (LoginActivity.isExperienceLogin) {
					canClick();
					showExperienceText();
					return;
				}else{
					// Static flags on MyCouponActivity are set before it starts, so that activity
					// can read how it was opened.
					MyCouponActivity.isFromMyAccount = true;
					MyCouponActivity.doAnimation = true;
					Intent intent2 = new Intent(mContext, MyCouponActivity.class);
		    		startActivity(intent2);
		    		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				break;
			case R.id.changenickname:
				TCAgent.onEvent(getActivity(), "我的", "昵称修改");
				if (LoginActivity.isExperienceLogin) {
					canClick();
					showExperienceText();
					return;
				}else{
					Intent intent = new Intent(mContext, ChangeNickNameActivity.class);
					startActivityForResult(intent, REQUEST_UPDATE_NICKNAME);
				}
				break;
			default:
				break;
			}
			
			
			// replace swaps this screen's layout_setting child for the new fragment, tagged with
			// its class name. addToBackStack lets Back restore the previous content, using the
			// third and fourth animations for that pop.
			if(fragment != null){
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
						android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				fragmentTransaction.replace(R.id.layout_setting, fragment, key);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}else{
				// Commits the empty transaction when the click started an activity or found no
				// target.
				fragmentTransaction.commit();
			}
			
			// Re-arms the debounce for every accepted click that did not return early.
			canClick();
		}
	}
	
	/**
	 * Creates a Handler on the calling thread, the main thread for clicks, and sets canClick back
	 * to true 500 ms later; until then gotoSecondPage ignores taps.
	 */
	private void canClick(){
		new Handler().postDelayed(new Runnable() {		
			@Override
			public void run() {
				canClick = true;
			}
		}, 500);
	}
	
	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		gotoSecondPage(v.getId());		
	}
	
	/**
	 * Switches the header to its logged-out layout by centring the avatar and hiding the icons,
	 * rename button and coins. The name text and avatar image are left to the refresh message.
	 */
	public void HideUserInfo(){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dip2px(80), Utils.dip2px(80));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mIvAvatar.setLayoutParams(lp);
		mSinaIcon.setVisibility(ImageView.GONE);
		mQQIcon.setVisibility(ImageView.GONE);
		mChangename.setVisibility(Button.GONE);
		mTvCoin.setVisibility(TextView.GONE);
	}
}
