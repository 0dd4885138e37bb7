/*
 * Drives the exchange list screen with the same extras the hotel calculator's search sends,
 * against the API stub, after binding a card for the group. One test checks the header, the two
 * rows and their points, the exchangeable-only switch, the call panel and the website link.
 * Another shows the no-data text when no stay is affordable. A third, for a group without a bound
 * card, expects the server's message in an alert. The open helper waits until either the list has
 * an adapter or an alert shows, so a failing load returns too.
 */
package com.bravanor.kazhu.compute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.ExchangeListActivity;
import com.bravanor.kazhu.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apistub.Accounts;

/** The stays the points buy, the exchangeable-only switch, calling a hotel, its website. */
public class ExchangeListTest extends AppTest {

	/** The list as HotelPointComputeActivity's search opens it (the group in 北京), loaded. */
	private static ExchangeListActivity open(String groupId, String nights, String month) {
		// City_Id "3" is the value the calculator sends for 北京 in HotelPointComputeTest; the rows
		// asserted below are that city's hotels.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeListActivity.class)
				.putExtra("GroupId", groupId).putExtra("GroupName", "希尔顿").putExtra("Month", month)
				.putExtra("City_Id", "3").putExtra("Num", nights);
		ExchangeListActivity list = Robolectric.buildActivity(ExchangeListActivity.class, intent).setup().get();
		waitFor(() -> ((ListView) list.findViewById(R.id.exchangelist)).getAdapter() != null
				|| HotelPointComputeTest.dialogShown());
		return list;
	}

	@Test
	public void staysSwitchCallAndWebsite() {
		Accounts.User user = loggedIn();
		HotelPointComputeTest.bindCard(user, "104", "HH20150001", "hilton88");
		ExchangeListActivity screen = open("104", "1", "3");
		ListView list = (ListView) screen.findViewById(R.id.exchangelist);
		assertEquals("希尔顿", text(screen, R.id.groupname));
		// 25600 is the balance of the bound programme account, and it decides which rows count as
		// exchangeable below.
		assertEquals("25600", text(screen, R.id.point));
		assertEquals("积分", text(screen, R.id.pointtype));
		assertEquals(2, list.getAdapter().getCount());
		View wangfujing = list.getAdapter().getView(0, null, list);
		assertEquals("北京王府井希尔顿酒店", text(wangfujing, R.id.listitem_exchange_hotelname));
		// 30000 is above the 25600 balance, so this is the row the switch removes.
		assertEquals("需30000", text(wangfujing, R.id.listitem_exchange_SecJiFenContent));
		View wangjing = list.getAdapter().getView(1, null, list);
		assertEquals("标准间 ", text(wangjing, R.id.listitem_exchange_firstJiFenTitle));
		assertEquals("15000", text(wangjing, R.id.listitem_exchange_firstJiFenContent));
		assertEquals("25000", text(wangjing, R.id.listitem_exchange_SecJiFenContent));
		// A row without a website keeps its link hidden, so only the first row's link is tapped
		// later.
		assertEquals(View.GONE, wangjing.findViewById(R.id.website).getVisibility());

		// Exchangeable only: 王府井 (30000) goes, 望京 (from 15000) stays; and back.
		screen.findViewById(R.id.toggle_Btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("北京望京希尔顿逸林酒店", text(list.getAdapter().getView(0, null, list), R.id.listitem_exchange_hotelname));
		// Here toggle_all turns the switch back off. In the next test the same view turns it on
		// from the full list, so either view flips it.
		screen.findViewById(R.id.toggle_all).performClick();
		assertEquals(2, list.getAdapter().getCount());

		// Call: the panel names the hotel's number and dials it.
		wangfujing.findViewById(R.id.tel).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tele).getVisibility());
		assertEquals("官方电话: 010-58128888", text(screen, R.id.btn_phone));
		screen.findViewById(R.id.btn_phone).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-58128888", call.getDataString());
		screen.findViewById(R.id.btn_cancel).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.ll_tele).getVisibility());

		// Website.
		wangfujing.findViewById(R.id.website).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.group104.example/hotels/bj-wangfujing", web.getDataString());
	}

	@Test
	public void nothingExchangeableShowsOnlyTheNoDataText() {
		Accounts.User user = loggedIn();
		HotelPointComputeTest.bindCard(user, "104", "HH20150001", "hilton88");
		// Two nights in the peak month 8: 72000 and 36000 / 60000 points.
		ExchangeListActivity screen = open("104", "2", "8");
		ListView list = (ListView) screen.findViewById(R.id.exchangelist);
		assertEquals("需72000", text(list.getAdapter().getView(0, null, list), R.id.listitem_exchange_SecJiFenContent));
		assertEquals(View.GONE, screen.findViewById(R.id.nodatatext).getVisibility());
		// All three prices are above the 25600 balance. The first click therefore leaves nothing
		// to list, and the screen swaps the list for the no-data text; the second click restores
		// the list.
		screen.findViewById(R.id.toggle_all).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nodatatext).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		screen.findViewById(R.id.toggle_all).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.nodatatext).getVisibility());
	}

	@Test
	public void aGroupWithoutCardGivesTheServersMessage() {
		loggedIn();
		// No card is bound for group 100, so open returns on the alert rather than on an adapter.
		open("100", "1", "3");
		assertEquals("您还没有绑定喜达屋的会员卡",
				shadowOf(HotelPointComputeTest.waitForDialog()).getMessage().toString());
	}
}
