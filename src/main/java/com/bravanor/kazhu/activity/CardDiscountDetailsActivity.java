/*
 * Shows one discount post in a WebView, with favorite, share and comment actions in a bottom bar.
 * The post comes either as a serialized Post extra or as a numeric id; with an id, PostsApi
 * fetches it and PostCallback replaces mPost. UI changes go through PostHandler messages:
 * HANDER_REFRESH_PROGRESS switches between the loading layout and the page, HANDER_REFRESH loads
 * the post's html value as a URL and re-reads the favorite state and unread count, and
 * HANDLER_REFRESH_LIKE redraws the like icon. The static unreadcommentcount is shared by all
 * instances and drives the comment badge.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.Constants;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.db.dao.FavoriteDao;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.PostsApi;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.AdPost;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.net.json.Post;
import com.bravanor.kazhu.util.BitmapHelper;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.ShareUtil;
import com.bravanor.kazhu.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

import org.codehaus.jackson.type.TypeReference;

public class CardDiscountDetailsActivity extends BaseActivity {

	/**
	 * These two keys are used both for the launching intent's extras and for the saved instance
	 * state.
	 */
	public static final String EXTRA_POST_ID = "postid";
	public static final String EXTRA_POST = "post";

	public static final int HANDER_REFRESH = 1;
	private static final int HANDER_REFRESH_PROGRESS = 3;
	private static final int HANDLER_REFRESH_LIKE = 4;
	private static final int HANDLER_SHOW_PROGRESS = 5;
	/**
	 * Static, so the value outlives this activity; onComment zeroes it and onResume reads it to
	 * show or hide the badge.
	 */
	public static int unreadcommentcount = 0;

	private Post mPost = null;

	private WebView mWebView = null;

	private ImageButton mBtnLike = null;
	private TextView mTvTitle = null;

	private LinearLayout mLayoutBottom = null;
	private LinearLayout mLayoutprogress = null;

	/**
	 * True when the server flag equals 1 or FavoriteDao holds the post id; it flips only after a
	 * favorite request succeeds.
	 */
	private boolean mHaveFavorite = false;

	/**
	 * Stays null until the share image is downloaded and written to disk, so getBitmap falls back
	 * to the app logo.
	 */
	private File mPostImageFile = null;

	private String mTag = null;
	private long mId = 0;
	private PostHandler mHandler = null;
	private ProgressDialog mProgressDialog = null;
	private LinearLayout mRLShare;
	private ImageView BtnWechat;
	private ImageView BtnFriend;
	private Button btnCancel;
	/**
	 * Share thumbnail, decoded again by getBitmap before each share.
	 */
	Bitmap bitmap = null;
	private RelativeLayout animationTop;
	Animation animationup;
	Animation animationdown;
	Animation animalphain;
	Animation animalphaout;
    private TextView tv_Commentcount;
    private  ProgressBar progressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the intent, so a recreated activity keeps the post that
		// PostCallback fetched rather than the intent's original.
		if (savedInstanceState != null) {
			mPost = (Post) savedInstanceState.getSerializable(EXTRA_POST);
		} else {
			mPost = (Post) getIntent().getSerializableExtra(EXTRA_POST);
		}

		if (savedInstanceState != null) {
			mId = savedInstanceState.getLong(EXTRA_POST_ID);
		} else {
			mId = getIntent().getLongExtra(EXTRA_POST_ID, 0);
		}

		mTag = getIntent().getDataString();
		mHandler = new PostHandler();
		// The count is seeded here only when no id was passed; when an id is passed it is set
		// later by HANDER_REFRESH after the fetch.
		if (mId == 0){
			if (mPost == null){
			}
			else{
				if (!mPost.getUnread_count().equals("null")){
					unreadcommentcount = Integer.parseInt(mPost.getUnread_count());
				}
			}
		}

		setContentView(R.layout.activity_card_discount_details);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Both the post and the id are stored, so restoring does not depend on the intent.
		outState.putSerializable(EXTRA_POST, mPost);
		outState.putLong(EXTRA_POST_ID, mId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPost = (Post) savedInstanceState.getSerializable(EXTRA_POST);
		mId = savedInstanceState.getLong(EXTRA_POST_ID, 0);
	}

	@Override
	public void onBackPressed() {
		// shouldOverrideUrlLoading keeps every link inside this WebView, so Back walks page
		// history before closing the activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning from CommentListActivity the count is 0, because onComment reset it, so
		// the badge is hidden.
		if (unreadcommentcount != 0){
			tv_Commentcount.setText(new StringBuilder(String.valueOf(unreadcommentcount)).toString());
			tv_Commentcount.setVisibility(View.VISIBLE);
		}else{
			tv_Commentcount.setVisibility(View.GONE);
		}
	}
	@Override
	protected void initViews() {
		
		tv_Commentcount = (TextView) findViewById(R.id.commentcount);
		
		mWebView = (WebView) findViewById(R.id.webView);
		mBtnLike = (ImageButton) findViewById(R.id.btn_like);
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		// The loading layout stays hidden until HANDER_REFRESH_PROGRESS arrives with true.
		mLayoutprogress.setVisibility(View.GONE);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		mRLShare = (LinearLayout) findViewById(R.id.rl_share);
		BtnWechat = (ImageView) findViewById(R.id.wechat);
		BtnFriend = (ImageView) findViewById(R.id.friend);
		btnCancel = (Button) findViewById(R.id.cancelshare);
		animationTop = (RelativeLayout) findViewById(R.id.top);
		animationup = AnimationUtils
				.loadAnimation(CardDiscountDetailsActivity.this, R.anim.intent_up);
		animationdown = AnimationUtils.loadAnimation(
				CardDiscountDetailsActivity.this, R.anim.intent_down);
		animalphain = AnimationUtils.loadAnimation(
				CardDiscountDetailsActivity.this, R.anim.alpha_enter);
		animalphaout = AnimationUtils.loadAnimation(
				CardDiscountDetailsActivity.this, R.anim.alpha_exit);
		// When the share panel starts sliding in, the top overlay fades in with it; the down
		// animation below fades the overlay out the same way.
		animationup.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animationTop.setVisibility(View.VISIBLE);
				animationTop.startAnimation(animalphain);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		animationdown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animationTop.setVisibility(View.GONE);
				animationTop.startAnimation(animalphaout);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
	}

	@Override
	protected void initData() {
		getPostInfo();
	}

	/**
	 * Both branches can run. If a Post extra and an id are both present, HANDER_REFRESH shows the
	 * cached page first, and the queued HANDER_REFRESH_PROGRESS(true) then hides it behind the
	 * spinner until the fetch returns.
	 */
	private void getPostInfo() {
		if (mPost != null) {
			mHandler.obtainMessage(HANDER_REFRESH, mPost.getHtml())
					.sendToTarget();
		}

		// An id of 0 (the intent default) or less skips the network fetch.
		if (mId > 0) {
			mHandler.obtainMessage(HANDER_REFRESH_PROGRESS, true)
					.sendToTarget();

			PostsApi postApi = new PostsApi();
			postApi.getPostById(String.valueOf(mId), new PostCallback());
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is hidden, emptied of child views and destroyed before the activity itself
		// is torn down.
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		WebSettings webSettings = mWebView.getSettings();
		if (webSettings != null) {
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDomStorageEnabled(true);

			mWebView.requestFocus();
			mWebView.setHorizontalScrollBarEnabled(true);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progressBar.setProgress(newProgress);
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Each link loads in the same WebView and returns true, so the browser never
					// takes over and the history onBackPressed relies on keeps growing.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
				}
			});
			// The url is the post's html value, passed in through HANDER_REFRESH.
			mWebView.loadUrl(url);
		}

	}

	public void onWillGo(View v) {
		Intent intent = new Intent(mContext, WebViewActivity.class);
		// Opens the post's link in WebViewActivity as the intent data.
		intent.setData(Uri.parse(mPost.getLink()));
		startActivity(intent);
	}

	public void onFavorite(View v) {
		TCAgent.onEvent(this, "优惠页", "我的订阅");
		// Experience-mode users get a notice instead of the request; others must also pass
		// checkUserLogin.
		if (LoginActivity.isExperienceLogin) {
			showExperienceText();
		} else {
			if (KaZhuApplication.getContext().checkUserLogin(mContext)) {
				// This empty message has a null obj, so HANDLER_SHOW_PROGRESS falls back to the
				// R.string.operating text.
				mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);

				// Add or remove is chosen from the current state; mHaveFavorite itself flips only
				// in LikeCallback.onSuccess.
				if (!mHaveFavorite) {
					UserApi userApi = new UserApi();
					userApi.addPostCollection(mPost.getId(), new LikeCallback());
				} else {
					UserApi userApi = new UserApi();
					userApi.delPostCollection(mPost.getId(), new LikeCallback());
				}
			}
		}

	}

	public void onShare(View v) {
		if (LoginActivity.isExperienceLogin) {
			showExperienceText();
		}else{
		TCAgent.onEvent(this, "优惠页", "分享按钮");
		mRLShare.setVisibility(View.VISIBLE);
		mRLShare.startAnimation(animationup);
		}
	}

	public void onCloseShare(View v) {
		mRLShare.setVisibility(View.GONE);
		mRLShare.startAnimation(animationdown);
	}

	private void getBitmap() {
		// The downloaded share image is preferred; the bundled small logo is used when no file was
		// cached.
		if (mPostImageFile == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo_small);
		} else {
			bitmap = BitmapFactory
					.decodeFile(mPostImageFile.getAbsolutePath());
		}
	}

	public void onShareWeChat(View v) {
		getBitmap();
		boolean result = ShareUtil.share2Weixin(mPost.getShare_url(),
				mPost.getTitle() + "|悦途品质旅行从这开始", mPost.getSummary(), bitmap);
		if (!result) {
			showToast(R.string.share_failed);
		}
	}

	public void onSharePenYou(View v) {
		getBitmap();
		boolean result = ShareUtil.share2PengYou(mPost.getShare_url(),
				mPost.getTitle() + "|悦途品质旅行从这开始", bitmap);
		if (!result) {
			showToast(R.string.share_failed);
		}
	}

	public void onShareWeiBo(View v) {
		getBitmap();
		String summary = null;
		String msg = null;
		// Long summaries are cut to 70 characters plus "...": a 100-character summary becomes its
		// first 70 characters followed by "...", while one of exactly 70 is kept whole.
		if (mPost.getSummary().length() > 70) {
			summary = mPost.getSummary().substring(0, 70) + "...";
		} else {
			summary = mPost.getSummary();
		}
		// The message joins the fixed tag text, the title, a comma, the summary and the share URL
		// with no separator before the URL.
		msg = "#悦途#我在@悦途出行 上发现了一条优惠信息: " + mPost.getTitle() + ","
				+ summary + mPost.getShare_url();
		boolean result = ShareUtil.share2Weibo(mContext, msg, bitmap);
		if (!result) {
			showToast(R.string.share_failed);
		}
	}

	public void onComment(View v) {
		if (LoginActivity.isExperienceLogin) {
			showExperienceText();
		} else {
			if (KaZhuApplication.getContext().checkUserLogin(mContext)) {
				// Zeroed before opening the list, so onResume hides the badge when the user comes
				// back.
				unreadcommentcount = 0;
				Intent intent = new Intent(mContext, CommentListActivity.class);
				intent.putExtra("id", mPost.getId());
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		}
	}

	public void onCancel(View v) {
		finish();
	}

	@SuppressLint("HandlerLeak")
	class PostHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDER_REFRESH_PROGRESS:
				// true hides the bottom bar and the page and shows the spinner; false shows only
				// the page, and the bottom bar stays hidden until refreshContent makes it visible.
				boolean progress = (Boolean) msg.obj;
				L.d("progress:" + progress);
				if (progress) {
					mLayoutBottom.setVisibility(View.GONE);
					mLayoutprogress.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				} else {
					mLayoutBottom.setVisibility(View.GONE);
					mLayoutprogress.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
				break;
			case HANDER_REFRESH:
				String url = (String) msg.obj;
				refreshContent(url);
				// The unread count is re-read whenever content is refreshed. As in onCreate,
				// the string "null" is skipped.
				if (!mPost.getUnread_count().equals("null")){
					unreadcommentcount = Integer.parseInt(mPost.getUnread_count());
				}
				if (unreadcommentcount != 0){
					tv_Commentcount.setText(new StringBuilder(String.valueOf(unreadcommentcount)).toString());
					tv_Commentcount.setVisibility(View.VISIBLE);
				}else{
					tv_Commentcount.setVisibility(View.GONE);
				}
				break;
			case HANDLER_REFRESH_LIKE:
				refreshLike();
				break;
			case HANDLER_SHOW_PROGRESS:
				// When a dialog is already showing, only its text is replaced, so repeated
				// requests do not stack dialogs.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.setMessage((String) msg.obj);
				} else {
					String msgStr = (String) msg.obj;
					if (TextUtils.isEmpty(msgStr)) {
						msgStr = mContext.getString(R.string.operating);
					}
					mProgressDialog = ProgressUtils.showProgressDialog(
							mContext, msgStr, false);
				}
				break;
			default:
				break;
			}
		}
	}

	private void refreshLike() {
		if (mHaveFavorite) {
			mBtnLike.setImageResource(R.drawable.ic_like_orange);
		} else {
			mBtnLike.setImageResource(R.drawable.ic_like_gray);
		}
	}

	/**
	 * Loads the page, then works out the favorite state: a server flag of 1 wins, otherwise the
	 * local FavoriteDao record decides, so a locally saved favorite shows the orange icon even
	 * when the server flag is not 1.
	 */
	private void refreshContent(String url) {
		initWebView(url);
		mLayoutBottom.setVisibility(View.VISIBLE);
		mHaveFavorite = mPost.getFavorite() == 1;
		if (!mHaveFavorite) {
			mHaveFavorite = FavoriteDao.isExist(mPost.getId());
		}
		refreshLike();

		// An empty share_img skips the download, and mPostImageFile keeps its earlier value.
		if (!"".equals(mPost.getShare_img())) {
			mImageLoader.loadImage(mPost.getShare_img(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							L.e("onLoadingStarted");
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							L.e("onLoadingFailed");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The file is named after the post id under the cache directory; id 42
							// gives CACHE_DIR/post42. If the write fails, the field is reset to
							// null so sharing falls back to the logo.
							mPostImageFile = new File(Constants.CACHE_DIR
									+ File.separator + "post" + mPost.getId());
							if (!BitmapHelper.writeBitmap2File(loadedImage,
									mPostImageFile)) {
								mPostImageFile = null;
							}

							L.e("onLoadingComplete");
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							L.e("onLoadingCancelled");
						}
					});
		}
	}

	/**
	 * Results from getPostById; UI work is passed to mHandler rather than done here.
	 */
	class PostCallback extends ApiRequestImpl<AdPost> {
		@Override
		public TypeReference<AdPost> getTypeReference() {
			return new TypeReference<AdPost>() {
			};
		}

		@Override
		public void onSuccess(AdPost response) {
			// The progress message is sent before the refresh, so the page becomes visible first
			// and then loads the new post's html value.
			mPost = response.getPost();
			mHandler.obtainMessage(HANDER_REFRESH_PROGRESS, false)
					.sendToTarget();
			mHandler.obtainMessage(HANDER_REFRESH, mPost.getHtml())
					.sendToTarget();
		}

		@Override
		public void onFailed(String message) {
			mHandler.obtainMessage(HANDER_REFRESH_PROGRESS, false)
					.sendToTarget();
			// An empty server message is replaced by the generic load error text.
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.card_discount_get_error);
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

	/**
	 * Keeps the local FavoriteDao table in step with the server after a favorite request.
	 */
	class LikeCallback extends ApiRequestImpl<KazhuResponse> {
		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			// The branch uses the state before the flip: a post that was a favorite is deleted
			// locally, and otherwise its html value and link are stored.
			if (mHaveFavorite) {
				FavoriteDao.deleteFavorite(mPost.getId());
				showToast(R.string.card_discount_unfavorite_success);
			} else {
				FavoriteDao.updateCarHistory(mPost.getId(), mPost.getHtml(),
						mPost.getLink());
				showToast(R.string.card_discount_favorite_success);
			}
			mHaveFavorite = !mHaveFavorite;
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LIKE);
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			// On failure the state is left unchanged, and the toast matches the action that was
			// attempted.
			if (mHaveFavorite) {
				showToast(R.string.card_discount_unfavorite_failed);
			} else {
				showToast(R.string.card_discount_favorite_failed);
			}
		}
	}
}
