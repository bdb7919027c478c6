/*
 * Plain item holding an image URL, name, section and id.
 */
package com.zalrevel.bean;

public class ChooseCarItem {
	public String imgUrl;
	public String name;
	public String section;
	public int id;
}
