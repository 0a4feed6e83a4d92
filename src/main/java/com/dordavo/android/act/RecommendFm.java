/*
 * Lists recommended FM items one page at a time. A TimeConsumingDialog on this activity fetches a
 * page through queryFM into pendingList, and its onComplete on the UI thread appends that page to
 * list and creates or refreshes the FmAdapter. onResume fetches while nothing is loaded and
 * otherwise just refreshes the adapter. An upward fling at the list's end loads the next page
 * while pages remain, and onDestroy unbinds the adapter. Item taps do nothing.
 */
package com.dordavo.android.act;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.common.TimeConsumingDialog.TimeConsumingCallBack;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐FM
 */
public class RecommendFm extends Base implements OnTouchListener,
		OnGestureListener {
	private static String TAG = "RecommendFm";
	private GestureDetector detector;
	private TimeConsumingDialog timeConsumingDialog;
	/**
	 * Backs the adapter and grows by one page per completed fetch, on the UI thread only.
	 */
	private List<Fm> list = new ArrayList<Fm>();
	/**
	 * Page fetched in the background, appended to list on the UI thread.
	 */
	private volatile List<Fm> pendingList;
	/**
	 * Next page number to request; it advances only after a query succeeds.
	 */
	private int pageNo = 1;
	private int pageNum = 20;
	private int totalNum = 0;

	/**
	 * Taps on an item are accepted but trigger no action.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};
	private FmAdapter fmAdapter;

	private ListView lvRecommendFm;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only after the first fetch completes, hence the null check.
		if (fmAdapter != null) {
			fmAdapter.unbind();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_fm);

		lvRecommendFm = (ListView) findViewById(R.id.lv_recommend_fm);
		lvRecommendFm.setOnItemClickListener(itemClickListener);
		detector = new GestureDetector(this);
		lvRecommendFm.setOnTouchListener(this);

		timeConsumingDialog = new TimeConsumingDialog(this, "正在获取推荐FM...",
				new TimeConsumingCallBack() {
					@Override
					public void onComplete(Bundle bundle) {
						if (pendingList != null) {
							list.addAll(pendingList);
							pendingList = null;
						}
						if (fmAdapter == null) {
							fmAdapter = new FmAdapter(RecommendFm.this, list);
							lvRecommendFm.setAdapter(fmAdapter);
						} else {
							fmAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onExecute(Bundle bundle) {
						try {
							Interactive inter = new Interactive(
									RecommendFm.this);
							// Requests page pageNo with pageNum rows, passing a fixed first
							// argument of 5. An exception leaves pendingList and pageNo unchanged.
							Page<Fm> page = inter.queryFM(5, pageNo, pageNum);

							totalNum = page.getTotalCount();
							pendingList = new ArrayList<Fm>(page.getList());
							pageNo++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTimeOut(Bundle bundle) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With data already loaded, the adapter is only redrawn and no fetch starts.
		if (fmAdapter == null || fmAdapter.getCount() == 0) {
			timeConsumingDialog.execute();
		} else {
			fmAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		LogUtil.Verbose(TAG, "pageNo:" + pageNo);
		LogUtil.Verbose(TAG, "pageNum:" + pageNum);
		LogUtil.Verbose(TAG, "totalNum:" + totalNum);
		// Example: after one page, (2 - 1) * 20 = 20 rows are loaded; with totalNum 35 another
		// page is fetched, and with totalNum 20 none is.
		boolean isCountinueLoad = ((pageNo - 1) * pageNum < totalNum);
		if (isCountinueLoad) {
			if (e1.getY() - e2.getY() > 20) {
				int count = lvRecommendFm.getLastVisiblePosition();
				// listview已处于底部
				if (count + 1 >= lvRecommendFm.getCount()) {

					// 开始执行后台获取数据
					timeConsumingDialog.execute();
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		try {
			// An exception becomes false, so the ListView keeps the touch.
			flag = detector.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
