/*
 * Shows the comments on one post, group or show item, chosen by the id and type it is launched
 * with, in a pull-to-refresh list, and lets the user add a comment. Comments load page by page;
 * the network callbacks update mComments, startPage and noMoreData, then send messages to
 * CommentHander, which switches between the progress, list and empty views and stops the refresh
 * indicator. Pulling down resets the offset and the searchtime snapshot, while pulling up
 * continues from the offset loaded so far. Post comments are submitted from here; other types go
 * to CommentActivity, and the list reloads when it returns.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.CommentListAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.api.PostsApi;
import com.bravanor.kazhu.net.json.Comments;
import com.bravanor.kazhu.net.json.SubmitComment;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Keys shared by the launch intent and the saved-instance bundle.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TYPE = "type";

	/**
	 * Values for EXTRA_TYPE that pick the API getComments calls; any other value makes getComments
	 * send no request.
	 */
	public static final int TYPE_POST = 0x01;
	public static final int TYPE_GROUP = 0x02;
	public static final int TYPE_SHOW = 0x03;

	public static final int REQUEST_COMMENT = 0x01;

	/**
	 * Message codes handled by CommentHander.
	 */
	private static final int HANDLER_REFRESH_COMMEMT = 0x01;
	private static final int HANDLER_REFRESH_PROGRESS = 0x03;
	private static final int HANDLER_REFRESH_COMMEMT_NO = 0x04;
	private static final int HANDLER_REFRESH_NO = 0x05;

	private EditText mEtComment = null;
	private Button mBtnPost = null;
	private PullToRefreshListView mPullRefreshListView = null;
	private TextView mCommentNo = null;

	private CommentHander mHandler = null;
	private CommentListAdapter mCommentAdapter = null;

	private String mId = null;
	private int mType;

	/**
	 * Offset of the next page, which equals the number of comments loaded so far; for example,
	 * after two full pages of 10 it is 20.
	 */
	private int startPage = 0;
	private ProgressDialog mProgressDialog = null;
	private LinearLayout mLayoutprogress;
	private RelativeLayout mLayoutContent;
	private boolean isneedSetCount;
	/**
	 * Request time in epoch seconds, as a string. It is fixed at creation and on each pull-down so
	 * that every page of one listing uses the same time; only post requests pass it.
	 */
	private String searchtime;
	/**
	 * Set when a page returns fewer than 10 comments; it blocks further pull-up loads until the
	 * next pull-down.
	 */
	private boolean noMoreData;

	/**
	 * Comments shown by the adapter: replaced by the first page and extended by later pages.
	 */
	private List<Comments.Comment> mComments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation, the same id and type come back from the saved bundle; on a fresh
		// launch they come from the intent, and a missing type defaults to 0, which matches no
		// TYPE_ constant.
		if (savedInstanceState != null) {
			mId = savedInstanceState.getString(EXTRA_ID);
			mType = savedInstanceState.getInt(EXTRA_TYPE);
		} else {
			mId = getIntent().getStringExtra(EXTRA_ID);
			mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		}
		mHandler = new CommentHander();
		searchtime=(System.currentTimeMillis()/1000)+"";
		setContentView(R.layout.activity_comment_list);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_ID, mId);
		outState.putInt(EXTRA_TYPE, mType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mId = savedInstanceState.getString(EXTRA_ID);
		mType = savedInstanceState.getInt(EXTRA_TYPE);
	}

	public void onCancel(View v) {
		finish();
	}

	public void onPost(View v) {
		Utils.hideSoftInput(v);
		String content = mEtComment.getText().toString();

		// Empty input is rejected with a toast before any request is made.
		if (TextUtils.isEmpty(content)) {
			showToast(R.string. comment_content_no);
		} else if (mType != TYPE_POST) {
			// Group and hotel-photo comments go through CommentActivity, which posts them to their
			// own endpoints; the list reloads when it returns RESULT_OK.
			Intent intent = new Intent(mContext, CommentActivity.class);
			intent.putExtra(EXTRA_ID, mId).putExtra(EXTRA_TYPE, mType).putExtra(CommentActivity.EXTRA_CONTENT, content);
			startActivityForResult(intent, REQUEST_COMMENT);
		} else {
			new PostsApi().postComments(content, mId,
					new CommentsCommitCallback());
			// The callback dismisses this dialog on both success and failure.
			mProgressDialog = ProgressUtils.showProgressDialog(mContext,
					getString(R.string. comment_posting), false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from CommentActivity clears the input; it then reloads from the
		// first page by calling the pull-down handler directly.
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			mEtComment.setText("");
			onPullDownToRefresh(mPullRefreshListView);
		}
	}

	@Override
	protected void initViews() {
		mEtComment = (EditText) findViewById(R.id.et_comment);
		mEtComment.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the EditText still handles focus
				// and typing normally.
				return false;
			}
		});

		mBtnPost = (Button) findViewById(R.id.btn_post);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables pull-down (reload) and pull-up (next page).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
		mCommentNo = (TextView) findViewById(R.id.tv_comment_no);
	}

	@Override
	protected void initData() {
		// Only the first load uses the full-screen progress layout; later loads rely on the list's
		// own refresh indicator.
		startPage = 0;
		getComments(startPage,searchtime, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> listview) {
		isneedSetCount = true;
		searchtime=(System.currentTimeMillis()/1000)+"";
		startPage = 0;
		noMoreData = false;
		getComments(startPage,searchtime, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> listview) {
		isneedSetCount = false;
		if (!noMoreData) {
			getComments(startPage,searchtime, false);
		} else {
			showToast("暂无更多评论");
			// The message still has to be sent so that the pull-up indicator stops.
			mHandler.sendEmptyMessage(HANDLER_REFRESH_NO);
		}
	}

	/**
	 * Sends one page request for mType starting at offset start; group and show requests do not
	 * take the time argument.
	 */
	private void getComments(int start,String time, boolean showProgress) {
		if (showProgress) {
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, true).sendToTarget();
		}
		switch (mType) {
		case TYPE_POST:
			new PostsApi().getPostComments(mId, start, 0, time,  new CommentsCallback());
			break;
		case TYPE_GROUP:
			new HotelApi().getCommentsForGroup(mId, start, 0, new CommentsCallback());
			break;
		case TYPE_SHOW:
			new HotelApi().getCommentsForShow(mId, start, 0, new CommentsCallback());
			break;
		}
	}
	

	/**
	 * Created in onCreate, so it handles messages on the main thread, where every view change in
	 * this activity is made.
	 */
	@SuppressLint("HandlerLeak")
	class CommentHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			switch (what) {
			case HANDLER_REFRESH_COMMEMT:
				mLayoutprogress.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				mCommentNo.setVisibility(View.GONE);
				// The adapter is created on the first data; later loads hand it the current list
				// through setHotels.
				if (mCommentAdapter == null) {
					mCommentAdapter = new CommentListAdapter(mContext,
							mComments, mImageLoader);
					mPullRefreshListView.setAdapter(mCommentAdapter);
				} else {
					mCommentAdapter.setHotels(mComments);
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			case HANDLER_REFRESH_PROGRESS:
				// obj is the Boolean passed to obtainMessage: true shows the progress layout, and
				// false shows the content.
				boolean show = (Boolean) msg.obj;
				L.d("progress:"+show);
				if (show) {
					 mLayoutprogress.setVisibility(View.VISIBLE);
					 mLayoutContent.setVisibility(View.GONE);
					 mCommentNo.setVisibility(View.GONE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
					 mLayoutContent.setVisibility(View.VISIBLE);
					 mCommentNo.setVisibility(View.GONE);
				}
				break;
			// An empty first page shows the content area together with the no-comments text.
			case HANDLER_REFRESH_COMMEMT_NO:
				 mLayoutprogress.setVisibility(View.GONE);
				 mLayoutContent.setVisibility(View.VISIBLE);
				 mCommentNo.setVisibility(View.VISIBLE);
				mPullRefreshListView.onRefreshComplete();
				break;

			case HANDLER_REFRESH_NO:
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	}

	class CommentsCallback extends ApiRequestImpl<Comments> {

		@Override
		public TypeReference<Comments> getTypeReference() {
			return new TypeReference<Comments>() {
			};
		}

		@Override
		public void onSuccess(final Comments response) {
			// Offset 0 means a fresh listing, so the list is replaced rather than appended to.
			if (startPage == 0) {
				mComments = response.getComments();
			} else {
				mComments.addAll(response.getComments());
			}
			// The "no comments" view appears only when the first page is empty; an empty later
			// page falls through and sets noMoreData.
			if (startPage == 0 && mComments.size() == 0) {
				mHandler.sendEmptyMessage(HANDLER_REFRESH_COMMEMT_NO);
		   } else {
			   // A short page ends paging. For example, pages of 10 and then 4 leave 14 comments,
			   // startPage at 14 and noMoreData set to true.
			   if (response.getComments().size() < 10) {
				noMoreData = true;
				startPage = startPage + response.getComments().size();
		   } else {
				startPage = startPage + 10;
		   }
		   ProgressUtils.dismissProgressDialog(mHandler,
				mProgressDialog);
		   mHandler.sendEmptyMessage(HANDLER_REFRESH_COMMEMT);
		}
		}

		@Override
		public void onFailed(int errorCode, String message) {
			// Dismisses the posting dialog, if one is open, before the superclass handles the
			// error.
			ProgressUtils.dismissProgressDialog(mHandler,
					mProgressDialog);
			super.onFailed(errorCode, message);
		}

		@Override
		public void onFailed(String message) {
			// Stops the pull indicator, restores the content view, and shows the server message,
			// or a default string when the message is empty.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();

				}
			});
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
			String toast = TextUtils.isEmpty(message) ? getString(R.string. comment_list_get_error)
					: message;
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			Utils.showErrorDialog(mContext, mHandler, toast);
		}

	}

	class CommentsCommitCallback extends ApiRequestImpl<SubmitComment> {

		@Override
		public TypeReference<SubmitComment> getTypeReference() {
			return new TypeReference<SubmitComment>() {
			};
		}

		@Override
		public void onSuccess(final SubmitComment response) {
			ProgressUtils.dismissProgressDialog(mHandler,
					mProgressDialog);
			showToast(R.string. comment_post_success);
			// The insert goes through the same handler queue as the refresh message sent after it,
			// so the new comment is in mComments before the adapter is updated.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The list can still be null if no page has loaded yet, for example when the
					// first load failed.
					if (mComments == null) {
						mComments = new ArrayList<Comments.Comment>();
					}
					mComments.add(0, response.getComment());
					mEtComment.setText("");
				}
			});
			mHandler.sendEmptyMessage(HANDLER_REFRESH_COMMEMT);
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler,
					mProgressDialog);
			showToast(R.string. comment_post_failed);
		}
	}
}
