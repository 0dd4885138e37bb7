/*
 * Lists the airlines that exchange miles for a route, fetched from HotelApi using the city codes
 * and trip type in the launching intent. initViews creates the progress dialog and binds the
 * views, and initData relies on that dialog when it shows it and starts the request.
 * AirlineExchangeCallback stores the result and posts message 1, or 0 on failure, to handler,
 * which dismisses the dialog and fills the summary and the list on the main thread. Tapping a
 * bound airline opens AirExchangeDetailActivity with the same city names and trip type. The phone
 * panel views are static so that the static onCall can reach them, and onDestroy clears them.
 */
package com.bravanor.kazhu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.AirExchangeListAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.MilesExchanges;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class AirExchangeListActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView departName;
	private TextView arriveName;
	private TextView airlinecom;
	private List<MilesExchanges.MileExchange> airlines;
	private ArrayList<String> chiocePoints;
	private ListView lv_AirExchange;
	/**
	 * Static so the static onCall can use it; set by the latest initViews and cleared in
	 * onDestroy.
	 */
	private static Button btnTele;
	private Button btnCancel;
	private ImageView line;
	private ProgressDialog progress;
	private String depart;
	private String arrival;
	private ImageView iv_tips;
	private AirExchangeListAdapter adapter;
	public static String tel;
	/**
	 * Running sum of air_num values that getAirlineType adds to.
	 */
	private int airtotalnum;
	private String airtype;
	private List<String> allPoints;
	private static LinearLayout lltele;
	private TextView amountairline;
	private TextView airlinetype;
	private String freg_text;
	private String color;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		depart = getIntent().getStringExtra("departCityName");
		arrival = getIntent().getStringExtra("arrivalCityName");
		setContentView(R.layout.activity_air_exchange_list);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; the callback
	 * posts here instead of touching views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 only dismisses the dialog; the callback shows any failure message itself.
			case 0:
				progress.dismiss();
				break;
			case 1:
				progress.dismiss();
				// A null or empty result shows the zero-airline text and hides the count and
				// frequency labels.
				if (airlines == null || airlines.size() == 0) {
					airlinecom.setText("0 航空公司，请尝试中转航线");
					amountairline.setVisibility(View.GONE);
					airlinetype.setVisibility(View.GONE);
				} else {
					amountairline.setVisibility(View.VISIBLE);
					airlinetype.setVisibility(View.VISIBLE);
					airlinecom.setText(" 航空公司  ");
					amountairline.setText(airlines.size() + "");
					airlinetype.setTextColor(ResourceUtil.praseColor(color));
					airlinetype.setText(freg_text);
				}
				line.setVisibility(View.VISIBLE);
				// An empty list still gets an adapter, but a null one leaves the list as it was.
				if (airlines != null) {
					adapter = new AirExchangeListAdapter(
							AirExchangeListActivity.this, airlines, mImageLoader);
					lv_AirExchange.setAdapter(adapter);

					lv_AirExchange
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Only entries whose if_binded is "1" open the detail screen;
									// taps on the others do nothing.
									if("1".equals(airlines.get(
											position).getIf_binded())){
										Intent intent = new Intent(
												mContext,
												AirExchangeDetailActivity.class);
										intent.putExtra("mileExchange",
												(Serializable)airlines.get(position));
										intent.putExtra("departCityName",
												depart);
										intent.putExtra("arrivalCityName",
												arrival);
										// The trip type is forwarded so the detail screen shows
										// the same title.
										intent.putExtra("ifreturn", getIntent().getStringExtra("ifreturn"));
										startActivity(intent);
									}
									
								}
							});
				}
				break;

			default:
				break;
			}
		}
	};

	private String getAirlineType() {
		for (MilesExchanges.MileExchange me : airlines) {
			// parseInt throws NumberFormatException if any air_num is not numeric.
			airtotalnum += Integer.parseInt(me.getAir_num());
		}
		// Thresholds: 6 or more flights counts as many, 3 to 5 as few, and below 3 as very few;
		// for example counts of 2 and 2 sum to 4, which falls in the middle band.
		if (airtotalnum >= 6) {
			airtype = "班次较多";
		} else if (airtotalnum < 6 && airtotalnum >= 3) {
			airtype = "班次较少";
		} else {
			airtype = "班次极少";
		}
		return airtype;
	}

	@Override
	protected void initViews() {
		super.initViews();
		progress = new ProgressDialog(this);
		progress.setMessage("努力加载中 请稍候~");
		progress.setCancelable(false);

		Log.i("tag", getIntent().getStringExtra("departCityName"));
		Log.i("tag", getIntent().getStringExtra("arrivalCityName"));

		departName = (TextView) findViewById(R.id.departcityname);
		arriveName = (TextView) findViewById(R.id.arrivecityname);
		airlinecom = (TextView) findViewById(R.id.airlinecom);
		departName.setText(depart);
		arriveName.setText(arrival);
		line = (ImageView) findViewById(R.id.line);
		amountairline = (TextView) findViewById(R.id.amountairline);
		airlinetype = (TextView) findViewById(R.id.airlinetype);
		iv_tips = (ImageView) findViewById(R.id.iv_tips);
		if ("0".equals(getIntent().getStringExtra("ifreturn"))) {
			iv_tips.setImageResource(R.drawable.title_oneway);
		} else {
			iv_tips.setImageResource(R.drawable.title_roundtrip);
		}

		lv_AirExchange = (ListView) findViewById(R.id.exchangelist);
		lltele = (LinearLayout) findViewById(R.id.ll_tele);
		btnTele = (Button) findViewById(R.id.btn_phone);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	protected void initData() {
		super.initData();
		progress.show();
		HotelApi hotelApi = new HotelApi();
		// The request uses the departCity and arrivalCity codes, while the name extras are only
		// displayed.
		hotelApi.MileagesExchange(getIntent().getStringExtra("departCity"),
				getIntent().getStringExtra("arrivalCity"), getIntent()
						.getStringExtra("ifreturn"),
				new AirlineExchangeCallback());
	}

	class AirlineExchangeCallback extends ApiRequestImpl<MilesExchanges> {

		@Override
		public TypeReference<MilesExchanges> getTypeReference() {

			// Supplies the Jackson target type used to parse the response into MilesExchanges.
			return new TypeReference<MilesExchanges>() {
			};
		}

		@Override
		public void onSuccess(MilesExchanges response) {
			// The fields are written before message 1 is posted, so the handler reads the new
			// values.
			airlines = response.getAirlinemileages();
			freg_text = response.getFreq_text();
			color = response.getFreq_color();
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onFailed(String message) {
			// Dismissal is posted first, and the error dialog appears only when the message is
			// non-empty.
			handler.sendEmptyMessage(0);
			if (!TextUtils.isEmpty(message)) {
				Utils.showErrorDialog(mContext, handler, message);
			}
		}

		@Override
		public void onToastNetworkIssue() {
			super.onToastNetworkIssue();
			handler.sendEmptyMessage(0);
			showToast("您的网络不给力哦，请稍后再试");

		}
	}

	/**
	 * Works through the static views from the latest initViews; with an empty tel the button keeps
	 * its text, but the panel still opens.
	 */
	public static void onCall(View view) {
		if (!TextUtils.isEmpty(tel)) {

			btnTele.setText("官方电话: " + tel);
		}
		lltele.setVisibility(View.VISIBLE);
	}

	public void onHide(View v) {
		lltele.setVisibility(View.GONE);
	}

	/**
	 * Dials the number in the static tel field, the one that onCall shows; without one it says
	 * there is none.
	 */
	public void onPhone(View v) {
		if (!TextUtils.isEmpty(tel)) {
			Intent callIntent = new Intent(
					Intent.ACTION_CALL, Uri.parse(
							"tel:" + tel));
			startActivity(callIntent);
		} else {
			showToast("暂无酒店电话");
		}
	}

	public void onCancel(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the static views only if they still belong to this activity, so a newer instance
		// that has already replaced them keeps its own.
		if (lltele == findViewById(R.id.ll_tele)) {
			lltele = null;
			btnTele = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
