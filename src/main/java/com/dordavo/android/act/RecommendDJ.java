/*
 * Lists recommended DJs one page at a time inside a parent activity. A TimeConsumingDialog fetches
 * a page in the background into pendingList, and its onComplete on the UI thread appends that page
 * to list and creates or refreshes the DjAdapter. onResume starts the first fetch while nothing is
 * loaded, and an upward fling at the list's end fetches the next page while pages remain. Tapping
 * a DJ passes its id, display name and icon path to the main activity's jump. A one-off AsyncTask
 * calls androidDJ when the activity is created.
 */
package com.dordavo.android.act;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.UserInfo;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.billshow.DjAdapter;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.common.TimeConsumingDialog.TimeConsumingCallBack;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐DJ
 */
public class RecommendDJ extends Base implements OnTouchListener,
		OnGestureListener {
	private static String TAG = "RecommendDJ";
	private GestureDetector detector;
	private TimeConsumingDialog timeConsumingDialog;
	/**
	 * Backs the adapter; it is changed only on the UI thread in onComplete.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();
	/**
	 * Volatile because onExecute writes it on the background thread and onComplete reads it on the
	 * UI thread. It is cleared after each handoff so a page is not appended twice.
	 */
	private volatile List<UserInfo> pendingList;
	/**
	 * Page to request next; it starts at 1 and advances only after a query succeeds, so a failed
	 * fetch retries the same page.
	 */
	private int pageNo = 1;
	private int pageNum = 20;
	/**
	 * Total count reported by the server; it stays 0 until a page loads, which blocks fling
	 * loading until then.
	 */
	private int totalNum = 0;
	/**
	 * 首次进入,推荐DJ的统计
	 */
	class StatisticsAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Exceptions are printed and swallowed, so a failed call has no effect on the list.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				Interactive inter = new Interactive(RecommendDJ.this);
				inter.androidDJ();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private DjAdapter djAdapter;

	private ListView lvRecommendDj;// 存放推荐dj的listview
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_dj);
		lvRecommendDj = (ListView) findViewById(R.id.lv_recommend_dj);
		lvRecommendDj.setOnItemClickListener(itemClick);
		detector = new GestureDetector(this);
		lvRecommendDj.setOnTouchListener(this);

		// Uses the parent activity as its context, so the dialog appears over the host activity.
		timeConsumingDialog = new TimeConsumingDialog(getParent(),
				"正在获取推荐DJ...", new TimeConsumingCallBack() {
					@Override
					public void onComplete(Bundle bundle) {
						// pendingList is null when the query threw; the adapter is still created
						// or refreshed with the rows already held.
						if (pendingList != null) {
							list.addAll(pendingList);
							pendingList = null;
						}
						if (djAdapter == null) {
							djAdapter = new DjAdapter(RecommendDJ.this, list);
							lvRecommendDj.setAdapter(djAdapter);
						} else {
							djAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onExecute(Bundle bundle) {
						try {
							Interactive inter = new Interactive(getParent());
							Page<UserInfo> page = inter.queryRecommendDJ(
									pageNo, pageNum);

							totalNum = page.getTotalCount();
							pendingList = new ArrayList<UserInfo>(page.getList());
							pageNo++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTimeOut(Bundle bundle) {
					}
				});
		new StatisticsAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only when nothing is loaded, so returning to this screen does not reload or
		// duplicate pages.
		if (djAdapter == null || djAdapter.getCount() == 0) {
			timeConsumingDialog.execute();
		}
	}

	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				// arg2 is the tapped row's position, which indexes list directly because the
				// adapter is built on the same list.
				UserInfo userInfo = list.get(arg2);
				if (userInfo != null) {
					// The extras carry the nickname, or the login name if there is none, and the
					// main activity's jump is called with 7.
					Intent intent = new Intent();
					intent.putExtra("userId", userInfo.getUserId());
					String userName = userInfo.getUserNickName();
					if (TextUtils.isEmpty(userName)) {
						userName = userInfo.getUserName();
					}
					intent.putExtra("userName", userName);
					intent.putExtra("iconPath", userInfo.getUserIconPath());

					((MainApplication) getApplication()).getMain().jump(7,
							intent);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onSearchRequested() {
		// Hands search to the parent when it is a TabActivity, so that activity's search box
		// opens.
		Activity act = getParent();
		if (act instanceof TabActivity) {
			act = getParent();
			return act.onSearchRequested();// 调用main act的搜索框
		} else {
			return super.onSearchRequested();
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
		// Example: after two pages pageNo is 3, so (3 - 1) * 20 = 40 rows are loaded. With
		// totalNum 45 this is true and loading continues; with totalNum 40 it stops.
		boolean isCountinueLoad = ((pageNo - 1) * pageNum < totalNum);
		if (isCountinueLoad) {
			// Requires the finger to move up by more than 20 pixels between the first and last
			// events.
			if (e1.getY() - e2.getY() > 20) {
				// Loads only when the last visible row is the list's final item.
				int count = lvRecommendDj.getLastVisiblePosition();
				// listview已处于底部
				if (count + 1 >= lvRecommendDj.getCount()) {

					// 开始执行后台获取数据
					timeConsumingDialog.execute();
				}
			}
		}
		// Returns false so the ListView still handles the fling itself.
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
			// An exception from the detector becomes false, leaving the touch to the ListView.
			flag = detector.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
