/*
 * Tests the favourite-posts page, added as a fragment over KazhuActivity and backed by the stub's
 * user/collections endpoints. The first test adds twelve favourites through the API, then checks
 * paging in pages of ten, the end-of-list toast, opening a post with a tap, and removing one
 * through the long-press dialog, and finally checks the server's count. The second test checks the
 * empty message and, once the token is cleared, the login toast. open must run before favourites
 * or pullUp, because both read the fields it sets.
 */
package com.bravanor.kazhu.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.fragment.CollectionsFragment;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.json.Post;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** My favourite posts (CollectionsFragment, a page over the main screen). */
public class CollectionsTest extends PostsTest {

	private KazhuActivity mActivity;
	private CollectionsFragment mFragment;

	/** Opens the page over the main screen, as the My tab does. */
	private void open() {
		// Each call builds a new activity and fragment; the second test calls open twice,
		// replacing both fields.
		mActivity = Robolectric.buildActivity(KazhuActivity.class).setup().get();
		mFragment = new CollectionsFragment();
		mActivity.getSupportFragmentManager().beginTransaction().add(R.id.layout_content, mFragment)
				.addToBackStack(null).commit();
		// Runs the pending commit so the fragment's views exist before any lookup.
		idle();
	}

	/** The favourites' list (the feed behind has a list of the same id). */
	private PullToRefreshListView favourites() {
		// Searching from the parent of the empty-message view returns the fragment's list and not
		// the feed's list with the same id, which a lookup on the whole activity could find first.
		return (PullToRefreshListView) ((View) mActivity.findViewById(R.id.tv_conllection_no).getParent())
				.findViewById(R.id.listview);
	}

	/** What a pull from the end does: the list shows its spinner and tells the page. */
	private void pullUp(PullToRefreshListView ptr) {
		// Puts the list in its refreshing state, as a real pull would; the waits below then expect
		// the page to end that state.
		ptr.setRefreshing(false);
		mFragment.onPullUpToRefresh(ptr);
	}

	@Test
	public void listsPageByPageOpensOneAndRemovesOneWithALongPress() throws Exception {
		String token = loggedIn().token;
		// Added in id order, so the newest, 12, heads the list.
		for (int id = 1; id <= 12; id++) {
			api("user/collections/posts/add/" + id + ".json", token);
		}
		open();
		PullToRefreshListView ptr = favourites();
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> count(lv) == 10);
		assertEquals("12", ids(lv).get(0));
		pullUp(ptr);
		waitFor(() -> count(lv) == 12 && !ptr.isRefreshing());
		pullUp(ptr);
		waitFor(() -> "没有更多了".equals(toast()));
		assertFalse("the spinner stops", ptr.isRefreshing());

		// Position 1 is the first row after the list's header, post 12, as the extra checked below
		// confirms.
		lv.performItemClick(null, 1, 0);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(CardDiscountDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("12", ((Post) intent.getSerializableExtra("post")).getId());

		// Position 2 is post 11, which must be gone afterwards; returning true consumes the press,
		// so no item click also opens the post.
		assertTrue("the press is consumed", lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0));
		idle();
		assertNull("no post opens", shadowOf(mActivity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除这条收藏吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已取消".equals(toast()) && count(lv) == 11);
		assertFalse(ids(lv).contains("11"));
		// count=20 makes all 11 remaining favourites fit in one server page.
		assertEquals(11, api("user/collections/posts.json?count=20", token).get("posts").size());
	}

	@Test
	public void noFavouritesAndNoLoginHaveTheirMessages() {
		loggedIn();
		open();
		waitFor(() -> mActivity.findViewById(R.id.tv_conllection_no).getVisibility() == View.VISIBLE);

		// The page treats an empty token as logged out.
		PreferenceManager.setToken("");
		open();
		waitFor(() -> "请先登录".equals(toast()));
		// On the no-login path the progress view ends hidden and the list is left empty.
		assertEquals(View.GONE, mActivity.findViewById(R.id.layout_progress_collection).getVisibility());
		assertEquals(Arrays.asList(), ids(favourites().getRefreshableView()));
	}
}
