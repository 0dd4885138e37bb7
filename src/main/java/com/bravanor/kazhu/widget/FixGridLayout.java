package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of fixed-size cells: every child gets mCellWidth x mCellHeight, with mPadding px on each of
 * its sides, and as many columns as fit the width (at least one). With a 720 px width, cells of
 * 340 and a padding of 10 give two columns.
 */
public class FixGridLayout extends ViewGroup {

	private int mCellWidth = 0;
	private int mCellHeight = 0;
	private int mPadding = 0;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Space in px kept on every side of each cell.
	 */
	public void setPadding(int padding) {
		mPadding = padding;
		requestLayout();
	}

	public void setCellWidth(int cellWidth) {
		mCellWidth = cellWidth;
		requestLayout();
	}

	public void setCellHeight(int cellHeight) {
		mCellHeight = cellHeight;
		requestLayout();
	}

	private int getColumns(int width) {
		int cell = mCellWidth + 2 * mPadding;
		return cell > 0 ? Math.max(1, width / cell) : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(cellWidthSpec, cellHeightSpec);
				count++;
			}
		}
		int columns = getColumns(width);
		int rows = (count + columns - 1) / columns;
		int height = rows * (mCellHeight + 2 * mPadding);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumns(r - l);
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int left = (index % columns) * (mCellWidth + 2 * mPadding) + mPadding;
			int top = (index / columns) * (mCellHeight + 2 * mPadding) + mPadding;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
			index++;
		}
	}
}
