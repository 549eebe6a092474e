/*
 * Decodes the file at path at full resolution, with no sampling options.
 */
package com.cyroria.photogallery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Myutils {

	/**
	 * 读取文件中的图片，读不出时返回 null
	 */
	public static Bitmap getImage(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
