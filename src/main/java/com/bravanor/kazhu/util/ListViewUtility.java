package com.bravanor.kazhu.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtility {

	/**
	 * Fixes the height of a ListView inside a ScrollView to the sum of its rows and dividers.
	 */
	public static void setListViewHeightBasedOnChildren(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, lv);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = height + lv.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		lv.setLayoutParams(params);
	}
}
