/*
 * Supplies a GridView, built from the container's own layout attributes, as the list inside
 * PullToRefreshBase.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 下拉刷新的网格。The layout's GridView attributes (numColumns, spacing) go to the inner grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// the layout's id stays the container's
		gridView.setId(View.NO_ID);
		return gridView;
	}
}
