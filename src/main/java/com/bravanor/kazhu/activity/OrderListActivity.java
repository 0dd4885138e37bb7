/*
 * Fetches orders through ProductApi once in initData and shows them in a plain ListView, with an
 * empty view when there are none. The callback stores the result in mOrders and posts to
 * OrderHandler, which updates views on its own thread. OrderListAdapter receives btnTele and
 * lltele, the phone panel that onClick hides when the panel or its cancel button is tapped.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.OrderListAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.ProductApi;
import com.bravanor.kazhu.net.json.GetMyOrders;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

	private static final int HANDLER_GET_ORDERS_PROGRESS = 2;
	private static final int HANDLER_REFRESH_LISTVIEW = 1;
	private ImageButton mBtnCancel = null;
	private ListView listview;
	private OrderListAdapter mAdapter = null;
	private LinearLayout mLayoutnoOrder, lltele, layoutProgress;
	private TextView mtv_noorder;
	private OrderHandler mHandler = null;
	private Button btnTele, btnCancel;
	/**
	 * Null until a response arrives; onFailed fills it with an empty list only if it is still
	 * null, so a failure after a success keeps the earlier orders.
	 */
	private List<GetMyOrders.Order> mOrders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new OrderHandler();
		setContentView(R.layout.activity_ordercheck);
	}

	@Override
	public void initViews() {
		mBtnCancel = (ImageButton) findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		mLayoutnoOrder = (LinearLayout) findViewById(R.id.ll_noorder);
		mtv_noorder = (TextView) findViewById(R.id.tv_noorder);

		lltele = (LinearLayout) findViewById(R.id.ll_tele);
		lltele.setOnClickListener(this);
		btnTele = (Button) findViewById(R.id.btn_phone);
		btnCancel = (Button) findViewById(R.id.canceltele);
		btnCancel.setOnClickListener(this);
		layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);

	}

	@Override
	protected void initData() {
		mHandler.obtainMessage(HANDLER_GET_ORDERS_PROGRESS, true).sendToTarget();
		new ProductApi().getOrders(new getOrdersCallback());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class OrderHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_LISTVIEW:
				// When the list is empty, the adapter is left untouched and only the empty view is
				// shown, so a previously set adapter stays attached.
				if (mOrders.size()>0) {
					if (mAdapter == null) {

						mAdapter = new OrderListAdapter(mContext, mOrders, btnTele, lltele);
					} else {
						mAdapter.setOrders(mOrders);
					}
					mLayoutnoOrder.setVisibility(View.GONE);
					listview.setAdapter(mAdapter);
				} else {
					mLayoutnoOrder.setVisibility(View.VISIBLE);
				}
				

				break;
			case HANDLER_GET_ORDERS_PROGRESS: {
				boolean show = (Boolean) msg.obj;
				L.d("progress:" + show);
				if (show) {
					layoutProgress.setVisibility(View.VISIBLE);
				} else {
					layoutProgress.setVisibility(View.GONE);
				}
			}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.ll_tele:
		// Tapping the panel itself or its cancel button both hide it.
		case R.id.canceltele:
			lltele.setVisibility(View.GONE);
			break;
		}
	}
	
	class getOrdersCallback extends ApiRequestImpl<GetMyOrders> {

		@Override
		public TypeReference<GetMyOrders> getTypeReference() {
			return new TypeReference<GetMyOrders>() {
			};
		}

		@Override
		public void onSuccess(GetMyOrders response) {
			// Stored before the messages are sent, so the refresh message sees this response.
			mOrders = response.getOrders();
			mHandler.obtainMessage(HANDLER_GET_ORDERS_PROGRESS, false).sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
		}

		@Override
		public void onFailed(String message) {
			// Makes mOrders non-null before the refresh message, whose size check reads it; a
			// failure before any success therefore shows the empty view.
			if (mOrders == null) {
				mOrders = new ArrayList<GetMyOrders.Order>();
			}
			// Here the refresh is sent before the progress hide, the opposite order to onSuccess;
			// both run in send order on the handler.
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
			mHandler.obtainMessage(HANDLER_GET_ORDERS_PROGRESS, false).sendToTarget();
			if (TextUtils.isEmpty(message)) {
				// Fallback text used when the server gives no message.
				message = "获取订单信息失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

}
