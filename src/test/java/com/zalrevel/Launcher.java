package com.zalrevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone's launcher, for a run from the command line (README): starts WelcomeActivity as the
 * launcher does, follows each activity the app starts and prints the screen it lands on.
 * Not a test of its own: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The app reads the device id at launch, so the shadow is given one.
		shadowOf(tm).setDeviceId("860000000000001");
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next;
		// Stops on a dialog, on a screen that starts nothing, or on an intent with no component,
		// such as the installer or a call.
		while ((next = waitForNext(activity)) != null && next.getComponent() != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
		}
		System.out.println("screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView());
		}
		if (next != null) {
			System.out.println("started: " + next);
		}
	}

	/** The next intent the activity starts, or null once it shows a dialog or stays a while. */
	private static Intent waitForNext(Activity activity) throws Exception {
		// Welcome waits on the network and its five-second timer, so it gets 12 s; other screens
		// get 2 s.
		long end = System.currentTimeMillis() + (activity instanceof WelcomeActivity ? 12000 : 2000);
		while (System.currentTimeMillis() < end) {
			// Idling moves the looper's clock so posted timers fire; the real sleep below lets
			// background threads finish.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				return null;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void print(View view) {
		// A hidden view is skipped along with all of its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
