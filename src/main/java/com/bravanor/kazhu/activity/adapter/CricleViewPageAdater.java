/*
 * Pages through a fixed list of ready views. For each page, the view at that position is added to
 * the pager, and it is removed again when the pager drops the page.
 */
package com.bravanor.kazhu.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over views the caller has already inflated and filled, one page each.
 */
public class CricleViewPageAdater extends PagerAdapter {

	private List<View> mViewList;

	public CricleViewPageAdater(List<View> views) {
		mViewList = views;
	}

	@Override
	public int getCount() {
		return null == mViewList ? 0 : mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object returned by instantiateItem is the page view itself, so an identity check
		// is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViewList.get(position));
	}
}
