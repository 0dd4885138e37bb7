/*
 * Lists city names from a list held by reference. A null list shows no rows, and each row reuses
 * the recycled view and sets its text to the city's name.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.CityModel;

import java.util.List;

/**
 * Search results of the city picker. The list is the caller's own, which refills it and calls
 * notifyDataSetChanged.
 */
public class SearchCityListAdapter extends BaseAdapter {

	private List<CityModel> mCities;
	private LayoutInflater mInflater = null;

	public SearchCityListAdapter(Context context, List<CityModel> cities) {
		mCities = cities;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return null == mCities ? 0 : mCities.size();
	}

	@Override
	public CityModel getItem(int position) {
		return mCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflated with the parent but not attached to it, so the row gets layout params from
			// the list.
			convertView = mInflater.inflate(R.layout.city_listitem_search, parent, false);
		}
		((TextView) convertView.findViewById(R.id.city_name)).setText(getItem(position).getCityName());
		return convertView;
	}
}
