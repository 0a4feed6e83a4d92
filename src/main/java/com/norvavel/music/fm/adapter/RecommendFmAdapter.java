/*
 * Pages through a fixed list of RecommendAnthologyGridView pages in an endless loop. With more
 * than one page the count is Integer.MAX_VALUE, and each position wraps onto a page by modulo.
 * After notifyDataSetChanged, getItemPosition reports POSITION_NONE for a number of calls so the
 * pager rebuilds its pages.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvavel.music.fm.listview.RecommendAnthologyGridView;

import java.util.List;

public class RecommendFmAdapter extends PagerAdapter {
	private Context context;
	List<RecommendAnthologyGridView> mRecommendGridViews;
	private int mChildCount = 0;

	public RecommendFmAdapter(Context context,
			List<RecommendAnthologyGridView> mRecommendGridViews) {
		this.mRecommendGridViews = mRecommendGridViews;
		this.context = context;
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		// Positions wrap onto the list, e.g. with 3 pages, position 7 maps to page 1. One page
		// view serves many positions, so it is removed from the pager before it is added, because
		// a view can have only one parent.
		int position = arg1 % mRecommendGridViews.size();
		RecommendAnthologyGridView view = mRecommendGridViews.get(position);
		ViewPager pViewPager = ((ViewPager) arg0);
		pViewPager.removeView(view);
		pViewPager.addView(view, 0);
		return view;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Counts down from the value set in notifyDataSetChanged and returns POSITION_NONE until
		// the count reaches zero.
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		RecommendAnthologyGridView view = (RecommendAnthologyGridView) arg2;
		if (view != null) {
			((ViewPager) arg0).removeView(view);
		}
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		return (mRecommendGridViews.size() == 1 ? 1 : Integer.MAX_VALUE);
	}

	  @Override  
	    public boolean isViewFromObject(View arg0, Object arg1) {  
		  return (arg0 == (RecommendAnthologyGridView) (arg1));
	    }  

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}
	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}
}
