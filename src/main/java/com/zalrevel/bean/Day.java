/*
 * Holds one day's date text inside a Month's list.
 */
package com.zalrevel.bean;

public class Day {
	public String dateName;
}
