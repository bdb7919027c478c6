/*
 * Holds one contact's birthday reminder data and computes the days until the next birthday and the
 * age at it. calculateDayCount reads remind as "yyyy年MM月dd日". With caculateType 2 it treats that
 * as a solar date; otherwise it looks up the solar date of the lunar month and day in the alldays
 * table of the database from openDatabase. It stores the year of the next birthday in
 * nextBirthdayYear, which calculateAge reads, so calculateDayCount must run first. Two Persons are
 * equal when their requestCode values are equal.
 */
package com.zalrevel.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Person implements Serializable {
    public static final String flag = "person";
    private static final long serialVersionUID = 6261612620251383975L;
    public String name;

    @Override
    public String toString() {
	return name + "," + requestCode;
    }

    public String firstChar;// 姓名全拼中的第一个字母
    public String phoneNumber;// 联系人电话号码
    public boolean isAdded;// 是否被添加了
    public String birthday;//生日
    public String remind;// 提醒时间
    public int remindType;// 提醒时间的类型
    public int x, y;

    /**
     * The value 2 selects the solar-date path in calculateDayCount; any other value selects the
     * lunar lookup.
     */
    public int caculateType = 2;

    public int addByManual = 0;

    public long requestCode;// 唯一id

    /**
     * 设置该联系人在键盘排序的位置
     */

    public void setPosition(int x, int y) {
	this.x = x;
	this.y = y;
    }

    /**
     * Set only inside calculateDayCount. It stays 0 until that method runs, and calculateAge
     * subtracts from it.
     */
    private int nextBirthdayYear;

    /**
     * 计算年龄
     */
    public int calculateAge() {
	// An unset remind gives age 1. Otherwise the age is nextBirthdayYear minus the year text
	// before "年" in remind; for example, birth year N and nextBirthdayYear N+30 give 30.
	if (remind == null || remind.equals("")) {
	    return 1;
	}
	int age = nextBirthdayYear - Integer.parseInt(remind.split("年")[0]);
	return age;
    }

    /**
     * 计算距离生日还有的天数
     */
    public long calculateDayCount() {
	try {
	    // This local shadows the birthday field and is read from remind, not from the field.
	    String birthday = remind;
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	    if (caculateType == 2) {
		// Month and day are cut out as text; from "…年03月05日" they are "03" and "05". They are
		// compared below as zero-padded strings.
		String birthdayMonth = birthday.split("年")[1].split("月")[0];
		String birthdayDay = birthday.split("年")[1].split("月")[1].replace(
			"日", "");
		Date date = new Date();
		long nowTime = date.getTime();
		int nowYear = Integer.parseInt(sdf.format(date).split("年")[0]);
		this.nextBirthdayYear = nowYear;
		// A 29 February birthday exists only in leap years. When the current year is not leap, the
		// loop searches up to 100 years ahead for the next leap year and uses it.
		if (birthdayMonth.equals("02") && birthdayDay.equals("29")) {
		    if (nowYear % 400 != 0 && (nowYear % 4 != 0 || nowYear % 100 == 0)) {
			// 今年不是闰年，找到下一个闰年
			for (int i = 0; i < 100; i++) {
			    nowYear++;
			    if (nowYear % 400 == 0
				    || (nowYear % 4 == 0 && nowYear % 100 != 0)) {
				break;
			    }
			}
			nextBirthdayYear = nowYear;
			String nextBirthdayText = new StringBuilder(
				String.valueOf(nowYear)).append("年")
				.append(birthdayMonth).append("月").append(
					birthdayDay).append("日").toString();
			// Whole days are rounded up. A gap of 36 hours is one full day with a remainder,
			// giving 2, while an exact multiple of 24 hours is returned as is.
			long duration = sdf.parse(nextBirthdayText).getTime()
				- nowTime;
			if (duration % (24 * 60 * 60 * 1000) == 0) {
			    return duration / (24 * 60 * 60 * 1000);
			}
			return duration / (24 * 60 * 60 * 1000) + 1;
		    }
		    String nextBirthday = nowYear + "年" + birthdayMonth
			    + "月" + birthdayDay + "日";
		    // The parsed date is local midnight. A gap of less than a day ahead counts as 1, and a
		    // gap of less than a day behind means the birthday is today, giving 0. A gap of
		    // exactly 0 matches no branch and reaches the -1 at the end.
		    long duration = sdf.parse(nextBirthday).getTime() - nowTime;
		    if (duration > 0 && duration < 24 * 60 * 60 * 1000) {
			return 1;
		    } else if (duration < 0
			    && duration > -24 * 60 * 60 * 1000) {
			return 0;
		    } else if (duration > 0) {
			if (duration % (24 * 60 * 60 * 1000) == 0) {
			    return duration / (24 * 60 * 60 * 1000);
			}
			return duration / (24 * 60 * 60 * 1000) + 1;

		    } else if (duration < 0) {
			// 今年的生日已过，找到下一个闰年
			for (int i = 0; i < 100; i++) {
			    // This year's 29 February has passed, so the loop moves on to the next leap year.
			    nowYear++;
			    if (nowYear % 400 == 0
				    || (nowYear % 4 == 0 && nowYear % 100 != 0)) {
				break;
			    }
			}
			nextBirthdayYear = nowYear;
			String nextBirthdayText = new StringBuilder(
				String.valueOf(nowYear)).append("年")
				.append(birthdayMonth).append("月").append(
					birthdayDay).append("日").toString();
			duration = sdf.parse(nextBirthdayText).getTime()
				- nowTime;
			if (duration % (24 * 60 * 60 * 1000) == 0) {
			    return duration / (24 * 60 * 60 * 1000);
			}
			return duration / (24 * 60 * 60 * 1000) + 1;
		    }
		} else {
		    String thisYearBirthday = nowYear + "年" + birthdayMonth + "月"
			    + birthdayDay + "日";
		    long duration = sdf.parse(thisYearBirthday).getTime() - nowTime;
		    if (duration > 0 && duration < 24 * 60 * 60 * 1000) {
			return 1;
		    } else if (duration < 0 && duration > -24 * 60 * 60 * 1000) {
			return 0;
		    } else if (duration > 0) {
			if (duration % (24 * 60 * 60 * 1000) == 0) {
			    return duration / (24 * 60 * 60 * 1000);
			}
			return duration / (24 * 60 * 60 * 1000) + 1;

		    } else if (duration < 0) {
			// 距离下次生日还有多少天
			nowYear++;// 获取到下一年
			this.nextBirthdayYear = nowYear;
			// Next year's date keeps the month-and-day part of remind after "年", so only the year
			// changes.
			String nextbirthday = (nowYear) + "年"
				+ birthday.split("年")[1];
			duration = sdf.parse(nextbirthday).getTime() - nowTime;
			if (duration % (24 * 60 * 60 * 1000) == 0) {
			    return duration / (24 * 60 * 60 * 1000);
			}
			return duration / (24 * 60 * 60 * 1000) + 1;
		    }
		}

	    } else {
		// 计算农历生日还差多少天
		Date date = new Date();
		int nowYear = Integer.parseInt(sdf.format(date).split("年")[0]);
		this.nextBirthdayYear = nowYear;
		long nowTime = date.getTime();
		String year1 = String.valueOf(nowYear);
		String month1 = birthday.split("年")[1].split("月")[0];
		String day1 = birthday.split("年")[1].split("月")[1].replace("日", "");
		// 根据date获取其对应的数据库数据
		String selection = " nongliYear = ? and "
			+ "nongliMonth = ? and " + "nongliDay = ?";
		// The lunar month and day from remind are matched against this year's row in alldays.
		// Columns 5 to 7 of the first match are read as the solar year, month and day.
		SQLiteDatabase db = openDatabase();
		Cursor cursor = db.query("alldays", null, selection,
			new String[] { year1, month1, day1 }, null, null, null);
		Log.i("zhengping", "person.calculation.selection=" + selection
			+ ",cursor.size=" + cursor.getCount());
		String birthdayYear2 = "";
		String birthdayMonth2 = "";
		String birthdayDay2 = "";
		if (cursor.moveToFirst()) {
		    // 获取到当年的阳历生日
		    birthdayYear2 = cursor.getString(5);
		    birthdayMonth2 = cursor.getString(6);
		    birthdayDay2 = cursor.getString(7);
		}
		// Both handles are closed here; the next-year lookup below opens a new one.
		cursor.close();
		db.close();
		String nextBirthdayText = new StringBuilder(String
			.valueOf(birthdayYear2)).append("年").append(
			birthdayMonth2).append("月").append(birthdayDay2).append(
			"日").toString();
		long duration = sdf.parse(nextBirthdayText).getTime() - nowTime;
		if (duration > 0 && duration < 24 * 60 * 60 * 1000) {
		    return 1;
		} else if (duration < 0 && duration > -24 * 60 * 60 * 1000) {
		    return 0;
		} else if (duration > 0) {
		    if (duration % (24 * 60 * 60 * 1000) == 0) {
			return duration / (24 * 60 * 60 * 1000);
		    }
		    return duration / (24 * 60 * 60 * 1000) + 1;

		} else if (duration < 0) {
		    // The solar date for this year's lunar birthday has passed, so the same lunar month
		    // and day are looked up in next year's row.
		    String nextYear = String.valueOf(nowYear + 1);
		    selection = " nongliYear = ? and "
			    + "nongliMonth = ? and "
			    + "nongliDay = ?";
		    db = openDatabase();
		    cursor = db.query("alldays", null, selection,
			    new String[] { nextYear, month1, day1 }, null, null, null);
		    Log.i("zhengping", "person.calculation.selection2="
			    + selection + ",cursor.size=" + cursor.getCount());
		    // 获取到下一年的阳历生日
		    if (cursor.moveToFirst()) {
			birthdayYear2 = cursor.getString(5);
			birthdayMonth2 = cursor.getString(6);
			birthdayDay2 = cursor.getString(7);
		    }
		    cursor.close();
		    db.close();
		    // If next year's row is missing, this year's date stays and the count comes out negative.
		    nextBirthdayYear = Integer.parseInt(birthdayYear2);
		    nextBirthdayText = new StringBuilder(
			    String.valueOf(birthdayYear2)).append("年").append(
			    birthdayMonth2).append("月").append(birthdayDay2)
			    .append("日").toString();
		    duration = sdf.parse(nextBirthdayText).getTime() - nowTime;
		    if (duration % (24 * 60 * 60 * 1000) == 0) {
			return duration / (24 * 60 * 60 * 1000);
		    }
		    return duration / (24 * 60 * 60 * 1000) + 1;
		}
	    }
	} catch (ParseException e) {
	    e.printStackTrace();
	    return -2;
	}
	return -1;
    }

    /**
     * 打开数据库
     */
    public SQLiteDatabase openDatabase() {
	try {
	    // Opens the fixed external path on every call, for the caller to close; a failure returns
	    // null, and query then throws.
	    return SQLiteDatabase.openOrCreateDatabase(
		    "/sdcard/zalrevel/sp.db", null);
	} catch (Exception e) {
	    return null;
	}
    }

    @Override
    public boolean equals(Object o) {
	// Matching requestCode values alone make two Persons equal, whatever their names or numbers.
	if (o instanceof Person) {
	    Person other = (Person) o;
	    return other.requestCode == this.requestCode;
	}
	return false;
    }
}
