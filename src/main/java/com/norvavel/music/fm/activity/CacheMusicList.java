/*
 * Shows the cached-music list on a Base screen without the user panel. The list view is built in
 * code, placed in the layout's container and given the count text view. The manage button passes
 * the manage, delete and count views to the list so it can switch its own mode. Page statistics
 * start on each resume, and the list is destroyed with the activity.
 */
package com.norvavel.music.fm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.listview.CacheMusicListView;
import com.norvavel.statistic.Statistic;

public class CacheMusicList extends Base {
	private TextView tvManager;
	private TextView tvDelete;
	private RelativeLayout rlListview;
	private CacheMusicListView mCacheMusicListView;
	private TextView tvInfo;

	/**
	 * The list view changes the three text views itself when switching its adapter state; this
	 * listener only hands them over.
	 */
	View.OnClickListener managerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mCacheMusicListView!=null){
				mCacheMusicListView.setAdapterState(tvManager,tvDelete,
						tvInfo);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_music_list);
		// Called after setContentView so the top-bar views exist; false leaves the user panel
		// hidden.
		this.InitialTopView(false);
		tvManager = (TextView) findViewById(R.id.tv_manager);
		tvManager.setOnClickListener(managerClickListener);

		tvDelete = (TextView) findViewById(R.id.tv_delete);

		tvInfo = (TextView) findViewById(R.id.tv_count);

		rlListview = (RelativeLayout) findViewById(R.id.rl_listview);
		mCacheMusicListView = new CacheMusicListView(CacheMusicList.this);
		mCacheMusicListView.setInfoTextView(tvInfo);
		rlListview.addView(mCacheMusicListView);

	}

	@Override
	protected void onStart() {
		// Runs on every return to the foreground, resetting the title and wiring the back button
		// through state 0.
		super.onStart();
		tvTitle.setText("缓存列表");
		SetState(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCacheMusicListView != null) {
			// The list view is released after Base has unregistered its receivers and dismissed
			// any loading dialog.
			mCacheMusicListView.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any failure in the statistics call is printed and does not stop the screen.
			Statistic.getInstance(CacheMusicList.this).startPage(
					CacheMusicList.this, "liushengji", "cacheMusicPage", "",
					"缓存歌曲面版页面", LoginBusiness.getTomId());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
