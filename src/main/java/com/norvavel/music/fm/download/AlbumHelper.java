/*
 * Creates one shared instance on the first getHelper call and keeps the first non-null context
 * given to init. Later init calls leave it unchanged.
 */
package com.norvavel.music.fm.download;

import android.content.Context;

/**
 * 相册帮助类: one instance for the app, bound to the context init gives it first.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private Context context;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
		}
	}
}
