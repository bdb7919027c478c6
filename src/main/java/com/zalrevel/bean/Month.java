/*
 * A month's name and the Day entries within it.
 */
package com.zalrevel.bean;

import java.util.ArrayList;

public class Month {
	public String monthName;//月份名称
	public ArrayList<Day> dayList;
}
