/*
 * Runs SplashActivity under different stored states and checks which screen it starts next. A new
 * version leads to the wizard, and no usable stored account leads to log-in. A successful
 * automatic log-in leads to the guide or the main screen. A refused stored password leads to
 * log-in with the name filled and the password empty.
 */
package com.bravanor.kazhu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.GuideActivity;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.SplashActivity;
import com.bravanor.kazhu.activity.WizzardActivity;
import com.bravanor.kazhu.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiStub;

/** The start-up path from the launcher screen. */
public class SplashTest extends AccountTest {

	/**
	 * Sets up the splash, then calls later(2200) before returning; every test reads the next
	 * started intent only after this.
	 */
	private SplashActivity start() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		later(2200);
		return c.get();
	}

	@Test
	public void newVersionPreparesCitiesAndOpensWizard() {
		SplashActivity splash = start();
		// The wizard is checked only once CityListData.isReadDataFinish turns true; on this path
		// the splash is not finishing.
		waitFor(() -> CityListData.isReadDataFinish);
		assertEquals(WizzardActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void noStoredAccountOrExperienceOpensLogin() {
		versionSeen();
		SplashActivity splash = start();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// This stored pair is not empty, yet it still leads to log-in rather than an automatic
		// log-in.
		PreferenceManager.setLoginName("体验账号");
		PreferenceManager.setLoginPassword("123");
		start();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void storedAccountLogsInToGuideThenMain() {
		versionSeen();
		ApiStub.get().accounts.add("13800000000", "secret");
		PreferenceManager.setLoginName("13800000000");
		PreferenceManager.setLoginPassword("secret");
		// The stale token must be replaced by the account's token from the log-in answer.
		PreferenceManager.setToken("stale");

		start();
		Intent guide = waitStarted();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(ApiStub.get().accounts.byName("13800000000").token, PreferenceManager.getToken());
		idle();
		assertEquals("欢迎回来！", ShadowToast.getTextOfLatestToast());

		// With the first-log-in flag cleared, the same stored account goes to KazhuActivity with
		// isfirstkabao set to true.
		PreferenceManager.setFirstLogin(false);
		start();
		Intent main = waitStarted();
		assertEquals(KazhuActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isfirstkabao", false));
	}

	@Test
	public void wrongStoredPasswordShowsMessageAndLoginWithoutPassword() {
		versionSeen();
		ApiStub.get().accounts.add("a@kazhu.com", "changed");
		PreferenceManager.setLoginName("a@kazhu.com");
		PreferenceManager.setLoginPassword("old");

		SplashActivity splash = start();
		Intent login = waitStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		idle();
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// The refused log-in leaves the stored token empty.
		assertEquals("", PreferenceManager.getToken());

		// The log-in screen built from the splash's intent shows the stored name and an empty
		// password field.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals("a@kazhu.com", ((EditText) screen.findViewById(R.id.accountname)).getText().toString());
		assertEquals("", ((EditText) screen.findViewById(R.id.login_password)).getText().toString());
	}
}
