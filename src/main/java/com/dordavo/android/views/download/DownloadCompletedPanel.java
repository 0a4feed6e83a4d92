/*
 * Activity listing the tasks a download service finished, taken from three Parcelable array extras
 * (completed, failed, abandoned) on the launching intent. init() runs on every onStart: it cancels
 * notification 19, joins the three arrays into one list in that order, fills the ListView through
 * DownloadCompletedAdapter and writes a summary line. Tapping a successful type 0 item loads the
 * song list as the playlist and jumps to the tapped song. Tapping an abandoned or failed item
 * broadcasts a request to download its missing parts again. Both handled cases close the panel
 * afterwards.
 */
package com.dordavo.android.views.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.player.FullMusicInfoList;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.DownloadTask;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.R;

import java.util.ArrayList;

/**
 * 已下载列表
 * 
 */
public class DownloadCompletedPanel extends Activity {
	private static final String tag = "CompletedDownloadPanel";

	/**
	 * 通知栏
	 */
	private NotificationManager notificationManager = null;
	/**
	 * Built by init in the order completed, failed, abandoned. It is also the adapter's list, so
	 * click positions index straight into it.
	 */
	private ArrayList<DownloadTask> downloadTasks;

	private ListView lvCompleted;
	private TextView tvCompleted;

	private AdapterView.OnItemClickListener completedItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			if (downloadTasks.size() > 0) {
				DownloadTask downloadTask = downloadTasks.get(position);
				switch (downloadTask.getStatus()) {
				case 2:// 成功
					if (downloadTask.getType() == 0) {
						// Bill id -1 is passed to getMusicList and stored as the playing bill id
						// before the id list is read.
						int playListBillId = -1;
						PlayListBusiness.getMusicList(DownloadCompletedPanel.this, playListBillId);

						PlayListBusiness.setPlayingBillId(playListBillId);

						ArrayList<String> idList = (ArrayList<String>) PlayListBusiness.getMusicIdList();
						PlayListBusiness.updatePlayerList(DownloadCompletedPanel.this, idList);

						// 定位到播放
						String id;
						// The index i is a position in idList, the same list just handed to
						// updatePlayerList, so the broadcast and setPlayingIndex refer to that
						// list. If no id matches, nothing is broadcast but the panel still closes.
						for (int i = 0; i < idList.size(); i++) {
							id = idList.get(i);
							if (!TextUtils.isEmpty(id) && id.equals(downloadTask.getId())) {
								// 设置播放的位置
								Intent iIndex = new Intent("com.dordavo.musicplayerservice.setcurindex");
								iIndex.putExtra("playingIndex", i);
								sendBroadcast(iIndex);

								PlayListBusiness.setPlayingIndex(i);
								PlayListBusiness.setPlaying(true);
								break;
							}
						}

						finish();
					}
					break;

				// 放弃/需要重新下载
				case 3:
				case 4:
					MusicPO musicPO = FullMusicInfoList.getMusicById(downloadTask.getId());
					if (musicPO != null) {
						Intent iAdd = new Intent("com.ghli.player.downservice.cmdaddtask");
						ArrayList<Integer> tmpTypes = new ArrayList<Integer>();

						try {
							if (TextUtils.isEmpty(musicPO.getMp3Path())) {
								tmpTypes.add(0);
							} else if (musicPO.getMp3Path().startsWith("http://") || "null".equals(musicPO.getMp3Path())) {
								tmpTypes.add(0);
							}

							if (!TextUtils.isEmpty(musicPO.getLrcPath()) && musicPO.getLrcPath().startsWith("http://")) {
								tmpTypes.add(1);
							}

							if (!TextUtils.isEmpty(musicPO.getIconPath()) && musicPO.getIconPath().startsWith("http://")) {
								tmpTypes.add(2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// With no type to fetch nothing is broadcast, but the panel still closes.
						if (tmpTypes.size() > 0) {
							int[] types = new int[tmpTypes.size()];
							for (int i = 0; i < tmpTypes.size(); i++) {
								types[i] = tmpTypes.get(i);
							}
							Bundle bundle = new Bundle();
							bundle.putIntArray("com.ghli.player.downservice.paramaddtypes", types);
							bundle.putSerializable("com.ghli.player.downservice.paramaddtask", musicPO);
							iAdd.putExtras(bundle);
							sendBroadcast(iAdd);
						}
						finish();
					} else {
						Toast.makeText(DownloadCompletedPanel.this, "无法获取歌曲信息", Toast.LENGTH_SHORT).show();
						finish();
					}
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_completed_panel);
		getView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
	}

	private void getView() {
		lvCompleted = (ListView) findViewById(R.id.cdp_lv_completed);
		tvCompleted = (TextView) findViewById(R.id.cdp_tv_completed);
	}

	private void init() {
		// Runs from onStart, so the list and summary are rebuilt each time the activity becomes
		// visible.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(19);

		Parcelable[] completedDownloadTasks = getIntent().getParcelableArrayExtra("com.ghli.player.downservice.paramcompletedtasks");
		Parcelable[] failedDownloadTasks = getIntent().getParcelableArrayExtra("com.ghli.player.downservice.paramfailedtasks");
		Parcelable[] deletedDownloadTasks = getIntent().getParcelableArrayExtra("com.ghli.player.downservice.paramdeletedtasks");

		downloadTasks = new ArrayList<DownloadTask>();
		DownloadTask downloadTask;
		// All three extras must be present, because each for-each loop reads its array directly.
		// Null entries are skipped.
		for (Parcelable parcelable : completedDownloadTasks) {
			downloadTask = (DownloadTask) parcelable;
			if (downloadTask != null) {
				downloadTasks.add(downloadTask);
			}
		}

		for (Parcelable parcelable : failedDownloadTasks) {
			downloadTask = (DownloadTask) parcelable;
			if (downloadTask != null) {
				downloadTasks.add(downloadTask);
			}
		}

		for (Parcelable parcelable : deletedDownloadTasks) {
			downloadTask = (DownloadTask) parcelable;
			if (downloadTask != null) {
				downloadTasks.add(downloadTask);
			}
		}

		// The click listener is attached only when there is at least one task.
		if (downloadTasks != null && downloadTasks.size() > 0) {
			DownloadCompletedAdapter downloadCompletedAdapter = new DownloadCompletedAdapter(this, downloadTasks);
			lvCompleted.setAdapter(downloadCompletedAdapter);
			lvCompleted.setOnItemClickListener(completedItemClick);
		}
		// Counts come from the raw array lengths, so skipped null entries still count. For
		// example, 3 completed entries with one null list 2 rows, but the text says 3 成功.
		tvCompleted.setText("总计" + downloadTasks.size() + "个文件:" + completedDownloadTasks.length + "成功," + failedDownloadTasks.length + "失败,"
				+ deletedDownloadTasks.length + "放弃");

	}
}
