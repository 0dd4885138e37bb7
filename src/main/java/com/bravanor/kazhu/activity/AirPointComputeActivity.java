/*
 * Lets the user pick a departure city, an arrival city and a trip mode, then opens
 * AirExchangeListActivity with them. Each city tap records in cityselect which side is being
 * picked and opens CitySelectActivity. When this screen resumes, a city found in the shared
 * CityListData.cityModel is copied into the matching CityModel and label, and the shared value is
 * then cleared. The search button stays gray and unclickable while either label still shows the
 * placeholder text, and a search is refused when both city names are equal.
 */
package com.bravanor.kazhu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.CityGroups;
import com.bravanor.kazhu.net.json.CityModel;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 航空积分兑换购买用计算的activity
 *
 */
public class AirPointComputeActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mBtnBack = null;
	private LinearLayout departCitySelect,arriveCitySelect;
	private TextView tv_DepartCitySelect,tv_ArriveCitySelect;
	private RelativeLayout rl_Header,animationTop;
	private boolean hasSelect = false;
	private List<CityGroups.CityGroup> groupList = new ArrayList<CityGroups.CityGroup>();
	
	private Animation upAnimation,downAnimation;
	private RelativeLayout rl_date;
	private RelativeLayout rl_tips;
	private TextView tv_tips;
	
	private RelativeLayout airContentArea;
	private Button btnAirSearch;

	//单程往返
	private RelativeLayout rl_Dancheng,rl_Wangfan;
	private TextView tv_dancheng,tv_wangfan;
	private ImageView iv_dancheng,iv_wangfan;
	

	/**
	 * Records which picker was opened last: "depart" or "arrive". Any other value, including the
	 * initial empty string, makes onResume give a returned city to the arrival side.
	 */
	private String cityselect = "";
	
	/**
	 * Holds 0 while rl_dancheng is the chosen mode and 1 after rl_wangfan is chosen. It is sent to
	 * the list screen as the string "0" or "1" under ifreturn.
	 */
	private int isoneway = 0;//是否往返
	/**
	 * Both start empty and are filled only in onResume. Their names are compared before a search
	 * is allowed.
	 */
	private CityModel departCityModel = new CityModel();
	private CityModel arrivalCityModel = new CityModel();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airpointcompute);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is null after every consume here and after back or destroy, so a resume with
		// nothing newly set leaves both cities unchanged.
		if(CityListData.cityModel != null)
		{
			// The first test is implied by the second. For example, cityselect "arrive" or "" both
			// fall to the else branch and fill the arrival city.
			if(!cityselect.equals("") && cityselect.equals("depart"))
			{
				departCityModel.setCityName(CityListData.cityModel.getCityName());
				departCityModel.setId(CityListData.cityModel.getId());
				tv_DepartCitySelect.setText(departCityModel.getCityName());
			}else{
				arrivalCityModel.setCityName(CityListData.cityModel.getCityName());
				arrivalCityModel.setId(CityListData.cityModel.getId());
				tv_ArriveCitySelect.setText(arrivalCityModel.getCityName());
			}
			refreshAirSearchBtnBg();
			// Used up, so backing out of the next picker changes neither city.
			CityListData.cityModel = null;
		}
	}
	
	@Override
	public void initViews() {
		mBtnBack = (ImageButton) findViewById(R.id.btn_left);
		mBtnBack.setOnClickListener(this);
		
		rl_Dancheng = (RelativeLayout)findViewById(R.id.rl_dancheng);
		rl_Dancheng.setOnClickListener(this);
		rl_Wangfan = (RelativeLayout)findViewById(R.id.rl_wangfan);
		rl_Wangfan.setOnClickListener(this);
		tv_dancheng = (TextView)findViewById(R.id.tv_dancheng);
		tv_wangfan = (TextView)findViewById(R.id.tv_wangfan);
		iv_dancheng = (ImageView)findViewById(R.id.iv_danchengline);
		iv_wangfan = (ImageView)findViewById(R.id.iv_wangfanline);

		departCitySelect =(LinearLayout) findViewById(R.id.departcityselect);
		departCitySelect.setOnClickListener(this);
		arriveCitySelect = (LinearLayout) findViewById(R.id.arrivalcityselect);
		arriveCitySelect.setOnClickListener(this);

		tv_DepartCitySelect = (TextView) findViewById(R.id.tv_departcityselect);
		tv_ArriveCitySelect = (TextView) findViewById(R.id.tv_arrivecityselect);
		
		rl_Header = (RelativeLayout) findViewById(R.id.header);
		rl_Header.setBackgroundResource(R.drawable.computeairbg);
		
		btnAirSearch = (Button) findViewById(R.id.btairsearch);
		btnAirSearch.setOnClickListener(this);
		// This call must come after setOnClickListener, which makes the button clickable. It then
		// turns clickability back off while either label still reads the placeholder.
		refreshAirSearchBtnBg();
		
		animationTop = (RelativeLayout) findViewById(R.id.top);
		animationTop.setOnClickListener(this);
		upAnimation = AnimationUtils.loadAnimation(this, R.anim.intent_up);
		// The two listeners keep animationTop in step with the animations. It is hidden as soon as
		// the down animation starts and shown again only when the up animation ends.
		upAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationTop.setVisibility(View.VISIBLE);
			}
		});

		downAnimation = AnimationUtils.loadAnimation(this, R.anim.intent_down);
		downAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animationTop.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
	}

	@Override
	protected void initData() {

	}
	
	@Override
	public void onBackPressed() {
		// Clearing the shared city before leaving stops the next instance of this screen from
		// applying a pending pick on its first resume.
		CityListData.cityModel = null;
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		CityListData.cityModel = null;
		super.onDestroy();
	}
	
	private void refreshAirSearchBtnBg() {
		// The check compares against the literal placeholder text, so any other label text, even
		// an empty one, counts as a chosen city.
		if("选择城市".equals(tv_DepartCitySelect.getText().toString())
				|| "选择城市".equals(tv_ArriveCitySelect.getText().toString())) {
			btnAirSearch.setClickable(false);
			btnAirSearch.setBackgroundResource(R.drawable.bg_button_gray_round);
			
		} else {
			btnAirSearch.setClickable(true);
			btnAirSearch.setBackgroundResource(R.drawable.bg_button_orange_round);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_dancheng:
			// The switch acts only when the mode actually changes, so tapping the active mode
			// reloads no colors or images.
			if(isoneway != 0)
			{
				isoneway = 0;
				tv_dancheng.setTextColor(getResources().getColor(R.color.orange));
				tv_wangfan.setTextColor(getResources().getColor(R.color.gray));
                iv_dancheng.setImageResource(R.drawable.arrows_orange);
                iv_wangfan.setImageResource(R.drawable.arrows_gray);
			}
			break;
		case R.id.rl_wangfan:
			if(isoneway == 0)
			{
				tv_dancheng.setTextColor(getResources().getColor(R.color.gray));
				tv_wangfan.setTextColor(getResources().getColor(R.color.orange));
                iv_dancheng.setImageResource(R.drawable.arrows_gray);
                iv_wangfan.setImageResource(R.drawable.arrows_orange);
                isoneway = 1;
			}
			break;
		case R.id.departcityselect:
			// The analytics label differs only by mode. The event is logged even when the city
			// list is not ready and no picker opens.
			if(isoneway==0){
				TCAgent.onEvent(this, "查询", "航空积分-单程-出发城市");
			}else{
				TCAgent.onEvent(this, "查询", "航空积分-往返-出发城市");
			}
			// Until CityListData.isReadDataFinish is true, the tap does nothing beyond logging the
			// event, and cityselect keeps its old value.
			if(CityListData.isReadDataFinish)
			{
				cityselect = "depart";
				Intent intent = new Intent(mContext, CitySelectActivity.class);
				intent.putExtra("groupid", "air");
				intent.putExtra("brand", "");
				startActivity(intent);
				overridePendingTransition(R.anim.intent_up, 0);
			}
			break;
		case R.id.arrivalcityselect:
			if(isoneway==0){
				TCAgent.onEvent(this, "查询", "航空积分-单程-到达城市");
			}else{
				TCAgent.onEvent(this, "查询", "航空积分-往返-到达城市");
			}
			if(CityListData.isReadDataFinish)
			{
				cityselect = "arrive";
				Intent intent = new Intent(mContext, CitySelectActivity.class);
				intent.putExtra("brand", "");
				intent.putExtra("groupid", "air");
				startActivity(intent);
				overridePendingTransition(R.anim.intent_up, 0);
			}
			break;
		case R.id.btairsearch:
			// This is reached only when the button is clickable, that is, when both cities are
			// picked. If the same city name is picked for both sides, a toast is shown instead of
			// opening the list.
			if(!departCityModel.getCityName().equals(arrivalCityModel.getCityName())){
				Intent intentAir = new Intent(this,AirExchangeListActivity.class);
				intentAir.putExtra("departCity", departCityModel.getId());
				intentAir.putExtra("departCityName", departCityModel.getCityName());
				intentAir.putExtra("arrivalCity", arrivalCityModel.getId());
				intentAir.putExtra("arrivalCityName", arrivalCityModel.getCityName());
				// Appending an empty string turns 0 or 1 into "0" or "1".
				intentAir.putExtra("ifreturn", isoneway+"");
				startActivity(intentAir);
			}else{
				showToast("出发城市和到达城市不能相同哦！");
			}
			break;
		default:
			break;
		}
	}

}
