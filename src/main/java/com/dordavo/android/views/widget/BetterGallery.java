/*
 * A plain Gallery with just the constructor that layout inflation uses.
 */
package com.dordavo.android.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A Gallery for layouts.
 */
public class BetterGallery extends Gallery {

	public BetterGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
