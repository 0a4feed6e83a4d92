/*
 * Stacks an XListViewHeader above a list that a subclass creates, inside a vertical LinearLayout.
 * onInterceptTouchEvent takes over a gesture once the finger moves down past the touch slop while
 * the list sits at its top. onTouchEvent then grows the header with the finger and decides on
 * release whether to refresh. mRefreshing blocks every pull from the start of a refresh until
 * onRefreshComplete.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.norvavel.music.fm.xlistview.XListViewHeader;

/**
 * 下拉刷新的容器：上面是刷新头，下面是可刷新的列表。A pull down while the list shows its top
 * opens the header; releasing it past the header's height calls onRefresh, and
 * onRefreshComplete closes it again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	/**
	 * the header follows the finger at 1/1.8 of its distance.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Created by createRefreshableView from this constructor, so that method runs before the
	 * subclass's own field initialisers.
	 */
	private T mRefreshableView;
	private XListViewHeader mHeaderView;
	private OnRefreshListener mOnRefreshListener;
	private int mTouchSlop;
	private float mDownY;
	private boolean mIsBeingDragged = false;
	private boolean mRefreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new XListViewHeader(context);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 hands the list all the space the header leaves, so the list
		// shrinks as the header opens.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		// Collapses the header at once, with no animation, and lets the next pull start.
		mRefreshing = false;
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		mHeaderView.setVisiableHeight(0);
	}

	/**
	 * The list shows its first row at its top, or has no rows.
	 */
	private boolean isReadyForPull() {
		return mRefreshableView.getChildCount() == 0 || (mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh every touch stays with the list, so it scrolls while the header stays
		// open.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move counts; an upward drag stays with the list and scrolls it.
			if (ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
				mIsBeingDragged = true;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the list, which gets a cancel, and
		// later moves arrive in onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// an empty list hands its touches straight here
			mDownY = ev.getY();
			// Claiming the down only at the top keeps the later moves here; otherwise the gesture
			// leaves this view.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			mIsBeingDragged = true;
			// Height comes from the total distance from the down point: a 90 px drag gives 50 px
			// of header. Moves above the down point go negative, and setVisiableHeight clamps them
			// to 0.
			mHeaderView.setVisiableHeight((int) ((ev.getY() - mDownY) / OFFSET_RADIO));
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
			return true;
		default:
			mIsBeingDragged = false;
			// On up or cancel, a pull past the content height refreshes and parks the header at
			// that height; a shorter pull closes it.
			if (mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()) {
				mRefreshing = true;
				mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
				mHeaderView.setVisiableHeight(mHeaderView.getContentHeight());
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				mHeaderView.setVisiableHeight(0);
			}
			return true;
		}
	}

	/**
	 * onRefresh is called when a released pull starts a refresh.
	 */
	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoading();
	}
}
