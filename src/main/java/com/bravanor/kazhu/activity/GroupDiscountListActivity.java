/*
 * Shows a hotel group's discount news list, which arrives through the intent, and lets the user
 * subscribe to or unsubscribe from the group. Intent extras supply the news list, the starting
 * subscription state, the group id and the group name. initViews paints the subscribe button and
 * posts HANDLER_REFRESH_LIST, which fills the list or shows the empty layout. onFavorite sends an
 * add or delete request by mid. LikeCallback then updates FavoriteDao, flips mHaveFavorite and
 * posts HANDLER_REFRESH_LIKE, and refreshLike repaints the button. CouponHandler messages carry
 * every view change.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.GroupDiscountListAdapter;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.db.dao.FavoriteDao;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class GroupDiscountListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes that CouponHandler dispatches on.
     */
    private final static int HANDLER_REFRESH_LIST = 1;
    private final static int HANDLER_SYNC_PROGRESS = 2;
    private final static int HANDLER_REFRESH_LIKE = 4;

    private ImageButton mBtnCancel = null;
    private Button mBtnSub = null;
    private PullToRefreshListView listview;
    private GroupDiscountListAdapter mAdapter = null;
    private CouponHandler mHandler = null;
    private ProgressDialog progress;
    private List<HotelGroups.News> mNews;
    /**
     * The subscription state; true means subscribed. It changes only after a request succeeds.
     */
    private boolean mHaveFavorite = false;
	/**
	 * mid is the id for the subscription requests. mid joined with groupName is the FavoriteDao
	 * key.
	 */
	private String mid = "";
	private String groupName;
	private LinearLayout mLayoutnoGroupDiscount;
	private TextView mtv_noGroupDiscount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new CouponHandler();
        // This can be null when the extra is absent; HANDLER_REFRESH_LIST treats null and an empty
        // list alike and shows the no-discount layout.
        mNews = (List<HotelGroups.News>) getIntent().getSerializableExtra("news");
        mHaveFavorite = getIntent().getBooleanExtra("mHaveFavorite",false);
        mid = getIntent().getStringExtra("mId");
        groupName = getIntent().getStringExtra("groupName");
        setContentView(R.layout.activity_group_discountlist);
        progress = new ProgressDialog(this);
        progress.setMessage("加载中···");
        progress.setCancelable(false);
        
    }

    @Override
    public void initViews() {
        mBtnCancel = (ImageButton) findViewById(R.id.btn_left);
        mBtnCancel.setOnClickListener(this);
        mBtnSub = (Button) findViewById(R.id.btn_right);
        // refreshLike also writes the state into CardPackageFragment.mCardCollections at
        // cardIndex, unless no card of the package is open (-1).
        refreshLike();
        listview = (PullToRefreshListView) findViewById(R.id.groupdiscount_list);
        mLayoutnoGroupDiscount = (LinearLayout)findViewById(R.id.ll_nogroupdiscount);
        mtv_noGroupDiscount = (TextView)findViewById(R.id.tv_nogroupdiscount);
        // Posted rather than called directly, so the list fills after initViews returns and the
        // message is handled.
        mHandler.sendEmptyMessage(HANDLER_REFRESH_LIST);
        
    }

    @Override
    protected void initData() {
       

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	 public void onFavorite(View v) {
	        // Guest sessions get a notice and no request.
	        if (LoginActivity.isExperienceLogin) {
	            // 游客体验
	            showExperienceText();
	            return ;
	        }
	        if (!KaZhuApplication.getContext().checkUserLogin(mContext)) {
	            return;
	        }
	        
	        // The progress dialog opens before the request; both LikeCallback paths close it.
	        mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, true).sendToTarget();
	        // The current state picks the request: not subscribed calls addSubscription,
	        // subscribed calls deleteSubscription.
	        if (!mHaveFavorite) {
				new UserApi().addSubscription(mid,new LikeCallback());
			}else{
				new UserApi().deleteSubscription(mid+"", new LikeCallback());
			}
	        
	    }
    
    

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
	    switch (v.getId()){
	    case R.id.btn_left:
	    	 finish();
	    	 break;
	    }
	}
	
	/**
	 * Maps mHaveFavorite to a button drawable and to 1 or 0 for setIfSubscription. It runs once
	 * from initViews and again after each successful toggle.
	 */
	private void refreshLike() {
        if (mHaveFavorite) {
           mBtnSub.setBackgroundResource(R.drawable.btn_subed);
           if (CardPackageFragment.cardIndex != -1) CardPackageFragment.mCardCollections.get(CardPackageFragment.cardIndex).setIfSubscription(1);
        } else {
           mBtnSub.setBackgroundResource(R.drawable.btn_sub);
           if (CardPackageFragment.cardIndex != -1) CardPackageFragment.mCardCollections.get(CardPackageFragment.cardIndex).setIfSubscription(0);
        }
   }
	@SuppressLint("HandlerLeak")
    class CouponHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_REFRESH_LIST:
            	// On later refreshes the adapter is reused with setNews instead of being rebuilt.
            	if(mNews!=null&&mNews.size()>0){
                mLayoutnoGroupDiscount.setVisibility(View.GONE);
            	if(mAdapter==null){
            		mAdapter = new GroupDiscountListAdapter(mContext, mNews, mImageLoader);
            	}else{
            		mAdapter.setNews(mNews);
            	}
            	listview.setAdapter(mAdapter);
            	// Ends the pull-to-refresh indicator after the adapter is set.
            	listview.onRefreshComplete();
            	}else{
            		mLayoutnoGroupDiscount.setVisibility(View.VISIBLE);
            	}
            	break;
            case HANDLER_SYNC_PROGRESS:
            	// msg.obj is the Boolean given to obtainMessage: true shows the dialog, false
            	// dismisses it. Unboxing needs a non-null value.
            	boolean bl = (Boolean) msg.obj;
            	if (bl) {
            		progress.show();
				}
            	else {
                    progress.dismiss();
            	}
            	break;
            case HANDLER_REFRESH_LIKE:
                refreshLike();
                break;
            }
        }

    }
    
    class LikeCallback extends ApiRequestImpl<KazhuResponse> {

        @Override
        public TypeReference<KazhuResponse> getTypeReference() {
            return new TypeReference<KazhuResponse>() {
            };
        }

        @Override
        public void onSuccess(KazhuResponse response) {
        	mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, false).sendToTarget();
            // mHaveFavorite still holds the state from before the request here. Example: if it is
            // false, the add succeeded, so updateCarHistory(mid+groupName, "", "") runs and the
            // subscribed toast shows. The flag then becomes true, and refreshLike sets btn_subed.
            if (mHaveFavorite) {
            	FavoriteDao.deleteFavorite(mid+groupName);
                showToast(R.string.card_details_unsub_success);
            } else {
            	FavoriteDao.updateCarHistory(mid+groupName, "", "");
                showToast(R.string.card_details_sub_success);
            }
            // The flag flips after the DAO branch so that branch sees the state the request was
            // based on.
            mHaveFavorite = !mHaveFavorite;
            mHandler.sendEmptyMessage(HANDLER_REFRESH_LIKE);
        }

        @Override
        public void onFailed(String message) {
        	mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, false).sendToTarget();
            // On failure the state is unchanged; the toast names the action that was attempted.
            if (mHaveFavorite) {
                showToast(R.string.card_details_unsub_failed);
            } else {
                showToast(R.string.card_details_sub_failed);
            }
        }

    }

}
