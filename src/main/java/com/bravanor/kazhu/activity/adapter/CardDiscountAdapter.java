/*
 * Feeds the card-discount list: an optional ad carousel as the first row, then one row per post.
 * setAds and setPosts replace the data and redraw. While ads are set every post moves down one
 * position, and getCount, getItem and getItemViewType all apply that same offset. The carousel row
 * hosts a SpecialOfferViewPager with a row of dot images, one per ad. The index field is kept in
 * the adapter rather than in the row, so it remembers the current page across rebinds, and
 * buildContent fills post rows from each Post according to their view type.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.Post;
import com.bravanor.kazhu.net.json.SlotAds;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.SpecialOfferViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CardDiscountAdapter extends BaseAdapter {
	/**
	 * These values double as ListView view type ids, so each must stay below getViewTypeCount.
	 */
	private static final int TYPE_NO_IMAGE = 0;
	private static final int TYPE_MORE_IMAGE = 1;
	private static final int TYPE_ONE_IMAGE = 2;
	private static final int TYPE_ADS = 3;

	private Context mContext = null;
	private List<Post> mPosts = null;
	private LayoutInflater mInflater = null;
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions mDisplayImageOptions = null;

	private CardDiscountCoverAdapter2 mCoverAdapter;
	private List<SlotAds.Ad> mAds = null;
	/**
	 * Current carousel page, which is also the dot drawn disabled; getView and the page listener
	 * both read and write it, and it starts at 0.
	 */
	private int index = 0;

	public CardDiscountAdapter(Context context, List<Post> posts, ImageLoader imageloader) {
		mContext = context;
		mPosts = posts;
		mImageLoader = imageloader;
		mInflater = LayoutInflater.from(mContext);
		mDisplayImageOptions = KaZhuApplication.getContext().getDisplayImageOptions(R.drawable.ic_default_image);
	}

	public void setPosts(List<Post> posts) {
		mPosts = posts;
		notifyDataSetChanged();
	}

	/** An empty ad list counts as none: no carousel row. */
	public void setAds(List<SlotAds.Ad> ads) {
		this.mAds = Utils.isEmpty(ads) ? null : ads;
		notifyDataSetChanged();
	}

	/** Stops the carousel's auto-advance, once it has been built. */
	public void stopCovers() {
		if (mCoverAdapter != null) {
			mCoverAdapter.stopAutoAdvance();
		}
	}

	@Override
	public int getCount() {
		// With ads and 3 posts the count is 4; with ads and no posts it is 1, a lone carousel row;
		// with no ads and null posts it is 0.
		if (null == mAds) {
			return Utils.isEmpty(mPosts) ? 0 : mPosts.size();
		}
		return Utils.isEmpty(mPosts) ? 1 : mPosts.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (null == mAds) {
			return mPosts.get(position);
		}
		// Position 0 returns the whole ad list rather than a Post, and position 2 returns post 1.
		return position == 0 ? mAds : mPosts.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first row of a list with ads is TYPE_ADS; every other row, posts included, is
		// reported as TYPE_ONE_IMAGE.
		if (null!= mAds&& position == 0) {
			L.e("### getItemViewType TYPE_ADS "+position);
			return TYPE_ADS;
		}
		return TYPE_ONE_IMAGE;

	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every returned type to lie between 0 and this count minus 1; 4 covers
		// TYPE_ADS = 3.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		L.e("### position "+position);
		int type = getItemViewType(position);
		// ListView recycles views only within a view type, so a convertView reaching this branch
		// came from an ad row and its tag holds the pager and dots.
		if (type == TYPE_ADS) {
			ViewHodler viewHodler;
			if (null == convertView) {
				viewHodler = new ViewHodler();
				convertView = mInflater.inflate(R.layout.adapter_cover, null);
				viewHodler.viewPager = (SpecialOfferViewPager) convertView.findViewById(R.id.view_pager);
				viewHodler.dots = (LinearLayout) convertView.findViewById(R.id.cover_dots);
				// One dot per ad is built only when this row view is first inflated; a reused
				// carousel row keeps the dots it already has.
				if(mAds.size() != 0){
					for (int i = 0; i < mAds.size(); i++){
						ImageView cursor = new ImageView(mContext);
						cursor.setPadding(5, 0, 5, 0);
						cursor.setImageResource(R.drawable.specilaoffer_dot);
						cursor.setEnabled(true);
						viewHodler.dots.addView(cursor);
					}
				}
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			// The cover adapter is built once, on the first bind of an ad row, from that row's
			// pager and the ads of that moment, and it is reused on later binds.
			if(mCoverAdapter == null)
				mCoverAdapter = new CardDiscountCoverAdapter2(mContext,viewHodler.viewPager, mAds, mImageLoader);
			final LinearLayout ll_Dots = viewHodler.dots;
			viewHodler.viewPager.setAdapter(mCoverAdapter);
			// setOnPageChangeListener keeps a single listener, so each bind replaces the previous
			// one.
			viewHodler.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// The new page's dot is disabled and the previous page's dot, taken from
					// index, is enabled again. For example, moving from page 0 to page 2 disables
					// dot 2 and enables dot 0.
					ll_Dots.getChildAt(position).setEnabled(false);
					ll_Dots.getChildAt(index).setEnabled(true);
					index = position;
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// This needs index to be a valid dot position (setAds keeps empty ad lists out).
			viewHodler.dots.getChildAt(index).setEnabled(false);
			// Restores the remembered page after the pager receives its adapter, so rebinding the
			// row does not jump back to the first ad.
			viewHodler.viewPager.setCurrentItem(index);
		} else {
			// With ads present getItem already maps position to position - 1, so only Post rows
			// reach this cast.
			Post item = (Post) getItem(position);
			if (null != item) {
				ViewHodler viewHodler;
				if (null == convertView) {
					viewHodler = new ViewHodler();
					// Each case fills only the holder fields its own layout has; buildContent
					// reads just those fields for the same type.
					switch (type) {
					case TYPE_NO_IMAGE:
						convertView = mInflater.inflate(R.layout.adapter_card_discount_no_image, null);
						viewHodler.content = (TextView) convertView.findViewById(R.id.tv_content);
						viewHodler.title = (TextView) convertView.findViewById(R.id.tv_title);
						viewHodler.hotel = (TextView) convertView.findViewById(R.id.tv_hotel);
						viewHodler.time = (TextView) convertView.findViewById(R.id.tv_time);
						break;
					case TYPE_MORE_IMAGE:
						convertView = mInflater.inflate(R.layout.adapter_card_discount_more_image, null);
						viewHodler.imageview1 = (ImageView) convertView.findViewById(R.id.imageView1);
						viewHodler.imageview2 = (ImageView) convertView.findViewById(R.id.imageView2);
						viewHodler.imageview3 = (ImageView) convertView.findViewById(R.id.imageView3);
						viewHodler.title = (TextView) convertView.findViewById(R.id.tv_title);
						viewHodler.hotel = (TextView) convertView.findViewById(R.id.tv_hotel);
						viewHodler.time = (TextView) convertView.findViewById(R.id.tv_time);
						break;
					case TYPE_ONE_IMAGE:
						convertView = mInflater.inflate(R.layout.adapter_card_discount, null);
						viewHodler.imageview = (ImageView) convertView.findViewById(R.id.imageView);
						viewHodler.content1 = (TextView) convertView.findViewById(R.id.tv_content1);
						viewHodler.title = (TextView) convertView.findViewById(R.id.tv_title);
						viewHodler.time_iamge = (ImageView) convertView.findViewById(R.id.time_iamge);
						viewHodler.activestatus_content = (TextView) convertView.findViewById(R.id.activestatus_content);
						viewHodler.activestatus_name = (TextView) convertView.findViewById(R.id.activestatus_name);
						viewHodler.comment_amount = (TextView) convertView.findViewById(R.id.comment_amount);
						break;
					}
					convertView.setTag(viewHodler);
				} else {
					viewHodler = (ViewHodler) convertView.getTag();
				}
				// Runs on every bind, fresh or recycled, so buildContent must set every field it
				// shows.
				buildContent(item, type, viewHodler);
			}
		}

		return convertView;
	}

	private void buildContent(Post item, int type, ViewHodler viewHodler) {
		// Set for every type, so each post layout must contain tv_title.
		viewHodler.title.setText(item.getTitle());
		switch (type) {
		case TYPE_NO_IMAGE:
			viewHodler.content.setText(item.getSummary());
			viewHodler.hotel.setText(item.getSource());
			viewHodler.time.setText(item.getPublicTime());
			break;
		case TYPE_MORE_IMAGE:
			// This type needs at least three image URLs in the post; get(2) throws
			// IndexOutOfBoundsException with fewer.
			mImageLoader.displayImage(item.getImages().get(0), viewHodler.imageview1, mDisplayImageOptions);
			mImageLoader.displayImage(item.getImages().get(1), viewHodler.imageview2, mDisplayImageOptions);
			mImageLoader.displayImage(item.getImages().get(2), viewHodler.imageview3, mDisplayImageOptions);
			viewHodler.hotel.setText(item.getSource());
			viewHodler.time.setText(item.getPublicTime());
			break;
		case TYPE_ADS:
			break;
		case TYPE_ONE_IMAGE:
			mImageLoader.displayImage(item.getLogo(), viewHodler.imageview, mDisplayImageOptions);
			viewHodler.title.setText(item.getTitle());
			viewHodler.activestatus_content.setText(item.getActivestatus().getContent());
			// The status colour is expected without a leading '#', since one is prefixed here;
			// Color.parseColor throws IllegalArgumentException if the result is not a valid
			// colour.
			viewHodler.activestatus_content.setTextColor(Color.parseColor("#" + item.getActivestatus().getColor()));
			viewHodler.comment_amount.setText(item.getComment_count());
			viewHodler.activestatus_name.setText(item.getSource());
			// 默认字体灰色
			viewHodler.activestatus_name.setTextColor(Color.GRAY);
			// 默认时间显示
			viewHodler.time_iamge.setVisibility(View.VISIBLE);
			viewHodler.title.setTextColor(mContext.getResources().getColor(R.color.black));
			// The defaults above are reset first because views are recycled; otherwise a row that
			// once showed status 4 would keep its gray title. Status 0 and any unknown value hide
			// the clock icon with INVISIBLE, which keeps its space, while 1 to 4 pick the black,
			// green, red and green icons.
			switch (item.getActivestatus().getStatus()) {
			case 0:
				viewHodler.time_iamge.setBackgroundDrawable(null);
				viewHodler.time_iamge.setVisibility(View.INVISIBLE);
				break;
			case 1:
				viewHodler.time_iamge.setBackgroundResource(R.drawable.icon_time_black);
				break;
			case 2:
				viewHodler.time_iamge.setBackgroundResource(R.drawable.icon_time_green);
				break;
			case 3:
				viewHodler.time_iamge.setBackgroundResource(R.drawable.icon_time_red);
				break;
			case 4:
				viewHodler.time_iamge.setBackgroundResource(R.drawable.icon_time_green);
				viewHodler.title.setTextColor(Color.GRAY);
				break;
			default:
				viewHodler.time_iamge.setBackgroundDrawable(null);
				viewHodler.time_iamge.setVisibility(View.INVISIBLE);
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * One holder class serves every row kind; for each layout only the fields looked up in getView
	 * are non-null.
	 */
	class ViewHodler {
		TextView content;
		// one_image
		TextView content1;
		TextView title;

		ImageView imageview;
		ImageView imageview1;
		ImageView imageview2;
		ImageView imageview3;

		ImageView time_iamge;
		TextView activestatus_content;
		TextView activestatus_name;
		TextView comment_amount;
		TextView hotel;
		TextView time;

		SpecialOfferViewPager viewPager;
		LinearLayout dots;
	}
}
