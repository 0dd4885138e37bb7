// Stand-in for CircleFlowIndicator of the android-viewflow library, which no package registry serves:
// one dot per ViewFlow page with the active dot following the scroll. Reads the app's
// R.styleable.CircleFlowIndicator attributes; only what ViewFlow and the layouts use.
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.bravanor.kazhu.R;

public class CircleFlowIndicator extends View {

	private static final int STYLE_STROKE = 0;

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private boolean mCentered;
	private int mFadeOut;
	private int mCount = 0;
	private float mPosition = 0;

	private final Runnable mFader = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation fade = new AlphaAnimation(1f, 0f);
			fade.setDuration(500);
			fade.setFillAfter(true);
			startAnimation(fade);
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		float density = getResources().getDisplayMetrics().density;
		setUp(mActivePaint, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, 1), density);
		setUp(mInactivePaint, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE), density);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		mFadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
	}

	private static void setUp(Paint paint, int color, int type, float density) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(density);
	}

	void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Page position, fractional while the flow scrolls. With fadeOut set (ms) the dots show again
	 * on each move and fade that long after the last one.
	 */
	void setPosition(float position) {
		mPosition = position;
		if (mFadeOut > 0) {
			clearAnimation();
			removeCallbacks(mFader);
			postDelayed(mFader, mFadeOut);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius
				+ Math.max(0, mCount - 1) * mRadius * 2 + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = 4 * mRadius;
		float left = getPaddingLeft() + mRadius + 1;
		if (mCentered) {
			left = (getWidth() - (mCount - 1) * step) / 2;
		}
		float y = getPaddingTop() + mRadius + 1;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(left + i * step, y, mRadius, mInactivePaint);
		}
		if (mCount > 0) {
			canvas.drawCircle(left + mPosition * step, y, mRadius, mActivePaint);
		}
	}
}
