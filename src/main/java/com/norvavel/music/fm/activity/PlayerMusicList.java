/*
 * Hosts a PlayerMusicListView inside the layout's rl_listview container and sets the page title.
 * onCreate builds the view from the activity's list, service, tag and download-service fields and
 * adds it to the container. It then reads an optional title extra, which onStart shows, or a
 * default title when the extra is empty. The view can be read or replaced through the accessor
 * pair.
 */
package com.norvavel.music.fm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.listview.PlayerMusicListView;
import com.norvavel.music.fm.po.MusicPO;

import java.util.List;

/**
 * 流声机UI二级页面
 */
public class PlayerMusicList extends Base {
	
	private RelativeLayout rlListview;
	private PlayerMusicListView mPlayerMusicListView;
	private List<MusicPO> dataList;
	private  DownloadService mDownloadService;
	private PlayerService1 service1;
	private String title;
	private String mTag;
	

	public PlayerMusicListView getmPlayerMusicListView() {
		return mPlayerMusicListView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.playing_music_list);
		InitialTopView(false);
		rlListview = (RelativeLayout)(this).findViewById(R.id.rl_listview);
		mPlayerMusicListView = new PlayerMusicListView<MusicPO>(this, dataList, service1, mTag, mDownloadService);
		rlListview.addView(mPlayerMusicListView);

		// Read after the list view is built, but before onStart, the first place it is used.
		title = this.getIntent().getStringExtra("title");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty or absent title extra falls back to the default heading.
		if(TextUtils.isEmpty(title)){
			tvTitle.setText("流声机");
		}
		else{
			tvTitle.setText(title);
		}
		SetState(0);
	}



	/**
	 * Replaces only the stored reference. The view already added to rlListview stays in the
	 * layout.
	 */
	public void setmPlayerMusicListView(
			PlayerMusicListView mPlayerMusicListView) {
		this.mPlayerMusicListView = mPlayerMusicListView;
	}

}
