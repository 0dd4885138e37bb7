/*
 * A ScrollView that stops intercepting touches while a chosen descendant reports it is being
 * touched, so that child keeps the gesture instead of the scroll taking it.
 */
package com.bravanor.kazhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.util.L;

/**
 * 自定义ScrollView
 * 
 */
public class KazhuScrollView extends ScrollView {

	private int mIgnoreTouch = 0; 		// 忽略ScrollView Touch事件的view
	private IgnoreIntercept mIgnoreIntercept = null;

	public KazhuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KazhuScrollView);
		// Resource id of the descendant to watch, or -1 when the attribute is absent, which
		// onFinishInflate skips.
		mIgnoreTouch = a.getResourceId(0, -1);
		a.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mIgnoreTouch > 0) {
			// The found view must implement IgnoreIntercept or this cast throws; an id not found
			// in the tree gives null and normal interception.
			mIgnoreIntercept = (IgnoreIntercept) findViewById(mIgnoreTouch);
			L.e("vmIgnoreInterceptiew:" + (mIgnoreIntercept == null? "null" : "not null"));
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Asked on every event, so the child can change its answer within a gesture.
		if (mIgnoreIntercept != null && mIgnoreIntercept.hasTouched()) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return super.onTouchEvent(ev);
	}

	public interface IgnoreIntercept {
		public boolean hasTouched();
	}
}
