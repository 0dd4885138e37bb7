/*
 * Loads coupons through UserApi.getCouponByUser and shows them in a two-tab list, with one tab for
 * usable coupons and one for expired ones. The network callback never touches views itself. It
 * stores the response in couponlist and posts messages to CouponHandler, which runs them on the
 * thread that created it in onCreate. The handler toggles the progress layout, splits the list and
 * binds the adapter. isCanUse is the single switch that picks the active split list, tab styling
 * and empty view, and onClick flips it without sending another request.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.CouponListAdapter;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.Coupons;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.ShapeUtil;
import com.bravanor.kazhu.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for CouponHandler; a progress message carries a Boolean in obj that shows or
	 * hides the progress layout.
	 */
	private static final int HANDLER_SYNC_PROGRESS = 2;
	private static final int HANDLER_REFRESH = 1;
	private ImageButton mBtnCancel = null;
	private PullToRefreshListView listview;
	private CouponListAdapter mAdapter = null;
	private LinearLayout mLayoutnoCoupon, mLayoutprogress;
	/**
	 * Raw response list, replaced on each successful load; it is null until then, which
	 * divideCouponlist treats as no coupons.
	 */
	private List<Coupons.Coupon> couponlist = null;
	/**
	 * canUseList and expiredList are made once in onCreate and afterwards only cleared and
	 * refilled, so the adapter keeps being handed the same list objects.
	 */
	private List<Coupons.Coupon> canUseList = null;
	private List<Coupons.Coupon> expiredList = null;
	private CouponHandler mHandler = null;
	private Button mBtnCanuse;
	private Button mBtnTimeout;
	/**
	 * True while the usable tab is selected; it starts true so the first refresh styles the usable
	 * tab as chosen.
	 */
	private boolean isCanUse = true;

	/**
	 * Static, so shared by every instance and kept after this activity finishes; both the back
	 * button and btn_left set it to false.
	 */
	public static boolean isFromMyAccount = true;
	/**
	 * Static flag read on both exit paths; when true, the closing activity slides out to the
	 * right.
	 */
	public static boolean doAnimation = true;
	/**
	 * Four tab backgrounds built once in initDrawable and swapped by refresh.
	 */
	private ShapeDrawable mMenuLeft = null;
	private ShapeDrawable mMenuLeftPressed = null;
	private ShapeDrawable mMenuRight = null;
	private ShapeDrawable mMenuRightPressed = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new CouponHandler();
		initDrawable();
		// The split lists exist from creation, so the tab click handlers can read their sizes even
		// before any response arrives.
		canUseList = new ArrayList<Coupons.Coupon>();
		expiredList = new ArrayList<Coupons.Coupon>();
		setContentView(R.layout.fragment_my_coupon);
	}

	@Override
	public void initViews() {
		mBtnCancel = (ImageButton) findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.coupon_listview);
		mBtnCanuse = (Button) findViewById(R.id.btn_tab_canuse);
		mBtnCanuse.setOnClickListener(this);
		mBtnTimeout = (Button) findViewById(R.id.btn_tab_timeout);
		mBtnTimeout.setOnClickListener(this);
		mLayoutnoCoupon = (LinearLayout) findViewById(R.id.ll_allgetedcoupon);
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		// Only applies tab styling for the current isCanUse; it sends no request.
		refresh();
	}

	@Override
	protected void initData() {
		getCoupon();

	}

	private void initDrawable() {
		// The left and right variants mirror which corner arguments get the radius, and each
		// pressed variant differs from its normal one only in the last flag.
		int radius = Utils.dip2px(8f);
		int color = getResources().getColor(R.color.orange);
		mMenuLeft = ShapeUtil.getShapeDrawable(radius, 0, 0, radius, color,
				true);
		mMenuLeftPressed = ShapeUtil.getShapeDrawable(radius, 0, 0, radius,
				color, false);
		mMenuRight = ShapeUtil.getShapeDrawable(0, radius, radius, 0, color,
				true);
		mMenuRightPressed = ShapeUtil.getShapeDrawable(0, radius, radius, 0,
				color, false);
	}

	public void refresh() {
		// The selected tab gets the pressed background with white text, and the other tab gets the
		// plain background with orange text.
		if (isCanUse) {
			mBtnCanuse.setBackgroundDrawable(mMenuLeftPressed);
			mBtnCanuse.setTextColor(ResourceUtil.getColor(R.color.white));
			mBtnTimeout.setBackgroundDrawable(mMenuRight);
			mBtnTimeout.setTextColor(ResourceUtil.getColor(R.color.orange));
		} else {
			mBtnCanuse.setBackgroundDrawable(mMenuLeft);
			mBtnCanuse.setTextColor(ResourceUtil.getColor(R.color.orange));
			mBtnTimeout.setBackgroundDrawable(mMenuRightPressed);
			mBtnTimeout.setTextColor(ResourceUtil.getColor(R.color.white));
		}
	}

	private void getCoupon() {
		// Shows the progress layout before the request; both callback paths send the matching hide
		// message.
		mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, true).sendToTarget();
		new UserApi().getCouponByUser("", new GetCouponsCallback());
	}

	@Override
	public void onBackPressed() {
		finish();
		if (doAnimation) {
			overridePendingTransition(0, R.anim.slide_out_right);
		}
		isFromMyAccount = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class CouponHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH:

				mLayoutprogress.setVisibility(View.GONE);
				// Re-split on every refresh so both lists reflect the latest response, whichever
				// tab is showing.
				divideCouponlist();
				if (mAdapter == null) {
					if (isCanUse) {
						// The stored coupon count is updated only when this message arrives while
						// the usable tab is active; on the expired tab it keeps its old value.
						PreferenceManager.setCouponAmount(String
								.valueOf(canUseList.size()));
						mAdapter = new CouponListAdapter(mContext, canUseList,
								mImageLoader, null,false);
					} else {
						mAdapter = new CouponListAdapter(mContext, expiredList,
								mImageLoader, null,false);
					}

				} else {
					if (isCanUse) {
						PreferenceManager.setCouponAmount(String
								.valueOf(canUseList.size()));
						mAdapter.setHotels(canUseList);
					} else {
						mAdapter.setHotels(expiredList);
					}

				}
				listview.setAdapter(mAdapter);
				listview.onRefreshComplete();
				// The empty view follows whichever list the active tab is showing.
				if ((isCanUse ? canUseList : expiredList).size() == 0) {
					mLayoutnoCoupon.setVisibility(View.VISIBLE);
				} else {
					mLayoutnoCoupon.setVisibility(View.GONE);
				}
				break;

			case HANDLER_SYNC_PROGRESS: {
				// obj is a boxed Boolean from obtainMessage and is unboxed here.
				boolean show = (Boolean) msg.obj;
				L.d("progress:" + show);
				if (show) {

					mLayoutprogress.setVisibility(View.VISIBLE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
				}
			}
				break;
			}
		}
	}

	/**
	 * Both lists are cleared first so a repeat call does not duplicate entries. Example: coupons
	 * whose expired values are "2", "1" and null end up as one expired and two usable, because
	 * only the exact string "2" counts and "2".equals(null) is false.
	 */
	private void divideCouponlist() {
		expiredList.clear();
		canUseList.clear();
		if (couponlist != null) {
			for (Coupons.Coupon coupon : couponlist) {
				if ("2".equals(coupon.getExpired())) {
					expiredList.add(coupon);
				} else {
					canUseList.add(coupon);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			if (doAnimation) {
				overridePendingTransition(0, R.anim.slide_out_right);
			}
			isFromMyAccount = false;
			break;
		case R.id.btn_tab_canuse:
			TCAgent.onEvent(this, "我的", "优惠券-可用");
			// Acts only when switching tabs; tapping the active tab just logs the event. Before
			// any response, mAdapter is null and only the styling and empty view change.
			if (!isCanUse) {
				isCanUse = true;
				refresh();
				if (mAdapter != null) {
					mAdapter.setHotels(canUseList);
					mAdapter.notifyDataSetChanged();
				}
				if (canUseList.size() > 0) {
					mLayoutnoCoupon.setVisibility(View.GONE);
				} else {
					mLayoutnoCoupon.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btn_tab_timeout:
			TCAgent.onEvent(this, "我的", "优惠券-过期");
			if (isCanUse) {
				isCanUse = false;
				refresh();
				if (mAdapter != null) {
					mAdapter.setHotels(expiredList);
					mAdapter.notifyDataSetChanged();
				}
				if (expiredList.size() > 0) {
					mLayoutnoCoupon.setVisibility(View.GONE);
				} else {
					mLayoutnoCoupon.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	class GetCouponsCallback extends ApiRequestImpl<Coupons> {

		@Override
		public TypeReference<Coupons> getTypeReference() {
			return new TypeReference<Coupons>() {
			};
		}

		@Override
		public void onSuccess(Coupons response) {
			// The hide message is queued before the refresh message, and the handler processes
			// them in send order.
			mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, false).sendToTarget();
			couponlist = response.getCoupons();
			mHandler.sendEmptyMessage(HANDLER_REFRESH);
		}

		@Override
		public void onFailed(String message) {
			mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, false).sendToTarget();
			if (TextUtils.isEmpty(message)) {
				// Fallback text used when the server gives no message.
				message = "获取优惠券失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

}
