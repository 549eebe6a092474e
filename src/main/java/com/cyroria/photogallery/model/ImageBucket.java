/*
 * Holds one album: a name, its image items, and a count stored as passed, not derived from the
 * list.
 */
package com.cyroria.photogallery.model;

import java.util.List;

//
// 分组 （专辑）
//
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

	public ImageBucket() {

	}

	public ImageBucket(int c, String name, List<ImageItem> list) {
		count = c;
		bucketName = name;
		imageList = list;
	}

}
