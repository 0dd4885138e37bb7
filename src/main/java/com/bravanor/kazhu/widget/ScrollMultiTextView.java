/*
 * Builds a horizontally scrolling tab strip of eight fixed text labels, sized so that five fit
 * across the width passed to setInitParameter. The constructors only create an empty horizontal
 * LinearLayout, so setInitParameter must be called before any tabs exist. It fills that row with
 * one RelativeLayout per label, with a divider after each. Each tab's click handler recolours the
 * labels, moves the red underline from the old index to the new one, scrolls so the chosen tab
 * stays in view, and reports the index to the listener. The two view lists and the selected index
 * are state shared by all the handlers.
 */
package com.bravanor.kazhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.util.Utils;

import java.util.ArrayList;

public class ScrollMultiTextView extends HorizontalScrollView {
	private LinearLayout linearLayout;
	private Context context;
	private int childWidth;
	private ImageView leftView;
	private ImageView rightView;
	private int selected = 0;
	private OnTextClickListener onListener;
	/**
	 * Tab labels; their count sets TEXTARRLEN, the tag range 0 to 7, and the edge indices the
	 * scroll logic treats specially.
	 */
	String[] textArray = { "全部", "我的", "已开始", "将结束", "已结束","活动","经验", "资讯" };
	/**
	 * Underline views, one per tab in tab order, so a tab's tag indexes both this list and
	 * textViewArray.
	 */
	private ArrayList<ImageView> imageArray = new ArrayList<ImageView>();
	private ArrayList<TextView> textViewArray = new ArrayList<TextView>();
	private final int DISPLAYNUM = 5;

	private final int TEXTARRLEN = textArray.length;

	public ScrollMultiTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ScrollMultiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	

	private void init() {
		linearLayout = new LinearLayout(this.context);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(linearLayout);
		this.setHorizontalScrollBarEnabled(false); //去掉横向滑动条
		
	}

	public void setInitParameter(int selfWidth,ImageView leftview,ImageView rightview, OnTextClickListener listener) {
		// Integer division: a width of 500 px gives tabs 100 px wide, so five are visible at once
		// and any remainder is unused.
		this.childWidth = selfWidth / DISPLAYNUM;
		this.onListener = listener;
		this.leftView = leftview;
		this.rightView = rightview;
		// Earlier tabs and their entries are dropped, so a second call rebuilds the strip.
		imageArray.clear();
		textViewArray.clear();
		linearLayout.removeAllViews();
		selected = 0;
		for (int i = 0; i < TEXTARRLEN; i++) {
			RelativeLayout layout = new RelativeLayout(this.context);
			layout.setLayoutParams(new LayoutParams(this.childWidth,
					LayoutParams.MATCH_PARENT));
			// The tag carries the tab index that the click handler reads back.
			layout.setTag(i);
			TextView text = new TextView(this.context);
			text.setText(textArray[i]);
			text.setSingleLine();
			text.setGravity(Gravity.CENTER);
			if(i == 0){
				text.setTextColor(Color.rgb(250, 104, 98));
			}else{
				text.setTextColor(Color.rgb(168, 168, 168));
			}
		
			// Text size is a quarter of the tab width in pixels, e.g. 25 px for 100 px tabs.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.childWidth / 4); 
			RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
					new LayoutParams(this.childWidth, LayoutParams.MATCH_PARENT));
			layout.addView(text, textLayout);

			ImageView selectRedLineView = new ImageView(this.context);
			RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
					new LayoutParams(this.childWidth, LayoutParams.WRAP_CONTENT));
			imageLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			selectRedLineView.setId(1);
			selectRedLineView.setImageResource(R.drawable.bottomtab);
			layout.addView(selectRedLineView, imageLayout);
			// Only the first tab starts underlined, matching selected = 0 and its red text.
			if (i != 0) {
				selectRedLineView.setVisibility(View.INVISIBLE);
			}

			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int nowSelect = (Integer) v.getTag();					
					for(int j = 0 ; j < TEXTARRLEN; j++){
						if(j == nowSelect){
							textViewArray.get(j).setTextColor(Color.rgb(250, 104, 98));
						}else{
							textViewArray.get(j).setTextColor(Color.rgb(168, 168, 168));
						}
					}
					
					
					// Middle tabs 2 to 5 scroll to a different offset depending on the direction
					// of the move: with 100 px tabs, reaching tab 3 from a lower index scrolls to
					// 200, from a higher index to 100.
					if (selected < nowSelect) { //往右滑
						if (nowSelect != 0 && nowSelect != 1 && nowSelect != TEXTARRLEN -2 && nowSelect != TEXTARRLEN -1) 
						{
								smoothScrollTo(childWidth * (nowSelect - 1), 0);
						}					
					} else {
						if (selected > nowSelect) { //往左滑
							if (nowSelect != 0 && nowSelect != 1 && nowSelect != TEXTARRLEN-2 && nowSelect != TEXTARRLEN -1) {
								smoothScrollTo(childWidth * (nowSelect - 2), 0);
							}
						}
					}
					// The first two tabs pin the strip to its start and the last two pin it to
					// childWidth * 6, since the expression reduces to TEXTARRLEN - 2; these index
					// ranges never overlap the middle-tab branch above.
					if (nowSelect == 0 || nowSelect == 1){
						smoothScrollTo(0, 0);
					}
					if (nowSelect == TEXTARRLEN -2 || nowSelect == TEXTARRLEN -1) {
						smoothScrollTo(childWidth * (DISPLAYNUM+TEXTARRLEN-2-DISPLAYNUM), 0);
					}
										
					
					// Retapping the selected tab only recolours and rescrolls; the underline swap
					// and the listener call happen only when the index changes.
					if (selected != nowSelect) {
						imageArray.get(selected).setVisibility(View.INVISIBLE);
						imageArray.get(nowSelect).setVisibility(View.VISIBLE);
						onListener.click(nowSelect);
					}

					// Recorded last so the next click compares against this tab to pick the scroll
					// direction.
					selected = nowSelect;
				}
			});

			imageArray.add(selectRedLineView);
			textViewArray.add(text);
			linearLayout.addView(layout);
			
			
			ImageView lineImageView = new ImageView(this.context);
			
			// A divider follows every tab: a 3 px darker line after tabs 1 and 4 and a 2 px light
			// line after the rest, each 20 dp tall and centred vertically.
			switch(i){
				case 1:
				case 4:
					LinearLayout.LayoutParams linelayout1 = new LinearLayout.LayoutParams(3,Utils.dip2px(20));
					linelayout1.gravity = Gravity.CENTER_VERTICAL;
					lineImageView.setLayoutParams(linelayout1);
					lineImageView.setBackgroundColor(Color.rgb(152, 152, 152));
					linearLayout.addView(lineImageView);
					break;
					
				default:
					if(i == 0 && i == TEXTARRLEN-1){
					
					}else{
						LinearLayout.LayoutParams linelayout2 = new LinearLayout.LayoutParams(2,Utils.dip2px(20));
						linelayout2.gravity = Gravity.CENTER_VERTICAL;
						lineImageView.setLayoutParams(linelayout2);
						lineImageView.setBackgroundColor(Color.rgb(229, 229, 229));
						linearLayout.addView(lineImageView);
					}
			}
			
		
		}

	}

	public interface OnTextClickListener {
		void click(int index);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
