/*
 * The refresh row above a list. A container whose height is the visible part of the pull holds the
 * hint text, a progress bar and the last refresh time. Callers set the height as the finger moves
 * and the state as the height passes the content height. setState rewrites the hint and progress
 * bar only when the state changes.
 */
package com.norvavel.music.fm.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvavel.music.fm.R;

/**
 * 下拉刷新的头部：提示、进度和上次更新时间。只露出拉下来的高度。
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	/**
	 * setState compares against this to skip repeated calls.
	 */
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// The container starts closed; the content keeps its own height at the container's bottom.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		// Found from this view, which searches the container added just above.
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
	}

	public void setState(int state) {
		if (state == mState)
			return;
		// Progress shows only while refreshing; ready and normal differ only in hint text.
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
		}
		mState = state;
	}

	public int getState() {
		return mState;
	}

	/**
	 * Height of the hint content, the pull needed before a release refreshes.
	 */
	public int getContentHeight() {
		// Reads the layout-params height rather than a measured one, so it needs no layout pass
		// first.
		return mContent.getLayoutParams().height;
	}

	public void setVisiableHeight(int height) {
		// Negative heights, as from a finger moved back above where it started, collapse to 0.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		// New params request a layout, so the row changes size in the list on the next pass.
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}

	public void setRefreshTime(String time) {
		// The time string fills the placeholder of the format resource.
		mTimeTextView.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}
}
