/*
 * Shows the songs of one music folder, named by intent extras, in a MyMusicListView that this
 * screen builds and adds to its layout. onCreate creates the list view with the folder data and a
 * Handler, then binds to DownloadService; when the binder connects, the service instance is handed
 * to the list view. The list view can ask for a row refresh by sending message 0 to the Handler.
 * On stop, a changed auto-download flag is written to the database through DBUtils, and on destroy
 * the list view is torn down before the service is unbound.
 */
package com.norvavel.music.fm.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.listview.MyMusicListView;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.util.LogUtil;

public class MyMusicList extends Base {
	private RelativeLayout mRelativeLayout;
	private MyMusicListView mListView;
	private TextView tvDelete, tvManager, tvInfo;
	private boolean isChangeDownloadState = false;
	private String folderId, folderName;
	private String folderCloudId;
	private FolderInfo folderInfo;
	private int isAutoDownload;
	/**
	 * Message 0 redraws the current list rows; the adapter may not exist yet, so a null adapter is
	 * skipped, and other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.Verbose("handler", "autoDownloadClickListener msg");
				if(mListView.GetAdapter()!=null)
				mListView.GetAdapter().notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_music_list);
		folderId = getIntent().getStringExtra("folderId");
		folderName = getIntent().getStringExtra("folderName");
		folderCloudId = getIntent().getStringExtra("folderCloudId");
		folderInfo = new FolderInfo();
		// folderId must be a numeric string: a missing extra or non-numeric text makes parseInt
		// throw, and onCreate fails.
		folderInfo.setFolderId(Integer.parseInt(folderId));
		folderInfo.setName(folderName);
		if (isAutoDownload == -1) {
			isAutoDownload = 0;
		}
		InitialTopView(false);

		tvDelete = (TextView) findViewById(R.id.tv_delete);
		tvManager = (TextView) findViewById(R.id.tv_manager);
		tvManager.setOnClickListener(managerClickListener);
		tvInfo = (TextView) findViewById(R.id.tv_count);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_listview);
		// The list view is built before bindService, so it already exists when the connection
		// callback hands it the service.
		mListView = new MyMusicListView(this, folderId, folderName, isAutoDownload, mHandler, folderCloudId);
		mListView.setInfoTextView(tvInfo);
		mRelativeLayout.addView(mListView);

		try {
			Intent intent = new Intent(MyMusicList.this, DownloadService.class);
			// Binding is asynchronous, so the list view has no download service until
			// onServiceConnected runs.
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private DownloadService mAutoDownloadService;
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
			mAutoDownloadService = binder.getService();

			if (mListView != null) {
				mListView.setAutoDownloadService(mAutoDownloadService);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mListView != null) {
			try {
				// The list view is released first, and a failure there is only printed, so the
				// unbind below still runs.
				mListView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// unbindService throws IllegalArgumentException when the connection is not bound, for
			// example after a failed bindService, so the exception is caught.
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		tvTitle.setText(folderName);
		SetState(0);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMusicList.this.finish();
			}
		});
	}

	View.OnClickListener autoDownloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each click flips the flag, so two clicks leave it false and onStop writes nothing.
			if (!isChangeDownloadState) {
				isChangeDownloadState = true;
			} else {
				isChangeDownloadState = false;
			}
		}
	};
	
	View.OnClickListener managerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListView != null) {
				// The list view switches its own editing state and updates the manager, delete and
				// count text views it is given.
				mListView.setAdapterState(tvManager, tvDelete, tvInfo);
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// The folder's auto-download value is written to the database only when the flag was left
		// true by autoDownloadClickListener.
		if (isChangeDownloadState) {
			FolderInfo localFoler = new FolderInfo();
			localFoler.setFolderId(Integer.valueOf(folderId));
			localFoler.setIsAutoDownload(isAutoDownload);
			DBUtils.updateFolderAutoDownloadState(MyMusicList.this, localFoler);
		}
	}
}
