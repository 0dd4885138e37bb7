/*
 * Tests the bind screen reached from the add-card catalogue and the password-recovery form it
 * opens. openBind taps a group's add button in the catalogue list and builds the bind activity
 * from the started intent. The cases cover a captcha-guarded bind, a rejected password, adding
 * without binding, the help panel on the first visit, and recovery whose result is handed back to
 * the bind screen by hand, checked against the stub's cards and
 * CardPackageFragment.mCardCollections.
 */
package com.bravanor.kazhu.cardpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AddCardActivity;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.FindCardPasswordActivity;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import apistub.Accounts;

/** Bind a card (captcha, failure, add without binding) and recover its password. */
public class BindCardTest extends CardScreens {

	/** The bind screen of a hotel group as the catalogue opens it. */
	static BindCreditCardActivity openBind(ActivityController<AddCardActivity> catalogue, String name) {
		// setup() takes the bind activity through its lifecycle to resumed before it is returned.
		AddCardActivity add = catalogue.get();
		add.findViewById(R.id.hotelgroup).performClick();
		row(CatalogueTest.groupList(add), R.id.tv_hotel_name, name).findViewById(R.id.iv_add).performClick();
		return Robolectric.buildActivity(BindCreditCardActivity.class, nextStarted()).setup().get();
	}

	@Test
	public void bindWithTheCaptchaTheProgrammeAsksFor() {
		Accounts.User user = loggedIn();
		ActivityController<AddCardActivity> catalogue = CatalogueTest.openCatalogue();
		BindCreditCardActivity bind = openBind(catalogue, "万豪");
		assertEquals("万豪", CatalogueTest.text(bind, R.id.tv_title));
		assertFalse(bind.findViewById(R.id.btbind).isClickable());
		type(bind, R.id.score_accountname, "MR80001234");
		type(bind, R.id.score_password, "marriott1");
		bind.findViewById(R.id.ivcheck).performClick();
		// With both fields typed, toggling the check makes the button unclickable and toggling it
		// back lets the bind go through, so the button depends on the check as well as the fields.
		assertFalse(bind.findViewById(R.id.btbind).isClickable());
		bind.findViewById(R.id.ivcheck).performClick();
		bind.findViewById(R.id.btbind).performClick();
		// This group answers the bind with a captcha panel instead of finishing.
		waitFor(() -> visibility(bind, R.id.bind_checknum) == View.VISIBLE);

		bind.findViewById(R.id.bt_sure_checknum).performClick();
		assertEquals("验证码不能为空！", dialog());
		// The captcha first issued is kept so the wait below ends only after the can't-see button
		// fetched a new one.
		String first = groups().lastCaptcha(user);
		bind.findViewById(R.id.bt_cantseeclear).performClick();
		waitFor(() -> !first.equals(groups().lastCaptcha(user)));
		type(bind, R.id.etchecknum, groups().lastCaptcha(user));
		bind.findViewById(R.id.bt_sure_checknum).performClick();
		waitFor(bind::isFinishing);
		assertTrue(groups().card(user, "106").bound);
		assertEquals("106", CardPackageFragment.mCardCollections.get(0).getId());
		assertEquals("1", CardPackageFragment.mCardCollections.get(0).getIf_binded());
		// Pausing and resuming the catalogue makes it show the new added count.
		catalogue.pause().resume();
		idle();
		assertEquals("1", CatalogueTest.text(catalogue.get(), R.id.tv_addednum_hg));
	}

	@Test
	public void failedBindAddWithoutBindingAndTheHelpOnTheFirstVisit() {
		Accounts.User user = loggedIn();
		ActivityController<AddCardActivity> catalogue = CatalogueTest.openCatalogue();
		BindCreditCardActivity bind = openBind(catalogue, "希尔顿");
		assertEquals(View.VISIBLE, visibility(bind, R.id.rl_help));
		// The first open shows the help panel and sets the whyBind preference to 2; the second
		// open below hides the panel.
		assertEquals(2, PreferenceManager.getWhyBind());
		type(bind, R.id.score_accountname, "HH20150001");
		type(bind, R.id.score_password, "wrong");
		bind.findViewById(R.id.btbind).performClick();
		waitFor(() -> "会员账号或密码错误".equals(dialog()));
		// A wrong password leaves the bind screen open behind its error dialog.
		assertFalse(bind.isFinishing());

		BindCreditCardActivity again = openBind(catalogue, "希尔顿");
		assertEquals(View.GONE, visibility(again, R.id.rl_help));
		// Skipping adds the card to the package while the stub card stays unbound.
		again.findViewById(R.id.skipbindadd).performClick();
		waitFor(again::isFinishing);
		assertFalse(groups().card(user, "104").bound);
		assertEquals("104", CardPackageFragment.mCardCollections.get(0).getId());
	}

	/** Fills the fields of the recovery form's current step and taps next. */
	static void step(FindCardPasswordActivity find, String... values) {
		// Values fill the first values.length children of ll_content and the child right after
		// them is tapped as next, so the step must have one more child than values.
		ViewGroup content = (ViewGroup) find.findViewById(R.id.ll_content);
		for (int i = 0; i < values.length; i++) {
			((EditText) content.getChildAt(i).findViewById(R.id.edittext)).setText(values[i]);
		}
		content.getChildAt(values.length).performClick();
	}

	@Test
	public void recoverThePasswordStepByStepIntoTheBindForm() {
		Accounts.User user = loggedIn();
		BindCreditCardActivity bind = openBind(CatalogueTest.openCatalogue(), "希尔顿");
		// Robolectric logs every start as "for result" too: drop the catalogue's start of this
		// screen, or the wait below takes it when the lookup's reply is not in yet.
		while (shadowOf(bind).getNextStartedActivityForResult() != null) {
		}
		// A lambda cannot assign a local variable, so the one-element array carries the captured
		// intent out of the wait.
		bind.findViewById(R.id.findpsw).performClick();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(bind).getNextStartedActivityForResult()) != null);
		Intent findIntent = started[0].intent;
		assertEquals(FindCardPasswordActivity.class.getName(), findIntent.getComponent().getClassName());

		FindCardPasswordActivity find = Robolectric.buildActivity(FindCardPasswordActivity.class, findIntent).setup()
				.get();
		LinearLayout content = (LinearLayout) find.findViewById(R.id.ll_content);
		// Step one has three children, account, captcha and next; after the lookup, step two has
		// two, phone and next.
		assertEquals(3, content.getChildCount());
		step(find, "HH20150001", groups().lastCaptcha(user));
		waitFor(() -> "请输入该卡预留的手机号码".equals(toast()));
		assertEquals(2, content.getChildCount());
		step(find, "13800138000");
		waitFor(find::isFinishing);
		// The bind screen gets the recovery result only when it is delivered here, with the same
		// request intent and the form's result intent.
		shadowOf(bind).receiveResult(findIntent, Activity.RESULT_OK, shadowOf(find).getResultIntent());
		idle();
		assertEquals("密码已找回", toast());
		assertEquals("HH20150001", ((EditText) bind.findViewById(R.id.score_accountname)).getText().toString());
		assertEquals("hilton88", ((EditText) bind.findViewById(R.id.score_password)).getText().toString());
		bind.findViewById(R.id.btbind).performClick();
		waitFor(bind::isFinishing);
		assertTrue(groups().card(user, "104").bound);

		FindCardPasswordActivity wrong = Robolectric.buildActivity(FindCardPasswordActivity.class, findIntent).setup()
				.get();
		// An unknown account with a wrong captcha finishes the form with the error text as result
		// and an empty password.
		step(wrong, "HH99999999", "0000");
		waitFor(wrong::isFinishing);
		assertEquals("验证码错误", shadowOf(wrong).getResultIntent().getStringExtra("result"));
		assertEquals("", shadowOf(wrong).getResultIntent().getStringExtra("cardpassword"));
	}
}
