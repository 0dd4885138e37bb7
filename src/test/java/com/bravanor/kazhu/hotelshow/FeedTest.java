/*
 * Robolectric tests of the hotel-show tab (HotelShowFragment, tag "tab1"). They cover paging the
 * default city's photos with pull gestures, using and remembering a located city, changing city
 * and district, and a city without posts. Screens that the feed or the district list start are not
 * run by Robolectric on their own. The tests build RegionActivity and CityListActivity by hand
 * from the started intents, then hand each result intent back with receiveResult. openFeed() in
 * HotelShowTest stores the controller in main, which pickRegion() and the lifecycle calls use.
 * Page ends show as the grid's mode: BOTH while more pages may come, PULL_FROM_START after a short
 * page or an empty reply.
 */
package com.bravanor.kazhu.hotelshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.CityListActivity;
import com.bravanor.kazhu.activity.RegionActivity;
import com.bravanor.kazhu.activity.fragment.HotelShowFragment;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.json.City;
import com.bravanor.kazhu.net.json.HotelShowImage.HotelImageGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The photos of my city, page by page; another city or district. */
public class FeedTest extends HotelShowTest {

	/**
	 * The toString() of each adapter item in order; for the district list this is the district
	 * names.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i).toString());
		}
		return rows;
	}

	/** Taps the city label and opens the district list it starts. */
	RegionActivity openRegions(HotelShowFragment f) {
		// Tapping the city label starts RegionActivity. The activity is built from that intent,
		// then the test waits until its district list has an adapter.
		f.getView().findViewById(R.id.tv_location).performClick();
		Intent started = nextStarted();
		RegionActivity region = Robolectric.buildActivity(RegionActivity.class, started).setup().get();
		waitFor(() -> ((ListView) region.findViewById(R.id.listview_district)).getAdapter() != null);
		return region;
	}

	/** Taps a row of the district list and hands its answer to the main screen. */
	void pickRegion(RegionActivity region, int row) {
		ListView list = (ListView) region.findViewById(R.id.listview_district);
		// Row 0 is 全部, and rows 1 and up are districts. The click must finish with RESULT_OK.
		list.performItemClick(null, row, row);
		assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
		// The region's own intent stands as the request, so the main screen receives the result
		// the way it would after startActivityForResult.
		shadowOf(main.get()).receiveResult(region.getIntent(), Activity.RESULT_OK,
				shadowOf(region).getResultIntent());
	}

	@Test
	public void browsesTheDefaultCityPageByPage() {
		// With no location fix (reset in HotelShowTest), the feed uses 北京 and a first page of 10
		// posts. The first cell shows that post's hotel name and like count.
		HotelShowFragment f = openFeed();
		assertEquals("北京", text(f, R.id.tv_location));
		List<HotelImageGroup> first = posts(f, R.id.listview_image);
		assertEquals(10, first.size());
		View cell = grid(f, R.id.listview_image).getChildAt(0);
		assertEquals(first.get(0).getHotel().getName(), ((android.widget.TextView) cell.findViewById(R.id.tv_hotel_name)).getText().toString());
		assertEquals(String.valueOf(first.get(0).getLikeCount()), ((android.widget.TextView) cell.findViewById(R.id.tv_like_count)).getText().toString());

		PullToRefreshGridView images = ptr(f, R.id.listview_image);
		// Each pull-up from the bottom loads a page: 10 to 20, then 3 more to reach 23. The short
		// last page sets PULL_FROM_START. A pull-down reloads the first 10 posts and restores
		// BOTH.
		pull(images, false);
		waitFor(() -> posts(f, R.id.listview_image).size() == 20);
		pull(images, false);
		waitFor(() -> posts(f, R.id.listview_image).size() == 23);
		idle();
		assertEquals(Mode.PULL_FROM_START, images.getMode());
		pull(images, true);
		waitFor(() -> posts(f, R.id.listview_image).size() == 10);
		idle();
		assertEquals(Mode.BOTH, images.getMode());

		// The like tab shows listview_asf with 4 posts and hides the photo grid's layout.
		f.getView().findViewById(R.id.btn_tab_like).performClick();
		waitFor(() -> posts(f, R.id.listview_asf).size() == 4);
		assertEquals(View.GONE, f.getView().findViewById(R.id.layout_content_images).getVisibility());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.layout_content_asf).getVisibility());
	}

	@Test
	public void theLikeTabOpenedBeforeTheFixLoadsWithIt() {
		// Unlike openFeed(), this opens the tab without waiting for the city label and taps the
		// like tab at once. The like list still loads, and the label ends at 北京.
		main = Robolectric.buildActivity(KazhuActivity.class).setup();
		main.get().findViewById(R.id.layout_hotel_show).performClick();
		// Runs the tab's fragment transaction now, so findFragmentByTag finds the fragment right
		// after the click.
		main.get().getSupportFragmentManager().executePendingTransactions();
		HotelShowFragment f = (HotelShowFragment) main.get().getSupportFragmentManager().findFragmentByTag("tab1");
		f.getView().findViewById(R.id.btn_tab_like).performClick();
		waitFor(() -> posts(f, R.id.listview_asf).size() == 4);
		assertEquals("北京", text(f, R.id.tv_location));
	}

	@Test
	public void usesTheLocatedCityAndRemembersIt() {
		// A fix in 上海市 labels the feed 上海 (without 市), loads its 3 posts and saves the city in
		// PreferenceManager.
		LocationClient.setTestLocation(fix("上海市", 31.2474, 121.4905));
		HotelShowFragment f = openFeed();
		assertEquals("上海", text(f, R.id.tv_location));
		assertEquals(3, posts(f, R.id.listview_image).size());
		assertTrue(PreferenceManager.getLocation().contains("上海"));

		// The next screen gets a 广州市 fix but still shows 上海, so the saved city wins over a new
		// fix.
		LocationClient.setTestLocation(fix("广州市", 23.1087, 113.2528));
		main.pause().stop().destroy();
		HotelShowFragment again = openFeed();
		assertEquals("上海", text(again, R.id.tv_location));
	}

	@Test
	public void changesTheCityThroughTheCityList() {
		HotelShowFragment f = openFeed();
		RegionActivity region = openRegions(f);
		// The district list shows the current city and its districts, headed by 全部.
		assertEquals("北京", text(region, R.id.tv_city));
		assertEquals(List.of("全部", "朝阳区", "海淀区", "东城区"), rows((ListView) region.findViewById(R.id.listview_district)));

		// The city label in RegionActivity starts CityListActivity, which is built by hand from
		// that intent.
		region.findViewById(R.id.tv_city).performClick();
		Intent toCities = shadowOf(region).getNextStartedActivity();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, toCities).setup().get();
		AutoCompleteTextView search = (AutoCompleteTextView) cities.findViewById(R.id.et_search);
		waitFor(() -> search.getAdapter() != null);
		ListView list = (ListView) cities.findViewById(R.id.listview_city);
		ListAdapter adapter = list.getAdapter();
		// no fix: the located row can't be picked; then the hot cities and the letters
		assertEquals("定位失败", ((City) adapter.getItem(0)).getName());
		list.performItemClick(null, 0, 0);
		assertFalse(cities.isFinishing());
		assertEquals("北京", ((City) adapter.getItem(1)).getName());
		View letters = cities.findViewById(R.id.letter_view);
		// y is the middle of the 20th of 27 equal bands of the letter bar (index 19). Touching
		// there selects the first city under that letter, 上海.
		touch(letters, android.view.MotionEvent.ACTION_DOWN, 0, 5, letters.getHeight() * 19.5f / 27);
		idle();
		assertEquals("上海", ((City) adapter.getItem(list.getSelectedItemPosition())).getName());

		// The pinyin prefix "shang" leaves one suggestion, 上海. Picking it through the listener
		// finishes the city list, and its result reloads the district list with 上海's districts.
		search.setText("shang");
		waitFor(() -> search.getAdapter().getCount() == 1);
		assertEquals("上海", ((City) search.getAdapter().getItem(0)).getName());
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertTrue(cities.isFinishing());
		shadowOf(region).receiveResult(toCities, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		waitFor(() -> rows((ListView) region.findViewById(R.id.listview_district)).contains("黄浦区"));
		assertEquals("上海", text(region, R.id.tv_city));

		// Row 2 of 上海's list is 黄浦区. The feed relabels to it and shows its single post.
		pickRegion(region, 2);
		waitFor(() -> "黄浦区".equals(text(f, R.id.tv_location)) && posts(f, R.id.listview_image).size() == 1);
		assertEquals("上海外滩茂悦大酒店", posts(f, R.id.listview_image).get(0).getHotel().getName());
		// the district's city is what the label opens next
		assertEquals("上海", text(openRegions(f), R.id.tv_city));
	}

	@Test
	public void anotherDistrictLoadsPagesAgainInBothTabs() {
		HotelShowFragment f = openFeed();
		PullToRefreshGridView images = ptr(f, R.id.listview_image);
		// Both tabs are loaded first (23 photos, 4 likes) and the images tab is shown again. The
		// district change must then reset both.
		pull(images, false);
		waitFor(() -> posts(f, R.id.listview_image).size() == 20);
		pull(images, false);
		waitFor(() -> posts(f, R.id.listview_image).size() == 23);
		f.getView().findViewById(R.id.btn_tab_like).performClick();
		waitFor(() -> posts(f, R.id.listview_asf).size() == 4);
		f.getView().findViewById(R.id.btn_tab_images).performClick();

		// 朝阳区 has one full page of photos
		pickRegion(openRegions(f), 1);
		// After the district change the grid holds one page of 10 again, in mode BOTH.
		waitFor(() -> "朝阳区".equals(text(f, R.id.tv_location)) && posts(f, R.id.listview_image).size() == 10);
		idle();
		assertEquals(Mode.BOTH, images.getMode());
		// A full last page only reveals its end on the next request. The pull-up gets the no-more
		// toast, switches to PULL_FROM_START and keeps the 10 posts.
		pull(images, false);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertEquals(Mode.PULL_FROM_START, images.getMode());
		assertEquals(10, posts(f, R.id.listview_image).size());

		// The like tab reloads for the district and shows 2 posts.
		f.getView().findViewById(R.id.btn_tab_like).performClick();
		waitFor(() -> posts(f, R.id.listview_asf).size() == 2);
	}

	@Test
	public void aCityWithoutPostsSaysSo() {
		// A fix in 杭州市 leads to an alert dialog saying no one has posted there.
		LocationClient.setTestLocation(fix("杭州市", 30.2459, 120.1382));
		openFeed();
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("这里还没有人晒过酒店", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
