/*
 * Shared setup and helpers for the card-package and add-card screen tests, which run under
 * Robolectric on a paused main looper. Before each test, resetCardStatics sets the static flags
 * and lists held by the app's activities, fragment and adapter back to empty values, because
 * statics live on across tests in one process. packageScreen builds the main screen on its card
 * tab and returns once its content has arrived. The other helpers move the looper's clock on, read
 * the latest toast or dialog, find a list row by its text, and feed the list finger gestures built
 * from MotionEvents.
 */
package com.bravanor.kazhu.cardpackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AddCardActivity;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.ContactUsActivity;
import com.bravanor.kazhu.activity.CouponBindActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.SearchCardHotelActivity;
import com.bravanor.kazhu.activity.adapter.HotelGroupAdapter;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.net.json.HotelGroups;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the card package and of adding cards share. */
abstract class CardScreens extends AppTest {

	@Before
	public void resetCardStatics() {
		// Fresh lists are assigned rather than cleared, so a list that objects from an earlier
		// test still hold is not shared with this one.
		LoginActivity.isExperienceLogin = false;
		CardPackageFragment.mCardCollections = new ArrayList<HotelGroups.HotelGroup>();
		CardPackageFragment.needRefreshCards = false;
		CardPackageFragment.deleteCard = false;
		CardHotelDetailsActivity.addPointRefreshCardpacket = false;
		BindCreditCardActivity.bindSuccess = false;
		CouponBindActivity.bindSuccess = false;
		HotelGroupAdapter.isadded = false;
		SearchCardHotelActivity.haveSearchAdded = false;
		ContactUsActivity.isSendSucces = false;
		AddCardActivity.mid = null;
		AddCardActivity.mHotelGroups = new ArrayList<HotelGroups.HotelGroup>();
	}

	/** The main screen on its card package tab, once the cards (or the no-card panel) are in. */
	static ActivityController<KazhuActivity> packageScreen() {
		// setup() takes the activity through create, start and resume, so the screen is live
		// before the wait begins.
		Intent intent = new Intent().putExtra(KazhuActivity.EXTRA_FIRST_KABAO, true);
		ActivityController<KazhuActivity> screen = Robolectric.buildActivity(KazhuActivity.class, intent).setup();
		KazhuActivity main = screen.get();
		// Either condition ends the wait, so an empty package (no-card panel shown) returns as
		// promptly as a filled one (adapter set on the list).
		waitFor(() -> visibility(main, R.id.layout_content_no) == View.VISIBLE || cardList(main).getAdapter() != null);
		return screen;
	}

	static KazhuActivity openPackage() {
		return packageScreen().get();
	}

	/** Runs the main looper with the clock moving on until cond holds (polls, delays, animations). */
	static void waitLong(BooleanSupplier cond) {
		// Each round runs 250 ms of looper time and then sleeps 20 ms of real time, so work on
		// other threads can post results. A condition that turns true after three rounds costs 750
		// ms of looper time and about 60 ms of real time; the wall-clock limit is 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			// Fails with this message once the deadline passes, checked before each new round.
			assertEquals("condition not met within 20 s", true, System.currentTimeMillis() < end);
			pass(250);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Wrapped as unchecked so the helper needs no throws clause.
				throw new RuntimeException(e);
			}
		}
	}

	static void pass(long ms) {
		// idleFor moves the main looper's clock on by ms and runs every task due by then, delayed
		// posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static String toast() {
		// String.valueOf turns "no toast yet" (null) into the text "null", so callers can call
		// startsWith without a null check.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown; otherwise its message, passed through
		// String.valueOf.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static ListView cardList(Activity a) {
		return (ListView) a.findViewById(R.id.swipelistview);
	}

	/** The list's row (laid out) whose text view `nameId` shows this name. */
	static View row(ListView list, int nameId, String name) {
		// Pending layout runs first, so the children match the adapter. Only laid-out children are
		// searched: a row scrolled off screen is not found. The first matching row wins.
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(nameId);
			if (text != null && name.contentEquals(text.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Slides the row left with the finger, as far as its back view goes. */
	static void swipe(ListView list, View row) {
		// The finger goes down 10 px from the list's right edge, at the row's middle height. Ten
		// moves of 40 px each over 100 ms, then the lift at 120 ms, carry it 400 px left.
		// pass(500) then lets the settling run.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		pass(500);
	}

	/** Pulls the list down from its top and lets go. */
	static void pullDown(ListView list) {
		// The finger goes down at y=20, and twenty moves of 60 px each reach y=1220 by 200 ms.
		// Unlike swipe, no looper time is run afterwards, so the caller decides when the release
		// takes effect.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 20 + i * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 1220, 0));
	}

	static int childCount(Activity a, int id) {
		// The view must be a ViewGroup; any other view type throws ClassCastException.
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}
}
