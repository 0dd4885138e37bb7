/*
 * A LinearLayout panel that hides itself with a slide-out animation when the user swipes left over
 * it, and also hides KazhuActivity.tranbg. onInterceptTouchEvent sees every event on its way to
 * the children. It tracks the down point, the latest point and the horizontal velocity, and
 * dismisses on a fast leftward move or a long enough leftward drag. It never takes the gesture
 * from the children. onTouchEvent sends events that reach the panel itself through the same logic.
 * GestureListener holds a second swipe test that writes the shared xDown field.
 */
package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.KazhuActivity;

public class MyLLayout extends LinearLayout {
	boolean is = false;

	private float y1;
	private float xDown;
	private float xMove;
	private float xUp;

	private float y;
	private VelocityTracker mVelocityTracker;

	private int mMaximumVelocity;
	Animation mAnimationOut;

	private GestureDetector gestureDetector;

	String TAG = "aaaaaaaaaaaaa";
	Context mcontent = null;

	public MyLLayout(Context context) {
		super(context);
		mcontent = context;
		mAnimationOut = AnimationUtils.loadAnimation(context, R.anim.sliding_out);
		// Forces 500 ms, overriding any duration set in the animation resource.
		mAnimationOut.setDuration(500);
		// 获得这个ViewConfiguration对象
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// 返回滑动时的最大速度（像素/秒）
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		gestureDetector = new GestureDetector(context, new GestureListener(), null, true);
	}

	public MyLLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontent = context;
		mAnimationOut = AnimationUtils.loadAnimation(context, R.anim.sliding_out);
		mAnimationOut.setDuration(500);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		gestureDetector = new GestureDetector(context, new GestureListener(), null, true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Obtained lazily; after a dismiss the tracker is recycled and nulled, so the next gesture
		// gets a fresh one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(ev);

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			xDown = ev.getX();
			y = ev.getY();
			xUp = ev.getX();
			y1 = ev.getY();
			is = false;
			break;

		case MotionEvent.ACTION_MOVE:
			xUp = ev.getX();
			y1 = ev.getY();

			// 1000 provides pixels per second
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

			// Negative means leftward; computeCurrentVelocity caps the value at the system maximum
			// fling speed.
			final int velocityX = (int) mVelocityTracker.getXVelocity();

			Log.i("aaaaaaaaaa", "velocityX ============== " + velocityX);
			if (velocityX < -1300) {// 当手指滑动速度大于某个设定值时，就滑出屏幕
				// Dismisses mid-gesture: -1500 px/s passes the test, -1200 does not.
				startAnimation(mAnimationOut);
				this.setVisibility(View.GONE);
				KazhuActivity.tranbg.setVisibility(View.GONE);
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					// Nulling makes the next event obtain a new tracker instead of reusing the
					// recycled one.
					mVelocityTracker = null;
				}
			}

			break;

		case MotionEvent.ACTION_UP:

			Log.i("aaaaaaaaaa", "up ============== " + ev.getRawX());

			// Distance test on release, using the last MOVE position: a down at x=300 and a last
			// move at x=220 gives 80 > 60, so the panel hides; a rightward or shorter swipe does
			// not.
			if ((xDown - xUp) > 60) {
				startAnimation(mAnimationOut);
				this.setVisibility(View.GONE);
				KazhuActivity.tranbg.setVisibility(View.GONE);
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}

			else {
				is = false;
			}

			break;

		default:
			break;
		}

		// Always false, so children keep receiving the whole gesture even while the panel hides.
		return false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN is skipped because onInterceptTouchEvent has normally seen it already;
		// repeating it would reset the positions and add it to the tracker twice.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			onInterceptTouchEvent(event);
		}
		// Returning true claims the gesture, so the later MOVE and UP events reach this method.
		return true;

	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i(TAG, "onDown");

			// Stores raw screen X, while the intercept path stores view-relative X in the same
			// field.
			xDown = e.getRawX();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			boolean is = false;

			// distanceX is the step since the last scroll callback, not the total; for example,
			// xDown 200 and a step of 20 gives 180 > 60 and hides the panel.
			if ((xDown - distanceX) > 60) {
				startAnimation(mAnimationOut);
				MyLLayout.this.setVisibility(View.GONE);
				KazhuActivity.tranbg.setVisibility(View.GONE);
				is = true;

			}
			return is;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Any fling, in any direction, hides the panel.
			startAnimation(mAnimationOut);
			MyLLayout.this.setVisibility(View.GONE);
			KazhuActivity.tranbg.setVisibility(View.GONE);

			return true;
		}

	}
}
