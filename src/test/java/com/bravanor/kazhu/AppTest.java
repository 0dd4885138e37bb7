package com.bravanor.kazhu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravanor.kazhu.db.DatabaseHelper;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.manager.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.Accounts;
import apistub.ApiStub;
import apistub.GroupEndpoints;

/**
 * Base of the app's tests: each test runs against the API stand-in (stubs/apistub) with its state
 * back at the seed, and against a new database in the new application's data folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startStub() {
		ApiStub.start();
		ApiStub.get().reset();
		// The helper is a singleton; the one of an earlier test points at that test's files.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "mDatabaseHelper", null);
		// a phone with its SD card: the app writes inside Robolectric's folders, not /data/data here
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs the main looper and sleeps a little until cond holds (API calls run on a worker thread);
	 * fails after 10 s.
	 */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs what the main looper holds now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs a new user of the stand-in in as LoginActivity stores a log-in: uid, token, login id,
	 * name, password, the encryption key and an empty third-party login row.
	 */
	protected static Accounts.User loggedIn() {
		Accounts.User user = ApiStub.get().accounts.add("tester@kazhu.com", "123456");
		ApiStub.get().accounts.newToken(user);
		PreferenceManager.setUid(user.id);
		PreferenceManager.setToken(user.token);
		PreferenceManager.setLoginID(user.loginId);
		PreferenceManager.setLoginName(user.name);
		PreferenceManager.setLoginPassword(user.password);
		PreferenceManager.setLoginDisplayName(user.displayName);
		PreferenceManager.setEncryption_key(user.encryptionKey);
		PreferenceManager.setIsExperience(false);
		ThirdLoginDao.updateThirdLogin(user.id, "", "", "", "", "", "", "", "", "", "");
		return user;
	}

	/** Runs the main looper for ms of clock time. */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static GroupEndpoints groups() {
		return GroupEndpoints.get();
	}

	/** The activity the app started last and no one took yet, or null. */
	protected static Intent nextStarted() {
		return shadowOf(KaZhuApplication.getContext()).getNextStartedActivity();
	}

	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	protected static String string(int id) {
		return KaZhuApplication.getContext().getString(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** Waits for an alert dialog with this message. */
	protected static void waitForDialog(String message) {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
		});
	}
}
