/*
 * Tests the discount post page, opened with a post fetched from the stub plus a data string,
 * covering its web view history and links, favourites kept both on the server and in FavoriteDao,
 * the login and experience-account gates, the comment count badge, and sharing through the WeChat
 * and Weibo SDK test hooks. open builds each page through mController, which the comment test
 * later pauses and resumes to refresh the badge. The tests read the toast after each tap, so every
 * tap runs the looper to idle first.
 */
package com.bravanor.kazhu.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.activity.CommentListActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.db.dao.FavoriteDao;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Accounts;

/** One discount post (CardDiscountDetailsActivity): its page, favourite, share, comments. */
public class DetailsTest extends PostsTest {

	/**
	 * Holds the controller of the page most recently opened; each call to open replaces it.
	 */
	private ActivityController<CardDiscountDetailsActivity> mController;

	/** Opens the post as the feed does, as the user of the token sees it. */
	private CardDiscountDetailsActivity open(String id, String token) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDiscountDetailsActivity.class);
		// The data string matches what the feed puts in its intent, as the first test asserts.
		intent.putExtra("post", post(id, token)).setData(Uri.parse("优惠"));
		mController = Robolectric.buildActivity(CardDiscountDetailsActivity.class, intent).setup();
		return mController.get();
	}

	private static void tap(CardDiscountDetailsActivity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void aPostOfTheFeedShowsItsPageWhoseHistoryBackWalksAndItsOfferOpens() {
		KazhuActivity main = Robolectric.buildActivity(KazhuActivity.class).setup().get();
		ListView lv = list(main);
		// 11 rows in the feed; the trailing comment gives the order, so position 3 is post 2.
		waitFor(() -> count(lv) == 11);
		lv.performItemClick(null, 3, 0); // header, ads, post 1, post 2
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("优惠", intent.getDataString());
		CardDiscountDetailsActivity a = Robolectric.buildActivity(CardDiscountDetailsActivity.class, intent).setup().get();
		WebView web = a.findViewById(R.id.webView);
		assertEquals(url("posts/page.html?id=2"), shadowOf(web).getLastLoadedUrl());

		// The page is shown, its link is followed inside the view (as a WebView keeps its history).
		shadowOf(web).pushEntryToHistory(url("posts/page.html?id=2"));
		// Following the link keeps it inside the same view, so the last loaded URL becomes the
		// rules page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url("posts/rules.html"));
		assertEquals(url("posts/rules.html"), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(url("posts/rules.html"));
		// While the web view has history, the first back press goes back inside it and leaves the
		// page open; the second finishes the activity.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// The will-go button opens the post's offer page, offer.html with the same id, in
		// WebViewActivity.
		tap(a, R.id.btn_will_go);
		Intent offer = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), offer.getComponent().getClassName());
		assertEquals(url("posts/offer.html?id=2"), offer.getDataString());
	}

	@Test
	public void favouritesAndUnfavouritesAPostOfMyFavourites() throws Exception {
		Accounts.User user = loggedIn();
		CardDiscountDetailsActivity a = open("2", user.token);
		tap(a, R.id.btn_like);
		waitFor(() -> "收藏成功".equals(toast()));
		assertTrue(FavoriteDao.isExist("2"));
		assertEquals("2", api("user/collections/posts.json", user.token).get("posts").get(0).get("id").getTextValue());

		// Reopened so the page reads its favourite state again; the same button now removes the
		// favourite.
		a = open("2", user.token);
		tap(a, R.id.btn_like);
		waitFor(() -> "已取消收藏".equals(toast()));
		assertFalse(FavoriteDao.isExist("2"));
		// With no favourite left, the collections call answers error_code 1 where it had listed
		// posts.
		assertEquals(1, api("user/collections/posts.json", user.token).get("error_code").getIntValue());

		// Kept locally only (the server has no such favourite): removing it fails.
		FavoriteDao.updateCarHistory("3", url("posts/page.html?id=3"), url("posts/offer.html?id=3"));
		// Post 3 exists only in FavoriteDao, so the page offers removal, and the server refuses
		// it.
		tap(open("3", user.token), R.id.btn_like);
		waitFor(() -> "取消收藏失败".equals(toast()));
	}

	@Test
	public void favouriteCommentAndShareNeedALoginAndNoExperienceAccount() throws Exception {
		// With a null token no user is logged in; the like button shows the no-login dialog and
		// starts nothing.
		CardDiscountDetailsActivity a = open("1", null);
		tap(a, R.id.btn_like);
		assertEquals(a.getString(R.string.dialog_no_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// An experience login blocks favourite, comment and share with the same toast, and the
		// share panel never opens.
		LoginActivity.isExperienceLogin = true;
		for (int id : new int[] { R.id.btn_like, R.id.btn_comment, R.id.btn_share }) {
			ShadowToast.reset();
			tap(a, id);
			assertEquals("当前为体验帐号，退出登陆方可操作", toast());
		}
		assertEquals(View.GONE, a.findViewById(R.id.rl_share).getVisibility());
	}

	@Test
	public void commentsOpenTheListAndClearTheUnreadBadge() throws Exception {
		Accounts.User user = loggedIn();
		CardDiscountDetailsActivity a = open("1", user.token);
		// The badge shows post 1's 12 comments.
		assertEquals("12", ((TextView) a.findViewById(R.id.commentcount)).getText().toString());
		tap(a, R.id.btn_comment);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("id"));
		assertEquals(1, intent.getIntExtra("type", 0));
		// Opening the list marks the post's comments read on the server; the wait ends once
		// unread_count reads "0".
		Robolectric.buildActivity(CommentListActivity.class, intent).setup();
		waitFor(() -> "0".equals(unread("1", user)));
		// Pausing and resuming makes the page refresh its post, and the badge, now at zero, is
		// hidden.
		mController.pause().resume();
		assertEquals(View.GONE, a.findViewById(R.id.commentcount).getVisibility());
	}

	/**
	 * Wraps the checked exception so the call can sit inside a waitFor lambda.
	 */
	private static String unread(String id, Accounts.User user) {
		try {
			return api("post/" + id + ".json", user.token).get("post").get("unread_count").getTextValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void sharesToWeChatMomentsAndWeiboOrSaysItFailed() throws Exception {
		String token = loggedIn().token;
		CardDiscountDetailsActivity a = open("1", token);
		tap(a, R.id.btn_share);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_share).getVisibility());

		// The WeChat app is reset to not installed before each test, so the first share fails with
		// the toast.
		tap(a, R.id.wechat);
		assertEquals("分享失败", toast());
		WXAPIFactory.setTestWXAppInstalled(true);
		tap(a, R.id.wechat);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getTestLastReq();
		// The wechat button sends to the session scene and the friend button to the timeline
		// scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("洲际优悦会：入住两晚赠送一晚|悦途品质旅行从这开始", req.message.title);
		tap(a, R.id.friend);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getTestLastReq()).scene);
		// With this supported-API value set, the timeline share is expected to fail with the same
		// toast.
		WXAPIFactory.setTestWXAppSupportAPI(0x21020000);
		ShadowToast.reset();
		tap(a, R.id.friend);
		assertEquals("分享失败", toast());

		ShadowToast.reset();
		tap(a, R.id.sinaweibo);
		assertEquals("分享失败", toast());
		WeiboShareSDK.setTestWeiboAppInstalled(true);
		tap(a, R.id.sinaweibo);
		String text = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.getTestLastRequest()).multiMessage.textObject.text;
		String summary = post("1", null).getSummary();
		// The Weibo text is a fixed prefix, the title, a comma, the first 70 characters of the
		// summary, "..." and the page URL with share=1.
		assertEquals("#悦途#我在@悦途出行 上发现了一条优惠信息: 洲际优悦会：入住两晚赠送一晚," + summary.substring(0, 70) + "..."
				+ url("posts/page.html?id=1&share=1"), text);

		// Cancel hides the share panel again.
		tap(a, R.id.cancelshare);
		assertEquals(View.GONE, a.findViewById(R.id.rl_share).getVisibility());
	}
}
