/*
 * A TextView that always reports itself as focused, so marquee scrolling, which TextView runs for
 * focused views, keeps going without real focus.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * 防止文字滚动到一半出现省略号
	 * 
	 * @see android.widget.TextView#isFocused()
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

}
