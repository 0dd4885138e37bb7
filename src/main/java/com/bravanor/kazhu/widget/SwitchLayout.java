/*
 * Provides a settings row that pairs a label and an optional summary with a SwitchButton. It
 * inflates widget_switch_layout and adds it as this layout's only child. The constructor takes the
 * label and summary from XML attributes, and the checked state and change listener are passed
 * straight through to the button.
 */
package com.bravanor.kazhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;

public class SwitchLayout extends LinearLayout {
	private View mView = null;
	private TextView mLabelView = null;
	private TextView mSummaryView = null;
	private SwitchButton mBtnSwitch = null;
	private String mTextLabel = null;
	private String mTextSummary = null;

	/**
	 * This constructor runs the same setup as the attribute constructor, with no attributes.
	 */
	public SwitchLayout(Context context) {
		this(context, null);
	}

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// Inflated with no parent, so the root's own layout params are not applied; the child is
		// added later with WRAP_CONTENT in both directions.
		mView = LayoutInflater.from(context).inflate(
				R.layout.widget_switch_layout, null);
		mLabelView = (TextView) mView.findViewById(R.id.tv_label);
		mSummaryView = (TextView) mView.findViewById(R.id.tv_summary);
		mBtnSwitch = (SwitchButton) mView.findViewById(R.id.btn_switch);
		// The label comes from index 1 of the TextValueLayout styleable, the slot TextValueLayout
		// also uses for its label, while the summary comes from index 0 of SwitchLayout's own
		// styleable.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.TextValueLayout);
		if (array.hasValue(1)) {
			mTextLabel = array.getString(1);
		}
		// Each TypedArray is recycled as soon as its value has been copied out.
		array.recycle();

		TypedArray arraySwitch = context.obtainStyledAttributes(attrs,
				R.styleable.SwitchLayout);
		if (arraySwitch.hasValue(0)) {
			mTextSummary = arraySwitch
					.getString(0);
		}
		arraySwitch.recycle();
		mLabelView.setText(mTextLabel);
		// Routed through setSummary so that a missing summary attribute leaves the summary view
		// GONE.
		setSummary(mTextSummary);

		this.addView(mView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Updates only the view; mTextLabel keeps the value read from the attribute.
	 */
	public void setLabel(String text) {
		mLabelView.setText(text);
	}

	public String getLabel() {
		return mLabelView.getText().toString();
	}

	public void setSummary(String text) {
		mTextSummary = text;
		mSummaryView.setText(mTextSummary);
		// Null and empty text both hide the view, so it takes no space in the row.
		if (TextUtils.isEmpty(mTextSummary)) {
			mSummaryView.setVisibility(View.GONE);
		} else {
			mSummaryView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the shown text, which is empty after an empty summary hid the view.
	 */
	public String getSummary() {
		return mSummaryView.getText().toString();
	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener l) {
		mBtnSwitch.setOnCheckedChangeListener(l);
	}

	public void setChecked(boolean checked) {
		mBtnSwitch.setChecked(checked);
	}

	public boolean isChecked() {
		return mBtnSwitch.isChecked();
	}
}
