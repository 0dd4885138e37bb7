/*
 * Shows the coupons of the current hotel group that can still be collected, filtered from the
 * group list held statically by CardHotelDetailsActivity. onResume rebuilds the collectable list
 * from that group list and chooses between the empty-group notice and the all-collected notice.
 * CouponHandler binds that list to the pull-to-refresh view on the main thread. Both initViews and
 * a successful collection in CouponDetailsActivity post HANDLER_REFRESH, so the adapter is created
 * on the first message and only handed the rebuilt list on later ones.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.CouponListAdapter;
import com.bravanor.kazhu.net.json.Coupons;
import com.bravanor.kazhu.util.L;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mBtnCancel = null;
	private static final int HANDLER_REFRESH = 1;
	private CouponListAdapter mAdapter = null;
	private CouponHandler mHandler = null;
	private PullToRefreshListView listview;
	private List<Coupons.Coupon> mCanConpons;
	private LinearLayout mLayoutnoCoupon; 
	private String hotelId;
	private boolean isBinded;
	
	private Button mBtnHasGet;
	private TextView mtv_nocoupon;

	private static final int HANDLER_SYNC_PROGRESS = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new CouponHandler();
		mCanConpons = new ArrayList<Coupons.Coupon>();
		// The binding flag and hotel id come from intent extras and go unchanged to the adapter;
		// isbinded defaults to false when the extra is absent.
		isBinded = getIntent().getBooleanExtra("isbinded", false);
		hotelId = getIntent().getStringExtra("hotelid");
		setContentView(R.layout.activity_couponlist);
	}

	@Override
	public void initViews() {
		mBtnCancel = (ImageButton) findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.coupon_list);
		mBtnHasGet = (Button) findViewById(R.id.btn_hasget);
		mBtnHasGet.setOnClickListener(this);
		mLayoutnoCoupon = (LinearLayout) findViewById(R.id.ll_nocoupon);
		mtv_nocoupon = (TextView) findViewById(R.id.tv_nocoupon);
		// Posted instead of run directly, so the list is bound on the main looper after the
		// current callback has returned.
		mHandler.sendEmptyMessage(HANDLER_REFRESH);

	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The collectable list must be rebuilt before the empty-state checks below, because the
		// second check reads its size.
		CanCouponlist();
		if(CardHotelDetailsActivity.mGroupConpons!=null
				&&CardHotelDetailsActivity.mGroupConpons.size()==0){
			mtv_nocoupon.setText("当前集团暂无优惠券！");
			mLayoutnoCoupon.setVisibility(View.VISIBLE);	
		}
		/**
		 * 票券领取成功后刷新数据。
		 */
		if (CouponDetailsActivity.isCollectOk) {
			mHandler.sendEmptyMessage(HANDLER_REFRESH);
		}
		
		// Reached when the group has coupons but none passed the filter, for example three group
		// coupons that all carry a series number.
		if(mCanConpons.size() == 0
				&&CardHotelDetailsActivity.mGroupConpons!=null
					&&CardHotelDetailsActivity.mGroupConpons.size() > 0 
						){
			mtv_nocoupon.setText("所有优惠券已领完,\n请点击右上角已领取查看");
			mLayoutnoCoupon.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * 将可领取的优惠券列表过滤出来
	 */
	private void CanCouponlist(){
		mCanConpons.clear();
		if (CardHotelDetailsActivity.mGroupConpons == null) {
			return;
		}
		for(Coupons.Coupon mlist : CardHotelDetailsActivity.mGroupConpons){
			if("".equals(mlist.getSeries_num())){
				mCanConpons.add(mlist);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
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
			finish();
			break;
		case R.id.btn_hasget:
			MyCouponActivity.isFromMyAccount = true;
			MyCouponActivity.doAnimation=false;
			Intent intent = new Intent(mContext, MyCouponActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	class CouponHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH: {
				// The hotel id and binding flag are passed only when the adapter is first created,
				// so later refreshes cannot change them.
				if (mAdapter == null) {
					mAdapter = new CouponListAdapter(mContext, mCanConpons,
							mImageLoader,hotelId,isBinded);
				} else {
					mAdapter.setHotels(mCanConpons);
				}
				listview.setAdapter(mAdapter);
				// Ends the pull-to-refresh indicator once the list has been rebound.
				listview.onRefreshComplete();
				break;
			}
			case HANDLER_SYNC_PROGRESS:{
				// Unboxing throws a NullPointerException if the message carries no Boolean; the
				// value is only logged.
				boolean progress = (Boolean) msg.obj;
				L.d("progress:" + progress);
			}
			}
		}
	}

}
