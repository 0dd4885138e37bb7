/*
 * Shows a hotel group membership card's points under two tabs: a stay-progress chart with one page
 * per stay target, and a list of point changes, both first filled from intent extras. The refresh
 * button sends a card verification request. If the reply carries a check-code picture, an inline
 * panel asks for the code and resubmits the verification with it; otherwise the points and stays
 * are fetched. Network callbacks store the reply in the activity's fields, copy it onto the card
 * returned by CardPackageFragment.openedCard(), and post messages to CouponHandler, which redraws
 * views and shows or hides the progress dialog. The isChart flag is the shared state that picks
 * the visible tab, the request type sent and which fields a reply replaces.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.CricleViewPageAdater;
import com.bravanor.kazhu.activity.adapter.PointHistoryAdapter;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.BindCard;
import com.bravanor.kazhu.net.json.GroupPointsStayinfos;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.DrawCircleView;
import com.bravanor.kazhu.widget.DrawColorCircle;
import com.bravanor.kazhu.widget.NoSlideViewPage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Handles every click for the title bar, tabs, exchange row and check-code panel, so onClick below
 * is the single dispatch point for user actions.
 */
public class GroupPointActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes understood by CouponHandler; callbacks send these instead of touching views
	 * directly.
	 */
	private static final int HANDLER_REFRESH_CHART = 1;
	private static final int HANDLER_REFRESH_CHANGE = 2;
	private static final int HANDLER_SHOW_PROGRESS = 3;
	private static final int HANDLER_DISMISS_PROGRESS = 4;
	private static final int HANDLER_CHECK_PIC = 5;
	private static final int REFRESH_CODE = 6;

	/**
	 * Read by onClick to choose the "point" or "change" request type, and read again by
	 * GetGroupPointsStayinfosCallback and CouponHandler when a reply arrives.
	 */
	private boolean isChart;// 当前显示历史记录或是波形图
	private Button btnPointHis, btnPointChart; // 历史记录、波形图切换按钮
	private RelativeLayout rlHistroyHeader, rlChartHeader;
	
	
	
	private ImageButton mBtnBack = null;
	private ImageButton mBtnRefresh = null;
	/**
	 * Created in onCreate with the no-argument Handler constructor, so it delivers messages on the
	 * thread that ran onCreate, where the views may be changed.
	 */
	private CouponHandler mHandler = null;
	/**
	 * Starts as an unshown dialog; the first HANDLER_SHOW_PROGRESS finds it not showing and
	 * replaces it with the dialog from ProgressUtils.
	 */
	private ProgressDialog progress;

	// 历史记录
	private LinearLayout llNoConent;
	private RelativeLayout rlListview;
	private TextView noContentTips;
	private PointHistoryAdapter madAdapter;
	private PullToRefreshListView listview;
	
	// 波形图
	private RelativeLayout lrPointChart;
	private ImageView groupIcon;
	private DrawColorCircle mGroupiconBg;
	private TextView tvPoint,tvExchange_num,tvExchange_name,tvMemberName,tvcardlevel,tvCardNo;
	private RelativeLayout rl_Exchange;
	private RelativeLayout mLayoutChecknum;

	private ImageView mCheckpic;
	private EditText mChecknum;
	private Button mbtnSure;
	private Button mbtnCancel;	
	private Button mbtnSeeClear;
	/**
	 * Set by VerifyCardCallback before it posts HANDLER_CHECK_PIC, which then loads this URL into
	 * mCheckpic.
	 */
	private String mPicurl;
	private LinearLayout ll_ShowDots,ll_UpgradeInfo;
	private NoSlideViewPage circleViewPage;
	private RelativeLayout circleRela;
	private ImageButton circleleft, circleright;
	//服务器获取数据
	private HotelGroups.CardPoint mCardPoint;
	private HotelGroups.Stay mStay;
	private List<HotelGroups.Change> changeList;
	
	LayoutInflater li;
	private String mId;
	private String tel;
	private String mColor;
	private String mCardimage;
	/**
	 * Only the value "1" counts as supported in refreshContent; any other value, null included,
	 * picks the other empty-state message.
	 */
	private String If_supportpointschange;
	private TextView tv_savelevelvalue,tv_uplevelvalue;
	/**
	 * Holds the text views of one chart page; for a page inflated from adapter_circle_all every
	 * field stays null.
	 */
	private class CircleViewHold {
		TextView 
		checkin_num,
		Relegation_num,
		upgrade_num,
		upgrade_percent,
		percent_max;
	}

	/**
	 * Parallel to the pages built in refreshChart: entry i belongs to page i, and the list is
	 * cleared before each rebuild.
	 */
	private ArrayList<CircleViewHold> viewHolds = new ArrayList<CircleViewHold>();
	/**
	 * Reads the card's stay targets, point data, change list, starting tab and group id, phone,
	 * color and card image from the intent before the layout is set, so the view setup that
	 * follows can use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new CouponHandler();
		mStay = (HotelGroups.Stay) getIntent().getSerializableExtra("stay");
		mCardPoint = (HotelGroups.CardPoint) getIntent().getSerializableExtra("cardpoint");
		changeList = (List<HotelGroups.Change>) getIntent().getSerializableExtra("changes");
		isChart = getIntent().getBooleanExtra("isChart", false);
		mId = getIntent().getStringExtra("mid");
		tel = getIntent().getStringExtra("tel");
		mColor = getIntent().getStringExtra("color");
		mCardimage = getIntent().getStringExtra("cardimage");
		If_supportpointschange = getIntent().getStringExtra("If_supportpointschange");
		li = LayoutInflater.from(this);
		setContentView(R.layout.activity_point_history_chart);
	
		progress=new ProgressDialog(this);
		progress.setMessage("验证中···");
		progress.setCancelable(false);
	}

	@Override
	public void initViews() {
		// title
		mBtnBack = (ImageButton) findViewById(R.id.btn_left);
		mBtnBack.setOnClickListener(this);
		mBtnRefresh = (ImageButton) findViewById(R.id.btn_right);
		mBtnRefresh.setOnClickListener(this);
		// tab
		btnPointHis = (Button) findViewById(R.id.btn_tab_pointhis);
		btnPointHis.setOnClickListener(this);
		btnPointChart = (Button) findViewById(R.id.btn_tab_pointchart);
		btnPointChart.setOnClickListener(this);
		// The history header stays hidden whichever tab is showing; nothing here makes it visible
		// again.
		rlHistroyHeader = (RelativeLayout)findViewById(R.id.rl_histroy_header);
		rlHistroyHeader.setVisibility(View.GONE);
		rlChartHeader = (RelativeLayout)findViewById(R.id.rl_chart_header);
		// group color background
		mGroupiconBg = (DrawColorCircle)findViewById(R.id.groupiconbg);
		mGroupiconBg.setPaintColor(ResourceUtil.praseColor(mColor));
		groupIcon=(ImageView) findViewById(R.id.groupicon);
		mImageLoader.displayImage(mCardimage, groupIcon);
		tvPoint = (TextView) findViewById(R.id.points);
		rl_Exchange = (RelativeLayout)findViewById(R.id.rl_exchange);
		rl_Exchange.setOnClickListener(this);
		tvExchange_num = (TextView) findViewById(R.id.exchange_num);
		tvExchange_name = (TextView) findViewById(R.id.exchange_name);
		tvMemberName = (TextView) findViewById(R.id.tv_memberName);
		tvcardlevel = (TextView) findViewById(R.id.tv_cardlevel);
		tvCardNo = (TextView) findViewById(R.id.tv_cardNo);
	
		// content view
		llNoConent = (LinearLayout)findViewById(R.id.ll_nocontent);
		noContentTips = (TextView)findViewById(R.id.tv_nocontent);
		lrPointChart = (RelativeLayout)findViewById(R.id.rl_pointchart);
		rlListview = (RelativeLayout)findViewById(R.id.layout_content_listview);
		listview = (PullToRefreshListView) findViewById(R.id.point_history_listview);
		circleRela=(RelativeLayout) findViewById(R.id.pointchart_circle_rela);
		circleViewPage = (NoSlideViewPage) findViewById(R.id.pointviewpage);
		circleleft = (ImageButton) findViewById(R.id.viewpage_left);
		circleright = (ImageButton) findViewById(R.id.viewpage_right);
		ll_ShowDots = (LinearLayout) findViewById(R.id.showImagesDot);
		// Sets the dot count from the intent's stays before any pages exist; refreshChart sets it
		// again once it has built the pages.
		if(mStay != null && mStay.getStayinfos()!= null){
			circleViewPage.setImageButton(circleleft, circleright, ll_ShowDots);
			circleViewPage.setDotCount(mStay.getStayinfos().size());
		}else{
			circleViewPage.setImageButton(circleleft, circleright, ll_ShowDots);
			circleViewPage.setDotCount(0);
		}
		 
		ll_UpgradeInfo=(LinearLayout) findViewById(R.id.ll_upgradeinfo);
		tv_savelevelvalue = (TextView) findViewById(R.id.savelevelvalue);
		tv_uplevelvalue = (TextView) findViewById(R.id.uplevelvalue);
		//刷新验证码
		mLayoutChecknum=(RelativeLayout)findViewById(R.id.refresh_checknum);	
		mCheckpic=(ImageView)findViewById(R.id.iv_checknum);
		mChecknum=(EditText)findViewById(R.id.etchecknum);
		mbtnSure =(Button)findViewById(R.id.bt_sure_checknum);
		mbtnSure.setOnClickListener(this);
		mbtnCancel=(Button)findViewById(R.id.bt_cancel_checknum);
		mbtnCancel.setOnClickListener(this);
		mbtnSeeClear=(Button)findViewById(R.id.bt_cantseeclear);
		mbtnSeeClear.setOnClickListener(this);	
	
		// Applies the starting tab from the intent to the tab buttons and to which content area is
		// visible.
		refreshTopBtn();
		refreshContent();
	}

	/**
	 * The list adapter is made here only when the intent supplied at least one change; otherwise
	 * CouponHandler creates it after the first non-empty refresh.
	 */
	@Override
	protected void initData() {
		if(changeList!=null&&changeList.size()>0){
			madAdapter=new PointHistoryAdapter(mContext, changeList);
			listview.setAdapter(madAdapter);
		}	
		refreshChart();
		
	}

	/**
	 * Swaps text colors and backgrounds so the selected tab is white on orange and the other is
	 * gray.
	 */
	private void refreshTopBtn(){
		if(isChart){
			btnPointChart.setTextColor(ResourceUtil.getColor(R.color.white));
			btnPointHis.setTextColor(ResourceUtil.getColor(R.color.gray));
			btnPointChart.setBackgroundResource(R.drawable.pointchartorange);
			btnPointHis.setBackgroundResource(R.drawable.pointbggray);
		}else{
			btnPointChart.setTextColor(ResourceUtil.getColor(R.color.gray));
			btnPointHis.setTextColor(ResourceUtil.getColor(R.color.white));
			btnPointChart.setBackgroundResource(R.drawable.pointchartgray);
			btnPointHis.setBackgroundResource(R.drawable.pointbgorange);
		}
	}
	/**
	 * The first branch picks the content area; the second decides whether the empty-state view
	 * covers it and which message it shows for the current tab.
	 */
	private void refreshContent(){
		if(isChart){
			lrPointChart.setVisibility(View.VISIBLE);
			rlListview.setVisibility(View.GONE);
		}else{
			lrPointChart.setVisibility(View.GONE);
			rlListview.setVisibility(View.VISIBLE);
		}
		if(!isChart){
			if(changeList != null && changeList.size() > 0){
				llNoConent.setVisibility(View.GONE);
			}else{
				llNoConent.setVisibility(View.VISIBLE);
				if("1".equals(If_supportpointschange))//1为支持
					{noContentTips.setText("暂无积分历史可查询");
				}else{
					noContentTips.setText( "亲，该集团暂不支持该功能，卡卡正在努力中，敬请期待");
			    
				}
			}
		}else{
			// With no stay targets on the chart tab, the unsupported-feature message is shown
			// regardless of If_supportpointschange.
			if(mStay != null && mStay.getStayinfos() != null && mStay.getStayinfos().size() > 0){
				llNoConent.setVisibility(View.GONE);
				
			}else{
				llNoConent.setVisibility(View.VISIBLE);
				noContentTips.setText("亲，该集团暂不支持该功能，卡卡正在努力中，敬请期待");
			}
		}
	}	
		
	/**
	 * Rebuilds every chart page from mStay and hands them to a new pager adapter, so it can be
	 * called again after a refresh without keeping stale pages.
	 */
	private void refreshChart(){
		if(mCardPoint != null){
			tvPoint.setText(mCardPoint.getPoints());
			tvMemberName.setText(mCardPoint.getHolder_name());
			tvcardlevel.setText(mCardPoint.getCardlevel());
			tvCardNo.setText(mCardPoint.getCardno());
		}
		
		List<View> list = new ArrayList<View>();
		viewHolds.clear();
		if(mStay != null && mStay.getStayinfos()!= null){
			for (int i = 0; i < mStay.getStayinfos().size(); i++) {
				CircleViewHold viewHold = new CircleViewHold();
				View v;
				// A target whose keep-level and upgrade counts are both "0" gets the plain
				// adapter_circle_all page with nothing bound. A count that is not an integer makes
				// Integer.parseInt throw NumberFormatException out of this method.
				if (Integer.parseInt(mStay.getStayinfos().get(i).getSavegrade_num()) == 0 &&
						Integer.parseInt(mStay.getStayinfos().get(i).getUpgrade_num()) == 0) {
					v = li
							.inflate(R.layout.adapter_circle_all, null);
				} else {
					v = li.inflate(
							R.layout.adapter_circle, null);
					viewHold.checkin_num = (TextView) v
							.findViewById(R.id.checkin_num);
					viewHold.checkin_num.setText(mStay.getStayinfos().get(i)
							.getStayed_num());
					TextView checkin_title = (TextView) v
							.findViewById(R.id.checkin_title);
					checkin_title.setText(mStay.getStayinfos().get(i)
							.getStayed_name());
					TextView checkin_typename = (TextView) v
							.findViewById(R.id.checkin_typename);
					checkin_typename.setText(mStay.getStayinfos().get(i)
							.getType_name());
					TextView checkin_unit1 = (TextView) v
							.findViewById(R.id.checkin_unit);
					TextView checkin_unit2 = (TextView) v
							.findViewById(R.id.checkin_unit2);
					TextView checkin_unit3 = (TextView) v
							.findViewById(R.id.checkin_unit3);
	
					checkin_unit1.setText(mStay.getStayinfos().get(i).getUnit());
					checkin_unit2.setText("("
							+ mStay.getStayinfos().get(i).getUnit() + ")");
					checkin_unit3.setText("("
							+ mStay.getStayinfos().get(i).getUnit() + ")");
					viewHold.Relegation_num = (TextView) v
							.findViewById(R.id.Relegation_num);
					viewHold.Relegation_num.setText(mStay.getStayinfos().get(i)
							.getSavegrade_num());
					TextView savegrade_name = (TextView) v
							.findViewById(R.id.savegrade_name);
					savegrade_name.setText(mStay.getStayinfos().get(i)
							.getSavegrade_name());
					viewHold.upgrade_num = (TextView) v
							.findViewById(R.id.upgrade_num);
					viewHold.upgrade_num.setText(mStay.getStayinfos().get(i)
							.getUpgrade_num());
					TextView upgrade_name = (TextView) v
							.findViewById(R.id.upgrade_name);
					upgrade_name.setText(mStay.getStayinfos().get(i)
							.getUpgrade_name());
					viewHold.upgrade_percent = (TextView) v
							.findViewById(R.id.upgrade_percent);
					TextView present_name = (TextView) v
							.findViewById(R.id.present_name);
	
					viewHold.percent_max = (TextView) v
							.findViewById(R.id.percent_max);
	
					DrawCircleView circle = (DrawCircleView) v
							.findViewById(R.id.drawCircleView1);
					// Passes stayed, keep-level and upgrade counts as ints; for example "5", "10",
					// "20" become setNum(5, 10, 20).
					circle.setNum(Integer.parseInt(mStay.getStayinfos().get(i)
							.getStayed_num()), Integer.parseInt(mStay
							.getStayinfos().get(i).getSavegrade_num()), Integer
							.parseInt(mStay.getStayinfos().get(i)
									.getUpgrade_num()));
					// Hands the page's text views to the circle view, which is also given
					// upgrade_percent and percent_max, two fields this method leaves unset.
					circle.setTexts(viewHold.checkin_num,
							viewHold.upgrade_percent, viewHold.Relegation_num,
							viewHold.upgrade_num, viewHold.percent_max);
				}
				viewHolds.add(viewHold);
				list.add(v);
			}
		
			// The right arrow only appears when there is a second page to move to; with 3 targets
			// there are 3 pages, 3 dots and a visible arrow, with 1 target the arrow is invisible.
			if (mStay.getStayinfos().size() > 1) {
				circleright.setVisibility(android.view.View.VISIBLE);
			} else {
				circleright.setVisibility(android.view.View.INVISIBLE);
			}
			circleViewPage.setDotCount(mStay.getStayinfos().size());
			circleViewPage.setAdapter(new CricleViewPageAdater(list));
		}
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back closes the activity without any further step.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		L.e("onClick:"+v.getId());
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:// 刷新
				// In experience login no request is sent; the user only sees the experience
				// notice.
				if (LoginActivity.isExperienceLogin) {
					showExperienceText();
				} else {
					// The request type follows the tab being shown: "point" for the chart,
					// "change" for the history.
					if (isChart) {						
						mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "验证中...").sendToTarget();
						new HotelApi().verifyCard(mId, "point", new VerifyCardCallback());					
					} else {
						mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "刷新中...").sendToTarget();
						new HotelApi().verifyCard(mId, "change", new VerifyCardCallback());					
					}
				}
				break;
			// Asks for a new check-code picture for this group; mId must be numeric or
			// Integer.parseInt throws here.
			case R.id.bt_cantseeclear:// 看不清
				mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "获取中...").sendToTarget();
				new HotelApi().getCardRefreshCode(Integer.parseInt(mId), new GetCardRefreshCode());		
				break;
			case R.id.bt_cancel_checknum : //取消校验码取消按钮
				mLayoutChecknum.setVisibility(View.GONE);
				break;
			case R.id.bt_sure_checknum://校验码提交按钮
				// Only a completely empty field is refused; a code made of spaces is still sent.
				if("".equals(mChecknum.getText().toString())) {
					showToast("验证码不能为空!");
				}else {
					if (isChart) {
						mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "验证中...").sendToTarget();
						new HotelApi().verifyCard(mId, mChecknum.getText().toString(),"point", new VerifyCardCallback());						
					} else {
						mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "刷新中...").sendToTarget();
						new HotelApi().verifyCard(mId, mChecknum.getText().toString(),"change", new VerifyCardCallback());
					}
					// The panel is hidden as soon as the code is sent; if the server wants another
					// code, VerifyCardCallback shows it again with a cleared field.
					mLayoutChecknum.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_tab_pointhis:
				Log.i("fsdfasdsssss", "fdasfdsfssfd");
				// Tab clicks only redraw when the tab actually changes, so tapping the selected
				// tab does nothing.
				if (isChart) {
					isChart = false;
					refreshTopBtn();
					refreshContent();
				}
				break; 
			case R.id.btn_tab_pointchart:		
				if (!isChart) {
					isChart = true;
					refreshTopBtn();
					refreshContent();
				}
				break;
			case R.id.rl_exchange:
				Intent intent=new Intent(GroupPointActivity.this,ExchangeListActivity.class);
				intent.putExtra("GroupId", mId);
				// The exchange list asks for one night this month in the picked city, if any.
				intent.putExtra("GroupName", getIntent().getStringExtra("groupname"));
				intent.putExtra("Num", "1");
				// Calendar.MONTH counts from 0, so 1 is added: in March it returns 2 and "3" is
				// sent.
				intent.putExtra("Month", String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1));
				// With no city chosen the extra is an empty string rather than null.
				intent.putExtra("City_Id", CityListData.cityModel == null ? "" : CityListData.cityModel.getId());
				intent.putExtra("tel", tel);
				startActivity(intent);
				break;
		}
	}
	

	/**
	 * Result of a verification, with or without a code. An empty pic means no code is needed and
	 * the data fetch starts; any other value, null included, opens the check-code panel.
	 */
	class VerifyCardCallback extends ApiRequestImpl<BindCard> {
		@Override
		public TypeReference<BindCard> getTypeReference() {
			return new TypeReference<BindCard>() {
			};
		}
	
		@Override
		public void onSuccess(BindCard response) {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			mPicurl=response.getPic();
			if(!"".equals(mPicurl)){
				mHandler.sendEmptyMessage(HANDLER_CHECK_PIC);
			}else {
				// The progress dialog dismissed just above is shown again for the follow-up fetch.
				mHandler.obtainMessage(HANDLER_SHOW_PROGRESS, "刷新中...").sendToTarget();
				new HotelApi().getGroupPointsStayinfos(mId, new GetGroupPointsStayinfosCallback());				
			} 
			
		}
	
		@Override
		public void onFailed(String message) {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			String msg = TextUtils.isEmpty(message) ? getString(R.string.card_details_getpoint_error) : message;
			Utils.showErrorDialog(GroupPointActivity.this.mContext, mHandler, msg);		
		}
	}
	
	/**
	 * Final step of a refresh: stores the fetched points, stays or changes and posts the redraw
	 * message for the current tab.
	 */
	class GetGroupPointsStayinfosCallback extends ApiRequestImpl<GroupPointsStayinfos> {
		@Override
		public TypeReference<GroupPointsStayinfos> getTypeReference() {
			return new TypeReference<GroupPointsStayinfos>() {
			};
		}
	
		/**
		 * The branch keys on isChart as it is when the reply arrives, not when the request was
		 * sent. Switching tabs while a refresh is in flight stores the reply as the other tab's
		 * data. A null response leaves the stored data as it is.
		 */
		@Override
		public void onSuccess(GroupPointsStayinfos response) {
			// Sets a static flag on CardHotelDetailsActivity to record that a points refresh
			// happened.
			CardHotelDetailsActivity.addPointRefreshCardpacket = true;
			if(response !=null && isChart){
				mCardPoint = response.getCardpoint();
				mStay = response.getStay();
			}else if(response != null){
				changeList = response.getChanges();
			}
			//如果点过刷新需要本地保留 mCardPointdata;
			HotelGroups.HotelGroup hotel = CardPackageFragment.openedCard();
			// When a card is open, the fresh data is copied onto it for the same tab as the fields
			// updated above.
			if (hotel != null) {
				if(isChart){
					hotel.setCardpoint(mCardPoint);
					hotel.setStay(mStay);
				}else{
					hotel.setChanges(changeList);
				}
			}
			
			// The progress is dismissed before the redraw message is posted, so the handler
			// processes them in that order.
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			if(isChart){
				mHandler.sendEmptyMessage(HANDLER_REFRESH_CHART);
			}else{
				mHandler.sendEmptyMessage(HANDLER_REFRESH_CHANGE);
			}
		}
	
		@Override
		public void onFailed(String message) {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			String msg = TextUtils.isEmpty(message) ? getString(R.string.card_details_getpoint_error) : message;
			Utils.showErrorDialog(GroupPointActivity.this.mContext, mHandler, msg);		
		}
	}
	/**
	 * 按钮 看不清  获取刷新验证码
	 */
	class GetCardRefreshCode extends ApiRequestImpl<BindCard> {
		@Override
		public TypeReference<BindCard> getTypeReference() {
			return new TypeReference<BindCard>() {
			};
		}

		@Override
		public void onSuccess(BindCard response) {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);

			mHandler.obtainMessage(REFRESH_CODE, response.getPic())
				.sendToTarget();
		}

		@Override
		public void onFailed(String message) {
			// A failure keeps the old picture and reports with a fixed message instead of the
			// server's.
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			Utils.showErrorDialog(GroupPointActivity.this.mContext, mHandler, "刷新验证码失败");
		}

	}
	
	/**
	 * Every view change requested by the callbacks runs through here, one message at a time, on
	 * the handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	class CouponHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_CHART:
				refreshChart();
				refreshContent();
				break;
			case HANDLER_REFRESH_CHANGE:
				// Skipped when the history tab is not showing or the new list is empty. An empty
				// reply therefore leaves the old rows in place, under the empty-state view.
				if(!isChart&&changeList!=null&&changeList.size()>0){
					// the adapter is only created in initData when the first list was not empty
					if (madAdapter == null) {
						madAdapter = new PointHistoryAdapter(mContext, changeList);
						listview.setAdapter(madAdapter);
					} else {
						madAdapter.setChanges(changeList);
					}
				}
				refreshContent();
				break;
			// If a dialog is already showing, only its text changes, so back-to-back requests
			// share one dialog; the empty-text fallback applies only when a new dialog is created.
			case HANDLER_SHOW_PROGRESS:
				String tips = (String) msg.obj;
				if (progress != null && progress.isShowing()) {
					progress.setMessage(tips);
				} else {
					if (TextUtils.isEmpty(tips)) {
						tips = mContext.getString(R.string.operating);
					}
					progress =ProgressUtils.showProgressDialog(mContext, tips, false);
				}
				break;
			// Dismissing a dialog that is not showing has no effect, so this is sent freely on
			// both success and failure paths.
			case HANDLER_DISMISS_PROGRESS:
				if (progress != null){
					progress.dismiss();
				}
				break;
			// Opens the check-code panel with an empty input and loads the picture URL stored by
			// VerifyCardCallback.
			case HANDLER_CHECK_PIC :
				mLayoutChecknum.setVisibility(View.VISIBLE);	
				mChecknum.setText("");
				mImageLoader.displayImage(mPicurl, mCheckpic);
				break;	
			// Unlike HANDLER_CHECK_PIC, this keeps the typed text and only swaps the picture.
			case REFRESH_CODE:
				String pic = (String) msg.obj;
				mImageLoader.displayImage(pic, mCheckpic);
				break;
			}

		}
	}
}
