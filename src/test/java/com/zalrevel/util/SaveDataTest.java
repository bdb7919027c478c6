/*
 * Drives SaveData's save, update and delete against the file FileManager returns, and reads it
 * back line by line. Each line holds name, birthday, '#', phone, remind and requestCode, then two
 * more fields and a trailing comma.
 */
package com.zalrevel.util;

import static org.junit.Assert.assertEquals;

import com.zalrevel.bean.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {

	private static Person person(String name, long requestCode) {
		Person p = new Person();
		p.name = name;
		p.birthday = "1990年05月12日";
		p.remind = "1990年05月12日";
		p.phoneNumber = "13800001111";
		p.requestCode = requestCode;
		return p;
	}

	private static List<String> lines() throws Exception {
		return Files.readAllLines(FileManager.getInstance().getDataFile().toPath(), Charset.defaultCharset());
	}

	@Test
	public void saveUpdateAndDeleteRewriteTheDataFile() throws Exception {
		SaveData.save(person("张三", 11));
		SaveData.save(person("李四", 22));
		assertEquals("张三,1990年05月12日,#,13800001111,1990年05月12日,11,0,2,", lines().get(0));

		Person changed = person("李四", 22);
		changed.remind = "1991年八月十五";
		changed.caculateType = 1;
		// update finds the line by requestCode 22 and replaces it in place, keeping two lines;
		// remind may be free text.
		SaveData.update(changed);
		assertEquals(2, lines().size());
		assertEquals("李四,1990年05月12日,#,13800001111,1991年八月十五,22,0,1,", lines().get(1));

		// delete takes a requestCode: 11 removes 张三, so 李四 moves to the first line.
		SaveData.delete(11);
		assertEquals(1, lines().size());
		assertEquals("李四", lines().get(0).split(",")[0]);
	}

	@Test
	public void commasInTheNameAndPhoneKeepTheFieldsInPlace() throws Exception {
		Person p = person("Smith, John", 33);
		p.phoneNumber = "13800001111,22";
		SaveData.save(p);
		// Deleting a requestCode that no line has leaves the line in place; commas in name and
		// phone come out full-width, so splitting on ',' still finds every field.
		SaveData.delete(44);
		assertEquals("Smith， John,1990年05月12日,#,13800001111，22,1990年05月12日,33,0,2,", lines().get(0));
	}
}
