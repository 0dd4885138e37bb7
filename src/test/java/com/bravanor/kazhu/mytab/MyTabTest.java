package com.bravanor.kazhu.mytab;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.fragment.CheckInFragment;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.widget.TextValueLayout;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.openapi.legacy.AccountAPI;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import apistub.Accounts;
import apistub.MyEndpoints;

/** The "My" tab's tests: the main screen opened on its My tab, app statics and SDK hooks reset. */
abstract class MyTabTest extends AppTest {

	KazhuActivity main;

	@Before
	public void resetStatics() {
		LoginActivity.isExperienceLogin = false;
		CheckInFragment.isCheckSuccess = false;
		PushManager.stopWork(KaZhuApplication.getContext());
		Tencent.setTestLoginResult(null);
		Tencent.setTestUserInfo(null);
		WeiboAuth.setTestAuthValues(null);
		AccountAPI.setTestUidResponse(null);
		UsersAPI.setTestUserShowResponse(null);
		WeiboShareSDK.setTestWeiboAppInstalled(false);
		// the fragments of earlier tests stay registered for the main screen's results
		((List<?>) ReflectionHelpers.getStaticField(KazhuActivity.class, "mResultCallbacks")).clear();
	}

	static MyEndpoints my() {
		return MyEndpoints.get();
	}

	/** A user logged in as LoginActivity leaves one: with the (empty) row of bound accounts. */
	static Accounts.User login() {
		Accounts.User user = loggedIn();
		ThirdLoginDao.updateThirdLogin(user.id, "", "", "", "", "", "", "", "", "", "");
		return user;
	}

	/** Opens the main screen and taps its "My" tab. */
	void openMy() {
		main = Robolectric.buildActivity(KazhuActivity.class).setup().get();
		main.findViewById(R.id.layout_my).performClick();
		idle();
	}

	/** A view of the page on top of the My tab, else of the main screen. */
	View find(int id) {
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.layout_setting);
		View v = pages.getChildCount() == 0 ? null : pages.getChildAt(pages.getChildCount() - 1).findViewById(id);
		return v != null ? v : main.findViewById(id);
	}

	/** Taps a view of the main screen (the My tab or the page on top of it). */
	void tap(int id) {
		View v = find(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		idle();
	}

	/** Taps an entry of the My tab, then lets its 500 ms tap guard run out. */
	void open(int id) {
		tap(id);
		later(600);
	}

	<T extends Fragment> T page(Class<T> type) {
		return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
	}

	String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	String value(int id) {
		return ((TextValueLayout) find(id)).getValue();
	}

	static String str(int id) {
		return KaZhuApplication.getContext().getString(id);
	}
}
