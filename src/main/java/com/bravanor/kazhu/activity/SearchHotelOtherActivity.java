/*
 * Lets the user type a hotel keyword, searches for it after a pause in typing, and returns the
 * tapped hotel to the calling activity. Each text change posts a delayed HANDLER_GET_HOTELS
 * message to mHandler. When that message runs, it stops any running request, empties the old
 * results, shows the progress layout and starts a HotelApi search with a new SearchHotelCallback.
 * The callback stores the results in mHotels and posts HANDLER_REFRESH to bind them, or shows a
 * toast and hides the progress on failure. All view changes go through mHandler. onDestroy stops
 * the callback and sets mHandler to null, and the callbacks check for that null before posting.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.HotelLocationAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.HotelLocation;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.widget.FooterRefreshListView;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class SearchHotelOtherActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Message codes handled in HotelLocationHander.handleMessage.
	 */
	private final static int HANDLER_REFRESH = 0X1;
	private final static int HANDLER_REFRESH_PROGRESS = 0X3;
	private final static int HANDLER_GET_HOTELS = 0X4;

	private FooterRefreshListView mFooterListView = null;
	private HotelLocationAdapter mLocationAdapter = null;
	private EditText mEtSearch = null;
	private HotelLocationHander mHandler = null;
	/**
	 * Results of the latest search, in the same order as the list rows. It is null before the
	 * first result and is reset to null each time a new search starts.
	 */
	private List<HotelLocation.Hotel> mHotels = null;
	/**
	 * Callback of the request currently in flight. It is stopped and replaced on each new search,
	 * and stopped on destroy.
	 */
	private SearchHotelCallback mSearchHotelCallback = null;

	private LinearLayout mLayoutprogress;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before the text watcher can fire, because afterTextChanged uses
		// it without a null check.
		mHandler = new HotelLocationHander();
		setContentView(R.layout.activity_search_hotel_other);
	}

	@Override
	protected void initViews() {
		mFooterListView = (FooterRefreshListView) findViewById(R.id.listview);
		mFooterListView.setOnItemClickListener(this);
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				// Each keystroke replaces the pending search, so the text typed last is searched.
				mHandler.removeMessages(HANDLER_GET_HOTELS);
				// Keys under two characters only cancel the pending search. For example, "a"
				// starts nothing, while "ab" is searched 500 ms after the last keystroke.
				if (TextUtils.isEmpty(key) || key.length() < 2) {
					return;
				}

				Message msg = mHandler.obtainMessage(HANDLER_GET_HOTELS, key);
				mHandler.sendMessageDelayed(msg, 500L);
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onDestroy() {
		if (mSearchHotelCallback != null) {
			mSearchHotelCallback.stop();
			mSearchHotelCallback = null;
		}
		// Dropping every queued message keeps a pending search or refresh from running after
		// destroy. The null handler then makes late callbacks return early.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onCancel(View v) {
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mHotels directly, because that same list is what the adapter was
		// given.
		HotelLocation.Hotel hotel = mHotels.get(position);
		Intent intent = new Intent();
		intent.putExtra("hotel", hotel);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@SuppressLint("HandlerLeak")
	class HotelLocationHander extends Handler {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The adapter is created on the first result. Later results only swap its list.
			case HANDLER_REFRESH:
				mLayoutprogress.setVisibility(View.GONE);
				mFooterListView.setVisibility(View.VISIBLE);
				if (mLocationAdapter == null) {
					mLocationAdapter = new HotelLocationAdapter(mContext, mHotels);
					mFooterListView.setAdapter(mLocationAdapter);
				} else {
					mLocationAdapter.setHotels(mHotels);
				}
				break;

			case HANDLER_REFRESH_PROGRESS:
				boolean isrefresh = (Boolean) msg.obj;
				L.d("progress:" + isrefresh);
				if (isrefresh) {
					mLayoutprogress.setVisibility(View.VISIBLE);
					mFooterListView.setVisibility(View.INVISIBLE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
					mFooterListView.setVisibility(View.VISIBLE);
				}
				break;

			case HANDLER_GET_HOTELS:
				// Cancels the previous request. The "progress off" message posted here is queued
				// ahead of the "progress on" message posted below, so the progress layout ends up
				// visible.
				if (mSearchHotelCallback != null) {
					mSearchHotelCallback.stop();
					mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
					mSearchHotelCallback = null;
				}

				removeMessages(HANDLER_GET_HOTELS);

				// Clearing the list the adapter still holds empties the visible rows before the
				// new results arrive.
				if (mHotels != null) {
					mHotels.clear();
					if (mLocationAdapter != null) {
						mLocationAdapter.setHotels(mHotels);
					}
					mHotels = null;
				}

				mSearchHotelCallback = new SearchHotelCallback();
				String key = (String) msg.obj;
				mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, true).sendToTarget();
				HotelApi api = new HotelApi();
				api.searchByKey(key,0,0, mSearchHotelCallback);
				break;
			}
		}
	}

	class SearchHotelCallback extends ApiRequestImpl<HotelLocation> {

		@Override
		public TypeReference<HotelLocation> getTypeReference() {
			return new TypeReference<HotelLocation>() {
			};
		}

		@Override
		public void onSuccess(HotelLocation response) {
			// A null handler means the activity was destroyed, so the result is dropped.
			if (mHandler == null) {
				return;
			}
			mHotels = response.getHotels();
			mHandler.obtainMessage(HANDLER_REFRESH).sendToTarget();
		}

		@Override
		public void onFailed(String message) {
			if (mHandler == null) {
				return;
			}

			String tip = null;
			// An empty server message falls back to the local search-failed string.
			if (TextUtils.isEmpty(message)) {
				tip = getString(R.string.search_hotel_search_feailed);
			} else {
				tip = message;
			}
			
			showToast(tip);
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
			
		}
	}

}
