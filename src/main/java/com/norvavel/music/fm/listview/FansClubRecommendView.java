/*
 * Shows recommended fan clubs in a two-column grid filled by a background request. The loaded list
 * is kept in dataList, which is written on the worker thread and read by onPostExecute and the
 * click listener. A click sends the club's id to the Handler and logs a statistic event when a
 * user id is available. getRecommendFansData retries the load only while no list has arrived.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvavel.music.fm.adapter.FansClubRecommendAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.statistic.Statistic;

import java.util.List;

/**
 * 类名称：FansClubRecommendView
 * 类描述： 粉丝团推荐列表
 */
public class FansClubRecommendView  extends GridView {

	private FansClubRecommendAdapter mAdapter;
	private getDataAsynTask getDateAsynTask;
	
	private List<FansClubInfo> dataList;

	private Context mContext;

	private Handler mHandler;
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param mHandler
	 */
	public FansClubRecommendView(Context context, AttributeSet attrs,Handler mHandler) {
		super(context,attrs);

		this.mContext = context;
		this.mHandler = mHandler;

		this.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		this.setNumColumns(2);
		this.setSelector(android.R.color.transparent);
		this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		// The task field is still null during construction, so the first request always starts
		// here, with 1, 50 and 1 passed as page number, page size and key.
		if (getDateAsynTask == null
				|| getDateAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
			getDateAsynTask = new getDataAsynTask();
			getDateAsynTask.execute(new Integer[] { 1,50,1});
		}
		
	}

	/**
	 *外部通过此方法改变内部数据
	 */
	public void getRecommendFansData(){
		// Requests again only when no list is held and the device is online; a list already
		// loaded, even an empty one, is not fetched again.
		if(dataList == null){
			if(NetWorkTool.isConnectInternet(mContext)){
				new getDataAsynTask().execute(new Integer[] { 1,50,1});
			}
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The handler receives only the club id, in msg.obj.
			Message msg = new Message();
			msg.obj = dataList.get(position).getId();
			mHandler.sendMessage(msg);
			// The click event is logged only when the logged-in id is non-empty.
			if(!Utils.isEmpty(LoginBusiness.getTomId())){
				Statistic.getInstance(mContext).event("liushengji", "fansClubDetails",
						"type=recommend,fansId="+dataList.get(position).getId(), "点击粉丝团列表项", LoginBusiness.getTomId());
			}
		}
	};


	/**
	 * 线程，请求数据
	 *
	 */
	private class getDataAsynTask extends
			AsyncTask<Integer, Integer, List<FansClubInfo>> {
		@Override
		protected List<FansClubInfo> doInBackground(Integer... position) {
			int pageNum = position[0];
			int pageSize = position[1];
			int key = position[2];

			dataList = new Interactive(mContext).getFansCampRecommend(pageNum,pageSize,key);

			return dataList;
		}

		@Override
		protected void onPostExecute(List<FansClubInfo> result) {
			super.onPostExecute(result);
			// A null result leaves the grid without an adapter, so a later getRecommendFansData
			// call can try again.
			if (dataList != null) {
				// The adapter is created on the first successful load; later loads reuse it and
				// notify it of the change.
				if (mAdapter == null) {
					mAdapter = new FansClubRecommendAdapter(mContext,result);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				setAdapter(mAdapter);
				// The click listener is attached only after data arrives, so dataList is non-null
				// when a click looks up a position.
				setOnItemClickListener(itemClickListener);
			}

		}
	}

	
}
