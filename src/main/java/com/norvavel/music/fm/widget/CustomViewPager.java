/*
 * ViewPager subclass with only the XML-inflation constructor; it adds nothing to ViewPager.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 播放页的页卡容器。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
