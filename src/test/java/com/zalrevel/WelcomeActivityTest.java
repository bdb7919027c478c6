/*
 * A Robolectric test of the launch screen's two paths: with no lunar database on storage it copies
 * the bundled database, stores the shop URL preference and opens the tips, and on the next launch
 * it goes straight to the category menu.
 */
package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Launches WelcomeActivity, waits up to 15 s for it to start a screen, and returns that
	 * screen's class name.
	 */
	private static String launch() throws Exception {
		final WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		TestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null, 15000);
		return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchCopiesTheLunarTableAndShowsTipsThenTheMenu() throws Exception {
		// Deleting the database makes this a first launch.
		new File("/sdcard/zalrevel/sp.db").delete();
		assertEquals(OnceActivity.class.getName(), launch());

		SQLiteDatabase db = SQLiteDatabase.openDatabase("/sdcard/zalrevel/sp.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from alldays", null);
		c.moveToFirst();
		// The copied table must hold every bundled row.
		assertEquals(54395, c.getInt(0));
		c.close();
		db.close();
		assertEquals(VersionInfo.shop_url_value, SharedPreferenceUtils.getValue(org.robolectric.RuntimeEnvironment.getApplication(), "shop"));

		// With the database now present, the second launch skips the tips.
		assertEquals(CategoryActivity.class.getName(), launch());
	}
}
