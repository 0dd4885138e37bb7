package com.bravanor.kazhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Filled circle of the paint colour drawn behind a group logo. The diameter is the width given to
 * setWidth, or the smaller side of the view before that; a colour of 0 draws nothing.
 */
public class DrawColorCircle extends View {

	private Paint mPaint;
	private int mWidth = 0;

	public DrawColorCircle(Context context) {
		super(context);
		init();
	}

	public DrawColorCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0);
	}

	public void setPaintColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	/**
	 * Diameter of the circle in px; the view also measures to this size.
	 */
	public void setWidth(int width) {
		mWidth = width;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth > 0) {
			setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec),
					resolveSize(mWidth, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPaint.getColor() == 0) {
			return;
		}
		int size = Math.min(getWidth(), getHeight());
		if (mWidth > 0) {
			size = Math.min(size, mWidth);
		}
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, mPaint);
	}
}
