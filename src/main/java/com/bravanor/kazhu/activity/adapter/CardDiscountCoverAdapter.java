/*
 * Supplies the ad cover images as views. Each view is an ImageView loaded from its ad's URL, and
 * tapping it opens the matching card-discount details screen. The inflated row stores its
 * ImageView directly as its tag instead of a holder object. getCount and getItem treat a null list
 * as empty, and setImages swaps the list and redraws.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.net.json.SlotAds;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @Describe 卡惠封面显示的Adapter
 */
public class CardDiscountCoverAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<SlotAds.Ad> mImages;
	protected ImageLoader mImageLoader = null;

	public CardDiscountCoverAdapter(Context context,List<SlotAds.Ad> images,ImageLoader imageLoader) {
		mContext = context;
		mImages = images;
		mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setImages(List<SlotAds.Ad> images){
		mImages = images;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mImages == null) ? 0 : mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return (mImages == null) ? null : mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView is only called for positions below getCount, so a null list never reaches this
		// get.
		SlotAds.Ad ad = mImages.get(position);
		ImageView image;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_indicator_cover, null);
			image = (ImageView) convertView.findViewById(R.id.im_cover);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		// A new listener is set on every bind, so a recycled view opens the ad it now shows rather
		// than the one it showed before.
		image.setOnClickListener(new CoverImageClickListener(ad.getId()));
		mImageLoader.displayImage(ad.getImageUrl(), image);
		return convertView;
	}
	
	/**
	 * 卡惠封面图片广航列表的回调事件分发，跳转到对于的卡惠详情页面
	 */
	class CoverImageClickListener implements View.OnClickListener{

		long id;
		public CoverImageClickListener(long id) {
			this.id = id;
		}

		@Override
		public void onClick(View view) {
		       Intent detailsIntent = new Intent(mContext, CardDiscountDetailsActivity.class);
	    	    // The details screen receives the ad id as a long under the "postid" extra.
	    	    detailsIntent.putExtra("postid", id);
	    	    mContext.startActivity(detailsIntent);
		}
	}
}
