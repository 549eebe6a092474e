/*
 * Binds a list of ImageBucket to rows of item_image_bucket, each showing the bucket's first
 * picture, its name and its count. Rows are reused through convertView, so every field is set
 * again on each call.
 */
package com.cyroria.photogallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.photogallery.R;
import com.cyroria.photogallery.model.ImageBucket;
import com.cyroria.photogallery.model.ImageItem;
import com.cyroria.photogallery.utils.Myutils;

import java.util.List;

/**
 * 相册列表：第一张图片、相册名和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Context context;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Context context, List<ImageBucket> list) {
		this.context = context;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// The list is held, not copied, so changes made to it by the caller show up after
		// notifyDataSetChanged.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_image_bucket, parent, false);
		}
		ImageBucket bucket = dataList.get(position);
		// Assumes each bucket has at least one picture; buckets built by AlbumHelper always do,
		// since a bucket is only made when adding a picture to it.
		ImageItem first = bucket.imageList.get(0);
		((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(Myutils
				.getImage(first.thumbnailPath != null ? first.thumbnailPath : first.imagePath));
		((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.count)).setText("" + bucket.count);
		return convertView;
	}
}
