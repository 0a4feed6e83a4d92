/*
 * Adds pull-down refresh and pull-up load-more to an ExpandableListView. Each touch and scroll
 * frame goes first to an XListViewPull, which owns the added header and footer rows and calls the
 * listener. The public methods pass straight through to it.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.norvavel.music.fm.xlistview.XListView;
import com.norvavel.music.fm.xlistview.XListViewPull;

/**
 * ExpandableListView with the XListView pull: pull down refreshes, pull up at the end loads more.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {
	private XListViewPull mPull;

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The helper adds its header and footer rows now, so they come before any adapter the
		// caller sets.
		mPull = new XListViewPull(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper sees each event first to size its rows; the list then scrolls as usual.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Advances the header or footer slide-back on each frame.
		mPull.computeScroll();
		super.computeScroll();
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mPull.setRefreshTime(time);
	}

	public void refreshHasLoadInfo(int count, int total) {
		mPull.refreshHasLoadInfo(count, total);
	}

	public void hideHasLoadInfo() {
		mPull.hideHasLoadInfo();
	}

	public void setXListViewListener(IXListViewListener l) {
		mPull.setListener(l);
	}

	/**
	 * Same callbacks as XListView's listener, named through this class.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
