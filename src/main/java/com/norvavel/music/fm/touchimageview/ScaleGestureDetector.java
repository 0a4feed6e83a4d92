package com.norvavel.music.fm.touchimageview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The framework's pinch detector, whose listener is handed the focus point with each scale step.
 */
public class ScaleGestureDetector {
	private android.view.ScaleGestureDetector mDetector;

	public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
		mDetector = new android.view.ScaleGestureDetector(context, new android.view.ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(android.view.ScaleGestureDetector detector) {
				return listener.onScale(ScaleGestureDetector.this, detector.getFocusX(), detector.getFocusY());
			}

			@Override
			public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
				return listener.onScaleBegin(ScaleGestureDetector.this);
			}

			@Override
			public void onScaleEnd(android.view.ScaleGestureDetector detector) {
				listener.onScaleEnd(ScaleGestureDetector.this);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return mDetector.onTouchEvent(ev);
	}

	/**
	 * The span's change since the last scale step that returned true.
	 */
	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}

	public static class SimpleOnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector, float x, float y) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
