/*
 * Plain holder with public mutable fields for a name, address, section key and a list of persons;
 * toString joins the first three with "---".
 */
package com.zalrevel.listview;

import com.zalrevel.bean.Person;

import java.util.ArrayList;

/**
 * 通讯录Adapter的数据对象类
 */

public class SectionListItem {
	public String name;
	public String address;
	public String section;
	public ArrayList<Person> persons;

	public SectionListItem(String name, String address, String section,
			ArrayList<Person> persons) {
		this.name = name;
		this.address = address;
		this.section = section;
		this.persons = persons;
	}

	@Override
	public String toString() {
		return name + "---" + address + "---" + section;
	}
}
