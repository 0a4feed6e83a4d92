/*
 * A ListView whose pull-down refresh and pull-up load-more live in an XListViewPull created in the
 * constructor. Each touch and scroll frame reaches that helper before ListView's own handling, and
 * the other public methods pass through to it.
 */
package com.norvavel.music.fm.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的列表。Its refresh header is the first header row.
 */
public class XListView extends ListView {
	private XListViewPull mPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new XListViewPull(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPull.onTouchEvent(ev);
		// The event always reaches ListView after the helper, so the list still scrolls while a
		// row is pulled.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// The helper advances its slide-back scroller here, once per frame.
		mPull.computeScroll();
		super.computeScroll();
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

	/**
	 * 显示已加载条数和总条数
	 */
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
	 * implements this interface to get refresh/load more event.
	 */
	public interface IXListViewListener {
		/**
		 * Called from the touch handler when a released pull has opened the header past its
		 * content height.
		 */
		public void onRefresh();

		/**
		 * Called on a release past the footer threshold or a click on the footer, at most once
		 * until stopLoadMore or re-enabling.
		 */
		public void onLoadMore();
	}

	/**
	 * A scroll listener that is also told while the header or footer slides back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}
}
