/*
 * Tests the hotel points calculator against the API stub. A city is picked through the city picker
 * and a group from the panel of the user's bound groups, then a month and a night count are set.
 * The search button then starts the exchange list with those values as extras. Each test starts
 * from the @Before method, which loads the city data and clears the static chosen city, because
 * that static outlives each activity. bindCard, dialogShown and waitForDialog are shared with
 * other tests.
 */
package com.bravanor.kazhu.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CitySelectActivity;
import com.bravanor.kazhu.activity.ExchangeListActivity;
import com.bravanor.kazhu.activity.HotelPointComputeActivity;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.Accounts;
import apistub.ApiStub;
import apistub.GroupEndpoints;

/** The hotel points calculator up to the search that opens the exchange list. */
public class HotelPointComputeTest extends AppTest {

	private ActivityController<HotelPointComputeActivity> mController;
	private HotelPointComputeActivity mCalc;

	@Before
	public void open() {
		new CityListData().prepareData();
		// The picker reads this data, so the test waits for the static finish flag before building
		// the screen.
		waitFor(() -> CityListData.isReadDataFinish);
		// The chosen city is static and survives from the previous test; resetting it makes each
		// test begin with no city.
		CityListData.cityModel = null;
		mController = Robolectric.buildActivity(HotelPointComputeActivity.class).setup();
		mCalc = mController.get();
	}

	/** Taps the city row, picks the city at this position of the picker's domestic list, comes back. */
	private void pickCity(int position) {
		mCalc.findViewById(R.id.rl_cityselect).performClick();
		Intent intent = shadowOf(mCalc).getNextStartedActivity();
		assertEquals(CitySelectActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing the calculator before the picker is built and resuming it after the tap gives it
		// the lifecycle it has behind a real picker. The city row is read only after the resume.
		mController.pause();
		CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
		CitySelectTest.tapCity((ListView) picker.findViewById(R.id.citylist), position);
		mController.resume();
	}

	/** Opens the group panel and waits for the stand-in's answer. */
	private ListView openGroups() {
		mCalc.findViewById(R.id.iv_groupselect).performClick();
		assertEquals(View.VISIBLE, mCalc.findViewById(R.id.rl_brandselect).getVisibility());
		// The group list arrives from the stub asynchronously; the progress view hiding marks the
		// end of the request, whatever its result.
		waitFor(() -> mCalc.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
		return (ListView) mCalc.findViewById(R.id.brandlistView);
	}

	/** Puts the group's card in the user's package, bound to a programme account of the seed. */
	static void bindCard(Accounts.User user, String groupId, String username, String password) {
		// The card is collected first and then bound. bind must return a non-null result for an
		// account in the stub's seed.
		GroupEndpoints.get().collect(user, groupId);
		assertNotNull(GroupEndpoints.get().bind(user, groupId, username, password));
	}

	private String text(int id) {
		return ((TextView) mCalc.findViewById(id)).getText().toString();
	}

	@Test
	public void cityGroupMonthNightsAndSearch() {
		Accounts.User user = loggedIn();
		bindCard(user, "104", "HH20150001", "hilton88");
		bindCard(user, "106", "MR80001234", "marriott1");
		assertFalse(mCalc.findViewById(R.id.btsearch).isClickable());

		// No city yet: the bound groups, under the tip.
		ListView groups = openGroups();
		assertEquals("以下只显示已绑定会员卡的酒店集团", text(R.id.brandtips));
		assertEquals(View.VISIBLE, mCalc.findViewById(R.id.shield).getVisibility());
		// With no city chosen, the panel lists both groups bound above, whatever their hotels.
		assertEquals(2, groups.getAdapter().getCount());
		mCalc.findViewById(R.id.close).performClick();

		// 深圳 (hot 7th): neither group has a hotel there.
		pickCity(6);
		assertEquals("深圳", text(R.id.tv_cityselect));
		openGroups();
		assertEquals("您绑定会员卡的集团在这个城市没有酒店!", text(R.id.tv_tips));
		assertEquals(View.GONE, mCalc.findViewById(R.id.brandlistView).getVisibility());
		mCalc.findViewById(R.id.close).performClick();

		// 北京: both groups, with the least points and the hotels there.
		pickCity(0);
		groups = openGroups();
		assertEquals("你已经选择了 北京", text(R.id.brandtips));
		ListAdapter adapter = groups.getAdapter();
		View row = adapter.getView(0, null, groups);
		assertEquals("希尔顿", ((TextView) row.findViewById(R.id.groupname)).getText().toString());
		// 15000起 is the lowest price among the group's two hotels in the city, the same 15000 the
		// exchange list shows for its second hotel.
		assertEquals("15000起", ((TextView) row.findViewById(R.id.points)).getText().toString());
		assertEquals("在 北京 拥有旗下酒店2家", ((TextView) row.findViewById(R.id.groupnum)).getText().toString());
		groups.performItemClick(row, 0, 0);
		assertEquals(View.GONE, mCalc.findViewById(R.id.rl_brandselect).getVisibility());
		assertTrue(mCalc.findViewById(R.id.btsearch).isClickable());

		// Month: the panel's tile.
		mCalc.findViewById(R.id.rl_date).performClick();
		assertEquals(View.VISIBLE, mCalc.findViewById(R.id.ll_dateselect).getVisibility());
		mCalc.findViewById(R.id.yue3).performClick();
		assertEquals("3", text(R.id.tv_dateselect));
		assertEquals(View.GONE, mCalc.findViewById(R.id.ll_dateselect).getVisibility());

		// Nights stay within 1..10.
		mCalc.findViewById(R.id.minuscount).performClick();
		assertEquals("1", text(R.id.tv_days));
		// Eleven taps from 1 would reach 12, but the count stops at 10 and the plus control stops
		// taking clicks.
		for (int i = 0; i < 11; i++) {
			mCalc.findViewById(R.id.addcount).performClick();
		}
		assertEquals("10", text(R.id.tv_days));
		assertFalse(mCalc.findViewById(R.id.addcount).isClickable());
		mCalc.findViewById(R.id.minuscount).performClick();
		// Below the cap the minus works again, so the search sends 9.
		assertEquals("9", text(R.id.tv_days));

		mCalc.findViewById(R.id.btsearch).performClick();
		Intent search = shadowOf(mCalc).getNextStartedActivity();
		assertEquals(ExchangeListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("104", search.getStringExtra("GroupId"));
		assertEquals("希尔顿", search.getStringExtra("GroupName"));
		assertEquals("3", search.getStringExtra("Month"));
		assertEquals("3", search.getStringExtra("City_Id"));
		assertEquals("9", search.getStringExtra("Num"));

		// The picker for a chosen group lists that group's cities.
		mCalc.findViewById(R.id.tv_cityselect).performClick();
		Intent picker = shadowOf(mCalc).getNextStartedActivity();
		assertEquals("104", picker.getStringExtra("groupid"));
		assertEquals("希尔顿", picker.getStringExtra("brand"));

		// Leaving forgets the city.
		mCalc.onBackPressed();
		assertNull(CityListData.cityModel);
	}

	@Test
	public void searchSendsTheShownMonthUntouched() {
		Accounts.User user = loggedIn();
		bindCard(user, "104", "HH20150001", "hilton88");
		pickCity(0); // 北京
		ListView groups = openGroups();
		groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
		mCalc.findViewById(R.id.btsearch).performClick();
		Intent search = shadowOf(mCalc).getNextStartedActivity();
		// Calendar months count from zero, so in March get returns 2 and the expected text is "3".
		// The test passes only if the search copies the shown month without shifting it.
		String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		assertEquals(month, text(R.id.tv_dateselect));
		assertEquals(month, search.getStringExtra("Month"));
		assertEquals("3", search.getStringExtra("City_Id"));
		assertEquals("1", search.getStringExtra("Num"));
	}

	@Test
	public void groupsNeedALogIn() {
		// Logged out, the group request gets the server's login message as an alert.
		openGroups();
		AlertDialog dialog = waitForDialog();
		assertEquals("请先登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.GONE, mCalc.findViewById(R.id.rl_brandselect).getVisibility());
		// Without a group the search stays off, with a city too.
		pickCity(0);
		assertFalse(mCalc.findViewById(R.id.btsearch).isClickable());
	}

	@Test
	public void groupsFailingAfterTheScreenWasLeftShowNoDialog() throws Exception {
		// The latch holds the stub's reply to the group request until the activity is destroyed,
		// so the error arrives for a screen that is gone.
		CountDownLatch answer = new CountDownLatch(1);
		ApiStub.get().on("POST", "2\\.3/hotels/group/exchange/city_group\\.json", r -> {
			answer.await();
			return ApiStub.error(9, "获取品牌失败");
		});
		mCalc.findViewById(R.id.iv_groupselect).performClick();
		// Two back presses take the screen from the open group panel to finishing.
		mCalc.onBackPressed();
		mCalc.onBackPressed();
		assertTrue(mCalc.isFinishing());
		mController.pause().stop().destroy();
		answer.countDown();
		// The progress view still hides once the reply lands. idle then runs whatever the reply
		// posted to the main looper before the alert is checked.
		waitFor(() -> mCalc.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
		idle();
		assertFalse(dialogShown());
	}

	/** An alert shown (not a progress dialog). */
	static boolean dialogShown() {
		// ProgressDialog is a subclass of AlertDialog, so the latest alert can be a loading
		// spinner, which must not count as a message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
	}

	static AlertDialog waitForDialog() {
		waitFor(HotelPointComputeTest::dialogShown);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}
}
