package com.bravanor.kazhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track, green when on and grey when off, with a white knob at its right
 * (on) or left (off) end. A tap toggles it; the knob can also be dragged and the state follows the
 * half it is let go in. As any CompoundButton, setChecked also notifies the
 * OnCheckedChangeListener when the state changes.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

	private final Paint mPaint = new Paint();
	private final RectF mRect = new RectF();
	private float mDownX;
	private boolean mDragging = false;
	/** Knob position while dragging, 0 at the left end and 1 at the right end. */
	private float mDragPos;
	private int mTouchSlop;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setAntiAlias(true);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2f;
		float pos = mDragging ? mDragPos : (isChecked() ? 1f : 0f);

		mPaint.setColor(pos >= 0.5f ? COLOR_ON : COLOR_OFF);
		mRect.set(0, 0, width, height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float inset = height / 15f;
		float knobRadius = radius - inset;
		float cx = radius + pos * (width - 2 * radius);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, knobRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float travel = Math.max(1f, getWidth() - getHeight());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mDragPos = Math.max(0f, Math.min(1f, (isChecked() ? 1f : 0f) + dx / travel));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				setChecked(mDragPos >= 0.5f);
				invalidate();
			} else {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			invalidate();
			break;
		}
		return true;
	}
}
