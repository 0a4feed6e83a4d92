/*
 * Shows the user's song folders with a favorites list below them. It keeps the folder table in
 * step with the copy reached through Interactive, and it drives auto-download through a bound
 * DownloadService. Folders move from DBUtils through myDataSync into the shared folders list that
 * the adapter displays; deletes, the rename broadcast and every sync task end by running
 * myDataSync again. On resume, when NetWorkTool.isWifi is true and a user is known,
 * autoSynchronous refreshes the login, and getUserInfoAsynTask then picks a download, an upload, a
 * choice dialog or a plain reload. Two loading flags must both clear before auto-download is
 * queued and the song total is counted.
 */
package com.norvavel.music.fm.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.MyFolderListAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.MyDialog;
import com.norvavel.music.fm.dialog.RenameFolderAnthology;
import com.norvavel.music.fm.dialog.SelectSyncData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.listview.FavoriteListView;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.po.TFileInfo;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的歌单List
 */
public class MyFolderList extends Base {

	private TextView tvRfDelete, tvSyncTime, tvCount, mTextView;
	private ListView rlContent;
	private LinearLayout rlAddFolder;
	/**
	 * Backs myFolderListAdapter; it is changed only inside onPostExecute callbacks on the UI
	 * thread, each time followed by notifyDataSetChanged.
	 */
	private List<FolderInfo> folders = new ArrayList<FolderInfo>();
	private ImageView ivSendLoading;
	private AnimationDrawable animationDrawable;
	private MyFolderListAdapter myFolderListAdapter;
	// 选择删除的歌单集合
	private Set<String> deleteFolders = new HashSet<String>();
	/**
	 * True while a sync task or the sync-choice dialog is pending; myDataSync then skips
	 * LoadFolderDataFinish, so folder loading is not marked done midway through a sync.
	 */
	private boolean isSynchronous = false;
	/**
	 * 1 is the normal mode and 2 the edit mode set by tvRfDelete; in mode 2 a tap on the folder
	 * with id -100 does nothing.
	 */
	private int adapterState = 1;
	private RelativeLayout rlSyncTips;
	/**
	 * Passed to uploadAblumStream; it starts at 1 and becomes 2 once the user picks upload in the
	 * sync dialog, then stays 2 for later uploads from this screen.
	 */
	private int type = 1;
	/**
	 * Flipped on every tap of the auto-download switch, separately from ShareData.isAutoDownload.
	 */
	private boolean isChangeDownloadState = false;
	/**
	 * Read from SP_IS_FIRST_USE_MY_MUSICS with a default of true, so on a fresh install
	 * auto-download is switched on one time.
	 */
	private boolean isFirstUse = false;
	/**
	 * Footer shown when the song total is zero; it is built in onCreate and added or removed by
	 * the MSG_FILE_COUNT case.
	 */
	private View emptyView;

	/**
	 * Created as a list footer on the first getData call and given mHandler; null until the first
	 * onResume.
	 */
	private FavoriteListView mFavourListView;
	private String folderName;
	private String folderId;
	ImageView ivDivideBg;
	private LayoutInflater mLayoutInflater;
	private RelativeLayout mRelativeLayout;
	private ImageView ivAutoDownload;
	private MyDialog mDeleteDialog;
	private MyDialog mOpenWifiDialog;
	/**
	 * Set once the bind started in onCreate connects; until then auto-download calls queue
	 * nothing.
	 */
	private DownloadService mAutoDownloadService;
	/**
	 * Both flags are set true in onCreate. This one is cleared by MSG_GET_FILE_COUNT and the next
	 * by LoadFolderDataFinish; whichever clears second starts auto-download and the song count.
	 */
	private boolean isLoadingFavoriteData; // 是否加载我喜欢的歌曲数据
	private boolean isLoadingFolderData; // 是否加载歌单数据

	/**
	 * Public so that code holding mHandler can report that favorites finished loading; within this
	 * class MSG_FILE_COUNT is posted only by getAllFilesNum.
	 */
	public static final int MSG_GET_FILE_COUNT = 3;
	private final int MSG_FILE_COUNT = 2;
	/**
	 * Runs on the thread that created the activity, so worker threads reach the views through it.
	 * What 1 recomputes the favorites footer height and redraws the folder rows; what 0 reattaches
	 * the switch listener and redraws the favorites adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (mFavourListView != null) {
					mFavourListView.RefreshViewHeight();
					if (myFolderListAdapter != null) {
						myFolderListAdapter.notifyDataSetChanged();
						LogUtil.Verbose("handler",
								"mFavourListView RefreshViewHeight notifyDataSetChanged");
					}
				}
				break;
			case 0:
				LogUtil.Verbose("handler", "autoDownloadClickListener msg");
				ivAutoDownload.setOnClickListener(autoDownloadClickListener);
				if (mFavourListView.GetAdapter() != null) {
					mFavourListView.GetAdapter().notifyDataSetChanged();
				}
				break;
			case MSG_FILE_COUNT:
				LogUtil.Verbose("handler", "MSG_FILE_COUNT");
				// The total arrives from getAllFilesNum autoboxed as an Integer; any other object
				// is ignored.
				if (null != msg.obj && msg.obj instanceof Integer) {
					int totalFileSize = (Integer) msg.obj;
					tvCount.setText("共 " + totalFileSize + " 首");
					SharedPreferences sp = getSharedPreferences(getResources()
							.getString(R.string.app_name), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt(ShareData.SP_MY_FOLDER_SONG_COUNT,
							totalFileSize);
					editor.commit();
					// Removing first keeps the empty footer from being added twice when zero comes
					// back on repeated refreshes. For example, 0 shows the empty view and hides
					// tvCount, while 12 drops it and shows "共 12 首".
					if (totalFileSize == 0) {
						rlContent.removeFooterView(emptyView);
						rlContent.addFooterView(emptyView);
						tvCount.setVisibility(View.GONE);
					} else {
						rlContent.removeFooterView(emptyView);
						tvCount.setVisibility(View.VISIBLE);
					}

				}
				break;
			case MSG_GET_FILE_COUNT:
				// Same completion check as LoadFolderDataFinish, seen from the favorites side.
				isLoadingFavoriteData = false;
				if (!isLoadingFavoriteData && !isLoadingFolderData) {
					if (ShareData.isAutoDownload) {
						setAutoDownloadTask();
					}
					getAllFilesNum();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Flips ShareData.isAutoDownload and the switch image. Turning it on queues downloads now only
	 * if both loads are done; otherwise LoadFolderDataFinish or MSG_GET_FILE_COUNT queues them
	 * later. Turning it off warns the user and clears the queued tasks.
	 */
	View.OnClickListener autoDownloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 记录喜欢的歌单的wifi自动下载状态
			if (!isChangeDownloadState) {
				isChangeDownloadState = true;
			} else {
				isChangeDownloadState = false;
			}
			if (!ShareData.isAutoDownload) {
				ivAutoDownload.setImageResource(R.drawable.switch_on);
				ShareData.isAutoDownload = true;
				if (!isLoadingFavoriteData && !isLoadingFolderData) {
					setAutoDownloadTask();
				}
			} else {
				ivAutoDownload.setImageResource(R.drawable.switch_off);
				MyToast.makeText(MyFolderList.this, "关闭后未下载的歌曲不能离线收听哦~", 0)
						.show();
				ShareData.isAutoDownload = false;
				deleteAutoDownloadTask();
			}

			// The statistics call is wrapped, so an exception there is printed and the switch
			// keeps its new state.
			try {
			Statistic.getInstance(MyFolderList.this).event(
					"liushengji",
					"wifiAutoDownload",
					"isOpen = " + ShareData.isAutoDownload,
					"wifi自动下载",
					LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the zero-songs footer. The icon is a square two fifths of the screen width, e.g. 1080
	 * * 2 / 5 = 432 px each side.
	 */
	private void InitialEmptyView() {
		emptyView = LayoutInflater.from(MyFolderList.this).inflate(
				R.layout.local_folder_list_empty, null);
		TextView notice = (TextView) emptyView.findViewById(R.id.tv_notice);
		TextView localMusicTitle = (TextView) emptyView
				.findViewById(R.id.tv_localmusic_title);
		ImageView localMusicIcon = (ImageView) emptyView
				.findViewById(R.id.iv_empty);
		notice.setVisibility(View.VISIBLE);
		notice.setText("你还没有添加过歌曲");
		localMusicTitle.setText("添加喜爱，自动下载，离线畅听");
		localMusicIcon.setImageResource(R.drawable.likemusic_nonesong_icon);
		int screenWidth = MainApplication.getScreenWidth();
		LinearLayout.LayoutParams localMusicParams = new LinearLayout.LayoutParams(
				screenWidth * 2 / 5, screenWidth * 2 / 5);
		localMusicIcon.setLayoutParams(localMusicParams);
	}

	private void InitialTopView() {
		tvTitle.setText("我喜爱的歌曲");
	}

	/**
	 * Finds the views, builds the create-folder footer, wires the list listeners and applies the
	 * first-use auto-download default, in that order.
	 */
	private void InitialView() {
		tvRfDelete = (TextView) findViewById(R.id.tv_rf_delete);
		tvRfDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 编辑 shows each row's 重命名 (state 2); 完成 hides it again (state 1).
				adapterState = adapterState == 2 ? 1 : 2;
				tvRfDelete.setText(adapterState == 2 ? "完成" : "编辑");
				myFolderListAdapter.setAdapterState(adapterState);
				myFolderListAdapter.notifyDataSetChanged();
			}
		});
		rlContent = (ListView) findViewById(R.id.rl_content);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvCount.setVisibility(View.GONE);
		ivSendLoading = (ImageView) findViewById(R.id.iv_send_loading);

		// The adapter is given the shared folders list, and every later change to that list is
		// followed by notifyDataSetChanged.
		myFolderListAdapter = new MyFolderListAdapter(this, folders);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		// The create-folder row is built in code: an icon bounded to getPixels(this, 20) on each
		// side, a label, a hint text and getPixels(this, 15) padding on all sides.
		rlAddFolder = new LinearLayout(MyFolderList.this);
		rlAddFolder.setLayoutParams(lp);
		rlAddFolder.setOrientation(LinearLayout.HORIZONTAL);
		rlAddFolder.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		TextView tv = new TextView(this);
		TextView tv1 = new TextView(this);
		tv.setTextColor(getResources().getColor(R.color.create_folder_blue_text));
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER);
		Drawable d = getResources().getDrawable(R.drawable.add_icon_anthology);
		int itemHeight = AsyncImageLoader.getPixels(this, 20);
		
		d.setBounds(0, 0, itemHeight, itemHeight);
		tv.setCompoundDrawables(d, null, null, null);
		tv.setCompoundDrawablePadding(AsyncImageLoader.getPixels(this, 5));
		tv.setText("创建歌单");
		tv1.setText("（创建歌单可以方便收听哦）");
		rlAddFolder.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.my_folder_bg));
		rlAddFolder.addView(tv);
		rlAddFolder.addView(tv1);
		int padding = AsyncImageLoader.getPixels(this, 15);
		rlAddFolder.setPadding(padding, padding, padding, padding);
		// Footers are added before setAdapter, as ListView on older Android releases requires.
		// They sit after every folder row, so their positions are never below folders.size().
		rlContent.addFooterView(rlAddFolder);
		mTextView = (TextView) findViewById(R.id.tv_auto_download_desc);
		rlContent.setAdapter(myFolderListAdapter);
		rlContent.setOnItemClickListener(itemClickListener);
		rlContent.setOnItemLongClickListener(itemLongClickListener);
		rlContent.setDivider(null);
		rlAddFolder.setOnClickListener(addFolderClickListener);
		tvSyncTime = (TextView) findViewById(R.id.tv_sync_time);
		rlSyncTips = (RelativeLayout) findViewById(R.id.rl_sync_tip);
		ivAutoDownload = (ImageView) findViewById(R.id.iv_switch);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_listview);

		// The switch image mirrors the static ShareData.isAutoDownload, which onStop saves under
		// SP_IS_AUTODOWNLOAD.
		if (ShareData.isAutoDownload) {
			ivAutoDownload.setImageResource(R.drawable.switch_on);
		} else {
			ivAutoDownload.setImageResource(R.drawable.switch_off);
		}

		isFirstUse = Utils.getSharePreBoolean(this,
				ShareData.SP_IS_FIRST_USE_MY_MUSICS, true);
		// On first use with auto-download off, auto-download is switched on and a dialog tells the
		// user. The stored flag is then cleared so this branch runs only once.
		if (isFirstUse && !ShareData.isAutoDownload) {
			if (mOpenWifiDialog == null) {
				mOpenWifiDialog = new MyDialog(this,
						"WIFI自动下载已开启，如果不需要可手动关闭。", "知道了", "");
				mOpenWifiDialog
						.setOkClickListener(new MyDialog.OkayClickListener() {
							@Override
							public void OnClickListener(Object object) {
								mOpenWifiDialog.dismiss();
							}
						});
			}
			mOpenWifiDialog.show();

			ivAutoDownload.setImageResource(R.drawable.switch_on);
			ShareData.isAutoDownload = true;
			if (!isLoadingFavoriteData && !isLoadingFolderData) {
				setAutoDownloadTask();
			}
			Utils.setSharePreBoolean(this,
					ShareData.SP_IS_FIRST_USE_MY_MUSICS, false);
		}
		ivAutoDownload.setOnClickListener(autoDownloadClickListener);

	}

	/**
	 * The size check skips the footer rows. The folder with id -100 opens with its id as the
	 * string "-100" and is ignored in edit mode; every other folder also passes its cloud id,
	 * inside a catch that prints any exception.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (folders != null && position < folders.size()) {
				FolderInfo folder = folders.get(position);
				if (folder.getFolderId() == -100) {
					if (adapterState != 2) {
						Intent intent = new Intent();
						intent.putExtra("folderName", folder.getName());
						intent.putExtra("folderId", "-100");
						MainApplication.getMain().jump(54, intent);
					}
				} else {
					try {
						Intent intent = new Intent();
						intent.putExtra("folderName", folder.getName());
						intent.putExtra("folderId", folder.getFolderId()
								.toString());
						intent.putExtra("folderCloudId",
								folder.getFolderColudId());
						MainApplication.getMain().jump(71, intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Keeps the bound service for auto-download calls and hands it to the favorites footer when
	 * getData has already created that footer.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
			mAutoDownloadService = downloadBinder.getService();
			if (mFavourListView != null) {
				mFavourListView.setAutoDownloadService(mAutoDownloadService);
			}
		}
	};

	/**
	 * A long press asks whether to delete the folder. A single dialog is reused: its OK listener
	 * is attached once and reads the folder stored by setObject, so each press targets the folder
	 * that was pressed. Returning true consumes the press, so no item click follows.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (folders != null && folders.size() != 0
					&& position < folders.size()) {
				final FolderInfo folder = folders.get(position);
				if (folder != null) {
					if (mDeleteDialog == null) {
						mDeleteDialog = new MyDialog(MyFolderList.this,
								"歌单删除后不可恢复，确定要删除么？", "删除", "取消");
						mDeleteDialog
								.setOkClickListener(new MyDialog.OkayClickListener() {
									public void OnClickListener(Object object) {
										if (object != null
												&& object instanceof FolderInfo) {
											new delFoldAsyncTask()
													.execute((FolderInfo) object);
										}
									}
								});
					}
					mDeleteDialog.setObject(folder);
					if (!mDeleteDialog.isShowing()) {
						mDeleteDialog.show();
					}
				}
			}

			return true;
		}
	};

	/**
	 * Kept so that getData does not start a second change check while one is still running.
	 */
	private uploadOrDownDataAsync uploadOrDownData = null;
	private downSynchronousData downDataSynchronous = null;
	private RenameFolderAnthology reNameFolderActivity;
	private final String TAG = "MyFolderList";

	/**
	 * Opens RenameFolderAnthology with empty strings and "2" for a new folder, then logs a
	 * statistics event whose failure is only printed.
	 */
	View.OnClickListener addFolderClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			reNameFolderActivity = new RenameFolderAnthology(
					MyFolderList.this, "", "", "2");

			reNameFolderActivity.setView(getLayoutInflater().inflate(
					R.layout.rename_myfolder_dialog, null));

			reNameFolderActivity.show();
			try {
			Statistic.getInstance(MyFolderList.this).event(
					"liushengji",
					"newFolder",
					"",
					"新建选集",
					LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The loading flags are raised before binding, so neither auto-download nor the song count
	 * runs until folders and favorites both report back; the data itself first loads in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_folder_list);
		InitialTopView(false);
		InitialView();
		isLoadingFavoriteData = true;
		isLoadingFolderData = true;
		try {
			bindService(new Intent(this, DownloadService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		InitialEmptyView();
	}

	/**
	 * Reads folders from the database off the UI thread and swaps them into the list on it. A
	 * non-empty result replaces the list, while a null or empty one keeps the current rows. A null
	 * result also starts one download sync per screen instance.
	 */
	class myDataSync extends AsyncTask<String, String, String> {

		List<FolderInfo> list;

		@Override
		protected String doInBackground(String... params) {
			list = new DBUtils(MyFolderList.this).GetMyFolderList();
			if (list == null) {
				list = new ArrayList<FolderInfo>();
				if (!isFirst) {
					isFirst = true;
					// Started on the UI thread, where its onPreExecute shows the loading image.
					runOnUiThread(new Runnable() {
						public void run() {
							new downSynchronousData().execute();
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (list != null && list.size() > 0) {
				folders.clear();
				folders.addAll(list);
			}
			// 设置歌单个数（个）
			myFolderListAdapter.notifyDataSetChanged();
			// The folder count is stored after every load, e.g. four folders write 4 to
			// SP_MY_FOLDER_COUNT.
			SharedPreferences sp = getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(ShareData.SP_MY_FOLDER_COUNT, folders.size());
			editor.commit();

			// During a sync this load is not the last one; the myDataSync started by the sync task
			// finishes the folder side.
			if (!isSynchronous) {
				LoadFolderDataFinish();
			}

		}
	}

	/**
	 * Marks folders as loaded and, if favorites are also done, queues auto-downloads when enabled
	 * and then counts songs.
	 */
	private void LoadFolderDataFinish() {
		isLoadingFolderData = false;
		if (!isLoadingFavoriteData && !isLoadingFolderData) {
			if (ShareData.isAutoDownload) {
				setAutoDownloadTask();
			}
			getAllFilesNum();
		}
	}

	/**
	 * Limits myDataSync's empty-database download to one per activity instance.
	 */
	boolean isFirst = false;

	/**
	 * Deletes a folder in three steps. It marks the folder with status "3", which
	 * uploadSynchronousData later sends as a delete, then clears the folder's files, then raises
	 * the local-change flag so the next check sees a local change.
	 */
	class delFoldAsyncTask extends AsyncTask<FolderInfo, String, String> {
		FolderInfo deleted;

		@Override
		protected String doInBackground(FolderInfo... params) {
			FolderInfo folder = params[0];

			// 标记为删除状态
			String[] array = new String[] { String.valueOf(folder.getFolderId()) };

			DBUtils.updateFolders(MyFolderList.this, array, "3");

			// 更新歌单文件删除状态
			DBUtils helper = new DBUtils(MyFolderList.this);
			helper.deleteFodlerFile(MyFolderList.this, folder.getFolderId());

			// 修改同步状态
			SharedPreferences sp = getSharedPreferences(
					getString(R.string.app_name), Context.MODE_PRIVATE);

			boolean first = sp.getBoolean(
					ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
			// Writes only when the flag is not already set.
			if (!first) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, true);
				edit.commit();
			}
			deleted = folder;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The adapter's list changes on the UI thread, just before it is told.
			folders.remove(deleted);
			myFolderListAdapter.notifyDataSetChanged();
			MyToast.makeText(MyFolderList.this,
					String.format("删除成功", 1), 2000).show();
			
			// 设置歌单个数（个）
			SharedPreferences sp = getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(ShareData.SP_MY_FOLDER_COUNT, folders.size());
			editor.commit();
		}
	}

	/**
	 * Answers the sync-choice dialog. Mode 1 uploads with type 2 and mode 2 downloads; a user
	 * whose tomId is null ends the sync and finishes folder loading instead.
	 */
	class DataSyncCallBackImpl implements SelectSyncData.DataSyncCallBack {

		public void SynchronousMode(int mode) {

			SharedPreferences sp = getSharedPreferences(
					getString(R.string.app_name), Context.MODE_PRIVATE);
			UserInfo user = LoginBusiness.getUserInfo();
			if (user.getTomId() != null) {
				if (mode == 1) {
					type = 2;
					new uploadSynchronousData().execute();
				} else if (mode == 2) {
					new downSynchronousData().execute();
				}
			} else {
				isSynchronous = false;
				LoadFolderDataFinish();
			}
		}

	}

	/**
	 * 上传歌单信息
	 */
	@SuppressWarnings("unchecked")
	class uploadSynchronousData extends AsyncTask<String, String, String> {

		/**
		 * Outcome read in onPostExecute: 1 means the reply was applied, 2 an empty reply, 3
		 * nothing pending, 4 a new or updated folder with a blank name, and 0 an exception.
		 */
		int status = 0;

		@Override
		protected String doInBackground(String... params) {

			try {

				// Pending rows are read by status: those with "1" are sent as new, "2" as update
				// and "3" as delete.
				List<FolderInfo> elList = new ArrayList<FolderInfo>();
				// 查询需要上传的数据
				List<FolderInfo> neList = DBUtils.queryDataSynchronous(
						MyFolderList.this, "1");
				List<FolderInfo> upList = DBUtils.queryDataSynchronous(
						MyFolderList.this, "2");
				List<FolderInfo> deList = DBUtils.queryDataSynchronous(
						MyFolderList.this, "3");

				// 封装上传的json
				JSONObject object = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// 新建歌单
				JSONObject neJson = convertFolderJson(neList, "new");

				// 更新歌单信息
				JSONObject upJson = convertFolderJson(upList, "update");

				// 删除
				JSONObject deJson = convertDeleteJson(deList);
				jsonArray.put(neJson);
				jsonArray.put(upJson);
				jsonArray.put(deJson);
				try {
					// With all three lists empty nothing is sent; e.g. one renamed folder alone
					// makes upList size 1, so the upload goes ahead.
					if (neList.size() <= 0 && upList.size() <= 0
							&& deList.size() <= 0) {
						status = 3;
						return null;
					}
					// 新建和更新的歌单必须都有名称
					elList.addAll(neList);
					elList.addAll(upList);
					// A name of only spaces counts as blank; e.g. "  " stops the upload with
					// status 4 before anything is sent.
					for (FolderInfo folder : elList) {
						if (folder.getName() == null
								|| "".equals(folder.getName().trim())) {
							status = 4;
							return null;
						}
					}
					object.put("data", jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtil.Verbose("uploadSynchronousData", object.toString());

				String result = new Interactive(MyFolderList.this)
						.uploadAblumStream(object.toString(), LoginBusiness
								.getUserInfo().getTomId(), type);
				// A null or empty reply gives status 2 and leaves every row pending for a later
				// sync.
				if (result != null && !"".equals(result)) {

					LogUtil.Verbose("uploadSynchronousDataResult", result);

					Map<String, List<FolderInfo>> map = convertResultJson(result);
					List<FolderInfo> ar = map.get("update");
					List<FolderInfo> de = map.get("delete");
					// Folders and files that the reply marks with result status 1 are set to
					// status "0" with their cloud id, so they drop out of the three pending
					// queries.
					for (FolderInfo folder : ar) {
						if (folder != null) {
							if (folder.getResultStatus() != null && folder.getResultStatus() == 1) {
								DBUtils.updateFolderStatus(MyFolderList.this,
										String.valueOf(folder.getFolderId()),
										folder.getFolderColudId(), "0");
							}
						}
						if (folder != null && folder.getTfileSet() != null) {
							for (TFileInfo file : folder.getTfileSet()) {
								if (file != null) {
									if (file.getResultStatus() == 1) {
										DBUtils.updateFileStatus(
												MyFolderList.this,
												String.valueOf(file.getFileId()),
												file.getColudId(), "0");
									}
								}
							}
						}
					}
					// Deletes confirmed with result status 1 are removed from the database for
					// good, the files before the folder row.
					for (FolderInfo folder : de) {
						if (folder != null && folder.getTfileSet() != null) {
							for (TFileInfo file : folder.getTfileSet()) {
								if (file != null) {
									if (file.getResultStatus() == 1) {
										DBUtils.deleteMyMusicByFileId(MyFolderList.this,String.valueOf(file.getFileId()));
									}
								}
							}
						}
						if (folder != null && folder.getResultStatus() != null) {
							if (folder.getResultStatus() == 1) {
								DBUtils.deleteFolders(
										MyFolderList.this,
										new String[] { String.valueOf(folder
												.getFolderId()) });
							}
						}
					}

					// Status becomes 1 before updateSynchronousStauts runs, so an exception thrown
					// there still counts as success in onPostExecute.
					status = 1;
					new Interactive(MyFolderList.this)
							.updateSynchronousStauts(LoginBusiness.getUserInfo().getTomId()).booleanValue();
				} else {
					status = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts the loading animation that onPostExecute stops; this task and
			// downSynchronousData share animationDrawable.
			ivSendLoading.setVisibility(View.VISIBLE);
			ivSendLoading
					.setBackgroundResource(com.norvavel.music.fm.R.anim.send_loading);
			animationDrawable = (AnimationDrawable) ivSendLoading
					.getBackground();
			animationDrawable.start();
			tvCount.setText("正在自动备份歌单...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// myDataSync is started before isSynchronous is cleared below. Its onPostExecute runs
			// later on the UI thread and sees false, so it finishes folder loading.
			new myDataSync().execute();

			// Only an upload that went through (1) or found nothing pending (3) clears the
			// local-change flag and marks the first sync as done; a failed one keeps them.
			if (status == 1 || status == 3) {
				SharedPreferences sp = getSharedPreferences(
						getString(R.string.app_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
				edit.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
				edit.commit();
			}

			animationDrawable.stop();
			ivSendLoading.setVisibility(View.GONE);
			rlAddFolder.setEnabled(true);
			isSynchronous = false;
		}

	}

	// 从服务器下载歌单并替换本地数据
	class downSynchronousData extends AsyncTask<String, String, String> {
		/**
		 * Number of folders received; zero means nothing was replaced, and onPostExecute finishes
		 * loading directly.
		 */
		int size = 0;

		@Override
		protected String doInBackground(String... params) {
			try {
				String str = new Interactive(MyFolderList.this)
						.queryDataDownSynchronous(LoginBusiness.getUserInfo()
								.getTomId());
				LogUtil.Verbose("downSynchronousData", str);
				List<FolderInfo> list = conveterDownJson(str);

				// Only a non-empty reply replaces local data. All folders and songs are deleted
				// first; then each folder is inserted with status 0, and its files take the folder
				// id of the object addFolder returns.
				if (list != null && list.size() > 0) {
					size = list.size();
					// 本地歌单、歌曲均全部替换服务器删除本地数据
					DBUtils.deleteMyFolder(MyFolderList.this);
					DBUtils.deleteMyMusic(MyFolderList.this);
					for (FolderInfo folder : list) {
						folder.setStatus(0);
						folder = DBUtils.addFolder(MyFolderList.this, folder);
						for (TFileInfo file : folder.getTfileSet()) {
							file.setStatus(0);
							file.setFolderId(String.valueOf(folder
									.getFolderId()));
							DBUtils.addFile(MyFolderList.this, file);
						}
					}
					UserInfo user = LoginBusiness.getUserInfo();
					new Interactive(MyFolderList.this)
							.updateSynchronousStauts(user.getTomId()).booleanValue();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			new myDataSync().execute();
			// Only a reply with folders clears the local-change flag and marks the first sync
			// done.
			if (size > 0) {
				SharedPreferences sp = getSharedPreferences(
						getString(R.string.app_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
				edit.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
				edit.commit();
			} else {
				LoadFolderDataFinish();
			}
			animationDrawable.stop();
			ivSendLoading.setVisibility(View.GONE);
			rlAddFolder.setEnabled(true);

			isSynchronous = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ivSendLoading.setVisibility(View.VISIBLE);
			ivSendLoading
					.setBackgroundResource(com.norvavel.music.fm.R.anim.send_loading);
			animationDrawable = (AnimationDrawable) ivSendLoading
					.getBackground();
			animationDrawable.start();
			tvCount.setText("正在自动备份歌单...");
		}
	}

	/**
	 * 封装JSON
	 * 
	 * @param files
	 * @param type
	 */
	public JSONObject convertFolderJson(List<FolderInfo> files, String type) {

		// Builds {type, data: [folder with fileSet array]} for one kind of change. An exception is
		// printed, and the partly filled object is still returned.
		JSONObject object = new JSONObject();
		try {
			JSONArray data = new JSONArray();
			object.put("type", type);
			for (FolderInfo folder : files) {
				JSONObject obj = new JSONObject();
				JSONArray array = new JSONArray();
				obj.put("folderId", folder.getFolderId());
				obj.put("folderName", folder.getName());
				obj.put("folderDesc", folder.getDesc());
				obj.put("playNum", folder.getPlayNum());
				obj.put("isFM", folder.getIsFm());
				obj.put("coludFolderId", folder.getFolderColudId());
				obj.put("folderNum",  folder.getNum());
				obj.put("isDefault",  folder.getIsDefault());
				for (TFileInfo file : folder.getTfileSet()) {

					JSONObject fileobj = new JSONObject();

					fileobj.put("fileId", file.getFileId());
					fileobj.put("coludFolderId", file.getColudId());
					fileobj.put("fileCode", file.getFileCode());
					fileobj.put("fileName", file.getFileName());
					fileobj.put("fileAuthor", file.getAuthor());
					fileobj.put("fileBelong", file.getFileBelong());
					fileobj.put("fileImgUrl", file.getImgUrl());
					fileobj.put("fileIsColud", file.getIsCloud());
					fileobj.put("fileMp3Path", file.getMap3Path());
					fileobj.put("lanaguage", "");

					array.put(fileobj);
				}
				obj.put("fileSet", array);
				data.put(obj);
			}
			object.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 封装删除JSON
	 * 
	 * @param list
	 */
	public JSONObject convertDeleteJson(List<FolderInfo> list) {

		// Joins ids into comma lists: folders as folderId:cloudId and files as
		// fileId:cloudId:fileCode. For example, folders 5/77 and 6/78 give coludId "5:77,6:78"
		// once the trailing comma is cut. A folder whose id is null or -999 is left out, but its
		// files still go in.
		JSONObject object = new JSONObject();
		StringBuffer msg = new StringBuffer("");
		StringBuffer file = new StringBuffer("");

		try {
			object.put("type", "delete");
			for (FolderInfo folder : list) {
				if (folder.getFolderId() != null && folder.getFolderId() != -999) {
					msg.append(folder.getFolderId() + ":"
							+ folder.getFolderColudId() + ",");
				}
				for (TFileInfo f : folder.getTfileSet()) {
					if (f.getFileId() != null) {
						file.append(f.getFileId() + ":" + f.getColudId() + ":"
								+ f.getFileCode() + ",");
					}
				}
			}

			// Empty buffers give empty strings; otherwise substring drops the final comma.
			String ms = "";
			String filestr = "";
			if (!msg.toString().equals("")) {
				ms = msg.toString().substring(0, msg.length() - 1);
			}
			if (!file.toString().equals("")) {

				filestr = file.toString().substring(0, file.length() - 1);
			}
			object.put("coludId", ms);
			object.put("fileData", filestr);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 解析删除操作的返回结果
	 * 
	 * @param msg
	 */
	public List<FolderInfo> convertDeleteJson(String msg) {

		// Parses a delete reply in which coludId holds id:status pairs and coludFileId holds
		// fileId:status pairs. For example, "5:1,6:0" gives folder 5 with result status 1 and
		// folder 6 with 0. Unparsable JSON returns null, while a missing key only skips that part.
		List<FolderInfo> list = new ArrayList<FolderInfo>();
		Set<TFileInfo> deFiles = new HashSet<TFileInfo>();
		JSONObject json = null;
		try {
			json = new JSONObject(msg);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			String cloudId = json.getString("coludId");

			if (cloudId != null && !"".equals(cloudId)) {

				String[] folds = cloudId.split(",");
				for (String id : folds) {
					FolderInfo folder = new FolderInfo();
					String[] str = id.split(":");
					folder.setFolderId(Integer.parseInt(str[0]));
					folder.setResultStatus(Integer.parseInt(str[1]));
					list.add(folder);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String files = json.getString("coludFileId");

			if (files != null && !"".equals(files)) {

				String[] filestr = files.split(",");
				for (String fileId : filestr) {
					TFileInfo file = new TFileInfo();
					String[] str = fileId.split(":");
					file.setFileId(str[0]);
					file.setResultStatus(Integer.parseInt(str[1]));
					deFiles.add(file);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Deleted files are gathered into one extra FolderInfo with no id, placed after the
		// folders.
		if (deFiles.size() > 0) {
			FolderInfo folder = new FolderInfo();
			folder.getTfileSet().addAll(deFiles);
			list.add(folder);
		}
		return list;
	}

	/**
	 * 解析下载歌单信息
	 * 
	 * @param msg
	 */
	public List<FolderInfo> conveterDownJson(String msg) {

		// Parses a folder list with nested fileData arrays. Input that is not JSON, or has no data
		// array, returns null. A field of the wrong type makes getInt throw into the outer catch,
		// which also returns null for the whole list.
		List<FolderInfo> list = new ArrayList<FolderInfo>();

		JSONObject json = null;
		try {
			json = new JSONObject(msg);
			JSONArray data = null;
			try {
				data = json.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			// Entries that are not objects are skipped.
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = null;
				try {
					object = data.getJSONObject(i);

				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}

				// 解析歌单字段
				FolderInfo folder = new FolderInfo();
				if (!object.isNull("folderId")) {
					folder.setFolderId(object.getInt("folderId"));
				}
				if (!object.isNull("folderDesc")) {
					folder.setDesc(object.getString("folderDesc"));
				}
				if (!object.isNull("createtime")) {
					folder.setCreatetime(object.getString("createtime"));
				}
				if (!object.isNull("coludFolderId")) {
					folder.setFolderColudId(object.getString("coludFolderId"));
				}
				if (!object.isNull("imgUrl")) {
					folder.setImgUrl(object.getString("imgUrl"));
				}
				if (!object.isNull("isFM")) {
					folder.setIsFm(object.getInt("isFM"));
				}
				if (!object.isNull("folderName")) {
					folder.setName(object.getString("folderName"));
				}
				if (!object.isNull("folderNum")) {
					folder.setNum(Integer.parseInt(object.getString("folderNum")));
				}
				if (!object.isNull("playNum")) {
					folder.setPlayNum(object.getInt("playNum"));
				}
				if (!object.isNull("folderDesc")) {
					folder.setUpdatetime(object.getString("folderDesc"));
				}
				if (!object.isNull("status")) {
					folder.setResultStatus(object.getInt("status"));
				}
				if (!object.isNull("isDefault")) {
					folder.setIsDefault(object.getInt("isDefault"));
				}
				// resultState is read after status, so when both keys are present resultState sets
				// the folder's result status.
				if (!object.isNull("resultState")) {
					folder.setResultStatus(object.getInt("resultState"));
				}
				// 解析歌单中的歌曲
				JSONArray fiData = null;
				// A folder without a fileData array is still added, with no files.
				try {
					fiData = object.getJSONArray("fileData");
				} catch (JSONException e) {
					e.printStackTrace();
					list.add(folder);
					continue;
				}
				for (int j = 0; j < fiData.length(); j++) {

					JSONObject ob = null;
					try {
						ob = fiData.getJSONObject(j);
					} catch (JSONException e) {
						continue;
					}
					TFileInfo file = new TFileInfo();
					if (!ob.isNull("fileId")) {
						file.setFileId(ob.getString("fileId"));
					}
					if (!ob.isNull("fileAuthor")) {
						file.setAuthor(ob.getString("fileAuthor"));
					}

					// The folder's coludFolderId, when present, takes precedence over the file's
					// own.
					if (!object.isNull("coludFolderId")) {
						file.setColudId(object.getString("coludFolderId"));
					} else if (!ob.isNull("coludFolderId")) {
						file.setColudId(ob.getString("coludFolderId"));
					}

					if (!ob.isNull("fileBelong")) {
						file.setFileBelong(ob.getString("fileBelong"));
					}
					if (!ob.isNull("fileCode")) {
						file.setFileCode(ob.getString("fileCode"));
					}
					if (!ob.isNull("fileName")) {
						file.setFileName(ob.getString("fileName"));
					}
					if (!ob.isNull("fileMp3Path")) {
						file.setMap3Path(ob.getString("fileMp3Path"));
					}
					if (!ob.isNull("updatetime")) {
						file.setUpdateTime(ob.getString("updatetime"));
					}
					if (!ob.isNull("fileImgUrl")) {
						file.setImgUrl(ob.getString("fileImgUrl"));
					}
					// fileIsColud sets both isCloud and status, and a status key read further down
					// overrides status.
					if (!ob.isNull("fileIsColud")) {
						file.setIsCloud(ob.getInt("fileIsColud"));
						file.setStatus(ob.getInt("fileIsColud"));
					} else if (!ob.isNull("status")) {
						file.setStatus(ob.getInt("status"));
					}

					if (!ob.isNull("resultState")) {
						file.setResultStatus(ob.getInt("resultState"));
					}
					if (!ob.isNull("status")) {
						file.setStatus(ob.getInt("status"));
					}
					folder.getTfileSet().add(file);
				}
				list.add(folder);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 解析上传的结果
	 * 
	 * @param msg
	 */

	public Map<String, List<FolderInfo>> convertResultJson(String msg) {

		// Splits the upload reply's data array: delete entries go through convertDeleteJson into
		// "delete", and all others go through conveterDownJson into "update". Bad JSON or a
		// missing data array returns null.
		Map<String, List<FolderInfo>> map = new HashMap<String, List<FolderInfo>>();

		List<FolderInfo> urList = new ArrayList<FolderInfo>();
		List<FolderInfo> deList = new ArrayList<FolderInfo>();

		JSONObject json = null;
		try {
			json = new JSONObject(msg);
			JSONArray data = null;
			try {
				data = json.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			for (int i = 0; i < data.length(); i++) {
				try {
					// An entry without a type key throws and is skipped by the inner catch.
					JSONObject object = data.getJSONObject(i);
					if (!"delete".equals(object.getString("type"))) {

						urList.addAll(conveterDownJson(object.toString()));
					} else {
						deList.addAll(convertDeleteJson(object.toString()));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		map.put("update", urList);
		map.put("delete", deList);
		return map;
	}

	/**
	 * Chooses the sync direction from the remote change flag and the local one: "1" means both
	 * changed, "2" remote only, "3" local only and "4" neither. The two date strings feed the
	 * choice dialog.
	 */
	class uploadOrDownDataAsync extends AsyncTask<String, String, String> {
		private String webDateStr = "";
		private String phoneDateStr = "";

		@Override
		protected String doInBackground(String... params) {
			UserInfo user = LoginBusiness.getUserInfo();
			// 第一个元素是否会被修改，第二个元素是修改日期
			String[] result = new Interactive(MyFolderList.this)
					.querySynchronousModify(user.getTomId());
			boolean isChange = false;
			// A first element of "1" marks a remote change, and the second element is then read as
			// yyyy-MM-dd and shown as yyyy/MM/dd.
			if ("1".equals(result[0])) {
				isChange = true;
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			if (isChange == true) {
				try {
					webDateStr = df.format(new SimpleDateFormat("yyyy-MM-dd").parse(result[1]));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			SharedPreferences sp = getSharedPreferences(
					getString(R.string.app_name), Context.MODE_PRIVATE);
			boolean isLocalChange = sp.getBoolean(
					ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
			long date = sp.getLong(
					ShareData.SP_DATA_SYNCHRONOUS_CHANAGE_DATE, 0);
			// A stored time of 0 means there is no local change date, so phoneDateStr stays empty.
			if (date != 0) {
				phoneDateStr = df.format(new Date(date));
			}
			if (isChange == true && isLocalChange == true) {
				return "1";
			} else if (isChange == true) {
				return "2";
			} else if (isLocalChange == true) {
				return "3";
			} else {
				return "4";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Nothing is started once the activity is finishing.
			if (!isFinishing()) {
				if ("1".equals(result)) {
					new SelectSyncData(MyFolderList.this,
							new DataSyncCallBackImpl(), webDateStr,
							phoneDateStr).show();

				} else if ("2".equals(result)) {
					new downSynchronousData().execute();
				} else if ("3".equals(result)) {
					new uploadSynchronousData().execute();
				} else if ("4".equals(result)) {
					// With nothing to sync, the create row is enabled again and folders are
					// reloaded; that reload now finishes loading, since isSynchronous is false.
					rlAddFolder.setEnabled(true);
					isSynchronous = false;
					try {
						new myDataSync().execute();
					} catch (Exception e) {
						isLoadingFolderData = false;
						e.printStackTrace();
					}
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		// Saves the favorites count and releases the footer; onDestroy does the same whenever
		// mFavourListView is not null.
		super.onBackPressed();
		if (mFavourListView != null) {
			SharedPreferences sp = getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(ShareData.SP_FAVORITE_COUNT,
					mFavourListView.getDataCount());
			editor.commit();
			mFavourListView.destroy();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFavourListView != null) {
			SharedPreferences sp = getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(ShareData.SP_FAVORITE_COUNT,
					mFavourListView.getDataCount());
			editor.commit();
			mFavourListView.destroy();
		}
		if (mOpenWifiDialog != null) {
			mOpenWifiDialog.dismiss();
		}

		// unbindService throws if the service is not bound; the exception is printed.
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Hands 64 and this screen's intent to MainApplication, then reloads on every resume.
		MainApplication.getInstance().setPreJumpPlayListAndIntent(
				64, getIntent());
		getData();
	}

	/**
	 * Reloads folders, adds the favorites footer on the first call or refreshes it on later ones,
	 * and, when NetWorkTool.isWifi is true and user info exists, starts auto-sync unless a change
	 * check is running.
	 */
	private void getData() {
		LogUtil.Verbose(TAG, "getData");
		try {
			new myDataSync().execute();
		} catch (Exception e) {
			isLoadingFolderData = false;
			e.printStackTrace();
		}

		if (mFavourListView == null) {
			mFavourListView = new FavoriteListView(this, mHandler);
			rlContent.addFooterView(mFavourListView);
			LogUtil.Verbose("handler", "mFavourListView addFooterView");
		} else {
			mFavourListView.RefreshData();
		}
		if (NetWorkTool.isWifi(this) && null != LoginBusiness.getUserInfo()) {
			if (null == uploadOrDownData
					|| uploadOrDownData.getStatus() != AsyncTask.Status.RUNNING) {
				autoSynchronous();
			}
		}
	}

	/**
	 * Starts a sync unless the last one began at most 1000 ms ago. For example, a stored time 500
	 * ms back only reloads folders, while -1 starts a sync. The start time is stored at once.
	 */
	private void autoSynchronous() {
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.app_name), Context.MODE_PRIVATE);
		long sTime = sp.getLong(ShareData.SP_LATEST_SYNCHRONOUS_TIME, -1l);
		boolean needSync = true;
		if (sTime != -1l
				&& (System.currentTimeMillis() - sTime) <= 1000L) {
			needSync = false;
		}
		if (needSync) {
			LogUtil.Verbose("AutoSync", "SyncTime:"
					+ System.currentTimeMillis());
			new getUserInfoAsynTask().execute();
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong(ShareData.SP_LATEST_SYNCHRONOUS_TIME,
					System.currentTimeMillis());
			edit.commit();
		} else {
			try {
				new myDataSync().execute();
			} catch (Exception e) {
				isLoadingFolderData = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取最新用户信息
	 */
	private class getUserInfoAsynTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Re-confirms the login. A null reply or an empty tomId gives false; otherwise the stored
		 * user is replaced when the returned getTomId() is != the stored one.
		 */
		protected Boolean doInBackground(String... params) {
			boolean sign = true;
			UserInfo info = new Interactive(MyFolderList.this).comfirmLogin(
					MainApplication.getDeviceID(),
					LoginBusiness.getDefaultUserName(),
					MainApplication.getOldDeviceID());
			if (info == null || Utils.isEmpty(info.getTomId())) {
				sign = false;
			}
			if (sign) {
				if (info != null
						&& info.getTomId() != LoginBusiness.getUserInfo()
								.getTomId()) {
					LoginBusiness.setUserInfo(info);
				}
			}
			return sign;
		}

		/**
		 * Not yet synced with local changes: asks the user. Not yet synced otherwise: downloads.
		 * Synced before with the login confirmed: runs the change check. In every other case it
		 * reloads folders only.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			SharedPreferences sp = getSharedPreferences(
					getString(R.string.app_name), Context.MODE_PRIVATE);
			boolean isLocalChange = sp.getBoolean(
					ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
			boolean fristSyn = sp.getBoolean(
					ShareData.SP_DATA_SYNCHRONOUS_FRIST, false);
			if (fristSyn == false && isLocalChange == true) {

				isSynchronous = true;
				new SelectSyncData(MyFolderList.this,
						new DataSyncCallBackImpl(), "", "").show();

			} else {
				if (fristSyn == false) {
					isSynchronous = true;
					new downSynchronousData().execute();
				} else if (result == true) {
					isSynchronous = true;
					uploadOrDownData = new uploadOrDownDataAsync();
					uploadOrDownData.execute();
					SharedPreferences.Editor edit = sp.edit();
					edit.putLong(ShareData.SP_LATEST_SYNCHRONOUS_TIME,
							System.currentTimeMillis());
					edit.commit();
				} else {
					try {
						new myDataSync().execute();
					} catch (Exception e) {
						isLoadingFolderData = false;
						e.printStackTrace();
					}
				}
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * On a worker thread, gathers the files due for auto-download and hands them to the bound
	 * service; nothing is handed over if the list is empty or the service is not bound.
	 */
	private void setAutoDownloadTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBUtils mDBUtils = new DBUtils(MyFolderList.this);
				List data = mDBUtils.queryAutoDownFiles(MyFolderList.this);
				LogUtil.Verbose("autodownload", "download list size:" + data.size());
				if (null != data && data.size() > 0) {
					if (mAutoDownloadService != null) {
						mAutoDownloadService.AutoDownloadMusics(data);
					}
				}
			}
		}).start();
	}

	private void deleteAutoDownloadTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Nothing was queued while the download service is not bound.
				if (mAutoDownloadService != null) {
					mAutoDownloadService.deleteAutoDownloadMusicsTask();
				}
			}
		}).start();
	}

	@Override
	protected void onStart() {
		// Listens for NameFolderDataFlush while started; onStop unregisters the receiver and saves
		// the auto-download flag.
		super.onStart();
		InitialTopView();
		SetState(0);
		try {
			// 注册广播
			IntentFilter filter = new IntentFilter();
			filter.addAction("NameFolderDataFlush");
			registerReceiver(mBroadcastReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		if (mBroadcastReceiver != null) {
			try {
				// 取消广播
				unregisterReceiver(mBroadcastReceiver);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Utils.setSharePreBoolean(this, ShareData.SP_IS_AUTODOWNLOAD,
				ShareData.isAutoDownload);
		super.onStop();
	}

	// 重命名广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// A NameFolderDataFlush broadcast reloads folders from the database.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"NameFolderDataFlush")) {
				// 刷新数据
				new myDataSync().execute(new String());
			}
		}
	};

	/**
	 * 获取当前歌单曲码总个数
	 */
	private void getAllFilesNum() {
		// Counts every song in the database on a worker thread and posts the total as
		// MSG_FILE_COUNT, so the views are touched only inside mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int totalFileSize = DBUtils.getAllFilesNum(MyFolderList.this);
				Message msg = new Message();
				msg.obj = totalFileSize;
				msg.what = MSG_FILE_COUNT;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
