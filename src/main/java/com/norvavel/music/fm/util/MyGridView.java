/*
 * GridView subclass with only the XML-inflation constructor, so it behaves exactly like GridView.
 */
package com.norvavel.music.fm.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 明星页的网格。
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
