/*
 * Pairs a MusicPO with a Uri as one download task record, with plain getters and setters.
 */
package com.norvavel.music.fm.po;

import android.net.Uri;

public class DownLoadTaskInfo {

	private MusicPO musicPO;
	private Uri uri;

	public MusicPO GetMusicPO() {
		return musicPO;
	}

	public Uri GetUri() {
		return uri;
	}

	public void SetMusicPO(MusicPO mMusicPO) {
		musicPO = mMusicPO;
	}

	public void SetUri(Uri mUri) {
		uri = mUri;
	}
}
