/*
 * Lists hotel groups by name, each with an add button whose label, colours and behaviour depend on
 * the group's collection flag. Groups flagged "1" show the added style with no click listener. Any
 * other group shows the add style, and its button forwards the group's id to the AddClickCallback
 * given through setAddClickCallback. Rows are recycled through a holder stored as the view tag.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter.AddClickCallback;
import com.bravanor.kazhu.net.json.HotelGroups.HotelGroup;
import com.bravanor.kazhu.util.ResourceUtil;

import java.util.List;

public class SearchHotelGroupAdapter extends BaseAdapter {

	private List<HotelGroup> mHotels;
	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * May stay null; clicks are then dropped by AddClickListener.
	 */
	private AddClickCallback mAddClickCallback;

	public SearchHotelGroupAdapter(Context context, List<HotelGroup> hotels) {
		super();
		mContext = context;
		mHotels = hotels;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setHotels(List<HotelGroup> hotels) {
		mHotels = hotels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mHotels == null ? 0 : mHotels.size();
	}

	@Override
	public HotelGroup getItem(int position) {
		return mHotels == null ? null : mHotels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setAddClickCallback(AddClickCallback callback) {
		this.mAddClickCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HotelGroup hotel = getItem(position);

		ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = mInflater.inflate(
					R.layout.adapter_search_hotel_group, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}

		holder.name.setText(hotel.getName());
		// Each branch sets text, colour, background and listener, so a recycled button carries
		// nothing over from its previous group.
		if (hotel.getIfCollection().equals("1")) {
			holder.btnAdd.setText(R.string.card_package_added);
			holder.btnAdd.setTextColor(ResourceUtil.getColor(R.color.orange_light));
			holder.btnAdd.setBackgroundResource(R.drawable.shape_bg_orange_light);
			// Removing the listener stops a recycled button from still sending another group's id.
			holder.btnAdd.setOnClickListener(null);
		} else {
			holder.btnAdd.setText(R.string.card_package_add);
			holder.btnAdd.setTextColor(ResourceUtil.getColor(R.color.orange));
			holder.btnAdd.setBackgroundResource(R.drawable.shape_bg_orange);
			// A fresh listener per bind captures this group's id at bind time.
			holder.btnAdd.setOnClickListener(new AddClickListener(hotel.getId()));
		}
		return convertView;
	}

	class ViewHodler {
		TextView name;
		Button btnAdd;
	}

	/**
	 * Reads mAddClickCallback only when clicked, so a callback set after the rows are bound still
	 * receives clicks.
	 */
	class AddClickListener implements View.OnClickListener {

		private String hotelId = "";

		public AddClickListener(String id) {
			this.hotelId = id;
		}

		@Override
		public void onClick(View v) {
			if (mAddClickCallback != null) {
				mAddClickCallback.onClick(hotelId);
			}
		}
	}
}
