/*
 * A ScrollView that never intercepts touch events from its children, so it scrolls only from
 * touches that no child consumes.
 */
package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoInterceptScrollView extends ScrollView {

	private Context context;
	
	
	public NoInterceptScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public NoInterceptScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public NoInterceptScrollView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Holds even for drags: a child that consumes ACTION_DOWN keeps the whole gesture.
		return false;
	}

}
