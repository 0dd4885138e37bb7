/*
 * Collects photos and a hotel choice for a new hotel post, then hands them off through public
 * static fields, since this activity uploads nothing itself. Photos come from the camera through
 * onActivityResult and addImage, or from the album screen, whose new entries in dir are decoded by
 * loading after onRestart. Each accepted photo is kept as a Bitmap in bmp, copied to a cache file
 * listed in mUriStrings, and its upload size is added to bitmapsSize. The counter max marks how
 * many entries of dir already have a bitmap. Both addImage and loading update these lists while
 * holding the class lock.
 */
package com.bravanor.kazhu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.Constants;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.GridAdapter;
import com.bravanor.kazhu.activity.fragment.HotelShowFragment;
import com.bravanor.kazhu.net.api.CustomMultipartEntity;
import com.bravanor.kazhu.net.json.HotelLocation;
import com.bravanor.kazhu.util.BitmapHelper;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.FixGridLayout;
import com.bravanor.kazhu.widget.NoScrollGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;

public class PostHotelActivity extends BaseActivity {
	private static final int RESULT_CAMERA = 0x1001;
	private static final int RESULT_GALLERY = 0x1002;
	private static final int RESULT_HOTEL = 0x1003;
	
	/**
	 * Shared state is static, so it outlives this instance and is reset to empty at the start of
	 * every onCreate.
	 */
	public static List<Uri> mUris = null;
	public static List<String> mUriStrings = null;
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> dir = new ArrayList<String>();
	public static HotelLocation.Hotel mHotel = null;
	/**
	 * Estimated bytes for all cached images: each image adds its multipart content length plus
	 * 300.
	 */
	public static int bitmapsSize = 0;//所有bitmap占用空间大小
	public static int postedSize = 0;
	public static int tempPost = 0;
	public static String postString  = "";//评论
	private FixGridLayout mLayoutFixGrid = null;
	private ImageView mAddPostView = null;
	private Uri mCaptureUri = null;
	private TextView mTvHotel = null;
	private EditText mEtComment = null;
	private ProgressDialog mProgressDialog = null;
	
	private NoScrollGridView mGridview;
	private GridAdapter adapter;
	private Handler mhandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fresh lists are created rather than cleared, so an earlier reference to the old lists no
		// longer sees new entries.
		mUris = new ArrayList<Uri>();
		mUriStrings = new ArrayList<String>();
		bmp.clear();
		dir.clear();
		max = 0;
		bitmapsSize = 0;
		postedSize = 0;
		tempPost = 0;
		postString  = "";
		mHotel = null;
		setContentView(R.layout.activity_post_hotel);
		
		
	}

	@Override
	protected void initViews() {
		mTvHotel = (TextView) findViewById(R.id.tv_hotel);
		mEtComment = (EditText) findViewById(R.id.et_comment);
		mGridview = (NoScrollGridView) findViewById(R.id.mygridview);
		mGridview.setSelector(new ColorDrawable(0));  
        //设置GridView的点击事件 
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                @Override  
                public void onItemClick(AdapterView<?> parent, View view, int position,  
                        long id) {  
                	// Only a tap on the position just past the last bitmap opens the picker. Taps
                	// on existing images do nothing here.
                	if(position == bmp.size()){
        				onAddMedia(view);
        			}
                }  
            });  
		
		mLayoutFixGrid = (FixGridLayout)findViewById(R.id.layout_fix_grid);
		// The FixGridLayout stays hidden. It still holds the add view, which addImage(null)
		// creates and addImage removes at seven photos.
		mLayoutFixGrid.setVisibility(View.GONE);
		
		// 设置高度
		int width = Utils.getSceenWidth();
		// Each cell is a quarter of the screen width minus 20, so a 720-pixel-wide screen gives
		// cells of 180 - 20 = 160.
		int size = width / 4;
		mLayoutFixGrid.setPadding(10);
		
		mLayoutFixGrid.setCellHeight(size - 20);
		mLayoutFixGrid.setCellWidth(size - 20);
		mhandler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 1 is sent by the loading thread after each decoded image and once at the
				// end, so adapter refreshes happen on this handler's thread.
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break; 
				}
				super.handleMessage(msg);
			}
		};
		// The adapter must exist before addImage runs, because addImage calls notifyDataSetChanged
		// on it when given a URI.
		adapter = new GridAdapter(this);  
		mGridview.setAdapter(adapter);
		addImage(null);
	}
	@Override
	protected void onRestart() {
		// Returning here, for example from the album screen, which is started without a result,
		// decodes any paths added to dir meanwhile.
		loading();
		super.onRestart();
	}
	
	@Override
	protected void initData() {
		super.initData();
	}
	
	public void onAddMedia(View v) {
		showSelectPictureDialog();
	}
	
	public void onSearchHotel(View v) {
		Intent searchHotelIntent = new Intent(mContext, SearchHotelActivity.class);
		startActivityForResult(searchHotelIntent, RESULT_HOTEL);
		
	}
	
	private void showSelectPictureDialog() {
		String[] items = {
				getString(R.string.post_hotel_camera), getString(R.string.post_hotel_gallery)
				};
		AlertDialog alartDialog = new AlertDialog.Builder(this).setTitle(
				getString(R.string.post_hotel_select_picture))
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Inserting an empty MediaStore row yields a URI for the camera to
							// write into. If the insert fails, it returns null and a toast is
							// shown instead.
							mCaptureUri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
							if (mCaptureUri != null) {
								Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
								if (Utils.isIntentSafe(mContext, i)) {
									startActivityForResult(i, RESULT_CAMERA);
								} else {
									showToast(R.string.post_hotel_cannot_find_camera);
								}
							} else {
								showToast(R.string.post_hotel_cannot_insert_album);
							}
							break;
						case 1:
							// The album screen is started without a request code, so no
							// RESULT_GALLERY result arrives from this branch. Its picks are
							// handled by loading in onRestart.
							Intent phtotIntent = new Intent(PostHotelActivity.this, PhotoAlbumActivity.class);
							startActivity(phtotIntent);
							break;
						default:
							break;
						}
					}

				}).create();
		alartDialog.show();
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled or failed results are ignored. A successful result with an unknown request
		// code throws.
		if (resultCode == RESULT_OK) {
			Uri imageUri = null;
			switch (requestCode) {
			case RESULT_CAMERA:
				imageUri = mCaptureUri;
				addImage(imageUri);
				break;
			case RESULT_GALLERY:
				imageUri = intent.getData();
				
				addImage(imageUri);
				break;
			case RESULT_HOTEL:
				mHotel = (HotelLocation.Hotel) intent.getSerializableExtra("hotel");
				mTvHotel.setText(mHotel.getName());
				
				break;
			default:
				throw new RuntimeException(
						"Can not identify the request code#" + requestCode);
			}
		}
	}
	
	private void addImage(Uri uri) {
		if (uri == null) {
			mAddPostView = getImageView();
			mAddPostView.setImageResource(R.drawable.ic_post_add);
			mLayoutFixGrid.addView(mAddPostView);
			mAddPostView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onAddMedia(v);
				}
			});
		} else {
			synchronized (PostHotelActivity.class) {
			// Duplicates are checked against mUris; the 7th photo takes the add view away.
			if (checkUri(uri)) {
				showToast(R.string.post_hotel_repeat);
				return;
			}
			mUris.add(uri);
			// The add view is removed when the seventh photo is added and is not added back here.
			if (mUris.size() == 7) {
				mLayoutFixGrid.removeView(mAddPostView);
			}
			
			String path = Utils.getPicPathFromUri(uri, this);
			
			// The decoded bitmap is bounded by 1280 x 1280 before it is cached.
			Bitmap bitmap = BitmapHelper.getBitmapFromPath(path, 1280, 1280);
			// The cache file is named by the current time in milliseconds and is what onPost
			// checks for and what the size estimate measures.
			String tmpFile = Constants.CACHE_DIR + File.separator + System.currentTimeMillis();
			BitmapHelper.writeBitmap2File(bitmap, new File(tmpFile));
			// The multipart entity is built only to measure the file's encoded size. Its progress
			// listener does nothing.
			CustomMultipartEntity multipartEntity = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							
						}
					});
			bmp.add(bitmap);
			// Incrementing max keeps it equal to dir.size(), so loading will not decode this path
			// a second time.
			max++;
			dir.add(path);
			adapter.notifyDataSetChanged();
			
            File file = new File(tmpFile);  
            FileBody fileBody = new FileBody(file, "image/png"); 
            multipartEntity.addPart("img", fileBody);
            // The compound assignment narrows the long content length to int.
            bitmapsSize += (multipartEntity.getContentLength() + 300);
            mUriStrings.add(tmpFile);
			}
			
		}
	}
	
	public void loading(){
		new Thread(new Runnable() {
			@Override
			public void run() {			
				 // max counts bitmaps already decoded and dir holds every selected path, so this
				 // loop decodes only the paths added since the last pass, for example by the album
				 // picker. A path that throws IOException is skipped by advancing max.
				 while(true){
					synchronized (PostHotelActivity.class) {
						if(PostHotelActivity.max == PostHotelActivity.dir.size()) break;
						try {
							String path = PostHotelActivity.dir.get(PostHotelActivity.max);
							System.out.println(path);
							
							Bitmap bm =BitmapHelper.revisionImageSize(path);
							PostHotelActivity.bmp.add(bm);
							String name = path.substring(path.lastIndexOf("/") + 1,path.lastIndexOf("."));
							String tmpFile = Constants.CACHE_DIR + File.separator + System.currentTimeMillis();
							BitmapHelper.writeBitmap2File(bm, new File(tmpFile));
							PostHotelActivity.mUriStrings.add(tmpFile);
							
							CustomMultipartEntity multipartEntity = new CustomMultipartEntity(
									new CustomMultipartEntity.ProgressListener() {

										@Override
										public void transferred(long num) {
											
										}
									});
				            File file = new File(tmpFile);  
				            FileBody fileBody = new FileBody(file, "image/png"); 
				            multipartEntity.addPart("img", fileBody);
				            // bitmapsSize is also updated on this background thread, under the
				            // same lock as the UI-thread update in addImage.
				            bitmapsSize += (multipartEntity.getContentLength() + 300);
			                PostHotelActivity.max++;
			                Message message = new Message();  
		                    message.what = 1;  
		                    mhandler.sendMessage(message);  
		                } catch (IOException e) {
		                    e.printStackTrace();  
		                    PostHotelActivity.max++;
		                }
					}
				}
				// A final refresh is sent even when no new path was found.
				Message message = new Message();  
                message.what = 1;  
                mhandler.sendMessage(message);  
			}
		}).start(); 
	}
	
	private ImageView getImageView() {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
	
	/**
	 * This is a linear scan using Uri.equals, so the same image reached through two different URIs
	 * is not treated as a duplicate.
	 */
	private boolean checkUri(Uri uri) {
		for (Uri u : mUris) {
			if (u.equals(uri)) {
				return true;
			}
		}
		return false;
	}
	
	
	public void onCancel(View v) {
		finish();
	}
	
	public void onPost(View v) {
		// Posting needs at least one cached image file and a chosen hotel, checked in that order.
		if (mUriStrings == null || mUriStrings.size() == 0) {
			showToast(R.string.post_hotel_empty_hotel_image);
			return;
		}
		
		if (mHotel == null) {
			showToast(R.string.post_hotel_empty_hotel);
			return;
		}
		postString = mEtComment.getText().toString();
		Utils.hideSoftInput(v);
		// The comment text and the flag are left in static fields for other code to read after
		// this activity finishes.
		HotelShowFragment.isPostBitmap = true;
		finish();
		
	}

}
