/*
 * Robolectric tests of SearchActivity: searching by typed keyword, by a hot term and by a history
 * entry, with history and hot terms kept across instances. type() and tapLabel() idle the main
 * looper for 600 ms, longer than the 500 ms pause that starts a search, so each search has begun
 * when they return. Each open() builds a new instance, and a second instance shows the history and
 * hot terms the first left behind, newest history entry first. One test stubs the posts route to
 * delay one keyword's reply and checks that a late reply for an older search does not overwrite a
 * newer one.
 */
package com.bravanor.kazhu.discount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.activity.SearchActivity;
import com.bravanor.kazhu.net.json.Post;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.ApiStub;

/** Searching discount posts (SearchActivity): keyword, hot terms, history. */
public class SearchTest extends PostsTest {

	/**
	 * setup() runs the create, start and resume steps, and each call builds a fresh instance.
	 */
	private static SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/** Types the text and lets the 500 ms pause pass. */
	private static void type(SearchActivity a, String text) {
		((EditText) a.findViewById(R.id.et_search)).setText(text);
		// 600 ms is past the 500 ms pause after typing, so the search it starts has been sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * part is a LinearLayout of labels (hotpart, hotpart1 or hispart), and index picks a child by
	 * position.
	 */
	private static void tapLabel(SearchActivity a, int part, int index) {
		((LinearLayout) a.findViewById(part)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static String label(SearchActivity a, int part, int index) {
		return ((TextView) ((LinearLayout) a.findViewById(part)).getChildAt(index)).getText().toString();
	}

	@Test
	public void searchesByKeywordHotTermAndHistoryAndOpensAResult() {
		SearchActivity a = open();
		ListView lv = list(a);
		// hotpart1 reaching two children marks the hot terms as drawn; by then hotpart holds five.
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.hotpart1)).getChildCount() == 2);
		assertEquals(5, ((LinearLayout) a.findViewById(R.id.hotpart)).getChildCount());

		EditText et = a.findViewById(R.id.et_search);
		// One character searched through the keyboard's search action gets a toast, and the
		// results layout stays GONE.
		et.setText("洲");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("请至少输入两个字", toast());
		assertEquals(View.GONE, a.findViewById(R.id.layout_search).getVisibility());

		// Two characters typed with no action still start a search once the pause passes.
		type(a, "洲际");
		// the first search's word shows under the history heading at once
		assertEquals(View.VISIBLE, a.findViewById(R.id.hispart).getVisibility());
		assertEquals("洲际", label(a, R.id.hispart, 0));
		waitFor(() -> ids(lv).equals(Arrays.asList("1", "24")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_search).getVisibility());
		// The second hot label, 万豪, searches on a tap: posts 2 and 25.
		assertEquals("万豪", label(a, R.id.hotpart, 1));
		tapLabel(a, R.id.hotpart, 1);
		waitFor(() -> ids(lv).equals(Arrays.asList("2", "25")));

		// A new instance lists the history newest first: 万豪, then 洲际.
		SearchActivity again = open();
		assertEquals("万豪", label(again, R.id.hispart, 0));
		assertEquals("洲际", label(again, R.id.hispart, 1));
		tapLabel(again, R.id.hispart, 1);
		waitFor(() -> ids(list(again)).equals(Arrays.asList("1", "24")));
		// List positions count the pull-to-refresh header row first, so position 2 is the second
		// result, post 24.
		list(again).performItemClick(null, 2, 0);
		Intent intent = shadowOf(again).getNextStartedActivity();
		assertEquals(CardDiscountDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("24", ((Post) intent.getSerializableExtra("post")).getId());
		// The details intent carries the whole Post as the "post" extra and the keyword as its
		// data string.
		assertEquals("洲际", intent.getDataString());

		// Clearing removes every history label at once, and a later instance hides the history
		// block as INVISIBLE.
		again.findViewById(R.id.tv_history_clear).performClick();
		assertEquals(0, ((LinearLayout) again.findViewById(R.id.hispart)).getChildCount());
		assertEquals(View.INVISIBLE, open().findViewById(R.id.layout_histroy).getVisibility());
	}

	/**
	 * Builds one search hit whose id and title come from the key, so the list shows which keyword
	 * a reply answered.
	 */
	private static Map<String, Object> found(String key) {
		return Map.of("id", key, "title", key + "的优惠", "unread_count", "0", "comment_count", "0", "logo", "",
				"activestatus", Map.of("status", 1, "content", "即将开始", "color", "333333"));
	}

	@Test
	public void aNewerSearchIsNotReplacedByTheLateReplyOfAnOlderOne() throws Exception {
		// The 万豪 reply is held back 1500 ms, while 洲际 is answered at once.
		ApiStub.get().on("POST", "2\\.3/posts/mult/tags\\.json", r -> {
			if ("万豪".equals(r.param("tag_one"))) {
				Thread.sleep(1500);
			}
			return ApiStub.ok("posts", List.of(found(r.param("tag_one"))));
		});
		SearchActivity a = open();
		// 万豪 is searched first and 洲际 second, so the 洲际 reply arrives first.
		type(a, "万豪");
		type(a, "洲际");
		waitFor(() -> ids(list(a)).equals(Arrays.asList("洲际")));
		// 2000 ms is longer than the 1500 ms delay, so the 万豪 reply has come back; idle() runs its
		// handling, and the list must still hold 洲际.
		Thread.sleep(2000);
		idle();
		assertEquals(Arrays.asList("洲际"), ids(list(a)));
	}

	@Test
	public void fiveOrFewerKeptHotTermsAreDrawnOnTheNextVisit() {
		// Only three hot terms are served. The first visit draws all three, and the next visit
		// shows the same three, 里程 third, right after open() without waiting for a reply.
		ApiStub.get().on("GET", "1\\.1/posts/search/hot\\.json", r -> ApiStub.ok("hots", List.of("洲际", "万豪", "里程")));
		SearchActivity first = open();
		waitFor(() -> ((LinearLayout) first.findViewById(R.id.hotpart)).getChildCount() == 3);
		SearchActivity next = open();
		assertEquals(3, ((LinearLayout) next.findViewById(R.id.hotpart)).getChildCount());
		assertEquals("里程", label(next, R.id.hotpart, 2));
	}
}
