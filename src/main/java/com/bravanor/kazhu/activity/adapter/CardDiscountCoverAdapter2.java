/*
 * Feeds a SpecialOfferViewPager with one pre-inflated cover page per ad and moves it forward on a
 * timer. The constructor inflates every page up front, so instantiateItem and destroyItem only
 * attach and detach the same stored views by position. The image and click listener are bound each
 * time a page is attached. A Handler message re-posts itself every 5000 ms, so the cycle keeps
 * running until stopAutoAdvance clears the handler's queue.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.net.json.SlotAds;
import com.bravanor.kazhu.widget.SpecialOfferViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class CardDiscountCoverAdapter2 extends PagerAdapter{
	private  Context mContext = null;
	private  List<SlotAds.Ad> mImages = null;
	private LayoutInflater mInflater = null;
	protected ImageLoader mImageLoader = null;
	private List<View> mViewList = null;
	private Handler mHandler = null;
	private final SpecialOfferViewPager mViewPager;
	private Message mmessage = null;	
	public CardDiscountCoverAdapter2(Context context,final SpecialOfferViewPager viewpager,List<SlotAds.Ad> images,ImageLoader imageLoader) { 
		mContext = context;
		mImages = images;
		mImageLoader = imageLoader;
		mViewPager = viewpager;
		mInflater = LayoutInflater.from(mContext);
		// Must run before the pager asks for getCount, since the count is the size of the list
		// filled here.
		buildVies();
		// Advances the pager to the next cover every 5 seconds
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Wraps back to the first page after the last: with 3 ads, item 2 gives (2 + 1) %
				// 3 = 0.
				viewpager.setCurrentItem((viewpager.getCurrentItem()
						+ 1)
						% mImages.size());
				// Queues the next tick from inside the handler, which is what keeps the loop
				// going.
				mmessage = mHandler.obtainMessage(0);
				sendMessageDelayed(mmessage, 5000);
			}
		};
		mmessage = mHandler.obtainMessage();
		mHandler.sendMessageDelayed(mmessage, 5000);
	}
	/** Stops the auto-advance; the screen holding the pager calls it when it is destroyed. */
	public void stopAutoAdvance(){
		// A null token removes every pending message and callback on this handler, which ends the
		// self-reposting loop.
		mHandler.removeCallbacksAndMessages(null);
	}
	private void buildVies(){
		mViewList = new ArrayList<View>(mImages.size());
		View convertView ;
		for (SlotAds.Ad image : mImages) {	
			// The ad is not read here; its image and link are bound later in instantiateItem.
			convertView = mInflater.inflate(R.layout.adapter_indicator_cover, null); 
			mViewList.add(convertView);
		}
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}
	
	@Override
	public int getCount() {
		return  mViewList.size() ;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViewList.get(position));
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		SlotAds.Ad linkinfo = mImages.get(position);
		container.addView(view);
		ImageView image = (ImageView) view.findViewById(R.id.im_cover);
		image.setOnClickListener(new CoverImageClickListener(linkinfo.getLinkId()));
		
		mImageLoader.displayImage(linkinfo.getImageUrl(), image); 
		return view;
	}
	
	/**
	 * Logs an analytics event with TCAgent, then opens the details screen with the ad's link id
	 * under the "postid" extra.
	 */
	class CoverImageClickListener implements View.OnClickListener{
		long id;
		public CoverImageClickListener(long id){
			this.id = id;
		}
		@Override
		public void onClick(View v) {
			TCAgent.onEvent(mContext, "优惠页", "banner");
			Intent intent = new Intent(mContext, CardDiscountDetailsActivity.class);
			intent.putExtra("postid", this.id);
			mContext.startActivity(intent);
		}
		
	}
	
}
