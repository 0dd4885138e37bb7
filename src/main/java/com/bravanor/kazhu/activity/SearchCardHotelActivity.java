/*
 * Lets the user find card groups by typing a key and start binding a card to one of them. Each
 * edit cancels any queued search and queues the trimmed key half a second later. SearchHandler
 * then starts the request on HotelApi, and SearchGroupCallback posts the result back as a refresh
 * message that puts the list into the adapter. A tap on add records the group id and opens the
 * bind screen with that group's texts. When that screen sets the static flag, onResume marks the
 * group as added and sets RESULT_OK.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter;
import com.bravanor.kazhu.activity.adapter.SearchHotelGroupAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.net.json.HotelGroups.HotelGroup;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Searches the card groups by a key as it is typed. Add opens BindCreditCardActivity for that
 * group; once a card was bound there (haveSearchAdded), this screen answers RESULT_OK so the
 * caller reloads its lists.
 */
public class SearchCardHotelActivity extends BaseActivity implements HotelGroupAdapter.AddClickCallback {

	/**
	 * Message codes of SearchHandler: a refresh carries the new group list in obj, and a search
	 * carries the key to look up.
	 */
	private static final int HANDLER_REFRESH = 1;
	private static final int HANDLER_SEARCH = 2;

	/**
	 * Set by BindCreditCardActivity when a card was bound.
	 */
	public static boolean haveSearchAdded = false;

	private EditText mEtSearch = null;
	private ListView mListView = null;
	private LinearLayout mLayoutProgress = null;
	private SearchHotelGroupAdapter mAdapter = null;
	private List<HotelGroup> mGroups = null;
	private SearchGroupCallback mCallback = null;
	private SearchHandler mHandler = null;
	/**
	 * Id of the group last sent to the bind screen, matched against the list again in onResume.
	 */
	private String mAddingId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared at start so that a flag left over from an earlier visit does not report a bind
		// that did not happen here.
		haveSearchAdded = false;
		mHandler = new SearchHandler();
		setContentView(R.layout.activity_search_card_hotel);
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.listview);
		mLayoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutProgress.setVisibility(View.GONE);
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
				// Only the last key typed within half a second is searched.
				mHandler.removeMessages(HANDLER_SEARCH);
				String key = s.toString().trim();
				// An emptied field only cancels the queued search, and the list keeps its last
				// result. Example: typing "h" then "a" quickly queues "h", then replaces it with
				// "ha", so one request for "ha" goes out 500 ms after the last key.
				if (!TextUtils.isEmpty(key)) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_SEARCH, key), 500L);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is read and reset together, so a later resume without a new bind does not
		// repeat the update.
		if (haveSearchAdded) {
			haveSearchAdded = false;
			setResult(RESULT_OK);
			// The group just bound shows as added.
			if (mGroups != null && mAddingId != null) {
				for (HotelGroup group : mGroups) {
					if (mAddingId.equals(group.getId())) {
						group.setIfCollection("1");
					}
				}
				// mGroups is only set by the refresh message, which also creates the adapter, so
				// the adapter exists whenever this runs.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onCancel(View v) {
		finish();
	}

	@Override
	public void onClick(String hotelid) {
		HotelGroup group = null;
		for (HotelGroup item : mGroups) {
			if (item.getId().equals(hotelid)) {
				group = item;
			}
		}
		// An id not found in the current list ends the call without opening the bind screen.
		if (group == null) {
			return;
		}
		mAddingId = hotelid;
		Intent bindcard = new Intent(mContext, BindCreditCardActivity.class);
		bindcard.putExtra("hotelid", hotelid);
		bindcard.putExtra("member_findpsw", group.getMember_findpsw());
		bindcard.putExtra("member_groupname", group.getName());
		bindcard.putExtra("member_findname", group.getMember_findname());
		bindcard.putExtra("member_inputnametip", group.getMember_inputname());
		bindcard.putExtra("member_inputpwdtip", group.getMember_inputpsw());
		bindcard.putExtra("member_warn", group.getMember_warn());
		bindcard.putExtra("memberlink", group.getMemberlink());
		bindcard.putExtra("fromdetail", false);
		startActivity(bindcard);
	}

	@SuppressLint("HandlerLeak")
	class SearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SEARCH:
				if (mCallback != null) {
					// Each search replaces mCallback and stops the one still held before the new
					// request starts.
					mCallback.stop();
				}
				mCallback = new SearchGroupCallback();
				// The progress row stays up until a refresh message hides it, which happens after
				// both success and failure.
				mLayoutProgress.setVisibility(View.VISIBLE);
				new HotelApi().searchGroupByKey((String) msg.obj, 0, 50, mCallback);
				break;

			case HANDLER_REFRESH:
				mLayoutProgress.setVisibility(View.GONE);
				// obj is null after a failed request and is handed to the adapter as it is.
				mGroups = (List<HotelGroup>) msg.obj;
				if (mAdapter == null) {
					mAdapter = new SearchHotelGroupAdapter(mContext, mGroups);
					mAdapter.setAddClickCallback(SearchCardHotelActivity.this);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setHotels(mGroups);
				}
				break;
			}
		}
	}

	class SearchGroupCallback extends ApiRequestImpl<HotelGroups> {

		@Override
		public TypeReference<HotelGroups> getTypeReference() {
			return new TypeReference<HotelGroups>() {
			};
		}

		@Override
		public void onSuccess(HotelGroups response) {
			// Posts the groups to the handler, which was created on the main thread in onCreate,
			// so the list is replaced there.
			mHandler.obtainMessage(HANDLER_REFRESH, response.getGroups()).sendToTarget();
		}

		@Override
		public void onFailed(String message) {
			// error_code 1 means nothing matched: the list is emptied.
			if (TextUtils.isEmpty(message)) {
				// A failure without its own message shows the generic search-failed text.
				message = getString(R.string.search_hotel_search_feailed);
			}
			showToast(message);
			// A null list is sent so that the progress row is hidden and the adapter gets the
			// empty result.
			mHandler.obtainMessage(HANDLER_REFRESH, null).sendToTarget();
		}
	}
}
