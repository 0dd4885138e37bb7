package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its DismissKeyBoard listener whenever its content scrolls, so the screen
 * can close the soft keyboard while the list moves.
 */
public class CustomScrollView extends ScrollView {

	private DismissKeyBoard mDismissKeyBoard = null;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDismissKeyBoard(DismissKeyBoard dismissKeyBoard) {
		mDismissKeyBoard = dismissKeyBoard;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mDismissKeyBoard != null) {
			mDismissKeyBoard.dismiss();
		}
	}

	public interface DismissKeyBoard {
		public void dismiss();
	}
}
