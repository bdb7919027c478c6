package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the paused main looper while the app's background threads work. */
public class TestSupport {

	/** Sets up the screen that the given one started last, after checking that it is that screen. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		// This takes the intent off the started queue, so a second call gets the next one; if
		// nothing was started, the line below fails with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume before the screen is returned.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Runs the main looper, its clock kept in step with the real one, until the condition holds. */
	public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		// The deadline is on the wall clock, not the looper's.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Each round advances the looper 20 ms and then sleeps 20 ms, so the looper clock
			// keeps pace with real time while background threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a condition met in the last round
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			Thread.sleep(20);
		}
	}

	/** Puts the bundled lunar table where the code reads it, as WelcomeActivity does on the first launch. */
	public static void installLunarTable() throws Exception {
		File db = new File("/sdcard/zalrevel/sp.db");
		db.getParentFile().mkdirs();
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.sp);
		// REPLACE_EXISTING overwrites a copy left by an earlier test.
		Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
	}

	/** Empties the app's download cache (/sdcard/zalrevel), keeping the lunar table. */
	public static void clearDownloadCache() {
		File[] files = new File("/sdcard/zalrevel").listFiles();
		// listFiles returns null when the folder is missing; only plain files at the top level are
		// removed.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && !files[i].getName().equals("sp.db")) {
				files[i].delete();
			}
		}
	}
}
