/*
 * Each test registers a handler on ApiStub for an HTTP method and path pattern, calls one of the
 * app's API classes with a recording Callback, then polls with waitFor until a field of that
 * callback changes. It then asserts on two things: the request the handler saw, and what reached
 * the callback. Callback's fields are volatile so that writes made by whichever thread runs the
 * callback are visible to the polling test thread.
 */
package com.bravanor.kazhu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravanor.kazhu.activity.PostHotelActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AreasApi;
import com.bravanor.kazhu.net.api.ImageApi;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.CacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

import apistub.Accounts;
import apistub.ApiStub;

/**
 * An API call of the app end to end: KaZhuApi -> AsyncApiRunner -> HttpManager -> the stand-in ->
 * back into an ApiRequestImpl callback.
 */
public class ApiRequestTest extends AppTest {

	/** Records what reaches it; the cache goes through CacheUtil as the app's screens do. */
	static class Callback extends ApiRequestImpl<KazhuResponse> {
		/**
		 * Off by default, so getFromCache returns null and saveToCache does nothing; only the
		 * cache test turns it on.
		 */
		volatile boolean useCache;
		volatile String json;
		volatile int failures;
		/**
		 * Starts at -1 so a test can tell that the status-code overload was never reached.
		 */
		volatile int failCode = -1;
		volatile String failMessage;
		volatile boolean networkIssue;

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {};
		}

		@Override
		public void onComplete(String response) {
			// json is set only after super returns, so when a test's wait on json ends, the work
			// done in super has already finished.
			super.onComplete(response);
			json = response;
		}

		@Override
		public void onSuccess(KazhuResponse kazhuResponse) {
		}

		@Override
		public void onFailed(int statusCode, String message) {
			failCode = statusCode;
			// failCode is written before super runs, so it is already set if super goes on to
			// raise failures, which the tests wait on.
			super.onFailed(statusCode, message);
		}

		@Override
		public void onFailed(String message) {
			failMessage = message;
			failures++;
		}

		@Override
		public void onToastNetworkIssue() {
			super.onToastNetworkIssue();
			networkIssue = true;
		}

		@Override
		public String getFromCache(String uri, ApiParameters parameters) {
			return useCache ? CacheUtil.getFromCacheIfNoNetWork(uri, parameters) : null;
		}

		@Override
		public void saveToCache(String uri, ApiParameters parameters, String json) {
			if (useCache) {
				CacheUtil.saveToCache(uri, parameters, json);
			}
		}
	}

	/**
	 * Stores a fresh token and the login id in PreferenceManager; the first test checks that the
	 * handler saw this user and this login_id.
	 */
	private Accounts.User logIn() {
		Accounts.User user = ApiStub.get().accounts.byName("体验账号");
		PreferenceManager.setToken(ApiStub.get().accounts.newToken(user));
		PreferenceManager.setLoginID(user.loginId);
		return user;
	}

	@Test
	public void aPostReachesTheServerAndItsAnswerTheCallback() {
		Accounts.User user = logIn();
		AtomicReference<ApiStub.Request> seen = new AtomicReference<ApiStub.Request>();
		ApiStub.get().on("POST", "user/updatenickname\\.json", r -> {
			seen.set(r);
			return ApiStub.ok("nickname", r.param("nickname"));
		});
		Callback cb = new Callback();
		// A space, "&" and "+" are special in form encoding, so the handler seeing this exact
		// string proves the value is encoded and decoded intact.
		new UserApi().updateNickname("小明 & 朋友+1", cb);
		waitFor(() -> cb.json != null);
		assertEquals(0, cb.failures);
		assertEquals("小明 & 朋友+1", seen.get().param("nickname"));
		assertEquals(user, seen.get().user());
		assertEquals(user.loginId, seen.get().param("login_id"));
		assertEquals(String.valueOf(AppConfigs.getVersionCode()), seen.get().param("login_version"));
	}

	@Test
	public void anErrorCodeGivesItsMessage() {
		// The error reply must come back as failCode 7 with this message in onFailed(String).
		ApiStub.get().on("POST", "user/updatenickname\\.json", r -> ApiStub.error(7, "昵称已被使用"));
		Callback cb = new Callback();
		new UserApi().updateNickname("小明", cb);
		waitFor(() -> cb.failures > 0);
		assertEquals(7, cb.failCode);
		assertEquals("昵称已被使用", cb.failMessage);
	}

	@Test
	public void anUnreachableServerGivesOneFailureWithoutMessage() throws Exception {
		int port;
		// The socket is closed at the end of the try, so nothing listens on the port and
		// connecting to it fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final String server = "http://127.0.0.1:" + port + "/";
		Callback cb = new Callback();
		new UserApi() {
			@Override
			protected String generate4Url(String api) {
				return server + api;
			}
		}.updateNickname("小明", cb);
		waitFor(() -> cb.failures > 0);
		// The pause and idle give any late second callback time to arrive, so the count below
		// proves exactly one failure.
		Thread.sleep(300);
		idle();
		assertEquals(1, cb.failures);
		assertNull(cb.failMessage);
		// A failed connection is reported only as a failure without a message, not as a network
		// issue.
		assertFalse(cb.networkIssue);
	}

	@Test
	public void withoutNetworkACachedAnswerIsServed() {
		AtomicInteger hits = new AtomicInteger();
		// Counts hits so the test can prove later answers never reached the handler.
		ApiStub.get().on("GET", "1\\.1/areas/city/(.+)\\.json", r -> {
			hits.incrementAndGet();
			return ApiStub.ok("cities", Collections.singletonMap("name", r.match.group(1)));
		});
		Callback first = new Callback();
		first.useCache = true;
		new AreasApi().getCityIdByName("北京", first);
		waitFor(() -> first.json != null);
		assertEquals(1, hits.get());
		assertTrue(first.json.contains("北京"));

		// With the net state set to NONET, the second call must be served from what the first call
		// saved to the cache, leaving hits at 1.
		KaZhuApplication.getContext().setNetState(KaZhuApplication.NetState.NONET);
		Callback second = new Callback();
		second.useCache = true;
		new AreasApi().getCityIdByName("北京", second);
		waitFor(() -> second.json != null);
		assertEquals(first.json, second.json);
		assertEquals(1, hits.get());

		// Nothing cached and no network: the listener hears of it and nothing is sent.
		Callback third = new Callback();
		third.useCache = true;
		new AreasApi().getCityIdByName("上海", third);
		waitFor(() -> third.networkIssue);
		assertEquals(1, third.failures); // once, as a failure with no message
		assertNull(third.failMessage);
		assertEquals(1, hits.get());
	}

	@Test
	public void aPictureIsUploadedAsTheImgPartWithProgress() throws Exception {
		byte[] picture = new byte[50000];
		picture[0] = (byte) 0x89;
		File file = File.createTempFile("post", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture);
		}
		AtomicReference<ApiStub.Request> seen = new AtomicReference<ApiStub.Request>();
		ApiStub.get().on("POST", "1\\.1/images/group/(\\d+)/hotels/show\\.json", r -> {
			seen.set(r);
			return ApiStub.ok();
		});
		// Reset so its final value counts only this upload; the last assertion requires it to
		// exceed the file's 50000 bytes.
		PostHotelActivity.tempPost = 0;
		Callback cb = new Callback();
		new ImageApi().uploadImage(file.getPath(), "9", "31", "jiudianxiu", cb);
		waitFor(() -> cb.json != null);
		assertEquals("9", seen.get().match.group(1));
		assertArrayEquals(picture, seen.get().files.get("img"));
		assertEquals("31", seen.get().param("hotel_id"));
		assertEquals("jiudianxiu", seen.get().param("key"));
		// The picture travels as the "img" file part, never as a text parameter.
		assertNull(seen.get().param("img"));
		assertTrue(PostHotelActivity.tempPost > picture.length);
	}
}
