/*
 * Checks the push settings page: openPush() logs in, turns push on in preferences, opens the push
 * entry and waits until the page is loaded. Switches are flipped through their inner button, and
 * each flip is checked against the stub user's push_settings list, PreferenceManager and the
 * PushManager state. Judging by the tests, positions 0 to 3 of that list follow the all-push
 * switch, the points switch and the first two group switches. Quiet hours are edited in
 * PushTimeActivity. Because Robolectric does not route activity results, the test hands that
 * page's result back to the main screen itself.
 */
package com.bravanor.kazhu.mytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.pushservice.PushManager;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.PushTimeActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.widget.SwitchLayout;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import apistub.Accounts;

/** The push switches and the quiet hours. */
public class PushTest extends MyTabTest {

	/**
	 * The stub account that the server handlers change; set by openPush() and read through
	 * onServer().
	 */
	Accounts.User user;

	void openPush() {
		user = login();
		PreferenceManager.setOpenPush(true);
		openMy();
		open(R.id.tl_push);
		// The later switch reads depend on this wait: the tests only read the switches after the
		// scroll view has become visible.
		waitFor(() -> find(R.id.scrollView1).getVisibility() == View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	String onServer(int index) {
		return ((List<Map<String, String>>) user.data.get("push_settings")).get(index).get("status");
	}

	/**
	 * The click goes to the inner btn_switch, not to the layout around it.
	 */
	static void toggle(View switchLayout) {
		switchLayout.findViewById(R.id.btn_switch).performClick();
	}

	SwitchLayout sw(int id) {
		return (SwitchLayout) find(id);
	}

	SwitchLayout group(int i) {
		// Every second child of layout_source is skipped, so group i is child 2 * i; group 1, for
		// example, is child 2.
		return (SwitchLayout) ((ViewGroup) find(R.id.layout_source)).getChildAt(2 * i);
	}

	@Test
	public void switchesLoadAndAllPushTurnsOffAndOn() {
		openPush();
		assertTrue(sw(R.id.sl_open_push).isChecked());
		assertTrue(sw(R.id.sl_jifenchange).isChecked());
		assertEquals("洲际酒店集团", group(0).getLabel());
		assertEquals("万豪国际", group(1).getLabel());
		// Push is running at first because openPush() stored it as on before the page opened.
		assertTrue(PushManager.isPushEnabled(KaZhuApplication.getContext()));

		// Turning all push off stops PushManager, sends status "0", clears the stored preference
		// and hides layout_open. Turning it back on reverses the first three.
		toggle(sw(R.id.sl_open_push));
		waitFor(() -> !PushManager.isPushEnabled(KaZhuApplication.getContext()));
		assertEquals("0", onServer(0));
		assertFalse(PreferenceManager.isOpenPush());
		assertEquals(View.GONE, find(R.id.layout_open).getVisibility());

		toggle(sw(R.id.sl_open_push));
		waitFor(() -> PushManager.isPushEnabled(KaZhuApplication.getContext()));
		assertEquals("1", onServer(0));
		assertTrue(PreferenceManager.isOpenPush());
	}

	@Test
	public void pointsAndGroupSwitchesAreSentAndAFailureTurnsBack() {
		openPush();
		// The points switch is only sent to the server.
		toggle(sw(R.id.sl_jifenchange));
		waitFor(() -> "0".equals(onServer(1)));
		// the points-change switch leaves the stored "all push" setting alone
		assertTrue(PreferenceManager.isOpenPush());

		toggle(group(0));
		waitFor(() -> "0".equals(onServer(2)));

		// After the token is changed, the next request fails, so flipping group 1 must be undone
		// on screen and leave its server status at "1".
		user.token = "expired";
		toggle(group(1));
		waitForToast(str(R.string.push_silence_duration_save_failed));
		assertTrue(group(1).isChecked());
		assertEquals("1", onServer(3));
	}

	static void pick(int hour, int minute) {
		// Assumes the latest dialog is the time picker just opened. The OK button commits the time
		// set with updateTime.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void quietHoursAreSetAndStored() {
		openPush();
		// The quiet hours shown before any change.
		assertEquals("22:00-07:00", value(R.id.tv_time));
		tap(R.id.tv_time);
		// The time page is started for a result, so it is taken from the shadow's list of
		// activities started for a result and built by hand.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		PushTimeActivity page = Robolectric.buildActivity(PushTimeActivity.class, started.intent).setup().get();

		page.findViewById(R.id.tl_begin).performClick();
		// Begin 23:30 and end 06:45 span midnight. They are stored zero-padded on the server and
		// in preferences.
		pick(23, 30);
		page.findViewById(R.id.tl_end).performClick();
		pick(6, 45);
		page.findViewById(R.id.btn_post).performClick();
		waitFor(page::isFinishing);
		assertEquals("23:30", user.data.get("quiet_begin"));
		assertEquals("06:45", user.data.get("quiet_end"));
		assertEquals("23:30", PreferenceManager.getDurationBegin());
		assertEquals("06:45", PreferenceManager.getDurationEnd());

		// Hands the page's result code and intent back to the main screen, which then shows
		// "23:30-06:45" as the new range.
		shadowOf(main).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("23:30-06:45", value(R.id.tv_time));
	}
}
