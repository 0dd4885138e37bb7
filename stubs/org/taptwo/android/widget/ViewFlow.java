// Stand-in for ViewFlow of the android-viewflow library, which no package registry serves: a horizontal
// flow of the adapter's views, one screen wide each, moved by swiping or setSelection. Only the members
// the app calls, plus the ones the stand-in CircleFlowIndicator needs.
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Builds a child for every adapter item at once and keeps them all. The library's ViewFlow keeps
 * only a side buffer of views around the current page and recycles them through the adapter. This
 * stub also registers no data set observer, so an adapter change shows only after setAdapter is
 * called again.
 */
public class ViewFlow extends ViewGroup {

	private Adapter mAdapter;
	private int mCurrent = 0;
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mSwitchListener;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging = false;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		mMinFlingVelocity = conf.getScaledMinimumFlingVelocity() * 4;
	}

	/**
	 * Builds one page per adapter item (the flows here hold a handful of pages) and shows the first.
	 */
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		if (mIndicator != null) {
			mIndicator.setCount(getChildCount());
		}
		setSelection(0);
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setCount(getChildCount());
		mIndicator.setPosition(mCurrent);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mSwitchListener = listener;
	}

	/**
	 * Jumps to the page without animation and reports the switch.
	 */
	public void setSelection(int position) {
		if (getChildCount() == 0) {
			return;
		}
		mScroller.forceFinished(true);
		mCurrent = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(mCurrent * getWidth(), 0);
		notifySwitched();
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	private void notifySwitched() {
		if (mSwitchListener != null) {
			mSwitchListener.onSwitched(getChildAt(mCurrent), mCurrent);
		}
	}

	private void snapTo(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
		if (page != mCurrent) {
			mCurrent = page;
			notifySwitched();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrent * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIndicator != null && getWidth() > 0) {
			mIndicator.setPosition(l / (float) getWidth());
		}
	}

	/**
	 * Takes the gesture from the pages only once it moves sideways past the touch slop, so taps
	 * still reach them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			int x = getScrollX() + (int) (mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int nearest = (getScrollX() + getWidth() / 2) / getWidth();
			if (velocity > mMinFlingVelocity && nearest >= mCurrent) {
				snapTo(mCurrent - 1);
			} else if (velocity < -mMinFlingVelocity && nearest <= mCurrent) {
				snapTo(mCurrent + 1);
			} else {
				snapTo(nearest);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
