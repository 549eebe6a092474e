/*
 * Runs a ViewPager whose ZoomIn effect scales the two pages in sight during a swipe. The adapter
 * must call setObjectForPosition for each page it makes, because onPageScrolled finds the page
 * views through that map. Pages not in the map are left unscaled.
 */
package com.cyroria.photogallery.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.support.v4.view.ViewPager;

import java.util.HashMap;

/**
 * A ViewPager that animates its pages while a swipe runs, after the chosen TransitionEffect.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, ZoomIn
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	/**
	 * Entries are never removed, so a position keeps its last object until the adapter replaces
	 * it.
	 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * Remembers the page that the adapter made for this position.
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * The child that shows the page remembered for this position, or null.
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		for (int i = 0; i < getChildCount(); i++) {
			// Matches through the adapter's isViewFromObject, so this works whether or not a page
			// is wrapped in another view.
			if (o != null && getAdapter().isViewFromObject(getChildAt(i), o)) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.ZoomIn) {
			// offset 0: the swipe has ended and every page is at full size
			for (int i = 0; i < getChildCount(); i++) {
				// Resets every child first, so a page that has left sight does not keep a stale
				// scale.
				zoom(getChildAt(i), 1);
			}
			if (offset > 0) {
				// position is the left one of the two pages in sight: the page leaving shrinks
				// and the page coming grows
				zoom(findViewFromObject(position), 1 - offset);
				zoom(findViewFromObject(position + 1), offset);
			}
		}
		// The super call comes after the scaling, so scroll listeners see the pages already
		// scaled.
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * Scales the page by how much of it is in sight, from 0.5 (none) to 1 (all).
	 */
	private void zoom(View page, float visible) {
		if (page != null) {
			page.setScaleX(0.5f + 0.5f * visible);
			page.setScaleY(0.5f + 0.5f * visible);
		}
	}
}
