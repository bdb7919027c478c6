/*
 * Command-line loader that reads each file under ./data/ as one Year named after that file. Each
 * line of the form "month:day,day,..." becomes a Month with its Day list. It prints the current
 * milliseconds before and after the parse, along with the year count and one sample month name,
 * which times the whole load.
 */
package com.zalrevel.bean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Main {
    public static void main(String[] args) throws Exception {
	File[] dirs = new File("./data/").listFiles();
	ArrayList<Year> yearList = new ArrayList<Year>();
	System.out.println(System.currentTimeMillis());
	// 遍历每一年

	for (int i = 0; i < dirs.length; i++) {
	    File f = dirs[i];
	    //将每一年作为一个对象
	    Year year = new Year();
	    year.yearName = f.getName();
	    // 读取每一个文件
	    FileInputStream fis = new FileInputStream(f);
	    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
	    // 每一年里面包含的月份对象
	    year.monthList = new ArrayList<Month>();
	    while (true) {
		String str = br.readLine();
		// 每一行代表一个月份和对应的日期；
		if (str == null) {
		    break;
		}
		Month month = new Month();
		// 首先得到月的编号
		String[] arrayMonth = str.split(":");
		month.monthName = arrayMonth[0];
		// 得到每一行对应的所有日期
		String[] arrayDays = arrayMonth[1].split(",");
		// 将当前月中的每一天对象存到list中
		month.dayList = new ArrayList<Day>();
		// 遍历一个月中的所有天数
		for (int j = 0; j < arrayDays.length; j++) {
		    Day day = new Day();
		    day.dateName = arrayDays[j];
		    month.dayList.add(day);
		}
		year.monthList.add(month);// 将每一个月存到每一年中
	    }
	    // The reader is closed before moving to the next year's file.
	    br.close();
	    yearList.add(year);// 将每一年存到list中
	}
	System.out.println(yearList.size()+"--"+yearList.get(37).monthList.get(7).monthName);
	System.out.println(System.currentTimeMillis());

    }
}
