/*
 * The load-more row at the end of a list. Its content area has a bottom margin that grows as the
 * user pulls up, a hint text that follows the state, a progress bar shown while loading, and an
 * optional loaded-of-total message. hide and show set the content's height to zero or back to
 * wrap, so the row stays in the list but takes no space while loading is off.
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
 * 加载更多的尾部。状态 0 查看更多，1 松开载入，2 加载中；上拉时增大底部间距。
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private TextView mListMsgView;

	public XListViewFooter(Context context) {
		super(context);
		// Inflated without a parent and added with its own params, so it takes match-parent width
		// and wrap height.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		mListMsgView = (TextView) moreView.findViewById(R.id.xlistview_footer_list_msg_textview);
	}

	public void setState(int state) {
		// Loading swaps the hint for the progress bar; normal and ready both show the hint, each
		// with its own text.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int height) {
		// A negative margin is ignored, and the last value stays.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/**
	 * Shows how many rows are loaded out of the total, e.g. "已加载5条，共12条".
	 */
	public void setListPageMsg(String loaded, String total) {
		// The two counts fill the placeholders of the format resource.
		mListMsgView.setText(getContext().getString(R.string.xlistview_footer_list_page_info, loaded, total));
		mListMsgView.setVisibility(View.VISIBLE);
	}

	/**
	 * Package-private; XListViewPull calls it from a posted runnable.
	 */
	void hideListPageMsg() {
		mListMsgView.setVisibility(View.GONE);
	}

	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Zero height keeps the row in the list while showing none of it.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
