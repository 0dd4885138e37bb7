package com.bravanor.kazhu.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.RegistActivity;
import com.bravanor.kazhu.activity.SplashActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.util.Utils;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.openapi.legacy.AccountAPI;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import apistub.AuthEndpoints;

/** The start-up and account screens' tests: app statics and SDK hooks back at their start. */
abstract class AccountTest extends AppTest {

	@Before
	public void resetStatics() {
		SplashActivity.isError = false;
		LoginActivity.isExperienceLogin = false;
		LoginActivity.LoginActivityList = null;
		RegistActivity.isTeleReg = true;
		CityListData.isReadDataFinish = false;
		ReflectionHelpers.setStaticField(CityListData.class, "mTables", null);
		Tencent.setTestLoginResult(null);
		WeiboAuth.setTestAuthValues(null);
		AccountAPI.setTestUidResponse(null);
		UsersAPI.setTestUserShowResponse(null);
		WeiboShareSDK.setTestWeiboAppInstalled(false);
	}

	static AuthEndpoints auth() {
		return AuthEndpoints.get();
	}

	/** The wizard is done for this version: the next start goes on to log in. */
	static void versionSeen() {
		PreferenceManager.setVersion(Utils.getVerCode());
	}

	/** Waits for the activity the app starts next (API replies arrive on a worker thread). */
	static Intent waitStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
