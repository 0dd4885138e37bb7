package com.bravanor.kazhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanor.kazhu.activity.WizzardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as Android runs it: the API stand-in on 127.0.0.1, the Application and the
 * launcher activity of the manifest, then every screen the app opens by itself until it settles.
 * It prints that screen (activity and the texts shown) and writes its picture to
 * target/start.png (or -Dstart.png=FILE). The README's start command runs it alone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	/** Starts the launcher activity and follows the screens it opens; returns the last one. */
	static Activity launch() throws Exception {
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
		return Robolectric.buildActivity(type, intent).setup().get();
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
		assertTrue(png.length() > 0);
	}
}
