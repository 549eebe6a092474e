/*
 * Binds ImageItem objects to grid cells of item_image_grid, decoding each picture's thumbnail when
 * one is known and the full file otherwise. The isselected mark mirrors isCheck, so callers flip
 * isCheck and notify the adapter to redraw the marks.
 */
package com.cyroria.photogallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyroria.photogallery.R;
import com.cyroria.photogallery.model.ImageItem;
import com.cyroria.photogallery.utils.Myutils;

import java.util.List;

/**
 * 相册里的图片：有缩略图时显示缩略图，选中的图片显示勾
 */
public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private List<ImageItem> dataList;

	public ImageGridAdapter(Context context, List<ImageItem> list) {
		this.context = context;
		this.dataList = list;
	}

	@Override
	public int getCount() {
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
					R.layout.item_image_grid, parent, false);
		}
		ImageItem item = dataList.get(position);
		((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(Myutils
				.getImage(item.thumbnailPath != null ? item.thumbnailPath : item.imagePath));
		// Set in both cases because a recycled cell may still carry the mark from the picture it
		// showed before.
		convertView.findViewById(R.id.isselected).setVisibility(
				item.isCheck ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
