/*
 * Shows one hotel post, a group of images passed in by intent or restored from saved state, after
 * fetching its full details from the server. Images page through a ViewFlow with an "n/total"
 * counter, and the user can like or unlike, share, save the current image, report the post or open
 * its comments. Network callbacks never touch views directly; they post message codes to
 * HotelShowHandler, which toggles the loading panel, fills in the content and redraws the like
 * icon and count. Once details arrive, the first image is loaded, kept in memory and written to a
 * cache file, which then serves as the share thumbnail and the page-0 save source. initData posts
 * to mHandler, so it depends on onCreate having created the handler.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.Constants;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.HotelShowDetailsAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.ImageApi;
import com.bravanor.kazhu.net.json.HotelShowDetails;
import com.bravanor.kazhu.net.json.HotelShowImage.HotelImage;
import com.bravanor.kazhu.net.json.HotelShowImage.HotelImageGroup;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.BitmapHelper;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.ShareUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.taptwo.android.widget.ViewFlow;

public class HotelShowDetailsActivity extends BaseActivity implements
		ViewFlow.ViewSwitchListener {

	public static final String EXTRA_HOTEL_SHOW = "hotel_show";

	private TextView mTvHotelName = null;

	private TextView mTvHotelDesc = null;

	private TextView mTvUsername = null;

	private TextView mTvTime = null;

	private ViewFlow mViewFlow = null;

	private TextView mTvtitle = null;

	private ImageButton mBtnLike = null;

	private ImageButton mBtnShare = null;

	private TextView mTvLikeNumber = null;

	private ImageView mIvAvatar = null;
	
	private LinearLayout mLayoutprogress;

	private RelativeLayout mLayoutContent;
	
	private LinearLayout mLayout_original_image;
	
	private HotelImageGroup mHotelGroup = null;

	private HotelShowDetailsAdapter mHotelDetailsAdapter = null;

	private List<HotelImage> mHotelImages = null;
	
	/**
	 * Index of the page currently shown, set by onSwitched; the save menu item saves this page.
	 */
	private int saveimage = 0;

	/**
	 * Like state: 1 means liked, any other value means not liked. LikeCallback flips it after a
	 * successful request.
	 */
	private int isLike = 0;
	
	/**
	 * Message codes handled by HotelShowHandler; HANDLER_REFRESH_PROGRESS must carry a Boolean in
	 * msg.obj.
	 */
	private static final int HANDLER_REFRESH_LIKE = 1;

	private static final int HANDLER_SHOW_PROGRESS = 2;
	
	private static final int HANDLER_REFRESH_INFO = 3;
	
	private static final int HANDLER_REFRESH_LIKENUM = 4;
	
	private static final int HANDLER_REFRESH_PROGRESS = 5;
	
	/**
	 * Static so it outlives this activity; refreshLikenum sets it true when the like state now
	 * differs from the one loaded with the post.
	 */
	public static boolean likenumChange = false;
	
	/**
	 * True when the last refreshLikenum added one to the count, false when it subtracted one.
	 */
	public static boolean likenumadd = false;
	
	/**
	 * Like state as loaded in refreshHotelGroup, compared with isLike to set likenumChange.
	 */
	private int srclike = 0;

	/**
	 * Cache file of the first image; stays null until that image loads and is written, and is
	 * reset to null if the write fails. Sharing then falls back to the app logo.
	 */
	private File mPostImageFile = null;
	
	/**
	 * URL of the first image, passed to the share calls.
	 */
	private String mImageUrl = null;
	
	/**
	 * First image held in memory; getSaveBitmap uses it for page 0.
	 */
	private Bitmap mLoadBitmap = null ;

	private ProgressDialog mProgressDialog = null;

	private HotelShowHandler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes precedence over the intent, so a recreated activity keeps the group it
		// last stored.
		if (savedInstanceState != null) {
			mHotelGroup = (HotelImageGroup) savedInstanceState
					.getSerializable(EXTRA_HOTEL_SHOW);
		} else {
			mHotelGroup = (HotelImageGroup) getIntent().getSerializableExtra(
					EXTRA_HOTEL_SHOW);
		}

		// Without a group nothing can be shown; the handler and layout are skipped and the
		// activity closes.
		if (mHotelGroup == null) {
			finish();
		} else {
			mHandler = new HotelShowHandler();
			setContentView(R.layout.activity_hotel_show_details);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable(EXTRA_HOTEL_SHOW, mHotelGroup);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mHotelGroup = (HotelImageGroup) savedInstanceState
				.getSerializable(EXTRA_HOTEL_SHOW);
	}

	@Override
	protected void initViews() {
		mTvHotelName = (TextView) findViewById(R.id.tv_hotel_name);
		mTvHotelDesc = (TextView) findViewById(R.id.tv_hotel_desc);
		mTvUsername = (TextView) findViewById(R.id.tv_username);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow_hotel);
		mViewFlow.setOnViewSwitchListener(this);
		mTvtitle = (TextView) findViewById(R.id.tv_title);
		mBtnLike = (ImageButton) findViewById(R.id.btn_like);
		mBtnShare = (ImageButton) findViewById(R.id.btn_share);
		mTvLikeNumber = (TextView) findViewById(R.id.hotelshowdetail_likeNumber);
		mIvAvatar = (ImageView) findViewById(R.id.hotelshowdetails_avatar);
		mLayoutprogress  = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
		mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
		mLayout_original_image = (LinearLayout) findViewById(R.id.ll_original_image);
		
		// Tapping the full-size image overlay hides it; returning true consumes every touch so
		// nothing underneath reacts.
		mLayout_original_image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mLayout_original_image.getVisibility()==View.VISIBLE){
					mLayout_original_image.setVisibility(View.GONE);
				}
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		// Shows the loading panel and hides the content until HotelShowCallback reports back; obj
		// is a Boolean because the handler casts it.
		mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS,true).sendToTarget();
		new ImageApi().getGroup(mHotelGroup.getId(), new HotelShowCallback());
	}

	private void refreshHotelGroup() {
		mBtnLike.setVisibility(View.VISIBLE);
		mBtnShare.setVisibility(View.VISIBLE);
		
		// srclike keeps the state as loaded, so refreshLikenum can tell whether the user has
		// changed it since.
		isLike = mHotelGroup.getIsLike();
		srclike = isLike;
		mHandler.sendEmptyMessage(HANDLER_REFRESH_LIKE);
		
		mTvLikeNumber.setText(mHotelGroup.getLikeCount() + "");
		if(mHotelGroup.getUser()!=null){
			KaZhuApplication.getContext().getImageLoader().displayImage(mHotelGroup.getUser().getIconUrl(), mIvAvatar, KaZhuApplication.getContext().getDisplayImageOptions(R.drawable.ic_default_image_square));
		}

		if(mHotelGroup.getHotel() == null ){
			mTvHotelName.setText("");
		}else{
			mTvHotelName.setText(mHotelGroup.getHotel().getName());
		}
		
		
		mTvHotelDesc.setText(mHotelGroup.getComment());
		
		if(mHotelGroup.getUser()!=null){
			mTvUsername.setText(mHotelGroup.getUser().getDisplayName());
		}
		
		mTvTime.setText(mHotelGroup.getDate());

		mHotelImages = mHotelGroup.getImages();
		mHotelDetailsAdapter = new HotelShowDetailsAdapter(mContext,
				mHotelImages,mImageLoader,mLayout_original_image);

		mViewFlow.setAdapter(mHotelDetailsAdapter);
		// Only the first image is preloaded, and only when the list is non-null and not empty.
		if(null != mHotelImages && mHotelImages.size()>0){
			mImageUrl = mHotelImages.get(0).getUrl();
			mImageLoader.loadImage(mImageUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					L.e("onLoadingStarted");
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					L.e("onLoadingFailed");
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// Cache path is CACHE_DIR plus "HotelImage" plus the image id; for example, id
					// 42 gives ".../HotelImage42".
					mPostImageFile = new File(Constants.CACHE_DIR
							+ File.separator + "HotelImage"
							+ mHotelImages.get(0).getId());
					
					// mLoadBitmap holds the first image; getSaveBitmap saves it while page 0 is
					// selected.
					mLoadBitmap = loadedImage;
					
					boolean cacheFlag = BitmapHelper.writeBitmap2File(
							loadedImage, mPostImageFile);

					// A failed write clears the file reference so the share dialog uses the logo
					// instead of a missing file.
					if (!cacheFlag) {
						mPostImageFile = null;
					}
					L.e("onLoadingComplete");
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					L.e("onLoadingCancelled");
				}
			});
		}
		
	}
	/**
	 * Saves the image of the given page. Page 0 is saved from mLoadBitmap at once; any other page
	 * is loaded first and saved when onLoadingComplete fires, or reported as failed.
	 */
	private void getSaveBitmap(int position){
		// Any page except 0 is loaded from the URL of the page in saveimage; a load failure
		// reaches saveBitmap as null and shows the failure toast.
		if(position != 0){
			mImageLoader.loadImage(mHotelImages.get(saveimage).getUrl(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					saveBitmap(null);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					saveBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}else{
			// If the first image has not finished loading, mLoadBitmap is still null and the save
			// reports failure.
			saveBitmap(mLoadBitmap);
		}
	}

	private void saveBitmap(Bitmap bitmap){
		if (bitmap != null) {
			final ContentResolver cr = mContext.getContentResolver();
			// The gallery entry title is the hotel name, or the group id when there is no hotel;
			// insertImage returns null on failure, which the empty check catches.
			String insertImageUrl = MediaStore.Images.Media.insertImage(cr, bitmap, mHotelGroup.getHotel()==null?mHotelGroup.getId():mHotelGroup.getHotel().getName(), "");
			
			if(TextUtils.isEmpty(insertImageUrl)){
				showToast(R.string.hotel_show_details_save_failed);
			}else {
				showToast(R.string.hotel_show_details_save_success);
			}
		}else {
			showToast(R.string.hotel_show_details_save_failed);
		}
	}
	
	private void refreshLike() {
		if (isLike == 1) {
			mBtnLike.setImageResource(R.drawable.icon_top_like);
		} else {
			mBtnLike.setImageResource(R.drawable.icon_top_unlike);
		}
	}
	
	/**
	 * Runs after LikeCallback has already set isLike to the new state, so isLike 1 means a like
	 * just succeeded. For example, a count of 5 becomes 6 after liking and returns to 5 after
	 * unliking.
	 */
	private void refreshLikenum(){
		if (srclike != isLike){
			likenumChange = true;
		}else{
			likenumChange = false;
		}
		
		if (isLike ==1){
			likenumadd = true;
			 mHotelGroup.setLikeCount(mHotelGroup.getLikeCount()+1);
	         mTvLikeNumber.setText(mHotelGroup.getLikeCount()+"");
		}else{
			likenumadd = false;
			mHotelGroup.setLikeCount(mHotelGroup.getLikeCount()-1);
		    mTvLikeNumber.setText(mHotelGroup.getLikeCount()+"");
		}
	        
	}
	
	//返回
	public void onCancel(View v) {
		finish();
	}
	@Override
	public void onBackPressed() {
		// Back first closes the full-size image overlay; only when it is hidden does it leave the
		// activity.
		if(mLayout_original_image.getVisibility() == View.VISIBLE){
			mLayout_original_image.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	public void onLike(View v) {
		if (!KaZhuApplication.getContext().isLogin()) {
			showToast(R.string.not_login);
		} else {
			// With an empty message the handler falls back to the generic "operating" text.
			mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
			// Sends the opposite of the current state: dislike when liked, like otherwise.
			// LikeCallback captures isLike as it was when the request was made.
			if (isLike == 1) {
				new ImageApi().dislike(mHotelGroup.getId(), new LikeCallback(isLike));
			} else {
				new ImageApi().like(mHotelGroup.getId(), new LikeCallback(isLike));
			}
		}
	}

	public void onShare(View v) {
		showSelectPictureDialog();
		
	}

	public void onComment(View v) {
		if (KaZhuApplication.getContext().checkUserLogin(mContext)) {
			Intent commentIntent = new Intent(mContext, CommentListActivity.class);
			commentIntent.putExtra("id",mHotelGroup.getId());
			commentIntent.putExtra("type",3);
			startActivity(commentIntent);
		}
	}

	@Override
	public void onSwitched(View view, int position) {
		// Counter is one-based; for example, position 2 of 5 images shows "3/5".
		mTvtitle.setText(new StringBuilder().append(position + 1).append("/")
				.append(mHotelImages.size()).toString());
		saveimage = position;
	}
	
	//更多菜单：保存图片、举报
	public void onShowMore(View v){
		String[] items = new String[] {
				 getString(R.string.hotel_show_details_save),
				getString(R.string.hotel_show_details_report)
				}
		;
		
		AlertDialog alartDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.button_more)).setItems(items, new DialogInterface.OnClickListener() {
			
			
		
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows the items array: 0 saves the current page, 1 reports the post
				// after a login check.
				switch (which) {
				case 0:
					getSaveBitmap(saveimage);
					break;
				case 1:
					if (KaZhuApplication.getContext().checkUserLogin(mContext)) {
						mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
						new ImageApi().reportGroup(mHotelGroup.getId(),new ReportCallback());
				    }
					break;
				default:
					break;
				}
				
			}
		}).create();
		alartDialog.show();
	}

	private void showSelectPictureDialog() {
		String[] items = new String[] { getString(R.string.share_weixin),
				getString(R.string.share_friends),
				getString(R.string.share_weibo)
				};

		AlertDialog alartDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.share_title))
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The thumbnail is decoded from the cached first image, bounded to 100 by
						// 100, or taken from the logo when no cache file exists.
						Bitmap bitmap = null;
						if (mPostImageFile == null) {
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_small);
						} else {
							bitmap = BitmapHelper.getBitmapFromPath(mPostImageFile.getAbsolutePath(), 100, 100);
						}
						// A post may have no hotel; its share texts then go without a name.
						String hotelName = mHotelGroup.getHotel() == null ? "" : mHotelGroup.getHotel().getName();
						// which follows the three items in order: 0 shares to a chat contact, 1 to
						// the friends feed, 2 to Weibo. Each shows a toast if the share call
						// returns false.
						switch (which) {
						case 0:
							//微信
							boolean resultWeixin = ShareUtil.share2Weixin(mImageUrl,hotelName, "我在逍遥在"+hotelName+mHotelGroup.getComment(), bitmap);
							if(!resultWeixin){
								showToast(R.string.share_failed);
							}
							break;
						case 1:
							//朋友圈
							boolean resultPengyou = ShareUtil.share2PengYou(mImageUrl,"我在逍遥在"+hotelName+mHotelGroup.getComment(), bitmap);
							if(!resultPengyou){
								showToast(R.string.share_weixin_old);
							}
							break;
						case 2:
							//微博
							String mDefaultWeibo = hotelName+" "+mHotelGroup.getComment()+"（我在@示例应用 发现的精彩）";
							  
							boolean resultWeibo = ShareUtil.share2Weibo(mContext, mDefaultWeibo, bitmap);
							if(!resultWeibo){
								showToast(R.string.share_failed);
							}
							break;
						case 3:
							ShareUtil.share2Email(mContext, hotelName, mHotelGroup.getComment());
							break;
						}
					}
				}).create();
		alartDialog.show();
	}

	class HotelShowCallback extends ApiRequestImpl<HotelShowDetails> {

		@Override
		public TypeReference<HotelShowDetails> getTypeReference() {
			return new TypeReference<HotelShowDetails>() {
			};
		}

		@Override
		public void onSuccess(HotelShowDetails response) {
			// Keeps the group from the intent when the response carries none.
			if (response.getHotelGroup() != null) {
				mHotelGroup = response.getHotelGroup();
			}
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_INFO);
		}

		@Override
		public void onFailed(String message) {
			// On failure the content is still shown, filled from the group that came with the
			// intent.
			mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_INFO);
		}
	}

	@SuppressLint("HandlerLeak")
	class HotelShowHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_LIKE:
				refreshLike();
				break;

			case HANDLER_SHOW_PROGRESS:
				String progressMsg = (String) msg.obj;
				// Opens a new dialog when none is showing; otherwise it reuses the open one and
				// only updates its text.
				if (mProgressDialog == null || !mProgressDialog.isShowing()) {
					if (TextUtils.isEmpty(progressMsg)) {
						progressMsg = mContext.getString(R.string.operating);
					}
					mProgressDialog = ProgressUtils.showProgressDialog(
							mContext, progressMsg, false);
				} else {
					mProgressDialog.setMessage(progressMsg);
				}
				break;
			case HANDLER_REFRESH_INFO:
				mLayoutprogress.setVisibility(View.GONE);
				mLayoutContent.setVisibility(View.VISIBLE);
				refreshHotelGroup();
				break;
			case HANDLER_REFRESH_LIKENUM:
				refreshLikenum();
				break;
			case HANDLER_REFRESH_PROGRESS:
				// Cast requires a Boolean obj; true shows the loading panel and hides the content,
				// false does the reverse.
				boolean show = (Boolean) msg.obj;
				L.d("progress:"+show);
				if (show) {
					mLayoutprogress.setVisibility(View.VISIBLE);
					mLayoutContent.setVisibility(View.GONE);
				}else {
					mLayoutprogress.setVisibility(View.GONE);
					mLayoutContent.setVisibility(View.VISIBLE);
				}
				
				
				break;
				
			default:
				break;
			}
		}
	}

	class LikeCallback extends ApiRequestImpl<KazhuResponse> {

		/**
		 * Like state at the time of the request; it decides which toast to show and which state to
		 * switch to.
		 */
		int like = 0;
		
		public LikeCallback(int like){
			this.like = like;
		}
		
		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			// Both outcomes close the progress dialog opened by HANDLER_SHOW_PROGRESS before
			// showing their toast.
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			if(like == 1){
				showToast(R.string.hotel_show_details_dislike_success);
				isLike = 0;
			}else {
				showToast(R.string.hotel_show_details_like_success);
				isLike = 1;
			}
			// The icon and the count are refreshed through the handler, after isLike has been
			// updated above.
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LIKE);
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LIKENUM);
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			// A server message, when present, takes precedence over the local failure text.
			if(TextUtils.isEmpty(message)){
				if(like == 1){
					message = getString(R.string.hotel_show_details_dislike_failed);
				}else{
					message = getString(R.string.hotel_show_details_like_failed);
				}
			}
			showToast(message);
		}
	}
	
	class ReportCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);

			showToast(R.string.report_post_success);
		}

		@Override
		public void onFailed(String message) {
			// Same pattern as LikeCallback: close the dialog, then show the server message or the
			// default report failure text.
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.report_post_failed);
			}
			showToast(message);
		}
	}

}
