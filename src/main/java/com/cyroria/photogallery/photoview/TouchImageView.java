/*
 * Fits its picture, centred, whenever the drawable or the view size changes, and lets a pinch
 * scale it around the fingers. mScale tracks the zoom relative to the fitted size, and fit resets
 * it to 1.
 */
package com.cyroria.photogallery.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its picture fitted to the view; a pinch zooms it between 1x and 3x the fitted size.
 */
public class TouchImageView extends ImageView {
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private float mScale = 1f;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamps the combined zoom, then applies only the step from old to new.
						// Example: at mScale 2 a factor of 2 gives min(3, 4) = 3, so postScale by
						// 1.5.
						float next = Math.max(1f, Math.min(3f, mScale * detector.getScaleFactor()));
						mMatrix.postScale(next / mScale, next / mScale, detector.getFocusX(),
								detector.getFocusY());
						mScale = next;
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	// setImageBitmap comes here too
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the width is 0 and fit leaves an identity matrix, so fitting again here
		// places the picture once the size is known.
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the scale detector sees touches, so single-finger drags do not move the picture.
		return mScaleDetector.onTouchEvent(event);
	}

	/**
	 * Fits the whole picture in the view, centred, at zoom 1.
	 */
	private void fit() {
		mScale = 1f;
		mMatrix.reset();
		Drawable d = getDrawable();
		// The zero checks avoid dividing by zero when there is no layout yet or the drawable has
		// no intrinsic size.
		if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			// Example: a 400x300 picture in a 1000x500 view gets s = min(2.5, 1.667) = 1.667, so
			// it is 667x500 and is shifted right by about 167.
			float s = Math.min((float) getWidth() / d.getIntrinsicWidth(),
					(float) getHeight() / d.getIntrinsicHeight());
			mMatrix.setScale(s, s);
			mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2,
					(getHeight() - d.getIntrinsicHeight() * s) / 2);
		}
		setImageMatrix(mMatrix);
	}
}
