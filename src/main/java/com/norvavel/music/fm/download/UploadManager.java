/*
 * Keeps track of uploads of MusicPO items: a lazily created list of UploadTask entries and a count
 * of running tasks, which each UploadTask raises in onPreExecute and lowers in onPostExecute. The
 * manager's own reads and writes of the count hold its lock.
 */
package com.norvavel.music.fm.download;

import android.content.Context;
import android.os.AsyncTask;

import com.norvavel.music.fm.po.MusicPO;

import java.util.ArrayList;
import java.util.List;

public class UploadManager {
	/**
	 * With a cap of 1, the check in addUploadTask passes only while the upload list is empty.
	 */
	private static final int UPLOAD_TASK_MAX_COUNT = 1;
	private List<UploadTask> mUploadList;
	private int uploadCount;
	private Context mContext;

	public UploadManager(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void addUploadTask(MusicPO po) {
		synchronized (this) {
			if (getUploadList().size() < UPLOAD_TASK_MAX_COUNT) {

			}
		}
	}

	public int getUploadCount() {
		synchronized (this) {
			return uploadCount;
		}
	}

	/**
	 * Creates the list on first use, so callers never get null.
	 */
	public List<UploadTask> getUploadList() {
		if (mUploadList == null) {
			mUploadList = new ArrayList<UploadTask>();
		}
		return mUploadList;
	}

	public void setUploadCount(int uploadCount) {
		synchronized (this) {
			this.uploadCount = uploadCount;
		}
	}

	class UploadTask extends AsyncTask<MusicPO, Void, Boolean> {

		@Override
		protected Boolean doInBackground(MusicPO... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			uploadCount--;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			uploadCount++;
			super.onPreExecute();
		}

	}

}
