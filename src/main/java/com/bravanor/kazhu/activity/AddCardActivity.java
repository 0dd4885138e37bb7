/*
 * Loads every card group from the server, splits them into four categories (hotel groups,
 * aviation, car rental, travel websites), and shows for each an added count, a total and a new
 * badge. A tap on a category swaps the overview for that category's sorted list, and a keyboard
 * search filters by name. Adapter callbacks open the card binding screen or fetch brand
 * descriptions. Network callbacks post to CardHandler, which recounts the categories and refreshes
 * the views. The static mHotelGroups list, the static counters and mid are shared state, and mid
 * must be set before indexHotels is called.
 */
package com.bravanor.kazhu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter.AddClickCallback;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter.BrandClickCallback;
import com.bravanor.kazhu.db.dao.NewGroupDao;
import com.bravanor.kazhu.db.entity.NewGroup;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.GetBrandData;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.net.json.HotelGroups.Brand;
import com.bravanor.kazhu.net.json.HotelGroups.HotelGroup;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ListViewUtility;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.CustomScrollView;
import com.bravanor.kazhu.widget.CustomScrollView.DismissKeyBoard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class AddCardActivity extends BaseActivity implements
		AddClickCallback, BrandClickCallback, OnClickListener,
		DismissKeyBoard {
	/**
	 * Number of groups per category whose if_new is "1". divideFourPart resets and recounts them,
	 * onClick(String) decrements one when a new group is opened, and refreshnew shows a badge for
	 * each non-zero count.
	 */
	public static int hg_Newnum = 0;
	public static int ag_Newnum = 0;
	public static int cr_Newnum = 0;
	public static int tw_Newnum = 0;

	private ListView mListView = null;
	private LinearLayout mLayoutprogress;
	/**
	 * Created in onCreate before getAllHotels, because the request and its callbacks post to it.
	 * Every counter and list refresh runs through its messages.
	 */
	public CardHandler mHandler = null;

	/**
	 * The group matched by mid. It supplies the binding screen extras and is marked collected in
	 * onResume.
	 */
	private HotelGroup addHotelGroup;
	private HotelGroup addDescHotelGroup;
	private List<Brand> Brands;
	private List<Brand> mBrandData;

	private HotelGroupAdapter mHotelGroupAdapter = null;
	private int startCardDiscount = 0;

	private ProgressDialog mProgressDialog = null;

	private ImageButton mEditClean;
	/**
	 * Result of the last searchHotel call, which clears and rebuilds it before it is handed to the
	 * adapter.
	 */
	private List<HotelGroup> mSearchList = new ArrayList<HotelGroup>();

	/**
	 * Message codes for CardHandler. This one carries a Boolean obj: true shows the loading
	 * dialog, false dismisses it.
	 */
	private static final int HANDLER_GET_HOTELS_PROGRESS = 3;
	public static final int HANDLER_REFRESH_HOTELS = 1;
	public static final int HANDLER_REFRESH_VIEW = 2;
	public static final int HANDLER_REFRESH_FOURAREA = 4;
	public static final int HANDLER_REFRESH_FOURAREA_FAIL = 5;
	public static final int HANDLER_REFRESH_FOURAREA_FAIL_NET = 6;

	// 0 = overview, 1 = hotel groups, 2 = aviation, 3 = car rental, 4 = travel websites
	private int clickWhichpart = 0;
	/**
	 * Filled by divideFourPart from mHotelGroups with the same objects, so a flag changed through
	 * one list is seen through the other.
	 */
	private List<HotelGroup> hotelGroupList = new ArrayList<HotelGroup>();
	private List<HotelGroup> aviationList = new ArrayList<HotelGroup>();
	private List<HotelGroup> carRentalList = new ArrayList<HotelGroup>();
	private List<HotelGroup> travelWebsiteList = new ArrayList<HotelGroup>();

	/**
	 * Replaced as a whole by each successful load and cleared on failure. Every indexHotels call
	 * searches this list.
	 */
	public static List<HotelGroup> mHotelGroups = new ArrayList<HotelGroup>();

	/**
	 * New-group records read for the current uid. Groups whose ids appear here get their if_new
	 * flag set to "0" on every recount.
	 */
	private List<NewGroup> recordGroups;

	/**
	 * Set when the search screen returns RESULT_OK.
	 */
	public static boolean haveAdded = false;
	public static boolean isBackformOneKey = false;
	/**
	 * Set when a new group is opened in onClick(String), so that onResume redraws the badges.
	 */
	public static boolean isRefreshNew = false;
	/**
	 * Id of the group last tapped in the adapter, read by indexHotels.
	 */
	public static String mid;

	private ProgressDialog dialog;

	private RelativeLayout mLayoutContent;
	private RelativeLayout mLayoutSearch;
	private ImageView mIvsearch;
	private ImageButton mBtsearch;
	private ImageButton mBtback;

	private CustomScrollView mScrollView;
	private RelativeLayout mRLTips;

	private ImageView mSearchIcon;
	private EditText mSearch;
	private LinearLayout mRL_divition;
	private RelativeLayout mRLhotelgroup;
	private RelativeLayout mRLaviation;
	private RelativeLayout mRLcarRental;
	private RelativeLayout mRLTravelweb;

	private ImageView mNew_hg;
	private ImageView mNew_ag;
	private ImageView mNew_cr;
	private ImageView mNew_tw;

	private TextView mTotalnum_hg;
	private TextView mTotalnum_ag;
	private TextView mTotalnum_cr;
	private TextView mTotalnum_tw;
	
	private TextView mAddednum_hg;
	private TextView mAddednum_ag;
	private TextView mAddednum_cr;
	private TextView mAddednum_tw;
	
	/**
	 * Request codes checked in onActivityResult. 0x1003 is 4099.
	 */
	public static final int REQUEST_BIND_CREDIT = 4097;
	private static final int RESULT_HOTEL = 0x1003;



	/**
	 * Count of groups with ifCollection "1" in each category, computed in
	 * HANDLER_REFRESH_FOURAREA.
	 */
	private int addedHgSum;
	private int addedAgSum;
	private int addedCrSum;
	private int addedTwSum;
	private String cardUnlock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cardnew);
		mHandler = new CardHandler();
		getAllHotels();
	}

	@Override
	public void onResume() {
		// The adapter raised isadded after a group was added, so the group matching mid is marked
		// collected and all categories are recounted. The flag is cleared so this runs only once
		// per addition.
		if (HotelGroupAdapter.isadded) {
			addHotelGroup = indexHotels(mHotelGroups);
			HotelGroupAdapter.isadded = false;
			if(mHotelGroupAdapter != null && addHotelGroup != null){
				addHotelGroup.setIfCollection("1");
				mHotelGroupAdapter.notifyDataSetChanged();
			}
			mHandler.sendEmptyMessage(HANDLER_REFRESH_FOURAREA);
		}
		// Redraws the badges from counters that onClick(String) may have decremented while this
		// screen was hidden.
		if (isRefreshNew && mHotelGroupAdapter != null) {
			mHotelGroupAdapter.notifyDataSetChanged();
			refreshnew();
		}
		
		// One-shot toast ("Thank you very much, we will consider your suggestion carefully"). The
		// flag is reset so it does not show again.
		if(ContactUsActivity.isSendSucces){
			showToast("非常感谢，我们会慎重考虑您的建议");
			ContactUsActivity.isSendSucces = false;
		}

		super.onResume();
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.listview_district);

		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		// This layout stays hidden; loading is shown with the dialog driven by
		// HANDLER_GET_HOTELS_PROGRESS.
		mLayoutprogress.setVisibility(View.GONE);

		mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
		mLayoutSearch = (RelativeLayout) findViewById(R.id.rl_search);

		mIvsearch = (ImageView) findViewById(R.id.iv_search);
		mIvsearch.setOnClickListener(this);

		mBtsearch = (ImageButton) findViewById(R.id.btn_right);
		mBtsearch.setOnClickListener(this);

		mBtback = (ImageButton) findViewById(R.id.btn_left);
		mBtback.setOnClickListener(this);

		mScrollView = (CustomScrollView) findViewById(R.id.scrollview);
		// The scroll view calls dismiss() on this activity, which hides the keyboard.
		mScrollView.setDismissKeyBoard(this);

		mSearchIcon = (ImageView) findViewById(R.id.searchicon);
		mEditClean = (ImageButton) findViewById(R.id.searchclean);
		mEditClean.setOnClickListener(this);

		mSearch = (EditText) findViewById(R.id.searchbox);
		mSearch.setOnClickListener(this);
		mSearch.addTextChangedListener(new TextWatcher() {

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
				// The clear button is shown only while the box holds text.
				if (!mSearch.getText().toString().equals("")) {
					mEditClean.setVisibility(View.VISIBLE);
				} else {
					mEditClean.setVisibility(View.GONE);
				}
			}
		});

		mSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Runs only on the search action with non-empty text. Results replace the list and
				// scroll it to the top. With no match and groups loaded, a toast says the group is
				// not included yet; with nothing loaded, searchHotel has already shown its own
				// toast. Returning false leaves the default action handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!"".equals(mSearch.getText().toString())) {
						dismissInput();
						searchHotel(mSearch.getText().toString());
						if (mSearchList.size() > 0) {
							setAdapterData(mSearchList);
							mScrollView.scrollTo(0, 0);
							mLayoutContent.setVisibility(View.VISIBLE);
						} else if (mHotelGroups.size() > 0) {
							showToast("集团不存在：该集团尚未收录，但我们已经了解您的需求，敬请期待！");
						}
					}
				}
				return false;
			}

		});

		mSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While focused, the icon sits at the left with the long hint "Search hotels,
				// airlines, car rental, travel companies". Without focus it is centred again with
				// the short hint.
				if (hasFocus) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					mSearchIcon.setLayoutParams(params);
					mSearch.setHint("搜索“酒店、航空、租车、旅行公司”");
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					mSearchIcon.setLayoutParams(params);
					mSearch.setHint("搜索");
				}
			}
		});

		mRL_divition = (LinearLayout) findViewById(R.id.rl_divition);

		mRLhotelgroup = (RelativeLayout) findViewById(R.id.hotelgroup);
		mRLhotelgroup.setOnClickListener(this);
		mRLaviation = (RelativeLayout) findViewById(R.id.aviation);
		mRLaviation.setOnClickListener(this);
		mRLcarRental = (RelativeLayout) findViewById(R.id.carrental);
		mRLcarRental.setOnClickListener(this);
		mRLTravelweb = (RelativeLayout) findViewById(R.id.travelweb);
		mRLTravelweb.setOnClickListener(this);

		mRLTips = (RelativeLayout) findViewById(R.id.layout_tips);
		mRLTips.setOnClickListener(this);

		mAddednum_hg = (TextView) findViewById(R.id.tv_addednum_hg);
		mAddednum_ag = (TextView) findViewById(R.id.tv_addednum_ag);
		mAddednum_cr = (TextView) findViewById(R.id.tv_addednum_cr);
		mAddednum_tw = (TextView) findViewById(R.id.tv_addednum_tw);

		
		mTotalnum_hg = (TextView) findViewById(R.id.totolnum_hg);
		mTotalnum_ag = (TextView) findViewById(R.id.totolnum_ag);
		mTotalnum_cr = (TextView) findViewById(R.id.totolnum_cr);
		mTotalnum_tw = (TextView) findViewById(R.id.totolnum_tw);

		mNew_hg = (ImageView) findViewById(R.id.hotelgroupnew);
		mNew_ag = (ImageView) findViewById(R.id.aviationnew);
		mNew_cr = (ImageView) findViewById(R.id.carrentalnew);
		mNew_tw = (ImageView) findViewById(R.id.travelwebnew);

	}

	@Override
	protected void initData() {
		super.initData();
	}
	

	/**
	 * The only load that opens the loading dialog first. The other reload calls send the same
	 * request with arguments 0 and 100 but no dialog.
	 */
	private void getAllHotels() {
		mHandler.obtainMessage(HANDLER_GET_HOTELS_PROGRESS, true).sendToTarget();
		new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
	}

	/**
	 * Shared by every reload. Success stores the groups and triggers a recount. Failure hides the
	 * counts and clears mHotelGroups.
	 */
	class SyncHotelsCallback extends ApiRequestImpl<HotelGroups> {

		@Override
		public void onSuccess(HotelGroups response) {
			mHandler.obtainMessage(HANDLER_GET_HOTELS_PROGRESS, false).sendToTarget();

			cardUnlock = response.getCardunlocked();
			mHotelGroups = response.getGroups();

			mHandler.sendEmptyMessage(HANDLER_REFRESH_FOURAREA);
		}

		@Override
		public void onFailed(String message) {
			mHandler.obtainMessage(HANDLER_GET_HOTELS_PROGRESS, false).sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_FOURAREA_FAIL);

			if (TextUtils.isEmpty(message)) {
			}
			// An empty mHotelGroups makes the next overview search toast and request the groups
			// again. The category lists keep their contents until the next divideFourPart.
			mHotelGroups.clear();
		}

		@Override
		public void onToastNetworkIssue() {
			mHandler.sendEmptyMessage(HANDLER_REFRESH_FOURAREA_FAIL_NET);
		}

		@Override
		public TypeReference<HotelGroups> getTypeReference() {
			return new TypeReference<HotelGroups>() {
			};
		}

	}

	@Override
	public void onBackPressed() {
		// From a category list (divider hidden and clickWhichpart non-zero), Back returns to the
		// four-category overview and restores the search bar. Otherwise it leaves the screen.
		if (View.GONE == mRL_divition.getVisibility() && clickWhichpart != 0) {

			mLayoutSearch.setVisibility(View.VISIBLE);
			mRL_divition.invalidate();
			mLayoutContent.setVisibility(View.GONE);
			mRL_divition.setVisibility(View.VISIBLE);

			clickWhichpart = 0;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.searchbox:
			mSearch.setCursorVisible(true);
			break;
		case R.id.searchclean:
			// In the overview the content area held only search results, so it is hidden. Inside a
			// category the last shown list stays.
			mSearch.setText("");

			if (clickWhichpart == 0) {
				mLayoutContent.setVisibility(View.GONE);
			}

			break;
		case R.id.iv_search:
			// Hides the placeholder icon, lets the box take focus and toggles the soft keyboard.
			mIvsearch.setVisibility(View.GONE);
			mSearch.setFocusable(true);
			mSearch.setFocusableInTouchMode(true);
			mSearch.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// Every category tap follows the same steps: hide the keyboard, record the category, sort
		// its list, swap the overview for the list, and show it. An empty list triggers a reload
		// instead. That reload recounts through HANDLER_REFRESH_FOURAREA but does not call
		// setAdapterData.
		case R.id.hotelgroup:
			dismissInput();
			clickWhichpart = 1;
			sortHotels(hotelGroupList);
			mLayoutSearch.setVisibility(View.GONE);
			mRL_divition.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			if (hotelGroupList.size() > 0) {
				setAdapterData(hotelGroupList);
			} else {
				new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
			}
			break;
		case R.id.aviation:
			dismissInput();
			clickWhichpart = 2;
			mLayoutSearch.setVisibility(View.GONE);
			sortHotels(aviationList);
			mRL_divition.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			if (aviationList.size() > 0) {
				setAdapterData(aviationList);
			} else {
				new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
			}
			break;
		case R.id.carrental:
			dismissInput();
			clickWhichpart = 3;
			mLayoutSearch.setVisibility(View.GONE);
			sortHotels(carRentalList);
			mRL_divition.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			if (carRentalList.size() > 0) {
				setAdapterData(carRentalList);
			} else {
				new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
			}
			break;
		case R.id.travelweb:
			dismissInput();
			clickWhichpart = 4;
			mLayoutSearch.setVisibility(View.GONE);
			sortHotels(travelWebsiteList);
			mRL_divition.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			if (travelWebsiteList.size() > 0) {
				setAdapterData(travelWebsiteList);
			} else {
				new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
			}
			break;
		case R.id.layout_tips:
			Intent intent = new Intent(mContext, ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_left:
			// Clears the adapter's expanded brand row before leaving or going back.
			if(mHotelGroupAdapter != null){
				mHotelGroupAdapter.pos = -1;
				mHotelGroupAdapter.childPos = -1;
			}
			if (View.GONE == mRL_divition.getVisibility() && clickWhichpart != 0) {

				mLayoutSearch.setVisibility(View.VISIBLE);
				mRL_divition.invalidate();
				mLayoutContent.setVisibility(View.GONE);
				mRL_divition.setVisibility(View.VISIBLE);
				clickWhichpart = 0;
			} else {
				finish();
			}
			break;
		case R.id.btn_right:
			// Opens the search screen for a result. onActivityResult then reloads the groups on
			// RESULT_OK.
			Intent searchHotelIntent = new Intent(mContext,
					SearchCardHotelActivity.class);
			startActivityForResult(searchHotelIntent, RESULT_HOTEL);
			break;

		}

	}

	/**
	 * Sorts by if_new descending, so "1" comes before "0", then by ifCollection ascending.
	 * Example: A(if_new "1", ifCollection "1"), B("0","0"), C("1","0") sorts to C, A, B. Both
	 * fields are compared as strings and must be non-null.
	 */
	private void sortHotels(List<HotelGroup> hotelgroups) {

		Collections.sort(hotelgroups, new Comparator<HotelGroup>() {
			@Override
			public int compare(HotelGroup object1, HotelGroup object2) {

				if(object1.getIf_new().compareTo(object2.getIf_new()) == 0){
					return object1.getIfCollection().compareTo(object2.getIfCollection());
				}
				
				return object2.getIf_new().compareTo(object1.getIf_new());
			}
		});
	}

	/**
	 * Matches by case-sensitive substring of the name. An empty source list shows "Your network is
	 * not cooperating, please try again later", requests the groups again and leaves mSearchList
	 * empty. In the overview only matches are kept; inside a category the rest follow. Example:
	 * names "AB" and "CD" with key "B" give [AB] in the overview and [AB, CD] in a category. A
	 * category search with data therefore never comes back empty.
	 */
	private void searchHotel(String key) {

		mSearchList.clear();

		switch (clickWhichpart) {
		case 0:
			if (mHotelGroups.size() == 0) {
				showToast("大神您的网络不给力哦，请稍后再试");
				new HotelApi().GetGroupInfoByPages(0, 100,
						new SyncHotelsCallback());
			} else {
				for (HotelGroup hg : mHotelGroups) {
					if (hg.getName().contains(key)) {
						mSearchList.add(hg);
					}
				}
			}
			break;
		case 1:
			if (hotelGroupList.size() == 0) {
				showToast("大神您的网络不给力哦，请稍后再试");
				new HotelApi().GetGroupInfoByPages(0, 100,
						new SyncHotelsCallback());
			} else {
				for (HotelGroup hg : hotelGroupList) {
					if (hg.getName().contains(key)) {
						mSearchList.add(hg);
					}
				}
				// The non-matching entries follow the matches, without duplicates.
				addRest(hotelGroupList);
			}
			break;
		case 2:
			if (aviationList.size() == 0) {
				showToast("大神您的网络不给力哦，请稍后再试");
				new HotelApi().GetGroupInfoByPages(0, 100,
						new SyncHotelsCallback());
			} else {
				for (HotelGroup hg : aviationList) {
					if (hg.getName().contains(key)) {
						mSearchList.add(hg);
					}
				}
				addRest(aviationList);
			}
			break;
		case 3:
			if (carRentalList.size() == 0) {
				showToast("大神您的网络不给力哦，请稍后再试");
				new HotelApi().GetGroupInfoByPages(0, 100,
						new SyncHotelsCallback());
			} else {
				for (HotelGroup hg : carRentalList) {
					if (hg.getName().contains(key)) {
						mSearchList.add(hg);
					}
				}
				addRest(carRentalList);
			}
			break;
		case 4:
			if (travelWebsiteList.size() == 0) {
				showToast("大神您的网络不给力哦，请稍后再试");
				new HotelApi().GetGroupInfoByPages(0, 100,
						new SyncHotelsCallback());
			} else {
				for (HotelGroup hg : travelWebsiteList) {
					if (hg.getName().contains(key)) {
						mSearchList.add(hg);
					}
				}
				addRest(travelWebsiteList);
			}
			break;

		}
	}

	/**
	 * Appends the category's groups that are not in mSearchList yet; the category list stays whole.
	 */
	private void addRest(List<HotelGroup> category) {
		for (HotelGroup hg : category) {
			// contains compares with HotelGroup.equals, so a category of n entries costs up to n*n
			// comparisons.
			if (!mSearchList.contains(hg)) {
				mSearchList.add(hg);
			}
		}
	}

	/**
	 * Results other than RESULT_OK are ignored. A bound credit card or a group added on the search
	 * screen reloads all groups.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_BIND_CREDIT:
			new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
			break;
		case RESULT_HOTEL:
			haveAdded = true;
			// The group added on the search screen is counted and marked once the groups reload.
			new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
			break;
		}
	}

	/**
	 * Order matters: counters and lists are reset, stored records clear the new flags, and only
	 * then are groups bucketed and counted. Type is parsed as an int: values outside 1 to 4 join
	 * no category, and a non-numeric type throws NumberFormatException. Example: types 1, 1, 3
	 * with if_new "1", "0", "1" give two hotel groups, hg_Newnum 1 and cr_Newnum 1.
	 */
	private void divideFourPart() {

		hg_Newnum = 0;
		ag_Newnum = 0;
		cr_Newnum = 0;
		tw_Newnum = 0;
		hotelGroupList.clear();
		aviationList.clear();
		carRentalList.clear();
		travelWebsiteList.clear();
		
		recordGroups = NewGroupDao.getNewGroups(PreferenceManager.getUid() + "");
		
		if(recordGroups.size() > 0){
			for(NewGroup ng :recordGroups){
				for(HotelGroup hg :mHotelGroups){
					// Record ids are strings, so the group id is turned into a string before
					// comparing.
					if(ng.getGroupid().equals(hg.getId() + "")){
						hg.setIf_new("0");
					}
				}
			}
		}
		
		if (mHotelGroups != null) {
			for (HotelGroup hg : mHotelGroups) {
				switch (Integer.parseInt(hg.getType())) {
				case 1:
					hotelGroupList.add(hg);
					if ("1".equals(hg.getIf_new()))
						hg_Newnum++;
					break;
				case 2:
					aviationList.add(hg);
					if ("1".equals(hg.getIf_new()))
						ag_Newnum++;
					break;
				case 3:
					carRentalList.add(hg);
					if ("1".equals(hg.getIf_new()))
						cr_Newnum++;
					break;
				case 4:
					travelWebsiteList.add(hg);
					if ("1".equals(hg.getIf_new()))
						tw_Newnum++;
					break;
				default:
					break;
				}
			}

		}
	}
	
	/**
	 * The "" + turns a null ifCollection into "null", which is not counted.
	 */
	private int getAddedNum(List<HotelGroup> list){
		int i = 0;
		for(HotelGroup hg :list){
			if("1".equals("" + hg.getIfCollection())){
				i++;
			}
		}
		return i;
	}

	/**
	 * Runs on the Looper of the thread that built it, the one onCreate runs on, so the view
	 * updates below run there even when posted from callbacks.
	 */
	class CardHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_HOTELS:
				// Shows the full group list in the adapter, creating it on first use, and closes
				// the loading dialog.
				mHandler.obtainMessage(HANDLER_GET_HOTELS_PROGRESS, false).sendToTarget();
				mLayoutContent.setVisibility(View.VISIBLE);

				if (mHotelGroupAdapter == null) {
					mHotelGroupAdapter = new HotelGroupAdapter(mContext,
							mHotelGroups, mImageLoader);
					mHotelGroupAdapter.setAddClickCallback(AddCardActivity.this);
					mHotelGroupAdapter
							.setBrandDescCallback(AddCardActivity.this);
					mListView.setAdapter(mHotelGroupAdapter);
				} else {
					mHotelGroupAdapter.setHotels(mHotelGroups);
					mListView.setAdapter(mHotelGroupAdapter);
				}
				break;
			case HANDLER_REFRESH_VIEW:
				// The adapter exists here because this message only follows a brand click made
				// from it.
				mHotelGroupAdapter.notifyDataSetChanged();
				break;
			case HANDLER_GET_HOTELS_PROGRESS:
				// msg.obj must be a Boolean or the cast throws.
				boolean show = (Boolean) msg.obj;
				L.d("progress:" + show);
				if (show) {
					dialog = ProgressUtils.showProgressDialog(mContext,
							"正在加载", false);
				} else {
					ProgressUtils.dismissProgressDialog(dialog);
				}
				break;
			case HANDLER_REFRESH_FOURAREA:
				// divideFourPart must run first, because getAddedNum reads the lists it fills and
				// refreshnew reads the counters it sets. Example: a hotel list of 5 with 2
				// collected shows "2" and "/5".
				divideFourPart();
				
				addedHgSum = getAddedNum(hotelGroupList);
				addedAgSum = getAddedNum(aviationList);
				addedCrSum = getAddedNum(carRentalList);
				addedTwSum = getAddedNum(travelWebsiteList);
				
				mAddednum_hg.setText(addedHgSum + "");
				mAddednum_ag.setText(addedAgSum + "");
				mAddednum_cr.setText(addedCrSum + "");
				mAddednum_tw.setText(addedTwSum + "");
				
				mAddednum_hg.setVisibility(View.VISIBLE);
				mAddednum_ag.setVisibility(View.VISIBLE);
				mAddednum_cr.setVisibility(View.VISIBLE);
				mAddednum_tw.setVisibility(View.VISIBLE);
				
				mTotalnum_hg.setText("/" + hotelGroupList.size());
				mTotalnum_ag.setText("/" + aviationList.size());
				mTotalnum_cr.setText("/" + carRentalList.size());
				mTotalnum_tw.setText("/" + travelWebsiteList.size());

				mTotalnum_hg.setVisibility(View.VISIBLE);
				mTotalnum_ag.setVisibility(View.VISIBLE);
				mTotalnum_cr.setVisibility(View.VISIBLE);
				mTotalnum_tw.setVisibility(View.VISIBLE);

				refreshnew();

				break;
			case HANDLER_REFRESH_FOURAREA_FAIL:
				// After a failed load every count and badge is hidden rather than showing stale
				// numbers.
				mAddednum_hg.setVisibility(View.GONE);
				mAddednum_ag.setVisibility(View.GONE);
				mAddednum_cr.setVisibility(View.GONE);
				mAddednum_tw.setVisibility(View.GONE);
				
				mTotalnum_hg.setVisibility(View.GONE);
				mTotalnum_ag.setVisibility(View.GONE);
				mTotalnum_cr.setVisibility(View.GONE);
				mTotalnum_tw.setVisibility(View.GONE);
				mNew_hg.setVisibility(View.GONE);
				mNew_ag.setVisibility(View.GONE);
				mNew_cr.setVisibility(View.GONE);
				mNew_tw.setVisibility(View.GONE);
				break;
			case HANDLER_REFRESH_FOURAREA_FAIL_NET:
				// Toast: "Your network is not cooperating, please try again later".
				showToast("大神，您的网络不给力哦，请稍后再试");
				break;
			}
		}
	}

	/**
	 * Reuses the adapter when it exists and re-sets it on the list. The list height is then
	 * recomputed from its children, so that call must follow setAdapter.
	 */
	private void setAdapterData(List<HotelGroup> hotelgroups) {
		if (mHotelGroupAdapter == null) {
			mHotelGroupAdapter = new HotelGroupAdapter(mContext, hotelgroups,
					mImageLoader);
			mHotelGroupAdapter.setAddClickCallback(AddCardActivity.this);
			mHotelGroupAdapter.setBrandDescCallback(AddCardActivity.this);
			mListView.setAdapter(mHotelGroupAdapter);
		} else {
			mHotelGroupAdapter.setHotels(hotelgroups);
			mListView.setAdapter(mHotelGroupAdapter);
		}
		ListViewUtility.setListViewHeightBasedOnChildren(mListView);
	}

	/**
	 * Each badge is visible exactly when its counter is non-zero.
	 */
	private void refreshnew() {

		if (hg_Newnum != 0) {
			mNew_hg.setVisibility(View.VISIBLE);
		} else {
			mNew_hg.setVisibility(View.GONE);
		}

		if (ag_Newnum != 0) {
			mNew_ag.setVisibility(View.VISIBLE);
		} else {
			mNew_ag.setVisibility(View.GONE);
		}

		if (cr_Newnum != 0) {
			mNew_cr.setVisibility(View.VISIBLE);
		} else {
			mNew_cr.setVisibility(View.GONE);
		}

		if (tw_Newnum != 0) {
			mNew_tw.setVisibility(View.VISIBLE);
		} else {
			mNew_tw.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(String id) {
		mid = id;

		addHotelGroup = indexHotels(mHotelGroups);

		if ("1".equals(addHotelGroup.getIf_new())) {

			NewGroupDao.updateNewGroup(PreferenceManager.getUid() + "",
					addHotelGroup.getId() + "", addHotelGroup.getType());

			isRefreshNew = true;

			addHotelGroup.setIf_new("0");
			switch (Integer.parseInt(addHotelGroup.getType())) {
			case 1:
				hg_Newnum--;
				break;
			case 2:
				ag_Newnum--;
				break;
			case 3:
				cr_Newnum--;
				break;
			case 4:
				tw_Newnum--;
				break;
			}
		}

		Intent bindcard = new Intent(mContext, BindCreditCardActivity.class);
		bindcard.putExtra("hotelid", id);
		bindcard.putExtra("member_findpsw", addHotelGroup.getMember_findpsw());
		bindcard.putExtra("member_groupname", addHotelGroup.getName());
		bindcard.putExtra("member_findname", addHotelGroup.getMember_findname());
		bindcard.putExtra("member_inputnametip",
				addHotelGroup.getMember_inputname());
		bindcard.putExtra("member_inputpwdtip",
				addHotelGroup.getMember_inputpsw());
		bindcard.putExtra("member_warn", addHotelGroup.getMember_warn());
		bindcard.putExtra("memberlink", addHotelGroup.getMemberlink());
		bindcard.putExtra("fromdetail", false);
		startActivity(bindcard);
	}

	/**
	 * Linear search of the passed list for an id equal to mid. Every caller passes mHotelGroups.
	 * When nothing matches it returns a fresh HotelGroup, so callers never receive null.
	 */
	private HotelGroup indexHotels(List<HotelGroup> hotelgroups){
		if (mHotelGroups != null) {
			for (HotelGroup hg : hotelgroups) {
				if (hg.getId().equals(mid)) {
					return hg;
				}
			}
		}
		return new HotelGroup();
	}
	
	@Override
	public void onBrandClick(long id, int pos, int childpos) {
		mid = "" + id;
		mHotelGroupAdapter.pos = pos;
		mHotelGroupAdapter.childPos = childpos;

		mProgressDialog = ProgressUtils.showProgressDialog(mContext,
				"获取子品牌介绍中...", false);
		new HotelApi().GetDataBrand(String.valueOf(id),
				new GetBrandDataCallBack());
	}

	/**
	 * Copies each description from mBrandData onto the brand of the matched group with the same
	 * id. Brands with no match keep their old description.
	 */
	private void addBrandData() {
		addDescHotelGroup = indexHotels(mHotelGroups);
		Brands = addDescHotelGroup.getBrands();
		for (Brand bd : Brands) {
			for (Brand desc : mBrandData) {
				if (bd.getId() == desc.getId()) {
					bd.setDesc(desc.getDesc());
				}
			}
		}
	}

	class GetBrandDataCallBack extends ApiRequestImpl<GetBrandData> {

		@Override
		public void onSuccess(GetBrandData response) {
			// Merges the descriptions, then asks the handler to redraw the adapter.
			ProgressUtils.dismissProgressDialog(mProgressDialog);
			mBrandData = response.getBrands();
			addBrandData();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
		}

		/**
		 * The progress dialog opened in onBrandClick is dismissed on this path too.
		 */
		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mProgressDialog);
			// Collapses the expanded row. A server message replaces the default text "Failed to
			// get sub-brand introductions".
			mHotelGroupAdapter.pos = -1;
			mHotelGroupAdapter.childPos = -1;
			String msg = "获取子品牌介绍失败";
			if (!TextUtils.isEmpty(message)) {
				msg = message;
			}
			Utils.showErrorDialog(mContext, mHandler, msg);
		}

		@Override
		public TypeReference<GetBrandData> getTypeReference() {
			return new TypeReference<GetBrandData>() {
			};
		}

	}

	private void dismissInput() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and a focused view has a window
		// token.
		if (inputManager.isActive() && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void dismiss() {
		dismissInput();
	}

}
