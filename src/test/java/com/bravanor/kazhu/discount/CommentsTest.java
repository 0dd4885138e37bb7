/*
 * Tests the comment list opened by id and type: type 1 is a post, 2 a card group and 3 a hotel
 * photo post, as the cases below pair them. Post comments are written straight from the list's
 * input and appear on top. Group and photo comments are handed to CommentActivity, and its OK
 * result makes the list reload. Failed loads are forced by registering error answers on ApiStub,
 * and posting while logged out is expected to fail with a toast.
 */
package com.bravanor.kazhu.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CommentActivity;
import com.bravanor.kazhu.activity.CommentListActivity;
import com.bravanor.kazhu.activity.adapter.CommentListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Accounts;
import apistub.ApiStub;

/** The comments of a post, a card group and a hotel photo post (CommentListActivity, CommentActivity). */
public class CommentsTest extends PostsTest {

	private static CommentListActivity open(String id, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
		intent.putExtra("id", id).putExtra("type", type);
		// Sets no login state; each test logs in first or not, as it needs.
		return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
	}

	private static CommentListAdapter comments(Activity a) {
		ListView lv = list(a);
		// Unwraps the HeaderViewListAdapter that the ListView puts around CommentListAdapter when
		// it has headers, so getItem(0) is the first comment and not a header; before any adapter
		// is set it returns null.
		return lv.getAdapter() == null ? null : (CommentListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int size(Activity a) {
		return count(list(a));
	}

	private static void write(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
		a.findViewById(R.id.btn_post).performClick();
		// Runs queued main-looper work, so a check right after sees any toast raised locally.
		idle();
	}

	@Test
	public void readsAPostsCommentsPageByPageAndPutsANewOneOnTop() throws Exception {
		Accounts.User user = loggedIn();
		CommentListActivity a = open("1", 1);
		// Post 1 has 12 comments; the first page holds 10, newest first.
		waitFor(() -> size(a) == 10);
		assertEquals("已经登记了，谢谢分享", comments(a).getItem(0).getContent());
		a.onPullUpToRefresh(ptr(a));
		waitFor(() -> size(a) == 12);
		// A pull after all 12 are shown finds nothing more and shows the no-more toast.
		a.onPullUpToRefresh(ptr(a));
		idle();
		assertEquals("暂无更多评论", toast());

		write(a, R.id.et_comment, "");
		assertEquals("请输入评论内容", toast());
		write(a, R.id.et_comment, "明天就去登记");
		// Waits for both the success toast and the 13th row, then expects the new comment at index
		// 0 with the input cleared.
		waitFor(() -> "评论成功".equals(toast()) && size(a) == 13);
		assertEquals("明天就去登记", comments(a).getItem(0).getContent());
		assertEquals(user.displayName, comments(a).getItem(0).getUser().getDisplayName());
		assertEquals("", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
		// The server's list is newest first as well, so its first entry is the new comment.
		assertEquals("明天就去登记", api("post/1/comments.json", null).get("comments").get(0).get("content").getTextValue());
	}

	@Test
	public void aCommentPostedAfterTheListFailedToLoadStartsTheList() {
		loggedIn();
		// The error answer matches the list's own load request; the write below is still expected
		// to succeed and start a list of one.
		ApiStub.get().on("POST", "2\\.3/post/1/comments\\.json", r -> ApiStub.error(5, "评论暂时无法查看"));
		CommentListActivity a = open("1", 1);
		waitForDialog("评论暂时无法查看");
		write(a, R.id.et_comment, "明天就去登记");
		waitFor(() -> "评论成功".equals(toast()) && size(a) == 1);
		assertEquals("明天就去登记", comments(a).getItem(0).getContent());
	}

	@Test
	public void groupAndHotelPhotoCommentsArePostedThroughCommentActivityToTheirOwnCall() throws Exception {
		loggedIn();
		// Each case gives the type, the comment count the list starts with, and a word that makes
		// the written text distinct.
		String[][] cases = { { "2", "3", "group" }, { "3", "2", "show" } };
		for (String[] c : cases) {
			CommentListActivity list = open("1", Integer.parseInt(c[0]));
			int before = Integer.parseInt(c[1]);
			waitFor(() -> size(list) == before);
			write(list, R.id.et_comment, "房间很干净 " + c[2]);
			// For these types the list does not post; it starts CommentActivity carrying the typed
			// text.
			Intent intent = shadowOf(list).getNextStartedActivity();
			assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());

			CommentActivity editor = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
			assertEquals("房间很干净 " + c[2], ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
			editor.findViewById(R.id.btn_post).performClick();
			waitFor(() -> editor.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
			assertEquals("评论成功", toast());

			// Handing RESULT_OK back to the list makes it reload, adding one row with the new
			// comment on top.
			shadowOf(list).receiveResult(intent, Activity.RESULT_OK, new Intent());
			waitFor(() -> size(list) == before + 1);
			assertEquals("房间很干净 " + c[2], comments(list).getItem(0).getContent());
		}
		// Nothing reached the post endpoint: post 1 still has its 12 comments.
		assertEquals(12, api("post/1/comments.json?count=20", null).get("comments").size());
	}

	@Test
	public void anEmptyListSaysSoAndFailuresShowTheirMessages() {
		// Post 3 has no comments, and this test never logs in, so later posts fail.
		CommentListActivity a = open("3", 1);
		waitFor(() -> a.findViewById(R.id.tv_comment_no).getVisibility() == View.VISIBLE);

		write(a, R.id.et_comment, "没有登录也想评论");
		waitFor(() -> "评论失败，请重试".equals(toast()));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", "1").putExtra("type", 2);
		CommentActivity editor = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// Clears earlier toasts so the enter-content toast checked next must come from the editor.
		ShadowToast.reset();
		editor.findViewById(R.id.btn_post).performClick();
		idle();
		assertEquals("请输入评论内容", toast());
		write(editor, R.id.et_content, "没有登录");
		waitFor(() -> "评论失败，请重试".equals(toast()));
		// On failure the editor stays open, keeping the text for another try.
		assertTrue(!editor.isFinishing());

		ApiStub.get().on("GET", "1\\.1/hotels/group/1/comments\\.json", r -> ApiStub.error(5, "评论暂时无法查看"));
		ShadowAlertDialog.reset(); // the posting progress dialogs above are alert dialogs too
		// Type 2 loads from the hotels group comments path, so the error registered above shows
		// its message in an alert dialog.
		open("1", 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("评论暂时无法查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
