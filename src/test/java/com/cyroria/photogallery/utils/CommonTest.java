/*
 * Plain JUnit tests, with no Android runner, of Common's file size and modification date
 * formatting.
 */
package com.cyroria.photogallery.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sizeTakesTheLargestUnitWithAtMostOneDecimal() {
		assertEquals("1023B", Common.getFileSize(1023));
		assertEquals("1KB", Common.getFileSize(1024));
		assertEquals("1.5KB", Common.getFileSize(1536));
		// 5 * 512 * 1024 = 2621440 bytes, which is 2.5 times 1048576.
		assertEquals("2.5MB", Common.getFileSize(5L * 512 * 1024));
		assertEquals("3GB", Common.getFileSize(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void dateIsTheLastModifiedTimeOnA24HourClock() throws Exception {
		File f = tmp.newFile("b.png");
		// Month 11 is December, and the calendar uses the JVM's default time zone.
		f.setLastModified(new GregorianCalendar(2014, 11, 31, 23, 59, 58).getTimeInMillis());
		assertEquals("2014-12-31 23:59:58", Common.getFileDateTime(f));
	}
}
