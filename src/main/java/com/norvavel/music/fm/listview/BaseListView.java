/*
 * Shows a self-loading list: a ListView whose empty view covers the first load and whose footer
 * covers later ones, each switched between loading, failed and empty states. Subclasses supply
 * getData, which fills mDataList on a background thread, and setAdapter, which must assign
 * mAdapter. BaseAsyncTask runs each load, and whether mAdapter is null decides everywhere whether
 * the empty view or the footer is updated.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;

import java.util.List;

public abstract class BaseListView<DataT>
extends RelativeLayout {
	Context mContext;
	private LayoutInflater mInflater;
	private View mEmptyView;
	private View mFooterView;
	ProgressBar gvEmptyLoading;
	ProgressBar gvFooterLoading;
	ListView mListView;
	BaseAdapter mAdapter;
	List<DataT> mDataList;
	/**
	 * The load last started; the reload listener checks its isBusying flag so a tap during a load
	 * does not start a second one.
	 */
	BaseAsyncTask asyncTask;
	private String strLoading;
	private String strLoadingFail;
	private String strLoadingEmpty;
	/**
	 * Disables the tapped view at once to block repeat taps; only a later state 2 or 3 from
	 * setEmptyViewState or setFooterViewState enables it again.
	 */
	OnClickListener reloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			if (asyncTask == null || !asyncTask.isBusying) {
				asyncTask = new BaseAsyncTask();
				asyncTask
				.execute(new String[0]);
			}
		}
	};

	/**
	 * Starts the first load right away, so getData then runs on a background thread.
	 */
	public BaseListView(Context context) {
		super(context);
		this.mContext = context;
		init();
		asyncTask = new BaseAsyncTask();
		asyncTask.execute(new String[0]);
	}

	/**
	 * Uses the given list and starts no load; call setView to show it.
	 */
	public BaseListView(Context context, List<DataT> data) {
		super(context);
		this.mContext = context;
		init();
		mDataList = data;
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		// Inflates the base layout into this view, so lv_content and empty_view must be found
		// among its children.
		mInflater.inflate(
				R.layout.base, this);
		mListView = ((ListView) findViewById(R.id.lv_content));
		mListView.setCacheColorHint(0);
		mListView
		.setSelector(R.drawable.pp_sb_cur_progress_bg);
		mListView.setDivider(getResources()
				.getDrawable(
						R.drawable.adapter_divider));

		mListView.setFocusableInTouchMode(false);

		mEmptyView = findViewById(R.id.empty_view);
		// The ListView shows mEmptyView by itself whenever its adapter is missing or empty.
		mListView.setEmptyView(mEmptyView);
		gvEmptyLoading = ((ProgressBar) mEmptyView
				.findViewById(R.id.progressBar));
		gvEmptyLoading.setVisibility(View.VISIBLE);
		mEmptyView.setOnClickListener(reloadClickListener);

		mFooterView = mInflater.inflate(
				R.layout.list_footer, null);
		gvFooterLoading = ((ProgressBar) mEmptyView
				.findViewById(R.id.progressBar));
		gvFooterLoading.setVisibility(View.VISIBLE);
		mListView.addFooterView(mFooterView);

		// Empty texts make setEmptyViewState fall back to its string resources until
		// setLoadingInfo supplies others.
		strLoading = "";
		strLoadingFail = "";
		strLoadingEmpty = "";
	}

	public void RemoveDivider() {
		mListView.setDivider(null);
	}

	protected abstract void getData();

	protected abstract void setAdapter();

	/**
	 * State 1 shows the spinner and blocks taps; 2 (failed) and 3 (empty) hide the spinner and
	 * make a tap reload; any other value changes nothing.
	 */
	void setEmptyViewState(int state) {
		switch (state) {
		case 1:// 数据读取中
			this.mEmptyView.setVisibility(View.VISIBLE);
			gvEmptyLoading.setVisibility(View.VISIBLE);

			TextView tv = (TextView) mEmptyView
					.findViewById(R.id.tv_info_default);
			if (!TextUtils.isEmpty(this.strLoading))
				tv.setText(strLoading);
			else
				tv.setText(R.string.list_empty_loading);

			mEmptyView.setOnClickListener(null);
			mEmptyView.setEnabled(false);
			break;
		case 2:// 读取失败
			this.mEmptyView.setVisibility(View.VISIBLE);
			gvEmptyLoading.setVisibility(8);

			tv = (TextView) mEmptyView
					.findViewById(R.id.tv_info_default);
			if (!TextUtils.isEmpty(this.strLoadingFail))
				tv.setText(strLoadingFail);
			else
				tv.setText(R.string.list_empty_load_more);

			mEmptyView.setOnClickListener(reloadClickListener);
			mEmptyView.setEnabled(true);
			break;
		case 3:// 数据为空
			// Hides the view with INVISIBLE; this state is also set right after the adapter is
			// attached, to hide the view once data exist.
			this.mEmptyView.setVisibility(View.INVISIBLE);
			gvEmptyLoading.setVisibility(8);

			tv = (TextView) mEmptyView
					.findViewById(R.id.tv_info_default);
			if (!TextUtils.isEmpty(this.strLoadingEmpty))
				tv.setText(strLoadingEmpty);
			else
				tv.setText(R.string.list_empty_empty);

			mEmptyView.setOnClickListener(reloadClickListener);
			mEmptyView.setEnabled(true);
			break;
		}
	}

	/**
	 * Same states for the footer, plus 4, which detaches it; removal is skipped when the list has
	 * no footers.
	 */
	void setFooterViewState(int state) {
		switch (state) {
		case 1:// 正在读取更多
			mFooterView.setVisibility(View.VISIBLE);
			gvFooterLoading.setVisibility(View.VISIBLE);
			((TextView) mFooterView.findViewById(R.id.tv_info_default))
			.setText(R.string.list_footer_loading);
			mFooterView.setOnClickListener(null);
			mFooterView.setEnabled(false);
			break;
		case 2:// 读取更多
			mFooterView.setVisibility(View.VISIBLE);
			gvFooterLoading.setVisibility(View.GONE);
			((TextView) mFooterView.findViewById(R.id.tv_info_default))
			.setText(R.string.list_footer_load_more);
			// Load more reruns BaseAsyncTask, which calls getData again; whether items are
			// appended is up to getData.
			mFooterView.setOnClickListener(reloadClickListener);
			mFooterView.setEnabled(true);
			break;
		case 3:// 后续数据为空
			mFooterView.setVisibility(View.VISIBLE);
			gvFooterLoading.setVisibility(View.GONE);
			((TextView) mFooterView.findViewById(R.id.tv_info_default))
			.setText(R.string.list_footer_empty);
			mFooterView.setOnClickListener(reloadClickListener);
			mFooterView.setEnabled(true);
			break;
		case 4:// 移除mFooterView
			if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(mFooterView);
			}
			break;
		}
	}

	public void setListViewBackgroundColor(int color) {
		mListView.setBackgroundColor(color);
	}

	public void setListViewDivider(int resId) {
		mListView.setDivider(getResources().getDrawable(resId));
	}

	public void setListViewTopView(View v) {
		mListView.addHeaderView(v);
	}

	public void setLoadingInfo(String strLoading, String strLoadingFail, String strLoadingEmpty) {
		this.strLoading = strLoading;
		this.strLoadingFail = strLoadingFail;
		this.strLoadingEmpty = strLoadingEmpty;
	}

	/**
	 * Applies a caller-filled mDataList by the same rules as a finished load, without a failure
	 * case. E.g. 5 items and no adapter: setAdapter, attach it, drop the footer, hide the empty
	 * view; a later call only runs notifyDataSetChanged.
	 */
	public void setView() {
		if (mDataList == null || mDataList.size() == 0) {
			if (mAdapter == null) {
				setEmptyViewState(3);
			} else {
				setFooterViewState(3);
			}
		} else {
			if (mAdapter == null) {
				setAdapter();
				mListView.setAdapter(mAdapter);
				this.setFooterViewState(4);
				this.setEmptyViewState(3);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each load uses a fresh instance, so isFailed from an earlier load never carries over;
	 * isBusying is true from onPreExecute until onPostExecute ends.
	 */
	class BaseAsyncTask extends AsyncTask<String, Object, List<DataT>> {
		public boolean isBusying;
		private boolean isFailed;

		@Override
		protected List<DataT> doInBackground(String... args) {
			// getData runs off the main thread and must fill mDataList. The null result is
			// ignored, because onPostExecute reads mDataList. Exceptions are printed and
			// mark the load as failed.
			isBusying = true;
			try {
				Thread.sleep(100L);
				getData();
			} catch (Exception e) {
				e.printStackTrace();
				isFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<DataT> result) {
			super.onPostExecute(result);
			// A failure wins even when mDataList already holds items.
			if (isFailed) {
				if (mAdapter == null) {
					setEmptyViewState(2);
				} else {
					setFooterViewState(2);
				}
			} else if (mDataList == null || mDataList.size() == 0) {
				if (mAdapter == null) {
					setEmptyViewState(3);
				} else {
					setFooterViewState(3);
				}
			} else {
				if (mAdapter == null) {
					setAdapter();
					mListView.setAdapter(mAdapter);
					setFooterViewState(4);
					setEmptyViewState(3);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
			isBusying = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no adapter nothing is listed yet, so the empty view shows the spinner;
			// otherwise the footer does.
			if (mAdapter == null) {
				setEmptyViewState(1);
			} else {
				setFooterViewState(1);
			}
			isBusying = true;
		}

	}

}
