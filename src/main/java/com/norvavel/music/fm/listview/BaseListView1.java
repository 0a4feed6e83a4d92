/*
 * Hosts a ListView that fills itself page by page. A BasePageAsyncTask calls the subclass's
 * getData off the UI thread and folds the returned page into the shared mPage. Back on the UI
 * thread it appends the items, builds the adapter once through setAdapter, or shows an empty or
 * retry view. A null mAdapter marks a first load, and isBusying on the running task keeps most
 * entry points from starting a second one. An upward drag at the end of the list grows the
 * footer's bottom margin; releasing past the threshold starts the next page, and a Scroller eases
 * the margin back through computeScroll.
 */
package com.norvavel.music.fm.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.xlistview.XListView;
import com.norvavel.music.fm.xlistview.XListViewFooter;

import java.util.List;

/**
 * 适用于BaseAdapter数据列表
 * 
 */
public abstract class BaseListView1<DataT> extends RelativeLayout implements AbsListView.OnScrollListener {

	/**
	 * 上下文对象
	 */
	private Context mContext;
	/**
	 * 视图
	 */
	private View mView;
	/**
	 * 布局填充对象
	 */
	private LayoutInflater mInflater;
	/**
	 * 基本适配器
	 */
	private BaseAdapter mAdapter;
	/**
	 * 数据源的视图列表
	 */
	private ListView mListView;
	/**
	 * 列表内容布局
	 */
	private LinearLayout rlContent;
	/**
	 * 分页数据
	 */
	private Page<DataT> mPage = new Page<DataT>();
	/**
	 * Listview Footer view
	 */
	private XListViewFooter mFooterView;

	/**
	 * 开启加载更多功能
	 */
	private boolean mEnablePullLoad;

	/**
	 * Set when a load-more starts and cleared only by setPullLoadEnable(true); while it is set,
	 * drags no longer change the footer state.
	 */
	private boolean mPullLoading;

	/**
	 * Guards the constructor so the footer is added to the ListView once.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * Item count last reported by onScroll, with headers and the footer included, so
	 * mTotalItemCount - 1 is the position of the last row, the footer.
	 */
	private int mTotalItemCount;

	/**
	 * for mScroller, scroll back from header or footer.
	 */
	private Scroller mScroller;

	/**
	 * Optional outer scroll listener; onScroll and onScrollStateChanged forward to it when it is
	 * not null.
	 */
	private AbsListView.OnScrollListener mScrollListener;

	/**
	 * 上一次的位移
	 */
	private float mLastY = -1;

	/**
	 * Length in milliseconds of the animation that brings the footer margin back to zero.
	 */
	private static final int SCROLL_DURATION = 400;

	/**
	 * at bottom, trigger load more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * support iOS like pull feature.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * 列表任务
	 */
	private BasePageAsyncTask mPageAsyncTask;

	/**
	 * Custom empty view set through SetSpEmptyView; when present it replaces the built-in empty
	 * view on a first load with no data.
	 */
	public View spEmptyView;

	/**
	 * Becomes 1 in SetSpEmptyView; onPostExecute needs both this flag and a non-null spEmptyView
	 * to use the custom view.
	 */
	private int viewFlag = 0;

	/**
	 * Inflates the base1 layout into this view, prepares the built-in empty view with its button,
	 * and attaches the footer before the scroll and touch listeners are set.
	 */
	public BaseListView1(Context context) {
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.base1, this);
		mListView = (ListView) findViewById(R.id.lv);
		rlContent = (LinearLayout) findViewById(R.id.rl_content);
		rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
		rlEmpty.setVisibility(View.GONE);

		mScroller = new Scroller(context, new DecelerateInterpolator());
		mEmptyView = mInflater.inflate(R.layout.local_folder_list_empty, null);

		tvEmptyInfo = (TextView) mEmptyView.findViewById(R.id.tv_localmusic_title);
		tvEmptyInfo.setVisibility(View.GONE);
		ImageView iv_empty = (ImageView) mEmptyView.findViewById(R.id.iv_empty);
		iv_empty.setImageResource(R.drawable.nowifi);
		TextView noticeTV = (TextView) mEmptyView.findViewById(R.id.tv_localmusic_notice);
		TextView button = (TextView) mEmptyView.findViewById(R.id.tv_button_tolove);
		noticeTV.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		// The button in the empty view asks the application's main object to jump with a fresh,
		// empty Intent.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				MainApplication mainApplication = (MainApplication) ((Activity) mContext).getApplication();
				MainApplication.getMain().jump(64, intent);
			}
		});

		TextView tv_localmusic_title1 = (TextView) mEmptyView.findViewById(R.id.tv_localmusic_title1);
		tv_localmusic_title1.setVisibility(View.VISIBLE);
		// 初始化尾部布局
		mFooterView = new XListViewFooter(context);

		if (!mIsFooterReady) {
			mIsFooterReady = true;
			mListView.addFooterView(mFooterView);
		}
		RemoveListViewDivider();
		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(onTouchListener);
	}

	/**
	 * Called on each animation frame of the footer scroll; it notifies the outer listener only
	 * when that listener also implements XListView.OnXScrollListener.
	 */
	private void invokeOnScrolling() {
		if (mScrollListener instanceof XListView.OnXScrollListener) {
			XListView.OnXScrollListener l = (XListView.OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * 重置底部
	 */
	private void resetFooterHeight() {
		int bottomHeight = mFooterView.getBottomMargin();
		// 底部不可见时候，不向下滑动，否则需要向下隐藏
		if (bottomHeight > 0) {
			// Animates the margin from its current value down to zero, for example 60 to 0 over
			// 400 ms; computeScroll applies each step after invalidate.
			mScroller.startScroll(0, bottomHeight, 0, -bottomHeight, SCROLL_DURATION);
			invalidate();
		}
	}

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {

			// -1 means there is no previous position, so the first event of any kind seeds mLastY
			// before deltaY is computed.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The drag becomes margin only when the footer is the last visible row and either
				// it is already pulled out or the finger moves up (negative deltaY); dividing by
				// 1.8 makes the footer lag the finger, so 90 px up adds 50 px of margin.
				if (mListView.getLastVisiblePosition() == mTotalItemCount - 1
						&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			default:
				// Any action other than down and move, such as up or cancel, ends the gesture.
				mLastY = -1; // reset
				if (mListView.getLastVisiblePosition() == mTotalItemCount - 1) {
					// On release, a margin above 50 starts the next page; the margin is eased back
					// to zero either way.
					if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
			}

			// Returning false leaves the event to the ListView, so normal scrolling still happens.
			return false;
		}
	};

	/**
	 * 更新底部间距
	 * 
	 * @param delta
	 */
	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// The footer state changes only while pull loading is enabled and no load is running:
			// a margin above 50 converted by AsyncImageLoader.getPixels selects state 1, anything
			// else state 0.
			if (height > AsyncImageLoader.getPixels(mContext, PULL_LOAD_MORE_DELTA)) {
				// 大于底部高度
				mFooterView.setState(1);
			} else {
				mFooterView.setState(0);
			}
		}
		// The margin itself is updated even when pull loading is off.
		mFooterView.setBottomMargin(height);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the animation runs; each frame copies the
		// scroller's current Y into the footer margin and posts another redraw to continue.
		if (mScroller.computeScrollOffset()) {
			mFooterView.setBottomMargin(mScroller.getCurrY());
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	/**
	 * 开始加载更多
	 */
	private void startLoadMore() {
		// mPullLoading is set even when the check below starts no task.
		mPullLoading = true;
		mFooterView.setState(2);

		// Loads only while the counted rows stay below the total; for example pno 3, num 20 and
		// one footer give 40 - 1 + 1 = 40, which is below a total of 50 but not below a total of
		// 40.
		if ((mPage.getPno() - 1) * mPage.getNum() - 1 + mListView.getFooterViewsCount() < mPage.getTotalCount()) {
			// A running task is never replaced; the request is dropped instead.
			if (mPageAsyncTask == null || !mPageAsyncTask.isBusying) {
				mPageAsyncTask = new BasePageAsyncTask();
				mPageAsyncTask.execute("more");
			}
		}
	}

	/**
	 * 是否启用加载更多功能
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		// onPostExecute calls this after each non-empty load to show or hide the footer according
		// to the remaining data.
		mEnablePullLoad = enable;

		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling also clears mPullLoading, so a new pull can start the next page.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(0);
			// both "pull up" and "click" will invoke load more.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 是否显示加载中
	 */
	private boolean isShowLoading = true;

	/**
	 * When false, setEmptyViewState hides both empty views and never reaches the loading dialog.
	 */
	private boolean isShowEmptyView = true;

	public View mEmptyView;
	public TextView tvEmptyInfo;
	public RelativeLayout rlEmpty;

	// 重试
	View.OnClickListener reloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabling the tapped view stops repeated taps from starting more loads.
			v.setEnabled(false);

			if (mPageAsyncTask == null || !mPageAsyncTask.isBusying) {
				mPageAsyncTask = new BasePageAsyncTask();
				mPageAsyncTask.execute();
			}
		}
	};

	// 无数据时重刷按钮事件
	View.OnClickListener noDataClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ((mPage.getPno()) * mPage.getNum() - 1 + mListView.getFooterViewsCount() < mPage.getTotalCount()) {
				if (mPageAsyncTask == null || !mPageAsyncTask.isBusying) {
					mPageAsyncTask = new BasePageAsyncTask();
					mPageAsyncTask.execute();
				}
			}
		}
	};

	// 更多load更多事件
	View.OnClickListener MoreDataClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same page check as startLoadMore, but it leaves the footer state and mPullLoading
			// untouched.
			if ((mPage.getPno() - 1) * mPage.getNum() - 1 + mListView.getFooterViewsCount() < mPage.getTotalCount()) {
				if (mPageAsyncTask == null || !mPageAsyncTask.isBusying) {
					mPageAsyncTask = new BasePageAsyncTask();
					mPageAsyncTask.execute("more");
				}
			}
		}
	};
	/***
	 * 设置载入数据时,加载数据过程中的效果
	 * 
	 * @param flag
	 */
	private void setEmptyViewState(int flag) {
		if (!isShowEmptyView) {
			mEmptyView.setVisibility(View.GONE);
			rlEmpty.setVisibility(View.GONE);
			return;
		}
		switch (flag) {
		case 1:// 数据加载
			mEmptyView.setVisibility(View.GONE);
			rlEmpty.setVisibility(View.GONE);
			// 是否显示加载中
			if (isShowLoading) {
				// text转圈
				startLoading(mContext);
			}
			// The empty view is disabled while loading so it cannot be tapped.
			mEmptyView.setOnClickListener(null);
			mEmptyView.setEnabled(false);
			break;
		case 2:
			// Case 2 runs after every load: it closes the dialog and sets the text but leaves
			// visibility unchanged.
			endLoading();
			tvEmptyInfo.setText(R.string.list_empty_null_new);
			break;
		case 3:// 数据加载失败
			endLoading();
			mEmptyView.setVisibility(View.VISIBLE);
			rlEmpty.setVisibility(View.VISIBLE);
			tvEmptyInfo.setText(R.string.list_empty_null_new);
			tvEmptyInfo.setText(R.string.list_empty_null_new);
			// The container is emptied before the view is added, since adding a view that already
			// has a parent throws.
			rlEmpty.removeAllViews();
			rlEmpty.addView(mEmptyView);
			rlEmpty.setOnClickListener(reloadClickListener);
			rlEmpty.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Loading dialog; startLoading creates a new one on each call and endLoading drops the
	 * reference.
	 */
	private LoadingDialog bar = null;

	public void startLoading(Context mActivity) {
		if (isShowLoading) {
			// mContext must be an Activity or the cast throws; a finishing Activity gets no
			// dialog.
			if (((Activity) mContext == null) || (Activity) mContext == null || ((Activity) mContext).isFinishing())
				return;

			bar = new LoadingDialog(mActivity);
			bar.show();
		}
	}

	public void endLoading() {
		// Only a showing dialog is dismissed, and if the Activity is finishing the reference is
		// kept.
		if (bar != null && bar.isShowing()) {
			if (((Activity) mContext == null) || (Activity) mContext == null || ((Activity) mContext).isFinishing())
				return;
			bar.dismiss();
			bar = null;
		}
	}

	public boolean isShowEmptyView() {
		return isShowEmptyView;
	}

	public void setShowEmptyView(boolean isShowEmptyView) {
		this.isShowEmptyView = isShowEmptyView;
	}

	public void SetShowLoading(boolean isShowLoading) {
		this.isShowLoading = isShowLoading;
	}

	/**
	 * 获取页数据列表
	 * 
	 * @return
	 */
	public List<DataT> GetPageList() {
		return mPage.getList();
	}

	/**
	 * 获取当前页
	 * 
	 * @return
	 */
	public int GetPageNo() {
		return mPage.getPno();
	}

	/**
	 * 获取每页数据
	 * 
	 * @return
	 */
	public int GetPageNum() {
		return mPage.getNum();
	}

	/**
	 * 获取Page数据，每页会自动+1页
	 * 
	 * @return
	 */
	protected abstract Page<DataT> getData();

	/**
	 * 设置适配器
	 * 
	 * @return
	 */
	protected abstract BaseAdapter setAdapter();

	/**
	 * 重新设置适配器
	 */
	public void setListAdapter(BaseAdapter adapter) {
		// Later loads call notifyDataSetChanged on this adapter instead of building one through
		// setAdapter().
		this.mAdapter = adapter;
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 添加ListView头部
	 * 
	 * @param view
	 */
	public void setListViewHeaderView(View view) {
		mListView.addHeaderView(view);
	}

	/**
	 * 设置列表
	 * 
	 * @param list
	 */
	public void setPageList(List<DataT> list) {
		// A non-null list makes the next task treat its result as a following page and append it.
		this.mPage.setList(list);
	}

	/**
	 * 设置ListView背景
	 * 
	 * @param resource
	 */
	public void SetListBackground(int resource) {
		rlContent.setBackgroundResource(resource);
	}

	/**
	 * 刷新数据
	 */
	public void RefreshData() {
		if (mPageAsyncTask == null || !mPageAsyncTask.isBusying) {
			// A null adapter and a new page make the task treat this as a first load: the loading
			// state is shown, and setAdapter builds a new adapter, while the shown one keeps its list.
			this.mAdapter = null;
			this.mPage = new Page<DataT>();
			mPageAsyncTask = new BasePageAsyncTask();
			mPageAsyncTask.execute();
		}
	}

	/**
	 * 获取数据，自动调用getData方法
	 */
	public void GetDataAsync() {
		// Unlike RefreshData, this starts a task without checking isBusying; the empty view is
		// handed to the ListView first.
		mListView.setEmptyView(mEmptyView);
		mPageAsyncTask = new BasePageAsyncTask();
		mPageAsyncTask.execute();
	}

	/**
	 * 清除数据
	 */
	public void ClearData() {
		if (this.mPage != null) {
			// The page number goes back to 1 and the list is emptied in place, so an adapter
			// reading the same list shows no rows; totalCount is kept.
			this.mPage.setPno(1);
			if (this.mPage.getList() != null) {
				this.mPage.getList().clear();

				if (mAdapter != null) {
					this.mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 设置listview 的分割线
	 * 
	 * @param drawable
	 */
	public void SetListViewDivider(Drawable drawable) {
		mListView.setDivider(drawable);
	}

	/***
	 * 去掉listview下划线
	 */
	public void RemoveListViewDivider() {
		mListView.setDivider(null);
	}

	/**
	 * 获取classlistview的适配器，如果为空，系统会自动取setAdapter的方法进行处理
	 * 
	 * @return
	 */
	public BaseAdapter GetAdapter() {
		return mAdapter;
	}

	/**
	 * 获得listview
	 * 
	 * @return
	 */
	public ListView GetListView() {
		return mListView;
	}

	/**
	 * Sets the ListView's adapter directly without storing it in mAdapter, so a load that finds
	 * mAdapter null still builds one through setAdapter().
	 */
	public void setAdapter(BaseAdapter adatper) {
		if (mListView != null) {
			mListView.setAdapter(adatper);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// send to user's listener
		mTotalItemCount = totalItemCount;

		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void AddTop(View addView) {
		mView = addView;
		if (mView != null) {
			mListView.addHeaderView(mView);
		}
	}

	/**
	 * Each load runs on a new instance, so mMoreList only ever holds the one page this task
	 * fetched.
	 */
	private class BasePageAsyncTask extends AsyncTask<String, Integer, Page<DataT>> {
		/**
		 * Set in onPreExecute and cleared at the end of onPostExecute, both on the UI thread;
		 * callers check it before starting another task.
		 */
		public boolean isBusying;

		private List<DataT> mMoreList;

		@Override
		protected Page<DataT> doInBackground(String... arg0) {
			Page<DataT> page = null;
			try {
				Thread.sleep(50);
				LogUtil.Verbose(this.getClass().getSimpleName(), "doInBackground");
				// getData and the update of mPage run on the background thread; items of a later
				// page are appended to the shown list in onPostExecute.
				Page<DataT> tempPage = getData();
				// A null page or null list leaves mPage unchanged and pno does not advance; an
				// exception makes the result null, but onPostExecute reads mPage rather than the
				// result.
				if (tempPage != null && tempPage.getList() != null) {
					LogUtil.Verbose(this.getClass().getSimpleName(), "ListSize:" + tempPage.getList().size());
					if (mPage.getList() == null)// 第一次加载数据时
					{
						mPage.setList(tempPage.getList());
					} else {// 如果是下拉加载更多，就做添加操作
						mMoreList = tempPage.getList();
					}
					// After each successful fetch pno points at the next page to load, which is
					// why later checks count pno - 1 pages as loaded.
					mPage.setPno(mPage.getPno() + 1);
					mPage.setNum(tempPage.getNum());
					mPage.setTotalCount(tempPage.getTotalCount());// 查询出总记录数
				}
				page = mPage;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return page;
		}

		@Override
		protected void onPostExecute(Page<DataT> result) {
			super.onPostExecute(result);
			if (mPage != null) {
				if (mMoreList != null) {
					// Appending happens here on the UI thread, right before the adapter is
					// notified.
					mPage.getList().addAll(mMoreList);
				}

				if (mPage.getList() == null || mPage.getList().size() == 0) {// 如果没有数据
					// An empty result on a first load shows the custom view when one was set,
					// otherwise the retry view; an empty later page changes nothing here.
					if (mAdapter == null) {// 判断是不是第一次加载
						if (viewFlag == 1 && spEmptyView != null) {
							rlEmpty.setVisibility(View.VISIBLE);
							rlEmpty.removeAllViews();
							rlEmpty.addView(spEmptyView);
							// 显示空布局
							LogUtil.Verbose("listview", "addView");
						} else {
							setEmptyViewState(3);
						}
					}
				}
				// 第二页开始下拉加载更多
				if (mPage.getList() != null && mPage.getList().size() != 0) {
					// 请求数据默认底部状态

					int pTotle = (mPage.getPno() - 1) * mPage.getNum();
					// 判断是否还需要才重新加载数据历史
					if (pTotle >= mPage.getTotalCount()) {
						setPullLoadEnable(false);
					} else {
						// 为当前请求数据初始状态
						setPullLoadEnable(true);
						mFooterView.setListPageMsg("" + (mPage.getPno() - 1) * mPage.getNum(),
								mPage.getTotalCount() + "");
					}

					// 第二次开始不在请求新adapter

					if (mAdapter == null) {
						// The adapter is built once, after the first non-empty page; later pages
						// only notify it.
						mAdapter = setAdapter();
						mListView.setAdapter(mAdapter);
					} else {// 点击更多时
						mAdapter.notifyDataSetChanged();
					}

					if (spEmptyView != null) {
						rlEmpty.setVisibility(View.GONE);
					}

				}

			}
			// Runs after every load, empty or not, closing the loading dialog.
			setEmptyViewState(2);
			isBusying = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A first load shows the loading state; a following page only puts the footer into
			// state 2.
			if (mAdapter == null)// 第一次进入页面
			{
				setEmptyViewState(1);
			}
			else {
				mFooterView.setState(2);
			}
			isBusying = true;
		}
	}

	/**
	 * 设置无数据时显示的自定义空布局
	 */
	public void SetSpEmptyView(View view) {
		spEmptyView = view;
		// Makes onPostExecute choose this view over the built-in one.
		viewFlag = 1;
	}
}
