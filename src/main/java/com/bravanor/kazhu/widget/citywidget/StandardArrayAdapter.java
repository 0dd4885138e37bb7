package com.bravanor.kazhu.widget.citywidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.CityModel;

/**
 * City rows (city_listitem) for the items of a SectionListItem array, each item a CityModel. The
 * resource id given to the constructor is not used; rows are always city_listitem.
 */
public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

	private LayoutInflater mInflater = null;

	public StandardArrayAdapter(Context context, int textViewResourceId, SectionListItem[] items) {
		super(context, textViewResourceId, items);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.city_listitem, parent, false);
		}
		CityModel city = (CityModel) getItem(position).item;
		((TextView) convertView.findViewById(R.id.city_name)).setText(city.getCityName());
		return convertView;
	}
}
