package com.bravanor.kazhu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.GuideActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.RegistActivity;
import com.bravanor.kazhu.activity.RegistCodeActivity;
import com.bravanor.kazhu.activity.ResetPasswordActivity;
import com.bravanor.kazhu.activity.UserProtocolActivity;
import com.bravanor.kazhu.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register by phone or e-mail with a code, then log in with that account. */
public class RegisterTest extends AccountTest {

	/** Asks for a code for credential on the register screen and opens the code screen it starts. */
	static RegistCodeActivity askCode(RegistActivity regist, String credential) {
		// A valid credential finishes the register screen and passes the credential on under
		// REGISTNAME; the code screen is built from that same intent.
		type(regist, R.id.telephone, credential);
		click(regist, R.id.getchecknum);
		Intent next = waitStarted();
		assertEquals(credential, next.getStringExtra(RegistActivity.REGISTNAME));
		assertTrue(regist.isFinishing());
		return Robolectric.buildActivity(RegistCodeActivity.class, next).setup().get();
	}

	@Test
	public void phoneCodeRegisterThenLogIn() {
		LoginActivity login = LoginTest.open();
		click(login, R.id.newregister);
		// nextStarted takes the intent the link started, so the register screen gets its extras.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, nextStarted()).setup().get();
		// Seven digits are neither a phone number nor an address, so no code is asked for; idle
		// lets the toast show.
		type(regist, R.id.telephone, "1361234");
		click(regist, R.id.getchecknum);
		idle();
		assertEquals("请输入正确的手机号或邮箱！", ShadowToast.getTextOfLatestToast());

		RegistCodeActivity page = askCode(regist, "13612345678");
		String code = auth().lastCode("13612345678");
		click(page, R.id.btn_regist);
		assertEquals("验证码/密码 不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Appending a 0 makes the code wrong while keeping it non-empty.
		type(page, R.id.checknum, code + "0");
		type(page, R.id.password, "mypw");
		click(page, R.id.btn_regist);
		waitForToast("验证码错误");

		// the agreement must stay ticked
		Button regButton = page.findViewById(R.id.btn_regist);
		type(page, R.id.checknum, code);
		// Unticking the agreement makes the register button unclickable; ticking it again restores
		// it.
		click(page, R.id.ivcheck);
		assertFalse(regButton.isClickable());
		click(page, R.id.ivcheck);
		assertTrue(regButton.isClickable());
		click(page, R.id.btn_regist);
		// Success finishes the code screen and the log-in screen opened at 817, and stores the
		// phone number as the log-in name.
		assertEquals(GuideActivity.class.getName(), waitStarted().getComponent().getClassName());
		waitForToast("注册成功");
		assertTrue(page.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals("13612345678", PreferenceManager.getLoginName());

		LoginActivity again = LoginTest.open();
		type(again, R.id.accountname, "13612345678");
		type(again, R.id.login_password, "mypw");
		click(again, R.id.btnlogin);
		// The guide is not shown again, so this log-in opens the main screen.
		assertEquals(KazhuActivity.class.getName(), waitStarted().getComponent().getClassName());
	}

	@Test
	public void emailCodeResentAfterCountdown() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The e-mail tab sets the static isTeleReg to false; AccountTest sets it back to true
		// before each test.
		click(regist, R.id.btn_email_reg);
		assertFalse(RegistActivity.isTeleReg);
		RegistCodeActivity page = askCode(regist, "new@kazhu.com");
		String first = auth().lastCode("new@kazhu.com");

		Button resend = page.findViewById(R.id.btn_getchecknum);
		// After one second the button counts down; a click during it issues no new code, checked
		// after a real sleep so a worker call would have landed.
		later(1000);
		assertTrue(resend.getText().toString().endsWith("秒后重发"));
		click(page, R.id.btn_getchecknum);
		Thread.sleep(300);
		assertEquals(first, auth().lastCode("new@kazhu.com"));

		// A further 60 s of clock time brings the button back to 获取验证码.
		later(60000);
		assertEquals("获取验证码", resend.getText().toString());
		click(page, R.id.btn_getchecknum);
		waitForToast("请查收邮件，获取验证码");
		String second = auth().lastCode("new@kazhu.com");
		// The new request issues a different code and restarts the countdown.
		assertNotEquals(first, second);
		assertTrue(resend.getText().toString().endsWith("秒后重发"));

		type(page, R.id.checknum, second);
		type(page, R.id.password, "mailpw");
		click(page, R.id.btn_regist);
		waitStarted();
		assertEquals("mailpw", apistub.ApiStub.get().accounts.byName("new@kazhu.com").password);
	}

	@Test
	public void theTypedAddressDecidesTheCodeWhicheverTabIsChosenAfter() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The address is typed first and the phone tab chosen after, yet the code goes to the
		// address and REGISTNAME carries it.
		type(regist, R.id.telephone, "tab@kazhu.com");
		click(regist, R.id.btn_tele_reg);
		assertTrue(RegistActivity.isTeleReg);
		click(regist, R.id.getchecknum);
		assertEquals("tab@kazhu.com", waitStarted().getStringExtra(RegistActivity.REGISTNAME));
		assertNotNull(auth().lastCode("tab@kazhu.com"));
	}

	@Test
	public void agreementFromRegisterResetAndCardBind() {
		// The code and reset screens need REGISTNAME, and the card screen needs hotelid and
		// member_groupname, before their agreement links can be clicked.
		Intent named = new Intent().putExtra(RegistActivity.REGISTNAME, "13612345678");
		Activity[] screens = { Robolectric.buildActivity(RegistCodeActivity.class, named).setup().get(),
				Robolectric.buildActivity(ResetPasswordActivity.class, named).setup().get(),
				Robolectric.buildActivity(BindCreditCardActivity.class,
						new Intent().putExtra("hotelid", "1").putExtra("member_groupname", "集团")).setup().get() };
		for (Activity screen : screens) {
			click(screen, R.id.userprotocol);
			Intent read = nextStarted();
			assertEquals(UserProtocolActivity.class.getName(), read.getComponent().getClassName());
			UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, read).setup().get();
			// onCancel(null) closes the agreement screen from each of the three.
			protocol.onCancel(null);
			assertTrue(protocol.isFinishing());
		}
	}
}
