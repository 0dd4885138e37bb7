/*
 * Tests that cards are found from two sources: the phone's SMS inbox and the mail of a bound
 * mailbox. Inbox is a content provider registered under the authority "sms" that returns whatever
 * bodies the test put in its static list, so each test controls exactly what the scan reads. Scans
 * run through polling and delays, so results are awaited with waitLong before the toast, the list
 * rows, the progress text and the stub's card store are checked. The tests also cover the mailbox
 * list screen (add, rescan, delete), pinning an imported card by swipe, and a scan ending after
 * one failed progress poll.
 */
package com.bravanor.kazhu.cardpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BindedEmailActivity;
import com.bravanor.kazhu.activity.KazhuActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.Accounts;
import apistub.ApiStub;

/** Cards found in the mail of a bound mailbox and in the SMS inbox. */
public class ImportTest extends CardScreens {

	/** The phone's SMS inbox: the bodies of its messages. */
	public static class Inbox extends ContentProvider {
		/**
		 * Set by each test before the scan; it must not be null when the scan runs, or query
		 * throws while looping.
		 */
		static List<String> sBodies;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The URI, projection, selection and order are ignored: every query gets one "body"
			// column with a row per string, in list order.
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			for (String body : sBodies) {
				cursor.addRow(new Object[] { body });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void openAddOption(KazhuActivity main, int option) {
		// The add option is reached through the add button and then the add-card panel, in that
		// order.
		main.findViewById(R.id.btn_add).performClick();
		main.findViewById(R.id.show_addCard).performClick();
		main.findViewById(option).performClick();
	}

	@Test
	public void smsNamingProgrammesAddTheirCards() {
		Accounts.User user = loggedIn();
		Robolectric.setupContentProvider(Inbox.class, "sms");
		// Two messages name the hotel group and one the airline, and one names none. The duplicate
		// collapses, so the scan reports 2 cards.
		Inbox.sBodies = Arrays.asList("【希尔顿】您的积分已到账", "明早8:00出发", "中国国际航空提醒您值机", "希尔顿欢迎您");
		KazhuActivity main = openPackage();
		openAddOption(main, R.id.teleadd);
		waitLong(() -> toast().startsWith("扫描短信"));
		assertEquals("扫描短信成功，发现2张会员卡，请进入卡片详情页绑定帐号，同步积分管理账号！", toast());
		ListView list = cardList(main);
		waitFor(() -> CardPackageTest.cards(list) == 2);
		// The progress text reaches 100% once the scan completes.
		assertEquals("100%", ((TextView) main.findViewById(R.id.progressNum)).getText().toString());
		assertEquals(2, groups().cards(user).size());

		// The package was empty at first: the list made by the import still pins by a swipe.
		View air = row(list, R.id.tv_hotel_name, "中国国际航空");
		// The swipe uncovers the row's to-top button; after pinning, the airline (267) comes first
		// on the stub.
		swipe(list, air);
		air.findViewById(R.id.rl_totop).performClick();
		waitFor(() -> "置顶成功！".equals(toast()));
		assertEquals("267", groups().cards(user).get(0).groupId);

		// Only a message naming no programme remains, so the second scan reports nothing found.
		Inbox.sBodies = Arrays.asList("明早8:00出发");
		openAddOption(main, R.id.teleadd);
		waitLong(() -> toast().startsWith("未在"));
		assertEquals("未在您的短信中找到相关集团信息", toast());
	}

	@Test
	public void bindAMailboxThenItsCardsComeIn() {
		Accounts.User user = loggedIn();
		KazhuActivity main = openPackage();
		openAddOption(main, R.id.emailadd);
		waitFor(() -> main.findViewById(R.id.btaddemail) != null);
		// The bind form opens as the top panel inside the main screen, not as a new activity.
		View bind = CardPackageTest.top(main);
		EditText mail = (EditText) bind.findViewById(R.id.emailaccount);
		EditText password = (EditText) bind.findViewById(R.id.etpassword);
		View add = bind.findViewById(R.id.btaddemail);
		add.performClick();
		// Checks run in order: empty address, bad format, empty password, each shown as a dialog
		// before any request is sent.
		assertEquals("请输入邮箱", dialog());
		mail.setText("traveler@qq");
		password.setText("mailpass");
		add.performClick();
		assertEquals("邮箱格式不正确", dialog());
		mail.setText("traveler@qq.com");
		password.setText("");
		add.performClick();
		assertEquals("请输入密码", dialog());
		// The check box toggles whether the add button can be clicked.
		bind.findViewById(R.id.ivcheck).performClick();
		assertFalse(add.isClickable());
		bind.findViewById(R.id.ivcheck).performClick();
		assertTrue(add.isClickable());
		password.setText("wrong");
		add.performClick();
		// Only the server rejects the wrong password, so its dialog arrives asynchronously.
		waitFor(() -> "邮箱或密码错误".equals(dialog()));

		password.setText("mailpass");
		add.performClick();
		waitLong(() -> toast().startsWith("扫描邮件"));
		assertEquals("扫描邮件成功，发现3张会员卡，请进入卡片详情页绑定帐号，同步积分管理账号！", toast());
		waitFor(() -> CardPackageTest.cards(cardList(main)) == 3);
		assertEquals("100%", ((TextView) main.findViewById(R.id.progressNum)).getText().toString());
		assertEquals(3, groups().cards(user).size());
		// After the scan, the bind form has left the screen.
		assertEquals(null, main.findViewById(R.id.btaddemail));
	}

	@Test
	public void boundMailboxesAddRescanAndDelete() {
		Accounts.User user = loggedIn();
		KazhuActivity main = openPackage();
		BindedEmailActivity mails = Robolectric.buildActivity(BindedEmailActivity.class).setup().get();
		waitFor(() -> visibility(mails, R.id.tv_noemail) == View.VISIBLE);
		mails.findViewById(R.id.refresh).performClick();
		// With no mailbox bound, the list screen shows its empty text and refreshing only warns.
		assertEquals("您还没绑定邮箱，请先绑定~", dialog());

		mails.findViewById(R.id.addnewemail).performClick();
		idle();
		((EditText) mails.findViewById(R.id.emailaccount)).setText("traveler@qq.com");
		((EditText) mails.findViewById(R.id.etpassword)).setText("mailpass");
		mails.findViewById(R.id.btaddemail).performClick();
		waitLong(() -> toast().startsWith("扫描邮件"));
		// Adding a mailbox here runs the scan and finishes this screen.
		assertTrue(mails.isFinishing());
		assertEquals(3, groups().cards(user).size());

		openAddOption(main, R.id.emailadd);
		// The array holds the intent because a lambda can assign only to an element, not to a
		// local; waitFor polls until an intent has been started.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		Intent listed = started[0];
		assertEquals(BindedEmailActivity.class.getName(), listed.getComponent().getClassName());
		// With a mailbox bound, the email option opens the list screen and passes the addresses as
		// "maillist".
		assertEquals(Arrays.asList("traveler@qq.com"), listed.getStringArrayListExtra("maillist"));

		BindedEmailActivity again = Robolectric.buildActivity(BindedEmailActivity.class, listed).setup().get();
		ListView list = (ListView) again.findViewById(R.id.emaillist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		again.findViewById(R.id.refresh).performClick();
		// Refresh closes the screen at once while the rescan goes on; it finds no new group mail.
		assertTrue(again.isFinishing());
		waitLong(() -> toast().startsWith("未在"));
		assertEquals("未在您的邮箱中找到相关集团邮件", toast());

		BindedEmailActivity third = Robolectric.buildActivity(BindedEmailActivity.class, listed).setup().get();
		ListView rows = (ListView) third.findViewById(R.id.emaillist);
		waitFor(() -> rows.getAdapter() != null);
		row(rows, R.id.emailaddress, "traveler@qq.com").findViewById(R.id.delete).performClick();
		// Delete first shows a confirm button labelled with the address; confirming empties the
		// list and the stub's mailboxes.
		assertEquals("删除 traveler@qq.com", ((TextView) third.findViewById(R.id.btdelete)).getText().toString());
		third.findViewById(R.id.btdelete).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(View.VISIBLE, visibility(third, R.id.tv_noemail));
		assertTrue(groups().mailboxes(user).isEmpty());
	}

	/** A failed progress poll ends the scan: it is not sent again and again. */
	@Test
	public void oneKeyUpdateStopsPollingWhenTheProgressFails() {
		loggedIn();
		AtomicInteger polls = new AtomicInteger();
		// Every progress poll is counted and answered with error code 9 and a message.
		ApiStub.get().on("POST", "user/bindedemails/updateprogress\\.json", r -> {
			polls.incrementAndGet();
			return ApiStub.error(9, "扫描服务繁忙");
		});
		KazhuActivity main = openPackage();
		main.findViewById(R.id.onekeygetcard).performClick();
		idle();
		CardPackageTest.top(main).findViewById(R.id.onekeyupdate).performClick();
		waitLong(() -> "扫描服务繁忙".equals(dialog()));
		// Five more seconds of looper time bring no second poll, and the top panel is back to the
		// experience view.
		pass(5000);
		assertEquals(1, polls.get());
		assertEquals(R.id.iv_experience, CardPackageTest.top(main).getId());
	}
}
