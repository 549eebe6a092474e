/*
 * Stand-in for the JazzyListView library's JazzyGridView, which no registry serves: a GridView
 * that animates each item as it scrolls into view, with the effects the app names
 * (0 none, 1 grow, 8 helix).
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class JazzyGridView extends GridView implements AbsListView.OnScrollListener {
	public static final int STANDARD = 0;
	public static final int GROW = 1;
	public static final int HELIX = 8;

	private int mEffect = STANDARD;
	private int mFirstVisible = -1;
	private int mLastVisible = -1;

	public JazzyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An app call to setOnScrollListener replaces this listener and ends the animations here,
		// unlike the library, which passes scroll events on to that listener too.
		super.setOnScrollListener(this);
	}

	public void setTransitionEffect(int effect) {
		mEffect = effect;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		if (mFirstVisible != -1 && mEffect != STANDARD) {
			// only the items that came into view since the last scroll are animated
			for (int position = firstVisibleItem; position <= lastVisibleItem; position++) {
				if (position < mFirstVisible || position > mLastVisible) {
					animate(getChildAt(position - firstVisibleItem), position < mFirstVisible);
				}
			}
		}
		mFirstVisible = firstVisibleItem;
		mLastVisible = lastVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void animate(View item, boolean scrollingUp) {
		if (item == null) {
			return;
		}
		if (mEffect == GROW) {
			item.setScaleX(0.01f);
			item.setScaleY(0.01f);
			item.animate().scaleX(1f).scaleY(1f).setDuration(600);
		} else if (mEffect == HELIX) {
			item.setRotationY(scrollingUp ? -180f : 180f);
			item.animate().rotationY(0f).setDuration(600);
		}
	}
}
