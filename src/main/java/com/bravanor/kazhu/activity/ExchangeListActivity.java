/*
 * Shows a hotel group's stay-points exchange list and lets the user switch between every brand and
 * only the exchangeable ones. initData shows a progress dialog and requests data with the intent's
 * GroupId, Num, Month and City_Id extras. StayPointsExchangeCallback stores the response in
 * exchangeInfos and posts a message to handler, which fills the header texts, builds the adapter
 * over the full brand list and computes the exchangeable subset. ToggleListener then swaps the
 * adapter between those two lists. A phone panel, reached through static fields shared with the
 * static onCall, shows the official number and dials it.
 */
package com.bravanor.kazhu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.ExchangeListAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.StayPointsExchange;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.RightListWidget;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ExchangeListActivity extends BaseActivity implements View.OnClickListener , RightListWidget.OnTouchingLetterChangedListener{
	
	/**
	 * Static so the static onCall can reach them; onDestroy clears them only while they still
	 * refer to this instance's views.
	 */
	private static LinearLayout lltele;
	private static Button btnTele;
	private TextView pointType;
	private TextView point,HeaderTitle;
	private Button btnCancel;
	private ListView lv_Exchange;
	private View headView = null;
	
	private LayoutInflater li;
	
	private Button btn_ChioceMouth;
	private RelativeLayout rl_ChioceMouth;
	private LinearLayout  ll_ForwardSixMouth;
	private LinearLayout  ll_BackSixMouth;
	private RelativeLayout  rl_ChioceJeFen;
	/**
	 * chioceAll walks indexes 0 to allPoints.size() - 1 over pointsViews, so pointsViews must hold
	 * at least that many entries.
	 */
	private List<String> allPoints;
	private RightListWidget cityList;
	ImageView chioceIcon;
	private ArrayList<String> chiocePoints;
	private ArrayList<String> currentPoints;
	private ArrayList<TextView> pointsViews;
	
	private Boolean isAll = false;
	private String currentChioceMonth = null;

	private TextView tv_CurrentJiFen;
	private ImageView iv_Toggle;
	private TextView tv_CompanyIntro;

	private Animation rotateDown;
	private Animation rotateUp;
	private RelativeLayout rl_TitleBar;
	
	private TextView noDataTips;
	
	/**
	 * Read by onCall and onPhone; an empty string means no number, so nothing is shown or dialled.
	 */
	public static String tel;
	
	private StayPointsExchange exchangeInfos;
	private ExchangeListAdapter adapter;
	private ToggleButton mToggle;
	private ImageButton mToggleBtn; 
	private ProgressDialog progress;
	/**
	 * brandpointsAll is the list exactly as returned by the server; brandpointsCan is rebuilt from
	 * it by divideBrandList on each successful response.
	 */
	private List<StayPointsExchange.BrandPoint> brandpointsAll;
	private List<StayPointsExchange.BrandPoint> brandpointsCan;
	private LinearLayout ll_FiltrateLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_exchange_list);
	}

	@Override
	public void onDestroy() {
		// Clearing only when the static view is this activity's own keeps a newer instance, which
		// may already have reassigned the statics, from losing its panel.
		if (lltele == findViewById(R.id.ll_tele)) {
			lltele = null;
			btnTele = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 分离出来可以兑换的集合
	 */
	private void divideBrandList(){
		// A fresh list is made each time, so a response with no brands gives an empty subset
		// rather than null or stale entries.
		brandpointsCan = new ArrayList<StayPointsExchange.BrandPoint>();
		if(exchangeInfos.getBrandpoints() != null){
			for(StayPointsExchange.BrandPoint bp : exchangeInfos.getBrandpoints()){
				// Comparing as "1".equals skips entries whose flag is null instead of throwing;
				// flags "1", "0" and null keep only the first entry.
				if("1".equals(bp.getIf_exchangeable())){
					brandpointsCan.add(bp);
				}
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		progress = new ProgressDialog(this);
		progress.setMessage("努力加载中 请稍候~");
		// Not cancelable, so it stays until handler receives message 0 or 1.
		progress.setCancelable(false);
		li = LayoutInflater.from(this);
		
		pointType = (TextView) findViewById(R.id.pointtype);
		point = (TextView) findViewById(R.id.point);
		
		lv_Exchange = (ListView) findViewById(R.id.exchangelist);
		
		btn_ChioceMouth = (Button) findViewById(R.id.exchangelist_mouth);
		rl_ChioceMouth = (RelativeLayout) findViewById(R.id.exchangelist_mouthlayout);
		ll_ForwardSixMouth = (LinearLayout) findViewById(R.id.forward_six_mouth);
		ll_BackSixMouth = (LinearLayout) findViewById(R.id.back_six_mouth);
		rl_ChioceJeFen = (RelativeLayout) findViewById(R.id.exchangelist_filtratelayout);
		cityList = (RightListWidget) findViewById(R.id.exchangelist_words);
		lltele = (LinearLayout)findViewById(R.id.ll_tele);
		btnTele = (Button)findViewById(R.id.btn_phone);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		
		chioceIcon = (ImageView)findViewById(R.id.one);
		
		HeaderTitle = (TextView)findViewById(R.id.groupname);
		HeaderTitle.setText(getIntent().getStringExtra("GroupName"));
		
		mToggle = (ToggleButton)findViewById(R.id.toggle_all);
		// Unchecked matches the full list that handler case 1 binds first.
		mToggle.setChecked(false);
		mToggleBtn = (ImageButton)findViewById(R.id.toggle_Btn);
		mToggle.setOnCheckedChangeListener(new ToggleListener(mToggle, mToggleBtn));
		mToggleBtn.setOnClickListener(this);
		
		noDataTips = (TextView) findViewById(R.id.nodatatext);
	}
	

	@Override
	protected void initData() {
		super.initData();
		// Uses the dialog created in initViews, so initViews must have run before this.
		progress.show();
		new HotelApi().getPointsExchange(getIntent().getStringExtra("GroupId"), getIntent().getStringExtra("Num"), getIntent().getStringExtra("Month"), getIntent().getStringExtra("City_Id"), new StayPointsExchangeCallback(null));
	}
	
	/**
	 * onSuccess and onFailed only post to handler, so every view update happens on the handler's
	 * looper thread rather than in the callback.
	 */
	class StayPointsExchangeCallback extends ApiRequestImpl<StayPointsExchange>{
		private String currentChioceMonth = null;
		
		public StayPointsExchangeCallback(String currentChioceMonth){
			this.currentChioceMonth = currentChioceMonth;
		}
		
		@Override
		public TypeReference<StayPointsExchange> getTypeReference() {
			return new TypeReference<StayPointsExchange>(){};
		}

		@Override
		public void onSuccess(StayPointsExchange response) {
			exchangeInfos = response;
			handler.sendEmptyMessage(1);
		}
		
		@Override
		public void onFailed(String message) {
			// The dialog is dismissed first; the error dialog appears only when the server sent a
			// non-empty message.
			handler.sendEmptyMessage(0);
			if (!TextUtils.isEmpty(message)) {
				Utils.showErrorDialog(mContext, handler, message);
			}
		}

		@Override
		public void onToastNetworkIssue() {
			super.onToastNetworkIssue();
			showToast("您的网络不给力哦，请稍后再试");
		}

	}
	
	/**
	 * Message codes: 0 only dismisses the dialog, 1 binds a loaded response, 2 collapses the
	 * company intro.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progress.dismiss();
				break;
			case 1:
				progress.dismiss();
				point.setText(exchangeInfos.getPoints());
				pointType.setText(exchangeInfos.getPointtype());
				brandpointsAll = exchangeInfos.getBrandpoints();
				
				divideBrandList();//分出来可以兑换的list
				
				// With a null brand list no adapter is created and the list view is left as it
				// was.
				if(brandpointsAll != null){
					adapter = new ExchangeListAdapter(ExchangeListActivity.this, brandpointsAll, exchangeInfos.getPoints());
					
					//没有数据时显示提示信息
					if(brandpointsAll.size() > 0){
						noDataTips.setVisibility(View.GONE);
					}else{
						noDataTips.setVisibility(View.VISIBLE);
					}
					
					lv_Exchange.setAdapter(adapter);
				}
				break;
			case 2:
				tv_CompanyIntro.setVisibility(View.GONE);
				iv_Toggle.startAnimation(rotateDown);
				
				break;
			
			default:
				break;
			}
			
		}
	};

	public static void onCall(View view) {
		// The button label changes only for a non-empty number; the panel is shown either way.
		if (!tel.equals("")) {
			btnTele.setText("官方电话: " + tel);
		}
		lltele.setVisibility(View.VISIBLE);
	}

	public  void  onHide(View v){
		lltele.setVisibility(View.GONE);
	}
	
	public void onPhone(View v){
		if (!tel.equals("")) {
			// ACTION_CALL dials at once instead of opening the dialler, which Android permits only
			// with the CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ tel));
			startActivity(callIntent);		
		}else {
			showToast("暂无酒店电话");
		}
	}

	private View.OnClickListener listenerOfFiltrateButton(){
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button's tag is its key, and a tap toggles its membership. The all-selected
				// icon is set only when an add makes the counts equal, and any removal resets it.
				if(chiocePoints.contains(v.getTag().toString())){
					chiocePoints.remove(v.getTag().toString());
					v.setBackgroundColor(Color.parseColor("#FFA9AA"));
					chioceIcon.setBackgroundResource(R.drawable.nochioce);
				} else {
					chiocePoints.add(v.getTag().toString());
					v.setBackgroundColor(Color.parseColor("#FF4F4F"));
					if(chiocePoints.size() == allPoints.size()){
						chioceIcon.setBackgroundResource(R.drawable.chioce);
					}
				}

			}
		};
	}

	public void chioceAll(View v){
		// With 2 of 3 points chosen, the counts differ, so every view is marked and the list is
		// rebuilt from the views' texts, giving 3. Tapping again clears all.
		if(chiocePoints.size()!=allPoints.size()){
			chioceIcon.setBackgroundResource(R.drawable.chioce);
			chiocePoints.clear();
			for(int i=0;i<allPoints.size();i++){
				pointsViews.get(i).setBackgroundColor(Color.parseColor("#FF4F4F"));
				chiocePoints.add(pointsViews.get(i).getText().toString());
			}
		}else{
			chioceIcon.setBackgroundResource(R.drawable.nochioce);
			chiocePoints.removeAll(chiocePoints);
			for(int i=0;i<allPoints.size();i++){
				pointsViews.get(i).setBackgroundColor(Color.parseColor("#FFA9AA"));
			}
		}
	}
	
	public void onCancel(View view) {
		finish();
	}


	class ToggleListener implements CompoundButton.OnCheckedChangeListener{

		private ToggleButton toggle;
		private ImageButton toggle_Button;

		public ToggleListener(ToggleButton toggle,ImageButton toggle_Button){
			this.toggle = toggle;
			this.toggle_Button = toggle_Button;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The knob is moved by swapping its left or right alignment to the toggle, then
			// animated from the old side.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggle_Button.getLayoutParams();
			if (isChecked) {
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_all);
				params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
				toggle_Button.setLayoutParams(params);
				toggle_Button.setImageResource(R.drawable.togglebt);
				toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);  
				// Starts 70 pixels right of the new position and slides to it over 200 ms, so the
				// knob seems to travel.
				TranslateAnimation animation  =  new  TranslateAnimation( 70.0f, 0.0f,0.0f, 0.0f);   //移动的动画
	            animation.setDuration( 200 );                                             //设置动画的持续时间
				toggle_Button.startAnimation(animation);
				// An empty subset hides the list and shows the no-data text.
				if(brandpointsCan != null && brandpointsCan.size() > 0){//设置有数据
					noDataTips.setVisibility(View.GONE);
					adapter.setBrandPoints(brandpointsCan);
				}else{//设置暂无提示数据
					noDataTips.setVisibility(View.VISIBLE);
					lv_Exchange.setVisibility(View.GONE);
				}
				
			} else {
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_all);
				params.addRule(RelativeLayout.ALIGN_LEFT, -1);
				toggle_Button.setLayoutParams(params);
				toggle_Button.setImageResource(R.drawable.togglebt);
				toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);  
				TranslateAnimation animation  =  new  TranslateAnimation( -70.0f, 0.0f,0.0f, 0.0f);   //移动的动画
	            animation.setDuration( 200 );                                             //设置动画的持续时间  
	            toggle_Button.startAnimation(animation); 
				// Restoring visibility here is needed because the checked branch hides the list
				// when the subset is empty.
				if(brandpointsAll != null && brandpointsAll.size() > 0){//设置有数据
					noDataTips.setVisibility(View.GONE);
					adapter.setBrandPoints(brandpointsAll);
					lv_Exchange.setVisibility(View.VISIBLE);
				}else{//设置暂无提示数据
					noDataTips.setVisibility(View.VISIBLE);
				}
				
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// toggle() changes the checked state, which fires ToggleListener exactly as a tap on the
		// toggle itself would.
		case R.id.toggle_Btn:   
			mToggle.toggle(); 
			break;

		case R.id.listhead_title:
			
			// Each tap flips the intro's visibility and plays the matching rotation on the arrow.
			if(tv_CompanyIntro.getVisibility()==View.VISIBLE){
				tv_CompanyIntro.setVisibility(View.GONE);
				iv_Toggle.startAnimation(rotateDown);
			} else {
				tv_CompanyIntro.setVisibility(View.VISIBLE);
				iv_Toggle.startAnimation(rotateUp);
			}
			break;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		
	}

}
