/*
 * Tests the air-miles calculator. Choosing departure and arrival cities goes through the city
 * picker with groupid "air"; once both are set, the search opens the airline list for the route,
 * and a bound airline's row opens its details. open() loads the city data before each test. pick()
 * taps a city field, asserts the intent it started, and drives the picker between pausing and
 * resuming the calculator. The tests cover a return trip with a bound airline card, a same-city
 * refusal, backing out of the picker, and a route no airline flies.
 */
package com.bravanor.kazhu.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AirExchangeDetailActivity;
import com.bravanor.kazhu.activity.AirExchangeListActivity;
import com.bravanor.kazhu.activity.AirPointComputeActivity;
import com.bravanor.kazhu.activity.CitySelectActivity;
import com.bravanor.kazhu.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.Accounts;

/** The air miles calculator, the airlines of a route and one airline's details. */
public class AirComputeTest extends AppTest {

	// Positions in the air picker's domestic list: the hot cities first.
	private static final int BEIJING = 0, SHANGHAI = 5, LHASA = 8 + 9;

	/**
	 * Kept so pick() can pause and resume the calculator around each picker.
	 */
	private ActivityController<AirPointComputeActivity> mController;
	private AirPointComputeActivity mCalc;

	@Before
	public void open() {
		// The city lists load asynchronously; the static last-picked city is cleared so none is
		// left from an earlier test.
		new CityListData().prepareData();
		waitFor(() -> CityListData.isReadDataFinish);
		CityListData.cityModel = null;
		mController = Robolectric.buildActivity(AirPointComputeActivity.class).setup();
		mCalc = mController.get();
	}

	/** Taps a city field and picks the city at this position, or backs out for -1. */
	private void pick(int field, int position) {
		// Each city field must start the picker with groupid "air".
		mCalc.findViewById(field).performClick();
		Intent intent = shadowOf(mCalc).getNextStartedActivity();
		assertEquals(CitySelectActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("air", intent.getStringExtra("groupid"));
		// Pausing and resuming frame the picker as a real switch of screens would, so the
		// calculator's resume runs after the choice.
		mController.pause();
		CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
		if (position < 0) {
			picker.findViewById(R.id.btn_left).performClick();
		} else {
			// The position indexes the picker's domestic list, counted from its top.
			CitySelectTest.tapCity((ListView) picker.findViewById(R.id.citylist), position);
		}
		mController.resume();
	}

	private static AirExchangeListActivity airlines(Intent intent) {
		AirExchangeListActivity list = Robolectric.buildActivity(AirExchangeListActivity.class, intent).setup().get();
		// The line view turns visible once the route's airlines have loaded.
		waitFor(() -> list.findViewById(R.id.line).getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void returnTripAirlinesAndDetails() {
		Accounts.User user = loggedIn();
		// Binds a card for 267, which the rows below show as 中国国际航空.
		HotelPointComputeTest.bindCard(user, "267", "CA00112233", "air2015");
		// Search stays unclickable until both the departure and the arrival city are set.
		assertFalse(mCalc.findViewById(R.id.btairsearch).isClickable());
		mCalc.findViewById(R.id.rl_wangfan).performClick();
		pick(R.id.departcityselect, BEIJING);
		assertEquals("北京", text(mCalc, R.id.tv_departcityselect));
		assertFalse(mCalc.findViewById(R.id.btairsearch).isClickable());
		pick(R.id.arrivalcityselect, SHANGHAI);
		assertEquals("上海", text(mCalc, R.id.tv_arrivecityselect));
		assertTrue(mCalc.findViewById(R.id.btairsearch).isClickable());
		mCalc.findViewById(R.id.btairsearch).performClick();
		Intent search = shadowOf(mCalc).getNextStartedActivity();
		assertEquals(AirExchangeListActivity.class.getName(), search.getComponent().getClassName());
		// The intent carries city ids rather than names, and ifreturn is "1" because the return
		// trip was chosen.
		assertEquals("3", search.getStringExtra("departCity"));
		assertEquals("26", search.getStringExtra("arrivalCity"));
		assertEquals("1", search.getStringExtra("ifreturn"));

		// Three airlines fly it, 14 flights a day; the bound one shows what its miles buy.
		AirExchangeListActivity list = airlines(search);
		assertEquals("北京", text(list, R.id.departcityname));
		assertEquals("3", text(list, R.id.amountairline));
		assertEquals("班次较多", text(list, R.id.airlinetype));
		ListView rows = (ListView) list.findViewById(R.id.exchangelist);
		// Rows are built straight from the adapter, so no layout pass is needed.
		View bound = rows.getAdapter().getView(0, null, rows);
		assertEquals("中国国际航空", text(bound, R.id.listitem_exchange_airlinename));
		assertEquals("里程不足以兑换", text(bound, R.id.listitem_unbindtips));
		assertEquals("24000", text(bound, R.id.listitem_exchange_firstcontent));
		View unbound = rows.getAdapter().getView(1, null, rows);
		assertEquals("绑定航空会员，查看积分兑换信息！", text(unbound, R.id.listitem_unbindtips));
		assertEquals(View.GONE, unbound.findViewById(R.id.listitem_exchange_firstcontent).getVisibility());
		// Tapping an unbound airline starts nothing; only the bound one opens its details.
		rows.performItemClick(unbound, 1, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		rows.performItemClick(bound, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(AirExchangeDetailActivity.class.getName(), open.getComponent().getClassName());

		// The details: card miles, award rows, hotline and website.
		AirExchangeDetailActivity detail = Robolectric.buildActivity(AirExchangeDetailActivity.class, open).setup().get();
		// The card holds 4200 miles, below the 24000 of the first award, which matches the row's
		// "not enough miles" tip.
		assertEquals("4200", text(detail, R.id.miles));
		assertEquals("上海", text(detail, R.id.arrivecityname));
		ListView awards = (ListView) detail.findViewById(R.id.exchangedetail);
		assertEquals(3, awards.getAdapter().getCount());
		assertEquals("48000", text(awards.getAdapter().getView(2, null, awards), R.id.miles));
		// The click handlers are called directly, with a null view.
		detail.onShow(null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_tele).getVisibility());
		assertEquals("热线电话：400-800-0267", text(detail, R.id.btn_phone));
		detail.findViewById(R.id.btn_phone).performClick();
		assertEquals("tel:400-800-0267", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.canceltele).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.ll_tele).getVisibility());
		detail.ongoWebsite(null);
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.group267.example", web.getDataString());
	}

	@Test
	public void sameCityEmptyRouteAndBackingOut() {
		pick(R.id.departcityselect, BEIJING);
		// Backing out of the arrival picker leaves the arrival unchosen.
		pick(R.id.arrivalcityselect, -1);
		assertEquals("选择城市", text(mCalc, R.id.tv_arrivecityselect));
		assertFalse(mCalc.findViewById(R.id.btairsearch).isClickable());
		// After the back-out, choosing 北京 as arrival gives a same-city pair: search gives the
		// toast and starts nothing.
		pick(R.id.arrivalcityselect, BEIJING);
		mCalc.findViewById(R.id.btairsearch).performClick();
		idle();
		assertEquals("出发城市和到达城市不能相同哦！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mCalc).getNextStartedActivity());

		// No airline flies 北京 - 拉萨 (one way, logged out).
		pick(R.id.arrivalcityselect, LHASA);
		assertEquals("拉萨", text(mCalc, R.id.tv_arrivecityselect));
		mCalc.findViewById(R.id.btairsearch).performClick();
		Intent search = shadowOf(mCalc).getNextStartedActivity();
		// No return trip was chosen here, so ifreturn is "0".
		assertEquals("0", search.getStringExtra("ifreturn"));
		AirExchangeListActivity list = airlines(search);
		// With no airline, the list shows the zero text and hides the count.
		assertEquals("0 航空公司，请尝试中转航线", text(list, R.id.airlinecom));
		assertEquals(View.GONE, list.findViewById(R.id.amountairline).getVisibility());
	}
}
