/*
 * Reads the download queue from the shared DBHelper database for the download panel and derives
 * display titles from task file paths. Song and task lists are queried by a status argument: 0 for
 * the waiting methods and 2 for completed songs. Each query and title method catches and logs its
 * own exceptions, returning an empty list, zero, null or the titles built so far instead of
 * throwing.
 */
package com.dordavo.android.business.download;

import android.content.Context;
import android.os.Parcelable;

import com.dordavo.android.po.DownloadTask;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.DBHelper;
import com.norvavel.music.fm.util.LogUtil;

import java.util.ArrayList;

public class DownloadPanelController {
	private static final String tag = "DownloadPanelController";
	
	private Context context;
	private DBHelper dbHelper;
	
	public DownloadPanelController(Context context) {
		this.context = context;
		// The helper is obtained with the application context, which outlives the given screen.
		dbHelper = DBHelper.getInstance(context.getApplicationContext());
	}
	
	/**
	 * 等待中的下载列表数据
	 */
	public ArrayList<MusicPO> getWaittingDownloadSongs() {
		ArrayList<MusicPO> musicList = new ArrayList<MusicPO>();
		try {
			// On a database error the empty list created above is returned.
			musicList = dbHelper.getAllDownloadSongs(0);
		} catch (Exception e) {
			LogUtil.Error(tag, "getWaittingDownloadSongs:" + e.getMessage());
		}
		return musicList;

	}
	
	/**
	 * 已完成下载的歌曲列表
	 */
	public ArrayList<MusicPO> getCompletedDownloadSongs() {
		ArrayList<MusicPO> musicList = new ArrayList<MusicPO>();
		try {
			musicList = dbHelper.getAllDownloadSongs(2);
		} catch (Exception e) {
			LogUtil.Error(tag, "getCompletedDownloadSongs:" + e.getMessage());
		}
		return musicList;
	}
	
	public ArrayList<DownloadTask> getWaittingDownloadTasks() {
		ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
		try {
			downloadTasks = dbHelper.getAllDownloadTasks(0);
		} catch (Exception e) {
			LogUtil.Error(tag, "getWaittingDownloadTasks:" + e.getMessage());
		}
		return downloadTasks;
	}
	
	public int getWaittingDownloadTasksCount() {
		int downloadTasksCount = 0;
		try {
			downloadTasksCount = dbHelper.getAllDownloadTasksCount(0);
		} catch (Exception e) {
			LogUtil.Error(tag, "getWaittingDownloadTasks:" + e.getMessage());
		}
		return downloadTasksCount;
	}
	
	/**
	 * Builds one title per task at the same index; a null task leaves a null slot, and a null or
	 * empty list returns null rather than an empty array.
	 */
	public String[] getDownloadTasksTitle(ArrayList<DownloadTask> downloadTasks) {
		String[] downloadTasksTitle = null;
		try {
			if (downloadTasks != null && downloadTasks.size() > 0) {
				downloadTasksTitle = new String[downloadTasks.size()];
				for (int i = 0; i < downloadTasks.size(); i++) {
					DownloadTask downloadTask = downloadTasks.get(i);
					if (downloadTask != null) {
						String path = downloadTask.getPath();
						// The title is the text after the last slash: "music/abc.mp3" gives
						// "abc.mp3", and a path with no slash gives the whole path, since
						// lastIndexOf returns -1 and the substring starts at 0.
						String title = path.substring(path.lastIndexOf("/") + 1);
						downloadTasksTitle[i] = title;
					}

				}
			}
		} catch (Exception e) {
			LogUtil.Error(tag, "getDownloadTasksTitle:" + e.getMessage());
		}
		return downloadTasksTitle;
	}
	
	/**
	 * Same as the list version, for an array of tasks.
	 */
	public String[] getDownloadTasksTitle(DownloadTask[] downloadTasks) {
		String[] downloadTasksTitle = null;
		try {
			if (downloadTasks != null && downloadTasks.length > 0) {
				downloadTasksTitle = new String[downloadTasks.length];
				for (int i = 0; i < downloadTasks.length; i++) {
					DownloadTask downloadTask = downloadTasks[i];
					if (downloadTask != null) {
						String path = downloadTask.getPath();
						String title = path.substring(path.lastIndexOf("/") + 1);
						downloadTasksTitle[i] = title;
					}

				}
			}
		} catch (Exception e) {
			LogUtil.Error(tag, "getDownloadTasksTitle:" + e.getMessage());
		}
		return downloadTasksTitle;
	}
	
	public String[] getDownloadTasksTitle(Parcelable[] downloadTasks) {
		String[] downloadTasksTitle = null;
		try {
			if (downloadTasks != null && downloadTasks.length > 0) {
				downloadTasksTitle = new String[downloadTasks.length];
				for (int i = 0; i < downloadTasks.length; i++) {
					// An element of another type makes this cast throw; the error is logged and
					// the titles filled so far are returned with the rest null.
					DownloadTask downloadTask = (DownloadTask) downloadTasks[i];
					if (downloadTask != null) {
						String path = downloadTask.getPath();
						String title = path.substring(path.lastIndexOf("/") + 1);
						downloadTasksTitle[i] = title;
					}

				}
			}
		} catch (Exception e) {
			LogUtil.Error(tag, "getDownloadTasksTitle:" + e.getMessage());
		}
		return downloadTasksTitle;
	}
	
	/**
	 * Returns null for a null task or when reading its path fails; otherwise the name after the
	 * last slash, as in the array versions.
	 */
	public String getDownloadTaskTitle(DownloadTask downloadTask) {
		String title = null;
		try {
			if (downloadTask != null) {
				String path = downloadTask.getPath();
				title = path.substring(path.lastIndexOf("/") + 1);
			}
		} catch (Exception e) {
			LogUtil.Error(tag, "getDownloadTasksTitle:" + e.getMessage());
		}
		return title;
	}

}
