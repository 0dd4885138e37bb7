/*
 * Opens the hotel finder from a bound HILTON card and drives its brand and city spinners, the
 * pull-up paging, and each row's call and map buttons. The list is read through rows(), which
 * unwraps a header adapter. A wait passes only once the progress layout is hidden, so a list still
 * loading is not counted.
 */
package com.bravanor.kazhu.carddetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.FindHotelActivity;
import com.bravanor.kazhu.activity.MapHotelActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A group's hotels by brand and city, paged, called and shown on the map. */
public class FindHotelTest extends CardTest {

	private FindHotelActivity find;

	private PullToRefreshListView list() {
		return (PullToRefreshListView) find.findViewById(R.id.listview);
	}

	private ListAdapter hotels() {
		return rows(find, R.id.listview);
	}

	private void waitForHotels(int count) {
		waitFor(() -> hotels() != null && hotels().getCount() == count
				&& find.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
	}

	/** A finger lifted on the spinner, then the row picked in its list. */
	private void pick(int spinnerId, String row) {
		// The ACTION_UP touch goes to the spinner's touch listener before any selection. Then each
		// row equal to the text is selected and onItemSelected is called by hand, so a text with
		// no match selects nothing.
		Spinner spinner = (Spinner) find.findViewById(spinnerId);
		shadowOf(spinner).getOnTouchListener().onTouch(spinner,
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		for (int i = 0; i < spinner.getCount(); i++) {
			if (row.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
			}
		}
		idle();
	}

	/** The card's details, then its find-hotels link. */
	private void openFind() throws Exception {
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, string(R.string.card_details_find_hotel));
		find = open(FindHotelActivity.class, started(details));
	}

	/**
	 * Built with a null convertView, so each call makes a new row from the adapter's current data.
	 */
	private View row(int position) {
		return hotels().getView(position, null, list().getRefreshableView());
	}

	@Test
	public void findHotelsByBrandAndCityPaged() throws Exception {
		openFind();
		assertEquals("希尔顿", text(find, R.id.tv_title));
		// The first page holds 10 hotels with Mode.BOTH. One pull-up brings the count to 15, five
		// short of two full pages, after which only PULL_FROM_START is left.
		waitForHotels(10);
		assertEquals(Mode.BOTH, list().getMode());
		find.onPullUpToRefresh(list());
		waitForHotels(15);
		assertEquals(Mode.PULL_FROM_START, list().getMode());

		pick(R.id.spinner_brand, "康莱德");
		waitForHotels(1);
		assertEquals("北京康莱德酒店", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
		Spinner cities = (Spinner) find.findViewById(R.id.spinner_city);
		// 康莱德 has one hotel and two city entries, with 北京 at position 1.
		assertEquals(2, cities.getCount());
		assertEquals("北京", cities.getItemAtPosition(1));
		assertEquals(Mode.PULL_FROM_START, list().getMode());
		// another brand with more than a page pages again
		pick(R.id.spinner_brand, "希尔顿逸林");
		waitForHotels(10);
		// 希尔顿逸林 fills a page again, so Mode.BOTH returns, now with three city entries.
		assertEquals(3, cities.getCount());
		assertEquals(Mode.BOTH, list().getMode());

		pick(R.id.spinner_city, "北京");
		waitForHotels(2);
		Spinner brands = (Spinner) find.findViewById(R.id.spinner_brand);
		// Picking a city keeps the chosen brand and narrows the list to two hotels.
		assertEquals("希尔顿逸林", brands.getSelectedItem());
		assertEquals("北京希尔顿逸林酒店 1号店", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void callAHotelOrShowItOnTheMap() throws Exception {
		openFind();
		waitForHotels(10);
		pick(R.id.spinner_brand, "康莱德");
		waitForHotels(1);
		// The single 康莱德 hotel has no phone number, so its call button only gives a toast.
		row(0).findViewById(R.id.btn_call).performClick();
		idle();
		waitForToast(string(R.string.card_details_no_tel));

		pick(R.id.spinner_brand, "希尔顿逸林");
		pick(R.id.spinner_city, "北京");
		waitForHotels(2);
		row(1).findViewById(R.id.btn_call).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// For the second 北京 row, the confirm dialog names 010-65880000, and its positive button
		// starts ACTION_CALL with a tel: URI.
		assertEquals("您确定拨打电话：010-65880000 吗？", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = started(find);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:010-65880000", dial.getDataString());

		row(1).findViewById(R.id.btn_map).performClick();
		Intent map = started(find);
		assertEquals(MapHotelActivity.class.getName(), map.getComponent().getClassName());
		// The map intent carries a BDLocation under lat_lng with the row's coordinates, and
		// MapHotelActivity is then started from it.
		BDLocation where = map.getParcelableExtra("lat_lng");
		assertEquals(39.922, where.getLatitude(), 1e-9);
		assertEquals(116.46, where.getLongitude(), 1e-9);
		open(MapHotelActivity.class, map);
	}
}
