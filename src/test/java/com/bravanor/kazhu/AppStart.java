package com.bravanor.kazhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.WizzardActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.service.DownImageService;
import com.bravanor.kazhu.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.taptwo.android.widget.ViewFlow;

import apistub.ApiStub;

/**
 * The app's start, as Android runs it: the API stand-in on 127.0.0.1, the Application and the
 * launcher activity of the manifest, then every screen the app opens by itself until it settles.
 * It prints that screen (activity and the texts shown) and writes its picture to
 * target/start.png (or -Dstart.png=FILE). The README's start command runs it alone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	/** The screens of the last launch(), the launcher activity first. */
	static final List<Activity> screens = new ArrayList<Activity>();

	/** Starts the launcher activity and follows the screens it opens; returns the last one. */
	static Activity launch() throws Exception {
		screens.clear();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0);
		Activity activity = start(launcher.activityInfo.name, main);
		for (int i = 0; i < 10; i++) {
			Intent next = null;
			for (int t = 0; t < 50 && next == null; t++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(20);
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				break;
			}
			activity = start(next.getComponent().getClassName(), next);
		}
		return activity;
	}

	private static Activity start(String name, Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		screens.add(activity);
		return activity;
	}

	static List<String> texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	static File picture(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void firstStartSettlesOnTheWizard() throws Exception {
		Activity activity = launch();
		List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
		File png = picture(activity, new File(System.getProperty("start.png", "target/start.png")));
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Texts: " + shown);
		System.out.println("Picture: " + png.getAbsolutePath());
		assertEquals(WizzardActivity.class, activity.getClass());
		// the wizard's pages are pictures; the last one, the page that leaves it, has its word
		assertEquals(Arrays.asList("立即体验"), shown);
		assertTrue(png.length() > 0);
	}

	/** A log-in saves the splash picture on the SD card; the next start shows it, then the main screen. */
	@Test
	public void nextStartAfterALogInShowsTheSavedPictureThenTheMainScreen() throws Exception {
		ApiStub.get().accounts.add("13700000000", "right");
		Activity wizard = launch();
		ViewFlow pages = (ViewFlow) wizard.findViewById(R.id.viewflow);
		pages.getAdapter().getView(4, null, pages).performClick();
		Activity login = start(LoginActivity.class.getName(), started(wizard));
		type(login, R.id.accountname, "13700000000");
		type(login, R.id.login_password, "right");
		tap(login, R.id.btnlogin);
		Intent[] download = new Intent[1];
		waitFor(() -> (download[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		Robolectric.buildService(DownImageService.class, download[0]).create().startCommand(0, 1);
		waitFor(PreferenceManager::getSaveImageFinish);
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"KaZhu/" + StringUtil.getMD5(PreferenceManager.getLoadUrl().getBytes())).isFile());

		Activity main = launch();
		assertTrue(screens.get(0).findViewById(R.id.splash_relative).getBackground() instanceof BitmapDrawable);
		assertEquals(KazhuActivity.class, main.getClass());
	}
}
