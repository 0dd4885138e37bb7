/*
 * Drives the card package on the main activity: the list after login and pull-down refresh, swipe
 * actions to pin or delete, the add panel and its preference, the one-key screen with the mailbox
 * form, and adding a card from the add list. The static helpers read the list without its header
 * rows and find the fragment view shown last over the package; assertCovers checks that this top
 * view fills the package and takes a real tap aimed at the button under it. The stub group API
 * holds the user's cards, so most checks compare the list with it.
 */
package com.bravanor.kazhu.cardpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AddCardActivity;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.Accounts;

/** My cards, pin and delete, the add panel, the one-key screen and the add list. */
public class CardPackageTest extends CardScreens {

	/**
	 * Counts cards without header rows and gives 0 before an adapter is set; an adapter of 3 with
	 * 1 header gives 2.
	 */
	static int cards(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	static String name(ListView list, int card) {
		// getChildAt works on the views currently laid out, headers included, so the card index is
		// shifted by the header count and the row must be on screen.
		return ((TextView) list.getChildAt(card + list.getHeaderViewsCount()).findViewById(R.id.tv_hotel_name))
				.getText().toString();
	}

	/** The view of the fragment shown last over the card package. */
	static View top(KazhuActivity main) {
		ViewGroup pkg = (ViewGroup) main.findViewById(R.id.mycardpackage);
		// The last child is the one added most recently, so it is drawn above the others.
		return pkg.getChildAt(pkg.getChildCount() - 1);
	}

	@Test
	public void myCardsAfterLoginRefreshAndOpen() {
		// The empty panel shows both before login and for a logged-in user with no cards.
		assertEquals(View.VISIBLE, visibility(openPackage(), R.id.layout_content_no));
		Accounts.User user = loggedIn();
		assertEquals(View.VISIBLE, visibility(openPackage(), R.id.layout_content_no));

		groups().bind(user, "104", "HH20150001", "hilton88");
		groups().collect(user, "104");
		groups().collect(user, "271");
		KazhuActivity main = openPackage();
		ListView list = cardList(main);
		assertEquals(2, cards(list));
		View hilton = row(list, R.id.tv_hotel_name, "希尔顿");
		assertEquals("25600", ((TextView) hilton.findViewById(R.id.tv_accountmoney)).getText().toString());
		// The bound card shows its points, while the card only collected hides its points row.
		assertEquals(View.GONE, row(list, R.id.tv_hotel_name, "携程").findViewById(R.id.rl_points).getVisibility());

		groups().collect(user, "267");
		// The third card is added on the stub after the list loaded, and the pull-down refresh
		// brings it in.
		pullDown(list);
		waitFor(() -> cards(list) == 3);
		assertEquals("中国国际航空", name(list, 2));

		row(list, R.id.tv_hotel_name, "希尔顿").findViewById(R.id.id_front).performClick();
		Intent details = nextStarted();
		assertEquals(CardHotelDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("104", details.getStringExtra("hotelid"));
	}

	@Test
	public void withoutNetworkTheCardsStopLoading() {
		loggedIn();
		// With no network the package toasts, and it must stop its progress view and show the
		// content area.
		KaZhuApplication.getContext().setNetState(KaZhuApplication.NetState.NONET);
		KazhuActivity main = Robolectric.buildActivity(KazhuActivity.class,
				new Intent().putExtra(KazhuActivity.EXTRA_FIRST_KABAO, true)).setup().get();
		waitForToast("您的网络不给力哦，请稍后再试");
		View pkg = main.findViewById(R.id.mycardpackage);
		assertEquals(View.GONE, pkg.findViewById(R.id.layout_progress).getVisibility());
		assertEquals(View.VISIBLE, pkg.findViewById(R.id.layout_content).getVisibility());
	}

	@Test
	public void swipeARowToPinOrDeleteIt() {
		Accounts.User user = loggedIn();
		for (String id : new String[] { "100", "104", "106" }) {
			groups().collect(user, id);
		}
		KazhuActivity main = openPackage();
		ListView list = cardList(main);
		View marriott = row(list, R.id.tv_hotel_name, "万豪");
		swipe(list, marriott);
		// A swipe scrolls the row sideways to reveal its pin and delete buttons.
		assertTrue(marriott.getScrollX() > 0);
		marriott.findViewById(R.id.rl_totop).performClick();
		waitFor(() -> "置顶成功！".equals(toast()));
		// After the short pass the pinned card is first both in the list and in the stub's card
		// order.
		pass(100);
		assertEquals("万豪", name(list, 0));
		assertEquals("106", groups().cards(user).get(0).groupId);

		View starwood = row(list, R.id.tv_hotel_name, "喜达屋");
		swipe(list, starwood);
		starwood.findViewById(R.id.rl_delete).performClick();
		assertEquals(main.getString(R.string.card_details_delete_confirm), dialog());
		// Deleting asks for confirmation; the positive button removes the card from the list and
		// the stub.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> cards(list) == 2);
		assertEquals(main.getString(R.string.card_details_delete_success), toast());
		assertEquals(2, groups().cards(user).size());

		// An experience login refuses the delete with a toast and leaves the stub's two cards.
		LoginActivity.isExperienceLogin = true;
		View hilton = row(list, R.id.tv_hotel_name, "希尔顿");
		swipe(list, hilton);
		hilton.findViewById(R.id.rl_delete).performClick();
		pass(100);
		assertEquals("当前为体验帐号，退出登陆方可操作", toast());
		assertEquals(2, groups().cards(user).size());
	}

	@Test
	public void addPanelComesOnceAfterLoginAndByItsButtons() {
		loggedIn();
		// With the import flag set the add panel shows after login and the flag is cleared, so the
		// next open below shows no panel.
		PreferenceManager.setImportShow(true);
		KazhuActivity main = openPackage();
		assertEquals(View.VISIBLE, visibility(main, R.id.rl_add));
		assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.cardPackage_prompt)).getChildAt(1).getVisibility());
		assertFalse(PreferenceManager.getImportShow());
		main.findViewById(R.id.rl_add).performClick();
		// waitLong leaves time for the panel to hide.
		waitLong(() -> visibility(main, R.id.rl_add) == View.GONE);

		main.findViewById(R.id.btn_add).performClick();
		assertEquals(View.VISIBLE, visibility(main, R.id.rl_add));
		main.findViewById(R.id.show_addCard).performClick();
		assertEquals(View.VISIBLE, visibility(main, R.id.hide_addCard));
		// Adding at once starts the catalogue and closes the panel.
		main.findViewById(R.id.add_at_once).performClick();
		assertEquals(AddCardActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(View.GONE, visibility(main, R.id.rl_add));

		KazhuActivity again = openPackage();
		assertEquals(View.GONE, visibility(again, R.id.rl_add));
		LoginActivity.isExperienceLogin = true;
		// An experience login makes the add button toast instead of opening the panel.
		again.findViewById(R.id.btn_add).performClick();
		pass(100);
		assertEquals("当前为体验帐号，退出登陆方可操作", toast());
		assertEquals(View.GONE, visibility(again, R.id.rl_add));
	}

	/** The no-card panel's one-key button, its way to the add list and back, skip. */
	@Test
	public void oneKeyScreenAndAddListFromTheNoCardPanel() {
		Accounts.User user = loggedIn();
		ActivityController<KazhuActivity> screen = packageScreen();
		KazhuActivity main = screen.get();
		main.findViewById(R.id.onekeygetcard).performClick();
		idle();
		assertEquals("邮箱绑定", ((TextView) top(main).findViewById(R.id.tv_emailbind)).getText().toString());

		top(main).findViewById(R.id.btn_left).performClick();
		idle();
		ListView groupsList = (ListView) top(main).findViewById(R.id.listview_district);
		// The list holds 47 groups plus its footer rows.
		waitFor(() -> groupsList.getAdapter() != null && groupsList.getAdapter().getCount() == 47 + groupsList.getFooterViewsCount());
		row(groupsList, R.id.tv_hotel_name, "希尔顿").findViewById(R.id.iv_add).performClick();
		Intent bind = nextStarted();
		assertEquals(BindCreditCardActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("希尔顿", bind.getStringExtra("member_groupname"));
		BindCreditCardActivity adding = Robolectric.buildActivity(BindCreditCardActivity.class, bind).setup().get();
		adding.findViewById(R.id.skipbindadd).performClick();
		waitFor(adding::isFinishing);
		// Pausing and resuming the main activity reloads the package, which then lists the card
		// added without binding.
		screen.pause().resume();
		waitFor(() -> cards(cardList(main)) == 1);
		assertEquals(1, CardPackageFragment.mCardCollections.size());
		assertEquals(1, groups().cards(user).size());

		top(main).findViewById(R.id.onekeygetcard).performClick();
		idle();
		// Skipping from the one-key screen leaves the experience view on top.
		top(main).findViewById(R.id.jumpass).performClick();
		idle();
		assertEquals(R.id.iv_experience, top(main).getId());
	}

	/** The one-key screen and the mailbox form cover the whole package and take the taps on it. */
	@Test
	public void oneKeyScreenAndMailboxFormCoverThePackage() {
		loggedIn();
		KazhuActivity main = openPackage();
		View button = main.findViewById(R.id.onekeygetcard);
		button.performClick();
		assertCovers(main, button);

		ImportTest.openAddOption(main, R.id.emailadd);
		waitFor(() -> top(main).findViewById(R.id.emailaccount) != null);
		assertCovers(main, button);
	}

	/** The screen on top fills the package, and a tap on the button below stays with it. */
	static void assertCovers(KazhuActivity main, View below) {
		// later(100) lets layout settle before the heights are compared.
		later(100);
		View screen = top(main);
		assertEquals(main.findViewById(R.id.mycardpackage).getHeight(), screen.getHeight());
		int[] at = new int[2];
		below.getLocationInWindow(at);
		// The tap point is the button's centre in window coordinates; a 200x80 button at (40, 300)
		// is tapped at (140, 340).
		float x = at[0] + below.getWidth() / 2f, y = at[1] + below.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		// Dispatching a down and an up from the decor view goes through normal hit testing, so
		// whichever view lies on top receives the tap.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		later(100);
		// The same top view afterwards shows the tap did not reach the button and open another
		// screen.
		assertEquals(screen, top(main));
	}
}
