/*
 * Robolectric tests of MentionListActivity, the birthday list read from the data file. They cover
 * ordering by days left, deleting with a long press, keeping rows during reloads, the no-data text
 * and the reminder settings dialog. line builds a file line for a solar birthday a given number of
 * days ahead. open writes the lines, starts the activity through a controller and waits for its
 * loading dialog to close. The controller field lets a test pause and resume that same activity.
 */
package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevel.util.FileManager;
import com.zalrevel.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MentionListActivityTest {

	private ActivityController<MentionListActivity> controller;
	private MentionListActivity activity;

	/** A saved line of birthday.txt for a solar birthday the given days from today. */
	static String line(String name, int daysFromToday, long requestCode) {
		// The date is moved back 30 years, so the person turns 30. For example, 3 days ahead is
		// shown as 3 with 后30岁生日.
		String date = LocalDate.now().plusDays(daysFromToday).minusYears(30).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
		// The final 2 marks the date as solar, matching what HandsAddActivity saves.
		return name + "," + date + ",#,13800001111," + date + "," + requestCode + ",1,2,";
	}

	private void open(String... lines) throws Exception {
		TestSupport.installLunarTable();
		Files.write(FileManager.getInstance().getDataFile().toPath(), Arrays.asList(lines), Charset.defaultCharset());
		controller = Robolectric.buildActivity(MentionListActivity.class).setup();
		activity = controller.get();
		// Loading runs behind a dialog; the list is ready once that dialog has closed.
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
	}

	private String rowText(int position, int id) {
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		// Builds the row through the adapter's getView, so no layout pass is needed.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void birthdayBookSortsByDaysLeftWithPassedLastAndDeletesOnLongPress() throws Exception {
		// Expected order is 0, 3 and 10 days ahead, with the lunar line last under the date-passed
		// text.
		open("过期,1990年闰正月初一,#,13800001111,1990年闰正月初一,4,0,1,", line("十天", 10, 1), line("今天", 0, 2), line("三天", 3, 3));
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("今天", rowText(0, R.id.tvName));
		assertEquals("今天生日", rowText(0, R.id.tvToday));
		assertEquals("三天", rowText(1, R.id.tvName));
		assertEquals("3", rowText(1, R.id.tvDurationOfBirthday));
		assertEquals("后30岁生日", rowText(1, R.id.tvAfter));
		assertEquals("十天", rowText(2, R.id.tvName));
		assertEquals("生日日期已过", rowText(3, R.id.tvToday));

		// the long press is consumed, so it opens no detail as well
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDel).performClick();
		// Deleting 三天 moves 十天 up to position 1 and rewrites the file without that line.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("十天", rowText(1, R.id.tvName));
		List<String> saved = Files.readAllLines(FileManager.getInstance().getDataFile().toPath(), Charset.defaultCharset());
		assertEquals(3, saved.size());
		for (String s : saved) {
			assertEquals(false, s.startsWith("三天,"));
		}
	}

	@Test
	public void resumingKeepsTheShownRowsUntilTheReloadedOnesReplaceThem() throws Exception {
		// a book big enough that reloading it takes a while
		String[] lines = new String[200];
		for (int i = 0; i < lines.length; i++) {
			// Days ahead cycle through 0 to 59; request codes run from 1 to 200.
			lines[i] = line("人" + i, i % 60, i + 1);
		}
		open(lines);
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		// Each resume reloads; the adapter must still hold all 200 rows, both right away and after
		// loading ends.
		controller.pause().resume().pause().resume();
		assertEquals(200, lv.getAdapter().getCount());
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(200, lv.getAdapter().getCount());
	}

	@Test
	public void bookWithoutAReadableLineShowsTheNoDataText() throws Exception {
		// a line from before names were kept free of commas
		open("张,三,1990年05月12日,Z,13700004444,1990年05月12日,5,0,2,");
		// The only line cannot be read, so the no-data text replaces the list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNodata).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lv).getVisibility());
	}

	private int shownIcon(int id) {
		// getCreatedFromResId tells which drawable resource the icon was built from.
		return shadowOf(((ImageView) ShadowDialog.getLatestDialog().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String hour() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvRemindHour)).getText().toString();
	}

	@Test
	public void reminderSettingsToggleWrapTheHourAndSetAlarmsAnew() throws Exception {
		open(line("五天", 5, 5));
		activity.findViewById(R.id.ivSetting).performClick();
		// nothing saved yet: every day chosen, at 9
		assertEquals(R.drawable.setting_checked, shownIcon(R.id.ivOne));
		assertEquals("9时", hour());
		ShadowDialog.getLatestDialog().findViewById(R.id.rlOne).performClick();
		assertEquals(R.drawable.setting_unchecked, shownIcon(R.id.ivOne));
		// Nine minus clicks take 9 to 0. One more wraps to 23, and two plus clicks go from 23
		// through 0 to 1.
		for (int i = 9; i > 0; i--) {
			ShadowDialog.getLatestDialog().findViewById(R.id.ivMinus).performClick();
		}
		assertEquals("0时", hour());
		ShadowDialog.getLatestDialog().findViewById(R.id.ivMinus).performClick();
		assertEquals("23时", hour());
		ShadowDialog.getLatestDialog().findViewById(R.id.ivPlus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ivPlus).performClick();
		assertEquals("1时", hour());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

		// Six comma-separated flags, one of them 0 after the single toggle.
		assertEquals("1,0,1,1,1,1", SharedPreferenceUtils.getValue(activity, "before"));
		assertEquals(1, SharedPreferenceUtils.getIntValue2(activity, "remindHour"));
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Confirming schedules a new alarm.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		// Waits for the dialog to close, so the next getLatestDialog returns the reopened one.
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		activity.findViewById(R.id.ivSetting).performClick();
		// The reopened dialog reads back the saved flags and hour.
		assertEquals(R.drawable.setting_unchecked, shownIcon(R.id.ivOne));
		assertEquals(R.drawable.setting_checked, shownIcon(R.id.ivThree));
		assertEquals("1时", hour());
	}
}
