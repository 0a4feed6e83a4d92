/*
 * Lists the local music of one directory by adding to the layout a LocalMusicListView built from
 * the directory and title extras stored under ShareData keys. A non-empty title is shown in the
 * header, and each resume reports a page view to the Statistic service with the logged-in user's
 * id.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.listview.LocalMusicListView;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;

public class NewLocalMusicList extends Base {
	private RelativeLayout mRelativeLayout;
	private LocalMusicListView mLocalMusicListView;
	private ArrayList<MusicPO> musicPOList;

	public final static String ACTION_LIST_EMPTY = "list_empty_action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_local_music_list);
		this.InitialTopView(false);
		IntentFilter deleteMusicFilter = new IntentFilter();
		deleteMusicFilter.addAction(ACTION_LIST_EMPTY);
		Intent intent = getIntent();
		String mTitle = intent.getStringExtra(ShareData.LOCAL_MUSIC_FILE_NAME);
		String mDir = intent.getStringExtra(ShareData.LOCAL_MUSIC_DIR);
		// An empty or missing title leaves the header text unchanged here, but the list view still
		// receives the raw title, which may be null.
		if (!TextUtils.isEmpty(mTitle)) {
			tvTitle.setText(mTitle);
		}

		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_local_music_lv);
		mLocalMusicListView = new LocalMusicListView(this, mDir, mTitle);
		mRelativeLayout.addView(mLocalMusicListView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.Verbose(getClass().getSimpleName(), "unbindService");
	}

	@Override
	protected void onResume() {
		try {
			// The page report runs before super.onResume, and an exception from it is only
			// printed, so it does not stop the resume.
			Statistic.getInstance(this).startPage(this, "liushengji", "localMusicPage", "", "本地音乐面版页面", LoginBusiness.getTomId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SetState(0);
	}

}
