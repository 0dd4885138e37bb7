package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.kazhu.R;

import java.util.ArrayList;

/**
 * Rows of mail domains suggested under the email field. The list is the caller's own, so rows
 * follow its later changes; the click handling stays with the caller.
 */
public class AutoHintEmailAdapter extends BaseAdapter {

	private ArrayList<String> mMailList;
	private LayoutInflater mInflater = null;

	public AutoHintEmailAdapter(ArrayList<String> mailList, Context context) {
		mMailList = mailList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return null == mMailList ? 0 : mMailList.size();
	}

	@Override
	public String getItem(int position) {
		return mMailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.adapter_autohint, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.autohintlisttext);
		text.setText("@" + getItem(position));
		return convertView;
	}
}
