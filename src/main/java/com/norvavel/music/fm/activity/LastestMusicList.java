/*
 * Hosts a single LastestMusicListView, created once in onCreate and released in onDestroy, with a
 * heading taken from the "title" extra.
 */
package com.norvavel.music.fm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.listview.LastestMusicListView;

public class LastestMusicList extends Base {
	private RelativeLayout rlListview;

	private LastestMusicListView mLastestMusicListView;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lastest_music_list);
		InitialTopView(false);
		rlListview=(RelativeLayout) findViewById(R.id.rl_listview);
		// Unlike the list in HeatWaveMusic it is not rebuilt on restart, so its state persists
		// across onStart calls.
		mLastestMusicListView = new LastestMusicListView(this);
		rlListview.addView(mLastestMusicListView);
		title = getIntent().getStringExtra("title");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLastestMusicListView != null) {
			mLastestMusicListView.destroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no title extra, or an empty one, the heading falls back to 最近播放 (recently played);
		// it is set again on every onStart.
		if(TextUtils.isEmpty(title)){
			tvTitle.setText("最近播放");
		}else{
			tvTitle.setText(title);
		}
		SetState(0);
	}
	
}
