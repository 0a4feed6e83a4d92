/*
 * Lets the user pick local folders and import the music in them. A ScanFolderListView supplies the
 * folders, each with a checked flag. The complete button starts a ScanAsyncTask, which scans every
 * checked folder and then closes the screen. The select-all toggle and a broadcast receiver keep
 * isAllSelected and the level of tvSelectAll's left drawable (0 off, 1 on) in step with the list.
 * While the task's isBusying flag is set, the back button and back key show a message instead of
 * leaving. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.MusicScan;
import com.norvavel.music.fm.listview.ScanFolderListView;
import com.norvavel.music.fm.po.ScanFolderInfo;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.util.Iterator;

/**
 * 扫描本地文件
 */
public class ScanPanel extends Activity {
	private LinearLayout llLoading;
	private TextView tvScanning;
	private ProgressBar gvLoading;
	private ScanFolderListView mFolderListView;
	private ScanAsyncTask mAsyncTask;
	private ImageView btnPlayer;
	private TextView tvSelectAll, tvComplete;
	private TextView tvTitleTop;
	private RelativeLayout rlTop, lrPlayer;
	// 点击返回按钮
	private View.OnClickListener onBtnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			exitCurActivity();
		}
	};
	View.OnClickListener playerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 点击播放器
			Intent intent = new Intent(ScanPanel.this, PlayerPanel2.class);
			startActivity(intent);
		}
	};
	/**
	 * Mirrors whether every folder is checked. Both the toggle below and the "selected_action"
	 * broadcast change it, so a tap flips the list's latest known state.
	 */
	private boolean isAllSelected;
	View.OnClickListener selectAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Flips the flag, pushes it to every row through selectAll, and sets the first
			// compound drawable to level 0 for off or 1 for on.
			if (isAllSelected) {
				isAllSelected = false;
				mFolderListView.selectAll(false);
				tvSelectAll.getCompoundDrawables()[0].setLevel(0);
			} else {
				isAllSelected = true;
				mFolderListView.selectAll(true);
				tvSelectAll.getCompoundDrawables()[0].setLevel(1);
			}
		}
	};
	/**
	 * 完成按钮，开始扫描
	 */
	View.OnClickListener completeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// An import needs a non-empty folder list with at least one checked entry; otherwise a
			// toast says which of the two conditions failed.
			if (mFolderListView != null && mFolderListView.getFolderInfos() != null && mFolderListView.getFolderInfos().size() > 0) {
				boolean isOneSelected = false;
				for (ScanFolderInfo f : mFolderListView.getFolderInfos()) {
					if (f.isChecked()) {
						isOneSelected = true;
						break;
					}
				}
				if (isOneSelected) {
					// 有任务在运行时不重复启动
					if (mAsyncTask != null && mAsyncTask.isBusying) {
						return;
					}
					mAsyncTask = new ScanAsyncTask();
					mAsyncTask.execute(new String[] {});
				} else {
					MyToast.makeText(ScanPanel.this, "请选择要导入的文件夹", 1).show();
				}
			} else {
				MyToast.makeText(ScanPanel.this, "没有扫描到本地歌曲", 1).show();
			}
		}
	};
	View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Back is refused while an import runs, because the task's onPostExecute finishes the
			// activity itself.
			if (mAsyncTask != null && mAsyncTask.isBusying) {
				MyToast.makeText(ScanPanel.this, R.string.import_songs_now, 1).show();
			} else {
				finish();
			}
		}
	};

	View.OnClickListener okClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mFolderListView != null && mFolderListView.getFolderInfos() != null && mFolderListView.getFolderInfos().size() > 0) {
				boolean isOneSelected = false;
				for (ScanFolderInfo f : mFolderListView.getFolderInfos()) {
					if (f.isChecked()) {
						isOneSelected = true;
						break;
					}
				}
				if (isOneSelected) {
					ScanAsyncTask ss = new ScanAsyncTask();
					ss.execute(new String[] {});
				} else {
					MyToast.makeText(ScanPanel.this, R.string.not_selected_folder_cannot_input_songs, 1).show();
				}
			} else {
				MyToast.makeText(ScanPanel.this, R.string.not_selected_folder_cannot_input_songs, 1).show();
			}
		}
	};
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Runs one import. onPreExecute shows the loading panel and disables the list and buttons,
	 * doInBackground scans, onProgressUpdate names the current folder, and onPostExecute reports
	 * totals and closes the screen.
	 */
	class ScanAsyncTask extends AsyncTask<String, String, String> {
		public boolean isBusying;
		/**
		 * count sums the values scanMusic returns over all checked folders; fileCount counts the
		 * folders scanned. For example, two checked folders returning 5 and 3 end with count 8 and
		 * fileCount 2.
		 */
		private int count = 0;
		private int fileCount = 0;

		@Override
		protected String doInBackground(String... params) {
			isBusying = true;
			MusicScan scan = new MusicScan(ScanPanel.this);
			// 删除不存在的音乐
			scan.deleteNotExistMusic();

			// 开始导入扫描到的歌曲
			for (ScanFolderInfo f : mFolderListView.getFolderInfos()) {// 遍历选择的扫描的文件夹
				// Only checked folders are scanned. Each path is published before its scan, so the
				// label names the folder being read while scanMusic runs.
				if (f.isChecked()) {
					publishProgress(f.getPath());
					count += scan.scanMusic(f.getPath());
					fileCount++;
				}
			}
			LogUtil.Verbose("local scan", "count:" + count);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isBusying = false;
			// The statistic event is sent only when count is non-zero. An exception there is
			// caught, so the toast and finish below still run.
			if (count != 0) {
				LogUtil.Verbose("count", count + "");
				try {
					Statistic.getInstance(ScanPanel.this).event("liushengji", "LocalScanMusic", "count=" + count, "本地导入歌曲",
							LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Shown even when count is 0, after which the activity closes.
			MyToast.makeText(ScanPanel.this, "成功导入" + fileCount + "个文件夹,共有" + count + "首歌曲", 1).show();
			ScanPanel.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llLoading.setVisibility(View.VISIBLE);
			mFolderListView.setEnabled(false);
			tvComplete.setEnabled(false);
			tvSelectAll.setEnabled(false);
			isBusying = true;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				// values[0] is the single folder path published by doInBackground.
				String path = values[0];
				tvScanning.setText("正在导入[" + path + "]中的歌曲,请稍候!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onBackPressed() {
		if (mAsyncTask != null && mAsyncTask.isBusying) {
			MyToast.makeText(this, R.string.import_songs_now, 1).show();
		} else {
			this.finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_panel1);
		this.llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		this.tvScanning = (TextView) findViewById(R.id.tv_scanning);
		this.gvLoading = (ProgressBar) findViewById(R.id.gv_loading);

		this.tvSelectAll = ((TextView) findViewById(R.id.tv_selected_all));
		this.tvComplete = ((TextView) findViewById(R.id.tv_complete));

		tvComplete.setOnClickListener(completeClickListener);
		tvSelectAll.setOnClickListener(selectAllClickListener);

		// Sets the first compound drawable of the complete button to level 1.
		tvComplete.getCompoundDrawables()[0].setLevel(1);

		tvTitleTop = (TextView) findViewById(R.id.tv_title);

		tvTitleTop.setText("本地歌曲导入");

		rlTop = (RelativeLayout) findViewById(R.id.rl_top_bar);
		lrPlayer = (RelativeLayout) findViewById(R.id.rl_player);
		btnPlayer = (ImageView) findViewById(R.id.btn_player);
		
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(backClickListener);
		btnPlayer.setOnClickListener(playerClickListener);

		// 初始化扫描列表
		RelativeLayout rlFolders = (RelativeLayout) findViewById(R.id.rl_folders);
		mFolderListView = new ScanFolderListView(this);
		mFolderListView.setTvTitleTop(tvSelectAll);
		rlFolders.addView(mFolderListView);

		// Listens for the list's "selected_action" broadcasts; onDestroy holds the matching
		// unregister.
		IntentFilter itfilter = new IntentFilter();
		itfilter.addAction("selected_action");
		registerReceiver(allSelectedReceiver, itfilter);
	}

	// 退出当前界面
	private void exitCurActivity() {
		// Asks the application to jump, passing an intent whose localType extra is BILLS_INDEX.
		// The activity finishes whether or not the jump threw.
		try {
			Intent intent = new Intent();
			intent.putExtra("localType", "BILLS_INDEX");
			MainApplication app = (MainApplication) ScanPanel.this.getApplication();
			MainApplication.getMain().jump(26, intent);
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(allSelectedReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Takes isAllSelected from the broadcast and updates the select-all icon to match. A missing
	 * "selected_extra" counts as not all selected.
	 */
	BroadcastReceiver allSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("selected_action".equals(intent.getAction())) {
				isAllSelected = intent.getBooleanExtra("selected_extra", false);
				if (isAllSelected) {
					tvSelectAll.getCompoundDrawables()[0].setLevel(1);
				} else {
					tvSelectAll.getCompoundDrawables()[0].setLevel(0);
				}
			}
		}
	};
}
