package com.bravanor.kazhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravanor.kazhu.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Settings kept by PreferenceManager are on disk, so a new process reads them back. */
public class PreferencesTest extends AppTest {

	@Test
	public void settingsSurviveARestart() throws Exception {
		assertEquals("", PreferenceManager.getToken());
		PreferenceManager.setToken("t0k3n");
		PreferenceManager.setUid(42);
		PreferenceManager.setOpenPush(false);
		PreferenceManager.setUpdateVersion(2.5f);
		PreferenceManager.setLoginDisplayName("小明");
		PreferenceManager.setEncryption_key("k42");

		// A new process has no preferences in memory: drop the framework's cache of loaded files.
		ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);

		assertEquals("t0k3n", PreferenceManager.getToken());
		assertTrue(KaZhuApplication.getContext().isLogin());
		assertEquals(42, PreferenceManager.getUid());
		assertFalse(PreferenceManager.isOpenPush());
		assertEquals(2.5f, PreferenceManager.getUpdateVersion(), 0f);
		assertEquals("小明", PreferenceManager.getLoginDisplayName());
		assertEquals("k42", PreferenceManager.getEncryption_key());
	}
}
