/*
 * Posts a comment typed by the user to one of three targets, chosen by the int "type" and the
 * string "id" from the starting intent. The pair is kept in the saved-instance bundle, so a
 * recreated activity posts to the same target. onPost checks the text, picks PostsApi or HotelApi
 * by type and shows a progress dialog. CommentsCallback dismisses the dialog, closing with
 * RESULT_OK on success and leaving the screen open with a toast on failure.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.api.PostsApi;
import com.bravanor.kazhu.net.json.Comments;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;

import org.codehaus.jackson.type.TypeReference;

public class CommentActivity extends BaseActivity {
	/** The text to start with (what was typed in CommentListActivity). */
	public static final String EXTRA_CONTENT = "content";

	private CommentHander mHandler = null;

	private EditText mEtContent = null;

	/**
	 * Target of the comment, read from the saved bundle first and from the intent extras
	 * otherwise.
	 */
	private String mId;
	/**
	 * Type 1 posts through PostsApi.postComments, 2 through HotelApi.postCommentsForGroup and 3
	 * through HotelApi.postCommentsForShow. The value defaults to 0 when the extra is missing.
	 */
	private int mType;

	private ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mId = savedInstanceState.getString("id");
			mType = savedInstanceState.getInt("type");
		} else {
			mId = getIntent().getStringExtra("id");
			mType = getIntent().getIntExtra("type", 0);
		}
		mHandler = new CommentHander();
		setContentView(R.layout.activity_comment);
	}

	@Override
	protected void initViews() {
		mEtContent = (EditText) findViewById(R.id.et_content);
		// Prefills the editor from the starting intent's EXTRA_CONTENT extra.
		mEtContent.setText(getIntent().getStringExtra(EXTRA_CONTENT));
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate and onRestoreInstanceState both read the same target back after
		// recreation.
		outState.putString("id", mId);
		outState.putInt("type", mType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mId = savedInstanceState.getString("id");
		mType = savedInstanceState.getInt("type");
	}

	@SuppressLint("HandlerLeak")
	class CommentHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Public and taking a View so it can serve as a click handler; it closes without setting a
	 * result.
	 */
	public void onCancel(View v) {
		finish();
	}

	public void onPost(View v) {
		// Hides the keyboard first; empty text shows a toast and sends nothing.
		Utils.hideSoftInput(v);
		String content = mEtContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.comment_content_no);
		} else {
			switch (mType) {
			case 1:
				PostsApi postsApi = new PostsApi();
				postsApi.postComments(content, mId, new CommentsCallback());
				break;
			case 2:
				HotelApi hotelApi = new HotelApi();
				hotelApi.postCommentsForGroup(content, mId,
						new CommentsCallback());
				break;
			case 3:
				HotelApi api = new HotelApi();
				api.postCommentsForShow(content, mId, new CommentsCallback());
				break;
			}
			// The dialog is stored so CommentsCallback can dismiss it on either outcome.
			mProgressDialog = ProgressUtils.showProgressDialog(mContext,
					getString(R.string.comment_posting), false);
		}
	}

	class CommentsCallback extends ApiRequestImpl<Comments> {

		@Override
		public TypeReference<Comments> getTypeReference() {
			return new TypeReference<Comments>() {
			};
		}

		@Override
		public void onSuccess(Comments response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast(R.string.comment_post_success);

			Intent intent = new Intent();
			// The returned intent carries no extras, so the caller learns only that posting
			// succeeded.
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onFailed(String message) {
			// The activity stays open with the text intact, so the user can retry.
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast(R.string.comment_post_failed);
		}
	}
}
