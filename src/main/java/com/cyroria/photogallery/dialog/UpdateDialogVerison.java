/*
 * Shows dialog_version with a title and a text. Both buttons report to one listener, which tells
 * them apart by view id. The setters only work after construction, since the text views are found
 * in the constructor.
 */
package com.cyroria.photogallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyroria.photogallery.R;

/**
 * 新版本提示对话框，两个按键都交给 listener 处理
 */
public class UpdateDialogVerison extends Dialog {
	private TextView tvTitle;
	private TextView tvContent;

	public UpdateDialogVerison(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		setContentView(R.layout.dialog_version);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		// Any dismissing of the dialog is left to the listener; the buttons do nothing else.
		findViewById(R.id.btnCancelversion).setOnClickListener(listener);
		findViewById(R.id.btnEnterversion).setOnClickListener(listener);
	}

	public void setTvTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTvContent(String content) {
		tvContent.setText(content);
	}
}
