/*
 * Creates and upgrades the SQLite database, whose name and version come from Music. onCreate
 * builds eight tables and seeds one folder row. onUpgrade drops the tables in TABLES and runs
 * onCreate again, so any version bump discards every stored song, message, game, cache entry,
 * folder and file. The framework calls onCreate on first open and onUpgrade when Music.DB_VERSION
 * is above the stored version.
 */
package com.norvavel.music.fm.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * tom_fm.db: the tables MusicProvider serves and DBUtils, GameDBUtils and CacheManager read and
 * write. Numbers, states and times that are compared or sorted are INTEGER, so a selection argument
 * such as "4" matches the stored 4.
 */
public class MusicSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * onUpgrade drops only the tables named here before onCreate creates all eight. A table added
	 * to onCreate must be added here too, or its CREATE TABLE meets the table that is still there.
	 */
	private static final String[] TABLES = { Music.T_NAME, Music.TB_MSG, Music.TB_GAMES,
			Music.TB_CACHE, Music.T_FOLDER, Music.TFILES, Music.TFOLDERNUM, Music.TB_FANS_NUM };

	public MusicSQLiteOpenHelper(Context context) {
		// The null factory gives the default cursors.
		super(context, Music.DB_NAME, null, Music.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 音乐表
		db.execSQL("CREATE TABLE music_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, music_id TEXT,"
				+ " fm_id INTEGER, fm_name TEXT, icon_path TEXT, music_name TEXT, author_name TEXT,"
				+ " mp3_path TEXT, lrc_path TEXT, md5 TEXT, position INTEGER, last_play_time INTEGER,"
				+ " state INTEGER, play_count INTEGER, ding_count INTEGER, cai_count INTEGER,"
				+ " is_download_not_list TEXT, size INTEGER)");
		// 消息表
		db.execSQL("CREATE TABLE t_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, aristId TEXT,"
				+ " grade TEXT, value TEXT, datetime TEXT, type TEXT, username TEXT, content TEXT,"
				+ " musicID TEXT, flag INTEGER, fmIconUrl TEXT, fmID TEXT, userIconUrl TEXT)");
		// 游戏表
		db.execSQL("CREATE TABLE t_gamelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT,"
				+ " appName TEXT, productType TEXT, subType TEXT, price TEXT, free TEXT,"
				+ " downloadCount INTEGER, supportSystem TEXT, copyRight TEXT, iconUrl TEXT, desc TEXT,"
				+ " releaseTime TEXT, fileUrl TEXT, position INTEGER, fileSize INTEGER, imgUrl TEXT,"
				+ " apkVersionCode INTEGER, apkPath TEXT, packageName TEXT, state INTEGER,"
				+ " versionCode INTEGER, localVersionCode INTEGER)");
		// 缓存表
		db.execSQL("CREATE TABLE t_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, _url_md5 TEXT,"
				+ " _update_time TEXT, _read_time TEXT, _content TEXT, _time INTEGER)");
		// 文件夹表
		db.execSQL("CREATE TABLE t_folder (folder_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " num INTEGER, desc TEXT, paly_num INTEGER, createtime TEXT, updatetime TEXT,"
				+ " status INTEGER, img_url TEXT, is_auto_download INTEGER, is_defalut INTEGER,"
				+ " is_fm INTEGER, colud_id TEXT)");
		// 我喜爱的歌曲: the default folder -100, kept when my folders are replaced by the cloud's
		db.execSQL("INSERT INTO t_folder (folder_id, name, num, status, is_auto_download, is_defalut, colud_id)"
				+ " VALUES (?, ?, 0, 0, 0, 1, '')", new Object[] { -100, "我喜爱的歌曲" });
		// 文件表
		db.execSQL("CREATE TABLE t_file (file_id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT,"
				+ " author TEXT, map3_path TEXT, createtime TEXT, updatetime TEXT, status INTEGER,"
				+ " file_code TEXT, folder_id INTEGER, file_belong TEXT, lanaguage TEXT, img_url TEXT,"
				+ " is_colud INTEGER, colud_id TEXT)");
		// 文件夹查询日志表
		db.execSQL("CREATE TABLE t_folder_num (folder_num_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " folder_id INTEGER, read_time INTEGER, status INTEGER)");
		// 粉丝数表
		db.execSQL("CREATE TABLE t_fans_num (_id INTEGER PRIMARY KEY AUTOINCREMENT, fans_id INTEGER,"
				+ " type INTEGER, time TEXT)");
	}

	/**
	 * An older schema is dropped and created anew.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			// IF EXISTS lets the drop pass for a table that an older schema never had.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
