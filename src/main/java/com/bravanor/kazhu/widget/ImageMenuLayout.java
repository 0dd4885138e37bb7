/*
 * A vertical, clickable menu item that inflates an image-above-label layout and switches its icon,
 * label colour and background between a normal and a pressed look. The attribute-set constructor
 * reads up to seven styled attributes by index, falling back to built-in resources for icons and
 * colours. It then calls setStatus once, so the first look matches the pressed flag. setStatus
 * stores the flag, and refreshLayout applies the matching drawable, colour and background from the
 * fields the constructor filled.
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

/**
 * @Description：带图片展示的的菜单
 * 
 **/
public class ImageMenuLayout extends LinearLayout {
	private View mView = null;
	private ImageView mImageView = null;
	private TextView mLabelView = null;

	private Drawable mDrawable = null;
	private Drawable mPressedDrawable = null;
	private Drawable mPressedBackground = null;
	private String mMenuLabel;
	private int mMenuColor;
	private int mMenuPressedColor;

	private boolean isPressedStatus = false;

	public ImageMenuLayout(Context context) {
		super(context);
	}

	public ImageMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setClickable(true);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout's root params are dropped; addView below supplies
		// wrap-content params instead.
		mView = inflater.inflate(R.layout.widget_image_menu, null);
		mLabelView = (TextView) mView.findViewById(R.id.textView);
		mImageView = (ImageView) mView.findViewById(R.id.imageView);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ImageMenuLayout);

		// 菜单文字
		if (array.hasValue(4)) {
			mMenuLabel = array
					.getString(4);
		}

		// 普通状态图片
		if (array.hasValue(0)) {
			mDrawable = array
					.getDrawable(0);
		} else {
			mDrawable = getResources().getDrawable(R.drawable.ic_default_image);
		}

		// 按下状态图片
		if (array
				.hasValue(1)) {
			mPressedDrawable = array
					.getDrawable(1);
		} else {
			// With no pressed icon given, the normal icon is reused, so the pressed look changes
			// only colour and background; the default image is used if mDrawable came out null.
			mPressedDrawable = (mDrawable == null) ? getResources()
					.getDrawable(R.drawable.ic_default_image) : mDrawable;
		}

		// The resource colours are read first so that getColor has a fallback when the attribute
		// cannot be read as a colour.
		mMenuColor = getResources().getColor(R.color.menu_text);
		if (array.hasValue(2)) {
			mMenuColor = array.getColor(
					2, mMenuColor);
		}

		mMenuPressedColor = getResources().getColor(R.color.menu_text_pressed);
		if (array
				.hasValue(3)) {
			mMenuPressedColor = array.getColor(
					3,
					mMenuPressedColor);
		}

		if (array.hasValue(5)) {
			isPressedStatus = array.getBoolean(
					5, false);
		}

		if (array
				.hasValue(6)) {
			mPressedBackground = array
					.getDrawable(6);
		}

		// Recycled only after all seven indices are read; the TypedArray must not be used after
		// this.
		array.recycle();
		mLabelView.setText(mMenuLabel);
		addView(mView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// Applies the initial colour, icon and background; until this runs the label and image
		// keep what the inflated layout gave them.
		setStatus(isPressedStatus);
	}

	public void setText(String text) {
		mLabelView.setText(text);
	}

	private Drawable getDrawable(boolean pressed) {
		return pressed ? mPressedDrawable : mDrawable;
	}

	private int getLabelColor(boolean pressed) {
		return pressed ? mMenuPressedColor : mMenuColor;
	}

	public String getText() {
		return mLabelView.getText().toString();
	}

	public void setStatus(boolean status) {
		this.isPressedStatus = status;
		refreshLayout(isPressedStatus);
	}

	private void refreshLayout(boolean status) {
		mLabelView.setTextColor(getLabelColor(status));
		mImageView.setImageDrawable(getDrawable(status));
		// The normal state clears the background to null rather than restoring any earlier one.
		setBackgroundDrawable(status ? mPressedBackground : null);
	}

	public void setPressedBackground(Drawable background) {
		// Applies the new background at once, whatever isPressedStatus is; the next
		// setStatus(false) removes it again.
		this.mPressedBackground = background;
		setBackgroundDrawable(mPressedBackground);
	}
}
