package com.bravanor.kazhu.widget.citywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;

/**
 * ListView that draws a section header (a city_section view) pinned over its top. The adapter
 * tells it, as the list scrolls, which section is on top and whether the top row is the last of
 * its section, in which case the next section's header pushes the pinned one up.
 */
public class PinnedHeaderListView extends ListView {

	private View mHeaderView;
	private boolean mHeaderVisible = false;
	private int mHeaderOffset = 0;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// The list's own fading edge would draw over the pinned header.
		setFadingEdgeLength(0);
		requestLayout();
	}

	/**
	 * Shows the header with the section title, or hides it when section is null.
	 */
	public void configurePinnedHeader(String section, boolean lastOfSection) {
		if (mHeaderView == null) {
			return;
		}
		mHeaderVisible = section != null;
		if (mHeaderVisible) {
			TextView text = (TextView) mHeaderView.findViewById(R.id.header_text);
			if (!section.contentEquals(text.getText())) {
				// The header has no parent to lay it out again, so a new title is measured here.
				text.setText(section);
				mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
			}
			mHeaderOffset = 0;
			if (lastOfSection && getChildCount() > 0) {
				mHeaderOffset = Math.min(0, getChildAt(0).getBottom() - mHeaderView.getHeight());
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			canvas.save();
			canvas.translate(0, mHeaderOffset);
			drawChild(canvas, mHeaderView, getDrawingTime());
			canvas.restore();
		}
	}
}
