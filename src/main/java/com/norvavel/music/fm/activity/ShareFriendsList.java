/*
 * Shows shared songs in a pull-to-load expandable list whose groups stay open, under a header with
 * the user's points total, a link to the points rules and an ad gallery. Each onResume runs
 * GetDataAsycTask, which fetches the first 15 items into the shared page field and installs a
 * fresh adapter and a load-more listener. Load-more appends further items to that same page and
 * re-notifies the adapter, with isloading checked before each request starts. The ad gallery is
 * stopped on pause and destroy, started on resume and reloaded on start.
 */
package com.norvavel.music.fm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.ExpandListAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.ShareMusicPo;
import com.norvavel.music.fm.po.UserPoint;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.widget.ADViewPagerNew;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.music.fm.widget.PullToRefreshExpandableListView;
import com.norvavel.statistic.Statistic;

import java.util.Date;

public class ShareFriendsList extends Base {

	ExpandListAdapter expandableAdapter;
	PullToRefreshExpandableListView expandableListView;
	private Page<ShareMusicPo> page;
	private ImageView ivEmpty;
	/**
	 * Item count asked for by both the first load and each load-more request.
	 */
	public static final int pageSize = 15;

	String title = "";
	private RelativeLayout rlBottom;
	private RelativeLayout rlMyTop;
	/**
	 * 玩法按钮
	 */
	private Button mBtnConvert;
	/**
	 * 玩法文字
	 */
	private TextView mTVConvert;
	/**
	 * 积分
	 */
	private TextView mTvFbCount;

	/**
	 * 用户积分
	 */
	private UserPoint userPoints;
	private ADViewPagerNew mADGallery;

	/**
	 * 跳转玩法页面
	 */
	private View.OnClickListener onFenBeiHelpClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String url = getResources().getString(
					R.string.jifen_point_rule);
			// The page opens before the statistics call, so a failure there is only printed and
			// does not stop navigation.
			Intent i = new Intent(ShareFriendsList.this, WebViewActivity.class);
			i.putExtra("url", url);
			startActivity(i);

			// 统计积分规则页面
			try {
				Statistic.getInstance(ShareFriendsList.this).event(
						"liushengji", "enterJFClick", "from=ShareFriendsList",
						"进入积分规则页面", LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	String shareType;
	private int lastSize;



	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isGestureBack = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_with_friends_list);
		shareType = "";
		title = "和好友一起听歌";
		InitialTopView(false);

		RelativeLayout header = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.list_top_share_friends, null);

		mBtnConvert = (Button) header.findViewById(R.id.btn_convert);
		mTVConvert = (TextView) header.findViewById(R.id.tv_convert);
		mTvFbCount = (TextView) header.findViewById(R.id.tv_fb_count);
		rlBottom = (RelativeLayout)header.findViewById(R.id.rl_bottom);
		rlBottom.setOnClickListener(onFenBeiHelpClick);

		expandableListView = (PullToRefreshExpandableListView) this
				.findViewById(R.id.lv_share_friends);
		expandableListView.setGroupIndicator(null);

		ivEmpty = (ImageView) this.findViewById(R.id.iv_empty);
		ivEmpty.setVisibility(View.GONE);

		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group clicks, so groups cannot be collapsed; the
						// expandGroup loops after each load open every group.
						return true;// 消费分组点击，分组保持展开
					}
				});

		rlMyTop = (RelativeLayout) header.findViewById(R.id.rl_my_top);

		// Same 248:480 width-to-height ratio as the banner in ShareFriendsActivity, applied to the
		// header area that holds the ad gallery.
		int h = (MainApplication.getScreenWidth()
				* AsyncImageLoader.getPixels(this, 248) / AsyncImageLoader
					.getPixels(this, 480));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, h);
		rlMyTop.setLayoutParams(lp);
		rlMyTop.setBackgroundResource(R.drawable.banner_share_friends);

		mADGallery = new ADViewPagerNew(this, ShareData.SHARE_AD_PID);
		rlMyTop.addView(mADGallery);


        // The header is added here, before GetDataAsycTask sets any adapter.
        expandableListView.addHeaderView(header);

	}

	ExpandableListView.OnChildClickListener expandChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			MyToast.makeText(
					ShareFriendsList.this,
					"你点击了"
							+ expandableAdapter.getChild(groupPosition,
									childPosition), 0).show();

			return false;
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mADGallery!=null){
			mADGallery.stop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mADGallery!=null){
			mADGallery.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads from item one, replacing page and the adapter, and rereads the
		// points total from MainApplication.
		new GetDataAsycTask().execute("");
		
		mTvFbCount.setText(String.valueOf(MainApplication.getInstance().getTotalJf()));
		if(mADGallery!=null)
			mADGallery.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SetState(0);
		tvTitle.setText(title);
		// mADGallery is created in onCreate, so it is set by the time onStart runs.
		mADGallery.reloadGallery();
	}

	class GetDataAsycTask extends AsyncTask<String, Integer, Page<ShareMusicPo>> {

		@Override
		protected Page<ShareMusicPo> doInBackground(String... params) {

			Interactive interactive = new Interactive(ShareFriendsList.this);

			// Stores the result in the page field as well as returning it, because the load-more
			// task reads page for its offset and totals.
			page = interactive.getShareMusics(1, pageSize);

			return page;
		}

		@Override
		protected void onPostExecute(Page<ShareMusicPo> result) {

			super.onPostExecute(result);
			endLoading();

			// A null result, a null list or an empty list shows the empty image; endLoading runs
			// first in every case.
			if (result == null || result.getList() == null
					|| result.getList().size() <= 0) {

				ivEmpty.setVisibility(View.VISIBLE);
			} else {
				lastSize = result.getList().size();
				expandableAdapter = new ExpandListAdapter(ShareFriendsList.this,
						result.getList());

				expandableListView.setAdapter(expandableAdapter);
				// Tells the list how many of the total are loaded, for example 15 of 40.
				expandableListView.refreshHasLoadInfo(
						page.getList().size(), page.getTotalCount());

				for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}

				// DelayRefresh notifies the adapter again 500 ms later.
				new DelayRefresh().execute();

				expandableListView
						.setXListViewListener(new PullToRefreshExpandableListView.IXListViewListener() {

							@Override
							public void onRefresh() {
								LogUtil.VerboseWithCurrentDate("123");

							}

							@Override
							public void onLoadMore() {
								// isloading is set inside the background work and cleared in
								// onPostExecute, so further load-more calls during that span
								// return without fetching.
								if (!isloading) {

									new AsyncTask<Void, Void, Void>() {
										private Page<ShareMusicPo> temp;

										@Override
										protected Void doInBackground(
												Void... params) {

											try {
												isloading = true;
												expandableListView
														.hideHasLoadInfo();
												Interactive interactive = new Interactive(
														ShareFriendsList.this);

												// The first argument is the loaded count plus one:
												// with 15 items loaded, the next request passes 16
												// and 15.
												temp = interactive
														.getShareMusics(
																page.getList()
																		.size() + 1,
																pageSize);

											} catch (Exception e) {
												e.printStackTrace();
											}
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											// If the fetch failed or returned no list, nothing is
											// appended. The adapter, counters and isloading are
											// still updated below, so another load-more can be
											// tried.
											if (temp != null && temp.getList() != null) {
												page.getList().addAll(
														temp.getList());
											}
											expandableAdapter
													.notifyDataSetChanged();
											int tCount = page.getTotalCount();
											// Once the loaded count reaches the total, for example
											// 40 of 40, load-more is turned off; the next
											// first-page load turns it back on in onPreExecute.
											if (page.getList().size() >= tCount) {
												expandableListView
														.setPullLoadEnable(false);
											}

											expandableListView
													.refreshHasLoadInfo(page
															.getList().size(),
															page.getTotalCount());
											onLoad();
											// Scrolls to the old item count plus two, for example
											// position 17 after the first 15; lastSize then
											// becomes the new count for the next round.
											expandableListView
													.smoothScrollToPosition(lastSize+2);
											isloading = false;
											lastSize = page.getList().size();
											
											// Groups from the appended items start closed, so
											// every group is expanded again.
											for (int i = 0; i < expandableAdapter
													.getGroupCount(); i++) {
												expandableListView
														.expandGroup(i);
											}
										}
									}.execute();

								}
							}
						});

			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			startLoading(ShareFriendsList.this);
			// Re-enables load-more in case an earlier round disabled it at the end of the list.
			expandableListView.setPullLoadEnable(true);
		}

	}

	/**
	 * Sleeps 500 ms off the main thread, then calls notifyDataSetChanged on it.
	 */
	class DelayRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			expandableAdapter.notifyDataSetChanged();

			super.onPostExecute(result);

		}

	}

	/**
	 * Ends the load-more indicator and stamps the refresh time with the current local date string.
	 */
	private void onLoad() {
		expandableListView.stopLoadMore();
		expandableListView.setRefreshTime(new Date().toLocaleString());
	}

	private boolean isloading = false;

}
