package com.norvavel.music.fm.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识: made once, kept in the preferences and the same on every later start.
 */
public class DIdUtil {

	private static DIdUtil instance;

	private Context context;

	private String dId;

	private DIdUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DIdUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DIdUtil(context);
		}
		return instance;
	}

	public synchronized String getDId() {
		if (dId == null) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			dId = prefs.getString("dId", null);
			if (dId == null) {
				dId = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("dId", dId).commit();
			}
		}
		return dId;
	}
}
