/*
 * Shows a menu of three rows that each start a separate activity: HotelPointComputeActivity,
 * AirPointComputeActivity or MyRouteActivity. Its handler shows or hides an in-layout progress
 * area based on a Boolean message. A product-loading callback stores the fetched products and
 * posts a hide-progress message and a refresh message to that handler.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AirPointComputeActivity;
import com.bravanor.kazhu.activity.HotelPointComputeActivity;
import com.bravanor.kazhu.activity.MyRouteActivity;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.json.GetProducts;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class CardPointComputeFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Message codes for CardTravelHandler; the progress code expects a Boolean in msg.obj.
	 */
	private final static int HANDLER_REFRESH_LISTVIEW = 1;
	private final static int HANDLER_GET_PRODUCTS_PROGRESS = 2;

	private ProgressDialog dialog;

	/**
	 * Last fetched product list; after a failure it is at least an empty list, never left null.
	 */
	private ArrayList<GetProducts.Product> products;

	private CardTravelHandler mHandler;
	private RelativeLayout rlHotel, rlAir, rlRoute;
	/**
	 * Progress area inside the layout, made visible or gone by the handler instead of using a
	 * dialog.
	 */
	private LinearLayout layoutProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_compute, null);

		layoutProgress = (LinearLayout) view.findViewById(R.id.layout_progress);
		rlHotel = (RelativeLayout) view.findViewById(R.id.rlhotel);
		rlHotel.setOnClickListener(this);
		rlAir = (RelativeLayout) view.findViewById(R.id.rlair);
		rlAir.setOnClickListener(this);
		rlRoute = (RelativeLayout) view.findViewById(R.id.rlroute);
		rlRoute.setOnClickListener(this);

		return view;
	}

	private void initdata() {
		
	}

	@SuppressLint("HandlerLeak")
	class CardTravelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HANDLER_REFRESH_LISTVIEW:
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						

					}
				}, 500);
				break;
			case HANDLER_GET_PRODUCTS_PROGRESS:
				// Unboxing requires msg.obj to be a Boolean: null throws NullPointerException and
				// any other type throws ClassCastException.
				boolean progress = (Boolean) msg.obj;
				L.d("progress:" + progress);
				if (progress) {
					layoutProgress.setVisibility(View.VISIBLE);
				} else {
					layoutProgress.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * Page start and end are sent under the same label so the pair marks the visible period.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(getActivity(), "计算页");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "计算页");
	}
	
	/**
	 * Each row opens its own activity with an explicit intent; ids not listed do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rlhotel:
			Intent hIntent=new Intent(mContext, HotelPointComputeActivity.class);
			startActivity(hIntent);
			break;
		case R.id.rlair:
			Intent aIntent=new Intent(mContext, AirPointComputeActivity.class);
			startActivity(aIntent);
			break;
		case R.id.rlroute:
			Intent rIntent=new Intent(mContext, MyRouteActivity.class);
			startActivity(rIntent);
			break;
		}
	}

	class getProductCallback extends ApiRequestImpl<GetProducts> {
		@Override
		public TypeReference<GetProducts> getTypeReference() {
			return new TypeReference<GetProducts>() {
			};
		}

		@Override
		public void onSuccess(GetProducts response) {
			ProgressUtils.dismissProgressDialog(dialog);
			// The cast assumes getProducts returns an ArrayList; another List type would throw
			// ClassCastException.
			products = (ArrayList<GetProducts.Product>) response.getProducts();
			// Boolean false autoboxes into msg.obj and tells the handler to hide the progress
			// area.
			mHandler.obtainMessage(HANDLER_GET_PRODUCTS_PROGRESS, false)
					.sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(dialog);
			// A list loaded earlier is kept on failure; only a missing one is replaced with an
			// empty list.
			if (products == null)
				products = new ArrayList<GetProducts.Product>();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
			mHandler.obtainMessage(HANDLER_GET_PRODUCTS_PROGRESS, false)
					.sendToTarget();
			// A null or empty message is replaced with a default refresh-failure text before the
			// error dialog is shown.
			if (TextUtils.isEmpty(message)) {
				message = "刷新商品信息失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

}
