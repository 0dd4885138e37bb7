/*
 * Shows one airline's miles exchange for a city pair, using the MileExchange object and the city
 * names passed in the launching intent. onCreate reads the extras and loads the layout. initViews
 * fills the header, the airline badge, the seasonal notes and the list of detail rows. The
 * View-taking handlers open or close the phone panel, dial the hotline, open the airline link in
 * WebViewActivity, or close the screen.
 */
package com.bravanor.kazhu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.AirExchangeDetailAdapter;
import com.bravanor.kazhu.net.json.MilesExchanges;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.DrawColorCircle;

public class AirExchangeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView departName;
	private TextView arriveName;
	private ImageView iv_AirlineIcon;
	private TextView miles;
	private ListView lv_AirExchange;
	private LinearLayout lltele;
	private Button btnTele;
	private Button btnCancel;
	private String depart;
	private String arrival;
	private ImageView iv_tipsTitle;
	public static String tel;
	private TextView airlinename;
	private MilesExchanges.MileExchange mileExchange;
	private TextView danji;
	private TextView wangji;
	private DrawColorCircle iconBg;
	private AirExchangeDetailAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		depart = getIntent().getStringExtra("departCityName");
		arrival = getIntent().getStringExtra("arrivalCityName");
		// The list screen sends this as a Serializable; initViews dereferences it directly, so the
		// screen needs this extra.
		mileExchange = (MilesExchanges.MileExchange) getIntent().getSerializableExtra(
				"mileExchange");
		setContentView(R.layout.activity_air_exchange_detail);
	}

	@Override
	protected void initViews() {
		super.initViews();
		departName = (TextView) findViewById(R.id.departcityname);
		arriveName = (TextView) findViewById(R.id.arrivecityname);
		departName.setText(depart);
		arriveName.setText(arrival);
		iv_tipsTitle = (ImageView) findViewById(R.id.iv_tips);
		// Only "0" picks the one-way title; a missing or any other value shows round trip.
		if ("0".equals(getIntent().getStringExtra("ifreturn"))) {
			iv_tipsTitle.setImageResource(R.drawable.title_oneway);
		} else {
			iv_tipsTitle.setImageResource(R.drawable.title_roundtrip);
		}

		iconBg = (DrawColorCircle) findViewById(R.id.groupiconbg);
		iconBg.setWidth(Utils.dip2px(70.0F));
		// The colour string from the data is parsed into the badge circle colour, and the circle
		// is drawn 70dp wide.
		iconBg.setPaintColor(ResourceUtil.praseColor(mileExchange.getColor()));
		iv_AirlineIcon = (ImageView) findViewById(R.id.groupicon);
		mImageLoader.displayImage(mileExchange.getLogo(), iv_AirlineIcon);

		airlinename = (TextView) findViewById(R.id.airlinename);
		miles = (TextView) findViewById(R.id.miles);
		airlinename.setText(mileExchange.getName());
		miles.setText(mileExchange.getCard_mileages());

		danji = (TextView) findViewById(R.id.tipsdanji);
		wangji = (TextView) findViewById(R.id.tipswangji);
		// An empty off-season text hides its label instead of leaving a blank line; the in-season
		// label below follows the same rule.
		if (mileExchange != null
				&& !"".equals(mileExchange.getOff_season())) {
			danji.setText(mileExchange.getOff_season());
		} else {
			danji.setVisibility(View.GONE);
		}
		if (mileExchange != null
				&& !"".equals(mileExchange.getIn_season())) {
			wangji.setText(mileExchange.getIn_season());
		} else {
			wangji.setVisibility(View.GONE);
		}

		lv_AirExchange = (ListView) findViewById(R.id.exchangedetail);
		adapter = new AirExchangeDetailAdapter(AirExchangeDetailActivity.this,
				mileExchange.getDetails());
		lv_AirExchange.setAdapter(adapter);

		lltele = (LinearLayout) findViewById(R.id.ll_tele);
		btnTele = (Button) findViewById(R.id.btn_phone);
		btnCancel = (Button) findViewById(R.id.canceltele);
	}

	public void onShow(View v) {
		// With an empty number the button keeps its layout text, and the panel opens either way.
		if (!"".equals(mileExchange.getTel())) {
			btnTele.setText("热线电话："+mileExchange.getTel());
		}
		lltele.setVisibility(View.VISIBLE);
	}

	public void onHide(View v) {
		lltele.setVisibility(View.GONE);
	}

	public void onPhone(View v) {
		if (!"".equals(mileExchange.getTel())) {
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent callIntent = new Intent(
					Intent.ACTION_CALL, Uri.parse(
							"tel:" + mileExchange.getTel()));
			startActivity(callIntent);
		} else {
			showToast("暂无酒店电话");
		}
	}

	public void ongoWebsite(View v){
		if (mileExchange != null) {
			Intent intent = new Intent(mContext,WebViewActivity.class);
			// The airline link is passed as the intent's data URI.
			intent.setData(Uri.parse(mileExchange.getLink()));
			startActivity(intent);
		}
	}
	public void onCancel(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
