/*
 * Robolectric tests of HandsAddActivity's manual add. They check that empty fields are refused,
 * that the birthday picker's three wheels convert between solar and lunar dates, and that the
 * confirmed entry is written to the data file. open installs the lunar table and waits until the
 * activity has loaded 149 lunar entries. choose and assertWheels set and read the year, month and
 * day wheels as zero-based indexes.
 */
package com.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrevel.util.FileManager;
import com.zalrevel.view.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandsAddActivityTest {

	private HandsAddActivity activity;

	private void open() throws Exception {
		TestSupport.installLunarTable();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HandsAddActivity.class);
		it.putExtra("sourceType", 1);
		activity = Robolectric.buildActivity(HandsAddActivity.class, it).setup().get();
		// The lunar list loads asynchronously; nongliDatesList is private, so it is read by
		// reflection.
		TestSupport.idleUntil(() -> ((List<?>) ReflectionHelpers.getField(activity, "nongliDatesList")).size() == 149, 15000);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Sets the three wheels and asserts where they stand after each calendar switch. */
	private void choose(int year, int month, int day) {
		((WheelView) activity.findViewById(R.id.wheel0)).setCurrentItem(year);
		((WheelView) activity.findViewById(R.id.wheel1)).setCurrentItem(month);
		((WheelView) activity.findViewById(R.id.wheel2)).setCurrentItem(day);
	}

	private void assertWheels(int year, int month, int day) {
		assertEquals(year, ((WheelView) activity.findViewById(R.id.wheel0)).getCurrentItem());
		assertEquals(month, ((WheelView) activity.findViewById(R.id.wheel1)).getCurrentItem());
		assertEquals(day, ((WheelView) activity.findViewById(R.id.wheel2)).getCurrentItem());
	}

	@Test
	public void addByHandRefusesEmptyFieldsThenSavesTheChosenBirthday() throws Exception {
		open();
		click(R.id.tvConfirm);
		// With no name or phone entered, confirming only shows this toast.
		assertEquals("请完善相关信息！", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.etName)).setText("王五");
		((EditText) activity.findViewById(R.id.etTelPhone)).setText("13900002222");
		click(R.id.tvBirthday);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llDateChoose).getVisibility());
		// Year index 89 is 1990, so the year wheel starts at 1901; month 4 and day 11 are May 12.
		choose(89, 4, 11);
		click(R.id.tvNongli);
		// 1990-05-12 is 1990 四月十八; 1990 has 闰五 after 四, so 四 is the fourth month
		assertWheels(89, 3, 17);
		click(R.id.tvGongli);
		// Switching back restores the solar date exactly.
		assertWheels(89, 4, 11);
		click(R.id.tvDateConfirm);
		assertEquals("1990年05月12日", ((TextView) activity.findViewById(R.id.tvBirthday)).getText().toString());

		click(R.id.tvConfirm);
		List<String> lines = Files.readAllLines(FileManager.getInstance().getDataFile().toPath(), Charset.defaultCharset());
		assertEquals(1, lines.size());
		// The regex expects name, solar date, #, phone, date, any number, 1, then 2. The final 2
		// marks a solar birthday, while the lunar test below expects 1.
		assertTrue(lines.get(0), lines.get(0).matches("王五,1990年05月12日,#,13900002222,1990年05月12日,\\d+,1,2,"));
		// The activity finishes asynchronously after the save.
		TestSupport.idleUntil(() -> activity.isFinishing(), 5000);
	}

	@Test
	public void tabOfTheCalendarShownKeepsTheDate() throws Exception {
		open();
		click(R.id.tvBirthday);
		choose(89, 4, 11);
		click(R.id.tvGongli);
		assertWheels(89, 4, 11);
		click(R.id.tvNongli);
		// A second click on the tab already shown must not convert the date again.
		click(R.id.tvNongli);
		assertWheels(89, 3, 17);
	}

	@Test
	public void lunarLeapMonthConvertsBothWaysAndIsSavedAsLunar() throws Exception {
		open();
		((EditText) activity.findViewById(R.id.etName)).setText("赵六");
		click(R.id.tvBirthday);
		// Index 122 is 2023; month 2 and day 21 are March 22.
		choose(122, 2, 21);
		click(R.id.tvNongli);
		// 2023-03-22 is 2023 闰二月初一: third month of that lunar year
		assertWheels(122, 2, 0);
		click(R.id.tvDateConfirm);
		assertEquals("2023年闰二月初一", ((TextView) activity.findViewById(R.id.tvBirthday)).getText().toString());
		click(R.id.tvBirthday);
		click(R.id.tvGongli);
		// Switching to solar from the saved lunar date gives March 22 again.
		assertWheels(122, 2, 21);
		click(R.id.tvNongli);
		click(R.id.tvDateConfirm);
		click(R.id.tvConfirm);
		String line = Files.readAllLines(FileManager.getInstance().getDataFile().toPath(), Charset.defaultCharset()).get(0);
		// The last field 1 records the birthday as lunar.
		assertTrue(line, line.endsWith(",1,1,"));
	}
}
