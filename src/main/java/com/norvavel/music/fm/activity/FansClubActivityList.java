/*
 * Shows a fan group's activities in a pull-to-refresh list, reading the group id and name from the
 * launching intent. onCreate starts two background tasks: one fetches a first batch of five
 * activities and then builds the adapter and attaches the refresh, load-more and item-click
 * listeners; the other rewrites a local timestamp record for the group. The shared page object is
 * the data source throughout: load-more appends to its list, refresh replaces its contents, and
 * item clicks read from it.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.FansClubActivityAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FansClubActivityInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.TFansNum;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.xlistview.XListView;
import com.norvavel.statistic.Statistic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FansClubActivityList extends Base{
	private XListView mListView;
	private FansClubActivityAdapter adapter;
	/**
	 * Set once by the initial fetch; later refresh and load-more change its list in place instead
	 * of replacing it, because that list is what was passed to the adapter.
	 */
	Page<FansClubActivityInfo> page;
	private List<FansClubActivityInfo> dataList;
	private long fansGroupId;
	private String fansGroupName;
	/**
	 * True while a load-more request is in flight; it is set in the background step and cleared
	 * after the result is merged, so further load-more callbacks are ignored meanwhile.
	 */
	private boolean isloading;
	private LinearLayout llActivityNone;
	private ImageView ivRequestActivity;

	/**
	 * Reacts only to the request-activity image: it records a statistics event tagged with the
	 * group id and the logged-in user id, then shows a toast built from a custom layout rather
	 * than text.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == ivRequestActivity.getId()){
				Statistic.getInstance(FansClubActivityList.this).event("liushengji", "activityRequest", "fansId="+fansGroupId, "粉丝团求活动",LoginBusiness.getTomId());
				LayoutInflater mInflator = getLayoutInflater();
				View viewToast = mInflator.inflate(R.layout.fans_activity_toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(viewToast);
				toast.show();
			}
		}
	};

	/**
	 * Ends both the pull-down and pull-up indicators and stamps the header with the current local
	 * time; called after each refresh or load-more finishes.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fans_club_activity);
		InitialTopView(false);
		// -1 is the fallback when the intent carries no group id; it is then passed unchanged to
		// the server calls and the local record.
		fansGroupId = getIntent().getLongExtra("fansGroupId", -1);
		fansGroupName = getIntent().getStringExtra("fansGroupName");
		mListView = (XListView) findViewById(R.id.lv);
		llActivityNone = (LinearLayout) findViewById(R.id.ll_none_activity);
		llActivityNone.setVisibility(View.INVISIBLE);
		ivRequestActivity = (ImageView) findViewById(R.id.iv_request_activity);
		ivRequestActivity.setOnClickListener(clickListener);
		mListView.setVisibility(View.VISIBLE);
		new GetDataAsynTask().execute();
		new updateDBFansNumTimeAsynTask().execute();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SetState(0);
		rlPlayer.setVisibility(View.INVISIBLE);
		tvTitle.setText("粉丝团活动");
	}
	
	private class GetDataAsynTask extends AsyncTask<String, String, Void>{
		@Override
		protected Void doInBackground(String... params) {
			try {
				// A failure is only logged, leaving page null so onPostExecute returns without an
				// adapter or listeners.
				page = new Interactive(FansClubActivityList.this).getFansGroupActivity2Page(fansGroupId, 0, 5, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			if(page == null){
				return;
			}
			adapter = new FansClubActivityAdapter(FansClubActivityList.this, page.getList(), mListView);
			mListView.setAdapter(adapter);
			if(adapter.getCount()<=0){
				llActivityNone.setVisibility(View.VISIBLE);
			}
			// Tells the list how many rows are loaded against the server total, e.g. 5 of 12.
			mListView.refreshHasLoadInfo(adapter.getCount(), page.getTotalCount());
			mListView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onLoadMore() {
					if(!isloading){
						new AsyncTask<Void, Void, Void>(){
							Page<FansClubActivityInfo> temp;
							@Override
							protected Void doInBackground(Void... params) {
								try {
									isloading = true;
									// The second argument is the current row count plus one, e.g.
									// 5 rows loaded gives 6, with the same batch size of five.
									temp = new Interactive(FansClubActivityList.this).getFansGroupActivity2Page(fansGroupId, (page.getList().size()+1) , 5, 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
							protected void onPostExecute(Void result) {
								// New rows are appended to page's list, the list handed to the
								// adapter. notifyDataSetChanged then shows them.
								if(temp != null && temp.getList() != null){
									page.getList().addAll(temp.getList());
								}
								adapter.notifyDataSetChanged();
								int totle = page.getTotalCount();
								int count = page.getList().size();
								// Once every row is loaded, e.g. 12 of 12, pull-up loading is
								// switched off; a successful refresh turns it back on.
								if(count>= totle){
									mListView.setPullLoadEnable(false);
								}
								mListView.refreshHasLoadInfo(adapter.getCount(), page.getTotalCount());
								onLoad();
								isloading=false;
							}
						}.execute();
					}
				}
				@Override
				public void onRefresh() {
					new AsyncTask<Void, Void, Void>(){
						Page<FansClubActivityInfo> temp;
						
						@Override
						protected Void doInBackground(Void... params) {
							try {
								temp = new Interactive(FansClubActivityList.this).getFansGroupActivity2Page(fansGroupId, 0 , 5, -1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							if(temp != null && temp.getList()!=null){
								// Rows are replaced only when the fetch succeeded; on failure the
								// old rows stay and the indicators are still stopped.
								page.getList().clear();
								page.getList().addAll(temp.getList());
								mListView.setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
							mListView.refreshHasLoadInfo(adapter.getCount(), page.getTotalCount());
							onLoad();
							mListView.invalidate();
						}
					}.execute();					
				}
			});
			mListView.setOnItemClickListener(itemClick);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mListView.setPullLoadEnable(true);
			super.onPreExecute();
		}
	}
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		private Intent intent;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dataList=page.getList();
			// List position 0 is not a data row here, so position 1 maps to index 0 of the page
			// list.
			FansClubActivityInfo ifc = dataList.get(position - 1);
			if(!TextUtils.isEmpty(ifc.getUrl())){
				// Copies the logged-in user's fan camp id onto the item when one exists; only the
				// url is passed on to the web view.
				if(LoginBusiness.getFansCampInfo() != null){
					ifc.setFansId(LoginBusiness.getFansCampInfo().getId());
				}
				String url = ifc.getUrl();
				intent = new Intent(FansClubActivityList.this,WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Runs off the main thread and builds a TFansNum holding the current time as yyyy-MM-dd
	 * HH:mm:ss, the group id and type 2, then calls deleteTFansNum before insertTFansNum with that
	 * same object, so the freshly timestamped row takes the place of whatever the delete removes.
	 */
	private class updateDBFansNumTimeAsynTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			TFansNum fansNumObj = new TFansNum();
			fansNumObj.setFansNumTime(formatter.format(new Date(System.currentTimeMillis())));
			fansNumObj.setFansNumfansId(fansGroupId);
			fansNumObj.setFansNumType(2);
			DBUtils.deleteTFansNum(FansClubActivityList.this, fansNumObj);
			DBUtils.insertTFansNum(FansClubActivityList.this, fansNumObj);
			return null;
		}
	}
}
