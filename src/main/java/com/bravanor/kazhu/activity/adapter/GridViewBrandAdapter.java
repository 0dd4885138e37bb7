/*
 * Fills a grid with hotel groups, each cell showing a logo on a colored circle and the group name.
 * Cells are recycled through a ViewHodler held in the view tag, so each bind resets every view it
 * may change. When a current city is set in the static CityListData.cityModel, a cell also shows
 * the group's points and a line with the city name and the group's brand count; otherwise those
 * two lines are hidden.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.CityGroups;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.DrawColorCircle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridViewBrandAdapter extends BaseAdapter {
	/** 上下文 */
	private Context mContext;

	/** 用于把item的xml文件填充成视图 */
	private LayoutInflater mInflater = null;

	private List<CityGroups.CityGroup> mGroups;

	protected ImageLoader mImageLoader = null;

	private DisplayImageOptions mDisplayImageOptions = null;

	/**
	 * The list parameter holds the groups; no display options are set here, so logos load through
	 * the two-argument displayImage with the loader's default options.
	 */
	public GridViewBrandAdapter(Context context, List<CityGroups.CityGroup> images, ImageLoader imageLoader) {
		this.mContext = context;
		this.mGroups = images;
		this.mImageLoader = imageLoader;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps the backing list and redraws; null makes the grid empty.
	 */
	public void setImages(List<CityGroups.CityGroup> images) {
		this.mGroups = images;
		notifyDataSetChanged();
	}

	public int getCount() {
		// 数组的长度就是数据的多少
		return mGroups == null ? 0 : mGroups.size();
	}

	public Object getItem(int position) {
		// 返回position位置的item，我们可以通过这个方便的得到想要得到的数据
		return mGroups == null ? null : mGroups.get(position);
	}

	public long getItemId(int position) {
		// 返回position
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the list directly instead of through getItem, so it relies on getCount having
		// returned a nonzero size from a non-null list.
		final CityGroups.CityGroup group = mGroups.get(position);
		ViewHodler hodler;

		if (convertView == null) {
			hodler = new ViewHodler();

			// 使用自定义的item布局作为Layout
			convertView = mInflater.inflate(R.layout.itembrandsingle, null);
			// 初始化布局中的内容
			hodler.hotelIcon = (ImageView) convertView.findViewById(R.id.groupicon);
			hodler.bg = (DrawColorCircle) convertView.findViewById(R.id.groupiconbg);
			hodler.hotelName = (TextView) convertView.findViewById(R.id.groupname);
			hodler.points = (TextView) convertView.findViewById(R.id.points);
			hodler.num = (TextView) convertView.findViewById(R.id.groupnum);
			convertView.setTag(hodler);

		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// The circle is sized to 70 dp converted to pixels on each bind and painted with the
		// group's color string as parsed by ResourceUtil.
		hodler.bg.setWidth(Utils.dip2px(70));
		hodler.bg.setPaintColor(ResourceUtil.praseColor(group.getColor()));

		// An empty logo string skips loading and clears the image a recycled cell last held.
		if (!"".equals(group.getLogo())) {
			mImageLoader.displayImage(group.getLogo(), hodler.hotelIcon);
		} else {
			mImageLoader.cancelDisplayTask(hodler.hotelIcon);
			hodler.hotelIcon.setImageDrawable(null);
		}

		// cityModel is static shared state, so whether the points and count lines show depends
		// only on whether it is set at the moment this cell is bound.
		if (CityListData.cityModel != null && group != null) {
			hodler.points.setVisibility(View.VISIBLE);
			hodler.points.setText(String.valueOf(group.getPoints())+"起");
			hodler.hotelName.setText(group.getName());
			hodler.num.setVisibility(View.VISIBLE);
			// Built from the city name and the group's brand count; the count is appended as
			// returned, without formatting.
			hodler.num.setText("在 "+CityListData.cityModel.getCityName()+" 拥有旗下酒店"+group.getBrand_num()+"家");
		} else {
			hodler.hotelName.setText(group.getName());
			// Views hidden in this branch are made visible again in the other branch.
			hodler.points.setVisibility(View.GONE);
			hodler.num.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHodler {
		ImageView hotelIcon;
		TextView hotelName;
		TextView points,num;
		DrawColorCircle bg;
	}

}
