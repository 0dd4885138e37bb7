/*
 * Binds hotel group cards to swipeable rows. Each row has a front face that opens the card's
 * details, and back buttons to move the card to the top or delete it. getView reuses rows through
 * a ViewHolder kept in the view tag. It shows the points and stay-progress sections only for a
 * bound card whose holder name is not empty. A tap on the front reads the card from
 * CardPackageFragment's static list and writes the tapped card and index back to that fragment's
 * static fields. Taps on the back buttons go to the listener set through
 * setOnRightItemClickListener.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.widget.MyPlaneProgressBar;
import com.bravanor.kazhu.widget.SwipeListViewNew;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CardPacketAdapter extends BaseAdapter {
	private List<HotelGroups.HotelGroup> mDatas = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null; 
	private SwipeListViewNew mSwipeListView;
	protected ImageLoader mImageLoader = null;
	private onRightItemClickListener mListener = null;

	public CardPacketAdapter(Context context,
			List<HotelGroups.HotelGroup> hotelGroups,
			SwipeListViewNew mSwipeListView,ImageLoader imageLoader) {
		this.mDatas = hotelGroups;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mSwipeListView = mSwipeListView;
		mImageLoader = imageLoader;
	}

	/**
	 * Only swaps the list; the caller has to call notifyDataSetChanged for the rows to redraw.
	 */
	public void setData(List<HotelGroups.HotelGroup> datas) {
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public HotelGroups.HotelGroup getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	/**
	 * Caches a row's child views so each inflated row is searched only once.
	 */
	class ViewHolder {
		RelativeLayout mPointsLayout;
		RelativeLayout mPointsProgressLayout; 
		RelativeLayout totop;
		RelativeLayout delete;
		RelativeLayout mFront;//点击区 
		ImageView hotelIcon;
		TextView hotelName;
		TextView grade;
		TextView account;
		TextView accountmoney;
		MyPlaneProgressBar progress;
		LinearLayout mBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HotelGroups.HotelGroup card = getItem(position);
		ViewHolder holder;
		if (null == convertView) { 
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_card_package_lastcard,
					null);
			holder.mFront = (RelativeLayout) convertView
					.findViewById(R.id.id_front);
			holder.mPointsLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_points);
			holder.mPointsProgressLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_pointprogress);
			holder.grade = (TextView) convertView.findViewById(R.id.grade_name);
			holder.progress = (MyPlaneProgressBar) convertView.findViewById(R.id.progressbar);
			holder.hotelName = (TextView) convertView.findViewById(R.id.tv_hotel_name); 
			holder.hotelIcon = (ImageView) convertView.findViewById(R.id.im_hotel_icon);
			holder.account = (TextView) convertView.findViewById(R.id.tv_account);
			holder.mBack = (LinearLayout) convertView.findViewById(R.id.id_back);
			holder.totop = (RelativeLayout) convertView.findViewById(R.id.rl_totop);
			holder.delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			holder.accountmoney = (TextView) convertView.findViewById(R.id.tv_accountmoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Points show only when if_binded is "1", a cardpoint object exists and its holder name is
		// not empty. Otherwise both the points and progress rows are hidden.
		if ("1".equals(card.getIf_binded()) 
			&& card.getCardpoint() != null && !"".equals(card.getCardpoint().getHolder_name())) { 
			holder.mPointsLayout.setVisibility(View.VISIBLE);
			holder.mPointsProgressLayout.setVisibility(View.VISIBLE);
			holder.account.setText(card.getCardpoint().getHolder_name());
			holder.accountmoney.setText(card.getCardpoint().getPoints());
			// Progress needs both stay counts to be non-empty. A value that is not a number makes
			// Float.valueOf or Integer.valueOf throw.
			if(card.getStay() != null 
					&& ! "".equals(card.getStay().getGrade_sum())
					&& ! "".equals(card.getStay().getGrade_num())){
				
				// Shows grade_sum minus grade_num out of a maximum of grade_sum: sum "10" and num
				// "3" give 7 of 10.
				holder.progress.setProgress(Float.valueOf(card.getStay()
										.getGrade_sum())
										- Float.valueOf(card
												.getStay()
												.getGrade_num()));
				holder.progress.setMax(Integer.valueOf(card.getStay()
						.getGrade_sum()));

						// A grade_num of "0" shows the grade name alone. Otherwise the count comes
						// first with a space, so "3" and name N give "3 N".
						if ("0".equals(card.getStay()
								.getGrade_num())) {
							holder.grade.setText(card
									.getStay().getGrade_name());
						} else {

							holder.grade
									.setText(new StringBuilder(
											card.getStay()
													.getGrade_num())
											.append(" ")
											.append(card.getStay()
													.getGrade_name())
											.toString());

						}
			}else{
				// Only the progress row is hidden here; the points row stays visible.
				holder.mPointsProgressLayout.setVisibility(View.GONE);
			}
		} else {
			holder.mPointsLayout.setVisibility(View.GONE);
			holder.mPointsProgressLayout.setVisibility(View.GONE);
		}

		if("东方航空".equals(card.getName()) ){
			holder.hotelName.setText(card.getName());
		}
		holder.hotelName.setText((card.getName()));
		
		mImageLoader.displayImage(card.getLogo(),
				holder.hotelIcon);
		// Parses the card's color string with ResourceUtil.praseColor and paints it as the front
		// face's solid background.
		holder.mFront.setBackgroundDrawable(new ColorDrawable(ResourceUtil
				.praseColor(card.getColor())));// 这里设置背景

		holder.mFront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						mContext,
						CardHotelDetailsActivity.class);
				// The card comes from CardPackageFragment.mCardCollections at this position, not
				// from mDatas. The two lists must therefore stay in the same order, or the wrong
				// card opens.
				CardPackageFragment.clickCard = CardPackageFragment.mCardCollections.get(position);
				CardPackageFragment.cardIndex = position;
				intent.putExtra("hotelid",
						CardPackageFragment.clickCard.getId());
				// The whole card is passed as an extra along with its id under "hotelid".
				intent.putExtra("hotel",
						CardPackageFragment.clickCard);
				mContext.startActivity(intent);
			}
		});
		// The top button reports to onRightItemClick and the delete button to onLeftItemClick.
		// Taps are ignored until a listener is set.
		holder.totop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onLeftItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Receives taps on a row's back buttons along with that row's position in the list.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
		void onLeftItemClick(View v, int position);
	}
}
