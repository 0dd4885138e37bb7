/*
 * Base class of the hotel-show tests. Before each test it resets the location fix, the share SDK
 * test hooks and HotelShowFragment.isPostBitmap, and registers a fresh Media provider. openFeed()
 * opens the main screen's hotel-show tab and waits for its first load. The grid helpers read posts
 * through the adapter, and pull() drives pull-to-refresh with a synthetic drag made of touch
 * events. Media is an in-memory media store: each row is an Object[] of id, file path, bucket id
 * and bucket name. query() projects rows by column name, and insert() adds a row and sends writes
 * opened on its uri to a file under the cache dir.
 */
package com.bravanor.kazhu.hotelshow;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.fragment.HotelShowFragment;
import com.bravanor.kazhu.net.json.HotelShowImage.HotelImageGroup;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The hotel-show tests: SDK hooks and the post's statics at their start, a media store with photos. */
abstract class HotelShowTest extends AppTest {

	/**
	 * Replaced by a new provider before each test, so photos never carry over between tests.
	 */
	static Media sMedia;
	/**
	 * Set by openFeed() or by a test. Subclasses use it for lifecycle calls and to deliver
	 * activity results.
	 */
	ActivityController<KazhuActivity> main;

	@Before
	public void resetHotelShow() {
		LocationClient.setTestLocation(null);
		WXAPIFactory.setTestWXAppInstalled(false);
		WXAPIFactory.clearTestLastReq();
		WeiboShareSDK.setTestWeiboAppInstalled(false);
		WeiboShareSDK.clearTestLastRequest();
		HotelShowFragment.isPostBitmap = false;
		// Registered under the authority "media", the same as MediaStore.AUTHORITY, so the app's
		// MediaStore queries reach this provider.
		sMedia = Robolectric.setupContentProvider(Media.class, "media");
	}

	static BDLocation fix(String city, double lat, double lon) {
		// A GPS-type fix with a city name and coordinates, for LocationClient.setTestLocation.
		BDLocation location = new BDLocation();
		location.setLocType(BDLocation.TypeGpsLocation);
		location.setCity(city);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	/** The main screen with its hotel-show tab opened from the bottom menu; waits for its photos. */
	HotelShowFragment openFeed() {
		main = Robolectric.buildActivity(KazhuActivity.class).setup();
		main.get().findViewById(R.id.layout_hotel_show).performClick();
		// The click on the bottom menu adds the tab's fragment; idle() runs before it is looked up
		// by tag "tab1".
		idle();
		HotelShowFragment fragment = (HotelShowFragment) main.get().getSupportFragmentManager()
				.findFragmentByTag("tab1");
		View progress = fragment.getView().findViewById(R.id.layout_progress_images);
		// The load counts as done once the city label is non-empty and the photo progress layout
		// is GONE.
		waitFor(() -> !text(fragment, R.id.tv_location).isEmpty() && progress.getVisibility() == View.GONE);
		return fragment;
	}

	static PullToRefreshGridView ptr(HotelShowFragment f, int id) {
		return (PullToRefreshGridView) f.getView().findViewById(id);
	}

	static GridView grid(HotelShowFragment f, int id) {
		return ptr(f, id).getRefreshableView();
	}

	static List<HotelImageGroup> posts(HotelShowFragment f, int id) {
		List<HotelImageGroup> posts = new ArrayList<HotelImageGroup>();
		ListAdapter adapter = grid(f, id).getAdapter();
		// A grid without an adapter yields an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			posts.add((HotelImageGroup) adapter.getItem(i));
		}
		return posts;
	}

	static String text(HotelShowFragment f, int id) {
		return ((android.widget.TextView) f.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Drags the grid by a finger, down from its top or up from its bottom (the grid scrolled to that
	 * end first), and lets go.
	 */
	static void pull(PullToRefreshGridView ptr, boolean down) {
		GridView grid = ptr.getRefreshableView();
		// Scrolls to the end the pull starts from: row 0 for a pull down, the last row for a pull
		// up.
		grid.setSelection(down ? 0 : grid.getCount() - 1);
		idle();
		// The drag runs along the horizontal centre, starting 10 px inside the top or bottom edge.
		float x = ptr.getWidth() / 2f;
		float from = down ? 10 : ptr.getHeight() - 10;
		float step = down ? 40 : -40;
		long t = SystemClock.uptimeMillis();
		touch(ptr, MotionEvent.ACTION_DOWN, t, x, from);
		// Ten moves of 40 px, 10 ms apart, make a 400 px drag; for a pull down y goes from 10 to
		// 410. The finger lifts at t + 120 at the last point.
		for (int i = 1; i <= 10; i++) {
			touch(ptr, MotionEvent.ACTION_MOVE, t + i * 10, x, from + i * step);
		}
		touch(ptr, MotionEvent.ACTION_UP, t + 120, x, from + 10 * step);
		idle();
	}

	static void touch(View v, int action, long time, float x, float y) {
		// Down time and event time are the same; metaState is 0. The event is recycled once the
		// view has handled it.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * The device's media store: a row per photo (in an album, with its file) and the rows apps
	 * insert, whose files are written through openOutputStream (the camera, insertImage).
	 */
	public static class Media extends ContentProvider {
		/**
		 * Row layout: Long id, String file path, Integer bucket id (the hashCode of the bucket
		 * name), String bucket name.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();
		private File mDir;

		@Override
		public boolean onCreate() {
			// Files of inserted rows go into DCIM under the cache dir, which is created here.
			mDir = new File(getContext().getCacheDir(), "DCIM");
			mDir.mkdirs();
			return true;
		}

		/** A photo of the album: a copy of one of the stand-in's seed photos. */
		Uri addPhoto(String album, int seedPhoto) throws IOException {
			// The row just inserted is the last one. It is moved into the album, with the bucket
			// id made from the album name as for "Camera", and its file is filled with the seed
			// photo from the classpath.
			Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Object[] row = rows.get(rows.size() - 1);
			row[3] = album;
			row[2] = album.hashCode();
			try (InputStream in = getClass().getClassLoader()
					.getResourceAsStream("apistub/seed/files/hotelshow/photo" + seedPhoto + ".png");
					FileOutputStream out = new FileOutputStream((String) row[1])) {
				in.transferTo(out);
			}
			return uri;
		}

		private Object[] row(Uri uri) {
			// The id is the uri's last segment. (Long) row[0] == id unboxes and compares numbers,
			// and the method returns null when no row has that id.
			long id = Long.parseLong(uri.getLastPathSegment());
			for (Object[] row : rows) {
				if ((Long) row[0] == id) {
					return row;
				}
			}
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Listed in the same order as the row fields. Each projection name must be one of
			// these four, since indexOf gives -1 for any other.
			List<String> columns = List.of(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				// A numeric last segment names a single row, so only that row is returned. A
				// collection uri such as EXTERNAL_CONTENT_URI ends in "media" and returns every
				// row.
				if (uri.getLastPathSegment().matches("\\d+") && row != row(uri)) {
					continue;
				}
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row[columns.indexOf(projection[i])];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ids run 1, 2, 3 as rows are added. New rows start in the "Camera" bucket.
			long id = rows.size() + 1;
			File file = new File(mDir, "IMG_" + id + ".png");
			rows.add(new Object[] { id, file.getPath(), "Camera".hashCode(), "Camera" });
			Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			// openOutputStream on the new row's uri writes into its file. If the file can't be
			// opened, the error is rethrown as IllegalStateException.
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
				try {
					return new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					throw new IllegalStateException(e);
				}
			});
			return row;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports image/png.
			return "image/png";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Changes nothing but reports one updated row.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// An unknown id gives row(uri) == null, which is not found in the list, so the result
			// is 0.
			return rows.remove(row(uri)) ? 1 : 0;
		}
	}
}
