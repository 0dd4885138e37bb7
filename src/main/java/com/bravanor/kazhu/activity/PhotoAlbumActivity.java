/*
 * Photo picker with two views in one activity. mBucket is null while the album list is shown and
 * holds the opened album while its images are shown. Albums are built once from the MediaStore
 * query in onCreate. Each image's isSelected flag lives on its ImageItem, so picks survive moving
 * between albums. Each mode switch sets or clears mBucket before calling setContentView, because
 * initViews chooses the title and adapter from mBucket. refreshDone counts picks across all
 * albums. onDone copies the picked paths into PostHotelActivity.dir, skipping duplicates and
 * stopping at seven.
 */
package com.bravanor.kazhu.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.ImageBucket;
import com.bravanor.kazhu.net.json.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks photos for a post: first the albums (MediaStore buckets), then the images of the album
 * tapped. Selections are kept across albums; Done appends their paths to PostHotelActivity.dir,
 * which PostHotelActivity decodes when it comes back to the front.
 */
public class PhotoAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private List<ImageBucket> mBuckets = null;
	/** The album whose images are shown; null while the album list is shown. */
	private ImageBucket mBucket = null;

	private GridView mGridView = null;
	private TextView mTvTitle = null;
	private TextView mBtnDone = null;
	private BaseAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBuckets = loadBuckets();
		setContentView(R.layout.activity_image_bucket);
	}

	@Override
	protected void initViews() {
		mTvTitle = (TextView) findViewById(R.id.headerphoto);
		mBtnDone = (TextView) findViewById(R.id.wancheng);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
		if (mBucket == null) {
			mTvTitle.setText("相册");
			mAdapter = new BucketAdapter();
		} else {
			mTvTitle.setText(mBucket.bucketName);
			mAdapter = new ImageAdapter();
		}
		mGridView.setAdapter(mAdapter);
		refreshDone();
	}

	/**
	 * The query is sorted newest first, and a LinkedHashMap keeps albums in order of first
	 * appearance. So the album with the latest photo comes first and images inside each album run
	 * newest first. A null cursor gives an empty list.
	 */
	private List<ImageBucket> loadBuckets() {
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// The full image path doubles as the thumbnail.
				item.thumbnailPath = item.imagePath;
				String bucketId = cursor.getString(2);
				ImageBucket bucket = buckets.get(bucketId);
				// An album is created together with its first image, so imageList is never empty
				// and get(0) in BucketAdapter is always valid.
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	private int selectedCount(ImageBucket bucket) {
		int count = 0;
		for (ImageItem item : bucket.imageList) {
			if (item.isSelected) {
				count++;
			}
		}
		return count;
	}

	private void refreshDone() {
		int count = 0;
		for (ImageBucket bucket : mBuckets) {
			count += selectedCount(bucket);
		}
		// Sums picks in every album, not just the open one. Two picks in one album and three in
		// another show "完成(5)".
		mBtnDone.setText(count == 0 ? "完成" : "完成(" + count + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mBucket == null) {
			// The position indexes mBuckets in album mode and the open album's imageList in image
			// mode.
			mBucket = mBuckets.get(position);
			setContentView(R.layout.activity_image_grid);
		} else {
			ImageItem item = mBucket.imageList.get(position);
			item.isSelected = !item.isSelected;
			mAdapter.notifyDataSetChanged();
			refreshDone();
		}
	}

	public void onCancel(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (mBucket != null) {
			// Goes back to the album list without clearing selections, since they live on the
			// items.
			mBucket = null;
			setContentView(R.layout.activity_image_bucket);
		} else {
			super.onBackPressed();
		}
	}

	/** Appends the selected photos as the camera adds one: each photo once, 7 photos at most. */
	public void onDone(View v) {
		boolean repeated = false;
		for (ImageBucket bucket : mBuckets) {
			for (ImageItem item : bucket.imageList) {
				if (!item.isSelected) {
					continue;
				}
				// A selected path already in dir only flags the repeat toast. New paths are added
				// while dir holds fewer than 7. With 5 there and 4 new picks, the first 2 in album
				// order go in and the other 2 are dropped without a message.
				if (PostHotelActivity.dir.contains(item.imagePath)) {
					repeated = true;
				} else if (PostHotelActivity.dir.size() < 7) {
					PostHotelActivity.dir.add(item.imagePath);
				}
			}
		}
		if (repeated) {
			showToast(R.string.post_hotel_repeat);
		}
		finish();
	}

	class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBuckets.size();
		}

		@Override
		public ImageBucket getItem(int position) {
			return mBuckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
			}
			ImageBucket bucket = getItem(position);
			mImageLoader.displayImage("file://" + bucket.imageList.get(0).thumbnailPath,
					(ImageView) convertView.findViewById(R.id.image));
			((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(bucket.count));
			// The album tile shows the check mark when at least one of its images is picked.
			convertView.findViewById(R.id.isselected).setVisibility(
					selectedCount(bucket) > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBucket.imageList.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return mBucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = getItem(position);
			mImageLoader.displayImage("file://" + item.thumbnailPath, (ImageView) convertView.findViewById(R.id.image));
			int visibility = item.isSelected ? View.VISIBLE : View.GONE;
			convertView.findViewById(R.id.isselected).setVisibility(visibility);
			convertView.findViewById(R.id.item_image_grid_text).setVisibility(visibility);
			return convertView;
		}
	}
}
