package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Import prompt panel of the card package that slides its content up out of its own bounds
 * (collapsed) and back down (shown). The view keeps its place and size; only its content moves.
 */
public class MyRelativeLayout extends RelativeLayout {

	private static final int DURATION = 300;
	private Scroller mScroller;

	public MyRelativeLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * Slides the content up by the view's height, so it is hidden.
	 */
	public void scrollToUp() {
		smoothScrollTo(getHeight());
	}

	/**
	 * Moves the content up by distance px at once, with no animation.
	 */
	public void scrollToUp(int distance) {
		mScroller.abortAnimation();
		scrollTo(0, distance);
	}

	/**
	 * Slides the content back down into view.
	 */
	public void scrollToDown() {
		smoothScrollTo(0);
	}

	private void smoothScrollTo(int y) {
		mScroller.abortAnimation();
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
