/*
 * Stores and reads the music app's local data in one SQLite database: track records, user-made
 * lists and their track entries, a configuration row, and download tasks. Callers first obtain the
 * singleton through getInstance, which records the context and opens a writable database that
 * every method then shares through the static sqliteDatabase field. Query methods either return a
 * Cursor the caller must close, or read the cursor into MusicPO or DownloadTask objects and close
 * it themselves. Write methods either bind arguments, use ContentValues, or build SQL text with
 * values run through ToolUnits.stringToSqlLite. Many methods catch failures and return null, false
 * or -1, while others let exceptions propagate.
 */
package com.dordavo.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dordavo.android.po.ConfigInfo;
import com.dordavo.android.po.DownloadTask;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;

import java.util.ArrayList;

/**
 * 数据库帮助类
 */
public class DBHelper {

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * reference to a half-built instance.
	 */
	private static volatile DBHelper instance = null;

	private static String TAG = "DBHelper";

	private static String DB_NAME = "musicnet.db";

	private static int DB_VERSION = 1;

	/**
	 * Static and set only by the constructor; open() reads it, so open() needs a constructed
	 * instance first.
	 */
	private static Context context = null;

	/**
	 * The one writable connection used by every query and update below; it is null until the first
	 * getInstance call completes.
	 */
	private static SQLiteDatabase sqliteDatabase = null;

	private static DatabaseHelper databaseHelper = null;

	/**
	 * 私有构造函数
	 */
	private DBHelper(Context context) {
		DBHelper.context = context;
	}

	/**
	 * Only the first call uses its context argument; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static DBHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null) {
					// The constructor must run before open(), because open() builds DatabaseHelper
					// from the static context that the constructor assigns.
					DBHelper helper = new DBHelper(context);
					// If open() throws, instance stays null and the exception leaves getInstance,
					// so the next call tries to open again.
					open();
					instance = helper;
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化数据库
	 */
	public static void open() throws SQLiteException {
		// Each call replaces the shared helper and connection, so running open() again after
		// close() makes the database usable again.
		databaseHelper = new DatabaseHelper(context);
		sqliteDatabase = databaseHelper.getWritableDatabase();
	}

	public void close() {
		try {
			// SQLiteOpenHelper.close closes the database it opened, so sqliteDatabase then refers
			// to a closed connection until open() runs. Any exception is ignored.
			databaseHelper.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 处理数据库的创建与升级
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The database file name and schema version come from DBHelper's static fields; the
		 * version decides when Android calls onUpgrade.
		 */
		DatabaseHelper(Context context) {
			super(context, DBHelper.DB_NAME, null, DBHelper.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every statement uses IF NOT EXISTS, so running onCreate over an existing schema
			// leaves existing tables and the v_musicinfo view, which joins tracks to list entries
			// by musicid, as they are.
			LogUtil.Verbose(TAG, "DatabaseHelper:onCreate");
			// Column order matters: methods that query with a null column list read this table by
			// position, from musicid at 0 through iconetpath at 9, source at 10 and downstate at
			// 11.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_musicinfo (" + "musicid TEXT PRIMARY KEY,"
					+ "name TEXT," + "author TEXT," + "downcount INTEGER,"
					+ "playcount INTEGER," + "mp3path TEXT,"
					+ "lrcpath TEXT," + "icopath TEXT,"
					+ "lasttime INTEGER," + "iconetpath TEXT,"
					+ "source INTEGER," + "downstate INTEGER" + ");");

			// AUTOINCREMENT hands out ids from 1 upward, so rows added through addBill never take
			// billid 0, which other methods use for the favorites list.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_billlist ("
					+ "billid INTEGER PRIMARY KEY autoincrement,"
					+ "name TEXT" + ");");

			// The composite key allows a track in many lists but only once in each list; a second
			// identical pair fails with a constraint error.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_billlistdet ("
					+ "billid INTEGER," 
					+ "musicid TEXT,"
					+ "PRIMARY KEY (billid,musicid)" 
					+ ");");
			
			
			// No key is declared, so the table may hold several rows; queryConfigInfo reads one
			// and updateConfigInfo rewrites all of them.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_config("
					+ "userid INTEGER,"
					+ "username TEXT," 
					+ "password TEXT,"
					+ "bandingcancle INTEGER,"
					+ "imsi TEXT," 
					+ "mobilephone TEXT," 
					+ "hintver TEXT,"
					+ "welcomehint TEXT," 
					+ "sendmsghint TEXT" + ");");
			
			// No key is declared; methods here treat (id, type) as the identity of a task, and the
			// read methods map columns by position: id 0, type 1, url 2, path 3, status 4.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_download_task (" 
					+ "id TEXT," 
					+ "type INTEGER," 
					+ "url TEXT," 
					+ "path TEXT," 
					+ "status INTERGER" + ");");
			
			// 创建视图
			db.execSQL("CREATE VIEW IF NOT EXISTS v_musicinfo as "
				 + "select t_musicinfo.musicid, "
				 + "t_musicinfo.name, "
				 + "t_musicinfo.iconetpath, "
				 + "t_billlistdet.billid, "
				 + "t_musicinfo.source from t_musicinfo, "
				 + "t_billlistdet where t_musicinfo.musicid=t_billlistdet.musicid;");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops a table named notes, then reruns onCreate, whose IF NOT EXISTS clauses leave
			// the existing tables and view untouched.
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}

	/**
	 * 通过音乐ID查询相关的曲目信息
	 * 
	 * @param musicId
	 * @return 曲目信息，未找到时为null
	 */
	public MusicPO queryMusicById(String musicId) {
		Cursor csong = null;
		MusicPO music = null;
		try {
			// With a null column list the cursor holds every column in table order, which is what
			// the index-based reads below rely on.
			csong = sqliteDatabase.query("t_musicinfo", null,
					"musicid=?", new String[] { musicId }, null, null, null);
			// musicid is the primary key, so at most one row can match; without a match music
			// stays null and the method returns null.
			if (csong.moveToNext()) {
				music = new MusicPO();
				music.setMusicId(csong.getString(0));
				music.setMusicName(csong.getString(1));
				music.setAuthorName(csong.getString(2));
				music.setDownCount(csong.getInt(3));
				music.setPlayCount(csong.getInt(4));
				music.setMp3Path(csong.getString(5));
				music.setLrcPath(csong.getString(6));
				music.setIconPath(csong.getString(7));
				music.setLastPlayTime(csong.getInt(8));
				// Index 9, iconetpath, is not read into the object; source and downstate come from
				// indexes 10 and 11.
				music.setMusicSource(csong.getInt(10));
				music.setDownState(csong.getInt(11));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the query itself threw, csong is null here and the resulting
				// NullPointerException is caught and printed.
				csong.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return music;
	}
	
	/**
	 * 根据本地音乐名字在音乐收藏表中查找
	 * 
	 * @param musicName
	 * @return cur, 返回查询结果
	 */
	public Cursor queryMusicbyName(String musicName) throws Exception {
		
		Cursor cur = null;
		try {
			// Wrapping the input in % makes it a substring match: "love" matches "Endless Love".
			// Any % or _ inside musicName also acts as a LIKE wildcard, and SQLite's LIKE ignores
			// ASCII case by default.
			String[] seclectionArgas = new String[]{"%"+musicName+"%"};
			cur = sqliteDatabase.query("t_musicinfo", new String[] { 
				"musicid",  
				"name", 
				"author",
				"downcount",
				"playcount",
				"mp3path",
				"lrcpath",
				"icopath",
				"lasttime", 
				"source", 
				"downstate" }, 
				"name like ?", 
				seclectionArgas, 
				null, 
				null, 
				null);
			
			LogUtil.Verbose(TAG, "queryMusicbyName");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryMusicbyName err: " + e.getMessage());
			cur = null;
		}
		return cur;
	}

	/**
	 * 在音乐收藏表中查音乐名字相同的记录
	 * 
	 * @param musicName
	 * @return cur, 返回查询结果
	 */
	public Cursor queryMusicExistsbyName(String musicName) throws Exception {
		Cursor cur = null;
		try {
			// Matches only exact names whose source is 1; the caller gets a cursor of musicid
			// values and must close it.
			cur = sqliteDatabase.query("t_musicinfo", new String[] { "musicid" }, "name = ? and source=?", new String[]{musicName,"1"},
					null, null, null);
			LogUtil.Verbose(TAG, "queryMusicExistsbyName");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryMusicExistsbyName err: " + e.getMessage());
			cur = null;
		}

		return cur;
	}

	/**
	 * 根据存储路径查找音乐
	 * 
	 * @param mp3Path
	 * @return cur, 返回查询结果
	 */
	public Cursor queryMusicExistsbyMp3Path(String mp3Path) throws Exception {
		Cursor cur = null;
		// Paths are stored either with or without the /mnt prefix, so both forms are searched. For
		// "/mnt/sdcard/a.mp3" the stripped value is "/sdcard/a.mp3" and the query matches
		// "/sdcard/a.mp3" or "/mnt/sdcard/a.mp3". A null path throws here, outside the try.
		if (mp3Path.startsWith("/mnt")) {
			// String.replace removes every occurrence of "/mnt" in the path, not only the leading
			// one.
			mp3Path = mp3Path.replace("/mnt", "");
		}
		try {
			cur = sqliteDatabase.query("t_musicinfo", new String[] { "musicid" }, "mp3path = ? or mp3path =?", new String[]{mp3Path,"/mnt"+mp3Path},
					null, null, null);
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryMusicExistsbyMp3Path: " + e.getMessage());
			cur = null;
		}
		return cur;
	}

	/**
	 * 获取最大本地音乐id
	 * 
	 * @return cur, 返回查询结果
	 */
	public Cursor getMaxLocalMusicId() throws Exception {
		Cursor cur = null;
		try {
			// musicid is TEXT, so the descending order is by text, not by number: "9" sorts above
			// "10", and the single row returned is the largest id in text order among source 0
			// rows.
			cur = sqliteDatabase.query("t_musicinfo",
					new String[] { "musicid" },
					"source=?",
					new String[]{
						"0"},
					null,
					null,
					"musicid desc",
					"1");
			
			LogUtil.Verbose(TAG, "queryBillbyId");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryBillbyId err: " + e.getMessage());
			cur = null;
		}
		return cur;
	}

	/**
	 * 查询所有本地音乐收藏表
	 * 
	 * @return cur, 返回查询结果
	 */
	public Cursor queryAllLocalMusicList() throws Exception {
		Cursor cur = null;
		String[] arrWhereArg = null;
		try {
			// The arguments bind by position, giving the filter source = 1 or (source = 0 and
			// downstate = 2).
			arrWhereArg = new String[] {
					"1",
					"0",
					"2"};

			cur = sqliteDatabase.query("t_musicinfo",
					new String[] { "musicid" },
					"(source = ?) or (source = ? and  downstate = ?)",
					arrWhereArg,
					null, 
					null, 
					null);
			LogUtil.Verbose(TAG, "queryAllMusicList");

		} catch (Exception e) {
			LogUtil.Error(TAG, "queryAllMusicList err: " + e.getMessage());
			cur = null;
		}

		return cur;
	}
	
	/**
	 * 查询收藏音乐－按照播放次数
	 * 
	 * @param limitCount
	 * @return cur, 返回查询结果
	 */
	public Cursor queryMusicListbyPalyCount(int limitCount) throws Exception {
		Cursor cur = null;
		try {
			// Arguments bind in order: playcount > 0 and source 0 or 1. The limit is passed as
			// text, so a limitCount of 20 becomes "20"; SQLite treats a negative LIMIT as no
			// limit.
			cur = sqliteDatabase.query("t_musicinfo",
					new String[] { "musicid" },
					"playcount > ? and (source = ? or source = ?)",
					new String[] { "0", 
					"0",
					"1"},
					null, 
					null, 
					"playcount desc", 
					Integer.toString(limitCount));

			LogUtil.Verbose(TAG, "queryMusicListbyPalyCount");

		} catch (Exception e) {
			LogUtil.Error(TAG, "queryMusicListbyPalyCount err: "+ e.getMessage());
			cur = null;
		}

		return cur;
	}

	/**
	 * 查询所有收藏音乐－按照最后播放时间
	 * 
	 * @param limitCount
	 * @return cur, 返回查询结果
	 */
	public Cursor queryMusicListbyLastTime(int limitCount) throws Exception {
		Cursor cur = null;
		try {
			cur = sqliteDatabase.query("t_musicinfo",
					new String[] { "musicid" },
					"lasttime > ? and (source = ? or source = ?)",
					new String[] {
							"0", 
							"0",
							"1" },
					null,
					null,
					"lasttime desc", 
					Integer.toString(limitCount));
			
			LogUtil.Verbose(TAG, "queryMusicListbyLastTime");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryMusicListbyLastTime err: "+ e.getMessage());
			cur = null;
		}
		return cur;
	}

	/**
	 * 查询网络音乐－按照播放次数
	 * 
	 * @param limitCount
	 * @return cur, 返回查询结果
	 */
	public Cursor queryNetMusicListbyPalyCount(int limitCount) throws Exception {
		Cursor cur = null;
		// Unlike the methods above, this one has no try block, so a query failure reaches the
		// caller. Only source 0 rows played at least once are returned, with name and iconetpath
		// for display.
		cur = sqliteDatabase.query("t_musicinfo", new String[] { "musicid",
				                  "name", "iconetpath" },
						"source =? and playcount > ?", new String[] { "0","0" }, null, null, "playcount desc",
						Integer.toString(limitCount));
		return cur;
	}

	/**
	 * 查询网络音乐－按照最后播放时间
	 * 
	 * @param limitCount
	 * @return cur, 返回查询结果
	 */
	public Cursor queryNetMusicListbyLastTime(int limitCount) throws Exception {
		Cursor cur = null;;
		// Same filter shape as the play-count variant, ordered by the most recent lasttime first
		// and capped at limitCount rows.
		cur = sqliteDatabase.query("t_musicinfo", 
				new String[] { "musicid",
				                  "name", "iconetpath" }, 
						                    "source =? and lasttime > ?", new String[] { "0", "0" }, null, null,
						                    "lasttime desc", Integer.toString(limitCount));
		
		return cur;
	}

	/**
	 * 查询收藏列表中的网络音乐
	 * 
	 * @return cur, 返回查询结果
	 */
	public Cursor queryNetMusicListbyLove() throws Exception {
		// A comma join of the two tables with aliases; the selection supplies the join condition
		// on musicid.
		String tables = "t_musicinfo tm,t_billlistdet tb";
		String[] columns = new String[]{"tm.musicid", "tm.name", "tm.iconetpath"};
		String selection = "tm.musicid = tb.musicid and tb.billid=? and tm.source=?";
		// The first argument binds tb.billid to 0, the list that delLoveBillInfo also clears, and
		// the second keeps only source 0 tracks.
		String[] selectionArgs = new String[]{"0", "0"};
		
		Cursor cur = sqliteDatabase.query(tables, columns, selection, selectionArgs, null, null, null, null);
		return cur;
	}

	/**
	 * 查询收藏列表以外的音乐列表明细
	 * 
	 * @return cur, 返回查询结果
	 */
	public Cursor queryMusicListbyDeclare() throws Exception {
		Cursor cur = null;
		try {
			// Returns musicid and billid pairs from every list except billid 0, so a track in
			// several such lists yields one row per list.
			cur = sqliteDatabase.query("t_billlistdet", new String[] { 
					"musicid", 
					"billid" }, 
					"billid<>? ", 
					new String[] { "0" },
					null, 
					null, 
					null, 
					null);
			LogUtil.Verbose(TAG, "queryMusicListbyDeclare");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryMusicListbyDeclare err: "+ e.getMessage());
			cur = null;
		}
		return cur;

	}

	/**
	 * 查询配置信息
	 * 
	 * @return cur, 返回查询结果
	 */
	public Cursor queryConfigInfo() throws Exception {
		Cursor cur = null;
		try {
			// hintver is not among the selected columns. The limit of 1 with no ORDER BY returns
			// whichever row SQLite reads first when the table holds more than one.
			cur = sqliteDatabase.query("t_config", new String[] {
					"userid", 
					"username", 
					"password",
					"bandingcancle", 
					"imsi", 
					"mobilephone",
					"welcomehint", 
					"sendmsghint" }, 
					null, 
					null,
					null, 
					null, 
					null, 
					"1");
			LogUtil.Verbose(TAG, "queryConfigInfo success");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryConfigInfo err: " + e.getMessage());
			cur = null;
		}
		return cur;
	}

	/**
	 * 添加音乐
	 * 
	 * @param musicPO
	 * @return result, 是否成功
	 */
	public boolean addMusic(MusicPO musicPO) throws Exception {
		String sql = "";
		boolean result = true;
		try {
			// A downstate of 0 is stored as 1; any other value is kept, so 0 becomes 1 and 2 stays
			// 2.
			int downState = 1;
			if(musicPO.getDownState() != 0) {
				downState = musicPO.getDownState();
			}
			
			// Text values go through ToolUnits.stringToSqlLite and are wrapped in single quotes,
			// while numeric fields are appended as they are. iconetpath receives the same
			// getIconPath value as icopath.
			sql = "insert into t_musicinfo("
					+ "musicid,name,author,downcount,playcount,mp3path,lrcpath,icopath,lasttime,iconetpath,source,downstate) "
					+ "values(" 
					+ "'" + ToolUnits.stringToSqlLite(musicPO.getMusicId()) + "',"	
					+ "'" + ToolUnits.stringToSqlLite(musicPO.getMusicName()) + "',"
					+ "'" + ToolUnits.stringToSqlLite(musicPO.getAuthorName()) + "',"
					+ musicPO.getDownCount() + "," 
					+ musicPO.getPlayCount() + ","
					+ "'" + ToolUnits.stringToSqlLite(musicPO.getMp3Path()) + "',"
					+ "'" + ToolUnits.stringToSqlLite(musicPO.getLrcPath()) + "',"
					+ "'" + ToolUnits.stringToSqlLite(musicPO.getIconPath()) + "'," 
					+ musicPO.getLastPlayTime() + ","
					+ "'" + ToolUnits.stringToSqlLite(musicPO.getIconPath()) + "'," 
					+ musicPO.getMusicSource() + ","
					+ downState + ")"; 
					

					// A second insert with an existing musicid violates the primary key; execSQL
					// throws, the catch logs the SQL and the method returns false.
					sqliteDatabase.execSQL(sql);

			LogUtil.Verbose(TAG, "addMusic");
		} catch (Exception e) {
			LogUtil.Error(TAG, "addBill err ,sql: " + sql+e.getMessage());
			result = false;
		}

		return result;
	}

	/**
	 * 修改路径
	 * 
	 * @param musicId
	 * @param category 0: mp3路径, 1: 歌词路径, 2: 图标路径
	 * @param path
	 * @return result, 是否成功
	 */
	public boolean updateMusicPath(String musicId, int category, String path) throws Exception {
		String sql = "";
		boolean result = true;
		try {
			// Only the path is placed in the SQL text; musicId is still bound through the ?
			// placeholder when the statement runs.
			switch (category) {
			case 0: {
				sql = "update t_musicinfo set mp3path='" 
						+ ToolUnits.stringToSqlLite(path)
						+ "' where musicid = ?";
				break;
			}

			case 1: {
				sql = "update t_musicinfo set lrcpath='" 
						+ ToolUnits.stringToSqlLite(path)
						+ "' where musicid = ?";
				break;
			}

			case 2: {
				sql = "update t_musicinfo set icopath='" 
						+ ToolUnits.stringToSqlLite(path)
						+ "' where musicid = ?";
				break;
			}

			default: {
				break;
			}
			}

			sqliteDatabase.execSQL(sql, new Object[] { musicId });
			LogUtil.Verbose(TAG, "updateMusic");

		} catch (Exception e) {
			LogUtil.Error(TAG, "updateMusic err ,sql: " + sql);
			result = false;
		}

		return result;
	}
	
	/**
	 * 修改播放次数与时间
	 * 
	 * @param musicId
	 * @return result, 是否成功
	 */
	public boolean updateMusicPalyCountAndTime(String musicId) throws Exception {
		String sql = "";
		boolean result = true;
		try {
			// The increment happens inside SQL, so no read is needed first; lasttime gets the
			// current time in milliseconds. A musicid with no row changes nothing and still
			// returns true.
			sql = "update t_musicinfo set playcount = playcount + 1, lasttime=" + System.currentTimeMillis()
					 +" where musicid = ?";
			
			sqliteDatabase.execSQL(sql, new Object[] { musicId });
			LogUtil.Verbose(TAG, "updateMusic");
		} catch (Exception e) {
			LogUtil.Error(TAG, "updateMusic err ,sql: " + sql);
			result = false;
		}
		return result;
	}

	/**
	 * 修改数据信息
	 * 
	 * @param musicId
	 * @param source
	 * @param downstate
	 * @return result, 返回更新结果
	 */
	public int updateMusicStatus(String musicId, int source, int downstate) 
	throws Exception {
		int result = 0;
		String[] seclectWhere = new String[1];
		seclectWhere[0] = musicId;

		ContentValues value = new ContentValues();

		value.put("source", source);
		value.put("downstate", downstate);
		// Returns the number of rows changed, 0 when no musicid matches; exceptions are not caught
		// here and reach the caller.
		result = sqliteDatabase.update("t_musicinfo", value, "musicid=?", seclectWhere);

		return result;
	}

	/**
	 * 删除音乐收藏库
	 * 
	 * @param musicId
	 * @return result, 是否成功
	 */
	public boolean deleteMusicInfo(String musicId) throws Exception {
		String sql = "";
		boolean result = true;
		try {
			// Only the t_musicinfo row is removed; its entries in t_billlistdet stay until
			// delBillDet(String) is called for the same id.
			sql = "delete from t_musicinfo where musicid = ?";
			sqliteDatabase.execSQL(sql, new Object[] { musicId });
			LogUtil.Verbose(TAG, "deleteMusicInfo success");
		} catch (Exception e) {
			LogUtil.Error(TAG, "deleteMusicInfo err ,sql: " + sql);
			result = false;
		}
		return result;
	}

	/**
	 * 通过音乐列表ID查询音乐列表
	 * 
	 * @param billId
	 * @return cur, 返回查询结果
	 */
	public Cursor queryBillbyId(int billId) throws Exception {
		Cursor cur = null;
		try {
			cur = sqliteDatabase.query("t_billlist", new String[] { "billid",
					"name" }, "billid=? ", new String[] { Integer.toString(billId) }, null, null,
					null);
			LogUtil.Verbose(TAG, "queryBillbyId");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryBillbyId err: " + e.getMessage());
			cur = null;
		}
		return cur;
	}
	
	/**
	 * 根据音乐列表名称查询音乐列表
	 * 
	 * @param billName
	 * @return cur, 返回查询结果
	 */
	public Cursor queryBillbyName(String billName) throws Exception {
		Cursor cur = null;
		try {
			cur = sqliteDatabase.query("t_billlist", new String[] { "billid",
					"name" }, "name=? ", new String[] {billName}, null, null,
					null);
			LogUtil.Verbose(TAG, "queryBillbyName");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryBillbyName err: " + e.getMessage());
			cur = null;
		}
		return cur;
	}
	
	/**
	 * 查询全部音乐列表     
	 * 
	 * @return cur, 返回查询结果
	 */
	public Cursor queryAllBill() throws Exception {
		Cursor cur = null;
		try {
			cur = sqliteDatabase.query("t_billlist", new String[] { 
					"billid",
					"name" }, 
					null, 
					null,
					null, 
					null, 
					null);
			LogUtil.Verbose(TAG, "queryAllBill");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryAllBill err: " + e.getMessage());
			cur = null;
		}
		return cur;
	}

	/**
	 * 添加音乐列表
	 * 
	 * @param billName
	 * @return result, 是否成功
	 */
	public boolean addBill(String billName) throws Exception {
		String sql = "";
		boolean result = true;
		try {
			sql = "insert into t_billlist(billid,name) values(null,'" + ToolUnits.stringToSqlLite(billName) + "')";
			sqliteDatabase.execSQL(sql);
			LogUtil.Verbose(TAG, "insert into t_billlist");
		} catch (Exception e) {
			LogUtil.Error(TAG, "addBill err ,sql: " + sql);
			result = false;
		}

		return result;
	}

	/**
	 * 删除音乐列表及其明细
	 * 
	 * @param billId
	 * @return result, 是否成功
	 */
	public boolean delBill(int billId) throws Exception {
		String sql = "";
		boolean result = true;
		try {

			// The two deletes run without a transaction: if the second fails, the list row is
			// already gone, and sql then holds the second statement, so the log names the step
			// that failed.
			sql = "delete from t_billlist where billid = " + Integer.toString(billId);
			sqliteDatabase.execSQL(sql);
			sql = "delete from t_billlistdet where billid = "+ Integer.toString(billId);
			sqliteDatabase.execSQL(sql);
		} catch (Exception e) {
			LogUtil.Error(TAG, "delBill err ,sql: " + sql);
			result = false;
		}
		return result;
	}

	/**
	 * 删除收藏音乐
	 * 
	 * @return result, 是否成功
	 */
	public boolean delLoveBillInfo() throws Exception {
		String sql = "";
		boolean result = true;
		try {
			// Clears every entry of list 0, the list queryNetMusicListbyLove reads; the t_billlist
			// table itself is not touched.
			sql = "delete from t_billlistdet where billid = "+ Integer.toString(0);
			sqliteDatabase.execSQL(sql);
		} catch (Exception e) {
			LogUtil.Error(TAG, "delBill err ,sql: " + sql);
			result = false;
		}
		return result;
	}

	/**
	 * 通过音乐列表ID查询音乐列表里面的内容
	 * 
	 * @param billId
	 * @return cur, 返回查询结果
	 */
	public Cursor queryBillDetbyId(int billId) throws Exception {
		Cursor cur = null;
		String[] arrwhereArg = new String[1];
		arrwhereArg[0] = Integer.toString(billId);
		
		try {
			// Ordering by rowid returns a list's tracks in the order they were added, since each
			// inserted entry gets a larger rowid. SQLite column names ignore case, so billId
			// matches billid.
			cur = sqliteDatabase.query("t_billlistdet", new String[] { "musicid" }, 
					 "billId=? ",
					arrwhereArg, 
					null, 
					null, 
					"rowid");
			LogUtil.Verbose(TAG, "queryBillDetbyId");
		} catch (Exception e) {
			LogUtil.Error(TAG, "queryBillDetbyId err: " + e.getMessage());
			cur = null;
		}
		return cur;
	}

	/**
	 * 添加音乐到音乐列表，已存在则不重复添加
	 * 
	 * @param billId
	 * @param musicId
	 */
	public void addBillDet(int billId, String musicId) throws Exception {
		Cursor cur = null;
		try {
			// The lookup before inserting keeps the method from attempting a duplicate pair; the
			// composite key would reject it anyway.
			cur = sqliteDatabase.query("t_billlistdet",
					null,
					"billid=? and musicid=?",
					new String[]{String.valueOf(billId),musicId},
					null,
					null,
					null);
			if(!cur.moveToNext())
			{
				ContentValues values= new ContentValues();
				values.put("billid", billId);
				values.put("musicid", musicId);
				// SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure,
				// and the result is not checked here.
				sqliteDatabase.insert("t_billlistdet", "billid", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				// cur is null when the query threw; the resulting exception is swallowed.
				cur.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 从指定音乐列表中删除音乐
	 * 
	 * @param billId
	 * @param musicId
	 * @return result, 是否成功
	 */
	public boolean delBillDet(int billId, String musicId) throws Exception {
		boolean result = true;
		try {
			String[] seclectWhere = new String[2];
			seclectWhere[0] = Integer.toString(billId);
			seclectWhere[1] = musicId;
			// delete returns the number of removed rows; 0, meaning the track was not in that
			// list, still gives true.
			int res = sqliteDatabase.delete("t_billlistdet", "billid=? and musicid = ?", seclectWhere);
			if ( res < 0)
				result = false;
			else
				LogUtil.Verbose(TAG, "delBillDet result:" + res);
		} catch (Exception e) {
			LogUtil.Error(TAG, "delBillDet err ,sql: " + "");
			result = false;
		}
		return result;
	}

	/**
	 * 从所有音乐列表中删除音乐
	 * 
	 * @param musicId
	 * @return result, 是否成功
	 */
	public boolean delBillDet(String musicId) throws Exception {
		
		String sql = "";
		boolean result = true;
		
		try {
			// Removes the track from every list at once, including list 0.
			sql = "delete from t_billlistdet where musicid = ?";
			sqliteDatabase.execSQL(sql, new Object[] { musicId });
			LogUtil.Verbose(TAG, "delBillDet");
		} catch (Exception e) {
			LogUtil.Error(TAG, "delBillDet err ,sql: " + sql);
			result = false;
		}
		
		return result;
	}

	/**
	 * 修改数据来源
	 * 
	 * @param musicId
	 * @param source
	 * @return 更新的行数，失败时为-1
	 */
	public int updateMusicSource(String musicId, int source) {
		int reslut = -1;
		try {	
			ContentValues value = new ContentValues();
			value.put("source", source);
			// Returns -1 only when an exception was caught; otherwise the count of updated rows, 0
			// when the id is unknown.
			reslut = sqliteDatabase.update("t_musicinfo", value, "musicid=?",new String[]{musicId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reslut;
	}

	/**
	 * 插入配置信息表
	 * 
	 * @param configInfo
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean insertConfigInfo(ConfigInfo configInfo) throws Exception {
		String sql = "";
		boolean result = true;
		try {
			// Each call appends a row, since t_config has no key; insertConfigInfo after an
			// existing row leaves two rows behind.
			sql = "insert into t_config(userid, username, password, bandingcancle, imsi, mobilephone, hintver, welcomehint, sendmsghint) values("
					+ Integer.toString(configInfo.getUserId())
					+ ",'"
					+ ToolUnits.stringToSqlLite(configInfo.getUserName())
					+ "','"
					+ ToolUnits.stringToSqlLite(configInfo.getPassword())
					+ "',"
					+ Integer.toString(configInfo.getBandingcancle())
					+ ",'"
					+ ToolUnits.stringToSqlLite(configInfo.getImsi())
					+ "','"
					+ ToolUnits.stringToSqlLite(configInfo.getMobilePhone())
					+ "','"
					+ ToolUnits.stringToSqlLite(configInfo.getHintVer())
					+ "','"
					+ ToolUnits.stringToSqlLite(configInfo.getWelcomeHint())
					+ "','"
					+ ToolUnits.stringToSqlLite(configInfo.getSendMsgHint())
					+ "')";

			sqliteDatabase.execSQL(sql);
			LogUtil.Verbose(TAG, "insert t_config succes");
		} catch (Exception e) {
			LogUtil.Error(TAG, "updateconfigInfo err: " + e.getMessage());
			result = false;
		}

		return result;
	}

	/**
	 * 更新配置表信息
	 * 
	 * @param configInfo
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean updateConfigInfo(ConfigInfo configInfo) throws Exception {
		String sql = "";
		boolean result = true;
		try {
			// There is no WHERE clause, so every row in t_config receives these values; with an
			// empty table nothing is changed and the method still returns true.
			sql = "update t_config set userid = "
					+ Integer.toString(configInfo.getUserId())
					+ ",username = '"
					+ ToolUnits.stringToSqlLite(configInfo.getUserName())
					+ "',password = '"
					+ ToolUnits.stringToSqlLite(configInfo.getPassword())
					+ "',bandingcancle = "
					+ Integer.toString(configInfo.getBandingcancle())
					+ ",imsi = '"
					+ ToolUnits.stringToSqlLite(configInfo.getImsi())
					+ "',mobilephone = '"
					+ ToolUnits.stringToSqlLite(configInfo.getMobilePhone())
					+ "',hintver = '"
					+ ToolUnits.stringToSqlLite(configInfo.getHintVer())
					+ "',welcomehint = '"
					+ ToolUnits.stringToSqlLite(configInfo.getWelcomeHint())
					+ "',sendmsghint = '"
					+ ToolUnits.stringToSqlLite(configInfo.getSendMsgHint())
					+ "'";

			sqliteDatabase.execSQL(sql);
			LogUtil.Verbose(TAG, "update t_config succes");
		} catch (Exception e) {
			LogUtil.Error(TAG, "update t_config err: " + sql);
			result = false;
		}

		return result;
	}

	/**
	 * 添加下载任务，已存在则更新
	 * 
	 * @param downloadTask
	 * @return 更新的行数或插入的行ID，失败时小于0
	 */
	public long addDownloadTask(DownloadTask downloadTask) 
	throws Exception {
		long updateResult = -1;
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", downloadTask.getId());
		contentValues.put("type", downloadTask.getType());
		contentValues.put("url", downloadTask.getUrl());
		contentValues.put("path", downloadTask.getPath());
		contentValues.put("status", downloadTask.getStatus());
		String[] whereArgs = new String[] {
				downloadTask.getId(),
				String.valueOf(downloadTask.getType())
			};
		
		// Looks for a task with the same id and type to decide between update and insert; the
		// check and the write are two separate steps.
		Cursor csong = sqliteDatabase.query(
				"t_download_task",
				null ,
				"id=? and type =?",
				whereArgs,
				null, 
				null,
				null);

		// The update changes every row with this id and type and returns that count, for example 1
		// for a single match.
		if (csong.moveToNext()) {  //如果已存在该记录，就update数据库
			updateResult = sqliteDatabase.update(
					"t_download_task",
					contentValues,
					"id=? and type=?",
					whereArgs);
		}
		else {   //没有就插入
			// insert returns the new row id, or -1 when it fails.
			updateResult = sqliteDatabase.insert(
					"t_download_task",
					"id",
					contentValues);
		}
		
		// The cursor is closed only on the normal path; an exception from update or insert leaves
		// it open.
		csong.close();
		
		if (updateResult < 0) {
			LogUtil.Verbose(TAG, "addDownloadTask:id" + downloadTask.getId() + " failed");
		}
		
		return updateResult;
	}
	
	/**
	 * 根据Id将下载任务标记为已删除
	 * 
	 * @param id
	 * @return 更新的行数
	 */
	public int deleteDownloadTask(String id) 
	throws Exception {
		int updateResult = -1;
		
		String[] whereArgs = new String[] { id };
		
		ContentValues contentValues = new ContentValues();  
		contentValues.put("status", 3);
		
		// Rows are not removed: status is set to 3 for every task with this id, whatever its type,
		// and the count of changed rows is returned.
		updateResult = sqliteDatabase.update("t_download_task", contentValues, "id=?", whereArgs);
		
		if (updateResult == -1) {
			LogUtil.Verbose(TAG, "deleteDownloadTaskByID:id" + id + " failed");
		}
		
		return updateResult;
	}
	
	/**
	 * 根据Id和类型将下载任务标记为已删除
	 * 
	 * @param id
	 * @param type
	 * @return 更新的行数
	 */
	public int deleteDownloadTask(String id, int type) 
	throws Exception {
		int updateResult = -1;
		
		String[] whereArgs = new String[] { id, String.valueOf(type)};
		
		ContentValues contentValues = new ContentValues();  
		contentValues.put("status", 3);
		
		// Narrows the change to one (id, type) pair, leaving tasks with the same id and another
		// type as they were.
		updateResult = sqliteDatabase.update("t_download_task", contentValues, "id=? and type=?", whereArgs);
		
		if (updateResult == -1) {
			LogUtil.Verbose(TAG, "deleteDownloadTaskByID:id" + id + " failed");
		}
		
		return updateResult;
	}
	
	/**
	 * 将所有等待中的下载任务标记为已删除
	 * 
	 * @return 更新的行数
	 */
	public int deleteAllWaittingDownloadTasks() 
	throws Exception {
		int updateResult = -1;
		
		String[] whereArgs = new String[] { String.valueOf(0) };
		
		ContentValues contentValues = new ContentValues();  
		contentValues.put("status", 3);
		// Every task with status 0 is set to status 3 in one statement; the return value is how
		// many were changed, 0 when none were waiting.
		updateResult = sqliteDatabase.update("t_download_task", contentValues, "status=?", whereArgs);
		
		if (updateResult == -1) {
			LogUtil.Verbose(TAG, "deleteAllDownloadTask: failed");
		}
		
		return updateResult;
	}

	/**
	 * 获取所有下载的音乐列表
	 * 
	 * @param status
	 * @return ArrayList<MusicPO> 
	 */
	public ArrayList<MusicPO> getAllDownloadSongs(int status)
	throws Exception {
		Cursor csong = null;
		Cursor cur = null;
		MusicPO music = null;
		
		ArrayList<MusicPO> songs = new ArrayList<MusicPO>();
		String id = "";
		
		// DISTINCT makes an id that has tasks of several types appear once, so each track is added
		// to the list only one time.
		String[] column = new String[] {
				"distinct id"
			};
		
		String[] whereArgs = new String[] { 
				String.valueOf(status) 
			};
		cur = sqliteDatabase.query(
				"t_download_task",
				column,
				"status=?",
				whereArgs,
				null, 
				null, 
				null);
		
		// Runs a separate t_musicinfo query for each task id; ids that are empty or null are
		// skipped.
		while (cur.moveToNext()) {
			
			id = cur.getString(0);
			if (TextUtils.isEmpty(id)) {
				continue;
			}
			
			String[] selectionArgs = new String[] {id};
			csong = sqliteDatabase.query(
					"t_musicinfo",
					null , 
					"musicid=?", 
					selectionArgs,
					null, 
					null,
					null);

			// Tasks whose id has no t_musicinfo row add nothing. The index mapping matches
			// queryMusicById, skipping iconetpath.
			if (csong.moveToNext()) {
				music = new MusicPO();
				music.setMusicId(csong.getString(0));
				music.setMusicName(csong.getString(1));
				music.setAuthorName(csong.getString(2));
				music.setDownCount(csong.getInt(3));
				music.setPlayCount(csong.getInt(4));
				music.setMp3Path(csong.getString(5));
				music.setLrcPath(csong.getString(6));
				music.setIconPath(csong.getString(7));
				music.setLastPlayTime(csong.getInt(8));
				music.setMusicSource(csong.getInt(10));
				music.setDownState(csong.getInt(11));
				
				songs.add(music);
			}
			// Each per-id cursor is closed before the next query; the outer cursor is closed after
			// the loop.
			csong.close();
		}

		cur.close();
		
		return songs;
	}

	/**
	 * 获取所有下载列表数据
	 * 
	 * @param status
	 * @return 下载任务列表
	 */
	public ArrayList<DownloadTask> getAllDownloadTasks(int status) 
	throws Exception {
		
		DownloadTask downloadTask = null;
		Cursor csong = null;
		ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
		
		String[] whereArgs = new String[] { 
				String.valueOf(status)};
		
		csong = sqliteDatabase.query(
				"t_download_task",
				null ,
				"status=?",
				whereArgs,
				null, 
				null,
				null);

		// Columns are read by position in table order, id, type, url, path, status, which is why
		// the query asks for all columns.
		while (csong.moveToNext()) {
			downloadTask = new DownloadTask();
			downloadTask.setId(csong.getString(0));
			downloadTask.setType(csong.getInt(1));
			downloadTask.setUrl(csong.getString(2));
			downloadTask.setPath(csong.getString(3));
			downloadTask.setStatus(csong.getInt(4));
			
			downloadTasks.add(downloadTask);
		}
		
		csong.close();
		
		return downloadTasks;
	}

	/**
	 * 获取所有下载列表数据Count
	 * 
	 * @param status
	 * @return 任务数
	 */
	public int getAllDownloadTasksCount(int status) 
	throws Exception {
		
		int result = 0;
		Cursor csong = null;
		
		String[] whereArgs = new String[] { 
				String.valueOf(status)
			};
		
		String[] column = new String[] {
				"count(*)"
			};
		// count(*) always yields exactly one row, so the result is 0 when no task has this status.
		csong = sqliteDatabase.query(
				"t_download_task",
				column,
				"status=?",
				whereArgs,
				null, 
				null,
				null);

		if (csong.moveToNext()) {
			result = csong.getInt(0);
		}
		
		csong.close();
		
		return result;
	}
	
	/**
	 * 获取总的下载列表
	 * 
	 * @param id
	 * @return 下载任务列表
	 */
	public ArrayList<DownloadTask> getDownloadTasks(String id) 
	throws Exception {
		
		DownloadTask downloadTask = null;
		Cursor csong = null;
		ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		
		String[] whereArgs = new String[] { id };
		// Returns the tasks for this id in every type and every status; an unknown id gives an
		// empty list.
		csong = sqliteDatabase.query(
				"t_download_task",
				null , 
				"id=?", 
				whereArgs,
				null,
				null,
				null);

		while (csong.moveToNext()) {
			downloadTask = new DownloadTask();
			downloadTask.setId(csong.getString(0));
			downloadTask.setType(csong.getInt(1));
			downloadTask.setUrl(csong.getString(2));
			downloadTask.setPath(csong.getString(3));
			downloadTask.setStatus(csong.getInt(4));

			list.add(downloadTask);
		}
		
		csong.close();
		
		return list;
	}
	
	/**
	 * 获取等待的下载列表
	 * 
	 * @param id
	 * @return 下载任务列表
	 */
	public ArrayList<DownloadTask> getWaittingDownloadTasks(String id) 
	throws Exception {
		
		DownloadTask downloadTask = null;
		Cursor csong = null;
		ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		
		String[] whereArgs = new String[] { 
				id, 
				String.valueOf(0) 
			};
		
		// Same as getDownloadTasks but limited to tasks with status 0.
		csong = sqliteDatabase.query(
				"t_download_task",
				null , 
				"id=? and status = ?", 
				whereArgs,
				null,
				null,
				null);

		while (csong.moveToNext()) {
			downloadTask = new DownloadTask();
			downloadTask.setId(csong.getString(0));
			downloadTask.setType(csong.getInt(1));
			downloadTask.setUrl(csong.getString(2));
			downloadTask.setPath(csong.getString(3));
			downloadTask.setStatus(csong.getInt(4));

			list.add(downloadTask);
		}
		
		csong.close();
		
		return list;
	}
	
	/**
	 * 获取等待的下载任务
	 * 
	 * @param id
	 * @param type
	 * @return DownloadTask
	 */
	public DownloadTask getWaittingDownloadTask(String id, int type) 
	throws Exception {
		
		// Created before the query, so the method never returns null; when no waiting task
		// matches, the caller gets an object whose fields keep whatever DownloadTask's constructor
		// sets.
		DownloadTask downloadTask = new DownloadTask();
		Cursor csong = null;
		
		String[] whereArgs = new String[] { 
				id, 
				String.valueOf(type), 
				String.valueOf(0)
			};
		
		csong = sqliteDatabase.query(
				"t_download_task",
				null , 
				"id=? and type=? and status = ?", 
				whereArgs,
				null,
				null,
				null);
		
		// Only the first matching row is read, even if several tasks share this id, type and
		// status.
		if (csong.moveToNext()) {
			downloadTask.setId(csong.getString(0));
			downloadTask.setType(csong.getInt(1));
			downloadTask.setUrl(csong.getString(2));
			downloadTask.setPath(csong.getString(3));
			downloadTask.setStatus(csong.getInt(4));
		}
		
		csong.close();
		
		return downloadTask;
	}

	/**
	 * 设置下载列表数据库Url
	 * 
	 * @param id
	 * @param type
	 * @param url
	 * @return 更新的行数，未更新时为-1
	 */
	public int updateDownloadTaskUrl(String id, int type, String url) 
	throws Exception {
		int updateResule = -1;
		Cursor csong = null;
		
		String[] whereArgs = new String[] { 
				id, 
				String.valueOf(type)
			};
		
		csong = sqliteDatabase.query("t_download_task", 
				null , 
				"id=? and type=?", 
				whereArgs, 
				null, 
				null, 
				null);
		
		// Only a task that already exists for this id and type is updated; with no match nothing
		// is inserted and -1 is returned.
		if (csong.moveToNext()) {
			String newurl = csong.getString(2);
			if (!"url".equals(newurl)) {
				ContentValues contentValues = new ContentValues();  
				contentValues.put("url", url);
				
				updateResule = sqliteDatabase.update("t_download_task", contentValues, "id=? and type=?", whereArgs);
			}
		}
		
		csong.close();
		
		return updateResule;
	}
	
	/**
	 * 设置下载列表数据库Status
	 * 
	 * @param id
	 * @param type
	 * @param newStatus
	 * @return 更新的行数，未更新时为-1
	 */
	public int updateDownloadTaskStatus(String 	id, int type, int newStatus) 
	throws Exception {
		int updateResule = -1;
		Cursor cur = null;
		
		String[] whereArgs = new String[] { 
				id, 
				String.valueOf(type) 
			};
		
		cur = sqliteDatabase.query(
				"t_download_task",
				null,
				"id=? and type=?",
				whereArgs,
				null, 
				null,
				null);
		
		// The row's current status is compared first. With old 0 and new 0 no write happens and -1
		// is returned; with old 0 and new 2 the update runs and its row count is returned.
		if (cur.moveToNext()) {
			int oldStatus = cur.getInt(4);
			if (newStatus != oldStatus) {
				
				ContentValues contentValues = new ContentValues();  
				// The status is put as a string; the column's declared type contains INT, so
				// SQLite's integer affinity stores numeric text such as "2" as an integer.
				contentValues.put("status", String.valueOf(newStatus));
				
				updateResule = sqliteDatabase.update("t_download_task", contentValues, "id=? and type=?", whereArgs);
			}
		}
		
		cur.close();
		
		return updateResule;
	}
}
