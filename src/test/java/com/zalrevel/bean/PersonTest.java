/*
 * Robolectric tests of Person's days-until-birthday and age for solar and lunar birthdays. Solar
 * results are checked against java.time: the next birthday is the first date on or after today
 * whose year has that month-day. Lunar results are checked against the same bundled lunar table
 * the app reads, which the test installs on storage first. Age is the year of the next birthday
 * minus the birth year.
 */
package com.zalrevel.bean;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	/**
	 * Read once per class run, so every expectation uses the same day.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/** The birthday's next date on or after today. */
	private static LocalDate next(LocalDate birthday) {
		// Tries years from this one on, skipping years whose month lacks the day; for 29 February
		// 1996 seen in March 2025, 2025 has only 28 days in February and the 2026 date is not
		// needed, so the result comes from the next leap year, 2028.
		for (int year = TODAY.getYear();; year++) {
			if (birthday.getDayOfMonth() <= YearMonth.of(year, birthday.getMonth()).lengthOfMonth()) {
				LocalDate date = LocalDate.of(year, birthday.getMonth(), birthday.getDayOfMonth());
				if (!date.isBefore(TODAY)) {
					return date;
				}
			}
		}
	}

	private static void assertSolar(LocalDate birthday) {
		Person p = new Person();
		p.caculateType = 2;
		p.remind = birthday.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
		LocalDate next = next(birthday);
		// A birthday today gives 0 days and counts as reached, so minusYears(24) gives age 24;
		// yesterday's birthday rolls into next year.
		assertEquals(p.remind, ChronoUnit.DAYS.between(TODAY, next), p.calculateDayCount());
		assertEquals(p.remind, next.getYear() - birthday.getYear(), p.calculateAge());
	}

	@Test
	public void solarBirthdayTodayTomorrowPassedAndLeapDay() {
		assertSolar(TODAY.minusYears(24));
		assertSolar(TODAY.plusDays(1).minusYears(24));
		assertSolar(TODAY.minusDays(1).minusYears(24));
		// 29 February outside a leap year counts to the next leap year's
		assertSolar(LocalDate.of(1996, 2, 29));
	}

	@Test
	public void lunarBirthdayUsesThisYearsSolarDateThroughTheTable() throws Exception {
		// Puts the bundled table where Person reads it.
		TestSupport.installLunarTable();
		LocalDate today = LocalDate.now();
		// Looks up this lunar year's eighth month, fifteenth day; if that solar date has passed,
		// next lunar year's.
		LocalDate next = solarDate(today.getYear(), "八", "十五");
		if (next.isBefore(today)) {
			next = solarDate(today.getYear() + 1, "八", "十五");
		}
		Person p = new Person();
		p.caculateType = 1;
		p.remind = "1980年八月十五";
		assertEquals(ChronoUnit.DAYS.between(today, next), p.calculateDayCount());
		assertEquals(next.getYear() - 1980, p.calculateAge());
	}

	private static LocalDate solarDate(int lunarYear, String month, String day) {
		// Reads the solar date stored for the lunar year, month name and day name; the month and
		// day are matched as Chinese names, and the year and the solar parts are stored as text.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/sdcard/zalrevel/sp.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select gongliYear, gongliMonth, gongliDay from alldays where nongliYear = ? and nongliMonth = ? and nongliDay = ?",
				new String[] { String.valueOf(lunarYear), month, day });
		c.moveToFirst();
		LocalDate date = LocalDate.of(Integer.parseInt(c.getString(0)), Integer.parseInt(c.getString(1)), Integer.parseInt(c.getString(2)));
		c.close();
		db.close();
		return date;
	}
}
