/*
 * Shows hotel groups as rows with a logo on a colored background, the group name, a new badge and
 * an add button. Each getView call inflates a fresh row instead of reusing convertView, so no view
 * state carries over between items. The add button hands the group id to an AddClickCallback set
 * by the owner, and tapping the name or logo opens GroupIntroductionActivity. Before that,
 * clickTask clears the group's new mark in the database and in the model and writes static fields
 * on AddCardActivity and CardHotelDetailsActivity, so those screens read state this adapter sets.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AddCardActivity;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.GroupIntroductionActivity;
import com.bravanor.kazhu.db.dao.NewGroupDao;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class HotelGroupAdapter extends BaseAdapter {

	
	/** 用于把item的xml文件填充成视图 */
	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<HotelGroups.HotelGroup> mHotels;
	private ImageLoader mImageLoader = null;
	private AddClickCallback mAddClickCallback;

	/**
	 * Static, so the value is shared by every instance of the adapter and outlives any one of
	 * them.
	 */
	public static boolean isadded = false;
	RelativeLayout.LayoutParams below;

	private BrandClickCallback mBrandDescCallback;

	public static View view1;	
	public int pos=-1;
	public int childPos=-1;
	public HotelGroupAdapter(Context context, List<HotelGroups.HotelGroup> hotels, ImageLoader imageLoader) {
		this.mContext = context;
		this.mHotels = hotels;
		this.mImageLoader = imageLoader;
		this.mInflater = LayoutInflater.from(mContext);

		// Layout params for a view placed below the hotel layout: full width, 70 dp tall, pulled
		// up by a negative 10-pixel top margin; built once and kept for the adapter's lifetime.
		below = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(70));
		below.setMargins(0, -10, 0, 0);
		below.addRule(RelativeLayout.BELOW, R.id.layout_hotel);
	}

	public void setHotels(List<HotelGroups.HotelGroup> hotels) {
		this.mHotels = hotels;
		notifyDataSetChanged();
	}

	public int getCount() {
		// 数组的长度就是数据的多少
		return mHotels == null ? 0 : mHotels.size();
	}

	public HotelGroups.HotelGroup getItem(int position) {
		// 返回position位置的item，我们可以通过这个方便的得到想要得到的数据
		return mHotels == null ? null : mHotels.get(position);
	}

	public long getItemId(int position) {
		// 返回position
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and a new row are made on every call and convertView is ignored, so
		// findViewById runs on each bind; the holder is still stored as the row's tag.
		final ViewHodler hodler = new ViewHodler();

		final HotelGroups.HotelGroup hotel = getItem(position);

		// 使用自定义的item布局作为Layout
		View view = mInflater.inflate(R.layout.adapter_hotel_group, null);
		// 初始化布局中的内容
		hodler.name = (TextView) view.findViewById(R.id.tv_hotel_name);
		hodler.icon = (ImageView) view.findViewById(R.id.im_hotel_icon);
		hodler.layout_hotel = (RelativeLayout) view.findViewById(R.id.rl_hotel_icon);
		hodler.layoutBrands = (LinearLayout) view.findViewById(R.id.layout_brands);
		hodler.layoutBrandsImages = (LinearLayout) view.findViewById(R.id.layout_brands_images);
		hodler.layoutAdd = (LinearLayout) view.findViewById(R.id.lladd);

		hodler.layout_branddesc = (RelativeLayout) view.findViewById(R.id.rl_brandsdesc);
		hodler.brandsdesc = (TextView) view.findViewById(R.id.tv_brandsdesc);
		hodler.bttakeup=(ImageButton) view.findViewById(R.id.takeup);
		
		// The collapse button hides the brand description panel of this row only.
		hodler.bttakeup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hodler.layout_branddesc.setVisibility(View.GONE);
			}
		});
		hodler.newicon=(ImageView) view.findViewById(R.id.newicon);
		
		// "1" marks a group as new; comparing from the literal side also treats a null value as
		// not new.
		if ("1".equals(hotel.getIf_new())) {
			hodler.newicon.setVisibility(View.VISIBLE);
		} else {
			hodler.newicon.setVisibility(View.GONE);
		}
		
		hodler.ivAdd = (ImageView) view.findViewById(R.id.iv_add);
		view.setTag(hodler);
		
		
		

		hodler.name.setText(hotel.getName());
		mImageLoader.displayImage(hotel.getLogo(), hodler.icon);
		
		// A collected group gets a grey name, the added icon and no add listener, so it cannot be
		// added again from this row; any other value shows the add icon with a listener carrying
		// the group id.
		if (hotel.getIfCollection().equals("1")) {	//已添加
			hodler.name.setTextColor(ResourceUtil.praseColor("BABABA"));
			hodler.ivAdd.setBackgroundResource(R.drawable.addedicon);
			hodler.ivAdd.setOnClickListener(null);
		} else {
			hodler.name.setTextColor(ResourceUtil.praseColor("000000"));
			hodler.ivAdd.setBackgroundResource(R.drawable.addicon);
			hodler.ivAdd.setOnClickListener(new AddClickListener(hotel.getId()));
		}

		// 背景颜色
		hodler.layout_hotel.setBackgroundDrawable(ResourceUtil.getShapeDrawable(0, hotel.getColor()));

		// The name and the logo area share one action, so both lead to clickTask for the same
		// group.
		hodler.name.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clickTask(hotel);
			}

		});

		hodler.layout_hotel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clickTask(hotel);
			}

		});
		

		return view;
	}

	/**
	 * Records the group id in AddCardActivity.mid, then, only for a group marked new, stores the
	 * read state for the current user, group and type, flags AddCardActivity to refresh, and
	 * clears the flag on the model so a later bind hides the badge.
	 */
	private void clickTask(HotelGroups.HotelGroup hotel) {
		AddCardActivity.mid = hotel.getId();
		// 点击后更新new状态
		if ("1".equals(hotel.getIf_new())) {
			NewGroupDao.updateNewGroup(PreferenceManager.getUid() + "", hotel.getId() + "", hotel.getType());
			AddCardActivity.isRefreshNew=true;
			hotel.setIf_new("0");
			// The type string picks which per-type counter on AddCardActivity to decrement: type
			// "2" lowers ag_Newnum by one, and types outside 1 to 4 change no counter; a
			// non-numeric type makes parseInt throw after the database update and flag changes
			// have already run.
			switch (Integer.parseInt(hotel.getType())) {
			case 1:
				AddCardActivity.hg_Newnum--;
				break;
			case 2:
				AddCardActivity.ag_Newnum--;
				break;
			case 3:
				AddCardActivity.cr_Newnum--;
				break;
			case 4:
				AddCardActivity.tw_Newnum--;
				break;
			default:
				break;
			}
		}
		
		// 积分
		CardHotelDetailsActivity.scoreDetail=hotel.getScoreDetail();
		Intent intent = new Intent(mContext, GroupIntroductionActivity.class);
		intent.putExtra("groupid", hotel.getId());
		intent.putExtra("groupname",hotel.getName());
		intent.putExtra("grouptype",hotel.getType());
		intent.putExtra("groupcall",hotel.getCall());
		intent.putExtra("groupweb",hotel.getLink());
		intent.putExtra("desc", hotel.getDesc());
		intent.putExtra("img", hotel.getImg());
		intent.putExtra("isadd", hotel.getIfCollection());
		// The brands list is cast so the Serializable putExtra overload is chosen; a list type
		// that does not implement Serializable throws ClassCastException here.
		intent.putExtra("brands", (Serializable) hotel.getBrands());
		mContext.startActivity(intent);

	}
	public void setAddClickCallback(AddClickCallback addClickCallback) {
		this.mAddClickCallback = addClickCallback;
	}

	public void setBrandDescCallback(BrandClickCallback brandDescCallback) {
		this.mBrandDescCallback = brandDescCallback;
	}
	
	/**
	 * Forwards the group id given at bind time; does nothing when no AddClickCallback has been
	 * set.
	 */
	class AddClickListener implements View.OnClickListener {
		private String hotelid;

		public AddClickListener(String id) {
			this.hotelid = id;
		}

		public void onClick(View v) {
			if (mAddClickCallback != null) {
				mAddClickCallback.onClick(hotelid);
			}
		}
	}
	/**
	 * Receives a group id with a position and a child position, as passed on by getBrandDesc.
	 */
	public interface BrandClickCallback {
		void onBrandClick(long hotelid, int pos, int childPos);
	}

	public interface AddClickCallback {
		void onClick(String hotelid);
	}

	class ViewHodler {
		ImageView icon;
		TextView name;
		LinearLayout layoutBrands;
		LinearLayout layoutBrandsImages;
		LinearLayout layoutAdd;
		RelativeLayout layout_hotel;
		RelativeLayout layout_branddesc;
		TextView brandsdesc;
		ImageButton bttakeup;
		ImageView newicon;
		ImageView ivAdd;
		
	}

	/**
	 * Holds a group id with a position and a child position and forwards all three to the
	 * BrandClickCallback, doing nothing when none is set.
	 */
	class getBrandDesc implements View.OnClickListener {
		private long hotelid;
		private int mpos;
		private int mchildpos;

		public getBrandDesc(long id,int pos,int childpos) {
			this.hotelid = id;
			this.mpos=pos;
			this.mchildpos=childpos;
		}

		public void onClick(View v) {
			if (mBrandDescCallback != null) {
				mBrandDescCallback.onBrandClick(hotelid, mpos, mchildpos);
			}
		}
	}
}
