/*
 * Shows the signed-in user's fan clubs as a two-column grid and reports taps on them to the
 * caller's Handler. The constructor starts a first load at once, and refreshMyFansDate starts a
 * later one. Each load fetches on a background thread, then on the UI thread replaces dataList and
 * creates or notifies the adapter. The isRefresh flag tells the background step which request to
 * make and is cleared once a refresh result reaches an existing adapter.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvavel.music.fm.adapter.FansClubRecommendAdapter;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.NetWorkTool;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 
 * @Description:我的歌迷会,这个类是歌迷会的主要实现类
 * 
 */
public class MyFansClubView extends GridView {

	private Context mContext;
	private Handler mHandler;
	// 网络请求
	private getMyFansGroupInfoAsynTask mGetFansGroupInfoAsynTask;
	// 数据集合
	private List<FansClubInfo> dataList;
	private FansClubRecommendAdapter mAdapter;
	// 是否是刷新
	private Boolean isRefresh = false;


	/**
	 * mHandler receives the id of each tapped club, so it must be non-null before the user can tap
	 * an item.
	 */
	public MyFansClubView(Context context, AttributeSet attrs, Handler mHandler) {
		super(context, attrs);
		this.mContext = context;
		this.mHandler = mHandler;

		setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setNumColumns(2);
		setSelector(android.R.color.transparent);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// 获取数据并加载到页面上
		new getMyFansGroupInfoAsynTask().execute(1, 50, 1);

	}

	/**
	 * 刷新列表数据
	 */
	public void refreshMyFansDate() {
		// 判断任务是否在运行
		if (mGetFansGroupInfoAsynTask == null
				|| mGetFansGroupInfoAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			// 判断网络是否可用
			if (NetWorkTool.isConnectInternet(mContext)) {
				// A new task is built on every refresh because an AsyncTask instance can only be
				// executed once.
				mGetFansGroupInfoAsynTask = new getMyFansGroupInfoAsynTask();
				isRefresh = true;
				mGetFansGroupInfoAsynTask.execute(1, 50, 1);
			}
		}
	}


	private class getMyFansGroupInfoAsynTask extends
			AsyncTask<Integer, Integer, List<FansClubInfo>> {

		/**
		 * The execute arguments are not read here; the request always asks for 1 and 50, with 0
		 * for the first load and -1 for a refresh.
		 */
		@Override
		protected List<FansClubInfo> doInBackground(Integer... arg0) {
			List<FansClubInfo> gList = new ArrayList<FansClubInfo>();
			if (!isRefresh) {
				// 请求网络获取歌迷会歌迷数据
				 gList = new Interactive(mContext).getMyFansClubs(1,
							50, 0);

			} else {
				gList = new Interactive(mContext).getMyFansClubs(1,
						50, -1);
			}

			// The reply is merged into dataList on the UI thread, so the adapter and the click
			// listener index one shared list.
			return gList;
		}

		/**
		 * A null or empty result leaves dataList unchanged, so a failed refresh keeps the clubs
		 * already shown.
		 */
		@Override
		protected void onPostExecute(List<FansClubInfo> result) {
			super.onPostExecute(result);
			if (dataList == null) {
				dataList = new ArrayList<FansClubInfo>();
			}

			if (result != null && result.size() > 0) {
				dataList.clear();
				dataList.addAll(result);
			}
			if (dataList != null) {
				// The adapter wraps dataList itself, so later clear and addAll calls only need
				// notifyDataSetChanged.
				if (mAdapter == null) {
					mAdapter = new FansClubRecommendAdapter(mContext, dataList);
					setAdapter(mAdapter);
					setOnItemClickListener(itemClickListener);
				} else {
					mAdapter.notifyDataSetChanged();
					if (isRefresh) {
						isRefresh = false;
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * item 监听
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		// Sends a message with arg1 = 1 and obj set to the tapped club's id, read from dataList at
		// the grid position.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Message message = new Message();
			message.arg1 = 1;
			message.obj = dataList.get(position).getId();
			mHandler.sendMessage(message);
		}
		
	};
	

}
