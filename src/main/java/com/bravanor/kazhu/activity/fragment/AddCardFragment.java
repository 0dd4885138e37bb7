/*
 * Screen for adding hotel-group cards to the card package. onCreate creates CardHandler and starts
 * a group request; SyncHotelsCallback stores the result in the static mHotelGroups and posts a
 * message, so the adapter is built and the progress and content views are toggled inside
 * handleMessage. mid holds the id of the group last acted on: onClick, onBrandClick and onSearch
 * set it, and indexHotels, onResume and addBrandData read it. Tapping add opens
 * BindCreditCardActivity; when the screen comes back, onResume marks the chosen group collected if
 * HotelGroupAdapter.isadded is set. Brand taps fetch brand descriptions and merge them into that
 * group's brands.
 */
package com.bravanor.kazhu.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.SearchCardHotelActivity;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter.AddClickCallback;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter.BrandClickCallback;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.GetBrandData;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.net.json.HotelGroups.HotelGroup;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.FooterRefreshListView;
import com.bravanor.kazhu.widget.FooterRefreshListView.OnRefreshListener;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 添加卡包
 */
public class AddCardFragment extends BaseFragment implements AddClickCallback,
		BrandClickCallback, View.OnClickListener, OnRefreshListener {

	/**
	 * Message codes handled by CardHandler; the progress code carries a Boolean in msg.obj.
	 */
	public static final int HANDLER_REFRESH_HOTELS = 1;
	public static final int HANDLER_REFRESH_VIEW = 2;
	private static final int HANDLER_GET_HOTELS_PROGRESS = 3;
	/**
	 * Request codes compared in onActivityResult.
	 */
	public static final int REQUEST_BIND_CREDIT = 4097;
	private static final int RESULT_HOTEL = 4099;

	private FooterRefreshListView mListView = null;
	public CardHandler mHandler = null;
	private HotelGroupAdapter mHotelGroupAdapter = null;
	/**
	 * Static, so the list outlives this fragment and is shared by every instance; each successful
	 * fetch replaces it.
	 */
	public static List<HotelGroup> mHotelGroups = null;
	private int startCardDiscount = 0;

	private ImageButton mBtback, mBtsearch;
	private LinearLayout mLayoutOneKeyGetCards;
	private LinearLayout mLayoutprogress;
	private RelativeLayout mLayoutContent;
	public static boolean haveAdded = false;
	public static boolean isBackformOneKey = false;
	private String cardUnlock;
	private List<HotelGroups.Brand> Brands;
	private HotelGroup addHotelGroup, addDescHotelGroup;
	private List<HotelGroups.Brand> mBrandData;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Id of the group last clicked or brand-tapped, as a string; indexHotels looks groups up by
	 * it.
	 */
	private String mid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new CardHandler();
		// The request starts before any view exists, so results and the progress toggle go through
		// the handler rather than touching views directly.
		getAllHotels();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_add_card, null);
		mListView = (FooterRefreshListView) view
				.findViewById(R.id.listview_district);
		mLayoutprogress = (LinearLayout) view.findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		mLayoutContent = (RelativeLayout) view.findViewById(R.id.layout_content);
		mBtsearch = (ImageButton) view.findViewById(R.id.btn_right);
		mBtsearch.setOnClickListener(this);
		mBtback = (ImageButton) view.findViewById(R.id.btn_left);
		mBtback.setOnClickListener(this);
		mLayoutOneKeyGetCards = (LinearLayout) view.findViewById(R.id.onekeygetcard);
		mLayoutOneKeyGetCards.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		// After returning from the bind screen, marks the group picked in onClick as collected.
		if (HotelGroupAdapter.isadded) {
			// indexHotels uses the mid stored by onClick(String) and may return null, which the
			// next check guards.
			addHotelGroup = indexHotels();
			// Reset at once so a later resume does not mark the group again.
			HotelGroupAdapter.isadded = false;
			if (mHotelGroupAdapter != null && addHotelGroup != null) {
				addHotelGroup.setIfCollection("1");
				mHotelGroupAdapter.notifyDataSetChanged();
				if (BindCreditCardActivity.bindSuccess) {
					addHotelGroup.setIf_binded("1");
				}
				addHotelGroup.setIfSubscription(1);
				// The bind screen has put the added card into CardPackageFragment.mCardCollections.
			}
		}
		super.onResume();
		TCAgent.onPageStart(getActivity(), "添加卡包");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "添加卡包");
	}

	private void getAllHotels() {

		// The boxed Boolean true is read back in handleMessage to show the progress layout and
		// hide the content.
		mHandler.obtainMessage(HANDLER_GET_HOTELS_PROGRESS, true)
				.sendToTarget();

		// The request is called with the arguments 0 and 100; the response arrives in
		// SyncHotelsCallback.
		new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		switch (v.getId()) {
		case R.id.btn_left:
			if (mHotelGroupAdapter != null) {
				// Clears the brand selection stored by onBrandClick before this fragment is
				// removed.
				mHotelGroupAdapter.pos = -1;
				mHotelGroupAdapter.childPos = -1;
			}
			fragmentTransaction.remove(this).commit();
			break;
		case R.id.btn_right:
			Intent searchHotelIntent = new Intent(mContext,
					SearchCardHotelActivity.class);
			startActivityForResult(searchHotelIntent, RESULT_HOTEL);
			break;
		case R.id.onekeygetcard:
			Fragment oneKey = new OneKeyGetCardsFragment();
			Bundle args = new Bundle();
			// Passes CardPackageFragment's current import flag on to the one-key fragment under
			// the IMPORTSHOW key.
			args.putBoolean(CardPackageFragment.IMPORTSHOW, CardPackageFragment.importshow);
			oneKey.setArguments(args);
			// Replaces whatever occupies the mycardpackage container with the one-key fragment.
			fragmentTransaction.replace(R.id.mycardpackage, oneKey).commit();
			break;
		}
	}

	public void onSearch(View v) {
		// Clears mid so no earlier group stays selected while searching.
		mid = "";
		Intent searchHotelIntent = new Intent(mContext,
				SearchCardHotelActivity.class);
		startActivityForResult(searchHotelIntent, RESULT_HOTEL);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is handled; a cancelled screen changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BIND_CREDIT:
				// 同步数据
				new HotelApi().GetGroupInfoByPages(0, 100, new SyncHotelsCallback());
				break;
			case RESULT_HOTEL:
				// A search result does not refetch; it only sets the static flag and redraws the
				// current rows.
				haveAdded = true;
				mHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
				break;
			}
		}
	}

	/**
	 * Created in onCreate with the default constructor, so it runs on that thread's looper and
	 * every view update in this class happens there.
	 */
	class CardHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_HOTELS:

				// The progress layout is hidden through a queued message, while the content is
				// made visible at once.
				mHandler.obtainMessage(HANDLER_GET_HOTELS_PROGRESS, false)
						.sendToTarget();
				mLayoutContent.setVisibility(View.VISIBLE);
				
				// The first load creates the adapter and registers this fragment for add and brand
				// callbacks; later loads swap the list into the same adapter.
				if (mHotelGroupAdapter == null) {
					mHotelGroupAdapter = new HotelGroupAdapter(mContext,
							mHotelGroups, mImageLoader);
					mHotelGroupAdapter.setAddClickCallback(AddCardFragment.this);
					mHotelGroupAdapter.setBrandDescCallback(AddCardFragment.this);
					mListView.setAdapter(mHotelGroupAdapter);
				} else {
					mHotelGroupAdapter.setHotels(mHotelGroups);
					mListView.setAdapter(mHotelGroupAdapter);
				}
				if (startCardDiscount > 0) {
					mListView.onRefreshCompleted();
				}
				break;
			case HANDLER_REFRESH_VIEW:
				// Skipped if the adapter was never created because groups have not loaded yet.
				if (mHotelGroupAdapter != null) {
					mHotelGroupAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_GET_HOTELS_PROGRESS:
				// Relies on the sender putting a Boolean in obj; every sender shown here does.
				boolean show = (Boolean) msg.obj;
				L.d("progress:" + show);
				if (show) {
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

	class SyncHotelsCallback extends ApiRequestImpl<HotelGroups> {
		@Override
		public TypeReference<HotelGroups> getTypeReference() {
			return new TypeReference<HotelGroups>() {
			};
		}

		@Override
		public void onSuccess(HotelGroups response) {
			cardUnlock = response.getCardunlocked();
			// Stores the groups and hands the view work to the handler instead of touching views
			// in the callback.
			mHotelGroups = response.getGroups();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_HOTELS);
		}

		@Override
		public void onFailed(String message) {
			// Passing false also makes the content visible, so the screen leaves the loading state
			// even on failure.
			mHandler.obtainMessage(HANDLER_GET_HOTELS_PROGRESS, false)
					.sendToTarget();

			String mess;
			// A null or empty message falls back to the add_card_get_hotel_error string.
			if (TextUtils.isEmpty(message)) {
				mess = mContext.getString(R.string.add_card_get_hotel_error);
			} else {
				mess = message;
			}

			Utils.showErrorDialog(mContext, mHandler, mess);
		}
	}

	/**
	 * AddClickCallback from the adapter; the id is kept in mid so onResume can find the same group
	 * after the bind screen closes.
	 */
	@Override
	public void onClick(String id) {
		mid= id;
		addHotelGroup = indexHotels();
		// The extras copy the group's membership texts and link so the bind screen can show them.
		Intent bindcard =new Intent(mContext, BindCreditCardActivity.class);
		bindcard.putExtra("hotelid", id);
		bindcard.putExtra("member_findpsw", addHotelGroup.getMember_findpsw());
		bindcard.putExtra("member_groupname", addHotelGroup.getName());
		bindcard.putExtra("member_findname", addHotelGroup.getMember_findname());
		bindcard.putExtra("member_inputnametip", addHotelGroup.getMember_inputname());
		bindcard.putExtra("member_inputpwdtip", addHotelGroup.getMember_inputpsw());
		bindcard.putExtra("member_warn", addHotelGroup.getMember_warn());
		bindcard.putExtra("memberlink", addHotelGroup.getMemberlink());
        bindcard.putExtra("fromdetail", false);
		// Started without a request code, so the outcome is picked up through
		// HotelGroupAdapter.isadded in onResume, not onActivityResult.
		startActivity(bindcard);
	}
	
	/**
	 * Linear search by string equality on the group id. Example: mid "12" over groups "7" and "12"
	 * returns the second group; a null list or no match returns null.
	 */
	private HotelGroup indexHotels() {
		if (mHotelGroups != null) {
			for (HotelGroup hg : mHotelGroups) {
				if (hg.getId().equals(mid)) {
					return hg;
				}
			}
		}
		return null;
	}
	
	/**
	 * Finds the group by mid (set from onBrandClick's id) and, for each of its brands, copies the
	 * description of the fetched brand with the same id. Example: 3 group brands against 5 fetched
	 * brands gives 15 comparisons.
	 */
	private void addBrandData() {
		addDescHotelGroup = indexHotels();
		Brands=addDescHotelGroup.getBrands();
		for (HotelGroups.Brand bd : Brands) {
			for (HotelGroups.Brand desc : mBrandData) {
				if(bd.getId()==desc.getId()){
					bd.setDesc(desc.getDesc());
				}
			}
		}
	}
	
	@Override
	public void onBrandClick(final long id, final int pos, final int childpos) {
		// Storing the id as a string lets addBrandData find the group once the brand data arrives.
		mid= id+"";
		// The adapter reads these to know which row and child to show expanded.
		mHotelGroupAdapter.pos=pos;
		mHotelGroupAdapter.childPos=childpos;
		mProgressDialog = ProgressUtils.showProgressDialog(mContext, "获取子品牌介绍中...", false);
		new HotelApi().GetDataBrand(String.valueOf(id), new GetBrandDataCallBack());
	}
	
	 class GetBrandDataCallBack extends ApiRequestImpl<GetBrandData>{
		    
	        @Override
	        public TypeReference<GetBrandData> getTypeReference() {
	            return new TypeReference<GetBrandData>() {};
	        }

	        @Override
	        public void onSuccess(GetBrandData response) {
	            // The dialog is dismissed before the merge so it closes however the merge goes.
	            ProgressUtils.dismissProgressDialog(mProgressDialog);
	        	mBrandData = response.getBrands();
	        	addBrandData();
                // Redraws through the handler so the merged descriptions appear on screen.
                mHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
	        }
	        @Override
	        public void onFailed(String message) {
	            // On failure the selection is reset so no row stays expanded without data; the
	            // progress dialog is dismissed here.
	            ProgressUtils.dismissProgressDialog(mProgressDialog);
	            mHotelGroupAdapter.pos=-1;
	            mHotelGroupAdapter.childPos=-1;
	            String mess;
	            if (TextUtils.isEmpty(message)) {
	                mess = "获取子品牌介绍失败";
	            } else {
	                mess = message;
	            }
	            // Falls back to a fixed message when the server gives none.
	            Utils.showErrorDialog(mContext, mHandler, mess);
	        }
	    }

	@Override
	public void onRefresh() {
	}

}
