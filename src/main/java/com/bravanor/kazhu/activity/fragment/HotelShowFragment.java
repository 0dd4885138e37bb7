/*
 * Shows two pull-to-refresh grids of hotel image groups for the current city and runs photo
 * posting in the background. The image tab fetches HotelApi.show with TYPE_JIUDIANXIU and the
 * second tab with TYPE_AISIFANG, paging by a per-tab offset. The city comes from the JSON saved in
 * PreferenceManager, or from a one-shot Baidu location fix when none is saved. Network callbacks
 * update the lists and offsets, then send messages to HotelShowHander, which redraws the views on
 * the main thread. A second handler, the static mPostHandler, posts photos in order: create a
 * group, upload each file, then commit, rolling the group back on failure.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.HotelShowDetailsActivity;
import com.bravanor.kazhu.activity.PostHotelActivity;
import com.bravanor.kazhu.activity.RegionActivity;
import com.bravanor.kazhu.activity.adapter.HotelShowImageAdapter;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.api.ImageApi;
import com.bravanor.kazhu.net.json.City;
import com.bravanor.kazhu.net.json.HotelShowImage;
import com.bravanor.kazhu.net.json.HotelShowImage.HotelImageGroup;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.net.json.UploadImageNewGroup;
import com.bravanor.kazhu.net.json.UploadImageResponse;
import com.bravanor.kazhu.util.CacheUtil;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.ShapeUtil;
import com.bravanor.kazhu.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tendcloud.tenddata.TCAgent;

import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * The fragment is its own click listener for the tab buttons, the camera button and the location
 * text, and its own item listener for both grids.
 */
public class HotelShowFragment extends BaseFragment implements OnClickListener, OnItemClickListener{

	/**
	 * 更新listView
	 */
	private static final int HANDLER_REFRESH_IMAGES = 1;
	/**
	 * 更新上传进度条
	 */
	public static final int Handler_PROGRESS = 3;
	private static final int HANDLER_SHOW_PROGRESS = 2;
	/**
	 * 更新地址
	 */
	private static final int HANDLER_REFRESH_LOCATION = 3;
	/**
	 * 更新进度条
	 */
	private static final int HANDLER_REFRESH_IMAGES_PROGRESS = 4;
	/**
	 * HANDLER_SUCCESS, HANDLER_FAILED and HANDLER_UPLOAD are only handled by PostHandler, while
	 * the refresh codes go to HotelShowHander. Equal values, such as 4 here and in
	 * HANDLER_REFRESH_IMAGES_PROGRESS, therefore reach different switches and do not clash.
	 */
	private static final int HANDLER_SUCCESS = 4;
	private static final int HANDLER_FAILED = 5;
	private static final int HANDLER_REFRESH_ASF = 5;
	private static final int HANDLER_REFRESH_ASF_PROGRESS = 7;
	/**
	 * Type sent to HotelApi.show for the second tab.
	 */
	public static final String TYPE_AISIFANG = "jiudianaisifang";
	/**
	 * Type sent to HotelApi.show for the image tab, and also used when uploading and committing
	 * posted photos.
	 */
	public static final String TYPE_JIUDIANXIU = "jiudianxiu";
	private static final int HANDLER_UPLOAD = 1;
	
	/**
	 * Request code for RegionActivity; onActivityResult only reads the returned city for this
	 * code.
	 */
	private static final int REUQEST_CHANGE_CITY = 0x1001;
	private ImageButton mBtnCamera = null;
	private Button mBtnImage = null;
	private Button mBtnLike = null;
	private TextView mTvLocation = null;
	private LinearLayout mLayoutLocation = null;
	private ProgressBar mProgressLocation = null;
	
	
	private PullToRefreshGridView mPullGridViewImages = null;
	private GridView mGridViewImages = null;
	private RelativeLayout mLayoutContentImages = null;
	private LinearLayout mLayoutProgressImages = null;

	private HotelShowHander mHandler = null;

	private HotelShowImageAdapter mHotelShowImageAdapter = null;

	/**
	 * Which grid is showing. It decides which list the location listener and a city change load
	 * first.
	 */
	private boolean isImageTab = true;

	/**
	 * Null until it is read from preferences or located. The fetch methods call getName on it, so
	 * refreshTab and the location listener only start a fetch once it is set.
	 */
	private City mCurrentCity = null;
	private LocationClient mLocationClient = null;
	private BDLocationListener mCityLocationListener = null;
	/**
	 * Converts mCurrentCity to and from the JSON string kept in PreferenceManager.
	 */
	protected ObjectMapper mObjectMapper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new HotelShowHander();
		// mPostHandler is static, so each newly created fragment replaces it, and later upload
		// callbacks reach the newest instance.
		mPostHandler = new PostHandler();
		mCityLocationListener = new CityLocationListener();
		mObjectMapper = new ObjectMapper();
		initDrawable();
	}

	private void initDrawable(){
		// Both pairs use the same 8dp radius, placed in mirrored corner arguments for the left and
		// right tab buttons. The last flag tells the normal drawable from the pressed one, and
		// refreshTab swaps these between the two buttons.
		int radio = Utils.dip2px(8);
		int color = getResources().getColor(R.color.orange);
		mMenuLeft = ShapeUtil.getShapeDrawable(radio, 0, 0, radio, color, true);
		mMenuLeftPressed = ShapeUtil.getShapeDrawable(radio, 0, 0, radio, color, false);
		mMenuRight = ShapeUtil.getShapeDrawable(0, radio, radio, 0, color, true);
		mMenuRightPressed = ShapeUtil.getShapeDrawable(0, radio, radio, 0, color, false);
	}
	private ShapeDrawable mMenuLeft = null;
	private ShapeDrawable mMenuLeftPressed = null;
	private ShapeDrawable mMenuRight = null;
	private ShapeDrawable mMenuRightPressed = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hotel_show, null);
		mBtnCamera = (ImageButton) view.findViewById(R.id.btn_camera);
		mBtnCamera.setOnClickListener(this);
		mPullGridViewImages = (PullToRefreshGridView) view.findViewById(R.id.listview_image);
		// BOTH allows pull-down, which reloads from offset 0, and pull-up, which asks for the next
		// page. The success and failure callbacks later narrow this to PULL_FROM_START once a
		// short page shows the list has ended.
		mPullGridViewImages.setMode(Mode.BOTH);
		mPullGridViewImages.setOnItemClickListener(this);
		mGridViewImages = mPullGridViewImages.getRefreshableView();
		mPullGridViewImages.setOnRefreshListener(new OnRefreshListener2<GridView>(){

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<GridView> refreshView) {
				// Resetting the offset makes onSuccess replace the list instead of appending to
				// it.
				startImagesCount = 0;
				getHotelShowImages(startImagesCount, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-up sends the current offset, which is the number of rows already loaded, so
				// the server returns the page after them.
				getHotelShowImages(startImagesCount, false);
			}

		});

		mBtnImage = (Button) view.findViewById(R.id.btn_tab_images);
		mBtnImage.setOnClickListener(this);
		mBtnLike = (Button) view.findViewById(R.id.btn_tab_like);
		mBtnLike.setOnClickListener(this);
		mTvLocation = (TextView) view.findViewById(R.id.tv_location);
		mTvLocation.setOnClickListener(this);
		mLayoutLocation = (LinearLayout) view.findViewById(R.id.layout_location);
		layout_header1 = (RelativeLayout)view.findViewById(R.id.layout_header);
		// 拦截标题栏的触摸事件
		layout_header1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the header so it cannot fall through to
				// the views beneath it.
				return true;
			}
		});
		mProgressLocation = (ProgressBar) view.findViewById(R.id.progressBar_location);
		// The location row stays hidden until a HANDLER_REFRESH_LOCATION message shows it with the
		// city name.
		mLayoutLocation.setVisibility(View.GONE);
		mProgressLocation.setVisibility(View.GONE);
		
		// These upload progress views are reset in onResume and updated by PostHandler.
		uploadProgress = (ProgressBar) view
				.findViewById(R.id.showhotelimages_progress);
		rl_ProgressLayout = (RelativeLayout) view.findViewById(R.id.hotelshow_progressLayout);
		tv_ProgressNum = (TextView) view.findViewById(R.id.hotelshow_progressNum);
		
		

		// 内容
		mLayoutContentImages = (RelativeLayout) view.findViewById(R.id.layout_content_images);
		mLayoutProgressImages = (LinearLayout) view.findViewById(R.id.layout_progress_images);
		// Each tab's loading overlay starts hidden. The *_PROGRESS messages then toggle it against
		// its grid.
		mLayoutProgressImages.setVisibility(View.GONE);

		

		mPullGridViewAsf = (PullToRefreshGridView) view.findViewById(R.id.listview_asf);
		mPullGridViewAsf.setMode(Mode.BOTH);
		mPullGridViewAsf.setOnItemClickListener(this);
		mGridViewAsf = mPullGridViewAsf.getRefreshableView();
		mPullGridViewAsf.setOnRefreshListener(new OnRefreshListener2<GridView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				startAsfCount = 0;
				getHotelShowAsf(startAsfCount, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				getHotelShowAsf(startAsfCount, false);
			}

		});
		mLayoutContentAsf = (RelativeLayout) view.findViewById(R.id.layout_content_asf);
		mLayoutProgressAsf = (LinearLayout) view.findViewById(R.id.layout_progress_asf);
		mLayoutProgressAsf.setVisibility(View.GONE);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String location=PreferenceManager.getLocation();
		L.e("location:"+location);
		if(!TextUtils.isEmpty(location)){
			try {
				mCurrentCity=mObjectMapper.readValue(location, new TypeReference<City>() {});
			} catch (Exception e) {
				L.e(e.getMessage());
			}
		}
		// The image tab is shown first.
		refreshTab(true);
	}
	/**
	 * Set while a LocationClient is running so refreshTab does not start a second one. It is
	 * cleared when the listener gets a fix.
	 */
	private boolean isLocating = false;
	/**
	 * isProgress true covers the grid with the full loading overlay, used on first loads. Pull
	 * refreshes pass false because the pull header already shows progress.
	 */
	private void getHotelShowImages(int startCount, boolean isProgress) {
		if (isProgress) {
			mHandler.obtainMessage(HANDLER_REFRESH_IMAGES_PROGRESS, true)
					.sendToTarget();
		}
		new HotelApi().show(mCurrentCity.getName(), TYPE_JIUDIANXIU, startCount, 0,
				new HotelShowImageCallback());
	}
	
	private HotelShowImageAdapter mHotelShowAsfAdapter = null;
	private void getHotelShowAsf(int startCount, boolean isProgress) {
		if (isProgress) {
			mHandler.obtainMessage(HANDLER_REFRESH_ASF_PROGRESS, true)
					.sendToTarget();
		}
		new HotelApi().show(mCurrentCity.getName(), TYPE_AISIFANG, startCount, 0,
				new HotelShowAsfCallback());
	}
	/**
	 * Creates a client each time. It enables GPS, uses bd09ll coordinates, scans every 5000 ms
	 * without cache, and asks for up to 5 POIs within 1000 m. The listener stops the client after
	 * the first non-null fix.
	 */
	private void location(){
		isLocating=true;
		LocationClient locClient = new LocationClient(KaZhuApplication.getContext());
		locClient.setAK("YOUR_BAIDU_LOCATION_AK");
		mLocationClient = locClient;
		mLocationClient.registerLocationListener(mCityLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.disableCache(true);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// The client was just assigned, so only isStarted decides whether the spinner replaces the
		// location row and a fix is requested.
		if (mLocationClient != null && mLocationClient.isStarted()){
			mLayoutLocation.setVisibility(View.GONE);
			mProgressLocation.setVisibility(View.VISIBLE);
			mLocationClient.requestLocation();
		}else{
			L.d("locClient is null or not started");
		}
	}
	
	/**
	 * Offset of the next image page, equal to the number of image rows loaded so far.
	 */
	private int startImagesCount = 0;
	private List<HotelImageGroup> mHotelShowImages = null;

	private List<HotelImageGroup> mHotelShowAsf = null;
	
	/**
	 * Receives location fixes, builds mCurrentCity from the first non-null one, then stops and
	 * drops the client.
	 */
	public class CityLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, and the client keeps running on its 5000 ms scan so a later
			// fix can still arrive.
			if (location != null){
				mCurrentCity=new City();
				String city=location.getCity();
				// With no city name, the default name from resources and the fixed id 10001 are
				// used.
				if(TextUtils.isEmpty(city)){
					mCurrentCity.setId(10001);
					city=getString(R.string.post_hotel_default);
				}
				// Removes the city tag string from the name, so a name ending with that tag keeps
				// only the text before it.
				city=city.replace(getString(R.string.post_hotel_city_tag), "");
				mCurrentCity.setName(city);
				// Saving the city and setting the label happen through the handler, on the main
				// thread.
				mHandler.sendEmptyMessage(HANDLER_REFRESH_LOCATION);
				isLocating = false;
				// Stopping here makes the fix one-shot; otherwise the scan span would keep
				// delivering fixes every 5000 ms.
				mLocationClient.stop();
				mLocationClient = null;
				// The first page of the showing tab is requested here when nothing has loaded
				// yet; the other tab loads when the user opens it.
				if(mHotelShowImages==null&&isImageTab){
					getHotelShowImages(startImagesCount, true);
				}else if(mHotelShowAsf==null&&!isImageTab){
					getHotelShowAsf(startAsfCount, true);
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
		
	}

	/**
	 * Switches the visible grid, swaps tab colours and drawables, and loads a tab's first page
	 * only if that tab's list is still null. Otherwise it redraws from the list already held.
	 */
	private void refreshTab(boolean isImage) {
		isImageTab = isImage;
		// With no city, location is requested unless a fix is already in progress, and the
		// listener loads the tab later. With a city, the label is refreshed directly.
		if (mCurrentCity == null) {
			if (!isLocating) {
				location();
			}
		} else {
			L.e("no need to request the location");
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LOCATION);
		}

		if (isImageTab) {
			mLayoutContentImages.setVisibility(View.VISIBLE);
			mLayoutContentAsf.setVisibility(View.GONE);
			mBtnImage.setBackgroundDrawable(mMenuLeftPressed);
			mBtnLike.setBackgroundDrawable(mMenuRight);
			mBtnImage.setTextColor(ResourceUtil.getColor(R.color.white));
			mBtnLike.setTextColor(ResourceUtil.getColor(R.color.orange));
			// A null list means this tab has never loaded for the current city. A loaded list is
			// redrawn through HANDLER_REFRESH_IMAGES.
			if (mCurrentCity != null && mHotelShowImages == null) {
				startImagesCount = 0;
				getHotelShowImages(startImagesCount, true);
			}else {
				mHandler.sendEmptyMessage(HANDLER_REFRESH_IMAGES);
			}
		} else {
			mLayoutContentImages.setVisibility(View.GONE);
			mLayoutContentAsf.setVisibility(View.VISIBLE);
			mBtnImage.setBackgroundDrawable(mMenuLeft);
			mBtnLike.setBackgroundDrawable(mMenuRightPressed);
			mBtnImage.setTextColor(ResourceUtil.getColor(R.color.orange));
			mBtnLike.setTextColor(ResourceUtil.getColor(R.color.white));
			if (mCurrentCity != null && mHotelShowAsf == null) {
				startAsfCount = 0;
				getHotelShowAsf(startAsfCount, true);
				
			}else {
				mHandler.sendEmptyMessage(HANDLER_REFRESH_ASF);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REUQEST_CHANGE_CITY) {
				City selectCity = (City) data.getSerializableExtra("city");
				// Cities are compared by id, so choosing a city with the same id keeps both lists
				// and offsets.
				if (selectCity.getId() != mCurrentCity.getId()) {
					mCurrentCity = selectCity;
					mHandler.sendEmptyMessage(HANDLER_REFRESH_LOCATION);
					// The other tab drops the old city's list, so opening it loads the new city.
					if (isImageTab) {
						mHotelShowAsf = null;
						startImagesCount = 0;
						getHotelShowImages(startImagesCount, true);
					} else {
						mHotelShowImages = null;
						startAsfCount = 0;
						getHotelShowAsf(startAsfCount, true);
					}
				}
			}
		}
	}

	/**
	 * Tab buttons ignore clicks on the tab already showing, so the visible list is not redrawn for
	 * nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab_images:
			if (!isImageTab) {
				refreshTab(true);
			}
			break;
		case R.id.btn_tab_like:
			if (isImageTab) {
				refreshTab(false);
			}
			break;
			
		case R.id.btn_camera:
			// canPost is false while an upload chain runs, so the camera cannot start another post
			// until success or failure. The user must also pass the login check.
			if(canPost&&KaZhuApplication.getContext().checkUserLogin(mContext)){
				Intent intent=new Intent(mContext, PostHotelActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_location: {
			Intent intent = new Intent(mContext, RegionActivity.class);
			City city=mCurrentCity;
			// When the current entry is not a city itself, its parent city is passed to
			// RegionActivity.
			if(!city.isCity()){
				city=city.getParentCity();
			}
			intent.putExtra("city", city);
			startActivityForResult(intent, REUQEST_CHANGE_CITY);
		}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HotelImageGroup hotelImageShow= null;
		
		if(parent==mGridViewImages){
			hotelImageShow = mHotelShowImages.get(position);
		}else{
			hotelImageShow = mHotelShowAsf.get(position);
		}
		Intent intent = new Intent(mContext, HotelShowDetailsActivity.class);
		intent.putExtra("hotel_show", hotelImageShow);
		startActivity(intent);
		mId = hotelImageShow.getId();
		
	}

	/**
	 * Linear search of the image list for the group whose id equals mId. Returns null when none
	 * matches; the second tab's list is not searched.
	 */
	private HotelImageGroup indexHotels() {
		HotelImageGroup objHotels = null;
		Iterator<HotelImageGroup> it = mHotelShowImages.iterator();
		while (it.hasNext()) {
			objHotels = it.next();
			if (objHotels.getId().equals(mId)) {
				return objHotels;
			}
		}
		return null;
	}

	
	/**
	 * Only logs the two values.
	 */
	public void onItemClick(int position, int id) {
		L.e("pos:"+position+"#real pos:"+id);
	}

	
	
	private RelativeLayout layout_header1;
	private LinearLayout mLayoutProgressAsf;
	private PullToRefreshGridView mPullGridViewAsf;
	private GridView mGridViewAsf;
	private RelativeLayout mLayoutContentAsf;
	private int startAsfCount = 0;
	
	@SuppressLint("HandlerLeak")
	class HotelShowHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The adapter is created on the first refresh with the current list. After that,
			// setImages hands it the list, which may be a new list after a first-page reload.
			case HANDLER_REFRESH_IMAGES:
				mPullGridViewImages.setVisibility(View.VISIBLE);
				if (mHotelShowImageAdapter == null) {
					mHotelShowImageAdapter = new HotelShowImageAdapter(
							mContext, mHotelShowImages, mImageLoader);
					mGridViewImages.setAdapter(mHotelShowImageAdapter);
				} else {
					mHotelShowImageAdapter.setImages(mHotelShowImages);
				}
				mPullGridViewImages.onRefreshComplete();
				break;
			case HANDLER_REFRESH_IMAGES_PROGRESS:
				// msg.obj is a Boolean. True shows the overlay and hides the grid; false does the
				// reverse.
				boolean isProgress = (Boolean) msg.obj;
				L.d("progress:" + isProgress);
				if (isProgress) {
					mLayoutProgressImages.setVisibility(View.VISIBLE);
					mPullGridViewImages.setVisibility(View.GONE);
				} else {
					mLayoutProgressImages.setVisibility(View.GONE);
					mPullGridViewImages.setVisibility(View.VISIBLE);
				}
				break;
			case HANDLER_REFRESH_ASF:
				mPullGridViewAsf.setVisibility(View.VISIBLE);
				if (mHotelShowAsfAdapter == null) {
					mHotelShowAsfAdapter = new HotelShowImageAdapter(
							mContext, mHotelShowAsf, mImageLoader);
					mGridViewAsf.setAdapter(mHotelShowAsfAdapter);
				} else {
					mHotelShowAsfAdapter.setImages(mHotelShowAsf);
				}
				mPullGridViewAsf.onRefreshComplete();
				break;
			case HANDLER_REFRESH_ASF_PROGRESS:
				boolean isAsfProgress = (Boolean) msg.obj;
				L.d("progress:" + isAsfProgress);
				if (isAsfProgress) {
					mLayoutProgressAsf.setVisibility(View.VISIBLE);
					mPullGridViewAsf.setVisibility(View.GONE);
				} else {
					mLayoutProgressAsf.setVisibility(View.GONE);
					mPullGridViewAsf.setVisibility(View.VISIBLE);
				}
				break;
			case HANDLER_REFRESH_LOCATION:
				try {
					// Saves the city as JSON so the next onActivityCreated skips location. A
					// serialization error is ignored, and the label is still shown.
					String city=mObjectMapper.writeValueAsString(mCurrentCity);
					L.e("city:"+city);
					PreferenceManager.setLocation(city);
				} catch (Exception e) {
					
				}
				mLayoutLocation.setVisibility(View.VISIBLE);
				mProgressLocation.setVisibility(View.GONE);
				mTvLocation.setText(mCurrentCity.getName());
			
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An empty message falls back to the default failure text. Rollback is requested only for
	 * upload or commit failures, which run after a group id exists. HANDLER_FAILED then hides the
	 * progress and re-enables posting.
	 */
	private void postFailed(String msg, boolean needRollback) {
		showToast(TextUtils.isEmpty(msg) ? getString(R.string.post_hotel_failed)
				: msg);
		if (needRollback) {
			new ImageApi().rollback(mGroupId, null);
		}
		mPostHandler.sendEmptyMessage(HANDLER_FAILED);
	}

	/**
	 * Callback for image-tab pages. It keeps only the first page in the cache and merges pages
	 * into mHotelShowImages.
	 */
	class HotelShowImageCallback extends ApiRequestImpl<HotelShowImage> {
		
		@Override
		public String getFromCache(String url, ApiParameters params) {
			// Later pages skip the cache and always come from the network request.
			if(startImagesCount>0){
				return null;
			}
			return CacheUtil.getFromCacheIfNoNetWork(url, params);
		}

		@Override
		public void saveToCache(String url, ApiParameters params,
				String result) {
			// Only a first-page response is saved, so the cache always holds page one.
			if(startImagesCount==0){
				boolean res=CacheUtil.saveToCache(url, params, result);
				if(!res){
					L.e("save error");
				}
			}
		}

		@Override
		public TypeReference<HotelShowImage> getTypeReference() {
			return new TypeReference<HotelShowImage>() {
			};
		}

		@Override
		public void onSuccess(HotelShowImage response) {
			if (mHandler != null) {
				if (startImagesCount == 0) {
					// 首次请求，清空
					mHotelShowImages = response.getImages();
				} else {
					mHotelShowImages.addAll(response.getImages());
				}
				int count = response.getImages().size();
				// A page under 10 rows is treated as the last one, so pull-up is turned off; a full
				// page (say the first of another city) turns it on again.
				mHandler.post(new Runnable() {
					public void run() {
						mPullGridViewImages.setMode(count < 10 ? Mode.PULL_FROM_START : Mode.BOTH);
						mPullGridViewImages.onRefreshComplete();
					}
				});
				// The offset grows by every page, even a short one. For example, 10 then 7 rows
				// give an offset of 17. The second tab's callback behaves differently.
				startImagesCount += count;
				mHandler.obtainMessage(HANDLER_REFRESH_IMAGES_PROGRESS, false)
						.sendToTarget();
				mHandler.sendEmptyMessage(HANDLER_REFRESH_IMAGES);
			}
		}
		@Override 
		public void onFailed(int errorCode, final String message) {
			// Error code 1 on a later page is read as the end of the list: the overlay is hidden,
			// a toast is shown, and pull-up is turned off. Any other code, and code 1 on the first
			// page, go to the base class.
			if(errorCode == 1 && startImagesCount>0){
				mHandler.obtainMessage(HANDLER_REFRESH_IMAGES_PROGRESS, false)
				.sendToTarget();
				if(startImagesCount==0){
					Utils.showErrorDialog(mContext, mHandler, message);
				}else{
					showToast(R.string.no_more);
					mHandler.post(new Runnable() {
						public void run() {
							mPullGridViewImages.setMode(Mode.PULL_FROM_START);
							mPullGridViewImages.onRefreshComplete();
						}
					});
				}
			}else{
				super.onFailed(errorCode, message);
			}
		}
		@Override
		public void onFailed(final String message) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						mPullGridViewImages.onRefreshComplete();
					}
				});
				mHandler.obtainMessage(HANDLER_REFRESH_IMAGES_PROGRESS, false)
						.sendToTarget();
				String msg = message;
				if (TextUtils.isEmpty(message)) {
					msg = mContext.getString(R.string.hotel_show_image_error);
				}
				Utils.showErrorDialog(mContext, mHandler, msg);
			}
		}
	};

	/**
	 * Same flow as HotelShowImageCallback for the second tab, working on mHotelShowAsf and
	 * startAsfCount.
	 */
	class HotelShowAsfCallback extends ApiRequestImpl<HotelShowImage> {
		

		@Override
		public String getFromCache(String url, ApiParameters params) {
			if(startAsfCount>0){
				return null;
			}
			return CacheUtil.getFromCacheIfNoNetWork(url, params);
		}

		@Override
		public void saveToCache(String url, ApiParameters params,
				String result) {
			if(startAsfCount==0){
				boolean res=CacheUtil.saveToCache(url, params, result);
				if(!res){
					L.e("save error");
				}
			}
		}

		@Override
		public TypeReference<HotelShowImage> getTypeReference() {
			return new TypeReference<HotelShowImage>() {
			};
		}

		@Override
		public void onSuccess(HotelShowImage response) {
			if (mHandler != null) {
				if (startAsfCount == 0) {
					// 首次请求，清空
					mHotelShowAsf = response.getImages();
				} else {
					mHotelShowAsf.addAll(response.getImages());
				}
				int count = response.getImages().size();
				// Here the offset moves only for a full page of 10 or more rows; a short page
				// turns off pull-up and leaves the offset unchanged, a full one turns it on.
				mHandler.post(new Runnable() {
					public void run() {
						mPullGridViewAsf.setMode(count < 10 ? Mode.PULL_FROM_START : Mode.BOTH);
						mPullGridViewAsf.onRefreshComplete();
					}
				});
				if (count >= 10) {
					startAsfCount += count;
				}
				mHandler.obtainMessage(HANDLER_REFRESH_ASF_PROGRESS, false)
						.sendToTarget();
				mHandler.sendEmptyMessage(HANDLER_REFRESH_ASF);
			}
		}
		@Override 
		public void onFailed(int errorCode, final String message) {
			if(errorCode == 1 && startAsfCount>0){
				mHandler.obtainMessage(HANDLER_REFRESH_ASF_PROGRESS, false)
				.sendToTarget();
				if(startAsfCount==0){
					Utils.showErrorDialog(mContext, mHandler, message);
				}else{
					showToast(R.string.no_more);
					mHandler.post(new Runnable() {
						public void run() {
							mPullGridViewAsf.setMode(Mode.PULL_FROM_START);
							mPullGridViewAsf.onRefreshComplete();
						}
					});
				}
			}else{
				super.onFailed(errorCode, message);
			}
		}
		@Override
		public void onFailed(final String message) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						mPullGridViewAsf.onRefreshComplete();
					}
				});
				mHandler.obtainMessage(HANDLER_REFRESH_ASF_PROGRESS, false)
						.sendToTarget();
				String msg = message;
				if (TextUtils.isEmpty(message)) {
					msg = mContext.getString(R.string.hotel_show_asf_error);
				}
				Utils.showErrorDialog(mContext, mHandler, msg);
			}
		}
	};

	//发布酒店呈
	private RelativeLayout rl_ProgressLayout;
	private ProgressBar uploadProgress;
	private TextView tv_ProgressNum;
	/**
	 * Static so it can be reached without a fragment reference. Each onCreate replaces it with the
	 * newest instance's handler.
	 */
	public static PostHandler mPostHandler = null;
	private String mId;
	/**
	 * Static flag read in onResume. When set, it starts one posting run and is cleared.
	 */
	public static boolean isPostBitmap=false;

	@SuppressLint("HandlerLeak")
	public class PostHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPLOAD:
				canPost = false;
				//酒店呈上传照片数
				if(mUploadIndex < PostHotelActivity.mUriStrings.size()){
					// Adds PostHotelActivity.tempPost to postedSize before each upload.
					// Handler_PROGRESS reads both of these shared static values.
					PostHotelActivity.postedSize += PostHotelActivity.tempPost;
					String filePath = PostHotelActivity.mUriStrings.get(mUploadIndex);
					new ImageApi().uploadImage(
							filePath,
							mGroupId,
							String.valueOf(PostHotelActivity.mHotel.getId()),
							TYPE_JIUDIANXIU,
							new UploadImageCallback());
				}else{
					new ImageApi().commitImage(
							mGroupId,
							String.valueOf(PostHotelActivity.mHotel.getId()),
							TYPE_JIUDIANXIU,
							PostHotelActivity.postString,
							new CommitImageCallback());
				}
				break;
			case Handler_PROGRESS:
				// Percent is (postedSize + tempPost) / bitmapsSize × 100, truncated. For example,
				// 30 + 15 of 90 shows 50%.
				uploadProgress.setMax(PostHotelActivity.bitmapsSize);
				uploadProgress.setProgress(PostHotelActivity.postedSize+PostHotelActivity.tempPost);
				tv_ProgressNum.setText(""+(int)((PostHotelActivity.postedSize+PostHotelActivity.tempPost)/(double)PostHotelActivity.bitmapsSize*100)+"%");
				Log.i("bitmapsSize", "" + PostHotelActivity.bitmapsSize);
				Log.i("postedSize", "" + PostHotelActivity.postedSize);
				break;
			case HANDLER_SUCCESS:
				// Success fills the bar and re-enables posting, then hides the layout after 200 ms
				// so the full bar is seen briefly.
				canPost = true;
				uploadProgress.setMax(PostHotelActivity.bitmapsSize);
				uploadProgress.setProgress(PostHotelActivity.bitmapsSize);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_ProgressLayout.setVisibility(View.GONE);
					}
				}, 200);
				break;
			case HANDLER_FAILED:
				// Failure hides the progress at once and allows a new post.
				canPost = true;
				rl_ProgressLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	//上传图片
	private String mGroupId = null;
	/**
	 * Index into PostHotelActivity.mUriStrings of the next file to upload. It is reset to 0 when a
	 * group is created.
	 */
	private int mUploadIndex = 0;
	/** 是否可以发布 */
	public boolean canPost=true;
	
	
	
	
	

	
	/**
	 * Last step of a post. Success reports through HANDLER_SUCCESS; failure rolls the group back.
	 */
	class CommitImageCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			showToast(R.string.post_hotel_success);
			mPostHandler.sendEmptyMessage(HANDLER_SUCCESS);
		}

		@Override
		public void onFailed(String msg) {
			postFailed(msg, true);
		}

	}
	
	/**
	 * First step of a post. It stores the group id used by every upload, the commit and any
	 * rollback, then starts uploading at index 0. Its failure skips rollback because no group
	 * exists yet.
	 */
	class UploadImageNewGroupCallback extends
			ApiRequestImpl<UploadImageNewGroup> {

		@Override
		public TypeReference<UploadImageNewGroup> getTypeReference() {
			return new TypeReference<UploadImageNewGroup>() {
			};
		}

		@Override
		public void onSuccess(UploadImageNewGroup response) {
			mGroupId = response.getId();
			mUploadIndex = 0;
			mPostHandler.sendEmptyMessage(HANDLER_UPLOAD);
		}

		@Override
		public void onFailed(String msg) {
			postFailed(msg, false);
		}

	}
	/**
	 * Each success advances to the next file; a failure rolls back the whole group.
	 */
	class UploadImageCallback extends ApiRequestImpl<UploadImageResponse> {

		@Override
		public TypeReference<UploadImageResponse> getTypeReference() {
			return new TypeReference<UploadImageResponse>() {
			};
		}

		@Override
		public void onSuccess(UploadImageResponse response) {

			mUploadIndex++;
			mPostHandler.sendEmptyMessage(HANDLER_UPLOAD);
		}

		@Override
		public void onFailed(String msg) {
			postFailed(msg, true);
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		if(isPostBitmap){
			rl_ProgressLayout.setVisibility(View.VISIBLE);
			uploadProgress.setProgress(0);
			tv_ProgressNum.setText("0%");
			//上传照片
			isPostBitmap=false;
			new ImageApi().newGroup(
					new UploadImageNewGroupCallback());
		}
		TCAgent.onPageStart(getActivity(), "酒店秀");
	}
	
	/**
	 * Closes the TCAgent page record opened in onResume, using the same page name.
	 */
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "酒店秀");
	};
}
