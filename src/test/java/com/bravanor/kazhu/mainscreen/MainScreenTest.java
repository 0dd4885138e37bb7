/*
 * Checks the main screen shell. It covers which tab fragment shows for each bottom menu item, the
 * side menu with its dim overlay and the category it sends with the feed request, and the in-app
 * web view's link handling and back navigation. Activities are built directly with Robolectric,
 * and ApiStub records or answers the feed request.
 */
package com.bravanor.kazhu.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.activity.fragment.CardDiscountFragment;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.activity.fragment.CardPointComputeFragment;
import com.bravanor.kazhu.activity.fragment.CardTravelDiscountFragment;
import com.bravanor.kazhu.activity.fragment.HotelShowFragment;
import com.bravanor.kazhu.activity.fragment.MyAccountFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import apistub.ApiStub;

public class MainScreenTest extends AppTest {

	/**
	 * The fragments tagged tab0 to tab5 are looked up, and the single one that is added and not
	 * hidden is returned. The method fails if two qualify and returns null if none does.
	 */
	private static Fragment shownTab(KazhuActivity activity) {
		Fragment shown = null;
		for (int i = 0; i < 6; i++) {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (f != null && f.isAdded() && !f.isHidden()) {
				assertTrue("one tab at a time", shown == null);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void theCardPackageOpensFirstAndEachTabSwitches() {
		loggedIn();
		// With the isfirstkabao extra, the card package must be the first tab shown.
		KazhuActivity activity = Robolectric.buildActivity(KazhuActivity.class,
				new Intent().putExtra("isfirstkabao", true)).setup().get();
		assertEquals(CardPackageFragment.class, shownTab(activity).getClass());

		// Menu ids and fragment classes pair up by index. The sequence ends back on the card
		// package, so switching away and back is covered.
		int[] menus = { R.id.layout_card_discount, R.id.layout_hotel_show, R.id.layout_discount_order,
				R.id.layout_compute, R.id.layout_my, R.id.layout_card_package };
		Class<?>[] tabs = { CardDiscountFragment.class, HotelShowFragment.class, CardTravelDiscountFragment.class,
				CardPointComputeFragment.class, MyAccountFragment.class, CardPackageFragment.class };
		for (int i = 0; i < menus.length; i++) {
			activity.findViewById(menus[i]).performClick();
			idle();
			assertEquals(tabs[i], shownTab(activity).getClass());
		}
	}

	@Test
	public void theSideMenuOpensClosesAndReloadsTheFeedWithItsCategory() {
		final List<String> tags = new CopyOnWriteArrayList<String>();
		// The stub records each feed request's tag_two parameter and answers with an empty list.
		ApiStub.get().on("POST", "2\\.3/posts/mult/tags\\.json", r -> {
			tags.add(r.param("tag_two"));
			return ApiStub.ok("posts", new Object[0]);
		});
		ActivityController<KazhuActivity> controller = Robolectric.buildActivity(KazhuActivity.class).setup();
		KazhuActivity activity = controller.get();
		View menu = activity.findViewById(R.id.layout_menu);
		assertFalse(menu.isShown());

		activity.findViewById(R.id.btn_left).performClick();
		assertTrue(menu.isShown());
		assertEquals(View.VISIBLE, KazhuActivity.tranbg.getVisibility());
		// Back closes the open menu instead of finishing the activity.
		activity.onBackPressed();
		assertFalse(menu.isShown());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.btn_left).performClick();
		// The category is read from the menu item's own label, so the check holds whatever its
		// text is.
		String category = ((android.widget.TextView) activity.findViewById(R.id.im_hotel)).getText().toString();
		activity.findViewById(R.id.im_hotel).performClick();
		assertFalse(menu.isShown());
		assertEquals(View.GONE, KazhuActivity.tranbg.getVisibility());
		// The feed reload must send that label as tag_two.
		waitFor(() -> tags.contains(category));
	}

	@Test
	public void aLinkOpensInTheWebViewAndBackWalksItsHistory() {
		String first = ApiStub.get().baseUrl() + "a.html", second = ApiStub.get().baseUrl() + "b.html";
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(first))).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webwiew);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(first, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(first); // the page loaded: Robolectric's WebView keeps no history of its own

		// a link tapped on the page stays in this view
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, second));
		assertEquals(second, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(second);

		// With two history entries, back goes back once. With one left, back finishes the
		// activity.
		activity.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
