/*
 * Shows dialog_version2 with an image, a title and a text. Both buttons report to the one listener
 * passed in, which tells them apart by view id. setImgIcon loads the image over the network
 * without blocking the caller.
 */
package com.cyroria.photogallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.photogallery.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 推广对话框：图片、标题、描述，两个按键都交给 listener 处理
 */
public class UpdateDialogVerison2 extends Dialog {
	private ImageView imgIcon;
	private TextView tvTitle;
	private TextView tvContent;

	public UpdateDialogVerison2(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		setContentView(R.layout.dialog_version2);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		findViewById(R.id.btnCancelversion2).setOnClickListener(listener);
		findViewById(R.id.btnEnterversion2).setOnClickListener(listener);
	}

	public void setTvTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTvContent(String content) {
		tvContent.setText(content);
	}

	/**
	 * 在子线程下载图片，回到主线程显示
	 */
	public void setImgIcon(final String url) {
		// A new thread per call; two quick calls race, and whichever finishes last sets the image.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					// decodeStream returns null for data it cannot decode, which leaves the
					// ImageView empty.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Views may only be touched on the main thread, so the bitmap is handed to the
					// main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							imgIcon.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
