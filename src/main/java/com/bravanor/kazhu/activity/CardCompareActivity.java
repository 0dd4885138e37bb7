/*
 * Shows a side-by-side comparison of one or two cards whose ids come from the "ids" extra or from
 * saved state. initData starts a HotelApi cardCompare request while the progress layout shows.
 * CardCompareCallback stores the parsed CardCompare in mCardCompare and messages CompareHander,
 * which swaps progress for content and calls refreshContent. refreshContent builds the title row
 * from the cards map, then buildItems adds one row per benefit, and indexDisplayById reads each
 * cell from the nested display maps.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.CardCompare;
import com.bravanor.kazhu.net.json.CardCompare.CardBenefits;
import com.bravanor.kazhu.net.json.CardCompare.CardDisplay;
import com.bravanor.kazhu.net.json.CardCompare.CardInfo;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;

import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CardCompareActivity extends BaseActivity {
	public static final String EXTRA_IDS = "ids";
	
	private static final int HANDLER_REFRESH = 1; 
	private static final int HANDLER_REFRESH_PROGRESS = 3;
	
	/**
	 * Comma-separated or otherwise encoded card ids passed unchanged to HotelApi.cardCompare; kept
	 * across recreation through the saved-state bundle.
	 */
	private String mIds;
	private CompareHander mHandler;
	private LayoutInflater mInflater = null;
	
	/**
	 * Latest server response; refreshContent and the lookup helpers read it only after
	 * HANDLER_REFRESH, so it is set by then.
	 */
	private CardCompare mCardCompare;
	
	private LinearLayout mLayoutprogress;
	private LinearLayout mLayoutContent;
	
	@SuppressLint("HandlerLeak")
	class CompareHander extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH:
				mLayoutprogress.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				refreshContent();
				break;
			case HANDLER_REFRESH_PROGRESS:
				// The message's obj is the Boolean given to obtainMessage: true shows the spinner
				// and hides the content, false does the reverse.
				boolean show = (Boolean)msg.obj;
				L.d("progress:" + show);
				if(show){
					mLayoutprogress.setVisibility(View.VISIBLE);
					mLayoutContent.setVisibility(View.GONE);
				} else{
					mLayoutprogress.setVisibility(View.GONE);
					mLayoutContent.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	class CardCompareCallback extends ApiRequestImpl<CardCompare> {
		@Override
		public TypeReference<CardCompare> getTypeReference() {
			return new TypeReference<CardCompare>() {
			};
		}

		@Override
		public void onSuccess(CardCompare response) {
			mCardCompare = response;
			mHandler.sendEmptyMessage(HANDLER_REFRESH);
		}

		@Override
		public void onFailed(String message) {
			// Hides the spinner before the dialog so the content area is not left covered.
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false)
					.sendToTarget();
			// Falls back to the card_compare_error string when the server gives no message.
			String errorText = TextUtils.isEmpty(message) ? getString(R.string.card_compare_error) : message;
			Utils.showErrorDialog(mContext,mHandler,errorText);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the intent so a recreated activity reloads the same ids.
		if(savedInstanceState != null){
			mIds = savedInstanceState.getString(EXTRA_IDS);
		}else{
			mIds = getIntent().getStringExtra(EXTRA_IDS);
		}
		
		mHandler = new CompareHander();
		mInflater = LayoutInflater.from(mContext);
		setContentView(R.layout.activity_card_compare);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_IDS, mIds);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIds = savedInstanceState.getString(EXTRA_IDS);
	}

	public void onCancel(View v){
		finish();
	}
	
	@Override
	protected void initViews() {
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		// Starts hidden; refreshCompare shows it through the handler when the request begins.
		mLayoutprogress.setVisibility(View.GONE);
		mLayoutContent = (LinearLayout)findViewById(R.id.layout_content);
	}

	@Override
	protected void initData() {
		refreshCompare();
	}

	private void refreshCompare(){
		mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, true)
				.sendToTarget();
		new HotelApi().cardCompare(mIds, new CardCompareCallback());
	}
	
	private void refreshContent(){
		// Clears earlier rows so a repeated refresh does not stack duplicate titles and items.
		mLayoutContent.removeAllViews();
		
		// Inflated without a parent, so its size comes only from the params given to addView
		// below.
		View layoutTitle = mInflater.inflate(R.layout.layout_card_compare_title, null);
		
		TextView tvTitle2 = (TextView)layoutTitle.findViewById(R.id.tv_title2);
		ImageView imIcon2 = (ImageView)layoutTitle.findViewById(R.id.im_icon2);
		
		TextView tvTitle3 = (TextView)layoutTitle.findViewById(R.id.tv_title3);
		ImageView imIcon3 = (ImageView)layoutTitle.findViewById(R.id.im_icon3);
		RelativeLayout layout3 = (RelativeLayout)layoutTitle.findViewById(R.id.layout3);
		
		Map<Long, CardInfo> cards = mCardCompare.getCards();
		Iterator<Long> iter = cards.keySet().iterator();
		CardInfo card1 = null;
		CardInfo card2 = null;
		// Orders the cards by id so the lower id always takes the first column. With ids 7 then 3:
		// the first pass sets card1 to 7; the second sees 3 < 7, moves 7 to card2 and sets card1
		// to 3. A single card leaves card2 null.
		int index = 0;
		while(iter.hasNext()){
			Long key = iter.next();
			CardInfo value = cards.get(key);
			if(index == 0){
				card1 = value;
			} else{
				if(value.getId() < card1.getId()){
					card2 = card1;
					card1 = value;
				} else{
					card2 = value;
				}
			} 
			index++;
		}
		
		tvTitle2.setText(card1.getName());
		mImageLoader.displayImage(card1.getImage(), imIcon2);
		
		// With no second card the whole third title column is hidden.
		if(card2 != null){
			layout3.setVisibility(View.VISIBLE);
			tvTitle3.setText(card2.getName());
			mImageLoader.displayImage(card2.getImage(), imIcon3);
		} else{
			layout3.setVisibility(View.GONE);
		}
		
		int width = LinearLayout.LayoutParams.MATCH_PARENT;
		int height = Utils.dip2px(140.0f);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		mLayoutContent.addView(layoutTitle, params);
		// Passes 0 when there is no second card, so the third cell shows only if a display map
		// holds an entry under 0.
		buildItems(card1.getId(),card2 == null ? 0 : card2.getId());
	}
	
	/**
	 * Adds one row per entry in the benefits map: the benefit name, the first card's text, and the
	 * second card's text when one is found.
	 */
	private void buildItems(Long card1, Long card2){
		Map<Long, CardBenefits> benefits = mCardCompare.getBenefits();
		Iterator<Long> iter = benefits.keySet().iterator();
		while(iter.hasNext()){
			Long key = iter.next();
			CardBenefits benefit = benefits.get(key);
			CardDisplay display1 = indexDisplayById(benefit.getId(),card1);
			CardDisplay display2 = indexDisplayById(benefit.getId(),card2);
			
			View layoutItem = mInflater.inflate(R.layout.layout_card_compare_item, null);
			TextView tv1 = (TextView)layoutItem.findViewById(R.id.tv_title1);
			tv1.setText(benefit.getItem());
			TextView tv2 = (TextView)layoutItem.findViewById(R.id.tv_title2);
			
			// With no display for the first card, the cell keeps the layout's default text.
			if(display1 != null){
				tv2.setText(display1.getDisplay());
			}
			
			TextView tv3 = (TextView)layoutItem.findViewById(R.id.tv_title3);
			if(display2 != null){
				tv3.setVisibility(View.VISIBLE);
				tv3.setText(display2.getDisplay());
			} else{
				tv3.setVisibility(View.GONE);
			}
			
			mLayoutContent.addView(layoutItem);
		}
	}
	
	/**
	 * The maps are keyed first by benefit id and then by card id. A missing outer map, benefit or
	 * card all give null, which callers treat as an empty cell.
	 */
	private CardDisplay indexDisplayById(Long itemid,Long cardid){
		CardDisplay display = null;
		Map<Long, Map<Long,CardDisplay>> disMaps = mCardCompare.getMaps();
		if(disMaps != null){
			Map<Long, CardDisplay> disMap = disMaps.get(itemid);
			if(disMap != null){
				display = disMap.get(cardid);
			}
		}
		return display;
	}
}
