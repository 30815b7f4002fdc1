/*
 * Boots the app through the launcher intent its manifest declares, as the system would, and writes
 * a PNG of the splash screen and then of the screen the splash opens. The single test drives the
 * flow; launch turns an intent into a running activity and save renders that activity's window to
 * disk.
 */
package com.melvofen.krishnamantra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does, from the manifest's launcher intent, and saves a PNG of each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		save(splash, "splash");
		// Advancing the paused main looper by 2000 ms lets the splash run its delayed start of the
		// next activity, which shadowOf then reads back as an intent.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		save(launch(shadowOf(splash).getNextStartedActivity()), "main");
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		// The activity class is loaded by name from the intent's component, so this relies on the
		// intent naming an explicit component.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, so its views are
		// laid out before drawing.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the PNG matches the window as
		// measured.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the test process's working directory.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The absolute path is printed so the saved screen can be found after the run.
		System.out.println(file.getAbsolutePath());
	}
}
