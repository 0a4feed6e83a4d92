/*
 * Runs an Android bound service that downloads music into a folder on external storage, resumes
 * partial downloads with HTTP range requests, and uploads local tracks as multipart POSTs. Manual
 * downloads and uploads each use a FIFO queue drained by AsyncTasks, one running task per queue,
 * and each finishing task starts the next queued item. Auto-downloads use a separate queue drained
 * one song at a time by a worker thread, which is started through Handler message 100 and only
 * while NetWorkTool reports Wi-Fi. Every MusicPO carries an integer state that is written through
 * DBUtils and the content provider, and running downloads read it back to notice pause or delete
 * requests. Clients reach the service through DownloadBinder, and an exit_action broadcast stops
 * it.
 */
package com.norvavel.music.fm.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.TFileInfo;
import com.norvavel.music.fm.util.FileUtil;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.ToolUnits;
import com.norvavel.music.fm.util.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载service
 * 
 */
public class DownloadService extends Service {
    static final String TAG = "DownloadAsyncTask";
    // 通知类型
    public static final String DOWNLOAD_ACTION = "download_action";
    public static final String UPLOAD_ACTION = "upload_action";
    public static final String DOWNLOAD_MUSIC_PARAM = "download_music_param";
    public static final String UPLOAD_MUSIC_PARAM = "upload_music_param";
    // 下载文件存储地址
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/637fm/music/";
    // 下载文件保存类型
    public static final String DOWNLOAD_FILE_TYPE = ".music";
    // 临时下载类型
    public static final String DOWNLOAD_TMP_TYPE = ".dl";
    
    // 下载时每次通知进度大小
    public static final int DOWNLOAD_EVERY_NOTIFY_SIZE = 256 * 1024;
    // 上传时每次通知进度大小
    public static final int UPLOAD_EVERY_NOTIFY_SIZE = 64 * 1024;
    
    // 下载任务队列
    Queue<MusicPO> queueDownload = new LinkedList<MusicPO>();
    // 自动下载歌曲任务队列
    Queue<MusicPO> queueAutoDownload = new LinkedList<MusicPO>();
    
    // 执行中下载任务数量
    int downloadCount = 0;
    // 下载任务最大并行数量
    static final int DOWNLOAD_TASK_MAX_COUNT = 1;
    // 自动下载
    private boolean isAutoDownLoad = false;
    // 当前自动下载的歌曲信息
    private static MusicPO autoDownLoadMusicPO = null;
    
    // 上传任务队列
    Queue<MusicPO> queueUpload = new LinkedList<MusicPO>();
    // 执行中上传任务数量
    int uploadCount = 0;
    // 上传任务最大并行数量
    static final int UPLOAD_TASK_MAX_COUNT = 1;
    
    private String tmpFilePath = "";
    
    /** 自动下载 */
    Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Message 100 is what starts the auto worker; addAutoDownloadTask, AutoDownloadMusics
			// and the finishing worker all send it, so the queue drains one song after another.
			case 100:
				// isAutoDownLoad is set by StartAutoDownLoad and cleared by the worker before it
				// re-sends 100, so a message that arrives during a download is ignored instead of
				// starting a second worker.
				if(!isAutoDownLoad){
					if(queueAutoDownload.isEmpty()){
						break;
					}
					// Without Wi-Fi the item stays at the head of the queue, and no worker starts
					// until another message 100 arrives.
					if(NetWorkTool.isWifi(DownloadService.this)){
						// 自动下载任务开始
						autoDownLoadMusicPO = queueAutoDownload.poll();
						try {
							// A negative id means no stored row matches the music id, so the song
							// is inserted. Otherwise the existing row id is copied onto the object
							// so that updatePosition can address that row directly.
							int id = DBUtils.isMusicExists(DownloadService.this, autoDownLoadMusicPO.getMusicId());
							if(id<0){
								DBUtils.addMusic(DownloadService.this, autoDownLoadMusicPO);
								LogUtil.Verbose("autodownload", "add music id:"+autoDownLoadMusicPO.getId());
							}else{
								autoDownLoadMusicPO.setId(id);
								LogUtil.Verbose("autodownload", "music exist id:"+autoDownLoadMusicPO.getId());
							}
							broadCastDownload(autoDownLoadMusicPO);
						} catch (Exception e) {
							e.printStackTrace();
						}
						StartAutoDownLoad();
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/*
	 * 自动下载进程
	 */
	private void StartAutoDownLoad(){
		// The flag is set on the Handler's thread before the worker thread starts, so a second
		// message 100 handled before the thread runs still sees it.
		isAutoDownLoad = true;
		LogUtil.Debug("AutoDownLoad", "StartAutoDownLoad "+autoDownLoadMusicPO.getMusicName());
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(autoDownLoadMusicPO != null){
					try {
						// State 3 is set when a download starts. The read loop continues while
						// nobody changes it to 5 (pauseTask) or 1 (the delete calls), and the
						// final rename happens only if it is still 3.
						autoDownLoadMusicPO.setState(3);
						DBUtils.updateState(DownloadService.this, autoDownLoadMusicPO);

						// The stored mp3 path is only a fallback. A successful queryMediaPath
						// replaces it with the resolved URL, a null result empties it so no
						// download is tried, and an exception keeps the stored value.
						String mp3url = autoDownLoadMusicPO.getMp3Path();
						try {
							Interactive interactive = new Interactive(DownloadService.this);
							MusicPO resultPO = interactive.queryMediaPath(autoDownLoadMusicPO.getMusicId());
							if (resultPO != null) {
								mp3url = resultPO.getMp3Url();
							} else {
								mp3url = "";
							}
							LogUtil.Verbose("AutoDownLoad", mp3url);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						// Files are named by the MD5 of the music id, so one track always maps to
						// the same .dl and .music paths across runs.
						String name = ToolUnits.md5(autoDownLoadMusicPO.getMusicId());
						boolean isLocal = isLoacalFile(DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE);
						
						LogUtil.Verbose("downloadLocal", autoDownLoadMusicPO.getMusicName() + "isLocalMusicExists:" +  isLocal);
						// An already finished .music file skips the network. The object is marked
						// 4, pointed at that file and its ID3v2 tags are read before the state is
						// saved.
						if(isLocal){
							LogUtil.Verbose("downloadLocal", autoDownLoadMusicPO.getMusicName() + "not down");
							autoDownLoadMusicPO.setState(4);
							autoDownLoadMusicPO.setMp3Path(DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE);										
							MusicScan.getIp3v2Info(autoDownLoadMusicPO, new File(
									DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE), "mp3", false);
							DBUtils.updateState(DownloadService.this, autoDownLoadMusicPO);
						}else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mp3url)) {
							LogUtil.Verbose("downloadLocal", autoDownLoadMusicPO.getMusicName() + "download");
							// Kept in a field so that the cleanup after the outer try, which runs
							// outside this block, can reach the partial file.
							tmpFilePath = DOWNLOAD_DIR + name + DOWNLOAD_TMP_TYPE;
							// the shared FileUtil gives -1 for an absent file (the older tree checks for it)
							int position = Math.max(0, FileUtil.getFileSize(tmpFilePath));
							int size;
							int every = 0;
							InputStream is = null;
							HttpURLConnection conn = null;
							try {
								URL uri = new URL(mp3url);
								conn = (HttpURLConnection) uri.openConnection();

								// To resume, the request asks for bytes from the current partial
								// length onward; for example, a 300000-byte .dl file sends
								// bytes=300000-.
								conn.setRequestProperty("RANGE", "bytes=" + position + "-");
								conn.setRequestProperty("accept", "*/*");
								conn.setRequestProperty("connection", "Keep-Alive");
								conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");

								conn.setReadTimeout(5 * 1000);

								// The total size is the resume offset plus the length the server
								// reports for the remaining range. With 300000 bytes on disk and a
								// Content-Length of 700000, size becomes 1000000.
								size = position;
								size += conn.getContentLength();
								autoDownLoadMusicPO.setSize(size);
								is = conn.getInputStream();
								if (is != null) {
									if (!new File(DOWNLOAD_DIR).exists()) {
										new File(DOWNLOAD_DIR).mkdirs();
									}
									File file = new File(tmpFilePath);
									if (!file.exists()) {
										file.createNewFile();
									}
									RandomAccessFile raf = new RandomAccessFile(// 随机访问文件
											file, "rw");
									// Seeking to the old length appends new data after the bytes
									// already saved, so the file grows toward the full track
									// across interrupted runs.
									raf.seek(position);
									
									byte[] b = new byte[1024];
									int l = -1;
									while ((l = is.read(b, 0, 1024)) > 0) {
										position += l;
										every += l;
										// The in-memory state is checked on every read of up to
										// 1024 bytes. If pauseTask or deleteAutoDownloadMusicsTask
										// sets this object to 5 or 1, the loop stops within one
										// buffer.
										if (autoDownLoadMusicPO.getState() == 5 || autoDownLoadMusicPO.getState() == 1) {
											break;
										}
										// Progress is copied onto the object roughly every 256
										// KiB. The counter is reset instead of taking a modulo, so
										// irregular read sizes still give one update per 262144
										// bytes or more.
										if (every >= DOWNLOAD_EVERY_NOTIFY_SIZE) {
											every = 0;
											autoDownLoadMusicPO.setSize(size);
											autoDownLoadMusicPO.setPosition(position);
											LogUtil.Verbose("AutoDownLoad", "AutoDownLoad Task:"+autoDownLoadMusicPO.getMusicName()+";position:"+autoDownLoadMusicPO.getPosition()+";id:"+autoDownLoadMusicPO.getId());
										}
										raf.write(b, 0, l);
									}
									raf.close();
									// Only an uninterrupted loop leaves state 3. The .dl file is
									// then renamed to .music, so a half-written file never carries
									// the final name.
									if (autoDownLoadMusicPO.getState() == 3) {
										FileUtil.renameFile(tmpFilePath, DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE);
										autoDownLoadMusicPO.setState(4);
										autoDownLoadMusicPO.setMp3Path(DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE);										
										MusicScan.getIp3v2Info(autoDownLoadMusicPO, new File(
												DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE), "mp3", false);
										DBUtils.updateState(DownloadService.this, autoDownLoadMusicPO);
									} else if (autoDownLoadMusicPO.getState() == 1) {
										// State 1, which the delete calls set, removes both the
										// partial file and any finished file for this track.
										if (FileUtil.exists(tmpFilePath)) {
											FileUtil.deleteFile(tmpFilePath);
										}
										if (FileUtil.exists(DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE)) {
											FileUtil.deleteFile(DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE);
										}
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								// Closing in finally releases the stream and the connection
								// whether the loop finished, broke or threw.
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
									}
								}
								if (conn != null) {
									conn.disconnect();
								}
							}
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}			
					
					// Every outcome other than 4 (a pause, a failure or an empty URL) ends as
					// state 1 with the partial file removed, so this track's next auto-download
					// starts from zero rather than resuming.
					if(autoDownLoadMusicPO.getState() != 4){
						autoDownLoadMusicPO.setState(1);
						DBUtils.updateState(DownloadService.this, autoDownLoadMusicPO);
						if (FileUtil.exists(tmpFilePath)) {
							FileUtil.deleteFile(tmpFilePath);
						}
					}
					// Clearing the flag before sending 100 lets the Handler start the next queued
					// song; an empty queue or no Wi-Fi ends the chain.
					isAutoDownLoad = false;
					mHandler.sendEmptyMessage(100);
				}
			}
		}).start();
	}
    
    /**
     * Performs one manual download per execute call. downloadCount in the service limits how many
     * run at once, and each task starts the next queued item when it ends.
     */
    class DownloadAsyncTask extends AsyncTask<MusicPO, MusicPO, MusicPO> {
		static final String TAG = "DownloadAsyncTask";
		
		@Override
		protected MusicPO doInBackground(MusicPO... pos) {
			// Only the first argument is used; every caller in the service passes a single
			// MusicPO.
			MusicPO dynamicPO = pos[0];
			// under dynamicPO's lock: the lists' observers copy the stored row into it meanwhile
			synchronized (dynamicPO) {
				dynamicPO.setState(3);
				DBUtils.updateState(DownloadService.this, dynamicPO);
			}
			
			// URL resolution works as in the auto path: the stored path survives only if
			// queryMediaPath throws.
			String mp3url = dynamicPO.getMp3Path();
			
			try {
				Interactive interactive = new Interactive(DownloadService.this);
				MusicPO resultPO = interactive.queryMediaPath(dynamicPO.getMusicId());
				if (resultPO != null) {
					mp3url = resultPO.getMp3Url();
				} else {
					mp3url = "";
				}
				LogUtil.Verbose(TAG, mp3url);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			String name = ToolUnits.md5(dynamicPO.getMusicId());
			if(!TextUtils.isEmpty(name)){
				if(!TextUtils.isEmpty(mp3url)){
					String path = DOWNLOAD_DIR + name + DOWNLOAD_TMP_TYPE;
					int position = Math.max(0, FileUtil.getFileSize(path));
					int size;
					int every = 0;
					InputStream is = null;
					HttpURLConnection conn = null;
					try {
						URL uri = new URL(mp3url);
						conn = (HttpURLConnection) uri.openConnection();

						conn.setRequestProperty("RANGE", "bytes=" + position + "-");
						conn.setRequestProperty("accept", "*/*");
						conn.setRequestProperty("connection", "Keep-Alive");
						conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");

						// The timeouts are longer than in the auto path: 15 s per read and 30 s to
						// connect.
						conn.setReadTimeout(15 * 1000);
						conn.setConnectTimeout(30 * 1000);

						size = position;
						size += conn.getContentLength();
						dynamicPO.setSize(size);
						is = conn.getInputStream();
						if (is != null) {
							if (!new File(DOWNLOAD_DIR).exists()) {
								new File(DOWNLOAD_DIR).mkdirs();
							}
							File file = new File(path);
							if (!file.exists()) {
								file.createNewFile();
							}
							RandomAccessFile raf = new RandomAccessFile(// 随机访问文件
									file, "rw");
							raf.seek(position);
							
							byte[] b = new byte[1024];
							int l = -1;
							while ((l = is.read(b, 0, 1024)) > 0) {
								position += l;
								every += l;
								// Unlike the auto path, pause and delete are detected by reading
								// the stored state, and only at each roughly 256 KiB boundary, so
								// up to that much more data can be written after pauseTask
								// returns.
								if (every >= DOWNLOAD_EVERY_NOTIFY_SIZE) {
									every = 0;
									int state = DBUtils.getState(DownloadService.this, dynamicPO.getMusicId());
									if(state == 1 || state == 5){
										// Copying the stored state onto the object makes the
										// branches after the loop see 5 or 1 and skip the rename.
										dynamicPO.setState(state);
										break;
									}
									dynamicPO.setSize(size);
									dynamicPO.setPosition(position);
									// updatePosition writes position and size to the content
									// provider without touching state.
									updatePosition(dynamicPO);
								}
								raf.write(b, 0, l);
							}
							raf.close();
							// The rename, state 4 and the tag scan happen together under the
							// object's lock, the same lock taken when state 3 was set.
							if (dynamicPO.getState() == 3) synchronized (dynamicPO) {
								FileUtil.renameFile(path, DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE);
								dynamicPO.setState(4);
								dynamicPO.setMp3Path(DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE);										
								MusicScan.getIp3v2Info(dynamicPO, new File(
										DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE), "mp3", false);
								DBUtils.updateState(DownloadService.this, dynamicPO);
							} else if (dynamicPO.getState() == 1) {
								// A deleted download removes both the partial and the final file.
								// A paused one (5) keeps its .dl file for a later range resume.
								if (FileUtil.exists(path)) {
									FileUtil.deleteFile(path);
								}
								if (FileUtil.exists(DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE)) {
									FileUtil.deleteFile(DOWNLOAD_DIR + name + DOWNLOAD_FILE_TYPE);
								}
							}
						}

					} catch (Exception ex) {
						// Any exception marks the track 1 in the database; the partial file stays
						// on disk.
						dynamicPO.setState(1);
						DBUtils.updateState(DownloadService.this, dynamicPO);
						ex.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
				}else{
					LogUtil.Verbose(TAG, "下载路径为空");
				}
			}else{
				LogUtil.Verbose(TAG, "名称为空");
			}
			// 释放下载名额并启动下一个任务
			synchronized (DownloadService.this) {
				// This runs after success, pause, failure or a missing URL alike, releasing the
				// slot taken in addTask. It holds the service lock, the same monitor addTask
				// synchronizes on, so the two cannot both see a free slot.
				downloadCount--; 
				if (downloadCount < DOWNLOAD_TASK_MAX_COUNT
						&& !queueDownload.isEmpty()) {
					// The next task is started from this background thread; the poll and the
					// increment happen under one lock, so only one successor follows.
					new DownloadAsyncTask().execute(queueDownload.poll());
					downloadCount++;
				}
			}
			return null;
		}
		
	}

    /**
     * Returns the UTF-8 URL-encoded form, or an empty string for null or empty input or if
     * encoding throws; uploadMP3File uses it for the free-text parameters.
     */
    private String encode(String str) {
		String rstr = "";
		try {
			if (!TextUtils.isEmpty(str)) {
				rstr = URLEncoder.encode(str, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rstr;
	}

    /*
     * 判断本地文件是否存在
     */
    private boolean isLoacalFile(String path) {
    	// True only for an existing regular file; an empty path or a directory gives false.
    	if (!Utils.isEmpty(path)) {
    		File file = new File(path);
    		if (file.isFile() && file.exists()) {
    			return true;
    		}
    	}
    	return false;
    }

	/*
     * 更新下载进度到数据库
     */
    void updatePosition(MusicPO si){
    	// Uses the numeric row id when it is positive; otherwise it updates whatever rows have
    	// this music_id.
    	if(si != null){
    		final ContentValues values = new ContentValues();
			values.put("position", Long.valueOf(si.getPosition()));
			values.put("size", Long.valueOf(si.getSize()));
			Uri uri = null;
			if(si.getId() > 0){
				uri = ContentUris.withAppendedId(Music.CONTENT_URI, si.getId());
			    LogUtil.Verbose(getClass().getSimpleName(), "uri:"+uri);
			    getContentResolver().update(uri, values, null, null);
			}else{
			    uri = Music.CONTENT_URI;
			    String[] arg = {si.getMusicId()};
				getContentResolver().update(uri, values, "music_id=?", arg);
			}
    	}
    }
    
    /*
     * 通知下载进度到主栈
     */
    public void broadCastDownload(MusicPO music){
    	LogUtil.Verbose("downloadObserver", "broadCastDownload:"+music.getMusicName());
    	// Receivers registered for DOWNLOAD_ACTION read the track from the DOWNLOAD_MUSIC_PARAM
    	// extra; here it is sent when an auto-download item is taken from the queue.
    	Intent intent = new Intent(DOWNLOAD_ACTION);
    	Bundle bundle = new Bundle();
    	bundle.putSerializable(DOWNLOAD_MUSIC_PARAM, music);
    	intent.putExtras(bundle);
    	sendBroadcast(intent);
    }
    
    /*
     * 通知上传进度到主栈
     */
    public void broadCastUpload(MusicPO music){
    	// Same pattern as broadCastDownload under UPLOAD_ACTION and UPLOAD_MUSIC_PARAM; it is sent
    	// when an upload is queued and again when its task begins.
    	Intent intent = new Intent(UPLOAD_ACTION);
    	Bundle bundle = new Bundle();
    	bundle.putSerializable(UPLOAD_MUSIC_PARAM, music);
    	intent.putExtras(bundle);
    	sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
	// Every bind receives the same DownloadBinder instance.
	return downloadBinder;
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// The receiver stops the service when exit_action arrives; onDestroy unregisters it, so
		// the two calls must stay paired.
		serviceReceiver = new ServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_action");
		registerReceiver(serviceReceiver, filter);
	}
    
    ServiceReceiver serviceReceiver;
    
    class ServiceReceiver extends BroadcastReceiver{
    	@Override
		public void onReceive(Context context, Intent intent) {
    		if("exit_action".equals(intent.getAction())){
    			DownloadService.this.stopSelf();
    		}
		}
    }
    
    /*
     * 结束服务
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(serviceReceiver);
    	// DBUtils.setStateToPause runs before the queues are cleared, and each queued upload is
    	// then reset to 0 in the database.
    	DBUtils.setStateToPause(DownloadService.this);
		try{
			if(queueDownload != null){
				queueDownload.clear();
			}
			if(queueAutoDownload != null){
				queueAutoDownload.clear();
			}
			while(!queueUpload.isEmpty()){
				MusicPO si = queueUpload.poll();
				si.setState(0);
				DBUtils.updateState(DownloadService.this, si);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Marks the current auto-download 1 and resets stored rows through two DBUtils bulk
		// updates whose counts are logged.
		deleteAutoDownloadMusicsTask();
    }
    
    /*
     * 清空自动下载任务
     */
    public void deleteAutoDownloadMusicsTask(){
    	queueAutoDownload.clear();
    	// The auto worker checks this object's state on each read, so setting 1 ends its loop, and
    	// the worker's final cleanup deletes the partial file.
    	if(autoDownLoadMusicPO != null)
			autoDownLoadMusicPO.setState(1);
		int rows = new DBUtils(this).updateMusicsState(DownloadService.this);
		int uploadrows= new DBUtils(this).updateLocalMusicsState(DownloadService.this);
    	LogUtil.Verbose("deleteAutoDownloadMusicsTask", "onDestroy rows:"+rows+"delete upload rows:"+uploadrows);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
    }

    /**
     * synchronized on the service, the same monitor the finishing DownloadAsyncTask holds, so
     * downloadCount and queueDownload change consistently.
     */
    public synchronized void addTask(MusicPO si) {
	if (si != null) {
	    LogUtil.Debug("DownloadService", si.getMusicName());
	    queueDownload.offer(si);
	    // State 2 is stored as soon as the track is queued.
	    si.setState(2);
	    DBUtils.updateState(DownloadService.this, si);
	}
	// The task started is the head of the queue, which is this track only if the queue was empty.
	// With a maximum of 1, a call made while a download runs just queues the track.
	if (downloadCount < DOWNLOAD_TASK_MAX_COUNT) {
	    new DownloadAsyncTask().execute(queueDownload.poll());
	    downloadCount++;
	}
    }
    
    public void addAutoDownloadTask(MusicPO si) {
    	// Only tracks in states 5, 1, 6 or 2 are queued, and contains relies on MusicPO equality
    	// to skip duplicates, so a track at 4 is left alone.
    	if (si != null && (si.getState() == 5 || si.getState() == 1 || si.getState() == 6 || si.getState() == 2)
    			&& !queueAutoDownload.contains(si)) {
    		queueAutoDownload.offer(si);
    		si.setState(2);
    		DBUtils.updateState(DownloadService.this, si);
    	}
    	// Sent even when nothing was added, so an idle worker picks up items queued earlier, for
    	// example while Wi-Fi was off.
    	mHandler.sendEmptyMessage(100);
    }
    
    /*
     * 当前歌单自动下载
     */
    public void AutoDownloadMusics(List<MusicPO> musics) {
    	for(MusicPO si:musics){
    		if (si != null && (si.getState() == 5 || si.getState() == 1 || si.getState() == 6 || si.getState() == 2)) {
        		// Unlike addAutoDownloadTask, a track that is already queued still has its state
        		// rewritten to 2.
        		if(!queueAutoDownload.contains(si)){
        			queueAutoDownload.offer(si);
        		}
        		si.setState(2);
        		DBUtils.updateState(DownloadService.this, si);
        	}
    	}
    	// One message covers the whole batch; the worker chain then drains the queue item by item.
    	mHandler.sendEmptyMessage(100);
    }
    
    /*
     * 删除自动下载任务当前队列
     */
    public void deleteAutoDownloadMusicsTask(List<MusicPO> musics) {
    	LogUtil.Verbose("autoDownload", "deletetask :"+queueAutoDownload.size());
    	for(MusicPO si:musics){
    		// Tracks at 4 are skipped, so finished downloads survive this call.
    		if (si != null && (si.getState() == 3 || si.getState() == 1 || si.getState() == 5 || si.getState() == 6 || si.getState() == 2)) {
        		// Queued tracks are dropped from the queue and marked 1.
        		if(queueAutoDownload.contains(si)){
        			LogUtil.Verbose("autoDownload", "deletetask remove "+si.getMusicName()+":state="+si.getState());
        			queueAutoDownload.remove(si);
        			si.setState(1);
            		DBUtils.updateState(DownloadService.this, si);
        		}else{
        			// State 3 is set when a download starts. Marking this object 1 stops the auto
        			// worker's loop when the worker holds the same object.
        			if(si.getState() == 3){
            			LogUtil.Verbose("autoDownload", "deletetask STATE_CACHING "+si.getMusicName()+":state="+si.getState());
            			si.setState(1);
                		DBUtils.updateState(DownloadService.this, si);
            		}
        			// For states 6 and 5, the partial file is looked up by music name before the
        			// track is marked 1.
        			if(si.getState() == 6 || si.getState() == 5){
            			String path = DOWNLOAD_DIR + si.getMusicName() + DOWNLOAD_TMP_TYPE;
    					if(FileUtil.exists(path)){
    						FileUtil.deleteFile(path);
    					}
    					si.setState(1);
                		DBUtils.updateState(DownloadService.this, si);
        			}
        		}
        	}
    	}
    	
    }
	
	/**
	 * State 8 is stored and broadcast at queue time. With UPLOAD_TASK_MAX_COUNT at 1, the head of
	 * the queue starts only if no upload is running.
	 */
	public void addUploadTask(MusicPO uploadMusic) {
		if (uploadMusic != null) {			
			queueUpload.offer(uploadMusic);
			uploadMusic.setState(8);
			broadCastUpload(uploadMusic);
			DBUtils.updateState(DownloadService.this, uploadMusic);
		}
		if (uploadCount < UPLOAD_TASK_MAX_COUNT) {
			new UploadAsyncTask().execute(queueUpload.poll());
			uploadCount++;
		}
	}

	/**
	 * Uploads one track. It asks the server by file MD5 whether it already has the audio, sends
	 * the file if not, and otherwise only registers the existing server path.
	 */
	class UploadAsyncTask extends AsyncTask<MusicPO, MusicPO, MusicPO> {
		static final String TAG = "UploadAsyncTask";
		
		@Override
		protected MusicPO doInBackground(MusicPO... pos) {
			final MusicPO uploadMusic = pos[0];
			uploadMusic.setState(8);
			broadCastUpload(uploadMusic);
			DBUtils.updateState(DownloadService.this, uploadMusic);
			
			String server_path = "";
			try {
				Interactive interactive = new Interactive(DownloadService.this);
				// An empty server_path, whether from the reply or because the query threw, means
				// the file has to be sent.
				server_path = interactive.isMusicUpload(uploadMusic.getMp3md5());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			//服务端还没有此音频文件
			if (TextUtils.isEmpty(server_path)) {
				File mp3 = new File(uploadMusic.getMp3Path());
				// A missing local file sets state 0 without contacting the upload endpoint.
				if (null != mp3 && mp3.exists()) {
					try {
						uploadMP3File(uploadMusic, uploadMusic.getMp3Path());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					uploadMusic.setState(0);
					DBUtils.updateState(DownloadService.this, uploadMusic);
				}
			} else {
				Interactive interactive = new Interactive(DownloadService.this);
				// The audio is already on the server, so only the completion call is made; success
				// stores the server path and state 9.
				boolean res = interactive.uploadCompleted(uploadMusic, server_path);
				if (res) {
					uploadMusic.setMp3Path(server_path);
					uploadMusic.setState(9);
					DBUtils.updateState(DownloadService.this, uploadMusic);	
				} else {
					uploadMusic.setState(0);
					DBUtils.updateState(DownloadService.this, uploadMusic);
				}
			}
			// The slot is released after the work, and any state other than 9 is reset to 0 on the
			// object before the next queued upload starts.
			uploadCount--;
			if(uploadMusic.getState() != 9)
				uploadMusic.setState(0);
			if (uploadCount < UPLOAD_TASK_MAX_COUNT
					&& !queueUpload.isEmpty()) {
				new UploadAsyncTask().execute(queueUpload.poll());
				uploadCount++;
			}
			
			return null;
		}
	}
	    
    /**
     * Builds the metadata parameters for post, URL-encoding the free text. The local path serves
     * both as the map key, which becomes the multipart filename, and as the file to send.
     */
    public String uploadMP3File(MusicPO po, String loaction) throws JSONException {
        String RequestURL = getString(R.string.upload_mp3_file);
        Map<String, String> param = new HashMap<String, String>();
        String trackId = po.getMusicId();
        param.put("trackId", trackId);
        param.put("trackName", encode(po.getMusicName()));
        
        String fileMD5 = po.getMp3md5();
        // The MD5 is lowercased, and unlike the text fields it is not URL-encoded.
        param.put("fileMD5", fileMD5.toLowerCase());
        
        String userId = "";
        try {
            // User id and name fall back to empty strings if reading the login info throws.
            userId = LoginBusiness.getUserInfo().getTomId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String userName = "";
        try {
            userName = LoginBusiness.getUserInfo().getUserName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        param.put("userId", encode(userId));
        param.put("userName", encode(userName));
        
        param.put("singername", encode(po.getAuthorName()));
        param.put("album", encode(po.getAlbumName()));
        
        param.put("format", "xml");
        String res = "";
        Map<String, File> fModelMap = new HashMap<String, File>();
        fModelMap.put(loaction, new File(loaction));
        try {
            res = post(po, RequestURL, param, fModelMap);
        } catch (IOException e) {
            // A network failure resets the track to 0 unless it already reached 9.
            if (po.getState() != 9) {
                po.setState(0);
                DBUtils.updateState(DownloadService.this, po);
            }
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Sends one multipart POST and interprets the JSON reply, updating uploadMusic's state as a
     * side effect. It returns the raw response text, or an empty string when map is null.
     */
    public String post(MusicPO uploadMusic, String RequestURL, Map<String, String> param, Map<String, File> map) throws IOException, JSONException {
        String res = "";
        HttpURLConnection conn = null;
        // A random UUID boundary makes it unlikely that the delimiter appears inside the file
        // bytes.
        String BOUNDARY = UUID.randomUUID().toString();
        DataOutputStream outStream = null;
        String CHARSET = "UTF-8";
        int TIME_OUT = 5 * 1000;

        // Parameters are appended to RequestURL as key=value& pairs with no separator added, such
        // as trackId=42&format=xml&, so the resource string supplies any question mark.
        StringBuilder url_2 = new StringBuilder();
        for (Entry<String, String> entry : param.entrySet()) {
            url_2.append(entry.getKey()).append("=").append(entry.getValue());
            url_2.append("&");
        }
        URL url_1 = new URL(RequestURL + url_2.toString());

        Log.d("MainActivity", RequestURL);

        conn = (HttpURLConnection) url_1.openConnection();
        conn.setReadTimeout(TIME_OUT);
        conn.setConnectTimeout(10000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // Chunked mode streams the body in 1024-byte chunks instead of buffering the whole file to
        // compute a length.
        conn.setChunkedStreamingMode(1024);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

        // The same key=value& string is also written at the start of the body, before the first
        // boundary.
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> entry : param.entrySet()) {

            sb.append(entry.getKey()).append("=").append(entry.getValue());
            sb.append("&");
        }

        outStream = new DataOutputStream(conn.getOutputStream());
        outStream.write(sb.toString().getBytes());

        if (map != null) {
            Set<Entry<String, File>> files = map.entrySet();
            Iterator<Entry<String, File>> itrt = files.iterator();
            while (itrt.hasNext()) {
                Entry<String, File> entry = itrt.next();

                StringBuilder sb2 = new StringBuilder();
                // Each file becomes one part named file, with the map key as its filename,
                // followed by its raw bytes and a CRLF.
                sb2.append("--" + BOUNDARY + "\r\n");
                sb2.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + entry.getKey() + "\"\r\n");
                sb2.append("Content-Type: application/octet-stream; charset=" + CHARSET + "\r\n");
                sb2.append("\r\n");
                outStream.write(sb2.toString().getBytes());

                InputStream in = new FileInputStream(entry.getValue());

                int byte_a = 0;
                byte[] bytes = new byte[1024];
                while ((byte_a = in.read(bytes)) != -1) {
                    outStream.write(bytes, 0, byte_a);
                }
                in.close();
                outStream.write("\r\n".getBytes());
            }

            // 请求结束标志
            byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
            // The closing boundary ends with two dashes, as multipart/form-data requires, and the
            // flush sends it before the response is read.
            outStream.write(end_data);
            outStream.flush();
            InputStream in_2 = null;
            try {
                // Reading the response completes the request; each byte read is appended as one
                // char.
                in_2 = conn.getInputStream();
                StringBuilder sb_2 = new StringBuilder();
                int data = -1;
                while ((data = in_2.read()) != -1) {
                    sb_2.append((char) data);
                }
                res = sb_2.toString();
                Log.v(getClass().getSimpleName(), "uploadMp3:"+res);
                if(!TextUtils.isEmpty(res)){
                	JSONObject jsonObj = new JSONObject(res);
                	int filemsg = jsonObj.getInt("filemsg");
                	/* 传输成功 */
                	if(filemsg == 0){
                		// filemsg 0 with a non-empty path is the only success case. The metadata
                		// is then registered, and only its success sets state 9 and stores the
                		// server path; every other outcome sets 0.
                		String path = jsonObj.getString("path");
                		/* 放置音频 */
                		if(!TextUtils.isEmpty(path)){
                			/* 上传元数据 */
                			Interactive interactive = new Interactive(DownloadService.this);
                			boolean upinfo = interactive.uplaodMusicInfo(uploadMusic, path);
                			if(upinfo){
                				uploadMusic.setMp3Path(path);
                				uploadMusic.setState(9);
                				DBUtils.updateState(DownloadService.this, uploadMusic);
                			}else{
                				uploadMusic.setState(0);
                				DBUtils.updateState(DownloadService.this, uploadMusic);
                			}
                		}else{
            				uploadMusic.setState(0);
            				DBUtils.updateState(DownloadService.this, uploadMusic);
						}
                	}else{
            			uploadMusic.setState(0);
            			DBUtils.updateState(DownloadService.this, uploadMusic);
            		}
                }else{
        			uploadMusic.setState(0);
        			DBUtils.updateState(DownloadService.this, uploadMusic);
        		}
                
            } catch (Exception ex) {
            	// Stream and JSON errors are caught here, so this block never lets them escape
            	// post.
            	uploadMusic.setState(0);
            	DBUtils.updateState(DownloadService.this, uploadMusic);
                ex.printStackTrace();
            }
        }

        outStream.close();
        conn.disconnect();
        return res;
    }
    
    public void pauseTask(MusicPO po) {
	// Only a running download (3) can be paused. The auto worker sees the 5 on its object at once,
	// and a manual task sees it in the database at its next progress check.
	if (po.getState() == 3) {
	    po.setState(5);
	    DBUtils.updateState(DownloadService.this, po);
	}
    }

    public void deleteTask(MusicPO po) {
    	// A queued manual track is removed and marked 1; a track that is only in the auto queue is
    	// removed without a state change.
    	if(queueDownload.contains(po)){
			queueDownload.remove(po);
			po.setState(1);
			DBUtils.updateState(this, po);
		}
		if(queueAutoDownload.contains(po)){
			queueAutoDownload.remove(po);
		}
		// The partial file is looked up under the music name here and removed if it exists.
		if (FileUtil.exists(DOWNLOAD_DIR + po.getMusicName() + DOWNLOAD_TMP_TYPE)) {
			FileUtil.deleteFile(DOWNLOAD_DIR + po.getMusicName() + DOWNLOAD_TMP_TYPE);
		}
    }
    
    public class DownloadBinder extends Binder {
	/**
	 * Bound clients call this to reach the service instance and its task methods.
	 */
	public DownloadService getService() {
	    return DownloadService.this;
	}
    }

    private DownloadBinder downloadBinder = new DownloadBinder();
    
	/**
	 * Adds a track to the local folder named 我上传的歌曲, creating that folder when no row has that
	 * name, and flags the local data as changed for synchronisation.
	 */
	public void addMusicToFolder(MusicPO po) {
		FolderInfo folder = null;
		List<FolderInfo> list = DBUtils.queryFolderByName(
				getApplicationContext(), "我上传的歌曲");
		if (list == null || list.size() < 1) {
			folder = new FolderInfo();
			folder.setName("我上传的歌曲");
			folder.setImgUrl("http://image.fm-service.example//userface/default.jpg");
			DBUtils.addFolder(getApplicationContext(), folder);
		} else {
			folder = list.get(0);
		}
		SharedPreferences mPreferences = getApplicationContext().getSharedPreferences(
				getApplicationContext().getString(R.string.app_name), Context.MODE_PRIVATE);
		boolean hasDataChange = mPreferences.getBoolean(
				ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
		boolean isFirst = mPreferences.getBoolean(
				ShareData.SP_DATA_SYNCHRONOUS_FRIST, false);
		// Both branches leave SP_DATA_SYNCHRONOUS_FRIST true, and the change flag is set to true
		// if it was not already.
		if (!isFirst) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
			editor.commit();
		}
		if (!hasDataChange) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, true);
			editor.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_FRIST, true);
			editor.commit();
		}
		// The change timestamp is refreshed on every call, even when both flags were already set.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE_DATE,
				new Date().getTime());
		editor.commit();

		TFileInfo fileInfo = new TFileInfo();
		fileInfo.setAuthor(po.getAuthorName());
		// A null or empty cloud id on the folder becomes an empty string on the file entry.
		if (folder.getFolderColudId() != null
				&& !"".equals(folder.getFolderColudId())) {
			fileInfo.setColudId(folder.getFolderColudId());
		} else {
			fileInfo.setColudId("");
		}
		fileInfo.setFolderId(String.valueOf(folder.getFolderId()));
		fileInfo.setFileBelong(po.getAlbumName());
		fileInfo.setFileCode(po.getMusicId());
		fileInfo.setFileName(po.getMusicName());
		fileInfo.setImgUrl(Utils.GetMusicImageUrl(po));
		// Each entry is marked as cloud-backed with status 1 and points at the track's current mp3
		// path.
		fileInfo.setIsCloud(1);
		fileInfo.setMap3Path(po.getMp3Path());
		fileInfo.setStatus(1);
		DBUtils.addFile(getApplicationContext(), fileInfo);
		// The count read with the folder is incremented in memory, then written back by folder id.
		folder.setNum(folder.getNum() + 1);
		DBUtils.updateFolderNum(getApplicationContext(),
				String.valueOf(folder.getFolderId()),
				String.valueOf(folder.getNum()));
	}
}
