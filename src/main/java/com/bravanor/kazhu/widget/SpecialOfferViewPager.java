package com.bravanor.kazhu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Ad pager inside a list row. While a drag is mostly horizontal the parents (the list and its
 * pull-to-refresh frame) are kept from taking the gesture, so the pages can be swiped; a mostly
 * vertical drag is handed back to them.
 */
public class SpecialOfferViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;

	public SpecialOfferViewPager(Context context) {
		super(context);
	}

	public SpecialOfferViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
