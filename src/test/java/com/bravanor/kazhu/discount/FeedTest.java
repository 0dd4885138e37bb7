/*
 * Robolectric tests of the discount feed, the first tab of KazhuActivity, run against ApiStub
 * routes that single tests override with on(...) and undo with reset(). open() builds the main
 * screen and waits for a given row count. It also stores the controller, activity and refreshable
 * list in fields, so it must run before tap() or any assertion that reads mList. Rows are counted
 * without the pull-to-refresh header and footer, so the first page counts as 11: one ad-carousel
 * row whose item is a List, then ten posts. Paging, reload failures, the offline copy, the tab and
 * board filters, the side-menu subscriptions, the header buttons and row recycling are each
 * checked by row counts or post ids.
 */
package com.bravanor.kazhu.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.SearchActivity;
import com.bravanor.kazhu.activity.fragment.CardDiscountFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.Accounts;
import apistub.ApiStub;

/** The discount feed, the main screen's first tab (CardDiscountFragment). */
public class FeedTest extends PostsTest {

	/**
	 * Kept so a test can end the screen's lifecycle itself (pause, stop, destroy). Every open()
	 * call replaces it.
	 */
	private ActivityController<KazhuActivity> mMain;
	private KazhuActivity mActivity;
	/**
	 * The ListView inside the pull-to-refresh view. count() and ids() read it, and open() sets it
	 * again on every call.
	 */
	private ListView mList;

	/** Opens the main screen and waits for the feed's first page (ad row + 10 posts). */
	private CardDiscountFragment open(int rows) {
		mMain = Robolectric.buildActivity(KazhuActivity.class).setup();
		mActivity = mMain.get();
		mList = list(mActivity);
		// rows is 11 when the ad row is present and 10 when the ad list is empty.
		waitFor(() -> count(mList) == rows);
		// The feed is the fragment added under the tag "tab0".
		return (CardDiscountFragment) mActivity.getSupportFragmentManager().findFragmentByTag("tab0");
	}

	private void tap(int id) {
		// idle() follows the click so the caller's assertions see what the click did.
		mActivity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void browsesPagesReloadsSaysNoMoreAndKeepsTheFirstPageOffline() {
		// Paging: 11 rows, then 21 after one pull-up (ten more posts), then 25 after a second
		// pull-up that brings only four. That makes 24 posts, so index 23 of ids() holds post
		// "24".
		CardDiscountFragment feed = open(11);
		assertTrue(adapter(mList).getItem(0) instanceof List);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), ids(mList));
		feed.onPullUpToRefresh(ptr(mActivity));
		waitFor(() -> count(mList) == 21);
		feed.onPullUpToRefresh(ptr(mActivity));
		waitFor(() -> count(mList) == 25);
		assertEquals("24", ids(mList).get(23));
		// A third pull-up only shows the no-more toast and leaves the 25 rows as they were.
		feed.onPullUpToRefresh(ptr(mActivity));
		waitFor(() -> "没有更多了".equals(toast()));
		assertEquals(25, count(mList));

		// A failed reload keeps the posts shown, and a retry reloads the first page.
		ApiStub.get().on("POST", "2\\.3/posts/mult/tags\\.json", r -> ApiStub.error(5, "服务器维护中"));
		// The pull-down reload meets the error route (code 5), so its message appears as a toast
		// and all 25 rows stay shown.
		feed.onPullDownToRefresh(ptr(mActivity));
		waitFor(() -> "服务器维护中".equals(toast()));
		assertEquals(25, count(mList));
		// Without the override the retry succeeds and the first page of 11 rows replaces the 25.
		ApiStub.get().reset();
		feed.onRetry(null);
		waitFor(() -> count(mList) == 11);

		// Without a network a new feed shows the first page it kept, ads included.
		KaZhuApplication.getContext().setNetState(KaZhuApplication.NetState.NONET);
		// A second main screen opened with NONET still reaches 11 rows, so the kept first page
		// includes the ad row.
		open(11);
		assertEquals("1", ids(mList).get(0));
	}

	@Test
	public void showsTheEmptyAndTheFailureMessages() {
		open(11);
		TextView empty = mActivity.findViewById(R.id.tv_nocontent);
		// Status tab 1 has no subscribed content, so the feed shows the empty-content text.
		mActivity.findViewById(R.id.tab).findViewWithTag(1).performClick(); // 我的: no subscriptions
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无订阅内容，请查看其它板块", empty.getText().toString());

		// A server error reply shows its own message as a toast and puts 加载失败 in the progress
		// text.
		ApiStub.get().on("POST", "2\\.3/posts/mult/tags\\.json", r -> ApiStub.error(5, "服务器维护中"));
		mActivity.findViewById(R.id.tab).findViewWithTag(2).performClick();
		waitFor(() -> "服务器维护中".equals(toast()));
		assertEquals("加载失败", ((TextView) mActivity.findViewById(R.id.progresstext)).getText().toString());

		// A handler that throws gives a generic toast rather than a server message.
		ApiStub.get().on("POST", "2\\.3/posts/mult/tags\\.json", r -> {
			throw new IllegalStateException("down");
		});
		mActivity.findViewById(R.id.tab).findViewWithTag(3).performClick();
		waitFor(() -> "获取优惠信息失败".equals(toast()));
	}

	@Test
	public void theAdCarouselOpensItsPost() {
		open(11);
		ViewGroup row = (ViewGroup) mList.getChildAt(0);
		// The carousel draws one dot per ad, two here.
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.cover_dots)).getChildCount());
		ViewGroup pager = row.findViewById(R.id.view_pager);
		// Tapping the first page's cover starts the details screen with the long extra postid = 3.
		pager.getChildAt(0).findViewById(R.id.im_cover).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CardDiscountDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3L, intent.getLongExtra("postid", 0));

		// The details screen is built by hand from the captured intent. It should load
		// url("posts/page.html?id=3") into its WebView and make it visible.
		CardDiscountDetailsActivity details = Robolectric.buildActivity(CardDiscountDetailsActivity.class, intent).setup().get();
		WebView web = details.findViewById(R.id.webView);
		waitFor(() -> url("posts/page.html?id=3").equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void theAdCarouselTurnsEveryFiveSecondsUntilTheScreenCloses() {
		open(11);
		ViewPager pager = ((ViewGroup) mList.getChildAt(0)).findViewById(R.id.view_pager);
		assertEquals(0, pager.getCurrentItem());
		// After 5000 ms the pager moves from page 0 to page 1. Once the screen is destroyed,
		// another 5000 ms leaves it on page 1, so the turning stops with the screen.
		later(5000);
		assertEquals(1, pager.getCurrentItem());
		mMain.pause().stop().destroy();
		later(5000);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void statusTabsAndBoardsReloadTheFeedWithTheirTags() {
		open(11);
		TextView title = mActivity.findViewById(R.id.titleTag);
		// The title opens the board menu (llmenubg). Choosing rlfeike sets the title, moves the
		// check mark from suoyougou to feikegou, and reloads the feed with posts 4, 5, 13 and 19.
		tap(R.id.titleTag);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.llmenubg).getVisibility());
		tap(R.id.rlfeike);
		assertEquals("航空飞客", title.getText().toString());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.feikegou).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.suoyougou).getVisibility());
		waitFor(() -> ids(mList).equals(Arrays.asList("4", "5", "13", "19")));

		// While the board filter is set, the 将结束 tab shows 正在刷新 before its reply arrives. The
		// reply then narrows the list to post 5 with no ad row.
		mActivity.findViewById(R.id.tab).findViewWithTag(3).performClick(); // 将结束
		assertEquals("正在刷新", ((TextView) mActivity.findViewById(R.id.progresstext)).getText().toString());
		waitFor(() -> ids(mList).equals(Arrays.asList("5")));
		assertFalse("ads only with the default tag", adapter(mList).getItem(0) instanceof List);

		// Choosing rlsuoyou from the menu reloads with that board's tag: posts 2, 5, 14 and 22.
		tap(R.id.titleTag);
		tap(R.id.rlsuoyou);
		waitFor(() -> ids(mList).equals(Arrays.asList("2", "5", "14", "22")));
	}

	/** The side menu's 我的订阅 lists the posts of the groups whose cards take their news. */
	@Test
	public void theSideMenusSubscriptionsListTheSubscribedGroupsPosts() {
		// Two cards are collected. Card 104 keeps its group's news on, while card 106 has
		// if_subscriptions set to 0. The subscription list must therefore hold only post 3.
		Accounts.User user = loggedIn();
		groups().collect(user, "104"); // a new card takes its group's news
		groups().collect(user, "106").fields.put("if_subscriptions", 0);
		open(11);
		// The left button opens the side menu, and im_my_sub in it reloads the feed.
		tap(R.id.btn_left);
		tap(R.id.im_my_sub);
		waitFor(() -> ids(mList).equals(Arrays.asList("3")));
	}

	@Test
	public void theHeaderOpensCheckInAndSearch() {
		open(11);
		// Check-in adds the static CardDiscountFragment.mfragment. The search button starts
		// SearchActivity.
		tap(R.id.btn_sign_in);
		assertTrue(CardDiscountFragment.mfragment.isAdded());
		tap(R.id.btn_search);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

		// The check-in fragment is popped first. Then, with an experience login (reset before each
		// test by PostsTest), check-in only shows a toast.
		mActivity.getSupportFragmentManager().popBackStackImmediate();
		LoginActivity.isExperienceLogin = true;
		tap(R.id.btn_sign_in);
		assertEquals("当前为体验帐号，退出登陆方可操作", toast());
	}

	@Test
	public void anEmptyAdListGivesNoCarouselAndRecycledRowsGetTheirTitleColourBack() {
		// With an empty ad list there is no carousel row: 10 rows, with post 1 at index 0.
		ApiStub.get().on("GET", "2\\.3/slot/10000/ads\\.json", r -> ApiStub.ok("ads", Arrays.asList()));
		open(10);
		assertEquals("1", ids(mList).get(0));
		// Post 7 has ended (grey title); its row view recycled for post 1 is black again.
		View row = adapter(mList).getView(6, null, mList);
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
		// When that same view is passed back as convertView for post 1, the title must return to
		// the black colour resource.
		row = adapter(mList).getView(0, row, mList);
		assertEquals(mActivity.getResources().getColor(R.color.black),
				((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
	}
}
