package com.bravanor.kazhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of "#" and "A" to "Z", one equal cell each from top to bottom. Touching or
 * sliding over it reports each newly touched letter to the listener; the bar is shaded while
 * touched.
 */
public class LetterView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z" };

	protected String[] mLetters = LETTERS;
	private OnTouchingLetterChangedListener mListener = null;
	/** Index of the letter under the finger, -1 while not touched. */
	private int mChoose = -1;
	private final Paint mPaint = new Paint();

	public LetterView(Context context) {
		super(context);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChoose >= 0) {
			canvas.drawColor(Color.argb(40, 0, 0, 0));
		}
		int width = getWidth();
		float cellHeight = (float) getHeight() / mLetters.length;
		mPaint.setAntiAlias(true);
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setTextSize(cellHeight * 0.7f);
			// Letters wider than the bar, such as "热门", are shrunk to fit.
			float textWidth = mPaint.measureText(mLetters[i]);
			if (textWidth > width * 0.9f) {
				mPaint.setTextSize(mPaint.getTextSize() * width * 0.9f / textWidth);
				textWidth = mPaint.measureText(mLetters[i]);
			}
			mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			mPaint.setFakeBoldText(i == mChoose);
			float x = (width - textWidth) / 2f;
			float y = cellHeight * i + (cellHeight - mPaint.ascent() - mPaint.descent()) / 2f;
			canvas.drawText(mLetters[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * mLetters.length);
		index = Math.max(0, Math.min(mLetters.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(mLetters[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
