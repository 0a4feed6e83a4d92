package com.norvavel.music.fm.touchimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片。The bitmap is first fitted into the view (the base matrix, whose scale
 * against the bitmap's own pixels is mBaseZoom); zoom and pan go on top of that (the
 * supplementary matrix, whose scale getScale() reports: 1 is the fitted size).
 */
public class ImageViewTouch extends ImageView {
	private static final float ZOOM_STEP = 1.25f;

	public RotateBitmap mBitmapDisplayed = new RotateBitmap();
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 3f;
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mSuppMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	private float[] mMatrixValues = new float[9];

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap fitted into the view; resetSupp also drops the zoom and pan.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageBitmap(bitmap);
		mBitmapDisplayed.setBitmap(bitmap);
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setBaseMatrix();
	}

	/**
	 * Fits the bitmap into the view, centred. The most zoom is three times the bitmap's own
	 * pixels, and at least three times the fitted size.
	 */
	private void setBaseMatrix() {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		mBaseMatrix.reset();
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			mBaseZoom = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			mMaxZoom = Math.max(3f, 3f / mBaseZoom);
			mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
			mBaseMatrix.postTranslate((getWidth() - bitmap.getWidth() * mBaseZoom) / 2,
					(getHeight() - bitmap.getHeight() * mBaseZoom) / 2);
		}
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			setBaseMatrix();
		}
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to the scale around the given point of the view, leaving the image where that puts it.
	 */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		zoomToNoCenter(scale, centerX, centerY);
	}

	/**
	 * Plays a scale of the view from one factor to the other around the point, e.g. an overshoot
	 * settling back to the zoom already set.
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, centerX, centerY);
		animation.setDuration(300);
		startAnimation(animation);
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomToPoint(float scale, float pointX, float pointY) {
		zoomToNoCenter(scale, pointX, pointY);
		center(true, true);
	}

	public void zoomIn() {
		zoomTo(Math.min(mMaxZoom, getScale() * ZOOM_STEP));
	}

	public void zoomOut() {
		zoomTo(Math.max(mMinZoom, getScale() / ZOOM_STEP));
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * An image smaller than the view is centred on that axis; a larger one is moved so that no
	 * gap shows at its edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		panBy(horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0,
				vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0);
	}

	private static float centerDelta(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Drops the image; recycling the bitmap is the caller's.
	 */
	public void clear() {
		setImageDrawable(null);
		mBitmapDisplayed.setBitmap(null);
	}
}
