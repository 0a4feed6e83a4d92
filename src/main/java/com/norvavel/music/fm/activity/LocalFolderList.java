/*
 * Shows the local music folder screen. onCreate wires the scan and manager buttons, registers a
 * receiver for ACTION_LIST_EMPTY, and places a NewLocalFolderListView into the layout container
 * with tvCount as its info text. onStart reloads that list each time the screen becomes visible,
 * and onResume reports a page view to Statistic. When an empty-list broadcast arrives, the
 * receiver closes this screen and calls SetbarClickEvent(4) on the main screen. The receiver stays
 * registered from onCreate until onDestroy.
 */
package com.norvavel.music.fm.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.listview.NewLocalFolderListView;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;

public class LocalFolderList extends Base
{
	private RelativeLayout mRelativeLayout;
	private NewLocalFolderListView mLocalMusicListView;
	private TextView tvManager;
	private TextView tvScan;
	private TextView tvDelete;
	private TextView tvCount;
	private DownloadService mDownloadService;
	private ArrayList<MusicPO> musicPOList;
	private ScanReceiver mScanReceiver;
	/**
	 * Any broadcast with this action that reaches this activity's receiver closes the screen.
	 */
	public static final String ACTION_LIST_EMPTY = "list_empty_action"; 
	View.OnClickListener managerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mLocalMusicListView != null)
			{
			}			
		}
	};
	
	View.OnClickListener scanClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Scanning needs mounted external storage. Without it, a dialog says songs cannot be
			// imported and no scan screen opens.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				if (mLocalMusicListView != null)
				{
					if (tvManager.getText().equals("完成"))
					{
					}
				}
				// ScanPanel runs as its own activity. Because onStart refreshes the list, results
				// of a scan appear once this screen is visible again.
				Intent scanIntent=new Intent(LocalFolderList.this,ScanPanel.class);
				startActivity(scanIntent);
			}
			else
			{
				AlertDialog.Builder ad = new AlertDialog.Builder(LocalFolderList.this);
				ad.setMessage("你的手机没有SD卡，无法导入歌曲。");
				ad.setPositiveButton("确认", null);
				ad.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_folder_list);
		InitialTopView(false);

		tvScan = (TextView) findViewById(R.id.tv_scan);
		tvScan.setOnClickListener(scanClickListener);
		tvManager = (TextView) findViewById(R.id.tv_manager);
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvManager.setOnClickListener(managerClickListener);
		
		//注册扫描接收器
		IntentFilter filter=new IntentFilter();
		filter.addAction(ACTION_LIST_EMPTY);
		mScanReceiver = new ScanReceiver();
		registerReceiver(mScanReceiver, filter);
		
		mRelativeLayout = (RelativeLayout)findViewById(R.id.rl_local_music_lv);
		// The list view is built in code rather than inflated, then added inside
		// rl_local_music_lv. tvCount is handed to it before the first RefreshData call in onStart.
		mLocalMusicListView = new NewLocalFolderListView(this);
		mLocalMusicListView.setInfoTextView(tvCount);
		mRelativeLayout.addView(mLocalMusicListView);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mLocalMusicListView != null)
		{
		}
		if(mScanReceiver != null)
		{
			unregisterReceiver(mScanReceiver);
		}
		mDownloadService = null;
		LogUtil.Verbose(getClass().getSimpleName(), "unbindService");
	}
	
	@Override
	protected void onResume()
	{
		// A failure in statistics reporting is caught and printed, so super.onResume, which
		// Android requires, still runs.
		try{
			Statistic.getInstance(this).startPage(this, "liushengji", "localMusicPage", "", "本地音乐面版页面",LoginBusiness.getTomId());
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		tvTitle.setText("本地音乐");
		SetState(0);
		
		if(mLocalMusicListView != null)
		{
			// Reloads on every onStart, so songs added or removed on other screens show up on
			// return.
			mLocalMusicListView.RefreshData();
		}
	}
	
	class ScanReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (ACTION_LIST_EMPTY.equals(intent.getAction())) 
			{
				// The activity is finished first, then the main screen is told to handle bar event
				// 4.
				LocalFolderList.this.finish();
				MainApplication.getMain().SetbarClickEvent(4);
			}
		}
	}

}
