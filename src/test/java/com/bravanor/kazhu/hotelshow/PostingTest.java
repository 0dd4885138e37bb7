/*
 * Runs the posting flow end to end under Robolectric. The feed's camera button opens the post
 * page, photos come from a fake camera capture or the album screen, a hotel is chosen through the
 * search screens, and sending shows upload progress on the feed. Activities are chained by hand:
 * each helper takes the intent the previous screen started, builds the next activity from it, and
 * hands results back with receiveResult. The feed (main) and the post page controller are paused
 * and stopped, then restarted, to mimic leaving and returning. Checks also read static state of
 * PostHotelActivity, such as bmp, mUriStrings and the size counters.
 */
package com.bravanor.kazhu.hotelshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.location.LocationClient;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.PhotoAlbumActivity;
import com.bravanor.kazhu.activity.PostHotelActivity;
import com.bravanor.kazhu.activity.SearchHotelActivity;
import com.bravanor.kazhu.activity.SearchHotelOtherActivity;
import com.bravanor.kazhu.activity.fragment.HotelShowFragment;
import com.bravanor.kazhu.net.json.HotelLocation;
import com.bravanor.kazhu.net.json.HotelShowImage.HotelImageGroup;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Accounts;
import apistub.HotelShowEndpoints;

/** Posting hotel photos from the camera and the album, with a hotel and a comment. */
public class PostingTest extends HotelShowTest {

	/**
	 * This is the controller of the post page from the latest startPost. pickFromAlbum stops and
	 * restarts it, so startPost must run first.
	 */
	ActivityController<PostHotelActivity> posting;

	@Before
	public void cameraInstalled() {
		// A camera activity is registered for ACTION_IMAGE_CAPTURE before each test, so a capture
		// intent finds a handler.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** Taps the camera button of the feed (logged in) and opens the post page it starts. */
	PostHotelActivity startPost(HotelShowFragment f) {
		f.getView().findViewById(R.id.btn_camera).performClick();
		Intent intent = nextStarted();
		// The feed is paused and stopped as it would be behind the post page. Tests later call
		// main.restart().resume() to come back to it.
		main.pause().stop();
		posting = Robolectric.buildActivity(PostHotelActivity.class, intent).setup();
		return posting.get();
	}

	static GridView photos(PostHotelActivity post) {
		return (GridView) post.findViewById(R.id.mygridview);
	}

	/** Taps the add cell and the menu item: 0 the camera, 1 the album. */
	static void add(PostHotelActivity post, int item) {
		GridView grid = photos(post);
		// The add cell is the grid's last item, at getCount() - 1. With no photos yet that is
		// position 0, and with one photo it is position 1.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The camera takes a photo (a seed photo) into the place it is given. */
	static Intent takePhoto(PostHotelActivity post, int seedPhoto) throws Exception {
		add(post, 0);
		Intent capture = shadowOf(post).getNextStartedActivity();
		// The page names the output Uri in EXTRA_OUTPUT. The seed PNG is written there as a camera
		// would, and RESULT_OK arrives with no data intent, so the photo can only come from that
		// Uri.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (InputStream in = PostingTest.class.getClassLoader()
				.getResourceAsStream("apistub/seed/files/hotelshow/photo" + seedPhoto + ".png");
				OutputStream os = post.getContentResolver().openOutputStream(out)) {
			in.transferTo(os);
		}
		shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);
		// The capture intent is returned so a test can deliver the same result twice.
		return capture;
	}

	/** Picks these images of the first album through the album screen, and comes back. */
	void pickFromAlbum(PostHotelActivity post, int... images) {
		add(post, 1);
		Intent toAlbum = shadowOf(post).getNextStartedActivity();
		// The post page is stopped while the album is in front and restarted after it finishes,
		// following the same lifecycle as on a device.
		posting.pause().stop();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, toAlbum).setup().get();
		((GridView) album.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		for (int image : images) {
			grid.performItemClick(null, image, image);
		}
		album.findViewById(R.id.wancheng).performClick();
		// The done button must finish the album screen.
		assertTrue(album.isFinishing());
		posting.restart().resume();
	}

	/** Picks the hotel nearest to the located place. */
	static void pickNearHotel(PostHotelActivity post) {
		// A fixed Beijing location feeds the nearby search. Two hotels are expected there, and the
		// first is picked.
		LocationClient.setTestLocation(fix("北京市", 39.9088, 116.4598));
		post.findViewById(R.id.tv_hotel).performClick();
		Intent toSearch = shadowOf(post).getNextStartedActivity();
		SearchHotelActivity search = Robolectric.buildActivity(SearchHotelActivity.class, toSearch).setup().get();
		ListView near = (ListView) search.findViewById(R.id.listview);
		waitFor(() -> near.getAdapter() != null);
		assertEquals(2, near.getAdapter().getCount());
		assertEquals("北京嘉里大酒店", ((HotelLocation.Hotel) near.getAdapter().getItem(1)).getName());
		near.performItemClick(null, 0, 0);
		// The search screen's result intent is handed to the post page as its activity result.
		shadowOf(post).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
	}

	static void tapPost(PostHotelActivity post) {
		// btn_right sends the post. Idling lets its validation toast or upload start run.
		post.findViewById(R.id.btn_right).performClick();
		idle();
	}

	@Test
	public void postsPhotosFromTheCameraAndTheAlbum() throws Exception {
		Accounts.User me = loggedIn();
		// Two photos are seeded into one album so pickFromAlbum can choose them.
		sMedia.addPhoto("旅行", 3);
		sMedia.addPhoto("旅行", 4);
		HotelShowFragment f = openFeed();
		PostHotelActivity post = startPost(f);
		tapPost(post);
		assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());

		takePhoto(post, 5);
		// One photo plus the add cell gives 2. Two album picks then bring it to 4.
		assertEquals(2, photos(post).getAdapter().getCount());
		pickFromAlbum(post, 0, 1);
		waitFor(() -> photos(post).getAdapter().getCount() == 4);
		tapPost(post);
		// Photos alone are not enough, because a hotel is also required.
		assertEquals("请选择酒店", ShadowToast.getTextOfLatestToast());

		pickNearHotel(post);
		assertEquals("北京国贸大酒店", text(post, R.id.tv_hotel));
		((EditText) post.findViewById(R.id.et_comment)).setText("大堂很气派");
		tapPost(post);
		// The page finishes once sent, and the upload is then followed on the feed.
		assertTrue(post.isFinishing());

		main.restart().resume();
		View bar = f.getView().findViewById(R.id.hotelshow_progressLayout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		ProgressBar progress = (ProgressBar) f.getView().findViewById(R.id.showhotelimages_progress);
		assertEquals(progress.getMax(), progress.getProgress());
		// the bytes sent stay within the size the progress counts to (the percent passes no 100)
		assertTrue(PostHotelActivity.postedSize + PostHotelActivity.tempPost <= PostHotelActivity.bitmapsSize);
		// The progress layout hides a short time after the upload completes.
		later(300);
		assertEquals(View.GONE, bar.getVisibility());

		// A refresh brings the new post to the top once the server has it.
		pull(ptr(f, R.id.listview_image), true);
		waitFor(() -> "大堂很气派".equals(posts(f, R.id.listview_image).get(0).getComment()));
		HotelImageGroup mine = posts(f, R.id.listview_image).get(0);
		assertEquals("北京国贸大酒店", mine.getHotel().getName());
		assertEquals(me.displayName, mine.getUser().getDisplayName());
		// Three images: one camera photo and two album photos. The add cell is not uploaded.
		assertEquals(3, mine.getImages().size());
		List<String> uploaded = PostHotelActivity.mUriStrings;
		// mUriStrings holds the local files in upload order. The third must match, byte for byte,
		// what the server serves for that image.
		try (InputStream in = new URL(mine.getImages().get(2).getUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(uploaded.get(2))), in.readAllBytes());
		}

		// the next post starts with no hotel
		PostHotelActivity next = startPost(f);
		// The hotel field is empty again, and with a photo but no hotel, sending is refused.
		assertEquals("", text(next, R.id.tv_hotel));
		takePhoto(next, 1);
		tapPost(next);
		assertEquals("请选择酒店", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAlbumAddsEachPhotoOnceAndSevenAtMost() throws Exception {
		loggedIn();
		// Four album photos are seeded, drawn from seeds 1 to 4.
		for (int i = 1; i <= 4; i++) {
			sMedia.addPhoto("旅行", i);
		}
		PostHotelActivity post = startPost(openFeed());
		pickFromAlbum(post, 0);
		waitFor(() -> PostHotelActivity.bmp.size() == 1);
		// Picking the same album image again is refused with a toast.
		pickFromAlbum(post, 0);
		idle();
		assertEquals("这张照片已经添加过了", ShadowToast.getTextOfLatestToast());
		// Four captures take bmp from 1 to 5, and three album picks would make 8, yet only 7 are
		// kept.
		for (int i = 2; i <= 5; i++) {
			takePhoto(post, i);
		}
		pickFromAlbum(post, 1, 2, 3);
		waitFor(() -> PostHotelActivity.bmp.size() == 7);
		// The extra wait makes sure no eighth photo turns up late.
		later(500);
		assertEquals(7, PostHotelActivity.bmp.size());
		// The grid count equals the photo count, so at seven photos no add cell is shown.
		assertEquals(7, photos(post).getAdapter().getCount());
	}

	@Test
	public void aFailedUploadRollsBack() throws Exception {
		loggedIn();
		HotelShowFragment f = openFeed();
		PostHotelActivity post = startPost(f);
		takePhoto(post, 1);
		takePhoto(post, 2);
		pickNearHotel(post);
		tapPost(post);
		// The stub fails upload number 2 with this message, after two photos and a hotel were
		// sent.
		HotelShowEndpoints.get().failUpload(2, "图片保存失败");
		main.restart().resume();
		waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
		// No photo of the failed post stays pending on the server, and after a refresh seed post 1
		// is still on top.
		waitFor(() -> HotelShowEndpoints.get().pendingPhotos() == 0);
		assertEquals(View.GONE, f.getView().findViewById(R.id.hotelshow_progressLayout).getVisibility());
		pull(ptr(f, R.id.listview_image), true);
		waitFor(() -> "1".equals(posts(f, R.id.listview_image).get(0).getId()));

		// posting can start again
		f.getView().findViewById(R.id.btn_camera).performClick();
		assertNotNull(nextStarted());
	}

	@Test
	public void aPhotoCountsOnceAndSevenIsTheMost() throws Exception {
		loggedIn();
		PostHotelActivity post = startPost(openFeed());
		Intent capture = takePhoto(post, 1);
		// Delivering the same capture result again is refused as a duplicate, and bmp stays at 1.
		shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
		assertEquals("这张照片已经添加过了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, PostHotelActivity.bmp.size());
		// i % 6 + 1 for i = 2..7 gives seeds 3, 4, 5, 6, 1, 2. The repeated seed 1 is a new
		// capture and is accepted, reaching 7.
		for (int i = 2; i <= 7; i++) {
			takePhoto(post, i % 6 + 1);
		}
		assertEquals(7, PostHotelActivity.bmp.size());
		assertEquals(7, photos(post).getAdapter().getCount());
		// Item 6 is the seventh photo, not an add cell.
		assertNotNull(photos(post).getAdapter().getItem(6));
	}

	@Test
	public void findsAHotelByTheNameTypedLast() throws Exception {
		SearchHotelActivity search = Robolectric.buildActivity(SearchHotelActivity.class).setup().get();
		// With no location fix, the search page asks the user to search by name.
		waitFor(() -> "定位失败，请按名称搜索酒店".equals(ShadowToast.getTextOfLatestToast()));
		search.findViewById(R.id.layout_header_hotel).performClick();
		Intent toOther = shadowOf(search).getNextStartedActivity();
		SearchHotelOtherActivity other = Robolectric.buildActivity(SearchHotelOtherActivity.class, toOther).setup().get();
		EditText key = (EditText) other.findViewById(R.id.et_search);
		// Each name gets 600 ms before a result is expected. The 300 ms between 北京 and 北京王府井 is
		// short enough that only the last name is searched.
		key.setText("上海饭店");
		later(600);
		waitFor(() -> "没有找到相关酒店".equals(ShadowToast.getTextOfLatestToast()));
		key.setText("北京");
		later(300);
		key.setText("北京王府井");
		later(600);
		ListView list = (ListView) other.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getCount() > list.getFooterViewsCount());
		later(600);
		idle();
		// Footer views are subtracted, so exactly one hotel row must remain.
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		// A search that finds nothing clears the rows, and a name cut short searches nothing.
		ShadowToast.reset();
		key.setText("上海饭店");
		later(600);
		waitFor(() -> "没有找到相关酒店".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount() - list.getFooterViewsCount());
		key.setText("北京王府井");
		later(300);
		key.setText("北");
		later(600);
		// A real sleep gives background threads time to send any request before idling runs their
		// results.
		Thread.sleep(300);
		idle();
		assertEquals(0, list.getCount() - list.getFooterViewsCount());
		key.setText("北京王府井");
		later(600);
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 1);
		// Picking the row returns the hotel to the search page, which finishes and passes it on as
		// the serializable extra "hotel".
		list.performItemClick(null, 0, 0);
		shadowOf(search).receiveResult(toOther, Activity.RESULT_OK, shadowOf(other).getResultIntent());
		assertTrue(search.isFinishing());
		HotelLocation.Hotel hotel = (HotelLocation.Hotel) shadowOf(search).getResultIntent().getSerializableExtra("hotel");
		assertEquals("北京王府井希尔顿酒店", hotel.getName());
	}
}
