/*
 * Runs app-package downloads as a bound service; callers get the instance through DownloadBinder
 * and call addTask, pauseTask or deleteTask. Tasks wait in queue, and count limits started
 * DownloadAsyncTask runs to three. Each run streams the HTTP body into a .dl file under
 * DOWNLOAD_DIR and renames it to .apk when done. Every state change is written to the games table
 * by updateState. The read loop reads that stored state back every 256 KiB, so pause and delete
 * reach a running download only through the database. An "exit_action" broadcast stops the
 * service.
 */
package com.norvavel.music.fm.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.util.FileUtil;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

public class GameDownloadService extends Service {
	/**
	 * Both files of a task are named after its package name in this directory: a package "a.b" is
	 * written to "a.b.dl" while downloading and renamed to "a.b.apk" once done.
	 */
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/637fm/game/"; 
	public static final String DOWNLOAD_TMP_TYPE = ".dl";
	
	private DownloadBinder downloadBinder = new DownloadBinder();
	
	DownloadReceiver downloadReceiver;
	
	/**软件下载同时进行的任务数**/
	static final int DOWNLOAD_TASK_MAX_COUNT = 3;
	
	/**每隔多大进行一次通知**/
	public static final int EVERY_NOTIFY_SIZE = 256 * 1024;
	
	/**
	 * addTask appends to the tail and every start polls the head, so tasks start in the order they
	 * were added. count rises by one per start and falls when a task ends in failTask or after the
	 * read loop.
	 */
	Queue<AppInfo> queue = new LinkedList<AppInfo>();
	//共有多少task在执行
	int count = 0;
	
	/**实现notification**/
	private void notifyDownloadTask(AppInfo info){

		// Builds a notification for the task's current state and posts it under the task id, so
		// later calls replace that entry instead of adding new ones.
		Notification notification = null;
		int percent = 0;
		if(info.GetFileSize()>0 && info.getPosition()>0){
			// Integer division gives whole percents, e.g. position 524288 of size 1048576 gives
			// 524288*100/1048576 = 50. It stays 0 while either value is zero, which also keeps the
			// divisor non-zero.
			percent = (int) (info.getPosition()*100/info.GetFileSize());
		}
		LogUtil.Verbose("gamelist", "percent:"+percent + ";" + "Position" + info.getPosition()+";FileSize:"+info.GetFileSize());
		// Waiting, paused and failed tasks share the completed layout showing the last percent;
		// only state 2 gets the ongoing flag and a progress bar.
		switch (info.getState()) {
		case 1: // 等待下载
		case 3: // 暂停
		case 5: // 下载失败
			notification = new Notification(android.R.drawable.stat_sys_download_done, null, System.currentTimeMillis());
			notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.download_task_complete_notification_bar);
			notification.contentView.setTextViewText(R.id.progress_text, percent + "%");
			break;

		case 2: // 正在下载
			notification = new Notification(android.R.drawable.stat_sys_download, null, System.currentTimeMillis());
			// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.download_task_progress_notification_bar);
			notification.contentView.setProgressBar(R.id.progress_bar, 100, percent, false);
			notification.contentView.setTextViewText(R.id.progress_text, percent + "%");
			break;

		case 6: // 下载成功
			notification = new Notification(android.R.drawable.stat_sys_download_done, null, System.currentTimeMillis());
			notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.download_task_complete_notification_bar);
			notification.contentView.setTextViewText(R.id.progress_text, "100%");
			break;
		default:
			notification = new Notification(android.R.drawable.stat_sys_download_done, null, System.currentTimeMillis());
			// Any other state, including 0 after a delete, returns here without posting, so an
			// existing entry for that id is left as it was.
			return;
		}
		// Auto-cancel is set on every posted notification, so tapping it also removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView.setTextViewText(R.id.title, info.GetTitle());
		
		
		String statusText = "";
		// State 1 has no case here and keeps the empty status text.
		switch(info.getState()){
		case 2: // 正在下载
			statusText = getString(R.string.notification_downloading);
			break;
		case 3:  
			statusText = getString(R.string.notification_download_pause);
			break;
		case 5:
			statusText = getString(R.string.notification_download_failed);
			break;
		case 6:
			statusText = getString(R.string.notification_download_completed);
			break;
		}
		
		notification.contentView.setTextViewText(R.id.status, statusText);
		
		//如果是下载完成，跳转到安装界面
		Intent intent = new Intent();
		// Only a finished task gets a tap action: viewing the .apk with the package-archive MIME
		// type, which opens the system installer. Other states get an empty intent.
		if(info.getState() == 6){
			intent = new Intent(Intent.ACTION_VIEW);  
		    intent.setDataAndType(Uri.fromFile(new File(info.getApkPath())),  
		            "application/vnd.android.package-archive");  
		}
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent,  
        		PendingIntent.FLAG_UPDATE_CURRENT);   
		notification.when = 0;
		notification.number=0;  
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(info.getId(), notification);
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return downloadBinder;
	}
	
	/**
	 * 下载增加一个任务
	 * @param info
	 */
	public void addTask(AppInfo info) {
		if (info != null) {
			queue.offer(info);
			info.setState(1);
			updateState(info);
		}
		// 如果执行任务不到3个，就往下执行
		if (count < DOWNLOAD_TASK_MAX_COUNT) {
			// Starts the queue head, which may be an earlier task rather than the one just added.
			DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask();
			downloadAsyncTask.execute(queue.poll());
			count++;
		}
	}
	
	/**
	 * 暂停下载
	 * @param info
	 */
	public void pauseTask(AppInfo info){
		// Only a running task can be paused. Its loop sees the stored state 3 at the next 256 KiB
		// checkpoint and stops, leaving the .dl file in place.
		if(info.getState() == 2){
			info.setState(3);
			updateState(info);
		}
	}
	
	/**
	 * 删除下载任务
	 * @param info
	 */
	public void deleteTask(AppInfo info) {
		//直接从下载队列中删除
		if(queue.contains(info)){
			// A queued task never started, so there are no files to remove; state 0 also clears
			// its stored path, position and size.
			queue.remove(info);
			info.setState(0);
			updateState(info);
			//不在队列中，但是状态是正在下载
		} else if (info.getState() == 2){
			// A running task is only marked 0 here; its loop sees this at the next checkpoint and
			// removes the .dl and .apk files itself.
			info.setState(0);
			updateState(info);
			// 下载失败，或者暂停，或者下载完成，就要去检查删除下载或者安装文件
		} else if(info.getState() == 5 || info.getState() == 3
				|| info.getState() == 6){
			//删除下载文件
			if(isInDownloadDir(DOWNLOAD_DIR + info.getPackageName() + DOWNLOAD_TMP_TYPE)
					&& FileUtil.exists(DOWNLOAD_DIR + info.getPackageName() + DOWNLOAD_TMP_TYPE)){
				// Each file is removed only when its path resolves inside DOWNLOAD_DIR; a package
				// name containing ../ makes isInDownloadDir return false, and that file is
				// skipped.
				FileUtil.deleteFile(DOWNLOAD_DIR + info.getPackageName() + DOWNLOAD_TMP_TYPE);
			}
			//删除安装文件
			if(isInDownloadDir(DOWNLOAD_DIR + info.getPackageName() + ".apk")
					&& FileUtil.exists(DOWNLOAD_DIR + info.getPackageName() + ".apk")){
				FileUtil.deleteFile(DOWNLOAD_DIR + info.getPackageName() + ".apk");
			}
			// A task in state 1 that is no longer queued matches no branch and is left unchanged.
			info.setState(0);
			updateState(info);
		}
	}

	/**
	 * 判断路径是否位于下载目录之内
	 */
	private static boolean isInDownloadDir(String path) {
		try {
			// The canonical form resolves .. and links. The base gets a trailing separator, so
			// ".../gamex/a.apk" fails the prefix test against ".../game/".
			String base = new File(DOWNLOAD_DIR).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so callers skip the file or fail
			// the task.
			return false;
		}
	}

	/**
	 * 标记下载失败，并启动队列中的下一个任务
	 */
	private void failTask(AppInfo info) {
		// Called for the three input checks and for any exception in the download. It frees the
		// slot and starts the next queued task, matching the increment made when this task was
		// started.
		info.setState(5);
		updateState(info);
		notifyDownloadTask(info);
		count--;
		if (count < DOWNLOAD_TASK_MAX_COUNT && !queue.isEmpty()) {
			DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask();
			downloadAsyncTask.execute(queue.poll());
			count++;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("exit_action");
		// The receiver stays registered while the service lives; onDestroy unregisters it before
		// the database call.
		registerReceiver(downloadReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(downloadReceiver);
		// Runs on every shutdown, whether from the exit broadcast or otherwise; the returned row
		// count is only logged.
		int rows = DBUtils.setStateToPause(GameDownloadService.this);
		LogUtil.Verbose(this.getClass().getSimpleName(), "rows:" + rows);
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * 更新下载进度
	 */
	void updatePosition(AppInfo info) {
		if (info != null) {
			LogUtil.Verbose(this.getClass().getSimpleName(), "updatePosition:" + info.GetTitle() + " position:" + info.getPosition());
			// Only position and size go into the values, so a state written meanwhile by
			// updateState is not overwritten.
			ContentValues values = new ContentValues();
			values.put(Music.GAME_POSITION, info.getPosition());
			values.put(Music.GAME_SIZE, info.GetFileSize());
			//优先使用主键更新
			if (info.getId() > 0) {
				// Rows are matched by id when it is positive, otherwise by package name, which
				// updates every row carrying that name.
				Uri uri = ContentUris.withAppendedId(Music.CONTENT_GAMES_URI, info.getId());
				LogUtil.Verbose(this.getClass().getSimpleName(), "uri:" + uri);
				getContentResolver().update(uri, values, null, null);
			} else {
				String whereClause = Music.GAME_PACKAGENAME + "=?";
				String[] whereArgs = new String[] { info.getPackageName() };
				getContentResolver().update(Music.CONTENT_GAMES_URI, values, whereClause, whereArgs);
			}
		}
	}
	
	/**
	 * 更新下载状态
	 * @param info
	 */
	void updateState(AppInfo info) {
		if(info != null){
			LogUtil.Verbose(this.getClass().getSimpleName(), "updatePosition:" + info.GetTitle() + " state:" + info.getState());
			ContentValues values = new ContentValues();
			// read once: the list's observer copies the stored row into this same AppInfo meanwhile
			int state = info.getState();
			String apkPath = info.getApkPath();
			//如果下载完成
			if(state == 6){
				// A finished task stores its path and the archive's versionCode; if the path is
				// empty or the archive can't be parsed, only the state is written.
				if(!TextUtils.isEmpty(apkPath)){
					PackageInfo packageinfo = this.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);  
					if (packageinfo != null){  
						// 获得要安装程序的版本  
						int versionCode = packageinfo.versionCode;  
						values.put(Music.GAME_APK_VERSION_CODE, versionCode);
						values.put(Music.GAME_APK_PATH, apkPath);
					}
						
				}
			}else if(state == 0){
				// State 0 clears the path, position, size and version code, so the row looks as if
				// it was never downloaded.
				values.put(Music.GAME_APK_PATH, "");
				values.put(Music.GAME_POSITION, 0);
				values.put(Music.GAME_SIZE, 0);
				values.put(Music.GAME_APK_VERSION_CODE, 0);
			}
				
			values.put(Music.GAME_STATE, state);
			// Integer.valueOf only boxes the id; this is the same id > 0 choice as in
			// updatePosition.
			if (Integer.valueOf(info.getId()) > 0) {
				Uri uri = ContentUris.withAppendedId(Music.CONTENT_GAMES_URI, info.getId());
				getContentResolver().update(uri, values, null, null);
			} else {
				String whereClause = Music.GAME_PACKAGENAME + "=?";
				String[] whereArgs = new String[] { info.getPackageName() };
				getContentResolver().update(Music.CONTENT_GAMES_URI, values, whereClause, whereArgs);
			}
		}
	}
	
	public class DownloadBinder extends Binder {
		public GameDownloadService getService() {
			// Hands local clients the service object itself, so they call its methods directly.
			return GameDownloadService.this;
		}
	}
	
	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("exit_action".equals(action)) {
				GameDownloadService.this.stopSelf();
			}
		}
	}

	/**下载任务Task**/
	class DownloadAsyncTask extends
			AsyncTask<AppInfo, AppInfo, AppInfo> {
		static final String TAG = "DownloadAsyncTask";
		@Override
		protected AppInfo doInBackground(AppInfo... params) {
			// Only the first argument is used; each run downloads one AppInfo.
			AppInfo info = params[0];
			synchronized (info) { // as the last steps: no copy of the stored row lands between the two
				info.setState(2);
				updateState(info);
			}
			String strUrl = info.GetFileUrl();
			String fileName = info.getPackageName();
			// Each failed check below marks the task failed through failTask and skips the
			// download; the Interactive call at the end still runs.
			if(TextUtils.isEmpty(fileName)){
				LogUtil.Verbose(TAG, "名称为空");
				failTask(info);
			} else if(TextUtils.isEmpty(strUrl)){
				LogUtil.Verbose(TAG, "下载路径为空");
				failTask(info);
			} else if(!isInDownloadDir(DOWNLOAD_DIR + fileName + DOWNLOAD_TMP_TYPE)
					|| !isInDownloadDir(DOWNLOAD_DIR + fileName + ".apk")){
				// A package name that would put either file outside DOWNLOAD_DIR, for example
				// through ../, is rejected before any file is opened.
				LogUtil.Verbose(TAG, "名称无效");
				failTask(info);
			} else {
				String tmpPath = DOWNLOAD_DIR + fileName + DOWNLOAD_TMP_TYPE;
				// startPos is 0, so the Range header asks for the whole body and the file is
				// written from offset 0.
				int startPos = 0;
				InputStream in = null;
				HttpURLConnection conn = null;
				try {
					URL url = new URL(strUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
					conn.setRequestProperty("accept","*/*");  
		            conn.setRequestProperty("connection", "Keep-Alive");
		            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		            // Timeouts of five seconds surface as exceptions and end in failTask.
		            conn.setReadTimeout(5000);
		            conn.setConnectTimeout(5000);
		            LogUtil.Verbose("gamelist", "size:"+info.GetFileSize());
		            LogUtil.Verbose("gamelist", "getContentLength:"+conn.getContentLength());
		            in = conn.getInputStream();
		            if(in != null){
		            	File downDir = new File(DOWNLOAD_DIR);
		    			if (!downDir.exists()) {
		    				downDir.mkdirs();
		    			}
		    			
		    			File tmp = new File(tmpPath);
		    			if (!tmp.exists()) {
		    				tmp.createNewFile();
		    			}
		    			RandomAccessFile raf = new RandomAccessFile(tmp, "rw");
		    			raf.seek(startPos);
		    			byte[] buffer = new byte[1024];
		    			int len = -1;
		    			
		    			//本次增量
		    			int every = 0;
		    			//结束位置
		    			int endPos = 0;
		    			// Reads up to 1 KiB at a time. every counts bytes since the last
		    			// checkpoint, so with full reads a checkpoint comes every 256 reads
		    			// (262144 bytes).
		    			while ((len = in.read(buffer, 0, 1024)) > 0) {
		    				endPos += len;
		    				every += len;
		    				if (every >= EVERY_NOTIFY_SIZE) {
		    					every = 0;
		    					// Reads the stored state, not info, because pauseTask and
		    					// deleteTask change it in the database. State 3 or 0 ends the loop
		    					// before the current buffer is written.
		    					int temp = DBUtils.getState(GameDownloadService.this, info.getPackageName());
		    					if (temp == 3 || temp == 0) {
		    						//记录状态，供下面判断是暂停还是删除
		    						info.setState(temp);
		    						break;
		    					}
		    					// Progress is stored and shown only at checkpoints, so the saved
		    					// position can trail the written bytes by up to 256 KiB.
		    					info.setPosition(endPos);
		    					updatePosition(info);
		    					notifyDownloadTask(info);
		    				}
		    				raf.write(buffer, 0, len);
		    			}
		    			raf.close();
		    			
		    			//如果下载完成，就把临时文件改名为安装文件
		    			// under info's lock: the list's observers copy the stored row into info meanwhile
		    			if(info.getState() == 2) synchronized (info) {
		    				// State 2 here means the stream ended with no pause or delete seen.
		    				// The rename happens before state 6 is stored, so the stored path
		    				// names an existing .apk.
		    				FileUtil.renameFile(tmpPath, DOWNLOAD_DIR + fileName + ".apk");
		    				info.setState(6);
		    				info.setApkPath(DOWNLOAD_DIR + fileName + ".apk");
		    				updateState(info);
		    				notifyDownloadTask(info);
		    				//如果是暂停
		    			}else if(info.getState() == 3){
		    				// Paused: the .dl file is kept and the notification shows the percent
		    				// reached.
		    				notifyDownloadTask(info);
		    				//如果是删除任务
		    			}else if(info.getState() == 0){
		    				//下载文件
		    				if(FileUtil.exists(tmpPath)){
		    					// Deleted while running: both files are removed here because
		    					// deleteTask leaves them to this loop.
		    					FileUtil.deleteFile(tmpPath);
		    				}
		    				//安装文件
		    				if(FileUtil.exists(DOWNLOAD_DIR + fileName + ".apk")){
		    					FileUtil.deleteFile(DOWNLOAD_DIR + fileName + ".apk");
		    				}
		    				notifyDownloadTask(info);
		    			}
		    			// Completion, pause and delete all free the slot here and start the next
		    			// queued task.
		    			count--;
		    			if(count < DOWNLOAD_TASK_MAX_COUNT && !queue.isEmpty()){
		    				DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask();
		    				downloadAsyncTask.execute(queue.poll());
		    				count++;
		    			}
		            }
				} catch (Exception e) {
					// A bad URL, an HTTP error status or a file error all end here and mark the
					// task failed.
					failTask(info);
					e.printStackTrace();
				} finally {
					// 关闭流
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					// 断开连接
					if (conn != null) {
						// Runs on success and failure alike once the try block is entered; errors
						// while closing are ignored.
						conn.disconnect();
						conn = null;
					}
				}
			}
			
			try{
				// Runs after every outcome, including failures, with info in its final state; its
				// errors are only printed.
				new Interactive(GameDownloadService.this).GameDownloadApp(info);
			}catch(Exception e){
				e.printStackTrace();
			}
			// No onPostExecute is overridden, so all follow-up work happens on the background
			// thread above.
			return null;
		}
	}

}
