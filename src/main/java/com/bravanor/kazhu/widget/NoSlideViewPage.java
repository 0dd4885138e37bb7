/*
 * A ViewPager that changes page by whole swipes measured on release and by external left and right
 * buttons, instead of following the finger. It keeps its own currentPostion. The touch handler and
 * both buttons step this value, clamp it to the adapter range and pass it to setCurrentItem.
 * setImageButton wires the buttons and a page listener that toggles arrow visibility and moves the
 * highlighted indicator dot. setDotCount fills the dot row, so it must run after setImageButton
 * has supplied that row.
 */
package com.bravanor.kazhu.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravanor.kazhu.R;

public class NoSlideViewPage extends ViewPager {

	private float startX = 0;
	private float currentX = 0;
	private int currentPostion = 0;
	private boolean canClick = true;
	private ImageButton left;
	private ImageButton right;
	private LinearLayout ll_Dots;
	int selectDot = 0;
	int count ;




	public NoSlideViewPage(Context context) {
		super(context);
	}

	public NoSlideViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (getAdapter() != null) {
				float offsetX = currentX - startX;

				// More than 100 px leftward moves forward: a down at x=400 and an up at x=250
				// gives -150, so the next page is shown unless the pager is already on the last
				// one.
				if (offsetX < -100) {
					if (currentPostion < getAdapter().getCount() - 1) {
						currentPostion++;
					}
					setCurrentItem(currentPostion);
				} else if (offsetX > 100) {
					if (currentPostion > 0) {
						currentPostion--;
					}
					setCurrentItem(currentPostion);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;
		default:
			break;
		}
		return true;
	}

	public void setDotCount(int count) {
		this.count = count;
		// Rebuilds the dots from scratch; a count below 1 leaves the row empty, otherwise the
		// first dot starts highlighted and selectDot is reset to it.
		ll_Dots.removeAllViews();
		if (count < 1) {
			return;
		}

		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(getContext());
			if (i == 0) {
				selectDot = 0;
				img.setImageResource(R.drawable.banner_red);
			} else {
				img.setImageResource(R.drawable.graydot);
			}
			img.setPadding(6, 6, 6, 6);
			ll_Dots.addView(img);
		}

	}

	public void setImageButton(ImageButton left, ImageButton right, LinearLayout ll_Dots) {
		this.left = left;
		this.left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canClick) {

					if (currentPostion > 0) {
						currentPostion--;
					}
					// Both buttons share this flag, so a press on either one blocks both for 300
					// ms.
					canClick = false;
					setCurrentItem(currentPostion);
					// 防止快速连续点击
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							canClick = true;
						}
					}, 300);

				}
			}
		});

		this.right = right;
		this.right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canClick) {
					// getAdapter() must be set before the right button is pressed.
					if (currentPostion < getAdapter().getCount() - 1) {
						currentPostion++;
					}
					canClick = false;
					setCurrentItem(currentPostion);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							canClick = true;
						}
					}, 300);

				}
			}
		});

		this.ll_Dots = ll_Dots;
		// setOnPageChangeListener replaces any listener set earlier.
		this.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The left arrow hides on the first page and the right arrow on the last; both
				// hide when there is only one page.
				if (position == 0) {
					NoSlideViewPage.this.left.setVisibility(View.INVISIBLE);
					if (getAdapter().getCount() > 1) {
						NoSlideViewPage.this.right.setVisibility(View.VISIBLE);
					} else {
						NoSlideViewPage.this.right.setVisibility(View.INVISIBLE);
					}
				} else if (position == getAdapter().getCount() - 1) {
					NoSlideViewPage.this.right.setVisibility(View.INVISIBLE);
					if (getAdapter().getCount() > 1) {
						NoSlideViewPage.this.left.setVisibility(View.VISIBLE);
					} else {
						NoSlideViewPage.this.left.setVisibility(View.INVISIBLE);
					}
				} else {
					NoSlideViewPage.this.left.setVisibility(View.VISIBLE);
					NoSlideViewPage.this.right.setVisibility(View.VISIBLE);
				}
				((ImageView) NoSlideViewPage.this.ll_Dots.getChildAt(position))
						.setImageResource(R.drawable.banner_red);
				((ImageView) NoSlideViewPage.this.ll_Dots.getChildAt(selectDot))
						.setImageResource(R.drawable.banner_light);
				// Remembered so the next selection can dim this dot with banner_light; the calls
				// above need the dot row to hold at least position + 1 children.
				selectDot = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

}
