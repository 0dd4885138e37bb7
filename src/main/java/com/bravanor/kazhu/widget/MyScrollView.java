package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bravanor.kazhu.R;

/**
 * Card details scroll view with sticky rows: the card number row (R.id.rl_cardnum) and the points
 * row (R.id.pointsection) inside it have outer copies laid over the top of the screen. An outer
 * copy is shown once its inner row has scrolled above the top edge, and hidden again when the row
 * comes back into view.
 */
public class MyScrollView extends ScrollView {

	private FrameLayout mOuterCardNum = null;
	private LinearLayout mOuterPointSection = null;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hands over the outer copies of the card number row and the points row; both start hidden.
	 */
	public void addOuterLayout(FrameLayout outerCardNum, LinearLayout outerPointSection) {
		mOuterCardNum = outerCardNum;
		mOuterPointSection = outerPointSection;
		updateOuter(getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateOuter(t);
	}

	private void updateOuter(int scrollY) {
		if (mOuterCardNum == null) {
			return;
		}
		show(mOuterCardNum, findViewById(R.id.rl_cardnum), scrollY);
		show(mOuterPointSection, findViewById(R.id.pointsection), scrollY);
	}

	private void show(View outer, View inner, int scrollY) {
		boolean scrolledOff = inner != null && inner.getHeight() > 0
				&& getTopInScroll(inner) < scrollY;
		outer.setVisibility(scrolledOff ? View.VISIBLE : View.GONE);
	}

	/** Top of the view measured from the top of this scroll view's content. */
	private int getTopInScroll(View view) {
		int top = 0;
		while (view != null && view != this) {
			top += view.getTop();
			view = (View) view.getParent();
		}
		return top;
	}
}
