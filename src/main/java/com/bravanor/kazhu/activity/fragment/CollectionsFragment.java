/*
 * Shows the logged-in user's saved posts in a pull-to-refresh list, opens a post's details on tap,
 * and removes a post from the collection after a long press and confirmation. Network callbacks
 * update mPosts and then post messages to CollectionHander, which switches between the progress
 * layout, the list and the empty-state text and binds the adapter. startCardDiscount is the paging
 * offset: it is reset to 0 for a first page and set to the list size after each successful
 * refresh. mHandler is created in onCreate and must exist before onCreateView calls initData.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.activity.adapter.CardDiscountAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.net.json.Post;
import com.bravanor.kazhu.net.json.Posts;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CollectionsFragment extends BaseFragment implements
		View.OnClickListener,
		OnRefreshListener2<ListView>,OnItemClickListener,OnItemLongClickListener {

	private ImageButton mBtnCancel = null;
	private PullToRefreshListView mPullToRefreshListView = null;

	private CardDiscountAdapter mCardDiscountAdapter;
	private LinearLayout mLayoutprogress; //加载进度
	private TextView mTvNoCollection = null;
	/**
	 * Null until the first response arrives; a first page replaces it, later pages are appended to
	 * it, and the adapter is given this same list.
	 */
	private List<Post> mPosts = null;
	/**
	 * Row offset for the next request; 0 means the next response replaces mPosts instead of
	 * extending it.
	 */
	private int startCardDiscount = 0;
	private static final int HANDLER_REFRESH_COLLECTION = 1;// 收藏任务返回
	private static final int HANDLER_REFRESH_COLLECTION_ERROR = 2;
	private static final int HANDLER_REFRESH_PROGRESS = 3; //进度
	/**
	 * Callbacks check this before posting, so all view changes go through handleMessage.
	 */
	private CollectionHander mHandler = null;
	private ProgressDialog mProgressDialog = null;
	private Activity mActivity = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler =  new CollectionHander();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collections, null);

		mBtnCancel = (ImageButton) view.findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		// Only pulling up from the end of the list is enabled, which calls onPullUpToRefresh to
		// fetch the next page.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter indices, so position 1 maps to adapter
				// item 0 and position 0 is ignored.
				if (position != 0) {
					Object obj = mCardDiscountAdapter.getItem(position - 1);
					if (obj instanceof Post) {
						Intent intent = new Intent(mContext,
								CardDiscountDetailsActivity.class);
						intent.putExtra("post", (Post) obj);
						startActivity(intent);
					}
				}
			}
			
		});
		// The anonymous listener above handles taps, so the empty onItemClick of this class is not
		// the one registered.
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		mLayoutprogress = (LinearLayout) view.findViewById(R.id.layout_progress_collection);
		// Stays hidden until initData posts the progress message.
		mLayoutprogress.setVisibility(View.GONE);
		mTvNoCollection = (TextView) view.findViewById(R.id.tv_conllection_no);
		initData();
		return view;
	}

	/**
	 * When logged out, only a toast is shown and no request is made, so no list or empty-state
	 * text is switched on.
	 */
	private void initData() {
		if(KaZhuApplication.getContext().isLogin()) {
			startCardDiscount = 0;
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, true).sendToTarget();
			getMyCollection(startCardDiscount);
		} else {
			showToast(R.string.not_login);
		}
	}
	
	private void getMyCollection(int starRow) {
		UserApi userApi = new UserApi();
		// The result arrives in MyCollectionsCallback, which decides from startCardDiscount
		// whether to replace or append.
		userApi.getMyPostCollections(starRow, 0, new MyCollectionsCallback());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left:
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			fragmentManager.popBackStack();
			break;
		}
	}
	/**
	 * On confirm, a progress dialog is shown and the server delete is sent; DislikeCallback
	 * dismisses the dialog and removes the post locally by id.
	 */
	private void showdDeleteDialog( final String  id) {
		AlertDialog alartDialog = new AlertDialog.Builder(mContext)
		.setTitle(getString(R.string.share_title))
		.setMessage(R.string.collection_delete)
		.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						mProgressDialog = ProgressUtils.showProgressDialog(
								mContext, R.string.operating, false);	
						UserApi userApi = new UserApi();
						userApi.delPostCollection(id,new DislikeCallback(id));
					}
				}).setNegativeButton(R.string.button_cancel,null).create();
		alartDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the same one-position offset as taps, but reads mPosts directly instead of the
		// adapter.
		showdDeleteDialog(mPosts.get(position-1).getId());
		// Consumed, so the release does not also open the post.
		return true;
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarting at 0 makes the response replace mPosts.
		startCardDiscount = 0;
		getMyCollection(startCardDiscount);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the offset stored by the last successful refresh, so the response is appended.
		getMyCollection(startCardDiscount);
	}
	/**
	 * 
	 * 描述：通过Id获取指数
	 * 
	 */
	private int indexPostById(String id) {
		// Returns the first matching index, or -1 when the post is no longer in the list, for
		// example after a reload dropped it.
		for (int i = 0; i < mPosts.size(); i++) {
			Post p = mPosts.get(i);
			if (p.getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}
	@SuppressLint("HandlerLeak")
	class CollectionHander extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_COLLECTION:
				mLayoutprogress.setVisibility(View.GONE);
				// The list is hidden first and shown again only when there are posts, so an empty
				// result leaves just the empty-state text visible.
				mPullToRefreshListView.setVisibility(View.GONE);
				if (null == mPosts || mPosts.size() == 0) {
					mTvNoCollection.setVisibility(View.VISIBLE);
				} else {
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					if (mCardDiscountAdapter == null) {
						// The adapter is built once; later refreshes hand it the current list
						// instead of replacing it.
						mCardDiscountAdapter = new CardDiscountAdapter(mActivity, mPosts, mImageLoader);
						mPullToRefreshListView.setAdapter(mCardDiscountAdapter);
					} else {
						mCardDiscountAdapter.setPosts(mPosts);
					}
					mPullToRefreshListView.onRefreshComplete();
					// With 20 posts loaded, the next pull-up requests from row 20; after a
					// deletion leaves 19, the offset becomes 19.
					startCardDiscount = mPosts.size(); //用于加载更多
				}
				break;
			case HANDLER_REFRESH_COLLECTION_ERROR:
				mPullToRefreshListView.onRefreshComplete();
				break;
			case HANDLER_REFRESH_PROGRESS:
				// Both senders pass a boxed boolean, so this cast holds for every message of this
				// kind.
				boolean showProgress = (Boolean)msg.obj;
				L.d( "progress:" + showProgress);
				if(showProgress) {
					mLayoutprogress.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.GONE);
					mTvNoCollection.setVisibility(View.GONE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					mTvNoCollection.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
	class DislikeCallback extends ApiRequestImpl<KazhuResponse> {
		private String postId;
		public DislikeCallback(String id) {
			postId =id;
		}
		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
		
			return new TypeReference<KazhuResponse>() {};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
		
			ProgressUtils.dismissProgressDialog(mHandler,mProgressDialog );
			showToast(R.string.hotel_show_details_dislike_success);

			// Looked up by id rather than by the long-pressed position, because the list may have
			// changed while the request ran.
			int index = indexPostById(postId);
			if (index >= 0) {
				mPosts.remove(index);
			}
			mHandler.sendEmptyMessage(HANDLER_REFRESH_COLLECTION);
		
		}
		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);

			showToast(R.string.hotel_show_details_dislike_failed);
		}
	}
	
	/**
	 * 处理后台返回的收藏列表
	 */
	class MyCollectionsCallback extends ApiRequestImpl<Posts> {

		@Override
		public TypeReference<Posts> getTypeReference() {
			return new TypeReference<Posts>() {};
		}
		
		@Override
		public void onSuccess(Posts response) {
			if (mHandler != null) {
				// startCardDiscount only becomes non-zero after a refresh with posts, so mPosts is
				// non-null when appending.
				if(startCardDiscount == 0) { //第一页
					mPosts = response.getPosts();					
				} else {
					mPosts.addAll(response.getPosts());
				}
				mHandler.sendEmptyMessage(HANDLER_REFRESH_COLLECTION);
			}
		}
		
		@Override
		public void onFailed(int errorCode,String errorMessage) {
			// Error code 1 is treated as no more data: on a later page it shows a toast and stops
			// the refresh; on the first page it refreshes with the current mPosts, which shows the
			// empty-state text when nothing was loaded. Other codes go to the base class.
			if (errorCode == 1 && startCardDiscount > 0) {
				showToast(R.string.no_more);// 不再加载
				mHandler.sendEmptyMessage(HANDLER_REFRESH_COLLECTION_ERROR);
			} else if (errorCode == 1 && startCardDiscount == 0) {
				mHandler.sendEmptyMessage(HANDLER_REFRESH_COLLECTION);				
			} else {
				super.onFailed(errorCode ,errorMessage);
			}
		}

		@Override
		public void onFailed(String errorMessage) {
			if (mHandler != null) {
				// Stops the refresh and hides the progress layout before the error dialog, falling
				// back to a default message when the server text is empty.
				mHandler.obtainMessage(HANDLER_REFRESH_COLLECTION_ERROR, errorMessage).sendToTarget();
				mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
				if(TextUtils.isEmpty(errorMessage)) {
					errorMessage = mContext.getString(R.string.collection_get_error);
				}
				Utils.showErrorDialog(mContext, mHandler, errorMessage);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building the adapter inside the handler.
		this.mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in onResume and onPause so each visible period is
		// recorded as one pair.
		TCAgent.onPageStart(getActivity(), "收藏页");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "收藏页");
	}
}
