package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around the big card picture of CardHotelDetailsPicActivity; the screen runs its opening
 * scale animation on this frame, so the picture inside grows with it.
 */
public class CardDetailsWidget extends FrameLayout {

	public CardDetailsWidget(Context context) {
		super(context);
	}

	public CardDetailsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
