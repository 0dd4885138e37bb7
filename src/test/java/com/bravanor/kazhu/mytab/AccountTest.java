/*
 * Checks the My tab's account header, log-out and nickname change with Robolectric, using
 * MyTabTest helpers to log in, open the tab and find or tap views. State is stored through
 * PreferenceManager and ThirdLoginDao before the tab opens. After each action, it is read back
 * from them, from the stub account and from the push channel list.
 */
package com.bravanor.kazhu.mytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.ChangeNickNameActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.Accounts;

/** The account header, log out and the nickname. */
public class AccountTest extends MyTabTest {

	static int drawable(ImageView v) {
		// This gives the resource id the view's drawable was made from, so icons can be compared
		// with R.drawable values.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void headerShowsStoredAccount() {
		Accounts.User user = login();
		// Values are stored before openMy so the header shows them when it is built.
		PreferenceManager.setLoginCoinAmount("35");
		PreferenceManager.setCouponAmount("3");
		// Only a QQ third-party login row is stored, so the QQ icon shows as logged in while Weibo
		// keeps its plain icon.
		ThirdLoginDao.updateThirdLogin(user.id, "qq_connect", "t", "7776000", "小卡", "open1", "", "", "", "", "");
		openMy();

		assertEquals(user.displayName, text(R.id.tv_name));
		assertEquals("35", text(R.id.tv_coins));
		assertEquals("3", text(R.id.couponcount));
		assertEquals(R.drawable.qq_logined, drawable((ImageView) find(R.id.qqicon)));
		assertEquals(R.drawable.weibo_login, drawable((ImageView) find(R.id.sinaicon)));
		assertEquals(View.VISIBLE, find(R.id.layout_logout).getVisibility());
	}

	/** A long name (an e-mail) stops before the nickname button, on one line above the marks. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void longNameStopsBeforeTheNicknameButton() {
		login();
		PreferenceManager.setLoginDisplayName("a.rather.long.address.of.a.traveller@kazhu-mail.example.com");
		openMy();
		TextView name = (TextView) find(R.id.tv_name);
		// Native graphics mode gives real measurement. The name must end at or before the button's
		// left edge and fit on one line, and the two icons must match in height and end inside the
		// name's parent.
		assertTrue(name.getRight() <= find(R.id.changenickname).getLeft());
		assertEquals(1, name.getLineCount());
		assertEquals(find(R.id.sinaicon).getHeight(), find(R.id.qqicon).getHeight());
		assertTrue(find(R.id.qqicon).getBottom() <= ((View) name.getParent()).getHeight());
	}

	@Test
	public void avatarOpensLoginWhenLoggedOut() {
		openMy();
		// Logged out, the name and the log-out row are hidden.
		assertEquals(View.GONE, find(R.id.tv_name).getVisibility());
		assertEquals(View.GONE, find(R.id.layout_logout).getVisibility());

		tap(R.id.im_avatar);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void logoutClearsSessionAndUnbindsPush() {
		Accounts.User user = login();
		// push was started at log-in: the device is bound to the user on the server
		PushManager.startWork(KaZhuApplication.getContext(), 0, "kazhu-push-api-key");
		// The wait ensures a push channel is bound before logging out, so its removal below can be
		// seen.
		waitFor(() -> !my().pushChannels.isEmpty());
		openMy();

		tap(R.id.layout_logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("退出成功", toast());
		// Log-out opens login, finishes the main screen, and clears the uid, token, QQ row and
		// stored push content. The channel list empties once the server has unbound the device.
		assertTrue(main.isFinishing());
		assertEquals(0, PreferenceManager.getUid());
		assertEquals("", PreferenceManager.getToken());
		assertNull(ThirdLoginDao.getThirdLogin(user.id));
		assertEquals("", PreferenceManager.getPushContent());
		waitFor(() -> my().pushChannels.isEmpty());
	}

	@Test
	public void changedNicknameShowsInHeader() {
		Accounts.User user = login();
		openMy();
		tap(R.id.changenickname);
		// The nickname page is started for a result.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChangeNickNameActivity.class.getName(), started.intent.getComponent().getClassName());

		ChangeNickNameActivity page = Robolectric.buildActivity(ChangeNickNameActivity.class, started.intent)
				.setup().get();
		page.findViewById(R.id.btchangename).performClick();
		// An empty nickname is refused with a dialog.
		assertEquals("昵称不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) page.findViewById(R.id.etnickname)).setText("新昵称");
		page.findViewById(R.id.btchangename).performClick();
		waitFor(page::isFinishing);
		// The stub account's display name changes, showing the server got the new name.
		assertEquals("新昵称", user.displayName);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		Intent result = shadowOf(page).getResultIntent();
		// The result is delivered to main by hand, and it must update both the header and the
		// stored name.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		idle();
		assertEquals("新昵称", text(R.id.tv_name));
		assertEquals("新昵称", PreferenceManager.getLoginDisplayName());
	}
}
