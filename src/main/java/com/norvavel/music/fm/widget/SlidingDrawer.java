/*
 * Stacks a content view above a handle and moves both by one offset, mHandleTop. Measuring gives
 * the handle its height and the content what remains. Layout puts the content's bottom and the
 * handle's top at mHandleTop, so at 0 the content lies above the view's top edge. Touches start
 * only on the handle: a tap animates the drawer open or shut, and a drag moves both views with the
 * finger, snapping to the nearer end on release. The children are looked up in onFinishInflate, so
 * both must exist when inflation ends.
 */
package com.norvavel.music.fm.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.norvavel.music.fm.R;

/**
 * 从顶部向下拉开的抽屉。Closed, only its handle shows, at the top; a tap on the handle or a drag
 * of it slides the content down into view, the handle then sitting below the content. The
 * layout names the two children with the handle and content attributes. Touches beside the
 * handle of a closed drawer go to the views under it.
 */
public class SlidingDrawer extends ViewGroup {
	private static final int ANIMATION_DURATION = 300;

	/**
	 * Resource ids from the layout attributes, or 0 when an attribute is absent.
	 */
	private int mHandleId;
	private int mContentId;
	private View mHandle;
	private View mContent;
	/**
	 * 0 when closed, the content's height when open.
	 */
	private int mHandleTop = 0;
	private boolean mTracking = false;
	/**
	 * Set once the finger passes the touch slop; a gesture that never sets it counts as a tap.
	 */
	private boolean mMoved;
	private float mDownY;
	/**
	 * mHandleTop at the down, so a drag adds the finger's travel to where the drawer started.
	 */
	private int mDownTop;
	private int mTouchSlop;

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer);
		mHandleId = a.getResourceId(R.styleable.SlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.SlidingDrawer_content, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		int contentSpace = Math.max(0, height - mHandle.getMeasuredHeight());
		// An unspecified height passes through so the content takes its natural height; otherwise
		// it gets at most the space left by the handle.
		measureChild(mContent, widthMeasureSpec, heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(contentSpace, MeasureSpec.AT_MOST));
		if (heightMode != MeasureSpec.EXACTLY) {
			// A drawer that is not exact is as tall as handle plus content: a 200 px content and a
			// 30 px handle give 230.
			height = mHandle.getMeasuredHeight() + mContent.getMeasuredHeight();
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// If the content got shorter, the stored offset is cut to its new height, so an open
		// drawer stays exactly open.
		mHandleTop = Math.min(mHandleTop, mContent.getMeasuredHeight());
		// Content spans from mHandleTop minus its height to mHandleTop, so when closed it sits at
		// negative y, outside the drawer.
		mContent.layout(0, mHandleTop - mContent.getMeasuredHeight(), mContent.getMeasuredWidth(), mHandleTop);
		mHandle.layout(0, mHandleTop, mHandle.getMeasuredWidth(), mHandleTop + mHandle.getMeasuredHeight());
	}

	private void moveHandle(int top) {
		// Clamped to 0 through the content height, so drags past either end stop there.
		top = Math.max(0, Math.min(top, mContent.getHeight()));
		// Offsetting moves both views by the change without a layout pass; mHandleTop keeps the
		// total for the next onLayout.
		mHandle.offsetTopAndBottom(top - mHandleTop);
		mContent.offsetTopAndBottom(top - mHandleTop);
		mHandleTop = top;
		invalidate();
	}

	private void animateHandle(int target) {
		// Each frame of the animation moves both views through moveHandle.
		ValueAnimator animator = ValueAnimator.ofInt(mHandleTop, target);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveHandle((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Rect rect = new Rect();
		mHandle.getHitRect(rect);
		// Takes only downs that land on the handle, so the handle's own children never see them;
		// all other gestures go to the children.
		return ev.getAction() == MotionEvent.ACTION_DOWN && rect.contains((int) ev.getX(), (int) ev.getY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Rect rect = new Rect();
			mHandle.getHitRect(rect);
			// A down off the handle returns false, and the rest of that gesture goes to the views
			// under the drawer.
			mTracking = rect.contains((int) ev.getX(), (int) ev.getY());
			mMoved = false;
			mDownY = ev.getY();
			mDownTop = mHandleTop;
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop, mMoved stays set, so later small moves still track the finger.
			if (mTracking && (mMoved || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
				mMoved = true;
				moveHandle(mDownTop + (int) (ev.getY() - mDownY));
			}
			return mTracking;
		default:
			if (mTracking) {
				mTracking = false;
				int contentHeight = mContent.getHeight();
				if (!mMoved) {
					// a tap opens a closed drawer and closes an open one
					animateHandle(mHandleTop == 0 ? contentHeight : 0);
				} else {
					// Snaps to the nearer end: with a 200 px content, a release at 120 opens and
					// one at 90 closes.
					animateHandle(mHandleTop > contentHeight / 2 ? contentHeight : 0);
				}
				return true;
			}
			return false;
		}
	}
}
