/*
 * A year's name and its months, which Main builds from one file.
 */
package com.zalrevel.bean;

import java.util.ArrayList;

public class Year {
	public String yearName;
	public ArrayList<Month> monthList;
	
}
