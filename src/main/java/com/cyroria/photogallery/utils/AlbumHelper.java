/*
 * Reads every external image from the media store and groups the images by bucket display name
 * into ImageBucket objects, attaching each image's thumbnail path when the store has one. A single
 * shared instance caches the list. init must run before the first getImagesBucketList, because the
 * content resolver is taken there.
 */
package com.cyroria.photogallery.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.cyroria.photogallery.model.ImageBucket;
import com.cyroria.photogallery.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从媒体库读取图片，按相册分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	/**
	 * Cached result; it is replaced whole on each rebuild, so lists handed out earlier keep their
	 * old contents.
	 */
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 得到相册列表；refresh 为 true 或还没有读过时重新读取
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Without refresh the cached list is returned even if the media store has changed since.
		if (refresh || bucketList == null) {
			buildImagesBucketList();
		}
		return bucketList;
	}

	private void buildImagesBucketList() {
		// 缩略图：image_id -> 文件路径
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				Thumbnails.IMAGE_ID, Thumbnails.DATA }, null, null, null);
		while (cur.moveToNext()) {
			// Keyed by image id as a string so it matches Media._ID read with getString; if one
			// image has several thumbnails, the last one read wins.
			thumbnails.put(cur.getString(0), cur.getString(1));
		}
		cur.close();

		// Linked so buckets keep the order in which their first image came from the cursor.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		cur = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID,
				Media.DATA, Media.BUCKET_DISPLAY_NAME }, null, null, null);
		while (cur.moveToNext()) {
			String name = cur.getString(2);
			ImageBucket bucket = buckets.get(name);
			if (bucket == null) {
				bucket = new ImageBucket(0, name, new ArrayList<ImageItem>());
				buckets.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = cur.getString(1);
			// Null when the image has no thumbnail row; the adapters then fall back to imagePath.
			item.thumbnailPath = thumbnails.get(item.imageId);
			bucket.imageList.add(item);
			// count is kept equal to imageList.size(), since both change together here and nowhere
			// else.
			bucket.count++;
		}
		cur.close();
		bucketList = new ArrayList<ImageBucket>(buckets.values());
	}
}
