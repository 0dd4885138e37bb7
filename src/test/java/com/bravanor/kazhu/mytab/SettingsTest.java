/*
 * Tests the settings page reached through openSettings(), logged in and with an empty row of bound
 * accounts. Binding Weibo and QQ relies on the SDK test hooks, which MyTabTest resets before each
 * test, to return canned sign-in answers. Each binding is checked in three places: the value shown
 * in the row, the user's bind_platforms list on the stub, and the local ThirdLogin row. Clearing
 * the cache must remove both a cached file and a history entry. The update tests find a newer
 * version on the stub, download it through DownloadActivity bound to a DownloadService built by
 * Robolectric, and answer the install or retry dialog that the download's row brings up.
 */
package com.bravanor.kazhu.mytab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.bravanor.kazhu.Constants;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.DownloadActivity;
import com.bravanor.kazhu.db.dao.HistoryDao;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.db.entity.ThirdLogin;
import com.bravanor.kazhu.service.DownloadService;
import com.bravanor.kazhu.service.aidl.DownloadBean;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.openapi.legacy.AccountAPI;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.Accounts;
import apistub.ApiStub;

/** The settings page (binding QQ / Weibo, cache, update) and the download of an update. */
public class SettingsTest extends MyTabTest {

	/**
	 * The logged-in stub account whose data the bind handlers change.
	 */
	Accounts.User user;

	void openSettings() {
		user = login();
		openMy();
		open(R.id.tl_settings);
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> boundOnServer() {
		// Bound platforms in the order they were bound: in the first test Weibo is at 0 and QQ at
		// 1.
		return (List<Map<String, Object>>) user.data.get("bind_platforms");
	}

	@Test
	public void bindsWeiboThroughItsAppAndQQ() throws Exception {
		openSettings();
		// An unbound account shows the "not bound" text as its value.
		assertEquals(str(R.string.my_share_no_bind), value(R.id.tl_weibo));

		// the Weibo app signs in: its answer comes back to the main screen, which hands it on
		WeiboShareSDK.setTestWeiboAppInstalled(true);
		// Registering the package makes the package manager report the Weibo app as installed,
		// alongside the SDK flag set above.
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		weibo.applicationInfo = new ApplicationInfo();
		weibo.applicationInfo.packageName = weibo.packageName;
		shadowOf(KaZhuApplication.getContext().getPackageManager()).installPackage(weibo);
		// Weibo's sign-in answer, in which the token and its lifetime are both strings.
		Bundle auth = new Bundle();
		auth.putString("access_token", "WBTOKEN");
		auth.putString("expires_in", "3600");
		WeiboAuth.setTestAuthValues(auth);
		// The canned answers for the uid lookup and the user lookup that follow the sign-in; the
		// screen name ends up as the row's value.
		AccountAPI.setTestUidResponse("{\"uid\":123}");
		UsersAPI.setTestUserShowResponse("{\"screen_name\":\"微博卡友\"}");
		tap(R.id.tl_weibo);
		waitFor(() -> "微博卡友".equals(value(R.id.tl_weibo)));
		assertEquals("weibo", boundOnServer().get(0).get("platform"));

		// QQ's login answer gives expires_in as a number and carries the open id that the server
		// records.
		Tencent.setTestLoginResult(new JSONObject("{\"access_token\":\"QQTOKEN\",\"expires_in\":7776000,\"openid\":\"QQ1\"}"));
		Tencent.setTestUserInfo(new JSONObject("{\"nickname\":\"QQ卡友\"}"));
		tap(R.id.tl_qq);
		waitFor(() -> "QQ卡友".equals(value(R.id.tl_qq)));
		assertEquals("QQ1", boundOnServer().get(1).get("open_id"));
		// the Weibo binding is kept beside the QQ one
		ThirdLogin bound = ThirdLoginDao.getThirdLogin(user.id);
		// The row still holds the Weibo nickname after the QQ binding was written into it.
		assertEquals("微博卡友", bound.getNickname());
		assertEquals("QQTOKEN", bound.getQqtoken());
		assertEquals("微博卡友", value(R.id.tl_weibo));
	}

	@Test
	public void bindRefusedByServerLeavesAccountUnbound() throws Exception {
		openSettings();
		// With the token changed, the server refuses the bind, and the sign-in the QQ hook returns
		// must not be kept.
		user.token = "expired";
		Tencent.setTestLoginResult(new JSONObject("{\"access_token\":\"QQTOKEN\",\"expires_in\":7776000,\"openid\":\"QQ1\"}"));
		Tencent.setTestUserInfo(new JSONObject("{\"nickname\":\"QQ卡友\"}"));
		tap(R.id.tl_qq);
		waitForToast("请先登录");
		// The QQ key is still the empty string that login() wrote, and the row still reads "not
		// bound".
		assertEquals("", ThirdLoginDao.getThirdLogin(user.id).getQqkey());
		assertEquals(str(R.string.my_share_no_bind), value(R.id.tl_qq));
	}

	@Test
	public void clearsTheCache() throws Exception {
		openSettings();
		File cached = new File(Constants.CACHE_DIR, "page.json");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		// The history entry expires an hour (3600000 ms) from now, so only the clear, not its age,
		// can remove it.
		HistoryDao.updateHistory("http://x/posts.json", "{}", System.currentTimeMillis() + 3600000);

		tap(R.id.tl_clear_cache);
		waitForToast(str(R.string.my_clear_cache_success));
		assertFalse(cached.exists());
		assertNull(HistoryDao.getHistory("http://x/posts.json"));
	}

	@Test
	public void latestVersionNeedsNoUpdate() {
		// With the stub reporting version code 1, the check finds nothing newer and toasts that
		// the app is up to date.
		my().versionCode = 1;
		openSettings();
		tap(R.id.tl_check_update);
		waitForToast(str(R.string.my_check_update_newst));
	}

	/** Taps "check for update", takes the download and opens DownloadActivity with its service. */
	DownloadActivity startDownload() {
		// my().versionCode is not set here, so the check finds the version that the stub offers as
		// kazhu_1.1.apk.
		openSettings();
		tap(R.id.tl_check_update);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.update_title), shadowOf(offer).getTitle());
		// Accepting the offer starts DownloadActivity with the apk's URL, built from the stub's
		// base URL.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent started = nextStarted();
		assertEquals(ApiStub.get().baseUrl() + "app/kazhu_1.1.apk", started.getStringExtra(DownloadActivity.EXTRA_URL));

		// Robolectric does not start services on bindService, so the service is built here and its
		// binder registered under this intent, with the same action and package as the intent the
		// activity binds with.
		Intent bind = new Intent(DownloadService.ACTION).setPackage(KaZhuApplication.getContext().getPackageName());
		DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
		shadowOf(KaZhuApplication.getContext()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(KaZhuApplication.getContext(), DownloadService.class), service.onBind(bind));
		return Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
	}

	static DownloadBean row(DownloadActivity page, int progress) {
		ListView list = (ListView) page.findViewById(R.id.listview);
		// Advances the scheduler 200 ms per check until the list holds exactly one row and that
		// row's progress equals the expected value. Error codes such as ERROR_CREATE_FILE are also
		// reported through the progress.
		waitFor(() -> {
			later(200);
			return list.getAdapter() != null && list.getAdapter().getCount() == 1
					&& ((DownloadBean) list.getAdapter().getItem(0)).getProgress() == progress;
		});
		// Clicking the row brings up the dialog for the row's state: install after progress 100,
		// retry after an error. The bean is read again after the click.
		list.performItemClick(null, 0, 0);
		return (DownloadBean) list.getAdapter().getItem(0);
	}

	@Test
	public void newerVersionIsDownloadedAndOffersInstall() throws Exception {
		DownloadActivity page = startDownload();
		DownloadBean bean = row(page, 100);
		try (InputStream apk = getClass().getClassLoader().getResourceAsStream("apistub/seed/files/app/kazhu_1.1.apk")) {
			// The saved file must match the seed apk on the test classpath byte for byte.
			assertArrayEquals(apk.readAllBytes(), Files.readAllBytes(new File(bean.getPath()).toPath()));
		}
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.download_intall_message), shadowOf(install).getMessage());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = nextStarted();
		// Installing starts a view intent with the apk MIME type and the file URI of the
		// downloaded apk.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(Uri.fromFile(new File(bean.getPath())), view.getData());
	}

	@Test
	public void failedDownloadIsRetried() throws Exception {
		// a file where the download folder goes: the apk can't be written
		File folder = new File(Constants.ROOT_DIR, "download");
		// File.delete fails on a directory that is not empty, so a folder left by an earlier test
		// is emptied first.
		if (folder.isDirectory()) {
			for (File f : folder.listFiles()) {
				f.delete();
			}
		}
		// Puts a plain file where the download folder goes. createNewFile returns false if
		// something already exists at the path, so the assert shows the path was free.
		folder.delete();
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		DownloadActivity page = startDownload();
		// Writing the apk fails, and the row's progress becomes ERROR_CREATE_FILE.
		row(page, DownloadService.ERROR_CREATE_FILE);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.download_download_error_message), shadowOf(retry).getMessage());

		// Removing the blocking file lets the retry create the folder. The same single row then
		// reaches 100 with a file that is not empty.
		folder.delete();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(row(page, 100).getPath()).length() > 0);
	}
}
