/*
 * Adds a refresh header and a load-more footer to any ListView and drives both from the list's
 * touch events. A move near the top grows the header, and a move at the end grows the footer's
 * bottom margin, each by the finger's travel divided by 1.8. On release, a long enough pull calls
 * onRefresh or onLoadMore, and a Scroller slides the row back. The list must call computeScroll
 * each frame to apply the slide and stopRefresh or stopLoadMore to end a request; mPullRefreshing
 * and mPullLoading allow one running request of each kind.
 */
package com.norvavel.music.fm.xlistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新、上拉加载更多，XListView、CombinationListView 和 PullToRefreshExpandableListView 共用。
 * The list hands it its touches and scroll frames; it sizes the header and footer rows it added
 * to the list and calls the listener.
 */
public class XListViewPull {
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	/**
	 * at bottom, a pull of more than this many pixels loads more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * header and footer follow the finger at 1/1.8 of its distance.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	private ListView mListView;
	private Scroller mScroller;
	/**
	 * Which row the running Scroller animates; one scroller serves both, so a new slide takes over
	 * from the other.
	 */
	private int mScrollBack;
	/**
	 * -1 between gestures; the first event then seeds it, so the first delta is 0 even when no
	 * down was seen.
	 */
	private float mLastY = -1;
	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private XListView.IXListViewListener mListener;
	private boolean mPullRefreshing = false;
	/**
	 * Off until setPullLoadEnable(true); while off, the footer margin still stretches but nothing
	 * loads.
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListViewPull(ListView listView) {
		Context context = listView.getContext();
		mListView = listView;
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		mFooterView = new XListViewFooter(context);
		// The refresh header is the list's first header row, so item positions start at 1.
		listView.addHeaderView(mHeaderView);
		listView.addFooterView(mFooterView);
		// The footer starts collapsed, matching load-more being off.
		mFooterView.hide();
	}

	public void setListener(XListView.IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears a load in progress, so the next pull or click can load again.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// both "pull up" and "click" load more
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// With the flag cleared, the header slides fully closed.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.setRefreshTime(time);
	}

	public void refreshHasLoadInfo(int count, int total) {
		mFooterView.setListPageMsg(String.valueOf(count), String.valueOf(total));
	}

	/**
	 * Callers hide it from their load-more worker thread, so the change is posted to the UI thread.
	 */
	public void hideHasLoadInfo() {
		mFooterView.post(new Runnable() {
			@Override
			public void run() {
				mFooterView.hideListPageMsg();
			}
		});
	}

	public void onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Each event adds only its own move: 36 px down adds 20 px of header.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Position 0 is the refresh header row itself, so this means the header row is on
			// screen.
			if (mListView.getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the top is showing and the header is out or pulled down
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mListView.getLastVisiblePosition() == mListView.getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// the end is showing and pulled up
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// up, cancel: a long enough pull refreshes or loads more, then the row slides back
			mLastY = -1;
			// The flag is set before resetHeaderHeight, so it parks the header at its content
			// height instead of closing it.
			if (mHeaderView.getVisiableHeight() > 0) {
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mFooterView.getBottomMargin() > 0) {
				// A margin of 50 px or less, or load-more off, just slides back without loading.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
	}

	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// Only the y value is used; it runs from the current height to the target.
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			// The redraw makes the list call computeScroll again on the next frame, until the
			// scroller finishes.
			mListView.postInvalidate();
		}
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates toward zero, so a move that adds under 1 px leaves the height
		// unchanged.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at its top, so the growing header pushes the rows down.
		mListView.setSelection(0);
	}

	/**
	 * Slides the header closed, or back to its full height while refreshing.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Nothing to do when the header is closed, or when it is refreshing and not pulled past
		// its parking height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderView.getContentHeight())) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// Pulled to 150 while refreshing with a content height of 60, it slides from 150 by -90
		// over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		mListView.invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// The state is left alone while loading, so the footer keeps showing progress.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		mScrollBack = SCROLLBACK_FOOTER;
		// Always slides the margin to 0, even during a load.
		mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
		mListView.invalidate();
	}

	private void startLoadMore() {
		// A pull and a click can both reach here; only the first starts a load until stopLoadMore
		// or re-enabling clears the flag.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}
}
