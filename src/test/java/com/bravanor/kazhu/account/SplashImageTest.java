/*
 * Checks that the splash image URL from an automatic log-in is stored and downloaded by
 * DownImageService to a file named from the URL's MD5. That image becomes the splash background at
 * the next start. A failed download leaves the done flag unset, and a file already present counts
 * as done without being rewritten.
 */
package com.bravanor.kazhu.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.GuideActivity;
import com.bravanor.kazhu.activity.SplashActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.service.DownImageService;
import com.bravanor.kazhu.util.StringUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.ApiStub;

/** The log-in answer's splash image is downloaded and shown at the next start. */
public class SplashImageTest extends AccountTest {

	/**
	 * The path the tests expect is external storage, folder KaZhu, with the name from
	 * StringUtil.getMD5 over the URL's bytes, so one URL always maps to one file.
	 */
	private static File imageFile(String url) {
		return new File(Environment.getExternalStorageDirectory(), "KaZhu/" + StringUtil.getMD5(url.getBytes()));
	}

	private static SplashActivity autoLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		later(2000);
		return splash;
	}

	@Test
	public void downloadedUnderMd5NameAndShownAtNextStart() {
		// versionSeen keeps the splash off the new-version wizard path, so the stored account goes
		// on to log in.
		versionSeen();
		ApiStub.get().accounts.add("13900000000", "pw");
		PreferenceManager.setLoginName("13900000000");
		PreferenceManager.setLoginPassword("pw");
		autoLogin();
		waitStarted();

		String url = auth().splashUrl;
		assertEquals(url, PreferenceManager.getLoadUrl());
		assertFalse(PreferenceManager.getSaveImageFinish());
		// Robolectric only records a started service, so the test builds DownImageService from the
		// recorded intent and calls startCommand itself.
		Intent service = shadowOf(KaZhuApplication.getContext()).getNextStartedService();
		assertEquals("com.bravanor.kazhu.service.DOWNIMAGESERVICE", service.getAction());
		Robolectric.buildService(DownImageService.class, service).create().startCommand(0, 1);
		waitFor(PreferenceManager::getSaveImageFinish);
		assertTrue(imageFile(url).length() > 0);

		// next start: the picture fades in as the background, then the log-in goes on
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At start the background is not a bitmap. After later(3000) it is, and after another
		// later(3000) the log-in goes on to GuideActivity.
		assertFalse(splash.findViewById(R.id.splash_relative).getBackground() instanceof BitmapDrawable);
		later(3000);
		assertTrue(splash.findViewById(R.id.splash_relative).getBackground() instanceof BitmapDrawable);
		later(3000);
		assertEquals(GuideActivity.class.getName(), waitStarted().getComponent().getClassName());
		// the same picture, already saved, is not fetched again
		assertNull(shadowOf(KaZhuApplication.getContext()).getNextStartedService());
	}

	@Test
	public void failedDownloadIsNotMarkedAndASavedImageIsKept() throws Exception {
		// The server has no file at this URL; after later(500) the done flag must still be false.
		PreferenceManager.setLoadUrl(ApiStub.get().baseUrl() + "auth/missing.png");
		Robolectric.buildService(DownImageService.class, new Intent()).create().startCommand(0, 1);
		later(500);
		assertFalse(PreferenceManager.getSaveImageFinish());

		// a picture already on the card only counts as done
		String url = auth().splashUrl;
		File file = imageFile(url);
		file.getParentFile().mkdirs();
		// A one-byte file holding 7 is put at the expected path first. The byte compare at the end
		// shows the service marked it done without overwriting it.
		Files.write(file.toPath(), new byte[] { 7 });
		PreferenceManager.setLoadUrl(url);
		Robolectric.buildService(DownImageService.class, new Intent()).create().startCommand(0, 1);
		waitFor(PreferenceManager::getSaveImageFinish);
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(file.toPath()));
	}
}
