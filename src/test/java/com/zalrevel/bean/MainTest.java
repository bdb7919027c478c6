package com.zalrevel.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** The lunar data tool, run as the README runs it: in the folder that holds the generated data/. */
public class MainTest {

	@Test
	public void printsTheYearCountAndAMonthName() throws Exception {
		// Files are read as GBK and stdout is written as UTF-8, matching the decoding below.
		Process p = new ProcessBuilder("java", "-Dfile.encoding=GBK", "-Dsun.stdout.encoding=UTF-8", "-cp",
				new File("target/classes").getAbsolutePath(), "com.zalrevel.bean.Main")
				.directory(new File("target/generated/assets")).redirectErrorStream(true).start();
		// The output is read before waitFor so that a full pipe cannot block the child process.
		String[] lines = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
		assertEquals(0, p.waitFor());
		// The second line is the year count 149, then a month name that may carry the 闰 prefix.
		assertTrue(lines[1], lines[1].matches("149--闰?[正二三四五六七八九十冬腊]月"));
	}
}
