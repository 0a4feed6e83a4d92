/*
 * Lays out every adapter row side by side in one strip and scrolls by shifting all the children,
 * keeping one child per row at all times. A new adapter or a data notification sets mDataChanged
 * and requests layout; onMeasure then rebuilds the children, onLayout places them at their running
 * x minus mScrollX and sets mMaxX, and scrollToX keeps the offset within 0..mMaxX. Touches reach
 * the children first and then a GestureDetector that handles drags, Scroller-driven flings and
 * taps.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的视图从左到右排开，手指拖动或甩动横向滚动，点击报告所在位置。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Starts true so that the first measure builds the children without waiting for a change
	 * notification.
	 */
	private boolean mDataChanged = true;
	/**
	 * Pixels of the strip lying left of the view; 0 puts the first row at the left edge.
	 */
	private int mScrollX = 0;
	/**
	 * Largest allowed mScrollX, set in onLayout and never below 0.
	 */
	private int mMaxX = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the left edge; onChanged then forces a rebuild and relayout.
		mScrollX = 0;
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * One child per adapter row, each handed its old view to reuse.
	 */
	private void fillChildren() {
		// A null adapter gives a count of 0, so every child is removed.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		// The in-layout variants are used because this runs inside onMeasure, where a new layout
		// request must not be triggered.
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			// The old child at the same index is offered for reuse; rows past the old child count
			// get null.
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Only a positive fixed width is used exactly; WRAP_CONTENT and MATCH_PARENT are
			// negative, so both measure unconstrained and the child takes its natural width.
			int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
							: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			child.measure(widthSpec, heightSpec);
			childHeight = Math.max(childHeight, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			// With AT_MOST 200 and a tallest child of 150 the height is 150, with UNSPECIFIED it
			// is the tallest child, and EXACTLY keeps the given size.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, childHeight) : childHeight;
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Widths 100 and 100 at mScrollX 30 land at -30 and 70.
			child.layout(x - mScrollX, 0, x - mScrollX + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Children 500 wide in a 320 view give mMaxX 180; if the data shrinks, a stale mScrollX is
		// pulled back to the new maximum.
		mMaxX = Math.max(0, x - getWidth());
		if (mScrollX > mMaxX) {
			scrollToX(mMaxX);
		}
	}

	/**
	 * Moves the rows so that the given distance of them lies left of the view, within 0 and the
	 * rows' width past the view's.
	 */
	private void scrollToX(int x) {
		x = Math.max(0, Math.min(x, mMaxX));
		// Children are moved by the difference rather than laid out again, so scrolling from 30 to
		// 50 shifts every child 20 px left.
		int dx = mScrollX - x;
		mScrollX = x;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame applies the Scroller's current x and requests another
		// frame, until computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, so their own clicks still work; the detector sees every
		// event, and because onDown returns true the gesture stays with this view.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	private GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// a horizontal drag is this list's, not a vertical parent's
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the new x, so dragging the finger left is positive
			// and shows later rows.
			scrollToX(mScrollX + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a rightward fling must lower mScrollX; the Scroller
			// bounds the result to 0..mMaxX.
			mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Hit rects are in this view's coordinates, already shifted by scrolling, and the
				// child index equals the adapter position because there is exactly one child per
				// row.
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
