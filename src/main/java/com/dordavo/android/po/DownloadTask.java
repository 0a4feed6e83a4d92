/*
 * Holds one download job and flattens it into a Parcel so it can ride in an intent; CREATOR
 * rebuilds it on the other side.
 */
package com.dordavo.android.po;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file to download for a song: id is the music id; type 0 mp3, 1 lrc, 2 icon; status 0 waiting,
 * 2 done, 3 deleted, 4 failed. It travels in intents between DownloadService and its panels.
 */
public class DownloadTask implements Parcelable {

	private String id;

	private int type;

	private String url;

	private String path;

	/**
	 * A new task starts at 0, waiting.
	 */
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		// 0 says the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, id, type, url, path, status, must match createFromParcel exactly; a new
		// field goes at the same place in both.
		dest.writeString(id);
		dest.writeInt(type);
		dest.writeString(url);
		dest.writeString(path);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
		@Override
		public DownloadTask createFromParcel(Parcel source) {
			// Fields are assigned directly, since the class has only the default constructor.
			DownloadTask task = new DownloadTask();
			task.id = source.readString();
			task.type = source.readInt();
			task.url = source.readString();
			task.path = source.readString();
			task.status = source.readInt();
			return task;
		}

		@Override
		public DownloadTask[] newArray(int size) {
			return new DownloadTask[size];
		}
	};
}
