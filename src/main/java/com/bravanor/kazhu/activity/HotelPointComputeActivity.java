/*
 * Lets the user pick a hotel group, a city, a month and a number of nights, then starts
 * ExchangeListActivity with those choices as string extras. The chosen city lives in the static
 * CityListData.cityModel, which is read on every resume and cleared when the screen is left or
 * destroyed. Tapping the group icon requests the city's group list through HotelApi.
 * SyncCardsCallback passes the result to myHandler, which hides the progress view and fills or
 * closes the brand panel. The brand panel and the month panel slide in with one shared up
 * animation and slide out with one shared down animation. The search button only becomes usable
 * once both a group and a city are chosen.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.GridViewBrandAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.CityGroups;
import com.bravanor.kazhu.net.json.CityModel;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.DrawColorCircle;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HotelPointComputeActivity extends BaseActivity implements View.OnClickListener
{
    private ImageButton mBtnBack = null;
    private RelativeLayout rl_CitySelect,rl_BrandSelect,hotelContentArea,animationTop;
    private RelativeLayout rl_Header,rl_date,progressLayout;
    private TextView tv_CitySelect,brandtips,tv_selectMonth,checkInDays,tv_tips;
    private Button btSearch;
    private ImageButton plus,minus;
    private GridViewBrandAdapter adapter;
    /**
     * Number of nights, kept between 1 and 10 by the minus and plus buttons. It starts from
     * whatever integer the layout puts in the days text.
     */
    private int days;
    /**
     * A static flag, so its value outlives this instance. It is set on the first group pick and
     * reset on back-out and on destroy.
     */
    public static boolean isDescShow=false;
    private GridView gridView;
    private ImageView iv_select,iv_close,iv_dateSelectArraw,mClosedate,shield;
    private ImageView jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec;
    private LinearLayout ll_Dateselect;
    private DrawColorCircle groupIconBg;
    private String month,cityId;
    private ImageView locatePop; 
    private Animation upAnimation,downAnimation;
    /**
     * True once a group has been picked from the list. refreshSearchBtnBg needs this together with
     * a chosen city.
     */
    private boolean hasSelect=false;
    private int prepoision=0;
    private ListView listview,lv_group;
    /**
     * Replaced by each successful group request. List positions index into it, so it must match
     * what the adapter currently shows.
     */
    private List<CityGroups.CityGroup> groupList=new ArrayList<CityGroups.CityGroup>();
    private myHandler handler;
    private RelativeLayout rl_tips;
    private CityGroups.CityGroup groupSelected ;
    private String cityselect = "";
    /**
     * Message codes that myHandler.handleMessage switches on.
     */
    private static final int HANDLER_PRPGRESS_DISMISS = 1;
    private static final int HANDLER_REFRESH_VIEW = 2;
    private static final int HANDLER_NO_GROUP = 3;
    private static final int HANDLER_CLOSE_SELECT = 4;
    private int isoneway=0;
    private CityModel departCityModel = new CityModel();
    private CityModel arrivalCityModel = new CityModel();
    private Button btnAirSearch;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compute);
        handler = new myHandler();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // tv_CitySelect is assigned in initViews, so that must have run before this resume. A city
        // chosen on CitySelectActivity shows up here through the static model.
        if(CityListData.cityModel!=null){
            tv_CitySelect.setText(CityListData.cityModel.getCityName());
            refreshSearchBtnBg();
        }
    }
    @Override
    public void initViews(){
        mBtnBack =(ImageButton) findViewById(R.id.btn_left);
        mBtnBack.setOnClickListener(this);
        hotelContentArea=(RelativeLayout) findViewById(R.id.contentarea);
        rl_Header=(RelativeLayout)findViewById(R.id.header);
        rl_Header.setBackgroundResource(R.drawable.computehotelbg);
        rl_date=(RelativeLayout)findViewById(R.id.rl_date);
        rl_date.setOnClickListener(this);
        locatePop=(ImageView)findViewById(R.id.locatepop);
        iv_dateSelectArraw=(ImageView)findViewById(R.id.iv_dateselectarrow);

        tv_CitySelect=(TextView) findViewById(R.id.tv_cityselect);
        tv_CitySelect.setText("选择城市");
        tv_CitySelect.setOnClickListener(this);
        tv_selectMonth=(TextView)findViewById(R.id.tv_dateselect);
        // Calendar months count from 0, so March gives 2 and is shown as "3". The month sent to
        // the search therefore runs from 1 to 12.
        tv_selectMonth.setText(""+(Calendar.getInstance().get(Calendar.MONTH)+1));
        month=tv_selectMonth.getText().toString();
        minus=(ImageButton)findViewById(R.id.minuscount);
        minus.setOnClickListener(this);
        plus=(ImageButton)findViewById(R.id.addcount);
        plus.setOnClickListener(this);
        checkInDays=(TextView)findViewById(R.id.tv_days);
        // The layout must put an integer in this text, or parseInt throws NumberFormatException.
        days=Integer.parseInt(checkInDays.getText().toString());
        rl_CitySelect=(RelativeLayout)findViewById(R.id.rl_cityselect);
        rl_CitySelect.setOnClickListener(this);
        rl_BrandSelect=(RelativeLayout) findViewById(R.id.rl_brandselect);
        rl_BrandSelect.setOnClickListener(this);
        brandtips=(TextView)findViewById(R.id.brandtips);
        shield=(ImageView)findViewById(R.id.shield);
        progressLayout=(RelativeLayout)findViewById(R.id.rl_progress);
        rl_tips=(RelativeLayout)findViewById(R.id.rl_tips);
        rl_tips.setOnClickListener(this);
        tv_tips=(TextView)findViewById(R.id.tv_tips);
        listview=(ListView)findViewById(R.id.brandlistView);
        // adapter is still null here, so the list stays empty until addContent installs an adapter
        // built from fetched groups.
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                isDescShow=true;
                prepoision=position;
                // position comes from the list, which addContent builds from this same groupList.
                // A newer response replaces the list together with a fresh adapter.
                groupSelected=groupList.get(position);
                hasSelect=true;
                dismissBrandSection();
                
                if(groupSelected!=null){
                    // The colored circle behind the logo is widened to 70dp and painted in the
                    // group's color. The group's logo is then loaded into iv_select.
                    groupIconBg.setWidth(Utils.dip2px(70));
                    groupIconBg.setPaintColor(ResourceUtil.praseColor(groupSelected.getColor()));
                    mImageLoader.displayImage(groupSelected.getLogo(),iv_select);
                }
                // mId and groupName hold the pick for the search intent. The id is stored as its
                // decimal text.
                mId=new StringBuilder(String.valueOf(groupSelected.getId())).toString();
                groupName=groupSelected.getName();
                
                refreshSearchBtnBg();
            }
        });
        iv_select=(ImageView) findViewById(R.id.iv_groupselect);
        iv_select.setOnClickListener(this);
        groupIconBg=(DrawColorCircle)findViewById(R.id.groupiconbg);
        groupIconBg.setPaintColor(0);
        iv_close=(ImageView)findViewById(R.id.close);
        iv_close.setOnClickListener(this);
        ll_Dateselect=(LinearLayout)findViewById(R.id.ll_dateselect);
        ll_Dateselect.setOnClickListener(this);
        mClosedate=(ImageView)findViewById(R.id.closedate);
        mClosedate.setOnClickListener(this);

        btSearch=(Button)findViewById(R.id.btsearch);
        btSearch.setOnClickListener(this);
        refreshSearchBtnBg();
        animationTop=(RelativeLayout)findViewById(R.id.top);
        animationTop.setOnClickListener(this); 
        
        // When the up animation ends, the top area becomes visible again. The down animation hides
        // it as soon as it starts. Because both panels share these animations, the top area
        // follows whichever panel moved last.
        upAnimation=AnimationUtils.loadAnimation(this, R.anim.intent_up);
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
        
        downAnimation=AnimationUtils.loadAnimation(this, R.anim.intent_down);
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
                // Makes the month panel tappable again after it slides out. dismissDateSection and
                // the close cases turn this off before the animation starts.
                ll_Dateselect.setClickable(true);
            }
        });
        jan=(ImageView)findViewById(R.id.yue1);
        jan.setOnClickListener(this);
        feb=(ImageView)findViewById(R.id.yue2);
        feb.setOnClickListener(this);
        mar=(ImageView)findViewById(R.id.yue3);
        mar.setOnClickListener(this);
        apr=(ImageView)findViewById(R.id.yue4);
        apr.setOnClickListener(this);
        may=(ImageView)findViewById(R.id.yue5);
        may.setOnClickListener(this);
        jun=(ImageView)findViewById(R.id.yue6);
        jun.setOnClickListener(this);
        jul=(ImageView)findViewById(R.id.yue7);
        jul.setOnClickListener(this);
        aug=(ImageView)findViewById(R.id.yue8);
        aug.setOnClickListener(this);
        sep=(ImageView)findViewById(R.id.yue9);
        sep.setOnClickListener(this);
        oct=(ImageView)findViewById(R.id.yue10);
        oct.setOnClickListener(this);
        nov=(ImageView)findViewById(R.id.yue11);
        nov.setOnClickListener(this);
        dec=(ImageView)findViewById(R.id.yue12);
        dec.setOnClickListener(this);
    }
    
    @Override
    protected void initData(){
        
    }
    @Override
    public void onBackPressed() {

        // Back closes an open panel first, the brand panel taking priority over the month panel.
        // Only when neither is open does it reset the shared state and leave.
        if(rl_BrandSelect.getVisibility()==View.VISIBLE){
            rl_BrandSelect.setVisibility(View.GONE);
            rl_BrandSelect.startAnimation(downAnimation);
        }else if(ll_Dateselect.getVisibility()==View.VISIBLE){
            ll_Dateselect.setVisibility(View.GONE);
            ll_Dateselect.startAnimation(downAnimation);
        }else{
            isDescShow=false;
            // Clearing the static city stops the next visit to this screen from starting with this
            // visit's city.
            CityListData.cityModel=null;
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy(){
        isDescShow=false;
        CityListData.cityModel=null;
        super.onDestroy();
    }
    private void refreshSearchBtnBg(){
        // Search needs both a chosen group and a chosen city. Month and nights always have a
        // value: the month starts as the current one.
        if(hasSelect&&(CityListData.cityModel!=null)){
            btSearch.setClickable(true);
            btSearch.setBackgroundResource(R.drawable.bg_button_orange_round);
        }else{
            btSearch.setClickable(false);
            btSearch.setBackgroundResource(R.drawable.bg_button_gray_round);
        }
    }
    private void dismissDateSection(){
        ll_Dateselect.setVisibility(View.GONE);
        ll_Dateselect.startAnimation(downAnimation);  
        ll_Dateselect.setClickable(false);
    }
    private void dismissBrandSection(){
        rl_BrandSelect.setVisibility(View.GONE);
        rl_BrandSelect.startAnimation(downAnimation);
        rl_BrandSelect.setClickable(false);
        
    }
    /**
     * A null list, such as a response without groups, leaves the panel as it was. An empty list
     * shows the no-hotels tip in place of the list. Otherwise a new adapter replaces the old one.
     */
    private void addContent(){
        if(groupList!=null){
            if(groupList.size()==0){
                rl_tips.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText("您绑定会员卡的集团在这个城市没有酒店!");
            }
            else{
                adapter=new GridViewBrandAdapter(mContext,groupList,mImageLoader);
                rl_tips.setVisibility(View.GONE);
                tv_tips.setVisibility(View.GONE);
                listview.setAdapter(adapter);
                listview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Filled by the list click listener and read by the search case.
     */
    private String groupName,mId;
    
    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
        case R.id.btn_left:
            finish();
            break;
        case R.id.top:
            // Tapping the top area closes whichever panels are open; both may close in one tap.
            if(rl_BrandSelect.getVisibility()==View.VISIBLE){
                dismissBrandSection();
            }
            if(ll_Dateselect.getVisibility()==View.VISIBLE){
                dismissDateSection();
            }
            break;
        case R.id.btairsearch:      
            Intent intentAir = new Intent(this, AirExchangeListActivity.class);
            intentAir.putExtra("departCity", departCityModel.getId() );
            intentAir.putExtra("departCityName", departCityModel.getCityName() );
            intentAir.putExtra("arrivalCityName", arrivalCityModel.getCityName());
            intentAir.putExtra("arrivalCity", arrivalCityModel.getId());
            intentAir.putExtra("ifreturn", isoneway + "");
            startActivity(intentAir);
            break;
        case R.id.close:
        case R.id.rl_brandselect:
        case R.id.rl_tips:
            dismissBrandSection();  
            break;
        case R.id.rl_cityselect:
        case R.id.tv_cityselect:
        {
            // The city picker only opens once CityListData reports its data read. Before that, the
            // tap does nothing.
            if(CityListData.isReadDataFinish){
                TCAgent.onEvent(this,"查询","酒店积分-城市");
                Intent intent2 = new Intent(mContext, CitySelectActivity.class); 
                // Without a chosen group, the picker gets "default" as the group id and an empty
                // brand name.
                intent2.putExtra("groupid", groupSelected!=null ? groupSelected.getId() :"default");
                intent2.putExtra("brand", groupSelected!=null ? groupSelected.getName() : "");
                startActivity(intent2);
                overridePendingTransition(R.anim.intent_up, 0);
            }
        }
            break;
        case R.id.rl_date:
            TCAgent.onEvent(this,"查询","酒店积分-时间");
            ll_Dateselect.setVisibility(View.VISIBLE);
            ll_Dateselect.startAnimation(upAnimation);  
            break;
        case R.id.minuscount:
            // Example: from 2, a tap gives 1 and greys out minus. From 10, a tap gives 9 and
            // re-enables plus, which the add case had greyed out at 10.
            if(days>1){
                days--;
                checkInDays.setText(new StringBuilder(String.valueOf(days)).toString());
                if(days==1){
                    minus.setClickable(false);
                    minus.setBackgroundResource(R.drawable.daysminusgray);
                }
                if(days==9){
                    plus.setClickable(true);
                    plus.setBackgroundResource(R.drawable.daysadd);
                }
            }
            break;
        case R.id.addcount:
            // Example: from 1, a tap gives 2 and re-enables minus. From 9, a tap gives 10 and
            // greys out plus. At 10 the tap changes nothing.
            if(days<10){
                days++;
                if(days==2){
                    minus.setClickable(true);
                    minus.setBackgroundResource(R.drawable.daysminus);
                }else if(days==10){
                    plus.setClickable(false);
                    plus.setBackgroundResource(R.drawable.daysaddgray);
                }
                checkInDays.setText(new StringBuilder(String.valueOf(days)).toString());
            }
            
            break;
        case R.id.iv_groupselect:
            TCAgent.onEvent(this,"查询","酒店积分-品牌");
            rl_tips.setVisibility(View.GONE);
            tv_tips.setVisibility(View.GONE);
            //显示进度条，同步数据
            
            progressLayout.setVisibility(View.VISIBLE);
            // With no city chosen, an empty id is sent, and the tip below says only groups with
            // bound member cards are listed. The reply arrives in SyncCardsCallback.
            new HotelApi().ExchangeCityGroup(CityListData.cityModel!=null?CityListData.cityModel.getId():"",
                    new SyncCardsCallback());
            brandtips=(TextView)findViewById(R.id.brandtips);
            if(CityListData.cityModel!=null){
                brandtips.setText("你已经选择了 "+CityListData.cityModel.getCityName());
                shield.setVisibility(View.GONE);
            }else {
                brandtips.setText("以下只显示已绑定会员卡的酒店集团");
                shield.setVisibility(View.VISIBLE);
            }
            // The panel opens right away while the request runs, with the progress view shown over
            // it until myHandler hides it.
            rl_BrandSelect.setVisibility(View.VISIBLE);
            rl_BrandSelect.startAnimation(upAnimation);
            
            break;
        case R.id.btsearch:
                            
                // refreshSearchBtnBg only makes this button clickable once a group and a city are
                // chosen. The extras are mId, groupName, month, the city id and days, all as
                // strings.
                Intent intent=new Intent(this,ExchangeListActivity.class);
                intent.putExtra("GroupId", ""+mId);
                intent.putExtra("GroupName", groupName);
                intent.putExtra("Month", month);
                intent.putExtra("City_Id", CityListData.cityModel.getId());
                intent.putExtra("Num", ""+days);
                startActivity(intent);
            
            break;
        case R.id.ll_dateselect:
        case R.id.closedate:
            // Unlike dismissDateSection, this turns off clicks before hiding the panel. The down
            // animation's end turns them back on.
            ll_Dateselect.setClickable(false);
            ll_Dateselect.setVisibility(View.GONE);
            ll_Dateselect.startAnimation(downAnimation); 
            break;
        case R.id.yue1:
            // Each month tile closes the panel and stores its number as the month string sent with
            // the search.
            dismissDateSection();
            tv_selectMonth.setText("1");
            month="1";
            break;
        case R.id.yue2:
            dismissDateSection();
            tv_selectMonth.setText("2");
            month="2";
            break;
        case R.id.yue3:
            dismissDateSection();
            tv_selectMonth.setText("3");
            month="3";
            break;
        case R.id.yue4:
            dismissDateSection();
            tv_selectMonth.setText("4");
            month="4";
            break;
        case R.id.yue5:
            dismissDateSection();
            tv_selectMonth.setText("5");
            month="5";
            break;
        case R.id.yue6:
            dismissDateSection();
            tv_selectMonth.setText("6");
            month="6";
            break;
        case R.id.yue7:
            dismissDateSection();
            tv_selectMonth.setText("7");
            month="7";
            break;
        case R.id.yue8:
            dismissDateSection();
            tv_selectMonth.setText("8");
            month="8";
            break;
        case R.id.yue9:
            dismissDateSection();
            tv_selectMonth.setText("9");
            month="9";
            break;
        case R.id.yue10:
            dismissDateSection();
            tv_selectMonth.setText("10");
            month="10";
            break;
        case R.id.yue11:
            dismissDateSection();
            tv_selectMonth.setText("11");
            month="11";
            break;
        case R.id.yue12:
            dismissDateSection();
            tv_selectMonth.setText("12");
            month="12";
            break;
        }
    }

    
    
   
    /**
     * Holds the failure text for the dialog that onFailed posts to the handler.
     */
    String str;
    /**
     * Receives the group-list reply for the city request. It never touches views itself: every
     * view change goes through myHandler messages or a posted Runnable.
     */
    class SyncCardsCallback extends ApiRequestImpl<CityGroups> {
        @Override
        public TypeReference<CityGroups> getTypeReference() {
            return new TypeReference<CityGroups>(){};
        }
        @Override
        public void onSuccess(CityGroups response){
            // A null group list leaves addContent with nothing to do, although the progress view
            // is still hidden.
            groupList = response.getGroups();
            // Both messages go to the same handler, so the progress view is hidden before the list
            // is rebuilt.
            handler.sendEmptyMessage(HANDLER_PRPGRESS_DISMISS);
            handler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
        }
        @Override
        public void onFailed(String message){
            handler.sendEmptyMessage(HANDLER_PRPGRESS_DISMISS);
            // An empty or null server message falls back to a fixed failure text.
            String s = TextUtils.isEmpty(message)?"获取品牌失败":message;
            str = s;
            // The dialog is built on the handler's thread, unless the screen has been left by
            // then. Confirming it closes the brand panel.
            handler.post(new Runnable() {
                @Override
                public void run() {
                if (mDestroyed || isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(mContext)
                  .setCancelable(true)
                  .setTitle(R.string.dialog_title_tip)
                  .setMessage(str)
                  .setPositiveButton(R.string.button_got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(HANDLER_CLOSE_SELECT);
                    }
                  }).create().show();
                }
            });
        }
        @Override
        public void onToastNetworkIssue() {
            super.onToastNetworkIssue();
            handler.sendEmptyMessage(HANDLER_PRPGRESS_DISMISS);
            showToast("您的网络不给力哦，请稍后再试");
        }
    }
    @SuppressLint("HandlerLeak")
    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
            case HANDLER_PRPGRESS_DISMISS:
                progressLayout.setVisibility(View.GONE);
                break;
            case HANDLER_REFRESH_VIEW:
                addContent();
                break;
            case HANDLER_CLOSE_SELECT:
                dismissBrandSection();
                break;
            default:
                break;
            }
        }
    }
}
