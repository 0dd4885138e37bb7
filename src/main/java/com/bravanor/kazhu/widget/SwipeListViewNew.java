package com.bravanor.kazhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.bravanor.kazhu.R;

/**
 * List whose rows slide sideways to show a back view: dragging a row to the left scrolls its
 * content by up to right_width px (attribute swipelistviewstyle_right_width); let go past half of
 * that it stays open, otherwise it slides back. A row's layout must therefore be a horizontal
 * LinearLayout whose front view (R.id.id_front) is match_parent wide and whose back view
 * (R.id.id_back, the move-to-top and delete buttons) follows it, right_width wide. Only one row is
 * open at a time: touching anything but its back view closes it, and that touch does nothing
 * else; scrolling the list closes it too. Header and footer rows do not slide.
 */
public class SwipeListViewNew extends ListView {

	private int mRightViewWidth;
	private int mTouchSlop;
	private Scroller mScroller;
	/** Row being animated by mScroller. */
	private View mAnimView = null;
	/** Row left open, or null. */
	private View mOpenView = null;
	/** Row under the finger at ACTION_DOWN, null for header and footer rows. */
	private View mTouchView = null;
	private float mDownX;
	private float mDownY;
	private int mStartScrollX;
	private boolean mSwiping = false;
	/** The gesture scrolls the list vertically, so it can no longer slide a row. */
	private boolean mNoSwipe = false;
	/** The gesture only closed an open row and is swallowed up to its end. */
	private boolean mSwallow = false;

	public SwipeListViewNew(Context context) {
		super(context);
		init(context, null);
	}

	public SwipeListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		mRightViewWidth = a.getDimensionPixelSize(R.styleable.swipelistviewstyle_right_width,
				(int) (140 * context.getResources().getDisplayMetrics().density));
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		// A recycled row must not come back open for another item.
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				view.scrollTo(0, 0);
				if (view == mOpenView) {
					mOpenView = null;
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		closeOpenView(false);
		super.setAdapter(adapter);
	}

	/** Whether the current gesture is sliding a row. */
	protected boolean isSwiping() {
		return mSwiping;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mNoSwipe = false;
			mTouchView = null;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position >= getHeaderViewsCount()
					&& position < getCount() - getFooterViewsCount()) {
				mTouchView = getChildAt(position - getFirstVisiblePosition());
			}
			// A touch on anything but the open row's back view closes that row.
			if (mOpenView != null && (mOpenView != mTouchView
					|| mDownX < mOpenView.getWidth() - mOpenView.getScrollX())) {
				closeOpenView(true);
				mSwallow = true;
				return true;
			}
			if (mTouchView != null) {
				mStartScrollX = mTouchView.getScrollX();
			}
		}
		if (mSwallow) {
			if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Decides, on a move, whether the gesture slides the touched row: it does once it has gone
	 * further sideways than the touch slop and than it went up or down.
	 */
	private boolean checkSwipe(MotionEvent ev) {
		if (mSwiping || mNoSwipe || mTouchView == null
				|| ev.getAction() != MotionEvent.ACTION_MOVE) {
			return mSwiping;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dy > mTouchSlop && dy >= dx) {
			mNoSwipe = true;
		} else if (dx > mTouchSlop && dx > dy) {
			mSwiping = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mSwiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (checkSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping && checkSwipe(ev)) {
			// The list may have taken the press already: cancel it before the row slides.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!mSwiping) {
			if (mNoSwipe && mOpenView != null) {
				closeOpenView(false);
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int x = mStartScrollX + (int) (mDownX - ev.getX());
			mTouchView.scrollTo(Math.max(0, Math.min(mRightViewWidth, x)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			if (mTouchView.getScrollX() > mRightViewWidth / 2) {
				mOpenView = mTouchView;
				smoothScroll(mTouchView, mRightViewWidth);
			} else {
				if (mOpenView == mTouchView) {
					mOpenView = null;
				}
				smoothScroll(mTouchView, 0);
			}
			break;
		}
		return true;
	}

	private void closeOpenView(boolean animate) {
		if (mOpenView == null) {
			return;
		}
		if (animate) {
			smoothScroll(mOpenView, 0);
		} else {
			mScroller.abortAnimation();
			mOpenView.scrollTo(0, 0);
		}
		mOpenView = null;
	}

	private void smoothScroll(View view, int targetX) {
		if (mAnimView != null && mAnimView != view && !mScroller.isFinished()) {
			mAnimView.scrollTo(mScroller.getFinalX(), 0);
		}
		mScroller.abortAnimation();
		mAnimView = view;
		mScroller.startScroll(view.getScrollX(), 0, targetX - view.getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mAnimView != null && mScroller.computeScrollOffset()) {
			mAnimView.scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
