/*
 * Checks the birthday reminder flow under Robolectric. The test writes a data file and two
 * preferences, then sends a boot broadcast so the app schedules alarms, and fires one alarm to get
 * a notification. The alarms must match the chosen hour and day offsets. The notification must
 * open MentionDetailActivity with the matching Person.
 */
package com.zalrevel.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalrevel.MentionDetailActivity;
import com.zalrevel.TestSupport;
import com.zalrevel.bean.Person;
import com.zalrevel.util.FileManager;
import com.zalrevel.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * Builds one data-file line whose birthday and remind date fall daysFromToday ahead but 20
	 * years back, so the person turns 20; e.g. 5 gives the date five days from now, twenty years
	 * ago.
	 */
	private static String line(String name, int daysFromToday, long requestCode) {
		String date = LocalDate.now().plusDays(daysFromToday).minusYears(20).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
		return name + "," + date + ",#,13800001111," + date + "," + requestCode + ",1,2,";
	}

	/**
	 * Epoch milliseconds of local midnight daysFromToday ahead plus hour, in the system zone, so
	 * the result can be compared exactly with alarm trigger times.
	 */
	private static long at(int daysFromToday, int hour) {
		return LocalDate.now().plusDays(daysFromToday).atStartOfDay().plusHours(hour).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void alarmsAtTheChosenHourForTheChosenDaysFireTheNotificationAndComeBackAfterBoot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the first line, from before names were kept free of commas, is skipped
		Files.write(FileManager.getInstance().getDataFile().toPath(), Arrays.asList("张,三,1990年05月12日,Z,13700004444,1990年05月12日,5,0,2,",
				line("小明", 5, 7), line("小红", 40, 8)), Charset.defaultCharset());
		// Six 0/1 flags for the reminder offsets; together with remindHour 10 on the next line,
		// every expected alarm falls at 10:00 local time.
		SharedPreferenceUtils.setValue(app, "before", "1,1,0,1,1,1");
		SharedPreferenceUtils.setIntValue(app, "remindHour", 10);
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Polls until at least one alarm is scheduled instead of asserting right after the
		// broadcast.
		TestSupport.idleUntil(() -> !shadowOf(alarmManager).getScheduledAlarms().isEmpty(), 5000);
		// 小明: on the day and one day before (three days before is not chosen, seven and more have passed); 小红 is too far
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(2, alarms.size());
		// The order of the scheduled alarms isn't fixed by the test, so each expected time may sit
		// at either index.
		assertTrue(alarms.get(0).getTriggerAtMs() == at(5, 10) || alarms.get(1).getTriggerAtMs() == at(5, 10));
		assertTrue(alarms.get(0).getTriggerAtMs() == at(4, 10) || alarms.get(1).getTriggerAtMs() == at(4, 10));

		alarms.get(0).operation.send();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The text carries the day count (5) and the age (20) that line() built into the file.
		assertEquals("5天后是 小明 的20岁生日,记得把你的祝福送给TA哦!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent must target the detail activity and carry the Person under the
		// "person" extra.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MentionDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("小明", ((Person) open.getSerializableExtra("person")).name);
	}
}
