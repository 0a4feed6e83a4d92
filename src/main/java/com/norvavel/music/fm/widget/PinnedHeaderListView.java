/*
 * Draws the section header of the topmost visible row over the rows, so it stays at the top while
 * its section scrolls. The view listens to its own scrolling. Each onScroll finds the section of
 * the first adapter row, asks the SectionedBaseAdapter for that section's header view, and
 * measures and lays it out at the list's inner width. It also records how far the next section's
 * header pushes it up. dispatchDraw then paints that header over the children, shifted by the
 * offset, with mCurrentHeader as the state the two share.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of a SectionedBaseAdapter that keeps the header of the section at its top pinned above
 * the rows, pushed up by the next section's header as it arrives.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header drawn over the rows, or null while nothing is pinned; it goes back to the adapter as
	 * convertView while the top section stays the same.
	 */
	private View mCurrentHeader;
	private int mCurrentSection = -1;
	/**
	 * Vertical shift of the pinned header, zero or negative: a 40 px header with the next header's
	 * top at 25 gives -15.
	 */
	private float mHeaderOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list reports its own scrolling here; a later setOnScrollListener call replaces this,
		// as AbsListView holds a single scroll listener.
		super.setOnScrollListener(this);
	}

	private SectionedBaseAdapter getSectionedAdapter() {
		// ListView wraps the adapter in a HeaderViewListAdapter once header or footer rows exist,
		// as with the pull rows of CombinationListView.
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		SectionedBaseAdapter adapter = getSectionedAdapter();
		// Rows before the adapter's (the list's own header rows) pin nothing.
		int position = firstVisibleItem - getHeaderViewsCount();
		if (adapter == null || position < 0 || position >= adapter.getCount() || visibleItemCount == 0) {
			mCurrentHeader = null;
			return;
		}
		int section = adapter.getSectionForPosition(position);
		// The old view goes back only for the same section, so the adapter can rebind it; a new
		// section gets null and needs a fresh view.
		mCurrentHeader = adapter.getSectionHeaderView(section, section == mCurrentSection ? mCurrentHeader : null, this);
		mCurrentSection = section;
		if (mCurrentHeader == null) {
			return;
		}
		// The header is not a child, so it is measured here to the width inside the padding, with
		// height left free.
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mCurrentHeader.measure(widthSpec, heightSpec);
		mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
		mHeaderOffset = 0;
		// The next section's header pushes the pinned one up as it reaches it.
		if (position + 1 < adapter.getCount() && adapter.isSectionHeader(position + 1) && getChildCount() > 1) {
			// Child 1 holds adapter position + 1, the next section's header row when the check
			// above passes.
			int nextTop = getChildAt(1).getTop();
			if (nextTop < mCurrentHeader.getMeasuredHeight()) {
				mHeaderOffset = nextTop - mCurrentHeader.getMeasuredHeight();
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCurrentHeader != null) {
			int saveCount = canvas.save();
			// Shifted right by the left padding to line up with the rows, and up by the push
			// offset.
			canvas.translate(getPaddingLeft(), mHeaderOffset);
			mCurrentHeader.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
