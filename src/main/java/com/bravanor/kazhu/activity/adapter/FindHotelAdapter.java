/*
 * Binds a list of hotel records to rows that show a name, an address, a star rating and a picture,
 * and gives each row a call button and a map button. getView reuses recycled rows through a
 * ViewHodler kept in the row's tag, then rebinds every field from the hotel at that position. Both
 * buttons get new listener objects on each bind that hold that hotel's phone number or
 * coordinates. The call path asks for confirmation before dialing, and the map path hands the
 * coordinates to MapHotelActivity.
 */
package com.bravanor.kazhu.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BaseActivity;
import com.bravanor.kazhu.activity.MapHotelActivity;
import com.bravanor.kazhu.net.json.FindHotels;
import com.bravanor.kazhu.util.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindHotelAdapter extends BaseAdapter{
	/** 用于把item的xml文件填充成视图 */
	private LayoutInflater mInflater = null;
	/**
	 * Serves as the Context for inflation, the toast, the call dialog and both startActivity
	 * calls.
	 */
	private BaseActivity mContext;
	private List<FindHotels.Hotel> mHotels;

	private ImageLoader mImageLoader = null;
	private DisplayImageOptions mDisplayImageOptions = null;

	public FindHotelAdapter(BaseActivity context, List<FindHotels.Hotel> hotels, ImageLoader imageLoader) {
		this.mContext = context;
		this.mHotels = hotels;
		this.mImageLoader = imageLoader;
		this.mInflater = LayoutInflater.from(mContext);
		
		KaZhuApplication application = (KaZhuApplication) KaZhuApplication.getContext();
		// The options come from the application object with a square default drawable, and every
		// displayImage call in getView passes them.
		mDisplayImageOptions = application.getDisplayImageOptions(R.drawable.ic_default_image_square);
	}
	
	/**
	 * Replaces the list reference and redraws; passing null empties the list because getCount then
	 * returns 0.
	 */
	public void setHotels(List<FindHotels.Hotel> hotels) {
		this.mHotels = hotels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 数组的长度就是数据的多少
		return mHotels == null ? 0 : mHotels.size();
	}

	@Override
	public FindHotels.Hotel getItem(int position) {
		// 返回position位置的item，我们可以通过这个方便的得到想要得到的数据
		return mHotels == null ? null : mHotels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FindHotels.Hotel hotel = getItem(position);
		ViewHodler hodler;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// child views are looked up once and cached in the tag; later binds of that row skip
		// findViewById.
		if (convertView == null) {
			hodler = new ViewHodler();

			// 使用自定义的item布局作为Layout
			convertView = mInflater.inflate(R.layout.adapter_find_hotel, null);
			// 初始化布局中的内容
			hodler.name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.icon = (ImageView) convertView.findViewById(R.id.im_hotel);
			hodler.address = (TextView) convertView.findViewById(R.id.tv_address);
			hodler.btnMap = (Button)convertView.findViewById(R.id.btn_map);
			hodler.btnCall = (Button)convertView.findViewById(R.id.btn_call);
			hodler.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		L.e("hotel.getName():" + hotel.getName());
		hodler.name.setText(hotel.getName());
		hodler.address.setText(hotel.getAddress());
		// Falls back to 4 stars when the star string cannot be parsed: "3.5" gives 3.5, while null
		// or "" throws inside parseFloat and leaves 4.
		float star = 4;
		try {
			star = Float.parseFloat(hotel.getStar());
		} catch (Exception e) {
		}
		hodler.ratingBar.setRating(star);
		
		// A single image takes priority over the image list; otherwise the first list entry is
		// used, and with neither the URL stays null.
		String imageUrl = null;
		if (hotel.getImage() != null) {
			imageUrl = hotel.getImage().getUrl();
		} else if (hotel.getImages() != null && hotel.getImages().size() > 0) {
			imageUrl = hotel.getImages().get(0).getUrl();
		}
		mImageLoader.displayImage(imageUrl, hodler.icon, mDisplayImageOptions);

		// New listeners are set on every bind so they carry this position's phone number and
		// coordinates instead of those of the hotel the recycled row showed before.
		hodler.btnCall.setOnClickListener(new CallClickListener(hotel.getCall()));
		hodler.btnMap.setOnClickListener(new MapClickListener(hotel.getLat(),hotel.getLon()));
		return convertView;
	}
	
	/**
	 * Holds one hotel's phone number; a null or empty number shows a toast, any other shows a
	 * confirmation dialog whose OK button dials it.
	 */
	class CallClickListener implements View.OnClickListener {
		private String call;

		public CallClickListener(String call) {
			this.call = call;
		}

		public void onClick(View v) {
			if (TextUtils.isEmpty(call)) {
				//没有电话
				Toast.makeText(mContext, R.string.card_details_no_tel, Toast.LENGTH_SHORT).show();
			} else {
				Dialog callDialog = new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_tip)
						.setMessage(mContext.getString(R.string.card_details_no_tel_content, call))
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL places the call directly instead of opening the
								// dialer, which needs the CALL_PHONE permission.
								Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call));
								mContext.startActivity(callIntent);
							}
						}).setNegativeButton(R.string.button_cancel, null).create();
				callDialog.show();
			}
		}
	}
	
	/**
	 * Wraps one hotel's latitude and longitude in a BDLocation and sends it to MapHotelActivity
	 * under the "lat_lng" extra, the key the receiving activity has to use to read it.
	 */
	class MapClickListener implements View.OnClickListener {
		
		private double lat;
		private double lng;
		
		public MapClickListener(double lat,double lng) {
			this.lat=lat;
			this.lng=lng;
		}

		public void onClick(View v) {
		    Intent i = new Intent(mContext, MapHotelActivity.class);
		    BDLocation hotel = new BDLocation();
		    hotel.setLatitude(lat);
		    hotel.setLongitude(lng);
		    i.putExtra("lat_lng", hotel);
		    mContext.startActivity(i);
		}
	}

	class ViewHodler {
		ImageView icon;
		TextView name;
		TextView address;
		Button btnMap;
		Button btnCall;
		RatingBar ratingBar;
	}

}
