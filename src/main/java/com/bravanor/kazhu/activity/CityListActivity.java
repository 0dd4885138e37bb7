/*
 * Shows a city picker: a list of cities grouped by key, a letter index bar with a floating
 * overlay, a search box with suggestions, and a "location" entry filled from Baidu location. Two
 * asynchronous sources feed it. AreasApi returns the city map into mCities through CitiesCallback,
 * and CityLocationListener sets mCurrentCity; each then posts HANDLER_REFRESH to
 * CarVehicleHandler. That handler does nothing until mCities exists, so the list first appears
 * when the cities arrive and is refreshed again if a location comes later. Each refresh adds the
 * location entry, fills or updates the list adapter and starts UpdateCityTask, which computes
 * pinyin for the cities and then posts HANDLER_REFRESH_AUTO to attach the search adapter. Picking
 * a city whose id is zero or more returns it as the EXTRA_CITY result.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.CityListAdapter;
import com.bravanor.kazhu.activity.adapter.CitySearchAdapter;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AreasApi;
import com.bravanor.kazhu.net.json.AllCities;
import com.bravanor.kazhu.net.json.City;
import com.bravanor.kazhu.util.CacheUtil;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.PinyinUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.LetterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 城市列表
 */
public class CityListActivity extends BaseActivity implements
		LetterView.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {
	/**
	 * Intent extra key under which the chosen City is returned with RESULT_OK.
	 */
	public static final String EXTRA_CITY = "city";
	/**
	 * Message codes handled by CarVehicleHandler.
	 */
	private static final int HANDLER_REFRESH = 0x1;
	private static final int HANDLER_REFRESH_PROGRESS = 0x2;
	private static final int HANDLER_REFRESH_AUTO = 0x4;
	private CarVehicleHandler mHandler;

	private ListView mListView = null;
	private LetterView mLetterView = null;
	private TextView mOverlay = null;
	private Button mBtnLeft = null;
	private CityListAdapter mCityAdapter = null;

	private AutoCompleteTextView mAutoCompleteView = null;
	private LinearLayout mLayoutprogress;
	private RelativeLayout mLayoutContent;

	/**
	 * Cities keyed by group as returned by the server. This stays null until CitiesCallback
	 * succeeds, and addLocationCity adds a "location" key to it.
	 */
	private Map<String, List<City>> mCities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new CarVehicleHandler();
		setContentView(R.layout.activity_city);
		location();
	}

	/**
	 * Set to null by CityLocationListener after the first location arrives, so later uses must
	 * test for null.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener mCityLocationListener = new CityLocationListener();
	/**
	 * Null until a location arrives; addLocationCity substitutes an empty City in the meantime.
	 */
	private City mCurrentCity = null;
	private CitySearchAdapter mCitySearchAdapter = null;

	/**
	 * Starts Baidu location with GPS, address information and bd09ll coordinates, and asks for a
	 * fix every 5000 ms. The listener stops the client after the first non-null result, so the
	 * interval matters only until then.
	 */
	private void location() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.setAK("YOUR_BAIDU_API_KEY");
		mLocationClient.registerLocationListener(mCityLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息

		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// requestLocation is issued only if start() left the client running; otherwise the case is
		// just logged.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			L.d("locClient is null or not started");
		}
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.listview_city);
		mListView.setOnItemClickListener(this);
		mLetterView = (LetterView) findViewById(R.id.letter_view);
		mLetterView.setOnTouchingLetterChangedListener(this);

		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
		mBtnLeft = (Button) findViewById(R.id.btn_left);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A threshold of 1 makes suggestions appear after the first typed character. The search
		// adapter is attached only after UpdateCityTask finishes.
		mAutoCompleteView = (AutoCompleteTextView) findViewById(R.id.et_search);
		mAutoCompleteView.setThreshold(1);
		mAutoCompleteView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						L.e("mAutoCompleteView onItemClick:"
								+ mCitySearchAdapter.getItem(position).getName());
						City c = mCitySearchAdapter.getItem(position);
						// Entries with a negative id are ignored and the screen stays open. A
						// failed location is one such entry, since CityLocationListener sets its
						// id to -1.
						if (c.getId() >= 0) {
							Intent intent = new Intent();
							intent.putExtra(EXTRA_CITY, c);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
	}

	@Override
	protected void initData() {
		// Switches to the progress layout before the request; CitiesCallback switches back on both
		// success and failure.
		mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, true)
				.sendToTarget();
		AreasApi areasApi = new AreasApi();
		areasApi.getAllCities(new CitiesCallback());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay window is created on the first resume and kept until onDestroy.
		if (mOverlay == null) {
			initOverlay();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending hide task, then removes the overlay view. The overlay was added
		// straight to the WindowManager, not to the activity layout, so it has to be taken out
		// there.
		if (mOverlay != null) {
			mHandler.removeCallbacks(mOverlayThread);
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mOverlay);
		}
		// The listener may already have stopped the client and set it to null.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	private void initOverlay() {
		mOverlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.layout_letter_overlay, null);
		mOverlay.setVisibility(View.INVISIBLE);

		// The overlay floats over the activity as its own window. It is neither focusable nor
		// touchable, so touches pass through to the list and the letter bar.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.addView(mOverlay, lp);
		mOverlayThread = new OverlayThread(mOverlay);
	}

	private OverlayThread mOverlayThread = null;

	@Override
	public void onTouchingLetterChanged(String s) {
		// Nothing happens before the list adapter exists or for a letter that has no header.
		// Otherwise the list jumps to that header and the overlay shows the letter. Any earlier
		// hide is replaced by one 1000 ms later, so the overlay stays visible until one second
		// after the last letter change.
		if (mCityAdapter != null) {
			Map<String, Integer> headerIndexMap = mCityAdapter
					.getHeaderIndexMap();
			Integer index = headerIndexMap.get(s);
			if (index != null) {
				mListView.setSelection(index);
				mOverlay.setText(s);
				mOverlay.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(mOverlayThread);
				mHandler.postDelayed(mOverlayThread, 1000);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> Parents, View v, int position,
			long id) {
		// Uses the same id rule as the search suggestions: a negative id keeps the screen open.
		City c = mCityAdapter.getItem(position);
		if (c.getId() >= 0) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_CITY, c);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Runnable posted on mHandler that hides the overlay.
	 */
	private class OverlayThread implements Runnable {
		TextView mOverlay = null;

		public OverlayThread(TextView overlay) {
			mOverlay = overlay;
		}

		@Override
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills in the pinyin and pinyin header for every city in every group, including the location
	 * entry, off the UI thread, then posts HANDLER_REFRESH_AUTO.
	 */
	class UpdateCityTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			Iterator<String> it = mCities.keySet().iterator();
			while (it.hasNext()) {
				List<City> cities = mCities.get(it.next());
				for (City c : cities) {
					String name = c.getName();
					c.setPinyin(toPinyin(name));
					c.setPinyinHeader(toPinyinHeader(name));
				}
			}
			// onPostExecute ignores the result, so null is returned.
			return null;
		}

		@SuppressLint("DefaultLocale")
		private String toPinyinHeader(String name) {
			// Empty or null names get a null header. Other names have their PinyinUtil head
			// strings joined and upper-cased.
			return TextUtils.isEmpty(name) ? null : PinyinUtil
					.stringArrayToString(PinyinUtil.getHeadByString(name))
					.toUpperCase();
		}

		@SuppressLint("DefaultLocale")
		private String toPinyin(String name) {
			return TextUtils.isEmpty(name) ? null : PinyinUtil
					.stringArrayToString(PinyinUtil.stringToPinyin(name))
					.toUpperCase();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mHandler.sendEmptyMessage(HANDLER_REFRESH_AUTO);
		}
	}
	
	/**
	 * Needs mCities to be non-null. put replaces any earlier "location" entry, so repeated
	 * refreshes keep a single one. A null city is stored as an empty City, so the entry exists
	 * before a location arrives.
	 */
	public void addLocationCity(City city) {
		List<City> cities = new ArrayList<City>(1);
		cities.add(city == null ? new City() : city);
		mCities.put("location", cities);
	}

	@SuppressLint("HandlerLeak")
	class CarVehicleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH:
				// The cities have not arrived yet, for example when the location fix comes first.
				// CitiesCallback posts this message again once they load.
				if (mCities == null) {
					return;
				}
				mLayoutprogress.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				
				// Runs on every refresh, so a later location fix replaces the placeholder entry.
				addLocationCity(mCurrentCity);
				
				if (mCityAdapter == null) {
					mCityAdapter = new CityListAdapter(mContext, mCities);
					mListView.setAdapter(mCityAdapter);
				} else {
					mCityAdapter.updateCities(mCities);
				}
				// Each refresh starts a new pinyin pass. A location that arrives after the cities
				// therefore causes a second pass and a second search-adapter update.
				new UpdateCityTask().execute();
				break;
			case HANDLER_REFRESH_AUTO:
				if (mCitySearchAdapter == null) {
					mCitySearchAdapter = new CitySearchAdapter(mContext, mCities);
					mAutoCompleteView.setAdapter(mCitySearchAdapter);
				} else {
					mCitySearchAdapter.updateCities(mCities);
				}
				break;
			case HANDLER_REFRESH_PROGRESS:
				// obj is the Boolean passed to obtainMessage: true shows the progress layout,
				// false shows the content.
				boolean progress = (Boolean) msg.obj;
				L.d("progress:" + progress);
				if (progress) {
					mLayoutprogress.setVisibility(View.VISIBLE);
					mLayoutContent.setVisibility(View.GONE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
					mLayoutContent.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	class CitiesCallback extends ApiRequestImpl<AllCities> {

		@Override
		public String getFromCache(String url, ApiParameters params) {
			return CacheUtil.getFromCache(url, params);
		}

		@Override
		public void saveToCache(String url, ApiParameters params, String content) {
			// Cache entries expire 30L * 24 * 3600 * 1000 * 7 = 18,144,000,000 ms after saving,
			// which is 210 days. The long literal keeps the product from overflowing int.
			boolean ret = CacheUtil.saveToCache(url, params, content,
					System.currentTimeMillis()+
					30L * 24 * 3600 * 1000 * 7);
			if (!ret) {
				L.e("save error");
			}
		}

		@Override
		public TypeReference<AllCities> getTypeReference() {
			return new TypeReference<AllCities>() {
			};
		}

		@Override
		public void onSuccess(AllCities response) {
			// Both messages go to the same handler and run in order, so progress is hidden before
			// HANDLER_REFRESH builds the list.
			mCities = response.getCities();
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false)
			.sendToTarget();
			mHandler.obtainMessage(HANDLER_REFRESH).sendToTarget();
		}

		@Override
		public void onFailed(String message) {
			// Progress is hidden on failure too, but mCities stays null, so the list is never
			// built. The error dialog uses a fallback text if the message is empty.
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false)
					.sendToTarget();
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.city_select_get_error);
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}
	
	public class CityLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the client keeps running. An empty city name marks
			// the entry with id -1 and shows the locate-failed text, which makes the entry
			// impossible to select. The post_hotel_city_tag string is removed from the name before
			// display.
			if (location != null) {
				mCurrentCity = new City();
				String locCity = location.getCity();
				if (TextUtils.isEmpty(locCity)) {
					mCurrentCity.setId(-1);
					locCity = getString(R.string.city_select_locate_failed);
				}
				locCity = locCity.replace(
						getString(R.string.post_hotel_city_tag), "");
				mCurrentCity.setName(locCity);
				
				// Posts a refresh, which takes effect only once the cities have loaded, then stops
				// location for good.
				mHandler.sendEmptyMessage(HANDLER_REFRESH);
				mLocationClient.stop();
				mLocationClient = null;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
