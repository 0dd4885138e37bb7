package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.PostHotelActivity;

/**
 * Cells of the images picked for a post, read from the static PostHotelActivity.bmp, followed by
 * one "add" cell while there are fewer than 7. The activity's item click opens the picker when the
 * add cell is tapped.
 */
public class GridAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	public GridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return PostHotelActivity.bmp.size() + (PostHotelActivity.bmp.size() < 7 ? 1 : 0);
	}

	@Override
	public Bitmap getItem(int position) {
		return position < PostHotelActivity.bmp.size() ? PostHotelActivity.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_post_gridview, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		Bitmap bitmap = getItem(position);
		if (bitmap == null) {
			image.setImageResource(R.drawable.ic_post_add);
		} else {
			image.setImageBitmap(bitmap);
		}
		return convertView;
	}
}
