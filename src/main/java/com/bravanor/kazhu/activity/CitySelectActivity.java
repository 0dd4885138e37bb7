/*
 * Lets the user pick a city from a domestic or a foreign list, each a lettered, sectioned list
 * that starts with a hot-cities block, and also search the whole set by text. onCreate uses the
 * groupid extra to choose which CityListData set to load. initViews turns those static lists into
 * cumulative section offsets, letter-to-position maps and SectionListItem arrays, and setAdapter
 * hands these to the two pinned-header lists. The isDomestic flag, flipped by the two tab buttons,
 * decides which list refresh shows, which list the side letter bar scrolls and which full list
 * searchCity filters. Network callbacks post to CouponHandler, which toggles the progress layout
 * and rebuilds the adapters on failure.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.SearchCityListAdapter;
import com.bravanor.kazhu.activity.adapter.SectionListAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.json.CityModel;
import com.bravanor.kazhu.net.json.GroupCities;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.RightListWidget;
import com.bravanor.kazhu.widget.citywidget.PinnedHeaderListView;
import com.bravanor.kazhu.widget.citywidget.SectionListItem;
import com.bravanor.kazhu.widget.citywidget.StandardArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CitySelectActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes understood by CouponHandler; GetGroupCitysCallback sends them.
	 */
	private static final int HANDLER_REFRESH_SUCCESS = 1;
	private static final int HANDLER_REFRESH_FAIL = 2;
	/**
	 * For this code the message's obj must be a Boolean, because the handler unboxes it directly.
	 */
	private static final int HANDLER_SYNC_PROGRESS = 3;
	private ImageButton mBtnCancel = null;
	private RightListWidget rightList;
	private Button mBtnDome;
	private Button mBtnInternation;
	private CouponHandler mHandler = null;
	private PinnedHeaderListView list;
	private PinnedHeaderListView listFore;
	private ImageView mIvsearch;
	private EditText mSearch;
	private ImageButton mEditClean;
	/**
	 * True shows the domestic list, false the foreign one; it is read by refresh, searchCity and
	 * the letter-bar listener, so all three follow the same tab.
	 */
	private boolean isDomestic = true;
	/**
	 * These four tab backgrounds are loaded by initDrawable and must be set before refresh runs,
	 * since refresh assigns them to the buttons.
	 */
	private Drawable mMenuLeft = null;
	private Drawable mMenuLeftPressed = null;
	private Drawable mMenuRight = null;
	private Drawable mMenuRightPressed = null;
	private RelativeLayout mLayoutprogress;
	private ListView searchList;
	/**
	 * Holds the current search hits for the search list's adapter; searchCity clears and refills
	 * this same list object and never replaces it.
	 */
	private List<CityModel> searchResult = new ArrayList<CityModel>();
	private SearchCityListAdapter adapter;
	/**
	 * Static, so the last network outcome is shared by every instance of this activity. The
	 * success callback sets it to true and both failure callbacks set it to false.
	 */
	public static boolean isNetOk = true;
	private TextView noCityTips;
	private String brand;
	private TextView brandTips;
	private RelativeLayout tips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new CouponHandler();
		// The groupid extra must be present, because equals is called on it directly. Each known
		// id loads a matching pair of domestic and foreign data-set names, and any other value
		// loads the default pair.
		groupid = getIntent().getStringExtra("groupid");
		brand = getIntent().getStringExtra("brand");
		if(groupid.equals("100")){
			CityListData.getCityData("DomeCityList100", "ForeCityList100");
		}else if(groupid.equals("101")){
			CityListData.getCityData("DomeCityList101", "ForeCityList101");
		}else if(groupid.equals("104")){
			CityListData.getCityData("DomeCityList104", "ForeCityList104");
		}else if(groupid.equals("105")){
			CityListData.getCityData("DomeCityList105", "ForeCityList105");
		}else if(groupid.equals("106")){
			CityListData.getCityData("DomeCityList106", "ForeCityList106");
		}else if(groupid.equals("107")){
			CityListData.getCityData("DomeCityList107", "ForeCityList107");
		}else if(groupid.equals("air")){
			CityListData.getCityData("DomeCityListAir", "ForeCityListAir");
		}else{
			CityListData.getCityData("DomeCityList", "ForeCityList");
		}
		// Drawables are loaded before setContentView so the tab backgrounds are ready by the time
		// refresh uses them.
		initDrawable();
		setContentView(R.layout.activity_city_select);
	}

	private void initDrawable() {
		mMenuLeft = getResources().getDrawable(R.drawable.menuleft);
		mMenuLeftPressed = getResources().getDrawable(R.drawable.menuleftpress);
		mMenuRight = getResources().getDrawable(R.drawable.menuright);
		mMenuRightPressed = getResources().getDrawable(
				R.drawable.menurightoress);
	}

	/**
	 * The handler is created in onCreate on the UI thread, so its messages run there. That lets
	 * network callbacks touch views safely through it.
	 */
	@SuppressLint("HandlerLeak")
	class CouponHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success needs no UI work here; the callback has already stored the response.
			case HANDLER_REFRESH_SUCCESS:
				break;
			case HANDLER_REFRESH_FAIL:
				// On failure the sectioned lists are rebuilt from whatever data CityListData
				// currently holds.
				setAdapter();
				break;
			case HANDLER_SYNC_PROGRESS:
				// True shows the progress layout, false hides it.
				boolean flag = (Boolean) msg.obj;
				L.d("progress:" + flag);
				if (flag) {
					mLayoutprogress.setVisibility(View.VISIBLE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	@Override
	public void initViews() {
		mBtnCancel = (ImageButton) findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		mBtnDome = (Button) findViewById(R.id.btn_domestic);
		mBtnDome.setOnClickListener(this);
		mBtnInternation = (Button) findViewById(R.id.btn_international);
		mBtnInternation.setOnClickListener(this);
		mLayoutprogress = (RelativeLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		mEditClean = (ImageButton) findViewById(R.id.searchclean);
		mEditClean.setOnClickListener(this);
		mSearch = (EditText) findViewById(R.id.searchbox);
		mSearch.setOnClickListener(this);
		mIvsearch = (ImageView) findViewById(R.id.iv_search);
		mIvsearch.setOnClickListener(this);
		searchList = (ListView) findViewById(R.id.searchList);
		noCityTips = (TextView) findViewById(R.id.nocitytext);
		tips = (RelativeLayout) findViewById(R.id.tips);
		brandTips = (TextView) findViewById(R.id.brandtips);
		// A null or empty brand hides the tip.
		if(!TextUtils.isEmpty(brand)){
			tips.setVisibility(View.VISIBLE);
			brandTips.setText("你已选择"+brand);
		}else{
			tips.setVisibility(View.GONE);
		}
		// The search list starts hidden and appears only after a search with at least one hit.
		adapter = new SearchCityListAdapter(mContext, searchResult);
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen city goes back through the static CityListData.cityModel field, not
				// through an activity result, so the caller must read it from there.
				CityListData.cityModel = adapter.getItem(position);
				finish();
				overridePendingTransition(0, R.anim.intent_down);
			}
		});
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
				// Any non-empty text shows the clear button. Emptying the box hides the results,
				// the no-city tip and the clear button, so clearing the query restores the
				// sectioned list view.
				if(!mSearch.getText().toString().equals("")){
					mEditClean.setVisibility(View.VISIBLE);
				}else{
					adapter.notifyDataSetChanged();
					noCityTips.setVisibility(View.GONE);
					searchList.setVisibility(View.GONE);
					mEditClean.setVisibility(View.GONE);
				}
			}
		});
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search runs only on the keyboard's search action with non-empty text, not on
				// every keystroke.
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
						&& ! "".equals(mSearch.getText().toString())) {
					searchCity(mSearch.getText().toString());
					// The result list is refreshed and shown only when something matched;
					// otherwise the no-city tip replaces it.
					if(searchResult.size()>0){
						noCityTips.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						searchList.setVisibility(View.VISIBLE);
					}else{
						noCityTips.setVisibility(View.VISIBLE);	
						searchList.setVisibility(View.GONE);
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		// cumulative end offsets of each letter section in the list
		hotLength = CityListData.cityListHot.size();
		aLength = hotLength + CityListData.cityListA.size();
		bLength = aLength + CityListData.cityListB.size();
		cLength = bLength + CityListData.cityListC.size();
		dLength = cLength + CityListData.cityListD.size();
		eLength = dLength + CityListData.cityListE.size();
		fLength = eLength + CityListData.cityListF.size();
		gLength = fLength + CityListData.cityListG.size();
		hLength = gLength + CityListData.cityListH.size();
		iLength = hLength + CityListData.cityListI.size();
		jLength = iLength + CityListData.cityListJ.size();
		kLength = jLength + CityListData.cityListK.size();
		lLength = kLength + CityListData.cityListL.size();
		mLength = lLength + CityListData.cityListM.size();
		nLength = mLength + CityListData.cityListN.size();
		oLength = nLength + CityListData.cityListO.size();
		pLength = oLength + CityListData.cityListP.size();
		qLength = pLength + CityListData.cityListQ.size();
		rLength = qLength + CityListData.cityListR.size();
		sLength = rLength + CityListData.cityListS.size();
		tLength = sLength + CityListData.cityListT.size();
		uLength = tLength + CityListData.cityListU.size();
		vLength = uLength + CityListData.cityListV.size();
		wLength = vLength + CityListData.cityListW.size();
		xLength = wLength + CityListData.cityListX.size();
		yLength = xLength + CityListData.cityListY.size();
		zLength = yLength + CityListData.cityListZ.size();

		// Built the same way for the foreign lists, so the two lists have independent offsets.
		hotLengthFore = CityListData.cityListHotFore.size();
		aLengthFore = hotLengthFore + CityListData.cityListAFore.size();
		bLengthFore = aLengthFore + CityListData.cityListBFore.size();
		cLengthFore = bLengthFore + CityListData.cityListCFore.size();
		dLengthFore = cLengthFore + CityListData.cityListDFore.size();
		eLengthFore = dLengthFore + CityListData.cityListEFore.size();
		fLengthFore = eLengthFore + CityListData.cityListFFore.size();
		gLengthFore = fLengthFore + CityListData.cityListGFore.size();
		hLengthFore = gLengthFore + CityListData.cityListHFore.size();
		iLengthFore = hLengthFore + CityListData.cityListIFore.size();
		jLengthFore = iLengthFore + CityListData.cityListJFore.size();
		kLengthFore = jLengthFore + CityListData.cityListKFore.size();
		lLengthFore = kLengthFore + CityListData.cityListLFore.size();
		mLengthFore = lLengthFore + CityListData.cityListMFore.size();
		nLengthFore = mLengthFore + CityListData.cityListNFore.size();
		oLengthFore = nLengthFore + CityListData.cityListOFore.size();
		pLengthFore = oLengthFore + CityListData.cityListPFore.size();
		qLengthFore = pLengthFore + CityListData.cityListQFore.size();
		rLengthFore = qLengthFore + CityListData.cityListRFore.size();
		sLengthFore = rLengthFore + CityListData.cityListSFore.size();
		tLengthFore = sLengthFore + CityListData.cityListTFore.size();
		uLengthFore = tLengthFore + CityListData.cityListUFore.size();
		vLengthFore = uLengthFore + CityListData.cityListVFore.size();
		wLengthFore = vLengthFore + CityListData.cityListWFore.size();
		xLengthFore = wLengthFore + CityListData.cityListXFore.size();
		yLengthFore = xLengthFore + CityListData.cityListYFore.size();
		zLengthFore = yLengthFore + CityListData.cityListZFore.size();
		// Each letter maps to the previous section's end, which is its own first position. In the
		// example above A maps to 3, B to 5 and C to 5, so touching an empty letter jumps to the
		// next non-empty section.
		alphaIndexer = new HashMap<String, Integer>();

		// The hot block always starts the list at position 0.
		alphaIndexer.put("热门", 0);
		alphaIndexer.put("A", hotLength);

		alphaIndexer.put("B", aLength);
		alphaIndexer.put("C", bLength);
		alphaIndexer.put("D", cLength);
		alphaIndexer.put("E", dLength);
		alphaIndexer.put("F", eLength);
		alphaIndexer.put("G", fLength);
		alphaIndexer.put("H", gLength);
		alphaIndexer.put("I", hLength);
		alphaIndexer.put("J", iLength);

		alphaIndexer.put("K", jLength);
		alphaIndexer.put("L", kLength);
		alphaIndexer.put("M", lLength);

		alphaIndexer.put("N", mLength);
		alphaIndexer.put("O", nLength);
		alphaIndexer.put("P", oLength);
		alphaIndexer.put("Q", pLength);
		alphaIndexer.put("R", qLength);
		alphaIndexer.put("S", rLength);
		alphaIndexer.put("T", sLength);
		alphaIndexer.put("U", tLength);
		alphaIndexer.put("V", uLength);
		alphaIndexer.put("W", vLength);
		alphaIndexer.put("X", wLength);
		alphaIndexer.put("Y", xLength);
		alphaIndexer.put("Z", yLength);

		alphaIndexerFore = new HashMap<String, Integer>();
		alphaIndexerFore.put("热门", 0);
		alphaIndexerFore.put("A", hotLengthFore);

		alphaIndexerFore.put("B", aLengthFore);
		alphaIndexerFore.put("C", bLengthFore);
		alphaIndexerFore.put("D", cLengthFore);
		alphaIndexerFore.put("E", dLengthFore);
		alphaIndexerFore.put("F", eLengthFore);
		alphaIndexerFore.put("G", fLengthFore);
		alphaIndexerFore.put("H", gLengthFore);
		alphaIndexerFore.put("I", hLengthFore);
		alphaIndexerFore.put("J", iLengthFore);

		alphaIndexerFore.put("K", jLengthFore);
		alphaIndexerFore.put("L", kLengthFore);
		alphaIndexerFore.put("M", lLengthFore);

		alphaIndexerFore.put("N", mLengthFore);
		alphaIndexerFore.put("O", nLengthFore);
		alphaIndexerFore.put("P", oLengthFore);
		alphaIndexerFore.put("Q", pLengthFore);
		alphaIndexerFore.put("R", qLengthFore);
		alphaIndexerFore.put("S", rLengthFore);
		alphaIndexerFore.put("T", sLengthFore);
		alphaIndexerFore.put("U", tLengthFore);
		alphaIndexerFore.put("V", uLengthFore);
		alphaIndexerFore.put("W", vLengthFore);
		alphaIndexerFore.put("X", wLengthFore);
		alphaIndexerFore.put("Y", xLengthFore);
		alphaIndexerFore.put("Z", yLengthFore);

		// The letter bar scrolls whichever list isDomestic selects; see LetterListViewListener.
		rightList = (RightListWidget) findViewById(R.id.city_rightwidget);
		rightList
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		list = (PinnedHeaderListView) findViewById(R.id.citylist);
		listFore = (PinnedHeaderListView) findViewById(R.id.citylistfore);
		// One slot for each hot city plus cursorCount slots for the lettered cities. addToItem
		// fills them using the offsets computed above.
		items = new SectionListItem[CityListData.cursorCount
				+ CityListData.cityListHot.size()];
		// refresh must run after list and listFore are found, since it sets their visibility.
		refresh();
		// For the air group itemsFore is left unallocated, and setAdapter hides the foreign list.
		if(!groupid.equals("air")){
			itemsFore = new SectionListItem[CityListData.cursorCountFore
		               + CityListData.cityListHotFore.size()];
		}

		setAdapter();
	}

	/**
	 * Called once from initViews and again by CouponHandler on a refresh failure, so each call
	 * re-reads CityListData and replaces both adapters.
	 */
	private void setAdapter() {
		addToItem();
		// The section adapter wraps the array adapter and also listens for scrolls, which it uses
		// to update the pinned header.
		arrayAdapter = new StandardArrayAdapter(this, -1, items);
		sectionAdapter = new SectionListAdapter(this, getLayoutInflater(),
				arrayAdapter, list, 1, brand);
		list.setOnScrollListener(sectionAdapter);
		list.setAdapter(sectionAdapter);
		// The pinned header is inflated from the same city_section layout for both lists without
		// attaching it to the list.
		list.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.city_section, list, false));
		
		if(!groupid.equals("air")){
			arrayAdapterFore = new StandardArrayAdapter(this, -1, itemsFore);
			sectionAdapterFore = new SectionListAdapter(this, getLayoutInflater(),
					arrayAdapterFore, listFore, 1, brand);
			listFore.setOnScrollListener(sectionAdapterFore);
			listFore.setAdapter(sectionAdapterFore);
			listFore.setPinnedHeaderView(getLayoutInflater().inflate(
					R.layout.city_section, listFore, false));
		}else{
			listFore.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills items and itemsFore so that position i falls in the section whose range [start, end)
	 * holds i. The hot branch is tested first, so indices below the hot size never reach a letter
	 * branch.
	 */
	private void addToItem() {

		for (int i = 0; i < CityListData.cursorCount
				+ CityListData.cityListHot.size(); i++) {
			if (i < CityListData.cityListHot.size()) {
				// Hot cities share the section title 热门城市 rather than a letter.
				items[i] = new SectionListItem(CityListData.cityListHot.get(i),
						"热门城市", 0);
			} else if (i >= hotLength && i < aLength) {
				// For example, with hotLength 3 and aLength 5, i of 4 takes cityListA.get(1), the
				// second A city.
				setCityName("A", i, hotLength, CityListData.cityListA);
			} else if (i >= aLength && i < bLength) {
				setCityName("B", i, aLength, CityListData.cityListB);
			} else if (i >= bLength && i < cLength) {
				setCityName("C", i, bLength, CityListData.cityListC);
			} else if (i >= cLength && i < dLength) {
				setCityName("D", i, cLength, CityListData.cityListD);
			} else if (i >= dLength && i < eLength) {
				setCityName("E", i, dLength, CityListData.cityListE);
			} else if (i >= eLength && i < fLength) {
				setCityName("F", i, eLength, CityListData.cityListF);
			} else if (i >= fLength && i < gLength) {
				setCityName("G", i, fLength, CityListData.cityListG);
			} else if (i >= gLength && i < hLength) {
				setCityName("H", i, gLength, CityListData.cityListH);
			} else if (i >= hLength && i < iLength) {
				setCityName("I", i, hLength, CityListData.cityListI);
			} else if (i >= iLength && i < jLength) {
				setCityName("J", i, iLength, CityListData.cityListJ);
			} else if (i >= jLength && i < kLength) {
				setCityName("K", i, jLength, CityListData.cityListK);
			} else if (i >= kLength && i < lLength) {
				setCityName("L", i, kLength, CityListData.cityListL);
			} else if (i >= lLength && i < mLength) {
				setCityName("M", i, lLength, CityListData.cityListM);
			} else if (i >= mLength && i < nLength) {
				setCityName("N", i, mLength, CityListData.cityListN);
			} else if (i >= nLength && i < oLength) {
				setCityName("O", i, nLength, CityListData.cityListO);
			} else if (i >= oLength && i < pLength) {
				setCityName("P", i, oLength, CityListData.cityListP);
			} else if (i >= pLength && i < qLength) {
				setCityName("Q", i, pLength, CityListData.cityListQ);
			} else if (i >= qLength && i < rLength) {
				setCityName("R", i, qLength, CityListData.cityListR);
			} else if (i >= rLength && i < sLength) {
				setCityName("S", i, rLength, CityListData.cityListS);
			} else if (i >= sLength && i < tLength) {
				setCityName("T", i, sLength, CityListData.cityListT);
			} else if (i >= tLength && i < uLength) {
				setCityName("U", i, tLength, CityListData.cityListU);
			} else if (i >= uLength && i < vLength) {
				setCityName("V", i, uLength, CityListData.cityListV);
			} else if (i >= vLength && i < wLength) {
				setCityName("W", i, vLength, CityListData.cityListW);
			} else if (i >= wLength && i < xLength) {
				setCityName("X", i, wLength, CityListData.cityListX);
			} else if (i >= xLength && i < yLength) {
				setCityName("Y", i, xLength, CityListData.cityListY);
			} else if (i >= yLength && i < zLength) {
				setCityName("Z", i, yLength, CityListData.cityListZ);
			}

		}
		
		// Same layout as above for the foreign list, using the Fore offsets and itemsFore.
		for (int i = 0; i < CityListData.cursorCountFore
				+ CityListData.cityListHotFore.size(); i++) {
			if (i < CityListData.cityListHotFore.size()) {
				itemsFore[i] = new SectionListItem(CityListData.cityListHotFore.get(i),
						"热门城市", 0);
			} else if (i >= hotLengthFore && i < aLengthFore) {
				setCityNameFore("A", i, hotLengthFore, CityListData.cityListAFore);
			} else if (i >= aLengthFore && i < bLengthFore) {
				setCityNameFore("B", i, aLengthFore, CityListData.cityListBFore);
			} else if (i >= bLengthFore && i < cLengthFore) {
				setCityNameFore("C", i, bLengthFore, CityListData.cityListCFore);
			} else if (i >= cLengthFore && i < dLengthFore) {
				setCityNameFore("D", i, cLengthFore, CityListData.cityListDFore);
			} else if (i >= dLengthFore && i < eLengthFore) {
				setCityNameFore("E", i, dLengthFore, CityListData.cityListEFore);
			} else if (i >= eLengthFore && i < fLengthFore) {
				setCityNameFore("F", i, eLengthFore, CityListData.cityListFFore);
			} else if (i >= fLengthFore && i < gLengthFore) {
				setCityNameFore("G", i, fLengthFore, CityListData.cityListGFore);
			} else if (i >= gLengthFore && i < hLengthFore) {
				setCityNameFore("H", i, gLengthFore, CityListData.cityListHFore);
			} else if (i >= hLengthFore && i < iLengthFore) {
				setCityNameFore("I", i, hLengthFore, CityListData.cityListIFore);
			} else if (i >= iLengthFore && i < jLengthFore) {
				setCityNameFore("J", i, iLengthFore, CityListData.cityListJFore);
			} else if (i >= jLengthFore && i < kLengthFore) {
				setCityNameFore("K", i, jLengthFore, CityListData.cityListKFore);
			} else if (i >= kLengthFore && i < lLengthFore) {
				setCityNameFore("L", i, kLengthFore, CityListData.cityListLFore);
			} else if (i >= lLengthFore && i < mLengthFore) {
				setCityNameFore("M", i, lLengthFore, CityListData.cityListMFore);
			} else if (i >= mLengthFore && i < nLengthFore) {
				setCityNameFore("N", i, mLengthFore, CityListData.cityListNFore);
			} else if (i >= nLengthFore && i < oLengthFore) {
				setCityNameFore("O", i, nLengthFore, CityListData.cityListOFore);
			} else if (i >= oLengthFore && i < pLengthFore) {
				setCityNameFore("P", i, oLengthFore, CityListData.cityListPFore);
			} else if (i >= pLengthFore && i < qLengthFore) {
				setCityNameFore("Q", i, pLengthFore, CityListData.cityListQFore);
			} else if (i >= qLengthFore && i < rLengthFore) {
				setCityNameFore("R", i, qLengthFore, CityListData.cityListRFore);
			} else if (i >= rLengthFore && i < sLengthFore) {
				setCityNameFore("S", i, rLengthFore, CityListData.cityListSFore);
			} else if (i >= sLengthFore && i < tLengthFore) {
				setCityNameFore("T", i, sLengthFore, CityListData.cityListTFore);
			} else if (i >= tLengthFore && i < uLengthFore) {
				setCityNameFore("U", i, tLengthFore, CityListData.cityListUFore);
			} else if (i >= uLengthFore && i < vLengthFore) {
				setCityNameFore("V", i, uLengthFore, CityListData.cityListVFore);
			} else if (i >= vLengthFore && i < wLengthFore) {
				setCityNameFore("W", i, vLengthFore, CityListData.cityListWFore);
			} else if (i >= wLengthFore && i < xLengthFore) {
				setCityNameFore("X", i, wLengthFore, CityListData.cityListXFore);
			} else if (i >= xLengthFore && i < yLengthFore) {
				setCityNameFore("Y", i, xLengthFore, CityListData.cityListYFore);
			} else if (i >= yLengthFore && i < zLengthFore) {
				setCityNameFore("Z", i, yLengthFore, CityListData.cityListZFore);
			}

		}
	}

	/**
	 * A city matches when its Chinese name contains the key exactly, or when its English name or
	 * pinyin contains the key ignoring case. For example, "BEI" matches pinyin "beijing" but needs
	 * the exact characters to match a Chinese name.
	 */
	private void searchCity (String key) {
		// Earlier hits are dropped, so the list holds only the latest query's matches.
		searchResult.clear();
		// Only the list for the current tab is searched, so switching tabs changes which cities a
		// later search can find.
		if (isDomestic) {
			for (CityModel cm : CityListData.cityListDomeALL) {
				if (cm.getCityName().contains(key)
						|| cm.geteName().toLowerCase()
								.contains(key.toLowerCase())
						|| cm.getPinyin().toLowerCase()
						.contains(key.toLowerCase())) {
					searchResult.add(cm);
				}
			}
		} else {
			for (CityModel cm : CityListData.cityListForeALL) {
				if (cm.getCityName().contains(key)
						|| cm.geteName().toLowerCase()
								.contains(key.toLowerCase())
						|| cm.getPinyin().toLowerCase()
						.contains(key.toLowerCase())) {
					searchResult.add(cm);
				}
			}
		}
	}

	/**
	 * Maps a global list position to an index within one letter's list by subtracting that
	 * letter's start offset.
	 */
	private void setCityName(String s, int i, int length,
			List<CityModel> cityList) {
		items[i] = new SectionListItem(cityList.get(i - length), s, 0);
	}
	
	private void setCityNameFore(String s, int i, int length,
			List<CityModel> cityList) {
		itemsFore[i] = new SectionListItem(cityList.get(i - length), s, 0);
	}

	/**
	 * Parallel to the domestic list positions; index i holds the row shown at position i.
	 */
	private SectionListItem[] items;
	private StandardArrayAdapter arrayAdapter;
	private SectionListAdapter sectionAdapter;
	private SectionListAdapter sectionAdapterFore;
	private SectionListItem[] itemsFore;
	private StandardArrayAdapter arrayAdapterFore;
	
	/**
	 * Cumulative end positions of each section in the domestic list; the next section starts at
	 * each value.
	 */
	int hotLength;
	int aLength;
	int bLength;
	int cLength;
	int dLength;
	int eLength;
	int fLength;
	int gLength;
	int hLength;
	int iLength;
	int jLength;
	int kLength;
	int lLength;
	int mLength;
	int nLength;
	int oLength;
	int pLength;
	int qLength;
	int rLength;
	int sLength;
	int tLength;
	int uLength;
	int vLength;
	int wLength;
	int xLength;
	int yLength;
	int zLength;
	
	/**
	 * The same cumulative end positions for the foreign list.
	 */
	int hotLengthFore;
	int aLengthFore;
	int bLengthFore;
	int cLengthFore;
	int dLengthFore;
	int eLengthFore;
	int fLengthFore;
	int gLengthFore;
	int hLengthFore;
	int iLengthFore;
	int jLengthFore;
	int kLengthFore;
	int lLengthFore;
	int mLengthFore;
	int nLengthFore;
	int oLengthFore;
	int pLengthFore;
	int qLengthFore;
	int rLengthFore;
	int sLengthFore;
	int tLengthFore;
	int uLengthFore;
	int vLengthFore;
	int wLengthFore;
	int xLengthFore;
	int yLengthFore;
	int zLengthFore;

	/**
	 * Letter-bar label to list position; labels missing from a map are ignored by the letter
	 * listener.
	 */
	HashMap<String, Integer> alphaIndexer;
	HashMap<String, Integer> alphaIndexerFore;

	/**
	 * Shows the selected tab as pressed with white text, and the other tab plain with orange text.
	 * It also makes exactly one of the two sectioned lists visible.
	 */
	public void refresh() {
		if (isDomestic) {
			mBtnDome.setBackgroundDrawable(mMenuLeftPressed);
			mBtnDome.setTextColor(ResourceUtil.getColor(R.color.white));
			mBtnInternation.setBackgroundDrawable(mMenuRight);
			mBtnInternation.setTextColor(ResourceUtil.getColor(R.color.orange));
			list.setVisibility(View.VISIBLE);
			listFore.setVisibility(View.GONE);
		} else {
			mBtnDome.setBackgroundDrawable(mMenuLeft);
			mBtnDome.setTextColor(ResourceUtil.getColor(R.color.orange));
			mBtnInternation.setBackgroundDrawable(mMenuRightPressed);
			mBtnInternation.setTextColor(ResourceUtil.getColor(R.color.white));
			list.setVisibility(View.GONE);
			listFore.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private String groupid;

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		// Setting empty text fires afterTextChanged, which hides the search results and the clear
		// button.
		case R.id.searchclean:
			mSearch.setText("");
			break;
		case R.id.iv_search:
			// Hides the icon, makes the box focusable and opens the keyboard so the user can type
			// straight away.
			mIvsearch.setVisibility(View.GONE);
			mSearch.setFocusable(true);
			mSearch.setFocusableInTouchMode(true);
			mSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.btn_left:
			// Leaves without setting CityListData.cityModel, using the same slide-down animation
			// as a selection.
			finish();
			overridePendingTransition(0, R.anim.intent_down);
			break;
		case R.id.btn_domestic:
			// Only the visible list changes; an open search result is not recomputed for the new
			// tab.
			isDomestic = true;
			refresh();
			break;
		case R.id.btn_international:
			isDomestic = false;
			refresh();
			break;
		default:
			break;
		}
	}

	/**
	 * The keyboard is hidden only when the input service is active and some view has focus with a
	 * window token, since hiding needs that token.
	 */
	private void dismissInput() {
		InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm1.isActive() && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Network callbacks for the group city request; they report back only through mHandler and the
	 * shared fields.
	 */
	class GetGroupCitysCallback extends ApiRequestImpl<GroupCities> {

		@Override
		public TypeReference<GroupCities> getTypeReference() {
			// The anonymous subclass keeps the generic GroupCities type so Jackson can map the
			// response into it.
			return new TypeReference<GroupCities>() {
			};
		}

		@Override
		public void onSuccess(GroupCities response) {
			isNetOk = true;
			// The cities are kept in groupCities, and the success message itself does nothing in
			// the handler.
			groupCities = response.getCities();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_SUCCESS);
		}

		@Override
		public void onFailed(String message) {
			isNetOk = false;
			// Hides the progress layout and then rebuilds the lists from local data before showing
			// the error.
			mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, Boolean.valueOf(false))
			.sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_FAIL);
			// A null or empty server message is replaced by a default text.
			if (TextUtils.isEmpty(message)) {
				message = "获取集团相关城市失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}

		@Override
		public void onToastNetworkIssue() {
			// Handled like onFailed, but always with a fixed message about checking the network
			// settings.
			isNetOk = false;
			mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, Boolean.valueOf(false))
			.sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_FAIL);
			String message = "请您先检查网络设置";
			Utils.showErrorDialog(mContext, mHandler, message);
		}

	}

	private List<GroupCities.GroupCity> groupCities;

	private class LetterListViewListener implements
			RightListWidget.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Picks the map and list for the current tab; a letter with no entry in that map
			// leaves the scroll position unchanged.
			if(isDomestic){
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					// Scrolls so the first row of the touched section is selected, or the next
					// non-empty section when that letter has no cities.
					list.setSelection(position);
				}
			}else{
				if (alphaIndexerFore.get(s) != null) {
					int position = alphaIndexerFore.get(s);
					listFore.setSelection(position);
				}
			}
		}
	}
}
