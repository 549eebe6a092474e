/*
 * Gives a JazzyViewPager page a plain FrameLayout to sit in, without behaviour of its own.
 */
package com.cyroria.photogallery.pager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that may wrap a page of a JazzyViewPager; the page is its first child.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
