/*
 * Builds a paged list of FM stations of one type, made of a ListView, a loading animation and a
 * no-data label. getData, or a tap on the no-data label, runs a first-load task when no rows are
 * shown. That task queries one page through Interactive, appends it into mPage, advances the page
 * number and builds an FmAdapter over mPage's list, adding a loading footer when more pages
 * remain. Stopping a scroll with the footer visible starts a next-page task, which appends to that
 * same list, calls notifyDataSetChanged and removes the footer once the total is reached. Each
 * task's isBusying flag stops a second copy of that task from starting while one runs.
 */
package com.dordavo.android.act;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.GifView;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.R;

public class FmItem extends LinearLayout implements AbsListView.OnScrollListener {
	Context context;
	FmItemAsyncTask mAsyncTask;
	FmItemNextAsyncTask mNextAsyncTask;
	ListView mListView;
	GifView gvLoading;
	TextView tvNoData;
	FmAdapter mAdapter;
	View mFooterView;
	LayoutInflater mInflater;
	/**
	 * Index of the last row on screen after the latest scroll; when it equals the adapter's count,
	 * the footer row, which sits just after the data rows, is the one visible.
	 */
	int mLastItem;
	Page<Fm> mPage = new Page<Fm>();
	int mType;

	public FmItem(Context context, int type) {
		super(context, null);
		mLastItem = 0;
		this.context = context;
		mType = type;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.fm_item, this);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnScrollListener(this);

		gvLoading = (GifView) findViewById(R.id.gv_loading);
		gvLoading.setGifImage(R.drawable.main_loading);
		gvLoading.setGifImageType(GifView.GifImageType.COVER);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		tvNoData.setOnClickListener(noDataClickListener);
	}

	View.OnClickListener noDataClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mAdapter == null || mAdapter.getCount() == 0)
				if (mAsyncTask == null || !mAsyncTask.isBusying) {
					mAsyncTask = new FmItemAsyncTask();
					mAsyncTask.execute();
				}
		}
	};

	/**
	 * Does nothing when rows are already shown or a first-load task is running. isBusying is set
	 * in onPreExecute during execute, so two quick calls start only one task.
	 */
	public void getData() {
		if (mAdapter == null || mAdapter.getCount() == 0)
			if (mAsyncTask == null || !mAsyncTask.isBusying) {
				mAsyncTask = new FmItemAsyncTask();
				mAsyncTask.execute();
			}
	}

	class FmItemAsyncTask extends AsyncTask<String, Object, Page<Fm>> {

		public boolean isBusying;

		@Override
		protected Page<Fm> doInBackground(String... params) {
			try {
				Interactive ia = new Interactive(context);
				Page<Fm> tempPage = ia.queryFM(mType, mPage.getPno(),
						mPage.getNum());

				// A null page or list, or an exception, adds nothing and leaves the page number as
				// it was, so the next try asks for the same page.
				if (tempPage != null && tempPage.getList() != null) {
					if (mPage.getList() == null)
						mPage.setList(tempPage.getList());
					else
						mPage.getList().addAll(tempPage.getList());
					mPage.setPno(mPage.getPno() + 1);
					mPage.setTotalCount(tempPage.getTotalCount());
				}
				return mPage;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Page<Fm> result) {
			super.onPostExecute(result);

			// This tests mPage rather than result, so the no-data label shows only while no page
			// has ever been stored.
			if (mPage == null || mPage.getList() == null) {
				gvLoading.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				tvNoData.setVisibility(View.VISIBLE);
			} else {
				gvLoading.setVisibility(View.GONE);
				tvNoData.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (mAdapter == null) {
					// add footer
					if ((mPage.getPno() - 1) * mPage.getNum() - 1
							+ mListView.getFooterViewsCount() < mPage
							.getTotalCount()) {
						mFooterView = createFooterView();
						mListView.addFooterView(mFooterView);
					}

					mAdapter = new FmAdapter(context, mPage.getList());
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}

			isBusying = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvNoData.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			gvLoading.setVisibility(View.VISIBLE);
			isBusying = true;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// E.g. first visible index 5 with 6 rows on screen gives 10.
		mLastItem = firstVisibleItem + visibleItemCount - 1;

		Log.v(getClass().getSimpleName(), "onScroll mLastItem:"
				+ mLastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {

		// A next page loads only when scrolling stops with the footer as the last visible row and
		// the more-pages test used for the first load still passes.
		if (mLastItem == mAdapter.getCount()) {

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if ((mPage.getPno() - 1) * mPage.getNum() - 1
						+ mListView.getFooterViewsCount() < mPage.getTotalCount()) {
					if (mNextAsyncTask == null || !mNextAsyncTask.isBusying) {
						Log.v(getClass().getSimpleName(),
								"mLastItem:" + mLastItem);
						mNextAsyncTask = new FmItemNextAsyncTask();
						mNextAsyncTask.execute();
					}
				}

				break;
			}
		}

	}

	class FmItemNextAsyncTask extends AsyncTask<String, Object, Page<Fm>> {

		public boolean isBusying;

		@Override
		protected Page<Fm> doInBackground(String... params) {
			try {
				Interactive ia = new Interactive(context);
				Page<Fm> tempPage = ia.queryFM(mType, mPage.getPno(),
						mPage.getNum());

				// Unlike the first-load task, this returns the page without merging it; the merge
				// happens in onPostExecute, just before the adapter is told the list changed.
				return tempPage;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Page<Fm> result) {
			super.onPostExecute(result);

			if (result != null && result.getList() != null) {
				if (mPage.getList() == null)
					mPage.setList(result.getList());
				else
					mPage.getList().addAll(result.getList());
				mPage.setPno(mPage.getPno() + 1);
				mPage.setTotalCount(result.getTotalCount());
			}

			try {
				// With the footer counted, the test flips once loaded rows reach the total. E.g.
				// num 10, pno now 4, one footer and a total of 30: 30 - 1 + 1 = 30 >= 30, so the
				// footer is removed.
				if ((mPage.getPno() - 1) * mPage.getNum() - 1
						+ mListView.getFooterViewsCount() >= mPage
						.getTotalCount()) {

					mListView.removeFooterView(mFooterView);
				}
				mAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			isBusying = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			isBusying = true;
		}

	}

	/**
	 * The footer's animation uses the same loading image as the full-screen loader.
	 */
	RelativeLayout createFooterView() {
		RelativeLayout footer = (RelativeLayout) mInflater.inflate(
				R.layout.list_footer, null);
		GifView gfNext = (GifView) footer.findViewById(R.id.gv_next);
		gfNext.setGifImage(R.drawable.main_loading);
		gfNext.setGifImageType(GifView.GifImageType.COVER);
		return footer;
	}

}
