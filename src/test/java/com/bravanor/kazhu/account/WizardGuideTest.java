/*
 * Checks the wizard shown after a new version and the guide shown after a first log-in. The wizard
 * stores the version code as soon as it is created, holds five pages and leaves only from a tap on
 * the last page. The guide's two buttons both open KazhuActivity and differ only in the
 * isfirstkabao extra.
 */
package com.bravanor.kazhu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.GuideActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.WizzardActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.taptwo.android.widget.ViewFlow;

/** The wizard after a new version, and the guide after the first log-in. */
public class WizardGuideTest extends AccountTest {

	@Test
	public void fivePagesLastTapStoresVersionAndOpensLogin() {
		WizzardActivity wizard = Robolectric.buildActivity(WizzardActivity.class).setup().get();
		assertEquals(Utils.getVerCode(), PreferenceManager.getVersion());
		ViewFlow flow = wizard.findViewById(R.id.viewflow);
		assertEquals(5, flow.getChildCount());

		// every key, Back too, is kept on the wizard; earlier pages don't leave
		assertTrue(wizard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// A tap on the fourth page leaves the wizard open.
		flow.getChildAt(3).performClick();
		assertFalse(wizard.isFinishing());

		// The last page is selected before it is tapped. That tap clears the first-log-in flag,
		// starts LoginActivity and finishes the wizard.
		flow.setSelection(4);
		flow.getChildAt(4).performClick();
		assertFalse(PreferenceManager.isFirstLogin());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void haveCardAndNoCardOpenMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		click(guide, R.id.havecard);
		Intent main = nextStarted();
		assertEquals(KazhuActivity.class.getName(), main.getComponent().getClassName());
		// havecard passes isfirstkabao as true, while nocard leaves the extra out entirely.
		assertTrue(main.getBooleanExtra("isfirstkabao", false));
		assertTrue(guide.isFinishing());

		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		click(guide, R.id.nocard);
		main = nextStarted();
		assertEquals(KazhuActivity.class.getName(), main.getComponent().getClassName());
		assertFalse(main.hasExtra("isfirstkabao"));
		assertTrue(guide.isFinishing());
	}
}
