/*
 * TextView whose marquee keeps scrolling. It always reports being focused and ignores focus
 * changes, because TextView only runs a marquee while focused or selected.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns true regardless of real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	// 忽略焦点变化，使跑马灯一直滚动
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
	}

}
