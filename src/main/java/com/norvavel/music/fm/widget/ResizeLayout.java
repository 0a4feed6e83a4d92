/*
 * A LinearLayout that reports every size change, with new and old width and height, to one
 * listener.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 报告尺寸变化的布局，例如软键盘弹出时变矮。
 */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			// Called after layout on every size change, including the first, when old width and
			// height are 0.
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}
}
