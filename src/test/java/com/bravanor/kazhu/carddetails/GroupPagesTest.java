/*
 * Drives the group pages reached from a card's details screen against the stubbed group API: the
 * news list with its subscription button, and the points screen with its history, chart tab,
 * captcha-guarded refresh and exchange link. Each test taps an entry on the details screen, builds
 * the next activity from the intent that screen started, then checks the new views against the
 * stub's stored card or the package copy. Static fields such as CardPackageFragment.cardIndex and
 * CityListData.cityModel are set directly to reach the edge cases.
 */
package com.bravanor.kazhu.carddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.ExchangeListActivity;
import com.bravanor.kazhu.activity.GroupDiscountListActivity;
import com.bravanor.kazhu.activity.GroupPointActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.widget.NoSlideViewPage;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;

import apistub.GroupEndpoints;

/** The group's news list and the points history and stay chart. */
public class GroupPagesTest extends CardTest {

	@Test
	public void newsListRowsOpenTheirPagesAndSubscribeThere() throws Exception {
		// The stub card is kept so the unsubscribe can be checked on the server side, not only in
		// the package copy.
		GroupEndpoints.Card card = addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, R.id.rl_alldiscounts);
		GroupDiscountListActivity news = open(GroupDiscountListActivity.class, started(details));
		ListAdapter rows = rows(news, R.id.groupdiscount_list);
		assertEquals(4, rows.getCount());
		// Index 3 is the last of the four rows; clicking it must start a WebViewActivity with that
		// news item's link as the data URI.
		View row = rows.getView(3, null, null);
		assertEquals("春节住三晚送一晚", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.performClick();
		Intent page = started(news);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.group104.example/news/4", page.getDataString());

		// The right button toggles the subscription; the unsubscribe toast shows this tap turned
		// it off, so both the package card and the stub's if_subscriptions field must now hold 0.
		tap(news, R.id.btn_right);
		waitForToast(string(R.string.card_details_unsub_success));
		assertEquals(0, packageCard().getIfSubscription());
		assertEquals(0, card.fields.get("if_subscriptions").getIntValue());
	}

	@Test
	public void newsListWithoutNewsOrOpenCard() {
		// With cardIndex at -1 and an empty news list in the intent, the screen has neither an
		// open card nor news and must show its no-news panel.
		CardPackageFragment.cardIndex = -1;
		GroupDiscountListActivity news = open(GroupDiscountListActivity.class,
				new Intent().putExtra("news", new ArrayList<HotelGroups.News>()).putExtra("mId", HILTON));
		assertEquals(View.VISIBLE, visibility(news, R.id.ll_nogroupdiscount));
	}

	@Test
	public void pointsHistoryAndStayChart() throws Exception {
		// Starts from the refreshed card, whose history holds the two entries and the 27100 total
		// checked below.
		hiltonRefreshed();
		openCard(HILTON);
		tap(details, R.id.ll_pointchangehistory);
		GroupPointActivity points = open(GroupPointActivity.class, started(details));
		ListAdapter rows = rows(points, R.id.point_history_listview);
		assertEquals(2, rows.getCount());
		// Row 1 is the second entry, a redemption, whose amount keeps its minus sign.
		View row = rows.getView(1, null, null);
		assertEquals("兑换 免费房晚", ((TextView) row.findViewById(R.id.tv_pointchange_name)).getText().toString());
		assertEquals("-20000", ((TextView) row.findViewById(R.id.tv_pointchangeamount)).getText().toString());
		assertEquals(View.GONE, visibility(points, R.id.ll_nocontent));

		// The chart tab shows the total and a pager of two pages; with a second page to reach, the
		// right arrow must be visible.
		tap(points, R.id.btn_tab_pointchart);
		assertEquals(View.VISIBLE, visibility(points, R.id.rl_pointchart));
		assertEquals("27100", text(points, R.id.points));
		NoSlideViewPage pager = (NoSlideViewPage) points.findViewById(R.id.pointviewpage);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, visibility(points, R.id.viewpage_right));
	}

	@Test
	public void refreshTheHistoryWithTheCaptcha() throws Exception {
		addCard(MARRIOTT, "MR80001234", "marriott1");
		openCard(MARRIOTT);
		tap(details, R.id.ll_pointchangehistory);
		GroupPointActivity points = open(GroupPointActivity.class, started(details));
		// A card with no history shows the empty-history text until the refresh adds one entry.
		assertEquals("暂无积分历史可查询", text(points, R.id.tv_nocontent));
		tap(points, R.id.btn_right);
		waitFor(() -> visibility(points, R.id.refresh_checknum) == View.VISIBLE);
		tap(points, R.id.bt_sure_checknum);
		waitForToast("验证码不能为空!");
		// The captcha first issued is kept so the wait below ends only once the can't-see button
		// has fetched a new one, and the field is then filled with the newest.
		String shown = groups().lastCaptcha(user);
		tap(points, R.id.bt_cantseeclear);
		waitFor(() -> !shown.equals(groups().lastCaptcha(user)));
		((EditText) points.findViewById(R.id.etchecknum)).setText(groups().lastCaptcha(user));
		tap(points, R.id.bt_sure_checknum);
		waitFor(() -> visibility(points, R.id.ll_nocontent) == View.GONE);
		assertEquals(1, rows(points, R.id.point_history_listview).getCount());
		assertEquals("入住 北京万豪酒店", packageCard().getChanges().get(0).getDes());
		// The static flag must be set after a refresh that changed the points.
		assertTrue(CardHotelDetailsActivity.addPointRefreshCardpacket);
	}

	@Test
	public void refreshWithNoOpenCardOfThePackage() throws Exception {
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, R.id.btn_pointdetails);
		GroupPointActivity points = open(GroupPointActivity.class, started(details));
		assertEquals("25600", text(points, R.id.points));
		// Clearing cardIndex after the screen opened leaves no open card in the package; the
		// refresh must still reach the new total.
		CardPackageFragment.cardIndex = -1;
		tap(points, R.id.btn_right);
		// The wait ends on either outcome, so an error dialog stops it at once and the assert
		// below reports it.
		waitFor(() -> "27100".equals(text(points, R.id.points)) || dialogMessage() != null);
		assertNull(dialogMessage());
	}

	@Test
	public void exchangeListAsksForTheGroupThisMonth() throws Exception {
		// With no city model, City_Id must be an empty string rather than absent.
		CityListData.cityModel = null;
		hiltonRefreshed();
		openCard(HILTON);
		tap(details, R.id.btn_pointdetails);
		GroupPointActivity points = open(GroupPointActivity.class, started(details));
		tap(points, R.id.rl_exchange);
		Intent exchange = started(points);
		assertEquals(ExchangeListActivity.class.getName(), exchange.getComponent().getClassName());
		assertEquals(HILTON, exchange.getStringExtra("GroupId"));
		assertEquals("希尔顿", exchange.getStringExtra("GroupName"));
		assertEquals("1", exchange.getStringExtra("Num"));
		// Calendar.MONTH counts from 0, so the expected value adds one: in March it is 2 + 1,
		// giving "3".
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1), exchange.getStringExtra("Month"));
		assertEquals("", exchange.getStringExtra("City_Id"));
	}
}
