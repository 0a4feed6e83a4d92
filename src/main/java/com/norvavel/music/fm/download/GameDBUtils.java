/*
 * Static helpers that read and write per-package app records through the content resolver at
 * Music.CONTENT_GAMES_URI, selecting rows by packageName. The lookups catch every exception, print
 * it and fall back to false, -1, an unchanged AppInfo or a null or partial list, while
 * updateNewVersionInfo and insertAppInfo let exceptions reach the caller. Each query closes its
 * cursor in a finally block. getAppinfoStatus fills an existing AppInfo from the stored row, and
 * getInstalledAppInfos builds new AppInfo objects for rows in state 7 that carry a file url.
 */
package com.norvavel.music.fm.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.norvavel.music.fm.po.AppInfo;

import java.util.ArrayList;

public class GameDBUtils {

	private Context context = null;

	public GameDBUtils(Context context) {
		this.context = context;
	}

	/**
	 * True when at least one row has this packageName; any failure, including a null cursor from
	 * the resolver, is caught and ends in false.
	 */
	public static boolean appInfoExists(Context context, String packageName) {
		String selectState = "packageName=?";
		String[] selectionArgs = new String[] { packageName };

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_GAMES_URI, null, selectState, selectionArgs,
					null);
			return cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Reads only the first matching row; -1 is returned both when no row matches and when the
	 * query fails, so a caller cannot tell those cases apart.
	 */
	public static int getLocalVersionCode(Context context, String packageName) {
		String[] projection = new String[] { "localVersionCode" };
		String selectState = "packageName=?";
		String[] selectionArgs = new String[] { packageName };
		int deletedRows = -1;

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_GAMES_URI, projection, selectState,
					selectionArgs, null);
			if (cursor.moveToFirst()) {
				deletedRows = cursor.getInt(cursor
						.getColumnIndexOrThrow("localVersionCode"));
			}
			return deletedRows;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return deletedRows;

	}

	/**
	 * Same lookup and -1 fallback as getLocalVersionCode, reading the apkVersionCode column
	 * instead.
	 */
	public static int getApkVersionCode(Context context, String packageName) {
		String[] projection = new String[] { "apkVersionCode" };

		String selectState = "packageName=?";
		String[] selectionArgs = new String[] { packageName };
		int deletedRows = -1;

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_GAMES_URI, projection, selectState,
					selectionArgs, null);
			if (cursor.moveToFirst()) {
				deletedRows = cursor.getInt(cursor
						.getColumnIndexOrThrow("apkVersionCode"));
			}
			return deletedRows;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return deletedRows;
	}

	/**
	 * Overwrites versionCode and fileUrl on every row with this packageName and returns how many
	 * rows changed, 0 when none exist; resolver exceptions are not caught here.
	 */
	public static int updateNewVersionInfo(Context context, AppInfo appInfo) {
		ContentValues values = new ContentValues();
		values.put("versionCode", appInfo.getVersionCode());
		values.put("fileUrl", appInfo.GetFileUrl());

		String selectState = "packageName=?";
		String[] selectionArgs = new String[] { appInfo.getPackageName() };

		int updatedRows = context.getContentResolver().update(
				Music.CONTENT_GAMES_URI, values, selectState, selectionArgs);
		return updatedRows;

	}

	// set every entry in state 1 or 2 to state 3
	public static int setStateToPause(Context context) {
		// A failed update is caught and reported as 0 rows, the same value as when no row is in
		// those states.
		ContentValues values = new ContentValues();
		values.put("state", 3);
		String selectState = "state = 2 or state = 1";
		int updatedRows = 0;
		try {
			updatedRows = context.getContentResolver().update(
					Music.CONTENT_GAMES_URI, values, selectState, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updatedRows;
	}

	/**
	 * Inserts a new row without checking for an existing one with the same packageName; use
	 * appInfoExists first to avoid duplicates.
	 */
	public static Uri insertAppInfo(Context context, AppInfo appInfo) {
		ContentValues values = new ContentValues();

		values.put("packageName", appInfo.getPackageName());
		values.put("appName", appInfo.GetTitle());
		values.put("state", appInfo.getState());
		values.put("fileUrl", appInfo.GetFileUrl());
		values.put("iconUrl", appInfo.GetIconUrl());
		values.put("fileSize", appInfo.GetFileSize());

		// Insert it into the database.
		Uri uri = context.getContentResolver().insert(
				Music.CONTENT_GAMES_URI, values);
		// The new id comes from the second path segment of the returned Uri, so a segment "12"
		// sets id 12; a null Uri, fewer than two segments or a non-numeric segment throws to the
		// caller.
		appInfo.setId(Integer.valueOf(uri.getPathSegments().get(1)));

		return uri;
	}

	/**
	 * Copies id, both version codes, state, position and apkPath from the first matching row into
	 * the given AppInfo; with no matching row or on any failure the object keeps its previous
	 * values.
	 */
	public static void getAppinfoStatus(Context context, AppInfo appInfo) {
		String selectState = "packageName=?";
		String[] selectionArgs = new String[] { appInfo.getPackageName() };
		String[] projection = new String[] { "_id",
				"localVersionCode", "apkVersionCode",
				"state", "fileSize",
				"position", "apkPath" };

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_GAMES_URI, projection, selectState,
					selectionArgs, null);
			// under appInfo's lock, so that a running download's last steps see none of it half done
			if (cursor.moveToFirst()) synchronized (appInfo) {

				appInfo.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));

				int localVersionCode = cursor.getInt(cursor
						.getColumnIndexOrThrow("localVersionCode"));
				appInfo.setLocalVersionCode(localVersionCode);

				int apkVersionCode = cursor.getInt(cursor
						.getColumnIndexOrThrow("apkVersionCode"));
				appInfo.setApkVersionCode(apkVersionCode);

				int state = cursor.getInt(cursor
						.getColumnIndexOrThrow("state"));
				appInfo.setState(state);

				int position = cursor.getInt(cursor
						.getColumnIndexOrThrow("position"));
				appInfo.setPosition(position);

				String filepath = cursor.getString(cursor
						.getColumnIndexOrThrow("apkPath"));
				appInfo.setApkPath(filepath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static ArrayList<AppInfo> getInstalledAppInfos(Context context) {
		// The state filter is bound as the single argument "7" to the selection "state in (?)",
		// and results are ordered by state.
		String[] selectState = new String[] {String.valueOf(7)};
		String[] projection = new String[] { "_id",
				"packageName", "appName",
				"versionCode", "localVersionCode",
				"apkVersionCode", "fileUrl",
				"iconUrl", "state",
				"fileSize",
				"position", "apkPath" };
		// Stays null when the query matches nothing or fails before the first row, and becomes an
		// empty list when rows match but none has a file url, so callers must handle null, empty
		// and, after a mid-loop exception, the rows gathered so far.
		ArrayList<AppInfo> appsList = null;

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_GAMES_URI, projection, "state in (?)", selectState,
					"state");
			while (cursor.moveToNext()) {
				AppInfo appInfo = new AppInfo();
				appInfo.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				String packageName = cursor.getString(cursor
						.getColumnIndexOrThrow("packageName"));
				appInfo.setPackageName(packageName);
				String appName = cursor.getString(cursor
						.getColumnIndexOrThrow("appName"));
				appInfo.SetTitle(appName);
				int versionCode = cursor.getInt(cursor
						.getColumnIndexOrThrow("versionCode"));
				appInfo.setVersionCode(versionCode);
				int localVersionCode = cursor.getInt(cursor
						.getColumnIndexOrThrow("localVersionCode"));
				appInfo.setLocalVersionCode(localVersionCode);
				int apkVersionCode = cursor.getInt(cursor
						.getColumnIndexOrThrow("apkVersionCode"));
				appInfo.setApkVersionCode(apkVersionCode);
				int state = cursor.getInt(cursor
						.getColumnIndexOrThrow("state"));
				appInfo.setState(state);
				int position = cursor.getInt(cursor
						.getColumnIndexOrThrow("position"));
				appInfo.setPosition(position);
				int fileSize = cursor.getInt(cursor
						.getColumnIndexOrThrow("fileSize"));
				appInfo.SetFileSize(fileSize);
				String filepath = cursor.getString(cursor
						.getColumnIndexOrThrow("apkPath"));
				appInfo.setApkPath(filepath);
				String fileUrl = cursor.getString(cursor
						.getColumnIndexOrThrow("fileUrl"));
				appInfo.SetFileUrl(fileUrl);

				String iconUrl = cursor.getString(cursor
						.getColumnIndexOrThrow("iconUrl"));
				appInfo.SetIconUrl(iconUrl);

				// The list is created on the first row read, before the file url check, which is
				// why a result can be empty rather than null.
				if (appsList == null) {
					appsList = new ArrayList<AppInfo>();

				}
				// only keep entries that have a file url
				if (appInfo.GetFileUrl() != null
						&& !TextUtils.isEmpty((appInfo.GetFileUrl()))) {
					appsList.add(appInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return appsList;
	}
}
