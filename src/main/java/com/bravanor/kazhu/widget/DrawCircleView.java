package com.bravanor.kazhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Stay progress ring of a group: a grey ring whose full turn is the upgrade count (or the
 * keep-grade count when there is no upgrade target), a blue arc from the top for the stays made so
 * far, and an orange mark on the ring where the keep-grade count lies. With 3 stays against keep 5
 * and upgrade 10, the arc covers 30% of the ring and the mark sits at half of it.
 */
public class DrawCircleView extends View {

	private int mStayed = 0;
	private int mSavegrade = 0;
	private int mUpgrade = 0;
	private final Paint mPaint = new Paint();
	private final RectF mOval = new RectF();

	public DrawCircleView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
	}

	public DrawCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
	}

	/**
	 * Stays made, stays needed to keep the grade and stays needed to upgrade.
	 */
	public void setNum(int stayed, int savegrade, int upgrade) {
		mStayed = stayed;
		mSavegrade = savegrade;
		mUpgrade = upgrade;
		invalidate();
	}

	/** The count one full turn of the ring stands for. */
	private int getMax() {
		return mUpgrade > 0 ? mUpgrade : mSavegrade;
	}

	/**
	 * Fills the given text views: stays made, upgrade progress in percent (at most 100%), keep-grade
	 * count, upgrade count and the count the ring ends at.
	 */
	public void setTexts(TextView checkin_num, TextView upgrade_percent, TextView Relegation_num,
			TextView upgrade_num, TextView percent_max) {
		int max = getMax();
		int percent = max > 0 ? Math.min(100, mStayed * 100 / max) : 0;
		checkin_num.setText(String.valueOf(mStayed));
		upgrade_percent.setText(percent + "%");
		Relegation_num.setText(String.valueOf(mSavegrade));
		upgrade_num.setText(String.valueOf(mUpgrade));
		percent_max.setText(String.valueOf(max));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12f;
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		mOval.set(left, top, left + size - stroke, top + size - stroke);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.rgb(0xe5, 0xe5, 0xe5));
		canvas.drawArc(mOval, 0, 360, false, mPaint);

		int max = getMax();
		if (max <= 0) {
			return;
		}
		float sweep = 360f * Math.min(mStayed, max) / max;
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		canvas.drawArc(mOval, -90, sweep, false, mPaint);

		if (mSavegrade > 0 && mSavegrade <= max) {
			double angle = Math.toRadians(-90 + 360.0 * mSavegrade / max);
			float r = mOval.width() / 2f;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.rgb(0xff, 0x99, 0x33));
			canvas.drawCircle(mOval.centerX() + (float) (r * Math.cos(angle)),
					mOval.centerY() + (float) (r * Math.sin(angle)), stroke * 0.8f, mPaint);
		}
	}
}
