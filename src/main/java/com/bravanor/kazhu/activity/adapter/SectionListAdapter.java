package com.bravanor.kazhu.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.CityModel;
import com.bravanor.kazhu.widget.citywidget.PinnedHeaderListView;
import com.bravanor.kazhu.widget.citywidget.SectionListItem;
import com.bravanor.kazhu.widget.citywidget.StandardArrayAdapter;

/**
 * Puts a section title (city_section) above the first city of each section of the linked adapter
 * and keeps the list's pinned header on the section at the top. Positions are the linked
 * adapter's, so the letter index can select them directly. Tapping a city hands it back through
 * CityListData.cityModel and closes the picker.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private StandardArrayAdapter mLinkedAdapter;
	private PinnedHeaderListView mListView;

	/**
	 * The int (1 at every call) and the brand are not used here; the picker shows the brand itself.
	 */
	public SectionListAdapter(Activity activity, LayoutInflater inflater,
			StandardArrayAdapter linkedAdapter, PinnedHeaderListView listView, int type, String brand) {
		mActivity = activity;
		mInflater = inflater;
		mLinkedAdapter = linkedAdapter;
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mLinkedAdapter.getCount();
	}

	@Override
	public SectionListItem getItem(int position) {
		return mLinkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isFirstOfSection(int position) {
		return position == 0 || !getItem(position).section.equals(getItem(position - 1).section);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		View itemView = null;
		if (null == row) {
			row = new LinearLayout(mActivity);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(mInflater.inflate(R.layout.city_section, row, false));
		} else {
			itemView = row.getChildAt(1);
		}
		View view = mLinkedAdapter.getView(position, itemView, row);
		if (view != itemView) {
			if (itemView != null) {
				row.removeView(itemView);
			}
			row.addView(view);
		}

		final SectionListItem item = getItem(position);
		View header = row.getChildAt(0);
		if (isFirstOfSection(position)) {
			header.setVisibility(View.VISIBLE);
			((TextView) header.findViewById(R.id.header_text)).setText(item.section);
		} else {
			header.setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityListData.cityModel = (CityModel) item.item;
				mActivity.finish();
				mActivity.overridePendingTransition(0, R.anim.intent_down);
			}
		});
		return row;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem >= getCount()) {
			mListView.configurePinnedHeader(null, false);
			return;
		}
		mListView.configurePinnedHeader(getItem(firstVisibleItem).section,
				firstVisibleItem + 1 < getCount() && isFirstOfSection(firstVisibleItem + 1));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
