/*
 * Shows the delete_dialog layout in the given theme; callers look up and fill its views after
 * construction.
 */
package com.cyroria.photogallery.dialog;

import android.app.Dialog;
import android.content.Context;

import com.cyroria.photogallery.R;

/** A dialog over layout delete_dialog: lines a1 to a4 and the button sure. */
public class MyDialog_delete extends Dialog {

	public MyDialog_delete(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.delete_dialog);
	}
}
