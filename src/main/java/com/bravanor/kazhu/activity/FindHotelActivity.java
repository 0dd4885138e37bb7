/*
 * Lets the user browse the hotels of one hotel group in a pull-to-refresh list that loads a page
 * at a time, filtered by a brand spinner and a city spinner. Picking a brand asks the server for
 * that brand's cities, and picking a city asks for that city's brands; each reply swaps the other
 * spinner's list. All spinner and list updates go through FindHotelHandler messages. Rebuilding
 * either spinner resets the offset and queues a hotel query, whose GetHotelsCallback reply
 * replaces or extends mHotels before HANDLER_REFRESH shows it and records the next offset. The
 * touch flags tell the user's picks apart from selections the code makes itself.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.FindHotelAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.FindHotelItem;
import com.bravanor.kazhu.net.json.FindHotels;
import com.bravanor.kazhu.net.json.FindHotels.Hotel;
import com.bravanor.kazhu.net.json.HotelGroups.Brand;
import com.bravanor.kazhu.net.json.HotelGroups.HotelGroup;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class FindHotelActivity extends BaseActivity implements OnRefreshListener2<ListView> {

	/**
	 * Message codes for FindHotelHandler; callback code reaches the views only by sending one of
	 * these or by posting a Runnable to the same handler.
	 */
	private static final int		HANDLER_REFRESH_BRANDS   = 1;
	private static final int		HANDLER_REFRESH_CITIES   = 2;
	private static final int		HANDLER_GET_HOTELS		 = 3;
	private static final int		HANDLER_REFRESH			 = 4;
	private static final int		HANDLER_REFRESH_PROGRESS = 5;

	private TextView				mTvTitle				 = null;

	private LinearLayout mLayoutprogress;
	private RelativeLayout mLayoutContent;
	private PullToRefreshListView	mPullToRefreshListView;

	private Spinner					mSpinnerBrand;
	private Spinner					mSpinnerCity;
	/**
	 * The group whose brands seed the brand spinner and whose id every request sends; it is stored
	 * under the key "hotel" in both the intent and the saved state.
	 */
	private HotelGroup				mHotelGroup				 = null;
	/**
	 * Set on ACTION_UP of the matching spinner and cleared once onItemSelected has handled it, so
	 * selections made by setAdapter or setSelection in the handler are ignored instead of starting
	 * another sync.
	 */
	private boolean					mTouchBrand				 = false;
	private boolean					mTouchCity				 = false;
	private ProgressDialog			mProgressDialog			 = null;
	/**
	 * Entries behind spinner positions 1 and up; position 0 is always the no-limit label that
	 * getBrands or getCities adds, hence the +1 and -1 offsets below.
	 */
	private List<FindHotelItem.Item>			mBrands					 = null;
	private List<FindHotelItem.Item>			mCities					 = null;

	private FindHotelHandler		mHandler				 = null;

	/**
	 * Current filters, where 0 means no limit; these ids are sent with each hotel query.
	 */
	private long					mLastBrandId			 = 0;
	private long					mLastCityId				 = 0;

	private List<Hotel>			mHotels					 = null;

	private FindHotelAdapter		mFindHotelAdapter		 = null;
	private GetHotelsCallback		mHotelsCallback			 = null;

	/**
	 * Offset of the next hotel request: 0 for a fresh query, otherwise the size of the list shown,
	 * as set by HANDLER_REFRESH.
	 */
	private int						startCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation, the group is read back from the bundle written in onSaveInstanceState;
		// a first launch reads the intent extra instead.
		if (savedInstanceState != null) {
			mHotelGroup = (HotelGroup) savedInstanceState.getSerializable("hotel");
		} else {
			mHotelGroup = (HotelGroup) getIntent().getSerializableExtra("hotel");
		}
		// Created here on the main thread, so its messages and posted Runnables run on the UI
		// thread.
		mHandler = new FindHotelHandler();
		setContentView(R.layout.activity_find_hotel);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("hotel", mHotelGroup);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mHotelGroup = (HotelGroup) savedInstanceState.getSerializable("hotel");
	}
	
	@Override
	protected void initViews() {
		mSpinnerBrand = (Spinner) findViewById(R.id.spinner_brand);
		mSpinnerCity = (Spinner) findViewById(R.id.spinner_city);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH allows pull-down to reload from offset 0 and pull-up to load the next page;
		// GetHotelsCallback narrows it to PULL_FROM_START when it reaches the last page.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mLayoutprogress=(LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);

		mSpinnerBrand.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				L.e("FIND onItemSelected brand:" + position);
				if (mTouchBrand) {
					L.e("FIND user touched brand");
					// Position 0 is the no-limit entry. The city list is emptied, so the city
					// refresh then resets mLastCityId to 0 because that id is no longer found, and
					// then queries hotels.
					if (position == 0) {
						mLastBrandId = 0;
						// 同时把所有城市资料初始化
						initCities();
						mHandler.sendEmptyMessage(HANDLER_REFRESH_CITIES);
					} else {
						// Subtract one for the no-limit entry at position 0; for example, position
						// 3 maps to mBrands index 2.
						mLastBrandId = mBrands.get(position - 1).getId();
						// 根据这个品牌同步城市
					syncCities(mLastBrandId);
					}
					mTouchBrand = false;
				} else {
					L.e("FIND user not touched brand");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				L.e("onNothingSelected");
			}
		});

		mSpinnerCity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				L.e("FIND onItemSelected city:" + position);
				if (mTouchCity) {
					L.e("FIND user touched city");
					// Choosing no city restores the group's full brand list; the brand refresh
					// keeps mLastBrandId selected if it is still in that list, then queries
					// hotels.
					if (position == 0) {
						mLastCityId = 0;
						// 同时把所有品牌资料初始化
						initBrands(mHotelGroup.getBrands());
						mHandler.sendEmptyMessage(HANDLER_REFRESH_BRANDS);
					} else {
						mLastCityId = mCities.get(position - 1).getId();
						// 根据这个城市同步品牌
						syncBrands(mLastCityId);
					}
					mTouchCity = false;
				} else {
					L.e("FIND user not touched city");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				L.e("FIND onNothingSelected");
			}
		});
	}

	@Override
	protected void initData() {
		mTvTitle.setText(mHotelGroup.getName());

		mSpinnerBrand.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				// Only ACTION_UP marks the brand spinner as touched. Clearing the city flag stops
				// a stale flag, left when a touch picked the same item and fired no
				// onItemSelected, from treating a later programmatic city change as the user's.
				case MotionEvent.ACTION_UP:
					L.e("FIND onTouch brand action up");
					mTouchBrand = true;
					mTouchCity = false;
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the spinner still opens its
				// drop-down.
				return false;
			}
		});

		mSpinnerCity.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					L.e("FIND onTouch city action up");
					mTouchCity = true;
					mTouchBrand = false;
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Both spinners start from the group's brands and an empty city list. Each refresh message
		// queues its own HANDLER_GET_HOTELS, and the second of these calls stop() on the first
		// one's callback.
		initBrands(mHotelGroup.getBrands());
		initCities();
		mHandler.sendEmptyMessage(HANDLER_REFRESH_BRANDS);
		mHandler.sendEmptyMessage(HANDLER_REFRESH_CITIES);
	}








	/**
	 * Cities start empty and are filled only by a brand sync, so until then the city spinner holds
	 * just the no-limit entry.
	 */
	private List<FindHotelItem.Item> initCities() {
		mCities = new ArrayList<FindHotelItem.Item>();
		return mCities;
	}

	/**
	 * Copies each brand's id and name into the Item form that the spinner labels and indexBrands
	 * use.
	 */
	private List<FindHotelItem.Item> initBrands(List<Brand> brandGroups) {
		mBrands = new ArrayList<FindHotelItem.Item>();
		for (Brand brandGroup : brandGroups) {
			FindHotelItem.Item item = new FindHotelItem.Item();
			item.setId(brandGroup.getId());
			item.setName(brandGroup.getName());
			mBrands.add(item);
		}
		return mBrands;
	}

	/**
	 * Labels in spinner order: the no-limit string first, then one for each entry of mBrands.
	 */
	private List<String> getBrands() {
		List<String> brandsStr = new ArrayList<String>();
		brandsStr.add(getString(R.string.find_hotel_no_limit_brands));
		for (FindHotelItem.Item brandInfo : mBrands) {
			brandsStr.add(brandInfo.getName());
		}
		return brandsStr;
	}

	private List<String> getCities() {
		List<String> cities = new ArrayList<String>();
		cities.add(getString(R.string.find_hotel_no_limit_cities));
		for (FindHotelItem.Item cityInfo : mCities) {
			cities.add(cityInfo.getName());
		}
		return cities;
	}

	/**
	 * Returns the list index of the id, or -1 when it is absent; callers add one, so -1 selects
	 * the no-limit entry.
	 */
	private int indexBrands(long id) {
		FindHotelItem.Item brandInfo = null;
		for (int i = 0; i < mBrands.size(); ++i) {
			brandInfo = mBrands.get(i);
			if (brandInfo.getId() == id) {
				return i;
			}
		}
		return -1;
	}

	private int indexCities(long id) {
		FindHotelItem.Item cityInfo = null;
		for (int i = 0; i < mCities.size(); ++i) {
			cityInfo = mCities.get(i);
			if (cityInfo.getId() == id) {
				return i;
			}
		}
		return -1;
	}

	public void onCancel(View v) {
		finish();
	}

	/**
	 * Shows a progress dialog on the handler's thread, then asks for the cities of this brand
	 * within the group. Long.parseLong throws NumberFormatException if the group id is not
	 * numeric.
	 */
	private void syncCities(final long brandid) {

		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog = ProgressUtils.showProgressDialog(mContext,
						R.string.find_hotel_sync_cities, true);
			}
		});

		new HotelApi().syncCitiesByBrand(Long.parseLong(mHotelGroup.getId()),
				brandid, new GetCitiesByBrandCallback());

	}

	/**
	 * Mirror of syncCities: asks for the brands found in this city within the group, and
	 * GetBrandsByCityCallback handles the reply.
	 */
	private void syncBrands(long cityId) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mProgressDialog = ProgressUtils.showProgressDialog(mContext,
						R.string.find_hotel_sync_brands, true);
			}
		});
		new HotelApi().syncBrandsByCity(Long.parseLong(mHotelGroup.getId()),
				cityId, new GetBrandsByCityCallback());
	}

	/**
	 * Reply to syncBrands: the server's brand list replaces mBrands and the brand spinner is
	 * rebuilt, which also resets the offset and queries hotels. On failure, only the dialog is
	 * dismissed and the spinners stay as they were.
	 */
	class GetBrandsByCityCallback extends ApiRequestImpl<FindHotelItem> {

		@Override
		public TypeReference<FindHotelItem> getTypeReference() {
			return new TypeReference<FindHotelItem>() {
			};
		}
		
		@Override
		public void onSuccess(FindHotelItem response) {
			mBrands = response.getBrands();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_BRANDS);
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
		}
	}

	/**
	 * Reply to syncCities: the new city list is shown, and the city refresh drops mLastCityId to 0
	 * if that list lacks it.
	 */
	class GetCitiesByBrandCallback extends ApiRequestImpl<FindHotelItem> {

		@Override
		public TypeReference<FindHotelItem> getTypeReference() {
			return new TypeReference<FindHotelItem>() {
			};
		}

		@Override
		public void onSuccess(FindHotelItem response) {
			mCities = response.getCities();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_CITIES);
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
		}
	}

	/**
	 * Reply to one hotel query; HANDLER_GET_HOTELS builds a new one for each request, so its start
	 * field holds the offset that request used.
	 */
	class GetHotelsCallback extends ApiRequestImpl<FindHotels> {
		/** The offset asked for; the first screen asks for the first page twice. */
		private final int start = startCount;

		@Override
		public TypeReference<FindHotels> getTypeReference() {
			return new TypeReference<FindHotels>() {
			};
		}

		@Override
		public void onSuccess(FindHotels response) {
			// Offset 0 means a fresh query, so the list is replaced; otherwise the page is
			// appended. For example, 10 + 10 gives 20, and HANDLER_REFRESH then sets startCount to
			// 20 for the next pull-up.
			if (start == 0) {
				mHotels = response.getHotels();
			} else {
				mHotels.addAll(response.getHotels());
			}
			// A page with fewer than 10 hotels is taken as the last one, so loading more by
			// pulling up is switched off; a full page switches it back on.
			final Mode mode = response.getHotels().size() < 10 ? Mode.PULL_FROM_START : Mode.BOTH;
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mPullToRefreshListView.setMode(mode);
					}
				});
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH);
		}

		@Override
		public void onFailed(int errorCode, String message) {
			// Error code 1 on a later page is treated as no more results: pulling up is turned off
			// and the refresh animation is stopped.
			if (errorCode == 1 && startCount > 0) {
				showToast(R.string.no_more);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						mPullToRefreshListView.onRefreshComplete();
					}
				});
			} else {
				super.onFailed(errorCode, message);
			}
		}

		@Override
		public void onFailed(String message) {
			// Any other failure ends the pull animation, brings the list back in place of the
			// progress layout and shows an error dialog, using a default text when the server sent
			// none.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
				}
			});
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.find_hotel_get_hotels_error);
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

	@SuppressLint("HandlerLeak")
	class FindHotelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_BRANDS:
				// The old adapter is cleared and replaced by a new one built from the current
				// mBrands.
				if (mBrandAdapter == null) {
					mBrandAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item, getBrands());
				} else {
					mBrandAdapter.clear();
					mBrandAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item, getBrands());
				}
				mBrandAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerBrand.setAdapter(mBrandAdapter);
				// indexBrands returns -1 for a missing id, so the selection falls back to position
				// 0, the no-limit entry.
				mSpinnerBrand
						.setSelection(indexBrands(mLastBrandId) + 1);
				// A new brand list starts the hotel query over from the first page.
				startCount = 0;
				this.sendEmptyMessage(HANDLER_GET_HOTELS);
				break;
			case HANDLER_REFRESH_CITIES:
				if (mCityAdapter == null) {
					mCityAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item, getCities());
				} else {
					mCityAdapter.clear();
					mCityAdapter = new ArrayAdapter<String>(mContext,
							android.R.layout.simple_spinner_item, getCities());
				}
				mCityAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerCity.setAdapter(mCityAdapter);
				// If the chosen city is not in the new list, the filter drops to no limit, so the
				// query matches what the spinner shows.
				if (indexCities(mLastCityId) < 0) {
					mLastCityId = 0;
				}
				mSpinnerCity.setSelection(indexCities(mLastCityId) + 1);
				startCount = 0;
				// Clearing mHotels makes HANDLER_GET_HOTELS show the full-screen progress layout
				// instead of leaving the old list visible.
				mHotels = null;
				this.sendEmptyMessage(HANDLER_GET_HOTELS);
				break;
			case HANDLER_GET_HOTELS:
				// Only a first or reset load hides the list behind the progress layout; a
				// pull-to-refresh keeps the list on screen.
				if(mHotels==null) {
					this.obtainMessage(HANDLER_REFRESH_PROGRESS, true).sendToTarget();
				}
				// A reply landing after a newer request's would undo it, so the older one is dropped.
				if (mHotelsCallback != null)
					mHotelsCallback.stop();
				// The callback reads startCount when it is built, so startCount must already be
				// set before this message is handled.
				mHotelsCallback = new GetHotelsCallback();
				new HotelApi().getHotelsByBrandAndCity(
						Long.parseLong(mHotelGroup.getId()), mLastBrandId,
						mLastCityId, startCount, 0, mHotelsCallback);
				break;
			case HANDLER_REFRESH:
				if (mFindHotelAdapter == null) {
					// The adapter is created on the first reply and then handed each new list;
					// mHotels must be non-null here, as GetHotelsCallback.onSuccess sets it before
					// sending this message.
					mFindHotelAdapter = new FindHotelAdapter(mContext, mHotels,
							mImageLoader);
					mPullToRefreshListView.setAdapter(mFindHotelAdapter);
				} else {
					mFindHotelAdapter.setHotels(mHotels);
				}

				mPullToRefreshListView.onRefreshComplete();
				// The next pull-up asks for results starting after the count already shown.
				startCount = mHotels.size();
				break;
			case HANDLER_REFRESH_PROGRESS:
				// msg.obj is a Boolean: true hides the list behind the progress layout, and false
				// shows the list again.
				boolean progress=(Boolean)msg.obj;
				L.d("progress:"+progress);
				if(progress) {					
					mLayoutprogress.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.GONE);
				}else {
					mLayoutprogress.setVisibility(View.GONE);					
					mPullToRefreshListView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A zero offset makes the callback replace the list instead of appending to it.
		startCount = 0;
		
		mHandler.sendEmptyMessage(HANDLER_GET_HOTELS);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// startCount is left as HANDLER_REFRESH set it, so the request asks for the page after
		// those already listed.
		mHandler.sendEmptyMessage(HANDLER_GET_HOTELS);
	}

	/**
	 * Spinner adapters, created on the first refresh of each list and replaced on every later one.
	 */
	ArrayAdapter<String> mBrandAdapter = null;
	ArrayAdapter<String> mCityAdapter  = null;
}
