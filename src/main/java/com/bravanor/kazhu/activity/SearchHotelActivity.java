/*
 * Offers the hotels around the device's current location to pick from, or hands off to a search by
 * name. initData starts a location client. The first fix stops the client and, when that fix came
 * from GPS or the network, asks HotelApi for hotels within DISTANCE metres. The callback stores
 * the hotels and messages HotelHandler on the main thread, which hides the progress row and fills
 * the list, or shows a toast on failure. A picked row, or an OK result from the name search, is
 * returned to the caller and the screen closes.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.HotelLocationAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.HotelLocation;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Picks the hotel of a post: the hotels near the current location, or any hotel by name through
 * SearchHotelOtherActivity. Answers RESULT_OK with the chosen HotelLocation.Hotel as "hotel".
 */
public class SearchHotelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code of the name search, checked in onActivityResult.
	 */
	private static final int REQUEST_OTHER = 0x1;
	private static final int HANDLER_REFRESH = 1;
	private static final int HANDLER_FAILED = 2;

	/** Search radius around the location, in metres. */
	private static final int DISTANCE = 1000;

	private ListView mListView = null;
	private LinearLayout mLayoutProgress = null;
	private HotelLocationAdapter mAdapter = null;
	/**
	 * The list the adapter shows. onItemClick indexes it by row position, so it must be the same
	 * list the adapter was last given.
	 */
	private List<HotelLocation.Hotel> mHotels = null;
	private LocationClient mLocationClient = null;
	private HotelHandler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new HotelHandler();
		setContentView(R.layout.activity_search_hotel);
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mLayoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
		findViewById(R.id.layout_header_hotel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, SearchHotelOtherActivity.class), REQUEST_OTHER);
			}
		});
	}

	@Override
	protected void initData() {
		mLocationClient = new LocationClient(KaZhuApplication.getContext());
		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
		mLocationClient.registerLocationListener(new HotelLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks the location SDK for bd09ll latitude and longitude, which are passed straight to
		// searchLocation.
		option.setCoorType("bd09ll");
		// With caching off, the fix reflects where the device is now.
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	protected void onDestroy() {
		// Stops the client when the screen closes before any fix arrived. mLocationClient is still
		// null if initData never ran.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The chosen hotel travels in the result intent under "hotel", so HotelLocation.Hotel must
		// be storable as an intent extra.
		intent.putExtra("hotel", mHotels.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The hotel picked by name is handed on as it came.
		if (requestCode == REQUEST_OTHER && resultCode == RESULT_OK) {
			// Only an OK result closes this screen; a cancelled name search leaves the nearby list
			// open.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	class HotelLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// One fix is enough.
			mLocationClient.stop();
			// A missing location, or any type other than a GPS or network fix, counts as failure
			// and shows the message below.
			if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
				mHandler.obtainMessage(HANDLER_FAILED, "定位失败，请按名称搜索酒店").sendToTarget();
				return;
			}
			// The client is already stopped at this point, so this search runs at most once per
			// started client.
			new HotelApi().searchLocation(location.getLatitude(), location.getLongitude(), DISTANCE, 0, 20,
					new SearchLocationCallback());
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@SuppressLint("HandlerLeak")
	class HotelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before either case, so both a result and a failure end the progress display.
			mLayoutProgress.setVisibility(View.GONE);
			switch (msg.what) {
			case HANDLER_REFRESH:
				if (mAdapter == null) {
					mAdapter = new HotelLocationAdapter(mContext, mHotels);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setHotels(mHotels);
				}
				break;

			case HANDLER_FAILED:
				showToast((String) msg.obj);
				break;
			}
		}
	}

	class SearchLocationCallback extends ApiRequestImpl<HotelLocation> {

		@Override
		public TypeReference<HotelLocation> getTypeReference() {
			return new TypeReference<HotelLocation>() {
			};
		}

		@Override
		public void onSuccess(HotelLocation response) {
			// Stored before the message is sent so that the handler reads the new list.
			mHotels = response.getHotels();
			mHandler.sendEmptyMessage(HANDLER_REFRESH);
		}

		@Override
		public void onFailed(String message) {
			// An empty message falls back to the generic search-failed text.
			mHandler.obtainMessage(HANDLER_FAILED,
					TextUtils.isEmpty(message) ? getString(R.string.search_hotel_search_feailed) : message)
					.sendToTarget();
		}
	}
}
