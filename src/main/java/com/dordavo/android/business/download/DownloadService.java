package com.dordavo.android.business.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dordavo.android.act.DownloadWaittingPanel1;
import com.dordavo.android.business.player.FullMusicInfoList;
import com.dordavo.android.po.DownloadTask;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.DBHelper;
import com.norvavel.music.fm.util.FileUtil;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.NetWorkTool;
import com.dordavo.android.util.ToolUtil;
import com.dordavo.android.views.download.DownloadCompletedPanel;
import com.norvavel.music.fm.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends Service {

	private static final String tag = "DownloadService";

	/**
	 * Fixed absolute folders for the three file kinds; addDownloadSong builds each target path as
	 * folder + song name + "-" + author name + extension, and rejects it unless isInsideFolder
	 * confirms it still lies under that folder.
	 */
	public static final String MP3_PATH = "/mnt/sdcard/MusicNet/mp3/";
	public static final String LRC_PATH = "/mnt/sdcard/MusicNet/lrc/";
	public static final String ALBUM_THUMB_NAIL_PATH = "/mnt/sdcard/MusicNet/icon/";
	/**
	 * Suffix added to a task's final path for the partial file; bytes are written there and the
	 * file is renamed to the final path only after a full write, so an existing .dl file's size is
	 * the resume offset.
	 */
	public static final String TEMP_TYPE = ".dl";

	// Which song to download
	// Service Param -> MusicPO
	public static final String SRV_BROADCAST_CUR_SONG = "com.ghli.player.downservice.srvcursong";
	// Current download task
	// Service Param -> DownloadTask
	public static final String SRV_BROADCAST_CUR_DOWNLOAD_TASK = "com.ghli.player.downservice.srvcurdownloadtask";
	// Download progress notification id
	public static final int NOTIFICATION_PROGRESS_ID = 18;
	// Service state
	// Service Param -> Int
	public static final String SRV_BROADCAST_STATE = "com.ghli.player.downservice.srvstate";
	// Current Download Position
	// Service Param -> Long
	public static final String SRV_BROADCAST_CUR_CUR_POSITION = "com.ghli.player.downservice.srvcurposition";
	// Current Download Size
	public static final String SRV_BROADCAST_CUR_TOTAL_SIZE = "com.ghli.player.downservice.srvtotalsize";
	// Completed Download Song
	public static final String SRV_BROADCAST_COMPLETED_SONG = "com.ghli.player.downservice.srvcompletedsong";
	// Completed Download Task
	public static final String SRV_BROADCAST_COMPLETED_DOWNLOAD_TASK = "com.ghli.player.downservice.srvcompleteddownloadtask";
	// Download completed notification id
	public static final int NOTIFICATION_COMPLETED_ID = 19;
	// Current download detail
	public static final String SRV_CURRENT_DOWNLOAD_DETAILS = "com.ghli.player.downservice.srvcurrentdownload";
	// broadcast alert download complete
	public static final String SRV_BROADCAST_ALL_COMPLETED = "com.ghli.player.downservice.srvallcompeleted";
	
	/**
	 * Sent after a remove-song or remove-task request that did not target the task in progress,
	 * and after removeAllDownloadTasks removes a current task; it carries no extras.
	 */
	public static final String SRV_BROADCAST_DELETE_COMPLETED = "com.ghli.player.downservice.srvdeletecompeted";

	// Add a download song to download queue
	public static final String CMD_ADD_DOWNLOAD_SONG = "com.ghli.player.downservice.cmdaddtask";
	/**
	 * Extra holding the Serializable MusicPO to enqueue.
	 */
	public static final String PARAM_ADD_DOWNLOAD_SONG = "com.ghli.player.downservice.paramaddtask";
	/**
	 * Extra holding an int array of file types to fetch for that song: 0 audio, 1 lyrics, 2
	 * thumbnail; any other value is skipped by the switch.
	 */
	public static final String PARAM_ADD_DOWNLOAD_TYPES = "com.ghli.player.downservice.paramaddtypes";
	
	// Remove a download song from download queue
	public static final String CMD_REMOVE_DOWNLOAD_SONG = "com.ghli.player.downservice.cmdremovesong";
	/**
	 * String song id; it is compared with getMusicId of the current song and of queued songs.
	 */
	public static final String PARAM_REMOVE_DOWNLOAD_SONG = "com.ghli.player.downservice.paramremovesong";
	
	// Remove a download task from download queue
	public static final String CMD_REMOVE_DOWNLOAD_TASK = "com.ghli.player.downservice.cmdremovetask";
	/**
	 * Parcelable DownloadTask; it is matched to queued work by id and type, and its own path is
	 * the one deleted.
	 */
	public static final String PARAM_REMOVE_DOWNLOAD_TASK = "com.ghli.player.downservice.paramremovetask";
	
	// Remove all thie download song from download queue
	public static final String CMD_REMOVE_ALL_DOWNLOAD_TASK = "com.ghli.player.downservice.cmdremovealltask";
	
	// Command Download to Start Service
	public static final String CMD_START_DOWNLOAD = "com.ghli.player.downservice.cmdstartdownload";
	// Command Download to Suspend Service
	public static final String CMD_SUSPEND_DOWNLOAD = "com.ghli.player.downservice.cmdsuspenddownload";
	// Command Download to broadcast State
	public static final String CMD_START_BROADCAST = "com.ghli.player.downservice.cmdstartbroadcast";
	// Command Download to stop broadcasting State
	public static final String CMD_STOP_BROADCAST = "com.ghli.player.downservice.cmdstopbroadcast";

	// param info
	public static final String PARAM_BROADCAST_STATE = "com.ghli.player.downservice.paramstate";
	/**
	 * Extra keys for outgoing broadcasts and for the summary bundle passed to the
	 * completed-downloads screen.
	 */
	public static final String PARAM_BROADCAST_CUR_SONG = "com.ghli.player.downservice.paramdownloadqueueitem";
	public static final String PARAM_BROADCAST_CUR_DOWNLOAD_TASK = "com.ghli.player.downservice.paramdownloadtask";
	public static final String PARAM_BROADCAST_CUR_TOTAL_SIZE = "com.ghli.player.downservice.paramcurtotalsize";
	public static final String PARAM_BROADCAST_CUR_POSITION = "com.ghli.player.downservice.paramcurposition";
	public static final String PARAM_BROADCAST_COMPLETED_SONG = "com.ghli.player.downservice.paramcompletedsong";
	public static final String PARAM_BROADCAST_COMPLETED_DOWNLOAD_TASK = "com.ghli.player.downservice.paramcompleteddownloadtask";
	/**
	 * These three summary keys hold the DownloadTask arrays built in notifyDownloadCompleted.
	 */
	public static final String PARAM_COMPLETED_DOWNLOAD_TASKS = "com.ghli.player.downservice.paramcompletedtasks";
	public static final String PARAM_FAILED_DOWNLOAD_TASKS = "com.ghli.player.downservice.paramfailedtasks";
	public static final String PARAM_DELETED_DOWNLOAD_TASKS = "com.ghli.player.downservice.paramdeletedtasks";
	
	// Service state
	public static final int STATE_IDLE = 0;
	/**
	 * State moves from IDLE to INITIALIZED when songs are queued, from INITIALIZED or SUSPENDED to
	 * DOWNLOADING in startDownload, from DOWNLOADING to SUSPENDED in suspendDownload, and back to
	 * IDLE when download finds the queue empty.
	 */
	public static final int STATE_INITIALIZED = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_SUSPENDED = 3;
	
	/**
	 * Bytes read between progress updates in writeToFile; with full 1024-byte reads, an update
	 * comes after every 10 reads.
	 */
	private static final int EVERY_NOTIFY_SIZE = 1024 * 10;

	// Download Queue
	private ConcurrentLinkedQueue<MusicPO> queue;
	// Current Download Song
	private MusicPO curDownloadSong;
	// Current Download DownloadTask
	private DownloadTask curDownloadTask;
	/**
	 * Current file size as curPosition plus the server's content length, so a resumed download
	 * still reports the whole size.
	 */
	private long totalSize;
	/**
	 * Bytes of the current file on disk; set from the temp file size before each request, advanced
	 * by writeToFile and read by the notification code.
	 */
	private long curPosition;
	/**
	 * Gates the state, total size, position and completed-task broadcasts; the current-song,
	 * current-task, completed-song, all-completed and delete-completed broadcasts are sent
	 * regardless.
	 */
	private boolean isBraodcast;
	
	// wake lock
	private PowerManager.WakeLock wakeLock;
	
	// Completed Download DownloadTask
	private ArrayList<DownloadTask> completedDownloadTasks = new ArrayList<DownloadTask>();
	/**
	 * Together with completedDownloadTasks these collect results for the summary notification;
	 * they are cleared only when download finds the queue empty and at least one list has entries.
	 */
	private ArrayList<DownloadTask> failedDownloadTasks = new ArrayList<DownloadTask>();
	private ArrayList<DownloadTask> deletedDownloadTasks = new ArrayList<DownloadTask>();
	
	// The service state
	public static int state = 0;
	
	private CmdBroadCastReceiver cmdBroadCastReceiver;
	private NotificationManager notificationManager = null;
	/**
	 * The worker; startDownload creates a new one only when none exists or the previous one has
	 * finished.
	 */
	private DownloadThread downloadThread;
	private DBHelper dbHelper;
	
	/**
	 * Binding returns a LocalBinder so in-process clients can reach the service object directly.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	/**
	 * init must run first so the queue and state exist; the notification manager is fetched before
	 * startDownload because the worker it may start posts notifications through it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		init();
		registerReceiver();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		startDownload();
		LogUtil.Verbose(tag, "downLoad service create");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cmdBroadCastReceiver != null) {
			this.unregisterReceiver(cmdBroadCastReceiver);
		}
	}

	/**
	 * Recover from stopped app
	 */
	private void init() {
		// Rebuilds the queue from songs stored in the database, so work left from an earlier run
		// resumes; a database failure leaves the queue empty and the state IDLE.
		state = STATE_IDLE;
		dbHelper = DBHelper.getInstance(getApplicationContext());
		queue = new ConcurrentLinkedQueue<MusicPO>();
		ArrayList<MusicPO> songs = new ArrayList<MusicPO>();
		try{
			songs = dbHelper.getAllDownloadSongs(0);
		}catch(Exception ex){
			LogUtil.Error(tag, "getAllDownloadSongs:" + ex.getMessage());
		}
		Iterator<MusicPO> iterator = songs.iterator();
		while (iterator.hasNext()) {
			MusicPO item = iterator.next();
			queue.add(item);
		}

		// A non-empty queue moves the state to INITIALIZED, which is what lets startDownload in
		// onCreate start the worker, since it ignores IDLE.
		if (!queue.isEmpty()) {
			state = STATE_INITIALIZED;
		}
	}

	/**
	 * Send the state to listeners
	 */
	private void broadcastState() {
		// Listeners get state changes only after CMD_START_BROADCAST; the value sent is the static
		// state read at send time.
		if (isBraodcast){
	        Intent intent = new Intent();
	        intent.setAction(SRV_BROADCAST_STATE);
	        intent.putExtra(PARAM_BROADCAST_STATE,state);
	        sendBroadcast(intent);
		}
	}

	/**
	 * Send the download song to listeners
	 */
	private void broadcastCurSong() {
        // Sent without checking isBraodcast, at the start of each song in download.
        Intent intent = new Intent();
        intent.setAction(SRV_BROADCAST_CUR_SONG);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_BROADCAST_CUR_SONG, curDownloadSong);
        intent.putExtras(bundle);
        sendBroadcast(intent);
	}

	/**
	 * Send the download item status to listeners
	 */
	private void broadcastCurDownloadTask() {
        // Also sent without the flag; curDownloadTask may be null here when CMD_START_BROADCAST
        // arrives between tasks.
        Intent intent = new Intent();
        intent.setAction(SRV_BROADCAST_CUR_DOWNLOAD_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_BROADCAST_CUR_DOWNLOAD_TASK, curDownloadTask);
        intent.putExtras(bundle);
        sendBroadcast(intent);
	}

	/**
	 * Send the download song total size to listeners
	 */
	private void broadcastCurTotalSize() {
		if (isBraodcast){
	        Intent intent = new Intent();
	        intent.setAction(SRV_BROADCAST_CUR_TOTAL_SIZE);
	        intent.putExtra(PARAM_BROADCAST_CUR_TOTAL_SIZE, totalSize);
	        sendBroadcast(intent);
		}
	}

	/**
	 * Send the download song current position to listeners
	 */
	private void broadcastCurPos() {
		if (isBraodcast){
	        Intent intent = new Intent();
	        intent.setAction(SRV_BROADCAST_CUR_CUR_POSITION);
	        intent.putExtra(PARAM_BROADCAST_CUR_POSITION, curPosition);
	        sendBroadcast(intent);
		}
	}

	/**
	 * Send the download item has completed to listeners
	 */
	private void broadcastCompletedDownloadTask() {
		if (isBraodcast){
		    Intent intent = new Intent();
	        intent.setAction(SRV_BROADCAST_COMPLETED_DOWNLOAD_TASK);
	        Bundle bundle = new Bundle();
	        // Sends curDownloadTask, so download calls this before it sets that field to null
	        // after the task.
	        bundle.putParcelable(PARAM_BROADCAST_COMPLETED_DOWNLOAD_TASK, curDownloadTask);
	        intent.putExtras(bundle);
	        sendBroadcast(intent);
		}

	}

	/**
	 * Send the download song has completed to listeners
	 */
	private void broadcastCompletedSong() {
        // Sent without the flag after all of a song's tasks have ended, before download sets
        // curDownloadSong to null.
        Intent intent = new Intent();
        intent.setAction(SRV_BROADCAST_COMPLETED_SONG);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_BROADCAST_COMPLETED_SONG, curDownloadSong);
        intent.putExtras(bundle);
        sendBroadcast(intent);

	}

	/**
	 * Send All download item has completed to listeners
	 */
	private void broadcastAllCompleted() {
		// Sent once per drained queue, right after the summary notification, and only when some
		// task was completed, failed or deleted.
		Intent intent = new Intent();
		intent.setAction(SRV_BROADCAST_ALL_COMPLETED);
        sendBroadcast(intent);
	}
	
	/**
	 * Send the deletion has completed to listeners
	 */
	private void broadcastDeleteCompleted() {
		Intent intent = new Intent();
		intent.setAction(SRV_BROADCAST_DELETE_COMPLETED);
        sendBroadcast(intent);
	}

	/**
	 * Writes the shared static field first so the broadcast carries the new value.
	 */
	private void setState(int state) {
		DownloadService.state = state;
		broadcastState();
	}

	/**
	 * Add a download song to waitting queue
	 * 
	 * @param song
	 * @param types
	 */
	private void addDownloadSong(MusicPO song,int[] types) {
		LogUtil.Verbose(tag, "addDownloadSong");
		if (queue == null || song == null) {
			LogUtil.Verbose(tag, "addDownloadSong:song is null");
			return;
		}
		// The condition accepts every defined state value; the song enters the queue before its
		// tasks are built and stays queued even when every path check below fails.
		if (state == STATE_IDLE || state == STATE_INITIALIZED
				|| state == STATE_DOWNLOADING || state == STATE_SUSPENDED) {
			queue.add(song);
			
			// Insert new added DownloadTask into db
			ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
			DownloadTask downloadTask = new DownloadTask();
			// Each requested type becomes one task row with status 0, keyed by the song id plus
			// the type; a type listed twice yields two rows with the same key.
			for(int type:types){
				switch(type){
				case 0:
					downloadTask = new DownloadTask();
					downloadTask.setId(song.getMusicId());
					downloadTask.setType(0);
					downloadTask.setUrl(song.getMp3Path());
					// The audio file keeps the extension found in the source path and falls back
					// to .mp3 when none is found; lyrics and thumbnail always get .lrc and .png.
					String extension = ToolUtil.getExtension(song.getMp3Path());
					if (TextUtils.isEmpty(extension)){
						extension = ".mp3";
					}
					// Names come straight from the song: a name "../../a" with author "b" gives
					// /mnt/sdcard/MusicNet/mp3/../../a-b.mp3, which resolves to
					// /mnt/sdcard/a-b.mp3, so the check below drops this type and logs it.
					String mp3Path = MP3_PATH + song.getMusicName() + "-"
							+ song.getAuthorName() + extension;
					if (!isInsideFolder(mp3Path, MP3_PATH)) {
						LogUtil.Error(tag, "addDownloadSong: invalid path " + mp3Path);
						// This break only leaves the switch, so the loop goes on to the next type
						// without adding this task.
						break;
					}
					downloadTask.setPath(mp3Path);
					downloadTask.setStatus(0);
					downloadTasks.add(downloadTask);
					break;
				case 1:
					downloadTask = new DownloadTask();
					downloadTask.setId(song.getMusicId());
					downloadTask.setType(1);
					downloadTask.setUrl(song.getLrcPath());
					String lrcPath = LRC_PATH + song.getMusicName() + "-"
							+ song.getAuthorName() + ".lrc";
					if (!isInsideFolder(lrcPath, LRC_PATH)) {
						LogUtil.Error(tag, "addDownloadSong: invalid path " + lrcPath);
						break;
					}
					downloadTask.setPath(lrcPath);
					downloadTask.setStatus(0);
					downloadTasks.add(downloadTask);
					break;
				case 2:
					downloadTask = new DownloadTask();
					downloadTask.setId(song.getMusicId());
					downloadTask.setType(2);
					downloadTask.setUrl(song.getIconPath());
					String iconPath = ALBUM_THUMB_NAIL_PATH + song.getMusicName() + "-"
							+song.getAuthorName() + ".png";
					if (!isInsideFolder(iconPath, ALBUM_THUMB_NAIL_PATH)) {
						LogUtil.Error(tag, "addDownloadSong: invalid path " + iconPath);
						break;
					}
					downloadTask.setPath(iconPath);
					downloadTask.setStatus(0);
					downloadTasks.add(downloadTask);
					break;
				default:
					break;
				}
			}
			// Insert failures are logged per task and do not take the song out of the queue.
			for(DownloadTask item:downloadTasks){
				try {
					dbHelper.addDownloadTask(item);
				} catch (Exception ex) {
					LogUtil.Error(tag, "addDownloadTask: id:" + item.getId() + " failed!");
				}
			}
			// IDLE must become INITIALIZED first because startDownload ignores IDLE; any state
			// other than DOWNLOADING then tries to start, which also resumes a SUSPENDED queue.
			if (state == STATE_IDLE) {
				setState(STATE_INITIALIZED);
			}
			if (state != STATE_DOWNLOADING){
				startDownload();
			}
		}
	}

	/**
	 * Remove a download song from waitting queue
	 * 
	 * @param songId
	 */
	private void removeDownloadSong(String songId) {
		// Null or empty ids are ignored.
		if (TextUtils.isEmpty(songId)){
			LogUtil.Verbose(tag, "removeDownloadSong:songId null");
			return;	
		}
		// The current song is the queue head, since download takes it with peek and polls only
		// when it is done, which is why this branch removes it with poll.
		if (curDownloadSong != null && songId.equals(curDownloadSong.getMusicId())){
			// Suspending first makes the worker stop writing and clear its current fields before
			// files are deleted; the startDownload below goes on from SUSPENDED with the next
			// song.
			suspendDownload();
			notificationManager.cancel(NOTIFICATION_PROGRESS_ID);
			try{
				// Both the final file and its .dl partial are deleted for every stored task of the
				// song, each marked status 3 and kept for the summary; the rows are dropped
				// afterwards in one call.
				ArrayList<DownloadTask> downloadTasks = dbHelper.getDownloadTasks(songId);
				for(DownloadTask downloadTask:downloadTasks){
					FileUtil.deleteFile(downloadTask.getPath());//not include temp file
					String tempFilePath = downloadTask.getPath() + TEMP_TYPE;
					FileUtil.deleteFile(tempFilePath);//temp file
					downloadTask.setStatus(3);
					deletedDownloadTasks.add(downloadTask);
				}
			}catch(Exception ex){
				LogUtil.Error(tag, "removeDownloadFile:" + ex.getMessage());
			}
			try{
				dbHelper.deleteDownloadTask(songId);
			}catch(Exception ex){
				LogUtil.Error(tag, "removeDownloadTasks:" + ex.getMessage());
			}
			queue.poll();
			startDownload();
		}else{
			// Searches the queue for the id; song ends up null when nothing matches, because it is
			// reset after each non-matching entry.
			Iterator<MusicPO> iterator = queue.iterator();
			MusicPO song = null;
			while (iterator.hasNext()) {
				song = iterator.next();
				if (song != null
						&& songId.equals(song.getMusicId())) {
					break;
				}
				song = null;
			}
			// A waiting song is removed by object rather than by poll, since it may sit anywhere
			// in the queue; the running download is suspended and restarted around this even
			// though it is another song.
			if (song != null) {
				suspendDownload();
				notificationManager.cancel(NOTIFICATION_PROGRESS_ID);
				// remove the files and the DownloadTasks from database
				try{
					ArrayList<DownloadTask> downloadTasks = dbHelper.getDownloadTasks(songId);
					for(DownloadTask downloadTask:downloadTasks){
						FileUtil.deleteFile(downloadTask.getPath());//not include temp file
						String tempFilePath = downloadTask.getPath() + TEMP_TYPE;
						FileUtil.deleteFile(tempFilePath);//temp file
						downloadTask.setStatus(3);
						deletedDownloadTasks.add(downloadTask);
					}
				}catch(Exception ex){
					LogUtil.Error(tag, "removeDownloadFile:" + ex.getMessage());
				}
				try{
					dbHelper.deleteDownloadTask(songId);
				}catch(Exception ex){
					LogUtil.Error(tag, "removeDownloadTasks:" + ex.getMessage());
				}
				queue.remove(song);
				startDownload();
			}
			// Sent whether or not a matching song was found.
			broadcastDeleteCompleted();
		}
	}
	
	/**
	 * Remove a download DownloadTask from waitting queue
	 * 
	 * @param downloadTask
	 */
	private void removeDownloadTask(DownloadTask downloadTask) {
		if (downloadTask == null){
			return;
		}
		// When the current task is audio, the current song's status is set to 1 before any match
		// check, so this also happens when some other task is being removed.
		if (curDownloadTask != null && curDownloadTask.getType() == 0){
			setStatus(0, 1);
		}
		
		// A task matches the one in progress only when both id and type agree, since a song's
		// tasks share its id and differ by type.
		if (curDownloadTask != null && downloadTask.getId().equals(curDownloadTask.getId()) && downloadTask.getType() == curDownloadTask.getType()){
			suspendDownload();
			notificationManager.cancel(NOTIFICATION_PROGRESS_ID);
			try{
				// Files are deleted only when the task's path resolves under one of the three
				// download folders; this path comes from the incoming intent.
				if (isInDownloadFolder(downloadTask.getPath())) {
					FileUtil.deleteFile(downloadTask.getPath());//not include temp file
					String tempFilePath = downloadTask.getPath() + TEMP_TYPE;
					FileUtil.deleteFile(tempFilePath);//temp file
				}
				downloadTask.setStatus(3);
				deletedDownloadTasks.add(downloadTask);
			}catch(Exception ex){
				LogUtil.Error(tag, "removeDownloadFile:" + ex.getMessage());
			}
			try{
				dbHelper.deleteDownloadTask(downloadTask.getId(), downloadTask.getType());
			}catch(Exception ex){
				LogUtil.Error(tag, "removeDownloadTask:" + ex.getMessage());
			}
			try{
				// The song leaves the queue only when no waiting task remains for it; otherwise
				// the restarted worker carries on with its other tasks.
				ArrayList<DownloadTask> downloadTasks = dbHelper.getWaittingDownloadTasks(downloadTask.getId());
				if (downloadTasks.size() <=0 ){
					queue.poll();
				}
			}catch(Exception ex){
				LogUtil.Error(tag, "queue poll:" + ex.getMessage());
			}
			startDownload();
		}else{
			Iterator<MusicPO> iterator = queue.iterator();
			MusicPO song = null;
			while (iterator.hasNext()) {
				song = iterator.next();
				if (song != null
						&& downloadTask.getId().equals(song.getMusicId())) {
					break;
				}
				song = null;
			}
			ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
			if (song != null) {
				boolean isDownloadTaskExisted = false;
				// The incoming task is acted on only if the database still lists a waiting task
				// with the same id and type; otherwise only the broadcast below is sent.
				try{
					downloadTasks = dbHelper.getWaittingDownloadTasks(downloadTask.getId());
				}catch(Exception ex){
					LogUtil.Error(tag, "getWaittingDownloadTasks:" + ex.getMessage());
				}
				for(DownloadTask item:downloadTasks){
					if (downloadTask.getId().equals(item.getId()) && downloadTask.getType() == item.getType()){
						isDownloadTaskExisted = true;
						break;
					}
				}
				if (isDownloadTaskExisted){
					suspendDownload();
					notificationManager.cancel(NOTIFICATION_PROGRESS_ID);
					// remove the files and the DownloadTask from database
					if (isInDownloadFolder(downloadTask.getPath())) {
						FileUtil.deleteFile(downloadTask.getPath());//not include temp file
						String tempFilePath = downloadTask.getPath() + TEMP_TYPE;
						FileUtil.deleteFile(tempFilePath);//temp file
					}
					downloadTask.setStatus(3);
					deletedDownloadTasks.add(downloadTask);
					try{
						dbHelper.deleteDownloadTask(downloadTask.getId(), downloadTask.getType());
					}catch(Exception ex){
						LogUtil.Error(tag, "removeDownloadTask:" + ex.getMessage());
					}
					try{
						// As above, the song leaves the queue only when its last waiting task is
						// gone.
						ArrayList<DownloadTask> otherDownloadTasks = dbHelper.getWaittingDownloadTasks(downloadTask.getId());
						if (otherDownloadTasks.size() <=0 ){
							queue.remove(song);
						}
					}catch(Exception ex){
						LogUtil.Error(tag, "queue poll:" + ex.getMessage());
					}
					startDownload();
				}
			}
			broadcastDeleteCompleted();
		}
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and appends the separator
	 * so a sibling such as /mnt/sdcard/MusicNet/mp3x/a does not pass as inside
	 * /mnt/sdcard/MusicNet/mp3; an IOException while resolving counts as outside.
	 */
	private static boolean isInsideFolder(String path, String folder) {
		try {
			String base = new File(folder).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A null path counts as outside; otherwise the path must lie under any one of the three
	 * download folders.
	 */
	private static boolean isInDownloadFolder(String path) {
		return path != null && (isInsideFolder(path, MP3_PATH)
				|| isInsideFolder(path, LRC_PATH)
				|| isInsideFolder(path, ALBUM_THUMB_NAIL_PATH));
	}

	/**
	 * Remove all download DownloadTask from waitting queue
	 */
	private void removeAllDownloadTasks() {
		// remove current download DownloadTask firs if exists
		DownloadTask downloadTask = curDownloadTask;
		// curDownloadTask was read into a local above because suspendDownload waits for the worker
		// to set that field to null; with no current song, setStatus fails inside its own try and
		// only logs.
		setStatus(0, 1);
		if (downloadTask != null){
			suspendDownload();
			notificationManager.cancel(NOTIFICATION_PROGRESS_ID);
			try{
				FileUtil.deleteFile(downloadTask.getPath());//not include temp file
				String tempFilePath = downloadTask.getPath() + TEMP_TYPE;
				FileUtil.deleteFile(tempFilePath);//temp file
				downloadTask.setStatus(3);
				deletedDownloadTasks.add(downloadTask);
			}catch(Exception ex){
				LogUtil.Error(tag, "removeDownloadFile:" + ex.getMessage());
			}
			try{
				dbHelper.deleteDownloadTask(downloadTask.getId(), downloadTask.getType());
			}catch(Exception ex){
				LogUtil.Error(tag, "removeDownloadTask:" + ex.getMessage());
			}
			// queue poll current download DownloadTask if the last record has been deleted
			try{
				ArrayList<DownloadTask> downloadTasks = dbHelper.getWaittingDownloadTasks(downloadTask.getId());
				if (downloadTasks.size() <=0 ){
					queue.poll();
				}
			}catch(Exception ex){
				LogUtil.Error(tag, "queue poll:" + ex.getMessage());
			}
			broadcastDeleteCompleted();
		}
		
		// Delete Waitting Download Tasks from database;
		ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
		try{
			// Every task returned by getAllDownloadTasks(0) has its file and .dl partial deleted
			// and is counted as deleted, then the waiting rows are dropped in one call.
			downloadTasks = dbHelper.getAllDownloadTasks(0);
		}catch(Exception ex){
			LogUtil.Error(tag, "getAllDownloadTasks:" + ex.getMessage());
		}
		for(DownloadTask item:downloadTasks){
			FileUtil.deleteFile(item.getPath());//not include temp file
			String tempFilePath = item.getPath() + TEMP_TYPE;
			FileUtil.deleteFile(tempFilePath);//temp file
			item.setStatus(3);
			deletedDownloadTasks.add(item);
		}
		try{
			dbHelper.deleteAllWaittingDownloadTasks();
		}catch(Exception ex){
			LogUtil.Error(tag, "deleteAllWaittingDownloadTasks:" + ex.getMessage());
		}
		// With the queue cleared, the following startDownload returns before starting a worker or
		// changing state, so the state stays as suspendDownload left it.
		queue.clear();
		startDownload();

	}

	/**
	 * Start to download
	 */
	private void startDownload() {
		// IDLE and DOWNLOADING both do nothing; only INITIALIZED and SUSPENDED can lead to a
		// start.
		if (state == STATE_DOWNLOADING) {
			return;
		}
		if (state == STATE_INITIALIZED || state == STATE_SUSPENDED) {
			// If the previous worker is still alive, for example still between its state checks,
			// no new thread is made; setting DOWNLOADING below lets that worker's next
			// isDownloadingState check carry on instead of returning.
			if (downloadThread == null || !downloadThread.isAlive()) {
				if (queue == null || queue.size() == 0) {
					return;
				}
				// Without mounted external storage a toast is shown and the state is left
				// unchanged, so a later CMD_START_DOWNLOAD can try again.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "没有存储卡,无法下载" ,
							Toast.LENGTH_SHORT).show();
					return;
				}
				downloadThread = new DownloadThread();
				downloadThread.start();
			}

			setState(STATE_DOWNLOADING);
		}

	}

	/**
	 * Pause download
	 */
	private void suspendDownload() {
		// Does nothing unless downloading. The state change is what the worker polls; this method
		// then blocks its caller for up to 10 waits of 300 ms, about 3 s, until the worker has set
		// both current fields to null.
		if (state == STATE_DOWNLOADING) {
			setState(STATE_SUSPENDED);
			notifyDownloadTask();
			int sleepCount = 10;
			while (sleepCount > 0) {
				LogUtil.Verbose(tag, "suspend sleepcount:" + sleepCount);
				if (curDownloadSong == null && curDownloadTask == null){
					break;
				}
				try {
					Thread.sleep(300);
				} catch (Exception ex) {

				}
				sleepCount--;
			}

			// Cancelled after the wait, because writeToFile posts a progress update after it
			// leaves its loop on suspension.
			notificationManager.cancel(NOTIFICATION_PROGRESS_ID);
		}
	}
	
	/**
	 * A new partial wake lock is created only when none is held, so the call made for each song
	 * does not stack; a failure is logged and downloading goes on without it.
	 */
	private void acquireWakeLock(){
		try{
			if (wakeLock == null || !wakeLock.isHeld()){
	        	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        	wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	        	wakeLock.acquire();    	
	        }
			LogUtil.Verbose(tag, "acquireWakeLock");		
		}catch(Exception ex){
			LogUtil.Error(tag, "acquireWakeLock:" + ex.getMessage());
		}
	}
	
	/**
	 * Called on every path where download stops working on a song: after each song and on each
	 * early return for suspension.
	 */
	private void releaseWakeLock(){
		try{
			if (wakeLock != null && wakeLock.isHeld()){
	        	wakeLock.release();    	
	        }
			LogUtil.Verbose(tag, "releaseWakeLock");	
		}catch(Exception ex){
			LogUtil.Error(tag, "releaseWakeLock:" + ex.getMessage());
		}
	}
	
	/**
	 * register Receiver
	 */
	private void registerReceiver(){
		cmdBroadCastReceiver = new CmdBroadCastReceiver();

		IntentFilter ifCmd = new IntentFilter();
		ifCmd.addAction(DownloadService.CMD_ADD_DOWNLOAD_SONG); 
		ifCmd.addAction(DownloadService.CMD_REMOVE_DOWNLOAD_SONG);
		ifCmd.addAction(DownloadService.CMD_REMOVE_DOWNLOAD_TASK);
		ifCmd.addAction(DownloadService.CMD_REMOVE_ALL_DOWNLOAD_TASK);
		ifCmd.addAction(DownloadService.CMD_START_DOWNLOAD);
		ifCmd.addAction(DownloadService.CMD_SUSPEND_DOWNLOAD);
		ifCmd.addAction(DownloadService.CMD_START_BROADCAST);
		ifCmd.addAction(DownloadService.CMD_STOP_BROADCAST);
		// The plain exit_action string is handled in the receiver by cancelling notifications,
		// suspending and stopping the service.
		ifCmd.addAction("exit_action");
		// Android 13 and later take an export flag. NOT_EXPORTED limits these commands to
		// broadcasts sent from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(cmdBroadCastReceiver, ifCmd, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(cmdBroadCastReceiver, ifCmd);
		}
	}
	
	/**
	 * Start downlaod
	 */
	private void download() {
		// Runs on the worker thread and calls itself once per song; the head is polled only after
		// the song's tasks end, so the current song stays at the head while it is processed.
		if (queue.isEmpty()) {
			// all download has compeleted
			if (completedDownloadTasks.size() > 0  || failedDownloadTasks.size() > 0 || deletedDownloadTasks.size() > 0) {
				notifyDownloadCompleted();
				broadcastAllCompleted();
				completedDownloadTasks.clear();
				failedDownloadTasks.clear();
				deletedDownloadTasks.clear();
			}
			setState(STATE_IDLE);
		} else {
			acquireWakeLock();
			// A summary left from an earlier drained queue is removed as soon as new work begins.
			notificationManager.cancel(NOTIFICATION_COMPLETED_ID);
			curDownloadSong = queue.peek();
			if (curDownloadSong != null) {
				// The song holds status 3 while its tasks run; it gets 1 or 2 once they end.
				setStatus(0, 3);
				broadcastCurSong();
				// If the song exists in database, get previous download item
				ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
				try{
					downloadTasks = dbHelper.getWaittingDownloadTasks(curDownloadSong
							.getMusicId());
				}catch(Exception ex){
					LogUtil.Error(tag, "getDownloadTasks:" + ex.getMessage());
				}
				LogUtil.Verbose(tag,"downloadTasks.size():" + downloadTasks.size());
				// downloadTasks is a local snapshot; each outcome below removes its head, and the
				// loop ends when it is empty.
				while (downloadTasks.size() > 0) {
					curDownloadTask = downloadTasks.get(0);
					LogUtil.Verbose(tag,"curDownloadTask id:" + curDownloadTask.getId());
					
					// ----download begin-----
					if (curDownloadTask != null) {
						LogUtil.Verbose(tag,"curDownloadTask type:" + curDownloadTask.getType());
						// For audio tasks, a path that Interactive finds for the song id replaces
						// the URL, so a local copy is read instead of a remote one.
						if (curDownloadTask.getType() == 0){
							String localPath = new Interactive(getApplicationContext())
							.queryMediaPath(curDownloadTask.getId());
							if (!TextUtils.isEmpty(localPath)){
								curDownloadTask.setUrl(localPath);	
							}
						}
						// Checked before each task so a suspension between tasks stops here;
						// clearing both current fields is what suspendDownload waits for.
						if (!isDownloadingState()){
							curDownloadSong = null;
							curDownloadTask = null;
							releaseWakeLock();
							return;
						}

						setCurDownloadTaskStatus(1);
						broadcastCurDownloadTask();
						// The final file is deleted first so an earlier copy is replaced; if
						// getFileSize still reports a size afterwards, the else branch below
						// counts the task done without fetching.
						FileUtil.deleteFile(curDownloadTask.getPath());// delete
						curPosition = FileUtil.getFileSize(curDownloadTask
								.getPath());
						// -1 is treated as no file; up to 3 attempts follow, each resuming from
						// the current size of the .dl file.
						if (curPosition == -1) {
							int maxFailedCount = 3;
							while (maxFailedCount > 0) {
								if (!isDownloadingState()){
									curDownloadSong = null;
									curDownloadTask = null;
									releaseWakeLock();
									return;
								}
								// append to the temp file
								String tempFileName = curDownloadTask.getPath()
										+ TEMP_TYPE;
								// Resume offset: a 300-byte .dl file gives curPosition 300, which
								// goes to the connection and becomes the seek position in
								// writeToFile.
								curPosition = FileUtil.getFileSize(tempFileName);
								if (curPosition == -1) {
									curPosition = 0;
								}
								// An empty URL ends the attempts at once with maxFailedCount 0, so
								// the block after the loop gives the task status 4 and lists it as
								// failed.
								String url = curDownloadTask.getUrl();
	                            if (TextUtils.isEmpty(url)){
									maxFailedCount = 0;
									downloadTasks.remove(0);
									setCurDownloadTaskStatus(0);
	                            	break;
	                            }
								LogUtil.Verbose(tag, "url:"+url);
								HttpURLConnection conn = NetWorkTool
										.getHttpURLConn(url,
												curPosition);
								
								try {
									// totalSize is the offset plus the reported length: resuming
									// at 300 with 700 bytes left gives 1000. If getContentLength
									// throws, the earlier value is kept.
									totalSize = curPosition
											+ conn.getContentLength();
								} catch (Exception ex) {
									LogUtil.Error(tag, "getContentLength:"
											+ ex.getMessage());
								}

								broadcastCurTotalSize();
								notifyDownloadTask();
								// Get the downlaod stream and download
								InputStream inputStream = null;
								try {
									inputStream = conn.getInputStream();
								} catch (Exception ex) {
									LogUtil.Error(tag, "getInputStream:"
											+ ex.getMessage());
								}
								
								// A null stream and a WRITE_FAILED result both fall through to the
								// decrement and a new attempt, which resumes from whatever the .dl
								// file now holds.
								if (inputStream != null) {
									LogUtil.Verbose(tag, "before writeToFile");
									// if write file failed
									int writeResult = writeToFile(tempFileName,
											inputStream, curPosition);
									LogUtil.Verbose(tag, "writeToFile result:" + writeResult);
									// On success the partial file becomes the final file, the task
									// gets status 2 and joins the completed list, and the song and
									// stored paths are pointed at the local file before the
									// completed-task broadcast.
									if (writeResult == WRITE_COMPLETED) {
										// Rename to true name
										FileUtil.renameFile(tempFileName,
												curDownloadTask.getPath());
										downloadTasks.remove(0);
										setCurDownloadTaskStatus(2);
										completedDownloadTasks
												.add(curDownloadTask);
										resetSongUrl();
										broadcastCompletedDownloadTask();
										break;
									} else if(writeResult == WRITE_SUSPEND){
										setCurDownloadTaskStatus(0);
										curDownloadSong = null;
										curDownloadTask = null;
										releaseWakeLock();
										return;	
									}
								}
								maxFailedCount--;
								LogUtil.Verbose(tag, "maxFailedCount:" + maxFailedCount);
							}
							// Reached after 3 failed attempts, or after an empty URL.
							if (maxFailedCount <= 0) {
								if (downloadTasks != null && downloadTasks.size()>0){
									downloadTasks.remove(0);	
								}
								setCurDownloadTaskStatus(4);
								failedDownloadTasks
										.add(curDownloadTask);
							}
						} else {
							// The final file still existed, so the task gets status 2 and its
							// paths are updated, but it is not added to the completed list.
							downloadTasks.remove(0);
							resetSongUrl();
							setCurDownloadTaskStatus(2);
						}
						// Cleared so suspendDownload can see that no task is in progress between
						// tasks.
						curDownloadTask = null;
					}

					// ----download end ----
				}

				notificationManager.cancel(NOTIFICATION_PROGRESS_ID);
				// Status after the song's tasks: 1 when the audio path is still an HTTP URL, 2
				// when it names an existing file, else 1. A successful audio task has already set
				// that path to the local file through resetSongUrl, so it yields 2.
				if (ToolUtil.isStartWithHttp(curDownloadSong.getMp3Path())){
					setStatus(0, 1);	
				}else{
					File mp3File = new File(curDownloadSong.getMp3Path());
					if (mp3File != null && mp3File.exists()){//本地调用曲目
						setStatus(0, 2);
					}else{//云端调用曲目
						setStatus(0, 1);
					}
				}
				broadcastCompletedSong();
				curDownloadSong = null;
				// Only now does the song leave the queue head.
				queue.poll();
				try {
					// Rescans the audio folder after every song so the media library sees new
					// files; errors are printed and ignored.
					folderScan(MP3_PATH);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				releaseWakeLock();
				// The next song is taken only while still downloading; otherwise the worker ends
				// and the remaining songs stay queued.
				if (isDownloadingState()) {
					download();
				}
			} else {
				// The queue holds no nulls, so a null peek means it was emptied meanwhile; the
				// recursive call then reaches the empty-queue branch.
				queue.poll();
				download();
			}
		}
	}

	/**
	 * scan file and refresh MediaProvider
	 * 
	 * @param filePath
	 */
	public void fileScan(String filePath) {
		Uri data = Uri.parse("file://" + filePath);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	/**
	 * scan media library and refresh MediaProvider
	 * 
	 * @param filePath
	 */
	public void folderScan(String filePath) {

		// Walks the tree recursively, scanning each regular file whose name contains .mp3
		// anywhere, so a name such as a.mp3.dl also matches.
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] array = file.listFiles();

			for (int i = 0; i < array.length; i++) {
				File file2 = array[i];
				if (file2.isFile()) {
					// only scan mp3 file
					if (file2.getName().contains(".mp3")) {
						fileScan(file2.getAbsolutePath());
					}
				} else {
					folderScan(file2.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Results of writeToFile; download acts on COMPLETED and SUSPEND and treats any other value as
	 * a failed attempt.
	 */
	private static final int WRITE_COMPLETED = 1;
	private static final int WRITE_FAILED = -1;
	private static final int WRITE_SUSPEND = 0;

	/**
	 * Write byte from a url connection datastream to file
	 * 
	 * @param filename
	 * @param inputStream
	 * @param startPos
	 * @return WRITE_COMPLETED, WRITE_SUSPEND or WRITE_FAILED
	 */
	public int writeToFile(String filename,
			InputStream inputStream, long startPos) {
		// A loop that ends because the stream returned no more bytes leaves the result at
		// WRITE_COMPLETED.
		int result = WRITE_COMPLETED;
		try {
			// create directory first
			String path = filename.substring(0, filename.lastIndexOf('/'));
			if (!new File(path).exists()) {
				File filedir = new File(path);
				boolean state = filedir.mkdirs();
				LogUtil.Verbose(tag, "create dir:" + state);
			}

			// create file or append to the file end
			File file = new File(filename);

			if (!file.exists()) {
				file.createNewFile();
			}

			// open the file
			RandomAccessFile oSavedFile = new RandomAccessFile(file, "rw");
			// Seeking to startPos makes the write continue at the resume offset; bytes already
			// stored beyond that offset are overwritten.
			oSavedFile.seek(startPos);
			// read bytes
			int sizeOnce = 0;
			byte[] buffer = new byte[1024];
			int readedSize = 0;
			while ((readedSize = inputStream.read(buffer, 0, 1024)) > 0) {
				sizeOnce += readedSize;
				// curPosition is the shared field, so broadcasts and notifications see the running
				// total, e.g. 300 + 1024 = 1324 after the first full read of a resumed file.
				curPosition += readedSize;
				// After every 10240 bytes the thread pauses 300 ms before reporting progress,
				// which limits how often notifications are posted.
				if (sizeOnce >= EVERY_NOTIFY_SIZE) {
					sizeOnce = 0;
					try {
			            Thread.sleep(300);
			        } catch (Exception ex) {}
					
					broadcastCurPos();
					notifyDownloadTask();
				}
				oSavedFile.write(buffer, 0, readedSize);
				// State is checked after each write, so a suspension stops the copy within one
				// 1024-byte chunk and keeps everything written so far.
				if (!isDownloadingState()) {
					result = WRITE_SUSPEND;
					break;
				}
			}

			// Final report after the loop, on completion and on suspension alike.
			broadcastCurPos();
			notifyDownloadTask();
			oSavedFile.close();
		} catch (Exception ex) {
			// Any exception, from folder creation to a read error, gives WRITE_FAILED; the input
			// stream is closed in every case.
			result = WRITE_FAILED;
			LogUtil.Error(tag, "writeToFile:" + ex.getMessage());
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				LogUtil.Error(tag, "appendToFile:" + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * reset url when completed
	 */
	public void resetSongUrl() {
		// Points the matching path on the current song at the downloaded file according to type,
		// then updates the in-memory song list and the database; both current fields must be set.
		switch (curDownloadTask.getType()) {
		case 0:
			curDownloadSong.setMp3Path(curDownloadTask.getPath());
			break;
		case 1:
			curDownloadSong.setLrcPath(curDownloadTask.getPath());
			break;
		case 2:
			curDownloadSong.setIconPath(curDownloadTask.getPath());
			break;
		default:
			break;
		}
		FullMusicInfoList.updateMusicPath(curDownloadSong.getMusicId(),curDownloadTask.getType(),curDownloadTask.getPath());
		try{
			dbHelper.updateMusicPath(curDownloadTask.getId(),curDownloadTask.getType(),curDownloadTask.getPath());
		}catch(Exception ex){
			LogUtil.Error(tag, "resetSongUrl:" + ex.getMessage());
		}
	}

	/**
	 * Update the status of the current download song
	 * 
	 * @param source
	 * @param state
	 */
	public void setStatus(int source,int state) {
		try{
			// Writes the song status to the database and to FullMusicInfoList; any exception,
			// including one from a null current song, is logged and skipped.
			dbHelper.updateMusicStatus(curDownloadSong.getMusicId(), source, state);
			FullMusicInfoList.updateMusicStatus(curDownloadSong.getMusicId(), source, state);
		}catch(Exception ex){
			LogUtil.Error(tag, "setStatus:" + ex.getMessage());
		}
	}

	/**
	 * set status for current download DownloadTask
	 */
	public void setCurDownloadTaskStatus(int status) {
		// Does nothing when no task is current; otherwise the in-memory task and its database row
		// are updated together.
		if (curDownloadTask != null){
			try{
				curDownloadTask.setStatus(status);
				dbHelper.updateDownloadTaskStatus(curDownloadTask.getId(),curDownloadTask.getType(),status);
			}catch(Exception ex){
				LogUtil.Error(tag, "setCurDownloadTaskStatus:" + ex.getMessage());
			}
		}
	}

	/**
	 * get download state
	 * 
	 * @return
	 */
	private boolean isDownloadingState() {
		// Read by the worker between tasks and after every chunk; the static state it reads is
		// changed from the command receiver.
		return state == STATE_DOWNLOADING;
	}

	/**
	 * Notify the user donwload compeleted
	 */
	private void notifyDownloadCompleted() {
		// Builds the summary from the three result lists, e.g. 3 completed, 1 failed and 0 deleted
		// give a total of 4; the lists are copied into arrays for the completed-downloads screen.
		Notification notification = new Notification(R.drawable.icon,
				"下载完成", System.currentTimeMillis());
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.dl_notification_completed);
		notification.contentView.setImageViewResource(
				R.id.com_completed_icon, R.drawable.icon);
		notification.contentView.setTextViewText(
				R.id.com_tv_completed_title, "本次下载已完成\u3000单击查看详情");

		Intent intent = new Intent(this, DownloadCompletedPanel.class);
		Bundle bundle = new Bundle();
		int totalCount = completedDownloadTasks.size()
				+ failedDownloadTasks.size() + deletedDownloadTasks.size();
		DownloadTask[] completeds = new DownloadTask[completedDownloadTasks.size()];
		for (int i = 0; i < completedDownloadTasks.size(); i++) {
			completeds[i] = completedDownloadTasks.get(i);
		}
		bundle.putParcelableArray(PARAM_COMPLETED_DOWNLOAD_TASKS, completeds);
		DownloadTask[] faileds = new DownloadTask[failedDownloadTasks.size()];
		for (int i = 0; i < failedDownloadTasks.size(); i++) {
			faileds[i] = failedDownloadTasks.get(i);
		}
		bundle.putParcelableArray(PARAM_FAILED_DOWNLOAD_TASKS, faileds);
		intent.putExtras(bundle);
		DownloadTask[] deletes = new DownloadTask[deletedDownloadTasks.size()];
		for (int i = 0; i < deletedDownloadTasks.size(); i++) {
			deletes[i] = deletedDownloadTasks.get(i);
		}
		// The bundle is put again after the deleted array is added, so the intent carries all
		// three arrays.
		bundle.putParcelableArray(PARAM_DELETED_DOWNLOAD_TASKS, deletes);
		intent.putExtras(bundle);
		// FLAG_UPDATE_CURRENT with request code 0 makes each new summary replace the extras of the
		// earlier pending intent.
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setTextViewText(
				R.id.com_tv_completed_details, "总计"
						+ totalCount + "个文件:成功"
						+ completedDownloadTasks.size() + " 失败"
						+ failedDownloadTasks.size() + " 放弃"
						+ deletedDownloadTasks.size());
		notificationManager.cancel(NOTIFICATION_COMPLETED_ID);
		notificationManager.notify(NOTIFICATION_COMPLETED_ID, notification);
	}

	/**
	 * Notify the user donwload progress
	 */
	private void notifyDownloadTask() {
		// Built fresh on each call and posted under the same id, so it replaces the previous
		// progress notification; the ongoing flag keeps the user from dismissing it.
		Notification notification = new Notification(
				R.drawable.com_download_icon, null,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.dl_notification_progress);
		notification.contentView.setImageViewResource(
				R.id.com_download_icon, R.drawable.com_download_icon);
		String title = "正在下载[";
		// The title shows the file name after the last '/'; with no current task the exception is
		// swallowed and the name part stays empty.
		try{
			String path = curDownloadTask.getPath();
			title += path.substring(path.lastIndexOf("/")+1);	
		}catch(Exception ex){

		}
		title += "]单击查看详情";
		notification.contentView.setTextViewText(
				R.id.com_tv_download_name, title);
		int percent = 0;
		if (totalSize > 0 && curPosition > 0) {
			// Multiplying before dividing, in long, keeps precision: 512000 of 1024000 bytes gives
			// 51200000 / 1024000 = 50 percent. A zero size or position shows 0.
			percent = (int) ((curPosition * 100) / totalSize);
		}
		notification.contentView.setProgressBar(
				R.id.com_pb_download_progress, 100, percent, false);
		notification.contentView.setTextViewText(
				R.id.com_tv_download_progress, curPosition + "/"
						+ totalSize + " (" + percent + "%)");

		Intent intent = new Intent(this, DownloadWaittingPanel1.class);
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(NOTIFICATION_PROGRESS_ID, notification);
	}

	/**
	 * Runs one download chain; startDownload only starts a new one when no earlier worker is
	 * alive.
	 */
	private class DownloadThread extends Thread {

		@Override
		public void run() {
			download();
		}
	}

	/**
	 * Broadcast Receiver
	 */
	
	public class CmdBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {			
			// Runs on the main thread, so the wait in suspendDownload and the removals it triggers
			// block that thread.
			String action = intent.getAction();
			if (action.equals(CMD_ADD_DOWNLOAD_SONG)) {
				MusicPO song = (MusicPO) intent.getSerializableExtra(PARAM_ADD_DOWNLOAD_SONG);
				int[] types = intent.getIntArrayExtra(PARAM_ADD_DOWNLOAD_TYPES);
				addDownloadSong(song,types);
			} else if (action.equals(CMD_REMOVE_DOWNLOAD_SONG)) {
				String songId = intent.getStringExtra(PARAM_REMOVE_DOWNLOAD_SONG);
				removeDownloadSong(songId);
			}else if (action.equals(CMD_REMOVE_DOWNLOAD_TASK)) {
				DownloadTask downloadTask = (DownloadTask) intent.getParcelableExtra(PARAM_REMOVE_DOWNLOAD_TASK);
				removeDownloadTask(downloadTask);
			}else if (action.equals(CMD_REMOVE_ALL_DOWNLOAD_TASK)) {
				removeAllDownloadTasks();
			}else if (action.equals(CMD_START_DOWNLOAD)) {
				startDownload();
			}else if (action.equals(CMD_SUSPEND_DOWNLOAD)) {
				suspendDownload();
			}else if (action.equals(CMD_START_BROADCAST)) {
				// Turns on the gated broadcasts and sends a snapshot of state, current task, size
				// and position so a new listener can catch up.
				isBraodcast = true;
				broadcastState();
				broadcastCurDownloadTask();
				broadcastCurTotalSize();
				broadcastCurPos();
			}else if (action.equals(CMD_STOP_BROADCAST)) {
				isBraodcast = false;
			}else if ("exit_action".equals(action)) {
				try{
					try {
						notificationManager.cancel(NOTIFICATION_PROGRESS_ID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						notificationManager.cancel(NOTIFICATION_COMPLETED_ID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Suspending before stopSelf lets the worker leave its loop and release the
					// wake lock; both notifications are cancelled first, each in its own try.
					suspendDownload();
					stopSelf();
				}catch(Exception ex){
					LogUtil.Error(tag, "BROADCAST_EXIT:" + ex.getMessage());
				}
				
			}
		}
	}	
	
}
