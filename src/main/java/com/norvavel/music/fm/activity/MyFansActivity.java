/*
 * Loads the user's fan clubs from the network into a pull-to-refresh grid. GetDate fetches on a
 * background thread and posts the list to mHandler as message 1, and the handler copies it into
 * dataList and then creates or notifies the adapter. A pull gesture sets isRefresh. That changes
 * the last fetch argument from 0 to -1, skips the loading animation and ends the pull once data
 * arrives. Tapping a club while the network is available passes its id to the main screen's jump.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.FansClubRecommendAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.widget.PullToRefreshBase;
import com.norvavel.music.fm.widget.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @describe:我的粉丝团
 */
public class MyFansActivity extends Base {

	private GridView mGridView;
	private FansClubRecommendAdapter mAdapter;
	private RelativeLayout rlTips;	
	/**
	 * True only during a pull refresh. onRefresh sets it, and the handler clears it after
	 * notifying the adapter.
	 */
	private boolean isRefresh = false;
	private boolean isLoading = false;
	/**
	 * Set by showLoading and stopped by StopLoading, so StopLoading relies on showLoading having
	 * run first.
	 */
	public AnimationDrawable animationDrawable;
	private RelativeLayout rlLoading;
	/**
	 * Created by the fetch thread if missing, and refilled only on the main thread by mHandler.
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<FansClubInfo> dataList;
	/**
	 * 下拉刷新的粉丝团网格
	 */
	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * 提示隐藏任务
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Slides the tips bar up by its layout height over 500 ms and marks it gone. For
			// example, a 40 px high bar moves from offset 0 to -40.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlTips.getLayoutParams();
			int top = params.height;
			int top2 = rlTips.getTop();
			TranslateAnimation translateAnimation = new TranslateAnimation(
					0, 0, 0, -top);
			translateAnimation.setDuration(500);
			rlTips.startAnimation(translateAnimation);
			rlTips.setVisibility(View.GONE);

			// Drops any further pending posts of this runnable from the handler.
			mHandler.removeCallbacks(this);
		}
	};

	/**
	 * Message 1 brings GetDate's result, which fills dataList here. The first result creates the
	 * adapter and shows the tips bar for 2000 ms. Later results only notify the adapter and end a
	 * pull refresh.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1:
					List<FansClubInfo> list = (List<FansClubInfo>) msg.obj;
					// A null or empty result leaves dataList unchanged, so a failed refresh keeps
					// the old items on screen.
					if (dataList != null && list != null && list.size() > 0) {
						dataList.clear();
						dataList.addAll(list);
					}
					if (dataList != null) {

						if (mAdapter == null) {
							mAdapter = new FansClubRecommendAdapter(MyFansActivity.this, dataList);
							mGridView.setAdapter(mAdapter);
							mGridView.setOnItemClickListener(itemClickListener);
							rlTips.setVisibility(View.VISIBLE);
							// The tips bar appears only with the first result; runnable hides it
							// 2000 ms later.
							mHandler.postDelayed(runnable, 2000);
						} else {
							mAdapter.notifyDataSetChanged();
							if (isRefresh) {
								mPullRefreshGridView.onRefreshComplete();
								isRefresh = false;
							}
						}
					}
					// The loading animation starts only for non-refresh loads, so it is stopped
					// only in that case. A refresh ends through onRefreshComplete instead.
					if (!isRefresh) {
						StopLoading();
					}
					break;

				default:
					break;
				}
			}
		}
	};
	android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
		FansClubInfo campInfo = null;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {


			if (!NetWorkTool.NetWorkStatus(MyFansActivity.this)) {
				return;

			}
			if (dataList != null  && dataList.size() > 0) {
				// Only positions inside dataList open a club. Its id goes out as fansId, together
				// with isFromBill set to true.
				if (position >= 0 && position < dataList.size()) {
					campInfo = dataList.get(position);
					long fansId = campInfo.getId();
					Intent intent = new Intent();
					intent.putExtra("fansId", fansId);
					intent.putExtra("isFromBill", true);
					MainApplication mainApp=(MainApplication)MyFansActivity.this.getApplication();
					mainApp.getMain().jump(66,intent);
				}
			}
		}
	};


	/**
	 * 获取数据
	 */
	private void GetDate() {
		if (!isRefresh) {
			showLoading();			
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The placeholder list is replaced by the network result. Both calls share the
				// first two arguments and differ only in the last: 0 for a normal load and -1 for
				// a pull refresh.
				List<FansClubInfo> list = new ArrayList<FansClubInfo>();
				if (!isRefresh) {
					list = new Interactive(MyFansActivity.this).getMyFansClubs(1, 50, 0);
				} else {
					list = new Interactive(MyFansActivity.this).getMyFansClubs(1, 50, -1);
				}
				// dataList is created here before the message is sent, so the handler's null check
				// passes on the first result.
				if (dataList == null) {					
					dataList = new ArrayList<FansClubInfo>();
				}
				// Views and dataList may only be touched on the main thread, so the result is
				// handed to mHandler.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void StopLoading() {
		// The handler calls this only when isRefresh is false, the same case in which GetDate
		// called showLoading and set animationDrawable.
		animationDrawable.stop();
		rlLoading.setVisibility(View.GONE);

	}
	private void showLoading() {
		rlLoading.setVisibility(View.VISIBLE);
		ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);

		// Setting the animation resource as the background makes getBackground return the
		// AnimationDrawable the cast expects.
		iv_loading.setBackgroundResource(R.anim.loading_anim); // 动画帧动画
		animationDrawable = (AnimationDrawable) iv_loading.getBackground();
		animationDrawable.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fans_activity);
		InitialTopView(false);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView);		
		mGridView = mPullRefreshGridView.getRefreshableView();

		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		rlTips = (RelativeLayout) findViewById(R.id.rl_hint_tips);
		mPullRefreshGridView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Set before GetDate so the fetch skips the loading overlay and uses the refresh
				// argument.
				isRefresh = true;
				GetDate();
			}

			@Override
			public void onLoading() {
			}

		});
		GetDate();
	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	protected void onStart() {
		super.onStart();
		SetState(0);
		tvTitle.setText("我的粉丝团");
		// Hides the player bar inherited from Base on this screen.
		rlPlayer.setVisibility(View.INVISIBLE);
	}

}
