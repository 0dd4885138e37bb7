/*
 * Runs a search screen with three parts: hot search terms, recent search history and a paged
 * result list. Hot terms are fetched once and kept in the static mHots, so a later instance can
 * rebuild them without a request. Typing or the keyboard search action, with at least two
 * characters, records the term in SearchHistoryDao and sends a message delayed by 500 ms. When
 * that message is handled, any running request is stopped and PostsApi.getPostsTwoTag starts a new
 * one. Both network callbacks report back by posting messages to DistrictHander, which makes the
 * view changes; mStartCount carries the paging offset between requests.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.CardDiscountAdapter;
import com.bravanor.kazhu.db.dao.SearchHistoryDao;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.PostsApi;
import com.bravanor.kazhu.net.json.Post;
import com.bravanor.kazhu.net.json.Posts;
import com.bravanor.kazhu.net.json.SearchHot;
import com.bravanor.kazhu.util.CacheUtil;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ShapeUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.AutoWrapLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.codehaus.jackson.type.TypeReference;

/**
 * Also handles taps on result rows; history and hot-term tags are filled in by buildHotText.
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LinearLayout mLayoutprogress;
	private LinearLayout mLayoutprogressSearch;
	private AutoWrapLayout mLayoutWrap = null;
	private LinearLayout mHotpart;
	private LinearLayout mHotpart1;
	private LinearLayout mHispart;
	private LinearLayout mHispart1;
	private LinearLayout llcontent = null;
	private RelativeLayout mLayoutHots;
	private RelativeLayout mLayoutHiss;
	private RelativeLayout mLayoutSearch = null;
	private EditText mEtSearch = null;
	/**
	 * Source of the random tag background colours in buildText.
	 */
	private Random mRandom;
	private CardDiscountAdapter mCardDiscountAdapter = null;
	/**
	 * Every screen update, the debounced search and the hot-term fetch go through this handler.
	 */
	private DistrictHander mHandler = null;
	/**
	 * Rows shown by the result adapter; replaced on the first page and appended to on later pages.
	 */
	private List<Post> mPosts = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * The current search request. Non-null means a request may still be running; it is stopped and
	 * cleared before a new one starts.
	 */
	private CardDiscountCallback mSearchPostCallback = null;
	private SearchHotCallback mSearchHotCallback = null;
	/**
	 * Guards mHots between the write in SearchHotCallback.onSuccess and the reads in the
	 * HANDLER_REFRESH_HOT case.
	 */
	private Object lock = new Object();
	/**
	 * Offset passed to getPostsTwoTag. It is reset to 0 for each new key and set to mPosts.size()
	 * after each successful page.
	 */
	private int mStartCount = 0;
	/**
	 * Last accepted key; the pull-up refresh reuses it to load the next page.
	 */
	private String mKey = null;
	private AutoWrapLayout mHistoryLayoutWrap = null;
	private ArrayList<String> searchHistoryList = null;
    private TextView tv_history_clear,tv_history_tip;
    
	private static final int HANDLER_REFRESH_HOT = 1;
	private static final int HANDLER_REFRESH_PROGRESS = 3;
	private static final int HANDLER_REFRESH_LISTVIEW = 4;
	private static final int HANDLER_REFRESH_LISTVIEW_PROGRESS = 7;
	private static final int HANDLER_REFRESH_GET_LISTVIEW = 6;
	private static final int HANDLER_REFRESH_GET_HOT = 8;
	/**
	 * Static, so it outlives this activity; initData uses it instead of fetching again.
	 */
	private static List<String> mHots = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new DistrictHander();
		mRandom = new Random();
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void initViews() {
		mLayoutWrap = (AutoWrapLayout) findViewById(R.id.layout_auto_wrap);
		mLayoutWrap.setMargin(Utils.dip2px(6));
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		llcontent = (LinearLayout) findViewById(R.id.llcontent);
		mHotpart=(LinearLayout)findViewById(R.id.hotpart);
		mHotpart1=(LinearLayout)findViewById(R.id.hotpart1);
		mHispart=(LinearLayout)findViewById(R.id.hispart);
		mHispart1=(LinearLayout)findViewById(R.id.hispart1);
		mLayoutprogressSearch = (LinearLayout) findViewById(R.id.layout_progress_search);
		mLayoutprogressSearch.setVisibility(View.GONE);
		mLayoutHots = (RelativeLayout) findViewById(R.id.layout_hots);
		
		mLayoutHiss = (RelativeLayout) findViewById(R.id.layout_histroy);
		mLayoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
		mLayoutSearch.setVisibility(View.GONE);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setOnItemClickListener(this);
		// Pulling from the bottom loads the next page for mKey, starting at the current
		// mStartCount.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						mSearchPostCallback = new CardDiscountCallback();
						new PostsApi().getPostsTwoTag(mStartCount, 0, mKey, "",
								mSearchPostCallback);

					}
				});
		
		tv_history_clear = (TextView)findViewById(R.id.tv_history_clear);
		tv_history_tip = (TextView)findViewById(R.id.tv_history_tip);
		
		mHistoryLayoutWrap = (AutoWrapLayout)findViewById(R.id.layout_auto_wrap_history);
		mHistoryLayoutWrap.setMargin(Utils.dip2px(6));
		
		// Fills the history rows: the first five entries go to mHispart and the rest to mHispart1.
		// With 7 entries that is 5 and 2; with 5 or fewer, all go to mHispart. With no history,
		// the whole section is hidden.
		searchHistoryList = SearchHistoryDao.getSearchHistory();
		if(searchHistoryList.size()>0){
			mHispart.removeAllViews();
			mHispart1.removeAllViews();
			if(searchHistoryList.size()>5){
				for (int i = 0; i < searchHistoryList.size(); i++) {
					
					if(i<5){
						buildHotText(searchHistoryList.get(i),mHispart);
					}else{
						buildHotText(searchHistoryList.get(i),mHispart1);
					}
				}
			}else{
				for (int i = 0; i < searchHistoryList.size(); i++) {
					buildHotText(searchHistoryList.get(i),mHispart);
				}
			}
			Log.i("size", mHistoryLayoutWrap.getChildCount()+"");
			
		}else{
			mLayoutHiss.setVisibility(View.GONE);
			mHispart.setVisibility(View.INVISIBLE);
			mHispart1.setVisibility(View.INVISIBLE);
			mLayoutHiss.setVisibility(View.INVISIBLE);
			
			
		}
		
		
		
		
		

		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Each edit stops the running search, hides its spinner and removes any pending
				// delayed search. Only the last text that stays unchanged for 500 ms is searched:
				// typing "ab" then "abc" within that time fetches only "abc". This key is not
				// trimmed, unlike the keyboard action.
				String key = s.toString();
				L.e("afterTextChanged:" + key);
				if (mSearchPostCallback != null) {
					mSearchPostCallback.stop();
					mHandler.obtainMessage(HANDLER_REFRESH_LISTVIEW_PROGRESS,
							false).sendToTarget();
					mSearchPostCallback = null;
				}
				mHandler.removeMessages(HANDLER_REFRESH_GET_LISTVIEW);
				// Fewer than two characters, including an empty box, hides the result panel and
				// starts no search.
				if (TextUtils.isEmpty(key) || key.length() < 2) {
					mLayoutSearch.setVisibility(View.GONE);
				} else {
					mKey = key;
					SearchHistoryDao.insertHistory(key);
					// A new key always starts again from the first page.
					mStartCount = 0;
					Message msg = mHandler.obtainMessage(
							HANDLER_REFRESH_GET_LISTVIEW, key);
					mHandler.sendMessageDelayed(msg, 500);

					// Reloads history after the insert so the new term appears at once; rows are
					// cleared first so no tag is added twice.
					searchHistoryList = SearchHistoryDao.getSearchHistory();
					if(searchHistoryList.size()>0){
						mHispart.removeAllViews();
						mHispart1.removeAllViews();
						if(searchHistoryList.size()>5){
							for (int i = 0; i < searchHistoryList.size(); i++) {
								
								if(i<5){
									buildHotText(searchHistoryList.get(i),mHispart);
								}else{
									buildHotText(searchHistoryList.get(i),mHispart1);
								}
							}
						}else{
							for (int i = 0; i < searchHistoryList.size(); i++) {
								buildHotText(searchHistoryList.get(i),mHispart);
							}
						}
						mLayoutHiss.setVisibility(View.VISIBLE);
						mHispart.setVisibility(View.VISIBLE);
						mHispart1.setVisibility(View.VISIBLE);
					}else{
						mLayoutHiss.setVisibility(View.INVISIBLE);

					}
				}

			}

		});
		
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. The key is trimmed, and the delayed message,
				// once handled, stops any earlier request itself.
				if (actionId ==EditorInfo.IME_ACTION_SEARCH) {
					L.e("mEtSearch actionId ==EditorInfo.IME_ACTION_SEARCH");
					String key = mEtSearch.getText().toString().trim();
					L.e("afterTextChanged:" + key);
					if (!TextUtils.isEmpty(key) && key.length() >= 2) {

						mKey = key;
						SearchHistoryDao.insertHistory(key);
						mStartCount = 0;
						Message msg = mHandler.obtainMessage(
								HANDLER_REFRESH_GET_LISTVIEW, mKey);
						mHandler.sendMessageDelayed(msg, 500);

						searchHistoryList = SearchHistoryDao.getSearchHistory();
						if(searchHistoryList.size()>0){
							mHispart.removeAllViews();
							mHispart1.removeAllViews();
							if(searchHistoryList.size()>5){
								for (int i = 0; i < searchHistoryList.size(); i++) {
									
									if(i<5){
										buildHotText(searchHistoryList.get(i),mHispart);
									}else{
										buildHotText(searchHistoryList.get(i),mHispart1);
									}
								}
							}else{
								for (int i = 0; i < searchHistoryList.size(); i++) {
									buildHotText(searchHistoryList.get(i),mHispart);
								}
							}
							mLayoutHiss.setVisibility(View.VISIBLE);
							mHispart.setVisibility(View.VISIBLE);
							mHispart1.setVisibility(View.VISIBLE);
						}else{
							mLayoutHiss.setVisibility(View.INVISIBLE);

						}
					} else {
						// Keys shorter than two characters give a hint instead of a search.
						showToast(R.string.search_hotel_search_need_more_key);
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// No cached hot terms: fetch them through the handler. Otherwise rebuild the two rows from
		// mHots with no request.
		if (mHots == null) {
			
			mHandler.sendEmptyMessage(HANDLER_REFRESH_GET_HOT);
		} else {
			// The first five go to mHotpart, the rest to mHotpart1.
				for (int i = 0; i < mHots.size(); i++) {
					
					if(i<5){
						buildHotText(mHots.get(i),mHotpart);
					}else{
						buildHotText(mHots.get(i),mHotpart1);
					}
				}
			
		}
	}
	
	public void onCancel(View v) {
		finish();
	}
	
	/**
	 * Deletes all stored history and empties both history rows before hiding the section.
	 */
	public void onHistoryClear(View v) {
		SearchHistoryDao.deleteAll();
		mHispart.removeAllViews();
		mHispart1.removeAllViews();
		mLayoutHiss.setVisibility(View.INVISIBLE);
	}


	/**
	 * wrap 增加组件
	 * 
	 * @param text 文本内容
	 * @param autoWrapLayout 自适应容器
	 */
	private void buildText(String text, AutoWrapLayout autoWrapLayout) {
		// Builds a coloured, rounded tag that fills the search box when clicked.
		TextView tv = new TextView(mContext);
		tv.setText(text);
		int radius = Utils.dip2px(5);
		// Alpha is forced to 0xff. nextInt(0x0077ffff) yields 0 to 0x77fffe, so red stays at or
		// below 0x77 while green and blue can take any value; a draw of 0x12abcd gives 0xff12abcd.
		int ranColor = 0xff000000 | mRandom.nextInt(0x0077ffff);
		ShapeDrawable drawable = ShapeUtil
				.getShapeDrawableFill(radius, ranColor);
		tv.setBackgroundDrawable(drawable);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(9);
		tv.setPadding(radius, radius, radius, radius);
		tv.setClickable(true);
		tv.setOnClickListener(new SearchTagClickListener(text));
		autoWrapLayout.addView(tv);
	}
	
	
	
	
	/**
	 * Builds a plain text tag for a hot or history row; clicking it fills the search box.
	 */
	private void buildHotText(String text, LinearLayout linearLayout) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setPadding(0,Utils.dip2px(5), 0, Utils.dip2px(5));
		tv.setTextSize(9);
		tv.setClickable(true);
		tv.setOnClickListener(new SearchTagClickListener(text));
		linearLayout.addView(tv);
	}

	/**
	 * 搜索点击监听事件
	 */
	class SearchTagClickListener implements View.OnClickListener {
		/**
		 * The term written into the search box on click.
		 */
		private String mTag = null;	

		public SearchTagClickListener(String tag) {
			mTag = tag;

		}

		@Override
		public void onClick(View v) {
			L.e("SearchTagClickListener");
			int[] location = new int[2];
			// Both calls write into the same array, so only the on-screen position is logged.
			mHistoryLayoutWrap.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			mHistoryLayoutWrap.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
			Log.i("X",location[0]+"");
			Log.i("Y",location[1]+"");
			
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					L.e("SearchTagClickListener mHandler.post");
					// setText fires the TextWatcher, which starts the delayed search for this
					// term; setSelection then moves the cursor to the end.
					mEtSearch.setText(mTag);
					mEtSearch.setSelection(mTag.length());

				}
			});

		}
	}

	/**
	 * 设置listView OnItemClick事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 skips the header row that the pull-to-refresh list places before the
		// results.
		Intent detailsIntent = new Intent(mContext,
				CardDiscountDetailsActivity.class);
		detailsIntent.putExtra("post", mPosts.get(position - 1));
		// The current search text goes along as the intent's data URI.
		detailsIntent.setData(Uri.parse(mEtSearch.getText().toString().trim()));
		startActivity(detailsIntent);
	}

	/**
	 * 热词回调接口
	 * 
	 */
	class SearchHotCallback extends ApiRequestImpl<SearchHot> {

		@Override
		public String getFromCache(String url, ApiParameters params) {
			// Hot terms are always served from the cache when one exists.
			return CacheUtil.getFromCache(url, params);
		}

		@Override
		public void saveToCache(String url, ApiParameters params,
				String content) {
			// Expiry is one day ahead: 24 * 60 * 60 * 1000 = 86,400,000 ms.
			boolean ret = CacheUtil.saveToCache(url, params, content,
					System.currentTimeMillis() + 24 * 60 * 60 * 1000l); // //保存一天

			if (!ret) {
				L.e("save error");
			}
		}

		@Override
		public TypeReference<SearchHot> getTypeReference() {
			return new TypeReference<SearchHot>() {
			};
		}

		@Override
		public void onSuccess(SearchHot response) {
			synchronized (lock) {
				// Written under lock because the handler reads mHots under the same lock.
				SearchActivity.mHots = response.getHots();
			}
			// The progress message is queued before the refresh, so the spinner is hidden before
			// the terms are drawn.
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false)
					.sendToTarget();
			mHandler.obtainMessage(HANDLER_REFRESH_HOT).sendToTarget();
		}

		@Override
		public void onFailed(int errorCode, String message) {
			// Error code 1 shows the server message directly; other codes go to the base handling.
			if (errorCode == 1) {
				showToast(message);
			} else {
				super.onFailed(errorCode, message);
			}
		}

		@Override
		public void onFailed(String message) {
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false)
					.sendToTarget();
			// Falls back to a fixed message when the server gives none.
			String errorText = TextUtils.isEmpty(message) ? getString(R.string.search_hotel_search_hot_error)
					: message;
			Utils.showErrorDialog(mContext, mHandler, errorText);
		}
	}

	/**
	 * 搜索结果回调接口
	 * 
	 */
	class CardDiscountCallback extends ApiRequestImpl<Posts> {
		@Override
		public String getFromCache(String url, ApiParameters params) {
			// Results use getFromCacheIfNoNetWork, unlike the hot terms, which use getFromCache.
			return CacheUtil.getFromCacheIfNoNetWork(url, params);
		}

		@Override
		public void saveToCache(String url, ApiParameters params,
				String content) {
			// Expiry is one hour ahead: 60 * 60 * 1000 = 3,600,000 ms.
			boolean ret = CacheUtil.saveToCache(url, params, content,
					System.currentTimeMillis() + 1 * 60 * 60 * 1000l); // 保存一小时
			if (!ret) {
				L.e("save error");
			}

		}

		// 返回类型
		@Override
		public TypeReference<Posts> getTypeReference() {
			return new TypeReference<Posts>() {
			};
		}

		@Override
		public void onSuccess(Posts response) {
			L.e("CardDiscountCallback onSuccess");
			if (mHandler != null) {
				// Offset 0 replaces the list; later pages append. A first page of 20 sets
				// mStartCount to 20, and a next page of 15 makes it 35.
				if (mStartCount == 0) {
					mPosts = response.getPosts();
				} else {
					mPosts.addAll(response.getPosts());
				}
				mStartCount = mPosts.size();
				mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
			}
		}

		@Override
		public void onFailed(String message) {
			L.e("CardDiscountCallback onFailed:" + message);
			if (mHandler != null) {
				// Hides the search spinner and shows the message or a fallback text.
				mHandler.obtainMessage(HANDLER_REFRESH_LISTVIEW_PROGRESS, false)
						.sendToTarget();
				String toastText = TextUtils.isEmpty(message) ? getString(R.string.search_hotel_search_feailed)
						: message;
				showToast(toastText);
				// Posted so the pull indicator also stops after a failed page load.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mPullToRefreshListView.onRefreshComplete();
					}
				});
			}
		}
	}

	/**
	 * Handler处理
	 */
	@SuppressLint("HandlerLeak")
	class DistrictHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the hot panel, hides results and splits mHots in the same way: five in
			// mHotpart, the rest in mHotpart1.
			case HANDLER_REFRESH_HOT:
				mLayoutprogress.setVisibility(View.GONE);
				mLayoutHots.setVisibility(View.VISIBLE);
				mLayoutSearch.setVisibility(View.GONE);
				
				mLayoutWrap.removeAllViews();
				if (mHots != null) {
					synchronized (lock) {
						mHotpart.removeAllViews();
						mHotpart1.removeAllViews();
						if(mHots.size()>5){
							for (int i = 0; i < mHots.size(); i++) {
								
								if(i<5){
									buildHotText(mHots.get(i),mHotpart);
								}else{
									buildHotText(mHots.get(i),mHotpart1);
								}
							}
						}else{
							for (int i = 0; i < mHots.size(); i++) {
								buildHotText(mHots.get(i),mHotpart);
							}
						}
					}
				}
				break;
			case HANDLER_REFRESH_PROGRESS:
				// msg.obj must be a Boolean: true shows the hot-term progress view, false hides
				// it.
				boolean show = (Boolean) msg.obj;
				L.d("progress:" + show);
				if (show) {
					mLayoutprogress.setVisibility(View.VISIBLE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
				}
				break;
			case HANDLER_REFRESH_LISTVIEW: {
				L.e("HANDLER_REFRESH_LISTVIEW");
				// The adapter is created once; later pages only hand it the updated list.
				if (mCardDiscountAdapter == null) {
					L.e("HANDLER_REFRESH_LISTVIEW 1");
					mCardDiscountAdapter = new CardDiscountAdapter(mContext,
							mPosts, mImageLoader);
					mPullToRefreshListView.setAdapter(mCardDiscountAdapter);
				} else {
					L.e("HANDLER_REFRESH_LISTVIEW 2");
					mCardDiscountAdapter.setPosts(mPosts);
				}
				mLayoutprogressSearch.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mLayoutSearch.setVisibility(View.VISIBLE);
				// Ends the pull indicator for both first and later pages.
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
			case HANDLER_REFRESH_LISTVIEW_PROGRESS: {
				// true shows the spinner and makes the list INVISIBLE, keeping its layout space;
				// false only hides the spinner.
				boolean showSearch = (Boolean) msg.obj;
				L.d("progress:" + showSearch);
				if (showSearch) {
					mLayoutprogressSearch.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.INVISIBLE);
				} else {
					mLayoutprogressSearch.setVisibility(View.GONE);

				}
				break;
			}
			// The debounced search. The key comes from msg.obj and the offset from mStartCount,
			// which is 0 after a new key.
			case HANDLER_REFRESH_GET_LISTVIEW: {
				mLayoutSearch.setVisibility(View.VISIBLE);
				if (mSearchPostCallback != null) {
					mSearchPostCallback.stop();
					// Queued before the "true" message below, so the spinner ends up shown.
					mHandler.obtainMessage(HANDLER_REFRESH_LISTVIEW_PROGRESS,
							false).sendToTarget();
					mSearchPostCallback = null;
				}
				// Drops duplicate searches still queued so only this one runs.
				removeMessages(HANDLER_REFRESH_GET_LISTVIEW);
				mSearchPostCallback = new CardDiscountCallback();
				String key = (String) msg.obj;
				mHandler.obtainMessage(HANDLER_REFRESH_LISTVIEW_PROGRESS, true)
						.sendToTarget();
				new PostsApi().getPostsTwoTag(mStartCount, 0, key, "",
						mSearchPostCallback);
				break;
			}
			// Clears all hot-term views, stops any earlier hot request and starts a new one;
			// duplicate queued fetch messages are removed.
			case HANDLER_REFRESH_GET_HOT: {
				mLayoutSearch.setVisibility(View.GONE);
				mLayoutHots.setVisibility(View.VISIBLE);
				mLayoutWrap.removeAllViews();
				mHotpart.removeAllViews();
				mHotpart1.removeAllViews();
				if (mSearchHotCallback != null) {
					mSearchHotCallback.stop();
					mSearchHotCallback = null;
				}
				mSearchHotCallback = new SearchHotCallback();
				removeMessages(HANDLER_REFRESH_GET_HOT);
				new PostsApi().getSearchHots(mSearchHotCallback);
			}
				// The break sits outside the braces but still ends this case.
				break;

			default:
				break;
			}
		}

	}

	

}
