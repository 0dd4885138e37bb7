/*
 * Binds a list of Coupon objects to rows of the item_coupon layout and opens CouponDetailsActivity
 * when a row is tapped. getView reuses row views through a ViewHolder and fills the title and
 * short-name text with colors parsed by ResourceUtil. The static MyCouponActivity.isFromMyAccount
 * flag picks one of two row modes: validity dates for the account screen, or claim counts
 * otherwise. The click path reads static state from CardHotelDetailsActivity and
 * CouponBindActivity, so the extras sent depend on what those classes hold at the moment of the
 * tap.
 */
package com.bravanor.kazhu.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.CouponBindActivity;
import com.bravanor.kazhu.activity.CouponDetailsActivity;
import com.bravanor.kazhu.activity.MyCouponActivity;
import com.bravanor.kazhu.net.json.Coupons.Coupon;
import com.bravanor.kazhu.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater = null;
	private List<Coupon> mCoupons;
	protected ImageLoader mImageLoader = null;
	private String hotelId;
	/**
	 * Sent to the details screen as "isbinded", OR-ed with CouponBindActivity.bindSuccess at click
	 * time.
	 */
	private boolean isbind;

	public CouponListAdapter(Context context, List<Coupon> coupons,
			ImageLoader imageLoader, String hotelId, Boolean isbinded) {
		mContext = context;
		mCoupons = coupons;

		mInflater = LayoutInflater.from(mContext);
		this.mImageLoader = imageLoader;
		this.hotelId = hotelId;
		this.isbind = isbinded;

	}

	/**
	 * Replaces the backing list and redraws; a null list is accepted and shows as empty, because
	 * getCount returns 0.
	 */
	public void setHotels(List<Coupon> comments) {
		mCoupons = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == mCoupons ? 0 : mCoupons.size();
	}

	@Override
	public Coupon getItem(int position) {
		return null == mCoupons ? null : mCoupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		final Coupon coupon = getItem(position);

		ViewHolder holder = null;
		// A row is inflated only when the list has no recycled view to hand over; the holder is
		// stored as the view tag so later binds skip the findViewById lookups.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_coupon, null);
			holder.couponname = (TextView) convertView
					.findViewById(R.id.coupon_name);
			holder.couponvalue = (TextView) convertView
					.findViewById(R.id.coupon_value);
			holder.ava_time_tag = (TextView) convertView
					.findViewById(R.id.ava_time_tag);
			holder.ava_time = (TextView) convertView
					.findViewById(R.id.ava_time);
			holder.hascollected = (TextView) convertView
					.findViewById(R.id.hascollect);
			holder.nocoupon = (ImageView) convertView
					.findViewById(R.id.no_coupon);
			holder.coupon_logo = (ImageView) convertView
					.findViewById(R.id.coupon_logo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind, so a recycled row opens the coupon it now shows,
		// not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// index is an instance field, not a local, so when the static group list is null
				// the value left by an earlier tap (or -1 if there was none) is sent as
				// "couponindex"; indexOf also gives -1 when the coupon is not in that list.
				if (CardHotelDetailsActivity.mGroupConpons != null) {
					index = CardHotelDetailsActivity.mGroupConpons
							.indexOf(coupon);
				}

				Intent intent = new Intent(mContext,
						CouponDetailsActivity.class);
				intent.putExtra("hotelid", hotelId);
				intent.putExtra("isbinded", isbind || CouponBindActivity.bindSuccess);
				intent.putExtra("couponindex", index);
				intent.putExtra("isfromhotelgroup", false);

				intent.putExtra("coupon", coupon);
				mContext.startActivity(intent);
			}
		});

		holder.couponname.setText(coupon.getTitle());
		holder.couponname
				.setTextColor(ResourceUtil.praseColor(coupon.getTitle_color()));
		holder.couponvalue.setText(coupon.getShortname());
		holder.couponvalue.setTextColor(ResourceUtil.praseColor(coupon
				.getShortname_color()));
		holder.ava_time_tag
				.setTextColor(ResourceUtil.praseColor(coupon.getExpired_color()));

		// Every visibility is set in both branches because a recycled row may arrive in the state
		// left by the other mode.
		if (MyCouponActivity.isFromMyAccount) {
			holder.nocoupon.setVisibility(View.GONE);
			holder.hascollected.setVisibility(View.GONE);
			holder.ava_time_tag.setVisibility(View.VISIBLE);
			holder.ava_time.setVisibility(View.VISIBLE);

			// Codes "0" and "1" both show the label and the range as start, a hyphen, then end;
			// any other code keeps the label but hides the date line.
			if ("0".equals(coupon.getExpired())) {
				holder.ava_time_tag.setText(coupon.getExpired_name());
				holder.ava_time.setText((coupon.getStart_time() + "-"
						+ coupon.getEnd_time()));
			} else if ("1".equals(coupon.getExpired())) {
				holder.ava_time_tag.setText(coupon.getExpired_name());
				holder.ava_time.setText((coupon.getStart_time() + "-"
						+ coupon.getEnd_time()));
			} else {
				holder.ava_time_tag.setText(coupon.getExpired_name());
				holder.ava_time.setVisibility(View.GONE);
			}

		} else {

			holder.ava_time_tag.setVisibility(View.GONE);
			holder.ava_time.setVisibility(View.GONE);
			holder.hascollected.setVisibility(View.VISIBLE);
			// 判断优惠券是否已经领取完
			if (coupon.getCollected_num().equals(coupon.getMaximum())) {
				holder.hascollected.setText("已领取完");
				holder.nocoupon.setVisibility(View.VISIBLE);
			} else {

				holder.hascollected.setText(coupon.getCollected_num() + "人已领取");
				holder.nocoupon.setVisibility(View.GONE);
			}

		}

		// The logo is requested through the shared ImageLoader on every bind, recycled rows
		// included.
		mImageLoader.displayImage(coupon.getLogo(), holder.coupon_logo);

		return convertView;
	}

	class ViewHolder {
		TextView couponname;
		TextView couponvalue;
		TextView ava_time;
		TextView ava_time_tag;
		TextView hascollected;
		ImageView nocoupon;
		ImageView coupon_logo;
	}

	/**
	 * Starts at -1 and holds the position of the last tapped coupon within
	 * CardHotelDetailsActivity.mGroupConpons.
	 */
	private int index = -1;
}
