/*
 * Provides a clickable settings row showing a label, a value, an optional icon and an optional
 * trailing arrow. It inflates widget_text_layout and adds it as the single child. The constructor
 * reads four XML attributes and applies them to the inflated views. After that, only the label and
 * value text can be changed or read, through setters and getters.
 */
package com.bravanor.kazhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;

public class TextValueLayout extends LinearLayout {
	private View mView = null;
	private TextView mLabelView = null;
	private TextView mValueView = null;
	private ImageView mArrowView = null;
	private ImageView mIconView = null;
	private String mTextLabel = null;
	private String mTextValue = null;
	/**
	 * The arrow shows unless the attribute at index 0 sets it false.
	 */
	private boolean mDisplayArrow = true;
	private Drawable mIconDrawable = null;

	/**
	 * Creates the row in code with no attributes, so the defaults apply.
	 */
	public TextValueLayout(Context context) {
		this(context, null);
	}

	public TextValueLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
		this.setGravity(Gravity.CENTER_VERTICAL);
		mView = LayoutInflater.from(context).inflate(
				R.layout.widget_text_layout, null);
		mLabelView = (TextView) mView.findViewById(R.id.tv_label);
		mValueView = (TextView) mView.findViewById(R.id.tv_value);
		mArrowView = (ImageView) mView.findViewById(R.id.im_arrow);
		mIconView = (ImageView) mView.findViewById(R.id.im_icon);
		// Styleable indices are 0 for the arrow flag, 1 label, 2 value and 3 icon; each is copied
		// only when present, so the field defaults stand otherwise.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.TextValueLayout);
		if (array.hasValue(1)) {
			mTextLabel = array.getString(1);
		}
		if (array.hasValue(2)) {
			mTextValue = array.getString(2);
		}
		if (array.hasValue(3)) {
			mIconDrawable = array
					.getDrawable(3);
		}
		if (array.hasValue(0)) {
			mDisplayArrow = array.getBoolean(
					0, mDisplayArrow);
		}
		array.recycle();
		mLabelView.setText(mTextLabel);
		mValueView.setText(mTextValue);
		// GONE rather than INVISIBLE, so a hidden arrow frees its space in the row.
		mArrowView.setVisibility(mDisplayArrow ? View.VISIBLE : View.GONE);
		setIconDrawable(mIconDrawable);

		this.addView(mView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Visibility follows the mIconDrawable field filled from the icon attribute: with no icon
	 * attribute, the icon view is GONE.
	 */
	private void setIconDrawable(Drawable d) {
		if (mIconDrawable != null) {
			mIconView.setVisibility(View.VISIBLE);
			mIconView.setImageDrawable(mIconDrawable);
		} else {
			mIconView.setVisibility(View.GONE);
		}
	}

	public void setLabel(String text) {
		mLabelView.setText(text);
	}

	public String getLabel() {
		return mLabelView.getText().toString();
	}

	public void setValue(String text) {
		mValueView.setText(text);
	}

	public String getValue() {
		return mValueView.getText().toString();
	}
	
	/**
	 * Gives callers the value TextView itself, e.g. to change its colour or style beyond what
	 * setValue does.
	 */
	public TextView getValueView() {
		return mValueView;
	}
}
