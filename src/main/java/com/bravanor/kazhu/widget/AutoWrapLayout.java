package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自适应容器: lays its children out left to right and starts a new row when the next child no
 * longer fits the width; children and rows are kept mMargin px apart.
 */
public class AutoWrapLayout extends ViewGroup {

	private int mMargin = 0;

	public AutoWrapLayout(Context context) {
		super(context);
	}

	public AutoWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gap in px between neighbouring children and between rows.
	 */
	public void setMargin(int margin) {
		mMargin = margin;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, maxRight - getPaddingLeft()), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			// A child that does not fit behind the previous one opens a new row.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mMargin;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + mMargin;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int height = y + rowHeight + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + mMargin;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mMargin;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
