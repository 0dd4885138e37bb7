/*
 * Renders BrandPoint entries in item_card_exchange_list rows and compares each entry's required
 * points with the balance given to the constructor. A row shows one requirement or two, depending
 * on whether getPoints() is "0", and colors each figure by whether the balance reaches it. Website
 * and phone icons appear only for non-empty link and tel values, and the phone action goes through
 * static members of ExchangeListActivity. All point values are parsed with Integer.valueOf, so the
 * balance and the compared fields must be decimal integer strings, or getView throws
 * NumberFormatException.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.ExchangeListActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.net.json.StayPointsExchange.BrandPoint;

import java.util.List;

public class ExchangeListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater li;
	private List<BrandPoint> brandPoints;
	/**
	 * The balance is kept as a string and parsed on every bind; no method here changes it.
	 */
	private String currentPoint;

	public ExchangeListAdapter(Context context, List<BrandPoint> brandPoints,
			String currentPoint) {
		this.context = context;
		this.brandPoints = brandPoints;
		this.currentPoint = currentPoint;

		li = LayoutInflater.from(this.context);
	}

	/**
	 * Replaces the entries and redraws; the balance stays the one passed to the constructor.
	 */
	public void setBrandPoints(List<BrandPoint> brandPoints) {
		this.brandPoints = brandPoints;
		notifyDataSetChanged();
	}

	public int getCount() {
		return brandPoints.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = li.inflate(R.layout.item_card_exchange_list, null);
			vh.tv_HotelName = (TextView) convertView
					.findViewById(R.id.listitem_exchange_hotelname);
			vh.tv_City = (TextView) convertView
					.findViewById(R.id.listitem_exchange_city);
			vh.tv_FirstPoints = (TextView) convertView
					.findViewById(R.id.listitem_exchange_firstJiFenContent);
			vh.tv_FirstTitle = (TextView) convertView
					.findViewById(R.id.listitem_exchange_firstJiFenTitle);
			vh.tv_FirstUnit = (TextView) convertView
					.findViewById(R.id.listitem_exchange_firstJiFen);
			vh.tv_SecPoints = (TextView) convertView
					.findViewById(R.id.listitem_exchange_SecJiFenContent);
			vh.tv_SecTitle = (TextView) convertView
					.findViewById(R.id.listitem_exchange_SecJiFenTitle);
			vh.tv_SecUnit = (TextView) convertView
					.findViewById(R.id.listitem_exchange_SecJiFen);
			vh.iv_website = (ImageView) convertView.findViewById(R.id.website);
			vh.iv_tel = (ImageView) convertView.findViewById(R.id.tel);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// 设置官网地址和联系电话监听事件
		if (!"".equals(brandPoints.get(position).getLink())) {
			vh.iv_website.setVisibility(View.VISIBLE);
			vh.iv_website.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent webViewIntent = new Intent(context,
							WebViewActivity.class);
					// The link is read again at click time through the captured position, so it
					// follows the current list contents.
					Uri uri = Uri.parse(brandPoints.get(position).getLink());
					webViewIntent.setData(uri);
					context.startActivity(webViewIntent);

				}
			});
		} else
			vh.iv_website.setVisibility(View.GONE);

		if (!"".equals(brandPoints.get(position).getTel())) {
			vh.iv_tel.setVisibility(View.VISIBLE);
			vh.iv_tel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The number is handed over through the static field before onCall runs, since
					// onCall is given only the clicked view.
					ExchangeListActivity.tel = brandPoints.get(position)
							.getTel();
					ExchangeListActivity.onCall(v);
				}
			});
		} else
			vh.iv_tel.setVisibility(View.GONE);

		vh.tv_HotelName.setText(brandPoints.get(position).getName());
		vh.tv_City.setText(brandPoints.get(position).getAddress());

		// A non-zero getPoints() means a single requirement. The first column is made invisible,
		// which keeps its space, and the second shows "需" followed by the number, for example
		// "需500".
		if (!brandPoints.get(position).getPoints().equals("0")) {
			vh.tv_FirstPoints.setVisibility(View.INVISIBLE);
			vh.tv_FirstTitle.setVisibility(View.INVISIBLE);
			vh.tv_FirstUnit.setVisibility(View.INVISIBLE);
			vh.tv_SecPoints
					.setText("需" + brandPoints.get(position).getPoints());
			vh.tv_SecTitle.setText("");
			// Example: a balance of "800" against "500" gives the reachable colors; against "1000"
			// it gives the unreachable ones.
			if (Integer.valueOf(currentPoint).intValue() >= Integer.valueOf(
					brandPoints.get(position).getPoints()).intValue()) {
				vh.tv_SecPoints.setTextColor(Color.parseColor("#626262"));
				vh.tv_SecUnit.setTextColor(Color.parseColor("#FF7F79"));
				vh.tv_FirstUnit.setTextColor(Color.parseColor("#D7D7D7"));
			} else {
				vh.tv_SecPoints.setTextColor(Color.parseColor("#D1D1D1"));
				vh.tv_SecUnit.setTextColor(Color.parseColor("#FFE4E2"));
				vh.tv_FirstUnit.setTextColor(Color.parseColor("#E6E6E6"));
			}
		} else {
			// With getPoints() at "0", both requirements are shown, each name followed by a space.
			vh.tv_FirstPoints.setVisibility(View.VISIBLE);
			vh.tv_FirstTitle.setVisibility(View.VISIBLE);
			vh.tv_FirstUnit.setVisibility(View.VISIBLE);
			vh.tv_FirstPoints.setText(brandPoints.get(position)
					.getFirst_points());
			vh.tv_FirstTitle.setText(brandPoints.get(position).getFirst_name()
					+ " ");
			vh.tv_SecPoints.setText(brandPoints.get(position).getSecond_points());
			vh.tv_SecTitle.setText(brandPoints.get(position).getSecond_name()
					+ " ");

			// The two thresholds are tested one after the other and both write tv_FirstUnit, so
			// the color it ends with comes from the first-points test.
			if (Integer.valueOf(currentPoint).intValue() >= Integer.valueOf(
					brandPoints.get(position).getSecond_points()).intValue()) {
				vh.tv_SecPoints.setTextColor(Color.parseColor("#626262"));
				vh.tv_SecUnit.setTextColor(Color.parseColor("#FF7F79"));
				vh.tv_FirstUnit.setTextColor(Color.parseColor("#D7D7D7"));
			} else {
				vh.tv_SecPoints.setTextColor(Color.parseColor("#D1D1D1"));
				vh.tv_SecUnit.setTextColor(Color.parseColor("#FFE4E2"));
				vh.tv_FirstUnit.setTextColor(Color.parseColor("#E6E6E6"));
			}
			if (Integer.valueOf(currentPoint).intValue() >= Integer.valueOf(
					brandPoints.get(position).getFirst_points()).intValue()) {
				vh.tv_FirstPoints.setTextColor(Color.parseColor("#626262"));
				vh.tv_FirstUnit.setTextColor(Color.parseColor("#FF7F79"));
				vh.tv_FirstUnit.setTextColor(Color.parseColor("#E6E6E6"));
			} else {
				vh.tv_FirstPoints.setTextColor(Color.parseColor("#D1D1D1"));
				vh.tv_FirstUnit.setTextColor(Color.parseColor("#FFE4E2"));
				vh.tv_FirstUnit.setTextColor(Color.parseColor("#E6E6E6"));
			}
		}

		return convertView;
	}

	/**
	 * Holds the ten child views, which are looked up once for each inflated row.
	 */
	private class ViewHolder {
		TextView tv_HotelName;
		TextView tv_City;
		TextView tv_FirstPoints;
		TextView tv_FirstTitle;
		TextView tv_FirstUnit;
		TextView tv_SecPoints;
		TextView tv_SecTitle;
		TextView tv_SecUnit;
		ImageView iv_website;
		ImageView iv_tel;
	}
}
