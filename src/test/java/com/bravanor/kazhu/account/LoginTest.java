package com.bravanor.kazhu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BaseActivity;
import com.bravanor.kazhu.activity.GetBackPasswordActivity;
import com.bravanor.kazhu.activity.GroupPointActivity;
import com.bravanor.kazhu.activity.GuideActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.RegistActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.openapi.legacy.AccountAPI;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.tauth.Tencent;

import java.security.Permission;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.Accounts;
import apistub.ApiStub;

/** The log-in screen: account and password, the experience account, QQ and Weibo, its links and back. */
public class LoginTest extends AccountTest {

	/**
	 * Creates, starts and resumes the log-in screen with no intent.
	 */
	static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void accountAndPasswordThenGuideThenMain() throws Exception {
		ApiStub.get().accounts.add("13700000000", "right");
		LoginActivity login = open();
		click(login, R.id.btnlogin);
		// The dialog is read without waiting, so the empty-fields check runs on the click itself,
		// before any API call.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户名密码不能为空！", shadowOf(dialog).getMessage().toString());

		type(login, R.id.accountname, "13700000000");
		type(login, R.id.login_password, "wrong");
		click(login, R.id.btnlogin);
		waitForToast("密码错误，请重新输入");
		assertFalse(login.isFinishing());

		type(login, R.id.login_password, "right");
		click(login, R.id.btnlogin);
		assertEquals(GuideActivity.class.getName(), waitStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("right", PreferenceManager.getLoginPassword());
		assertEquals(ApiStub.get().accounts.byName("13700000000").token, PreferenceManager.getToken());
		assertFalse(LoginActivity.isExperienceLogin);

		// the guide only once; the stored account is filled in next time
		login = open();
		// The new screen fills the stored password in without any typing.
		assertEquals("right", ((android.widget.EditText) login.findViewById(R.id.login_password)).getText().toString());
		click(login, R.id.btnlogin);
		Intent main = waitStarted();
		assertEquals(KazhuActivity.class.getName(), main.getComponent().getClassName());
		// The second log-in skips the guide and opens the main screen with isfirstkabao set.
		assertTrue(main.getBooleanExtra("isfirstkabao", false));
	}

	@Test
	public void experienceAccountIsMarked() {
		LoginActivity login = open();
		click(login, R.id.btnexperience);
		// waitStarted returns once the next screen is started; idle at 638 then runs what remains
		// on the main looper, so the welcome toast is the latest.
		waitStarted();
		assertTrue(LoginActivity.isExperienceLogin);
		assertTrue(PreferenceManager.getIsExperience());
		assertEquals("体验账号", PreferenceManager.getLoginName());
		idle();
		assertEquals("欢迎回来！", ShadowToast.getTextOfLatestToast());

		// a guarded action: refreshing a card's points
		GroupPointActivity points = Robolectric.buildActivity(GroupPointActivity.class).setup().get();
		// For the experience account the refresh button gives a toast instead of a request.
		click(points, R.id.btn_right);
		idle();
		assertEquals("当前为体验帐号，退出登陆方可操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedExperienceThenRealLoginIsNotExperience() {
		ApiStub.get().accounts.byName("体验账号").password = "closed";
		ApiStub.get().accounts.add("m@kazhu.com", "pw");
		LoginActivity login = open();
		click(login, R.id.btnexperience);
		waitForToast("密码错误，请重新输入");

		type(login, R.id.accountname, "m@kazhu.com");
		type(login, R.id.login_password, "pw");
		click(login, R.id.btnlogin);
		waitStarted();
		assertFalse(LoginActivity.isExperienceLogin);
		assertFalse(PreferenceManager.getIsExperience());
	}

	@Test
	public void qqLogin() throws Exception {
		LoginActivity login = open();
		// No QQ result is set, so the log-in fails with my_login_failed.
		click(login, R.id.btn_login_qq);
		waitForToast(login.getString(R.string.my_login_failed));

		Tencent.setTestLoginResult(new JSONObject(
				"{\"access_token\":\"QQTOKEN\",\"expires_in\":7776000,\"openid\":\"OPEN1\"}"));
		click(login, R.id.btn_login_qq);
		assertEquals(GuideActivity.class.getName(), waitStarted().getComponent().getClassName());
		Accounts.User user = ApiStub.get().accounts.byName("qq_connect_OPEN1");
		assertEquals(user.token, PreferenceManager.getToken());
		assertEquals(user.password, PreferenceManager.getLoginPassword());
		assertEquals("OPEN1", PreferenceManager.getTencentOpenId());
	}

	/**
	 * Sets the answers for Weibo's authorisation, uid and user show calls, shared by the web-form
	 * and the app log-in tests.
	 */
	private static void weiboAnswers() {
		Bundle values = new Bundle();
		values.putString("access_token", "WBTOKEN");
		values.putString("expires_in", "3600");
		WeiboAuth.setTestAuthValues(values);
		AccountAPI.setTestUidResponse("{\"uid\":42}");
		UsersAPI.setTestUserShowResponse("{\"screen_name\":\"wb\"}");
	}

	@Test
	public void weiboWebFormLogin() {
		LoginActivity login = open();
		click(login, R.id.btn_login_weibo);
		waitForToast(login.getString(R.string.my_login_failed));

		weiboAnswers();
		click(login, R.id.btn_login_weibo);
		waitStarted();
		Accounts.User user = ApiStub.get().accounts.byName("weibo_WBTOKEN");
		assertEquals(user.token, PreferenceManager.getToken());
		assertEquals(user.password, PreferenceManager.getLoginPassword());
	}

	@Test
	public void weiboAppSsoResultReachesAuthorizeCallBack() {
		// With the Weibo app installed and reported present, the log-in goes through the Weibo
		// app, and its result must still reach the callback that stores the token.
		WeiboShareSDK.setTestWeiboAppInstalled(true);
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		weibo.applicationInfo = new ApplicationInfo();
		weibo.applicationInfo.packageName = weibo.packageName;
		shadowOf(KaZhuApplication.getContext().getPackageManager()).installPackage(weibo);
		weiboAnswers();
		LoginActivity login = open();
		click(login, R.id.btn_login_weibo);
		waitStarted();
		assertEquals(ApiStub.get().accounts.byName("weibo_WBTOKEN").token, PreferenceManager.getToken());
	}

	@Test
	public void linksAndBackTwiceLeaves() throws Exception {
		// The controller is kept so that the fallback at 743 can end the screen's lifecycle.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		click(login, R.id.newregister);
		// nextStarted takes each started intent, so the assertion at 725 sees only the second
		// link's screen.
		assertEquals(RegistActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(login, R.id.passwordfindback);
		assertEquals(GetBackPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

		login.onBackPressed();
		// The first back press only shows a toast and sends no broadcast.
		assertEquals(login.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(KaZhuApplication.getContext()).getBroadcastIntents().isEmpty());
		// every screen's receiver finishes it and ends the process with System.exit, caught here
		try {
			// checkPermission allows everything so that only exit is blocked; newer JDKs refuse
			// setSecurityManager with UnsupportedOperationException.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission p) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
		} catch (UnsupportedOperationException e) { // a JDK without them: the broadcast must not arrive
			// With no way to catch the exit, the screen is torn down without the second back
			// press.
			c.pause().stop().destroy();
			return;
		}
		try {
			// another app, without the app's signature permission, cannot close it
			PackageInfo other = new PackageInfo();
			other.packageName = "com.example.other";
			other.applicationInfo = new ApplicationInfo();
			other.applicationInfo.packageName = other.packageName;
			shadowOf(KaZhuApplication.getContext().getPackageManager()).installPackage(other);
			KaZhuApplication.getContext().createPackageContext(other.packageName, 0)
					.sendBroadcast(new Intent(BaseActivity.ACTION_EXIT));
			// idle delivers the broadcast; the screen is still not finishing.
			idle();
			assertFalse(login.isFinishing());

			login.onBackPressed();
			List<Intent> sent = shadowOf(KaZhuApplication.getContext()).getBroadcastIntents();
			// The second back press sends ACTION_EXIT as the latest broadcast.
			assertEquals(BaseActivity.ACTION_EXIT, sent.get(sent.size() - 1).getAction());
			try {
				// Delivering it finishes the screen and calls System.exit, which the manager turns
				// into a SecurityException; reaching fail means the exit never happened.
				idle();
				fail("the app did not exit");
			} catch (SecurityException e) {
				assertTrue(login.isFinishing());
			}
		} finally {
			// Removes the manager whatever the outcome, so later tests are not blocked from
			// exiting.
			System.setSecurityManager(null);
		}
	}
}
