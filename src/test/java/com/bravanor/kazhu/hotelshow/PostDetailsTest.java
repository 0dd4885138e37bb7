/*
 * Drives the photo-post details screen under Robolectric against the stubbed API. Each test opens
 * a post, either from the feed grid or directly by id, and waits for it to load. It then taps the
 * controls and checks the screen, the share requests the SDKs record, the saved media rows and
 * what the server keeps. The shared helpers open, choose and more build the activity, pick a menu
 * item and find the overflow control. Tests switch to a logged-in user partway through, so the
 * same activity is checked both before and after logging in.
 */
package com.bravanor.kazhu.hotelshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bravanor.kazhu.Constants;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CommentListActivity;
import com.bravanor.kazhu.activity.HotelShowDetailsActivity;
import com.bravanor.kazhu.activity.fragment.HotelShowFragment;
import com.bravanor.kazhu.net.json.HotelShowImage.HotelImageGroup;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.taptwo.android.widget.ViewFlow;

import apistub.Accounts;
import apistub.HotelShowEndpoints;

/** One photo post, its photos, likes, sharing, saving, reporting and comments. */
public class PostDetailsTest extends HotelShowTest {

	/** The post's page, as the feed opens it, once the post has loaded. */
	static HotelShowDetailsActivity open(Intent intent) {
		// setup() only creates, starts and resumes the activity. The wait also requires the
		// progress layout gone and the like button visible, so callers get a loaded post instead
		// of one whose fields are still empty.
		HotelShowDetailsActivity d = Robolectric.buildActivity(HotelShowDetailsActivity.class, intent).setup().get();
		waitFor(() -> d.findViewById(R.id.layout_progress).getVisibility() == View.GONE
				&& d.findViewById(R.id.btn_like).getVisibility() == View.VISIBLE);
		return d;
	}

	static HotelShowDetailsActivity open(String id) {
		// The group carries only the id, so anything shown beyond it comes from the load that open
		// waits for. Posts 1, 3, 5 and 26 are opened this way.
		HotelImageGroup group = new HotelImageGroup();
		group.setId(id);
		return open(new Intent().putExtra(HotelShowDetailsActivity.EXTRA_HOTEL_SHOW, group));
	}

	/** Taps a view and then the item of the menu it opens. */
	static void choose(View v, int item) {
		v.performClick();
		// The menu is taken to be the latest alert dialog, so the click must have shown one.
		// Otherwise an earlier dialog would receive the item click.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		// Idling lets work queued by the item's handler run before the caller checks toasts or
		// state.
		idle();
	}

	static View more(HotelShowDetailsActivity d) {
		ArrayList<View> found = new ArrayList<View>();
		// The overflow control is found by its label anywhere in the window, not by id. get(0)
		// throws if no view carries that text.
		d.getWindow().getDecorView().findViewsWithText(found, "更多", View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void opensAPostAndSwipesItsPhotos() {
		HotelShowFragment f = openFeed();
		// The test relies on the grid's second post having exactly two photos, so the title
		// counter reads 1/2 and later 2/2.
		HotelImageGroup first = posts(f, R.id.listview_image).get(1);
		assertEquals(2, first.getImages().size());
		GridView grid = grid(f, R.id.listview_image);
		// Position 1 and id 1 mimic a tap on that cell. The intent it starts is then rebuilt into
		// the details activity by open.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		HotelShowDetailsActivity d = open(nextStarted());
		assertEquals(first.getHotel().getName(), text(d, R.id.tv_hotel_name));
		assertEquals(first.getComment(), text(d, R.id.tv_hotel_desc));
		assertEquals(first.getUser().getDisplayName(), text(d, R.id.tv_username));
		assertEquals(first.getDate(), text(d, R.id.tv_time));
		assertEquals("1/2", text(d, R.id.tv_title));

		ViewFlow flow = (ViewFlow) d.findViewById(R.id.viewflow_hotel);
		float w = flow.getWidth();
		long t = android.os.SystemClock.uptimeMillis();
		// This is a right-to-left drag. It starts 10 px from the right edge, moves left by w/6
		// every 10 ms, and lifts at w/6. With w = 600 the moves go 490, 390, 290, 190, 90, then up
		// at 100, which is far enough to turn the page.
		touch(flow, MotionEvent.ACTION_DOWN, t, w - 10, 50);
		for (int i = 1; i <= 5; i++) {
			touch(flow, MotionEvent.ACTION_MOVE, t + i * 10, w - 10 - i * w / 6, 50);
		}
		touch(flow, MotionEvent.ACTION_UP, t + 60, w / 6, 50);
		// Time is advanced so the page change can settle before the counter is read.
		later(1000);
		assertEquals("2/2", text(d, R.id.tv_title));

		View full = d.findViewById(R.id.ll_original_image);
		// Tapping the second page's cover opens the full-size overlay. Its photo loads later,
		// hence the wait for a drawable.
		flow.getChildAt(1).findViewById(R.id.im_cover).performClick();
		assertEquals(View.VISIBLE, full.getVisibility());
		ImageView photo = (ImageView) d.findViewById(R.id.original_image);
		waitFor(() -> photo.getDrawable() != null);
		// a drag moves the photo and leaves it open; a tap on it closes it
		View window = d.getWindow().getDecorView();
		// Touches go to the middle of the decor view so they land on the overlay.
		float x = window.getWidth() / 2f, y = window.getHeight() / 2f;
		touch(window, MotionEvent.ACTION_DOWN, t, x, y);
		touch(window, MotionEvent.ACTION_MOVE, t + 10, x + 100, y);
		touch(window, MotionEvent.ACTION_UP, t + 20, x + 100, y);
		idle();
		assertEquals(View.VISIBLE, full.getVisibility());
		// Down and up at one point, 10 ms apart, make a tap instead of a drag.
		touch(window, MotionEvent.ACTION_DOWN, t + 30, x, y);
		touch(window, MotionEvent.ACTION_UP, t + 40, x, y);
		idle();
		assertEquals(View.GONE, full.getVisibility());
	}

	@Test
	public void likesAndUnlikesOnceLoggedIn() {
		HotelShowDetailsActivity d = open("3");
		ImageButton like = (ImageButton) d.findViewById(R.id.btn_like);
		// The starting count is read from the screen, so the test holds whatever the seed data
		// says.
		int count = Integer.parseInt(text(d, R.id.hotelshowdetail_likeNumber));
		like.performClick();
		idle();
		// Logged out, the tap only brings the log-in toast. The later count + 1 check shows it
		// changed nothing.
		assertEquals("请先登录", toast());

		loggedIn();
		like.performClick();
		// The success toast follows the server's answer, so the count and icon are checked only
		// after it.
		waitFor(() -> "点赞成功".equals(toast()));
		idle();
		assertEquals(String.valueOf(count + 1), text(d, R.id.hotelshowdetail_likeNumber));
		// getCreatedFromResId gives the drawable resource the button now shows.
		assertEquals(R.drawable.icon_top_like, shadowOf(like.getDrawable()).getCreatedFromResId());
		// the server keeps it: the post opens liked
		HotelShowDetailsActivity again = open("3");
		assertEquals(String.valueOf(count + 1), text(again, R.id.hotelshowdetail_likeNumber));

		// The second tap on the first activity unlikes the post. Its toast text is not checked, so
		// any toast other than the success one marks the answer.
		like.performClick();
		waitFor(() -> !"点赞成功".equals(toast()));
		idle();
		assertEquals(String.valueOf(count), text(d, R.id.hotelshowdetail_likeNumber));
		assertEquals(R.drawable.icon_top_unlike, shadowOf(like.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sharesToWeChatMomentsAndWeibo() {
		// The WeChat SDK is told the app is installed, so menu items 0 and 1 produce requests the
		// test can read back.
		WXAPIFactory.setTestWXAppInstalled(true);
		HotelShowDetailsActivity d = open("1");
		View share = d.findViewById(R.id.btn_share);
		// Item 0 sends to a chat session, item 1 to the timeline, and item 2 to Weibo.
		choose(share, 0);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getTestLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(text(d, R.id.tv_hotel_name), req.message.title);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("hotelshow/photo2.png"));
		choose(share, 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getTestLastReq()).scene);

		// Weibo is not marked installed yet, so this first attempt must fail with a toast. After
		// marking it installed, the same item sends text that starts with the hotel name, a space
		// and the description.
		choose(share, 2);
		assertEquals("分享失败", toast());
		WeiboShareSDK.setTestWeiboAppInstalled(true);
		choose(share, 2);
		String text = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.getTestLastRequest()).multiMessage.textObject.text;
		assertTrue(text.startsWith(text(d, R.id.tv_hotel_name) + " " + text(d, R.id.tv_hotel_desc)));
	}

	@Test
	public void sharesAPostWithoutAHotel() {
		WXAPIFactory.setTestWXAppInstalled(true);
		// Post 26 has no hotel. The name shows empty and the share title is the empty string, not
		// null.
		HotelShowDetailsActivity d = open("26");
		assertEquals("", text(d, R.id.tv_hotel_name));
		choose(d.findViewById(R.id.btn_share), 0);
		assertEquals("", ((SendMessageToWX.Req) WXAPIFactory.getTestLastReq()).message.title);
	}

	@Test
	public void savesThePhotoAndReportsThePost() {
		HotelShowDetailsActivity d = open("1");
		// Waiting for this cache file means the post's photo has been downloaded before saving is
		// tried.
		File cached = new File(Constants.CACHE_DIR, "HotelImage1000");
		waitFor(cached::exists);
		// Comparing the row count before and after shows the save inserted exactly one image.
		int rows = sMedia.rows.size();
		choose(more(d), 0);
		assertEquals("图片已保存到相册", toast());
		assertEquals(rows + 1, sMedia.rows.size());

		// Item 1 reports the post. Logged out, it only shows the not-logged-in dialog.
		choose(more(d), 1);
		assertEquals(d.getString(R.string.dialog_no_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Accounts.User me = loggedIn();
		choose(more(d), 1);
		waitFor(() -> "举报成功，我们会尽快处理".equals(toast()));
		// The server records reporter ids per post, and the logged-in user's id must be among
		// them.
		assertTrue(HotelShowEndpoints.get().reporters("1").contains(me.id));
		// A second report by the same user is refused with a toast.
		choose(more(d), 1);
		waitFor(() -> "您已经举报过了".equals(toast()));
	}

	/**
	 * Native graphics mode gives bitmaps real pixels, so a saved file's colour can be compared
	 * with the seed photo.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savesThePhotoOfThePageShown() {
		File cached = new File(Constants.CACHE_DIR, "HotelImage1003");
		// Deleting the cache file first makes the wait below see a fresh download for this post,
		// not a file left behind by another test.
		cached.delete();
		HotelShowDetailsActivity d = open("3");
		waitFor(cached::exists);
		ViewFlow flow = (ViewFlow) d.findViewById(R.id.viewflow_hotel);
		// post 3 shows photos 4, 5 and 6: the last page, then the first again
		int[][] pageAndPhoto = { { 2, 6 }, { 0, 4 } };
		for (int[] shown : pageAndPhoto) {
			// setSelection jumps straight to the page, and the title counter confirms it before
			// saving.
			flow.setSelection(shown[0]);
			assertEquals((shown[0] + 1) + "/3", text(d, R.id.tv_title));
			int rows = sMedia.rows.size();
			choose(more(d), 0);
			// Here the save is awaited through the row count, since it may finish after idling.
			waitFor(() -> sMedia.rows.size() == rows + 1);
			assertEquals("图片已保存到相册", toast());
			// The seed PNG is sampled at its top-left pixel and the saved copy at its centre, so
			// this only holds for evenly coloured photos. A summed RGB distance under 24 allows
			// small changes from re-encoding. For example, (200,100,50) against (205,96,52) gives
			// 5 + 4 + 2 = 11, which passes.
			int want = BitmapFactory.decodeStream(getClass().getClassLoader()
					.getResourceAsStream("apistub/seed/files/hotelshow/photo" + shown[1] + ".png")).getPixel(0, 0);
			// Index rows is the row this save appended, and element 1 is used as its file path.
			Bitmap saved = BitmapFactory.decodeFile((String) sMedia.rows.get(rows)[1]);
			int got = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
			assertTrue(Math.abs(Color.red(want) - Color.red(got)) + Math.abs(Color.green(want) - Color.green(got))
					+ Math.abs(Color.blue(want) - Color.blue(got)) < 24);
		}
	}

	@Test
	public void commentsOpenThePostsCommentList() {
		HotelShowDetailsActivity d = open("5");
		d.findViewById(R.id.btn_comment).performClick();
		// Logged out, the comment button starts nothing.
		assertNull(nextStarted());
		loggedIn();
		d.findViewById(R.id.btn_comment).performClick();
		// Logged in, it starts CommentListActivity with the post id as a string extra and type 3.
		Intent comments = nextStarted();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("5", comments.getStringExtra("id"));
		assertEquals(3, comments.getIntExtra("type", 0));
	}
}
