/*
 * Shows a fan club's route list for the fansId passed in the intent. onCreate starts two
 * independent background tasks: getDataAsyn fetches the first page, and
 * updateDBFansNumTimeAsynTask stores the current time for this fan club in the local database. If
 * the first fetch returns rows, an adapter is bound to the list held in page, and pull-to-refresh
 * and load-more handlers are attached; each handler fetches in the background and then changes
 * that same list on the UI thread. If there are no rows, an empty view with a request button is
 * shown instead.
 */
package com.norvavel.music.fm.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.FansRouteListAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FansClubRouteInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.TFansNum;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.widget.LoadingView;
import com.norvavel.music.fm.widget.MarqueeText;
import com.norvavel.music.fm.xlistview.XListView;
import com.norvavel.statistic.Statistic;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 路线列表页面
 */
public class FansClubRouteList extends Base {
	private ImageView btnBack;
	private ImageView requestRoute;
	private RelativeLayout rlLoading;
	private RelativeLayout rlListView;
	private RelativeLayout rlPlayer;
	private MarqueeText tvTitle;
	private BaseAdapter adapter;
	/** * 分页对象**/
	private Page<FansClubRouteInfo> page;
	private LoadingView mlLoadingView;
	private XListView lv_route;
	private LayoutInflater mLayoutInflater;
	private View mEmptyView;
	/**
	 * Set inside the load-more task and cleared when it finishes, so a second load-more is skipped
	 * while one is still pending.
	 */
	private boolean isloading;
	public AnimationDrawable animationDrawable;
	/**
	 * Set to -1 when the intent has no "fansId" extra; it is passed to every route request, the
	 * statistics event and the database record.
	 */
	private long fansId;


	/**
	 * Ends both the refresh and the load-more indicators and stamps the last-refresh label with
	 * the current local time; both list handlers call this as their last step.
	 */
	private void onLoad() {
		lv_route.stopRefresh();
		lv_route.stopLoadMore();
		lv_route.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.fans_club_route_list);
		InitialTopView(false);
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		fansId = getIntent().getLongExtra("fansId", -1);
		isGestureBack = false;
		rlPlayer = (RelativeLayout) findViewById(R.id.rl_player);
		tvTitle = (MarqueeText) findViewById(R.id.tv_title);
		tvTitle.setText("行程");
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(backClickListener);
		rlListView = (RelativeLayout) findViewById(R.id.rl_list);
		mLayoutInflater = LayoutInflater.from(this);
		// Inflated with no parent and hidden; it is attached to rlListView only when the first
		// load finds no rows.
		mEmptyView = mLayoutInflater.inflate(R.layout.fans_club_route_empty, null);
		requestRoute = (ImageView) mEmptyView.findViewById(R.id.iv_request_route);
		requestRoute.setOnClickListener(requestRouteClickListener);
		mEmptyView.setVisibility(View.GONE);
		lv_route = (XListView) findViewById(R.id.lv_route);
		lv_route.setCacheColorHint(0);
		isloading = false;
		mlLoadingView = new LoadingView(this, "正在加载……", R.anim.loading_anim);
		rlLoading.addView(mlLoadingView);
		// The first-page fetch and the database time update run separately, and neither one waits
		// for the other.
		new getDataAsyn().execute();
		new updateDBFansNumTimeAsynTask().execute();
	}

	View.OnClickListener requestRouteClickListener = new View.OnClickListener() {
		@SuppressLint("WrongViewCast")
		@Override
		public void onClick(View v) {
			// Acts only on clicks from the empty view's request button.
			if (v.getId() == requestRoute.getId()) {
				LayoutInflater.from(FansClubRouteList.this).inflate(R.layout.fans_activity_toast, (ViewGroup) findViewById(R.id.iv_toast));
				// Records a statistics event tagged with the fansId and the current user id before
				// the toast is shown.
				Statistic.getInstance(FansClubRouteList.this).event("zhangsan", "routeRequest", "fansId=" + fansId, "粉丝团求行程", LoginBusiness.getTomId());
				View toastRoot = getLayoutInflater().inflate(R.layout.fans_activity_toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastRoot);
				toast.show();
			}
		}
	};

	private class getDataAsyn extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the request throws, page stays null and onPostExecute shows the empty view.
				page = new Interactive(FansClubRouteList.this).getFansRoute(fansId,0,5,0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mlLoadingView.StopLoading();
			// The empty state covers three cases: a null page, a null list, or a list with no
			// rows.
			if (page == null || page.getList() == null || page.getList().size() <= 0) {
				mEmptyView.setVisibility(View.VISIBLE);
				rlListView.addView(mEmptyView);
			} else {
				// 数据展示
				adapter = new FansRouteListAdapter(FansClubRouteList.this, page.getList());
				lv_route.setAdapter(adapter);
				
				// Passes the loaded row count and the server's total so the list footer can show
				// how many rows are loaded.
				lv_route.refreshHasLoadInfo(adapter.getCount(),page.getTotalCount());
				lv_route.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						new AsyncTask<Void, Void, Void>() {
							private Page<FansClubRouteInfo> tempPage;
							@Override
							protected Void doInBackground(Void... params) {
								try {
									// The list is cleared and refilled in place instead of
									// replacing page, so the total count kept from the first load
									// is reused. A request that throws leaves tempPage null,
									// which leaves the rows unchanged.
									tempPage = new Interactive(FansClubRouteList.this).getFansRoute(fansId,0,5,-1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								if (tempPage != null && tempPage.getList() != null) {
									page.getList().clear();
									page.getList().addAll(tempPage.getList());
									// Load-more is switched back on after a good refresh, because
									// an earlier load-more may have turned it off once every row
									// was loaded.
									lv_route.setPullLoadEnable(true);
								}
								// Runs even when the refresh failed, so the indicators are still
								// stopped and the footer is updated.
								adapter.notifyDataSetChanged();
								lv_route.refreshHasLoadInfo(adapter.getCount(),page.getTotalCount());
								onLoad();
								lv_route.invalidate();
							}
						}.execute();
					}

					@Override
					public void onLoadMore() {
						// A pull while a previous load-more is still running is ignored.
						if (!isloading) {
							new AsyncTask<Void, Void, Void>() {
								private Page<FansClubRouteInfo> temp;
								@Override
								protected Void doInBackground(Void... params) {
									try {
										isloading = true;
										lv_route.hideHasLoadInfo();
										// The start argument is the current row count plus one;
										// for example, with 5 rows loaded the request is made with
										// 6.
										temp = new Interactive(FansClubRouteList.this).getFansRoute(fansId,page.getList().size()+1,5,0);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									if (temp != null && temp.getList() != null) {
										// New rows are appended to the shared list; a failed
										// request appends nothing.
										page.getList().addAll(temp.getList());
									}
									adapter.notifyDataSetChanged();
									int pgc = page.getTotalCount();
									// The total count comes from the first load; once the row
									// count reaches it, load-more is turned off. For example, with
									// a total of 12 and 12 rows loaded, the footer stops offering
									// more.
									if (page.getList().size() < pgc) {
									} else {
										lv_route.setPullLoadEnable(false);
									}
									lv_route.refreshHasLoadInfo(adapter.getCount(),page.getTotalCount());
									onLoad();
									// Cleared only here, after the UI update, so the next
									// load-more can start.
									isloading = false;
								}
							}.execute();
						}
					}
				});
			}
		}

		@Override
		protected void onPreExecute() {
			mlLoadingView.showLoading();
			// Load-more is enabled before the first fetch begins.
			lv_route.setPullLoadEnable(true);
			super.onPreExecute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		SetState(0);
		tvTitle.setText("行程");
		// Each time the screen becomes visible, the title is reset and the player bar is hidden.
		rlPlayer.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the loading animation when the screen is hidden.
		mlLoadingView.StopLoading();
	}


	/**
	 * 更新 时间
	 */
	private class updateDBFansNumTimeAsynTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {

			// Builds a record with the current time in "yyyy-MM-dd HH:mm:ss" form, the fansId and
			// type 5.
			TFansNum tFansNum = new TFansNum();
			tFansNum.setFansNumTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
			tFansNum.setFansNumfansId(fansId);
			tFansNum.setFansNumType(5);

			// The delete runs before the insert, so the new time replaces any row that
			// deleteTFansNum removes.
			DBUtils.deleteTFansNum(FansClubRouteList.this, tFansNum); //删除 fans值
			DBUtils.insertTFansNum(FansClubRouteList.this, tFansNum); // 插入 对象到数据库

			return null;
		}

	}
}
