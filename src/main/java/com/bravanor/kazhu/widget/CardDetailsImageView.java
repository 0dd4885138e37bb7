package com.bravanor.kazhu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-width picture: once an image is set the view takes the width it is given and a height that
 * keeps the image's aspect ratio (a 400 x 200 image in 720 px gets 360 px), within the height
 * allowed.
 */
public class CardDetailsImageView extends ImageView {

	public CardDetailsImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public CardDetailsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}
}
