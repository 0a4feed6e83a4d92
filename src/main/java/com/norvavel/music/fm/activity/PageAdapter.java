/*
 * Adapts a fixed list of ready-made views to a ViewPager. A position's view is added to the pager
 * when needed and removed when dropped. The view itself is the page's key object, compared by
 * identity.
 */
package com.norvavel.music.fm.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages that are ready-made views, one per position.
 */
public class PageAdapter extends PagerAdapter {
	private List<View> mListViews;

	public PageAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
