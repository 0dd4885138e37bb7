package com.bravanor.kazhu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Index bar of the city lists: "热门" (hot cities) followed by "A" to "Z". It behaves as
 * LetterView and reports the touched key through the same OnTouchingLetterChangedListener.
 */
public class RightListWidget extends LetterView {

	private static final String[] KEYS = { "热门", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z" };

	public RightListWidget(Context context) {
		super(context);
		mLetters = KEYS;
	}

	public RightListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLetters = KEYS;
	}
}
