/*
 * A PinnedHeaderListView that also gets XListViewPull's pull-down refresh and pull-up load-more.
 * Each touch and scroll frame goes to the helper first, and the list remembers its last scroll
 * state.
 */
package com.norvavel.music.fm.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.norvavel.music.fm.widget.PinnedHeaderListView;

/**
 * 聊天列表：PinnedHeaderListView 加上 XListView 的下拉刷新和上拉加载更多。
 */
public class CombinationListView extends PinnedHeaderListView {
	private XListViewPull mPull;
	/**
	 * Last state from onScrollStateChanged; starts idle.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	public CombinationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new XListViewPull(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper only resizes its rows; super still scrolls the list, which drives pinning
		// through onScroll.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		mPull.computeScroll();
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		super.onScrollStateChanged(view, scrollState);
	}

	/**
	 * True while the user drags or flings the list.
	 */
	public boolean isScrolling() {
		// Both touch scrolling and flinging count.
		return mScrollState != SCROLL_STATE_IDLE;
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mPull.setRefreshTime(time);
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
