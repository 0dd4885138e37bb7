/*
 * Tests the trips screen's paging against the API stub. It covers a first load of ten rows,
 * further rows fetched by pulling up past the end of a pull-to-refresh list, an empty view when
 * there are none, and the login message when no user is signed in. The pull is made of touch
 * events dispatched to the widget. A pull-event listener records whether the pull reached the
 * refreshing state before the test waits for the load to end.
 */
package com.bravanor.kazhu.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.MyRouteActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.Accounts;
import apistub.ApiStub;
import apistub.ComputeEndpoints;

/** My trips, a page at a time, and the empty view. */
public class MyRouteTest extends AppTest {

	private static ListAdapter routes(MyRouteActivity screen) {
		ListAdapter adapter = ((PullToRefreshListView) screen.findViewById(R.id.route_listview)).getRefreshableView()
				.getAdapter();
		// A ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer
		// views; unwrapping gives the adapter that holds the rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String supplier(MyRouteActivity screen, int position) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.route_listview)).getRefreshableView();
		View row = routes(screen).getView(position, null, list);
		return ((TextView) row.findViewById(R.id.routesupplier)).getText().toString();
	}

	/** Drags a finger up the list by 40 px steps, as slowly as a person reading. */
	private static void dragUp(View view, int steps) {
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px above the bottom edge. With 40 steps it ends 1600 px higher,
		// each move 100 ms after the last.
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 100 + 100, MotionEvent.ACTION_UP, x, y - steps * 40, 0));
		idle();
	}

	/** Scrolls to the end of the list, pulls it up and lets go, then waits for the page. */
	private static void pullUp(MyRouteActivity screen) {
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.route_listview);
		AtomicBoolean refreshing = new AtomicBoolean();
		// compareAndSet from false keeps the flag true once any event reports REFRESHING, so later
		// states cannot clear it.
		pull.setOnPullEventListener((view, state, mode) -> refreshing.compareAndSet(false, state == State.REFRESHING));
		// The first, longer drag scrolls to the end of the list; the second pulls past the end so
		// the widget starts loading.
		dragUp(pull, 40);
		dragUp(pull, 30);
		assertTrue(refreshing.get());
		waitFor(() -> !pull.isRefreshing());
	}

	@Test
	public void listAndNextPage() {
		Accounts.User user = loggedIn();
		// Twelve trips make a full first page of ten and a second page of two.
		for (int i = 1; i <= 12; i++) {
			ComputeEndpoints.get().addRoute(user, "2014", "10", String.valueOf(i), "08:30", "北京首都机场", "行程" + i);
		}
		MyRouteActivity screen = Robolectric.buildActivity(MyRouteActivity.class).setup().get();
		waitFor(() -> routes(screen) != null);
		assertEquals(10, routes(screen).getCount());
		assertEquals("行程1", supplier(screen, 0));
		assertEquals(View.GONE, screen.findViewById(R.id.ll_noroute).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.layout_progress).getVisibility());

		// Pulling up past the end asks for the rows after those shown.
		pullUp(screen);
		assertEquals(12, routes(screen).getCount());
		assertEquals("行程11", supplier(screen, 10));
		assertEquals("行程12", supplier(screen, 11));
		// Past the last page nothing more comes and nothing goes.
		pullUp(screen);
		assertEquals(12, routes(screen).getCount());
		// A failed page ends the pull and says why; the rows stay.
		ApiStub.get().on("POST", "2\\.3/travel/routes\\.json", r -> ApiStub.error(9, "行程服务维护中"));
		pullUp(screen);
		assertEquals("行程服务维护中", shadowOf(HotelPointComputeTest.waitForDialog()).getMessage().toString());
		assertEquals(12, routes(screen).getCount());
	}

	@Test
	public void noTripsShowTheEmptyView() {
		loggedIn();
		MyRouteActivity screen = Robolectric.buildActivity(MyRouteActivity.class).setup().get();
		waitFor(() -> routes(screen) != null);
		assertEquals(0, routes(screen).getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_noroute).getVisibility());
	}

	@Test
	public void loggedOutGetsTheServersMessage() {
		MyRouteActivity screen = Robolectric.buildActivity(MyRouteActivity.class).setup().get();
		assertEquals("请先登录", shadowOf(HotelPointComputeTest.waitForDialog()).getMessage().toString());
		// The progress view is hidden even though the load failed.
		assertEquals(View.GONE, screen.findViewById(R.id.layout_progress).getVisibility());
	}
}
