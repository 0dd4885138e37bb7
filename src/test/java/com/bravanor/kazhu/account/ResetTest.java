/*
 * Walks the password reset through the screens, using accounts registered in ApiStub. The ask
 * screen first refuses a malformed entry and an unregistered one. askCode then carries the
 * credential on to ResetPasswordActivity, where an empty form, a wrong code and the right code are
 * tried in turn. Both passwords are then tried at log-in. Codes are read back through
 * auth().lastCode, so each check uses the code last issued for that credential.
 */
package com.bravanor.kazhu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.GetBackPasswordActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.RegistActivity;
import com.bravanor.kazhu.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiStub;

/** A reset code, a new password, then log-in with the new one only. */
public class ResetTest extends AccountTest {

	/**
	 * Both tests use this. It requires the started intent to carry the credential under
	 * RegistActivity.REGISTNAME and the ask screen to be finishing, then builds
	 * ResetPasswordActivity from that same intent so that screen gets those extras.
	 */
	static ResetPasswordActivity askCode(String credential) {
		GetBackPasswordActivity ask = Robolectric.buildActivity(GetBackPasswordActivity.class).setup().get();
		type(ask, R.id.phoneoremail, credential);
		click(ask, R.id.btn_ok);
		Intent next = waitStarted();
		assertEquals(credential, next.getStringExtra(RegistActivity.REGISTNAME));
		assertTrue(ask.isFinishing());
		return Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
	}

	@Test
	public void newPasswordWithCodeThenOnlyItLogsIn() {
		ApiStub.get().accounts.add("r@kazhu.com", "oldpw");
		GetBackPasswordActivity ask = Robolectric.buildActivity(GetBackPasswordActivity.class).setup().get();
		type(ask, R.id.phoneoremail, "r@kazhu");
		click(ask, R.id.btn_ok);
		idle();
		assertEquals("请输入正确的手机号或邮箱！", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.phoneoremail, "nobody@kazhu.com");
		click(ask, R.id.btn_ok);
		waitForToast("该账号未注册");

		ResetPasswordActivity reset = askCode("r@kazhu.com");
		assertEquals("密码重置", ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());
		click(reset, R.id.btn_regist);
		assertEquals("验证码/密码 不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String code = auth().lastCode("r@kazhu.com");
		// Appending a digit gives a code that can never equal the issued one, e.g. 1234 becomes
		// 12340.
		type(reset, R.id.checknum, code + "0");
		type(reset, R.id.password, "newpw");
		click(reset, R.id.btn_regist);
		waitForToast("验证码错误");
		// Only the code field is retyped; the password field still holds newpw from the refused
		// try.
		type(reset, R.id.checknum, code);
		click(reset, R.id.btn_regist);
		waitForToast("密码重置成功，请重新登录");
		assertTrue(reset.isFinishing());

		LoginActivity login = LoginTest.open();
		type(login, R.id.accountname, "r@kazhu.com");
		type(login, R.id.login_password, "oldpw");
		click(login, R.id.btnlogin);
		waitForToast("密码错误，请重新输入");
		type(login, R.id.login_password, "newpw");
		click(login, R.id.btnlogin);
		waitStarted();
		assertTrue(login.isFinishing());
	}

	@Test
	public void resendAfterCountdownAndFailureSpeaksOfReset() {
		ApiStub.get().accounts.add("13512345678", "pw");
		ResetPasswordActivity reset = askCode("13512345678");
		String first = auth().lastCode("13512345678");
		// The resend tap comes only after later(60000), and the code issued then must differ from
		// the first.
		later(60000);
		click(reset, R.id.btn_getchecknum);
		waitForToast("请查收短信，获取验证码");
		assertNotEquals(first, auth().lastCode("13512345678"));

		// The findpsw route is replaced to answer ApiStub.error(-1, null), so a correct code still
		// ends in the failure toast.
		ApiStub.get().on("POST", "2\\.3/user/findpsw\\.json", r -> ApiStub.error(-1, null));
		type(reset, R.id.checknum, auth().lastCode("13512345678"));
		type(reset, R.id.password, "x");
		click(reset, R.id.btn_regist);
		waitForToast("密码重置失败，请稍后再试！");
	}
}
