/*
 * Lists hotel-group news items, each row showing a title, a category logo, an activity-status text
 * with a clock icon, and a source line. Rows are recycled via a ViewHolder in the view tag, and
 * each bind resets the title color and icon visibility before applying the item's status. Tapping
 * a row opens the item's URL in WebViewActivity.
 */
package com.bravanor.kazhu.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupDiscountListAdapter extends BaseAdapter {
	/** 上下文 */
	private Context mContext;

	/** 用于把item的xml文件填充成视图 */
	private LayoutInflater mInflater = null;

	private List<HotelGroups.News> mNews;
	protected ImageLoader mImageLoader = null;

	public GroupDiscountListAdapter(Context context, List<HotelGroups.News> news, ImageLoader imageLoader) {
		this.mContext = context;
		this.mNews = news;
		this.mInflater = LayoutInflater.from(mContext);
		this.mImageLoader=imageLoader;
	}

	/**
	 * Replaces the list and redraws; null empties it because getCount then returns 0.
	 */
	public void setNews(List<HotelGroups.News> news) {
		this.mNews = news;
		notifyDataSetChanged();
	}

	public int getCount() {
		// 数组的长度就是数据的多少
		return mNews == null ? 0 : mNews.size();
	}

	public HotelGroups.News getItem(int position) {
		// 返回position位置的item，我们可以通过这个方便的得到想要得到的数据
		return mNews == null ? null : mNews.get(position);
	}

	public long getItemId(int position) {
		// 返回position
		return position;
	}
	
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		final HotelGroups.News news = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			// 使用自定义的item布局作为Layout
			convertView = mInflater.inflate(R.layout.carddetail_discount, null);
			// 初始化布局中的内容
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			// The title's original colors are saved once when the row is created, so a row greyed
			// for status 4 gets them back when it is rebound to another item.
			holder.titleColors = holder.title.getTextColors();
			holder.time_iamge = (ImageView) convertView.findViewById(R.id.time_iamge);
			holder.detailLogo= (ImageView) convertView.findViewById(R.id.detaillogo);
			holder.activestatus_content = (TextView) convertView.findViewById(R.id.activestatus_content);
			holder.source = (TextView)convertView.findViewById(R.id.source);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because the listener captures this position's news item; its URL is
		// parsed and sent as the intent's data.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(mContext, WebViewActivity.class);
				Uri u = Uri.parse(news.getUrl());
				i.setData(u);
				mContext.startActivity(i);
			}
		});
		holder.title.setText(news.getTitle());
		holder.activestatus_content.setText(news.getActivestatus().getContent());
		// The status color arrives without a leading hash, so one is added: "FF6600" becomes
		// "#FF6600"; parseColor throws IllegalArgumentException for a string it cannot read.
		holder.activestatus_content.setTextColor(Color.parseColor("#"+news.getActivestatus().getColor()));
		holder.source.setText(news.getSource());
		// The logo type string is parsed as an integer and mapped to one of five built-in
		// drawables for 0 through 4, so "2" picks the activity drawable; a non-numeric string
		// makes parseInt throw, and other numbers set no logo in this bind.
		switch(Integer.parseInt(news.getLogoUrlType())) {
		case 0:
			holder.detailLogo.setImageResource(R.drawable.detailother);
			break;
		case 1:
			holder.detailLogo.setImageResource(R.drawable.detaildiscount);
			break;
		case 2:
			holder.detailLogo.setImageResource(R.drawable.detailactivity);
			break;
		case 3:
			holder.detailLogo.setImageResource(R.drawable.detailinfo);
			break;
		case 4:
			holder.detailLogo.setImageResource(R.drawable.detailexp);
			break;
		}
		//判断活动状态
		holder.time_iamge.setVisibility(View.VISIBLE);
		holder.title.setTextColor(holder.titleColors);
		// Statuses 0 and anything unknown hide the clock icon while keeping its space; only status
		// 4 greys the title, and the color is restored above for every other status.
		switch(news.getActivestatus().getStatus()) {
		case 0:
			holder.time_iamge.setBackgroundDrawable(null);
			holder.time_iamge.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.time_iamge.setVisibility(View.VISIBLE);
			holder.time_iamge.setBackgroundResource(R.drawable.icon_time_black);
			break;
		case 2:
			holder.time_iamge.setVisibility(View.VISIBLE);
			holder.time_iamge.setBackgroundResource(R.drawable.icon_time_green);
			break;
		case 3:
			holder.time_iamge.setVisibility(View.VISIBLE);
			holder.time_iamge.setBackgroundResource(R.drawable.icon_time_red);
			break;
		case 4:
			holder.time_iamge.setVisibility(View.VISIBLE);
			holder.time_iamge.setBackgroundResource(R.drawable.icon_time_green);
			holder.title.setTextColor(Color.GRAY);
			break;
		default:
			holder.time_iamge.setBackgroundDrawable(null);
			holder.time_iamge.setVisibility(View.INVISIBLE);
			break;
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ColorStateList titleColors;
		ImageView time_iamge;
		ImageView detailLogo;
		TextView activestatus_content;
		TextView source;
	}

}
