package com.bravanor.kazhu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravanor.kazhu.db.DatabaseHelper;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.manager.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import apistub.Accounts;
import apistub.ApiStub;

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
}
