/*
 * Formats a file's length and its last-modified time as display strings.
 */
package com.cyroria.photogallery.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {

	/**
	 * 文件大小（字节）
	 */
	public static long getFileSize(File file) {
		return file.length();
	}

	/**
	 * 便于阅读的大小：B、KB、MB、GB，最多一位小数，如 "1.5KB"
	 */
	public static String getFileSize(long size) {
		// "#.#" keeps at most one decimal and drops a trailing zero, so 1024 gives "1KB".
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Example: 1536 bytes gives 1536 / 1024 = 1.5, so "1.5KB"; anything under 1024 is
			// shown in whole bytes.
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 文件的修改时间，如 "2015-03-04 05:06:07"
	 */
	public static String getFileDateTime(File file) {
		// Uses the default time zone and locale, so the same file may show a different time on
		// another device.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
	}
}
