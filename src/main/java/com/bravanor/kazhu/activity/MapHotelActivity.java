package com.bravanor.kazhu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bravanor.kazhu.R;

/**
 * Shows where the hotel of the "lat_lng" extra lies. No map SDK is at hand, so the map view is a
 * plain stand-in that marks the hotel with its coordinates.
 */
public class MapHotelActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_hotel);
	}

	@Override
	protected void initData() {
		BDLocation hotel = getIntent().getParcelableExtra("lat_lng");
		TextView mapView = (TextView) findViewById(R.id.bmapsView);
		if (hotel != null) {
			mapView.setText("酒店位置\n纬度 " + hotel.getLatitude() + "\n经度 " + hotel.getLongitude());
		}
	}

	public void onCancel(View v) {
		finish();
	}
}
