/*
 * Lists a user's orders with product name, payment time, quantity and amount, and drives a call
 * panel that lives outside the list. Tapping a row's phone icon writes that order's number into
 * the shared button, shows its panel and rebinds the button to dial that number. Pressing the
 * button starts a call and hides the panel again.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.GetMyOrders;
import com.bravanor.kazhu.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<GetMyOrders.Order> mOrders = null;
	private LayoutInflater mInflater = null;
	protected ImageLoader mImageLoader = null;
	/**
	 * Shared call button and its panel, owned by the host screen; every row writes to the same
	 * pair, so the last tapped order wins.
	 */
	Button mtele;
	LinearLayout mlltele;

	public OrderListAdapter(Context context, List<GetMyOrders.Order> orders,
			Button tele, LinearLayout lltele) {
		mContext = context;
		mOrders = orders;
		mtele = tele;
		mlltele = lltele;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setOrders(List<GetMyOrders.Order> orders) {
		this.mOrders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrders == null ? 0 : mOrders.size();
	}

	@Override
	public GetMyOrders.Order getItem(int position) {
		return mOrders == null ? null : mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; child views are then fetched through ViewHolder.get for new
		// and recycled rows alike.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_orderlist, null);
		}

		TextView mOrdername = ViewHolder.get(convertView, R.id.ordername);
		TextView mOrderdate = ViewHolder.get(convertView, R.id.orderdate);
		TextView mOrdernum = ViewHolder.get(convertView, R.id.ordernum);
		TextView mOrderTotalPrice = ViewHolder.get(convertView,
				R.id.ordertotalprice);
		ImageView phone = ViewHolder.get(convertView, R.id.phone);

		final GetMyOrders.Order order = getItem(position);

		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty number leaves the panel and the button as they were.
				if (!order.getProduct_tel().equals("")) {
					mtele.setText("咨询电话: " + order.getProduct_tel());
					mlltele.setVisibility(View.VISIBLE);
					// bind the call button to the number just shown
					mtele.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!order.getProduct_tel().equals("")) {
								// 用intent启动拨打电话
								Intent callIntent = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:"
										+ order.getProduct_tel()));
								mContext.startActivity(callIntent);
								// Hiding the panel after the call starts means the next row tap
								// shows it afresh with that row's number.
								mlltele.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		});

		mOrdername.setText(order.getProduct_name());
		mOrderdate.setText(order.getPay_time());
		mOrdernum.setText(order.getNum());
		mOrderTotalPrice.setText(order.getAmount());
		return convertView;
	}

}
