/*
 * Drives the entries of the My tab through the main screen that MyTabTest sets up. Most tests log
 * in, open the tab and tap an entry with open(), so the tap guard has run out before the next tap.
 * They then check the page fragment found under its class name, the latest toast, the intent the
 * tab started, or what the stubbed endpoints recorded in my().reports and my().feedbacks. Pages
 * shown inside the tab are fragments and close through btn_left. Feedback, coupons, featured apps
 * and login are separate activities, which Robolectric only records, so a test that needs one
 * builds it from the recorded intent.
 */
package com.bravanor.kazhu.mytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.MyCouponActivity;
import com.bravanor.kazhu.activity.ReturnOpinionActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.activity.fragment.AboutFragment;
import com.bravanor.kazhu.activity.fragment.CheckInFragment;
import com.bravanor.kazhu.activity.fragment.CollectionsFragment;
import com.bravanor.kazhu.activity.fragment.ReportFragment;
import com.bravanor.kazhu.activity.fragment.SysSettingsFragment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiStub;

/** About, report a deal, feedback and the entries of the My tab. */
public class PagesTest extends MyTabTest {

	@Test
	public void aboutShowsNameAndVersion() {
		// No login is needed: the About entry opens for a guest.
		openMy();
		open(R.id.tl_about);
		assertEquals("卡住 1.0", text(R.id.tv_appname));
		// The left title button closes the page and removes its fragment, so page() finds nothing
		// under its tag afterwards.
		tap(R.id.btn_left);
		assertNull(page(AboutFragment.class));
	}

	/**
	 * Sets the text directly, with no focus or keyboard. find() looks in the page on top first, so
	 * the report form's fields are found there.
	 */
	void type(int id, String text) {
		((EditText) find(id)).setText(text);
	}

	@Test
	public void reportNeedsEveryFieldThenIsSent() {
		login();
		openMy();
		open(R.id.tl_baoliao);
		int[] fields = { R.id.et_report_title, R.id.et_report_link, R.id.et_report_source, R.id.et_report_contact,
				R.id.et_report_reason };
		int[] hints = { R.string.report_title_hint, R.string.report_link_hint, R.string.report_source_hint,
				R.string.report_contaxt_info_hint, R.string.report_reason_hint };
		// Each tap with only the first i fields filled must toast the hint of field i, so the form
		// checks the fields in this order and stops at the first empty one. For example, with i =
		// 0 nothing is filled and the title hint shows; after "值0" is typed, the next tap shows
		// the link hint.
		for (int i = 0; i < fields.length; i++) {
			tap(R.id.btn_right);
			assertEquals(str(hints[i]), toast());
			type(fields[i], "值" + i);
		}
		// All five fields are filled now, so this tap posts the report.
		tap(R.id.btn_right);
		// The post runs asynchronously, and the page closes only after it succeeds, so the test
		// waits for the fragment to go before reading the toast.
		waitFor(() -> page(ReportFragment.class) == null);
		assertEquals(str(R.string.report_post_success), toast());
		// reports.get(0) is the first recorded post. Checking the first and last field ("值0" as
		// title, "值4" as reason) ties the form's fields to the request parameters at both ends.
		Map<String, String> sent = my().reports.get(0);
		assertEquals("值0", sent.get("title"));
		assertEquals("值4", sent.get("reason"));
	}

	@Test
	public void aReportThatFailsAfterItsPageWasLeftIsStillToldOf() throws Exception {
		// The latch holds the stub's answer back until the test has left the page, so the failure
		// arrives after the fragment is gone.
		CountDownLatch answer = new CountDownLatch(1);
		ApiStub.get().on("POST", "1\\.1/user/report/post\\.json", r -> {
			answer.await();
			return ApiStub.error(9, null);
		});
		login();
		openMy();
		open(R.id.tl_baoliao);
		for (int field : new int[] { R.id.et_report_title, R.id.et_report_link, R.id.et_report_source,
				R.id.et_report_contact, R.id.et_report_reason }) {
			type(field, "值");
		}
		// Submit, then go back at once, while the post is still waiting on the latch.
		tap(R.id.btn_right);
		tap(R.id.btn_left);
		assertNull(page(ReportFragment.class));
		// Releasing the latch lets the stub return its error. The failure toast must still appear
		// even though no report page exists any more.
		answer.countDown();
		waitFor(() -> str(R.string.report_post_failed).equals(toast()));
	}

	@Test
	public void feedbackChecksLengthAndEmailThenIsSent() {
		login();
		openMy();
		open(R.id.tl_opinion);
		Intent started = nextStarted();
		assertEquals(ReturnOpinionActivity.class.getName(), started.getComponent().getClassName());
		// The feedback page is an activity, so it is built from the intent the tab started rather
		// than found as a fragment.
		ReturnOpinionActivity page = Robolectric.buildActivity(ReturnOpinionActivity.class, started).setup().get();
		EditText opinion = (EditText) page.findViewById(R.id.returnopinion);
		EditText email = (EditText) page.findViewById(R.id.et_emailaddress);

		// Five characters fall under the ten-character minimum, so the length toast shows even
		// with a well-formed address.
		opinion.setText("太短的意见");
		email.setText("me@kazhu.com");
		page.findViewById(R.id.btnsubmit).performClick();
		idle();
		assertEquals("反馈信息字数不得少于10个字", toast());

		// Sixteen characters pass the length check, so this time the address without a dot after
		// "@" is what the form rejects.
		opinion.setText("签到页面希望能显示连续签到的天数");
		email.setText("me@kazhu");
		page.findViewById(R.id.btnsubmit).performClick();
		idle();
		assertEquals("请填写正确的邮箱格式，如xxx@xx.com", toast());
		// Neither rejected attempt reached the server.
		assertTrue(my().feedbacks.isEmpty());

		email.setText("me@kazhu.com");
		page.findViewById(R.id.btnsubmit).performClick();
		// The send is asynchronous, and the page finishes once it succeeds, so the test waits for
		// that before reading the toast and the recorded email.
		waitFor(page::isFinishing);
		assertEquals("提交成功！", toast());
		assertEquals("me@kazhu.com", my().feedbacks.get(0).get("email"));
	}

	@Test
	public void featuredAppsOpenTheirPage() {
		login();
		openMy();
		open(R.id.tl_apps);
		Intent started = nextStarted();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		// The page's WebView is read through its Robolectric shadow, which records the last URL it
		// was asked to load.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		assertEquals("http://www.hotelcards.example/jinping.html",
				shadowOf((WebView) web.findViewById(R.id.webwiew)).getLastLoadedUrl());
	}

	@Test
	public void entriesNeedALogin() {
		// No login here. Each of the three entries shows a dialog, and its negative button is the
		// one that starts LoginActivity.
		openMy();
		for (int entry : new int[] { R.id.tl_favorites, R.id.tl_qiandao, R.id.tl_baoliao }) {
			open(entry);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
		// Refusing a guest pushes no page for any of the three entries.
		assertNull(page(CollectionsFragment.class));
		assertNull(page(CheckInFragment.class));
		assertNull(page(ReportFragment.class));
	}

	@Test
	public void entriesOpenTheirPagesWhenLoggedIn() {
		login();
		openMy();
		// Coupons open as an activity, while favourites and check-in open as fragments inside the
		// tab.
		open(R.id.tl_mycoupon);
		assertEquals(MyCouponActivity.class.getName(), nextStarted().getComponent().getClassName());
		open(R.id.tl_favorites);
		assertNotNull(page(CollectionsFragment.class));
		// Closes the favourites page so the tab is back on top before the check-in entry is
		// tapped.
		tap(R.id.btn_left);
		open(R.id.tl_qiandao);
		assertNotNull(page(CheckInFragment.class));
	}

	@Test
	public void experienceAccountOnlyReadsAbout() {
		login();
		// The experience flag is set after login and before the tab opens, so the tab sees a
		// logged-in experience account.
		LoginActivity.isExperienceLogin = true;
		openMy();
		open(R.id.tl_settings);
		assertEquals("当前为体验帐号，退出登陆方可操作", toast());
		assertNull(page(SysSettingsFragment.class));
		// The same account may still open About: only the settings entry is refused.
		open(R.id.tl_about);
		assertNotNull(page(AboutFragment.class));
	}
}
