/*
 * Shows the favorites folder with its auto-download switch. onCreate turns the intent's folderId
 * into a FolderInfo, reads the stored switch state, adds a FavoriteListView and binds
 * DownloadService; once connected, the service is handed to the list. Tapping the switch flips the
 * in-memory state, removes the switch's click listener and asks the list to add or delete
 * auto-downloaded songs. The list holds mHandler, and message 0 on it restores the listener. The
 * switch state is written to the database only in onStop, and only after an odd number of taps.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.listview.FavoriteListView;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.util.LogUtil;

/**
 * 我的最爱
 * 
 */
public class FavoriteList extends Base {
	/**
	 * Must hold a decimal integer, because onCreate parses it with Integer.parseInt; a missing or
	 * non-numeric extra throws NumberFormatException.
	 */
	private String folderId;
	private String folderName;

	private FolderInfo folderInfo;
	/**存储是否自动已经改变了下载状态**/
	private boolean isChangeDownloadState = false;
	/*** 是否自动下载标示：0 不自动下载；1：自动下载**/
	private int isAutoDownload;

	private ImageView ivAutoDownload;

	private FavoriteListView mListView;
	private TextView tvManager;
	private TextView tvDelete;
	private TextView tvInfo;

	private RelativeLayout mRelativeLayout;
	/**自动下载开关父布局**/
	private RelativeLayout rlAutoDownload;

	/** 自动下载服务 **/
	private DownloadService mAutoDownloadService;
	/**
	 * Message 0 puts back the switch listener that was removed during a toggle and refreshes the
	 * list rows; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.Verbose("handler", "autoDownloadClickListener msg");
				ivAutoDownload.setOnClickListener(autoDownloadClickListener);
				if (mListView.GetAdapter() != null) {
					mListView.GetAdapter().notifyDataSetChanged();
				}
				break;
			}
		};
	};

	ServiceConnection serviceConnection = new ServiceConnection() {
		// Binding is asynchronous, so the list starts without the service and receives it here
		// once the connection completes.
		public void onServiceConnected(android.content.ComponentName name, IBinder service) {
			DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
			mAutoDownloadService = binder.getService();
			if (mListView != null) {
				mListView.setAutoDownloadService(mAutoDownloadService);
			}
		}

		public void onServiceDisconnected(android.content.ComponentName name) {

		};
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.fm_music_list);

		InitialTopView(false);

		tvDelete = (TextView) this.findViewById(R.id.tv_delete);
		tvManager = (TextView) this.findViewById(R.id.tv_manager);
		tvManager.setOnClickListener(managerClickListener);
		tvInfo = (TextView) this.findViewById(R.id.tv_count);

		RelativeLayout mRelativeLayout1 = (RelativeLayout)this.findViewById(R.id.rl_top2);
		mRelativeLayout1.setVisibility(View.VISIBLE);

		mRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_listview);

		rlAutoDownload = (RelativeLayout) this.findViewById(R.id.auto_download);
		rlAutoDownload.setVisibility(View.GONE);

		folderId = this.getIntent().getStringExtra("folderId");
		folderName = this.getIntent().getStringExtra("folderName");
		folderInfo = new FolderInfo();
		// Throws if the intent has no folderId or it is not a number.
		folderInfo.setFolderId(Integer.parseInt(folderId));
		folderInfo.setName(folderName);

		ivAutoDownload = (ImageView) this.findViewById(R.id.iv_switch);
		isAutoDownload = DBUtils.queryAutoDownloadState(this, folderInfo);
		/** 不存在自动下载标识 **/
		if (isAutoDownload == -1) {
			isAutoDownload = 0;
		}

		mListView = new FavoriteListView(this, mHandler);
		mListView.setInfoTextView(tvInfo);
		mRelativeLayout.addView(mListView);

		if (isAutoDownload == 0) {
			ivAutoDownload.setImageResource(R.drawable.switch_off);
		} else {
			ivAutoDownload.setImageResource(R.drawable.switch_on);
		}
		ivAutoDownload.setOnClickListener(autoDownloadClickListener);
		try {
			Intent i = new Intent(this, DownloadService.class);
			// BIND_AUTO_CREATE starts the service if it is not running; if binding throws, the
			// list keeps working without a service.
			this.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		tvTitle.setText("我的最爱");
		SetState(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mListView != null) {
			mListView.destroy();
		}
		try {
			// Wrapped in try/catch because unbinding a connection that never bound throws
			// IllegalArgumentException.
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the switch state only when it differs from the state loaded in onCreate, then
		// clears the flag so a later onStop does not write it again.
		if (isChangeDownloadState) {
			folderInfo.setIsAutoDownload(isAutoDownload);
			DBUtils.updateFolderAutoDownloadState(this, folderInfo);
			isChangeDownloadState = false;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mListView != null) {
			// Stores the list's current item count under SP_FAVORITE_COUNT in preferences named
			// after app_name; commit writes synchronously.
			SharedPreferences mSharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), 0);
			mSharedPreferences.edit().putInt(ShareData.SP_FAVORITE_COUNT, mListView.getDataCount()).commit();
			mListView.destroy();
		}
	}

	/**
	 * 监听用户点击自动下载开关
	 */
	View.OnClickListener autoDownloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each tap flips this flag, so two taps cancel out. For example, off, then on, then
			// off leaves it false, and onStop writes nothing.
			if (isChangeDownloadState == false) {
				isChangeDownloadState = true;
			} else {
				isChangeDownloadState = false;
			}
			/** 不开关自动下载 -> 打开开关，自动下载我的最爱歌曲 **/
			if (isAutoDownload == 0) {
				ivAutoDownload.setImageResource(R.drawable.switch_on);
				isAutoDownload = 1;
				if (mListView != null) {
					// Removes the switch listener until mHandler gets message 0, so taps are
					// ignored while the list adds songs. If mListView is null, the listener stays
					// attached.
					ivAutoDownload.setOnClickListener(null);
					mListView.addAutoDownloadMusic();
				}
			}
			/** 开关自动下载 -> 关闭开关，删除之前文件夹下自动下载的所有歌曲 **/
			else {
				ivAutoDownload.setImageResource(R.drawable.switch_off);
				isAutoDownload = 0;
				if (mListView != null) {
					ivAutoDownload.setOnClickListener(null);
					mListView.deleteAutoDownloadMusics();
				}
			}
		}
	};

	View.OnClickListener managerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListView != null) {
				// Hands the manage, delete and count text views to the list so it can switch its
				// edit mode and update them.
				mListView.setAdapterState(tvManager, tvDelete, tvInfo);
			}
		}
	};

}
