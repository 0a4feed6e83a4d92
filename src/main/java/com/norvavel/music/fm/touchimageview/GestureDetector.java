package com.norvavel.music.fm.touchimageview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The framework's gesture detector, whose listener is also told when the finger lifts (onUp).
 */
public class GestureDetector {
	private android.view.GestureDetector mDetector;
	private SimpleOnGestureListener mListener;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		mDetector = new android.view.GestureDetector(context, listener);
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			handled |= mListener.onUp(ev);
		}
		return handled;
	}

	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}
}
