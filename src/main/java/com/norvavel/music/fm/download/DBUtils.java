/*
 * Reads and writes the music app's local tables: song rows, personal folders and their file rows,
 * a cache table keyed by _url_md5, message rows, and fans-count and folder-count rows. Nearly all
 * access goes through the ContentResolver with the Music URI constants; only getDownLoadMusicCount
 * and queryAutoDownFiles run raw SQL that joins music_info with t_file through the instance's
 * MusicSQLiteOpenHelper. Static methods take a Context on each call, while the instance methods
 * use the Context given to the constructor. Song rows carry an integer state: the readers copy
 * cursor columns into MusicPO and set mp3FileExist by checking the file on disk, and the updaters
 * move rows between states in bulk. Many methods print exceptions and return a default such as 0,
 * -1, false, null or an empty list instead of throwing.
 */
package com.norvavel.music.fm.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.norvavel.music.fm.po.CachePO;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.po.MsgInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.TFansNum;
import com.norvavel.music.fm.po.TFileInfo;
import com.norvavel.music.fm.po.TFolderNum;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.RandomUtil;
import com.norvavel.music.fm.util.Utils;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Static methods never touch the two fields below; only the instance methods read the stored
 * context or the helper.
 */
public class DBUtils {
	/**
	 * Set by the constructor and used by every instance method that queries without taking a
	 * Context argument, for example GetFolderList, addMsg and queryShowMsg.
	 */
	private Context context = null;
	/**
	 * Used only by getDownLoadMusicCount and queryAutoDownFiles, which open a readable database
	 * from it and close that database in their finally blocks.
	 */
	MusicSQLiteOpenHelper dbHelper;

	/**
	 * A new helper is created for each DBUtils instance, so the raw-SQL methods of two instances
	 * work through separate helper objects.
	 */
	public DBUtils(Context context) {
		this.context = context;
		dbHelper = new MusicSQLiteOpenHelper(context);
	}

	/**
	 * 字符转换
	 */
	public static void FormatMsgValus(MsgInfo msg, String o) {
		// Null or empty text returns at once and leaves msg untouched.
		if (TextUtils.isEmpty(o)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(o);
			if (obj != null) {
				// Optional keys are copied only when they are present and not JSON null. type and
				// userName are read without such a check, so a message with no type throws here,
				// and the outer catch then skips every field after it, including userName and
				// musicID.
				if (!obj.isNull("userIconUrl")) {
					msg.setUserIconUrl(obj.getString("userIconUrl"));
				}
				msg.SetType(obj.getString("type"));

				// content has its own catch, so a missing content key is printed and userName and
				// the optional keys are still read afterwards.
				try {
					msg.SetContent(obj.getString("content"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.SetTitle(obj.getString("userName"));
				if (!obj.isNull("musicID")) {
					msg.setMusicID(obj.getString("musicID"));
				}
				if (!obj.isNull("fmID")) {
					msg.setFmID(obj.getString("fmID"));
				}
				if (!obj.isNull("fmIconUrl")) {
					msg.setFmIconUrl(obj.getString("fmIconUrl"));
				}
				if (!obj.isNull("artistID")) {
					msg.setArtistId(obj.getString("artistID"));
				}
				if (!obj.isNull("advUrl")) {
					msg.setAdvUrl(obj.getString("advUrl"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取md5串
	 */
	public static String GetMd5Sum(String s) {
		// Null input returns the empty string without hashing.
		String ret = "";
		if (s == null) {
			return ret;
		}
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII input depends
			// on that charset.
			m.update(s.getBytes());
			byte[] bs = m.digest();
			// Each byte is masked to 0..255 and written as two lowercase hex digits; for example
			// 0x0a becomes "0a". The 16-byte MD5 digest therefore becomes 32 characters.
			for (int i = 0; i < bs.length; i++) {
				int v = bs[i] & 0xff;

				String hv = Integer.toHexString(v);

				if (hv.length() < 2) {
					hv = "0" + hv;
				}
				sb.append(hv);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		ret = sb.toString();
		// Keeps characters 8 through 23 of the 32-digit hex string, so the result is the middle 16
		// hex digits, which are digest bytes 4 through 11.
		ret = ret.substring(8, 24);
		return ret;
	}

	/**
	 * 增加缓存文件信息
	 */
	public static Uri addCacheInfo(Context context, CachePO cacheInfo) {
		// 如果md5值相同，则直接更新其他信息
		Uri uri = null;
		// When a row with the same _url_md5 exists, only its content and update time are rewritten
		// and the method returns null. Only a new key produces an inserted row and its uri, and a
		// failed insert is printed and also yields null.
		if (isCacheInfoExist(context, cacheInfo.getUriMd5())) {
			updateCacheInfo(context, cacheInfo);
		} else {

			try {
				// A new row stores all five cache columns exactly as cacheInfo carries them,
				// including the read time and the use count.
				ContentValues values = new ContentValues();
				values.put("_url_md5", cacheInfo.getUriMd5());
				values.put("_content", cacheInfo.getContent());
				values.put("_read_time", cacheInfo.getReadTime());
				values.put("_update_time", cacheInfo.getUpdateTime());
				values.put("_time", cacheInfo.getTime());
				uri = context.getContentResolver().insert(
						Music.CONTENT_CACHE_URI, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return uri;
	}

	// 插入个人的文件
	public static Uri addFile(Context context, TFileInfo info) {
		// Every null field is replaced before the insert: empty text for most strings, "0" for
		// colud_id and folder_id, 1 for is_colud and 0 for status. lanaguage is always stored
		// empty.
		ContentValues values = new ContentValues();
		values.put("author", info.getAuthor() == null ? "" : info.getAuthor());
		values.put("file_belong", info.getFileBelong() == null ? "" : info
				.getFileBelong());
		values.put("file_code", info.getFileCode() == null ? "" : info
				.getFileCode());
		values.put("colud_id", info.getColudId() == null ? "0" : info
				.getColudId());
		values.put("folder_id", info.getFolderId() == null ? "0" : info
				.getFolderId());
		values.put("createtime", info.getCreateTime() == null ? "" : info
				.getCreateTime());
		values.put("img_url", info.getImgUrl() == null ? "" : info.getImgUrl());
		values.put("is_colud", info.getIsCloud() == null ? 1 : info
				.getIsCloud());
		values.put("lanaguage", "");
		values.put("map3_path",
				info.getMap3Path() == null ? "" : info.getMap3Path());
		values.put("file_name",
				info.getFileName() == null ? "" : info.getFileName());
		values.put("status", info.getStatus() == null ? 0 : info.getStatus());
		values.put("updatetime",
				info.getUpdateTime() == null ? "" : info.getUpdateTime());

		// Returns the uri the provider gives for the new row. This method has no catch, so
		// provider failures reach the caller.
		return context.getContentResolver().insert(Music.CONTENT_FILES_URI,
				values);
	}

	// 插入个人的文件夹
	public static FolderInfo addFolder(Context context, FolderInfo info) {

		// Null fields get defaults: empty strings for text, 0 for num, paly_num, is_defalut and
		// is_auto_download, and 1 for is_fm and status.
		ContentValues values = new ContentValues();
		values.put("colud_id",
				info.getFolderColudId() == null ? "" : info.getFolderColudId());
		values.put("name", info.getName() == null ? "" : info.getName());
		values.put("img_url", info.getImgUrl() == null ? "" : info.getImgUrl());
		values.put("num", info.getNum() == null ? 0 : info.getNum());
		values.put("is_fm", info.getIsFm() == null ? 1 : info.getIsFm());
		values.put("paly_num",
				info.getPlayNum() == null ? 0 : info.getPlayNum());
		values.put("desc", info.getDesc() == null ? "" : info.getDesc());
		values.put("status", info.getStatus() == null ? 1 : info.getStatus());
		values.put("updatetime",
				info.getUpdatetime() == null ? "" : info.getUpdatetime());
		values.put("createtime",
				info.getCreatetime() == null ? "" : info.getCreatetime());
		values.put("is_defalut",
				info.getIsDefault() == null ? 0 : info.getIsDefault());
		values.put("is_auto_download",
				info.getIsAutoDownload() == null ? 0 : info.getIsAutoDownload());
		context.getContentResolver().insert(Music.CONTENT_FOLDER_URI, values);
		// The new folder's id is found by querying back by name. When several folders share the
		// name, the loop keeps the folder_id of the last row the cursor returns.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null, "name=?",
				new String[] { info.getName() }, null);
		while (cursor.moveToNext()) {
			String folder_id = cursor.getString(cursor
					.getColumnIndexOrThrow("folder_id"));
			// A null or empty folder_id leaves the id already in info unchanged.
			if (folder_id != null && !"".equals(folder_id)) {
				info.setFolderId(Integer.valueOf(folder_id));
			}
		}
		return info;
	}

	/**
	 * 添加音乐信息 插入数据库记录
	 */
	public static Uri addMusic(Context context, MusicPO music) {
		ContentValues values = new ContentValues();
		// The big image url is stored as icon_path when it is set; the plain icon path is used
		// only when the big one is empty.
		if (!TextUtils.isEmpty(music.getImageUrlBig()))
			values.put("icon_path", music.getImageUrlBig());
		else
			values.put("icon_path", music.getIconPath());
		values.put("music_id", music.getMusicId());
		values.put("music_name", music.getMusicName());
		values.put("author_name", music.getAuthorName());
		values.put("mp3_path", music.getMp3Path());
		values.put("lrc_path", music.getLrcPath());
		values.put("play_count", music.getPlayCount());
		values.put("last_play_time", music.getLastPlayTime());
		values.put("state", music.getState());
		values.put("fm_id", music.getFmId());
		values.put("fm_name", music.getFmName());
		values.put("ding_count", music.getDingCount());
		values.put("cai_count", music.getCaiCount());
		values.put("is_download_not_list", music.getDownLoadNotList());

		// For state 0 the music_id is also copied into the md5 column; rows in other states leave
		// md5 unset.
		if (music.getState() == 0) {
			values.put("md5", music.getMusicId());
		}

		// 成功则返回行的insert记录的uri
		Uri uri = context.getContentResolver().insert(Music.CONTENT_URI, values);
		// The second path segment of the returned row uri is parsed as the new _id and written
		// back into music. Later calls to updateState and updateLastestTime can then address the
		// row by _id instead of music_id.
		String id = uri.getPathSegments().get(1);
		LogUtil.Verbose("autodownload", "add music id:" + id);
		music.setId(Integer.valueOf(id));
		return uri;
	}

	/**
	 * 删除缓存文件信息
	 */
	public static int deleteCacheInfo(Context context, String md5) {
		Cursor cursor = null;
		int ret = 0;
		String[] args = { md5 };
		try {
			// Returns the number of cache rows removed for this key, or 0 if the delete throws.
			ret = context.getContentResolver().delete(Music.CONTENT_CACHE_URI,
					"_url_md5 = ?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 删除某一个收藏的文件
	 */
	public static int deleteFavoriteFile(Context context, String folder_id,
			String status) {
		Cursor cursor = null;
		int ret = 0;
		String[] args = { folder_id, status };
		try {
			// Removes the folder's file rows whose status differs from the given one; rows that
			// have that status stay.
			ret = context.getContentResolver().delete(Music.CONTENT_FILES_URI,
					"folder_id =? and status !=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 删除某一个文件
	 */
	public static int deleteFile(Context context, String file_code, String folder_id) {
		Cursor cursor = null;
		int ret = 0;
		String[] args = { file_code, folder_id };
		try {
			// Matches on file code and folder together, so the same file listed in another folder
			// is kept.
			ret = context.getContentResolver().delete(Music.CONTENT_FILES_URI,
					"file_code = ? and folder_id =?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 删除读取时间不晚于指定时间的文件夹数量记录
	 */
	public static int deleteFolderNum(Context context, long l) {
		// Drops every folder-count row with read_time at or before l. For example, l = 1000
		// removes rows with 1000 and 999 but keeps 1001.
		return context.getContentResolver().delete(Music.CONTENT_FOLDERNUM_URI,
				"read_time<=?", new String[] { String.valueOf(l) });
	}

	/**
	 * 删除文件夹 包括文件夹内的文件
	 */
	public static int deleteFolders(Context context, String[] folder_id) {
		int ret = 0;
		// Builds one placeholder per id, so three ids give "folder_id in(?,?,?)". The id array
		// itself is bound as the arguments.
		String where = "folder_id in(?";

		if (folder_id.length > 1) {
			int len = folder_id.length;
			for (int i = 1; i < len; i++) {
				where = where + ",?";
			}
		}
		where = where + ")";
		try {
			// Folder rows are removed first, then the file rows that point at the same ids. Each
			// delete has its own catch, so a failure in the first still lets the second run.
			ret = context.getContentResolver().delete(Music.CONTENT_FOLDER_URI,
					where, folder_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		where = "folder_id in(?";
		if (folder_id.length > 1) {
			int len = folder_id.length;
			for (int i = 1; i < len; i++) {
				where = where + ",?";
			}
		}
		where = where + ")";
		try {
			ret = context.getContentResolver().delete(Music.CONTENT_FILES_URI,
					where, folder_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The value returned is the file-row count from the second delete, not the number of
		// folders removed.
		return ret;
	}

	/**
	 * 删除音乐
	 */
	public static int deleteMusic(Context context, MusicPO music) {
		LogUtil.Verbose("delMusic", "deleteMusic");

		Cursor cursor = null;
		int ret = 0;
		// A non-empty mp3 path takes priority over the id. Rows are then matched by path instead
		// of music_id, so every song row sharing that file path is removed.
		String where = "music_id = ?";
		String[] args = { music.getMusicId() };
		if (!TextUtils.isEmpty(music.getMp3Path())) {
			where = "mp3_path = ?";
			args = new String[] { music.getMp3Path() };
		}

		try {
			String[] columns = { "_id", "music_id",
					"music_name", "author_name",
					"mp3_path", "lrc_path",
					"icon_path", "play_count",
					"last_play_time", "state",
					"fm_id", "fm_name", "ding_count",
					"cai_count", "md5", "is_download_not_list" };
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns, where, args, "");
			if (cursor.getCount() > 0) {
				LogUtil.Verbose("", "");
			}
			// Returns the number of rows deleted, or 0 when the query or the delete throws.
			ret = context.getContentResolver().delete(Music.CONTENT_URI,
					where, args);
			LogUtil.Verbose("0717", "delete rows:"+ret);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 删除专属我的文件夹
	 */
	public static int deleteMyFolder(Context context) {
		int ret = 0;
		try {
			// Removes every folder row except the one with folder_id -100. deleteMyMusic below
			// applies the same filter to file rows.
			String[] args = { "-100" };
			ret = context.getContentResolver().delete(Music.CONTENT_FOLDER_URI,
					"folder_id!=?", args);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * 删除专属我的文件夹下的所有文件
	 */
	public static int deleteMyMusic(Context context) {
		int ret = 0;
		try {
			String[] args = { "-100" };
			ret = context.getContentResolver().delete(Music.CONTENT_FILES_URI,
					"folder_id!=?", args);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 删除一个文件
	 */
	public static int deleteMyMusicByFileId(Context context, String file_id) {
		int ret = 0;
		try {
			String[] args = { file_id };
			// Targets a single file row by its local file_id, not by file code.
			ret = context.getContentResolver().delete(Music.CONTENT_FILES_URI,
					"file_id=?", args);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void deleteTFansNum(Context context, TFansNum t) {
		LogUtil.Verbose("deleteTFansNum", "deleteTFansNum");
		Cursor cursor = null;
		// Both values are turned into strings for binding, and a row must match the fans id and
		// the type together.
		String[] args = { t.getFansNumfansId() + "", t.getFansNumType() + "" };
		try {
			context.getContentResolver().delete(Music.CONTENT_FANSNUM_URI,
					"fans_id = ? and type =?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取所有未删除文件的数量
	 */
	public static int getAllFilesNum(Context context) {
		int count = 0;
		// Counts file rows with any status other than 3 using COUNT(*), and returns 0 when no row
		// comes back or the read throws. The query itself sits outside the try, so a provider
		// failure there reaches the caller.
		String[] args = { "3" };
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FILES_URI, new String[] { "COUNT(*)" },
				"status not in(?)", args, null);
		try {
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;

	}

	/**
	 * 获取所有本地缓存，等待和暂停的总的音乐数量
	 */
	public static int getAllLocalAndCachCount(Context context) {
		Cursor cursor = null;
		// The count stays -1 when the query throws or returns no row, which keeps a failure apart
		// from a real count of 0.
		int ret = -1;
		String[] args = { String.valueOf(0),
				String.valueOf(2),
				String.valueOf(3),
				String.valueOf(4),
				String.valueOf(5),
				String.valueOf(6) };

		String[] columns = { "count()" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI,
					columns,
					"state in (?,?,?,?,?,?,?,?,?,?,?)",
					args, "");

			if (cursor.moveToNext()) {
				// The column is looked up by the literal name "count()", which has to match the
				// projection string exactly.
				ret = cursor.getInt(cursor.getColumnIndexOrThrow("count()"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 获取所有本地缓存的音乐
	 */
	public static ArrayList<MusicPO> getAllLocalAndCasheMusics(
			Context context) {
		ArrayList<MusicPO> musics = new ArrayList<MusicPO>();
		Cursor cursor = null;
		String[] args = { String.valueOf(0),
				String.valueOf(4) };
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			// Only rows in state 0 or 4 are read, and the empty sort string leaves the provider's
			// default order.
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"state in (?,?)",
					args, "");

			while (cursor.moveToNext()) {
				MusicPO music = new MusicPO();
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				music.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				music.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				music.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				music.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				music.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				music.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				LogUtil.Verbose("DBUtils", "musicName:"
						+ music.getMusicName() + " state:" + music.getState());
				// The file check runs only for states 4 and 0. An empty mp3 path counts as
				// present, while a non-empty path must exist on disk; a row whose file was removed
				// from storage gets false.
				if (music.getState() == 4
						|| music.getState() == 0) {
					if (TextUtils.isEmpty(music.getMp3Path())
							|| new File(music.getMp3Path()).exists()) {
						music.setMp3FileExist(true);
					} else {
						music.setMp3FileExist(false);
					}
				}
				music.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				music.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				music.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				music.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				music.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));

				musics.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musics;
	}

	/**
	 * 获取所有本地音乐数量
	 */
	public static int getAllLocalCount(Context context) {
		Cursor cursor = null;
		// Counts rows in states 0, 8 and 9. It stays -1 when the query fails or returns no row.
		int ret = -1;
		String[] args = { String.valueOf(0),
				String.valueOf(8),
				String.valueOf(9) };

		String[] columns = { "count()" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns, "state in (?,?,?)",
					args, "");

			if (cursor.moveToNext()) {
				ret = cursor.getInt(cursor.getColumnIndexOrThrow("count()"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 获取所有本地的音乐
	 */
	public static ArrayList<MusicPO> getAllLocalMusics(Context context) {
		ArrayList<MusicPO> musics = new ArrayList<MusicPO>();
		Cursor cursor = null;
		String[] args = { String.valueOf(0),
				String.valueOf(8),
				String.valueOf(9) };
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"state in( ?,?,?)", args, "");

			while (cursor.moveToNext()) {
				MusicPO music = new MusicPO();
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				music.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				music.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				music.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				music.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				music.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				music.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				LogUtil.Verbose("DBUtils", "musicName:"
						+ music.getMusicName() + " state:" + music.getState());
				// Every state listed here goes through the on-disk check, and a row with an empty
				// path is still marked present.
				if (music.getState() == 4
						|| music.getState() == 0
						|| music.getState() == 9
						|| music.getState() == 8) {
					if (TextUtils.isEmpty(music.getMp3Path())
							|| new File(music.getMp3Path()).exists()) {
						music.setMp3FileExist(true);
					} else {
						music.setMp3FileExist(false);
					}
				}
				music.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				music.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				music.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				music.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				music.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));

				musics.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musics;
	}

	/**
	 * 根据uri的md5值查询缓存文件信息
	 */
	public static CachePO getCacheInfo(Context context, String md5) {
		Cursor cursor = null;
		// The key is set before the query runs, so the returned object carries md5 even when no
		// row matches; its other fields are then left as a fresh CachePO has them.
		CachePO cachePO = new CachePO();
		cachePO.setUriMd5(md5);
		String[] args = { cachePO.getUriMd5() };
		String[] columns = { "_id", "_url_md5", "_content", "_read_time",
				"_update_time", "_time" };

		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_CACHE_URI, columns, "_url_md5 = ?",
					args, "");
			if (cursor.moveToNext()) {
				cachePO.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				cachePO.setContent(cursor.getString(cursor
						.getColumnIndexOrThrow("_content")));
				// The read time does not come from the row. It is taken from CacheManager's
				// current cache time and then stored by updateCacheReadTime.
				cachePO.setReadTime(CacheManager.getCacheManager()
						.getCurrentCacheTime());
				cachePO.setUpdateTime(cursor.getString(cursor
						.getColumnIndexOrThrow("_update_time")));
				cachePO.setTime(cursor.getInt(cursor
						.getColumnIndexOrThrow("_time")));
			}
			// The read-time and use-count update runs only when non-empty content was found.
			// updateCacheReadTime writes time + 1, so a row read with _time 3 is stored as 4 while
			// the returned object still holds 3.
			if (!TextUtils.isEmpty(cachePO.getContent())) {
				updateCacheReadTime(context, cachePO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cachePO;
	}

	/**
	 * 获取所有缓存读取音乐
	 */
	public static ArrayList<MusicPO> getCacheMusics(Context context) {
		// The list stays null until the first row is added, so callers get null rather than an
		// empty list when nothing matches.
		ArrayList<MusicPO> musicList = null;
		Cursor cursor = null;
		String[] args = { String.valueOf(2),
				String.valueOf(3),
				String.valueOf(4),
				String.valueOf(5),
				String.valueOf(6) };
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			// Reads states 2 through 6 and sorts them by state, ascending.
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"state in (?,?,?,?,?)",
					args, "state");

			while (cursor.moveToNext()) {
				MusicPO music = new MusicPO();
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				music.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				music.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				music.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				music.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				music.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				music.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				// Only state 4 rows can be flagged as having a file. Every other state here is set
				// to false even when the path exists.
				if (music.getState() == 4) {
					if (TextUtils.isEmpty((music.getMp3Path()))
							|| new File(music.getMp3Path()).exists()) {
						music.setMp3FileExist(true);
					} else {
						music.setMp3FileExist(false);
					}
				}

				else {
					music.setMp3FileExist(false);
				}
				music.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				music.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				music.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				music.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				music.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));

				if (musicList == null) {
					musicList = new ArrayList<MusicPO>();
				}
				musicList.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musicList;
	}

	/**
	 * 获取运行下有异常的音乐
	 */
	public static ArrayList<MusicPO> getCachePauseAndFaultMusics(
			Context context) {
		ArrayList<MusicPO> musicList = null;
		Cursor cursor = null;
		// Only rows in state 6 are read, sorted by state.
		String[] args = { String.valueOf(6) };
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"state = ?", args, "state");

			while (cursor.moveToNext()) {
				MusicPO music = new MusicPO();
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				music.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				music.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				music.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				music.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				music.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				music.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));

				// Unlike the other readers, this file check has no state test, because every row
				// returned is in state 6.
				if (TextUtils.isEmpty((music.getMp3Path()))
						|| new File(music.getMp3Path()).exists()) {
					music.setMp3FileExist(true);
				} else {
					music.setMp3FileExist(false);
				}

				music.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				music.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				music.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				music.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				music.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));

				if (musicList == null) {
					musicList = new ArrayList<MusicPO>();
				}
				musicList.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musicList;
	}

	/**
	 * 根据uri的md5值查询文件缓存时间
	 */
	public static int getCacheTime(Context con, String md5) {
		Cursor cursor = null;
		// Returns 0 when no row matches or the query throws, which is the same value a stored zero
		// gives.
		int time = 0;
		String[] args = { md5 };
		String[] columns = { "_time" };
		try {
			cursor = con.getContentResolver().query(
					Music.CONTENT_CACHE_URI, columns, "_url_md5 = ?", args,
					"");
			if (cursor.moveToNext()) {
				time = cursor.getInt(cursor
						.getColumnIndexOrThrow("_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return time;
	}

	/**
	 * 获取需要删除缓存文件列表
	 */
	public static List<String> getDeleteCache(Context con, String conf) {
		Cursor cursor = null;
		List<String> configlist = new ArrayList<String>();
		String[] args = { conf };
		// Collects the keys of cache rows whose _read_time is at or below conf. The read time
		// column is fetched, but only _url_md5 goes into the returned list.
		String[] columns = { "_url_md5", "_read_time" };
		try {
			cursor = con.getContentResolver().query(
					Music.CONTENT_CACHE_URI, columns, "_read_time <= ?", args,
					"");
			while (cursor.moveToNext()) {
				
				configlist.add(cursor.getString(cursor
						.getColumnIndexOrThrow("_url_md5")));
				
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return configlist;
	}

	/**
	 * 获取下载的音乐
	 */
	public static MusicPO getDownLoadMusic(Context context,
			MusicPO music) {
		Cursor cursor = null;
		MusicPO result = null;
		// Matches this song's music_id in state 0 or 4. When both exist, the ascending state sort
		// puts the state 0 row first, and only that first row is read.
		String[] args = { String.valueOf(0),
				String.valueOf(4), music.getMusicId() };
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"state in (?,?)  and music_id = ?",
					args, "state");
			if (cursor.moveToNext()) {
				result = new MusicPO();
				result.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				result.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				result.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				result.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				result.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				result.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				result.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				result.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				result.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				result.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				// A record returned in state 0 gets mp3FileExist false here, while a state 4
				// record goes through the disk check.
				if (result.getState() == 4) {
					if (TextUtils.isEmpty((result.getMp3Path()))
							|| new File(result.getMp3Path()).exists()) {
						result.setMp3FileExist(true);
					} else {
						result.setMp3FileExist(false);
					}
				} else {
					result.setMp3FileExist(false);
				}
				result.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				result.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				result.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				result.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				result.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 获取下载完成不在列表中的音乐
	 */
	public static List<MusicPO> getDownLoadNotListMusic(Context context) {
		// Reads state 4 rows filtered on is_download_not_list and carries that column into each
		// MusicPO; this is the only reader here that fills the flag back.
		Cursor cursor = null;
		List<MusicPO> musics = new ArrayList<MusicPO>();
		String[] args = { String.valueOf(4), "is_download_not_list" };
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5", "is_download_not_list" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"state in (?)  and is_download_not_list = ?",
					args, "state");
			while (cursor.moveToNext()) {
				MusicPO music = new MusicPO();
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				music.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				music.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				music.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				music.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				music.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				music.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				// State 4 rows are marked present without checking the disk.
				if (music.getState() == 4) {
					music.setMp3FileExist(true);
				} else {
					music.setMp3FileExist(false);
				}
				music.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				music.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				music.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				music.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				music.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));
				music.setDownLoadNotList(cursor.getString(cursor
						.getColumnIndexOrThrow("is_download_not_list")));
				
				musics.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musics;
	}

	/**
	 * 查询文件夹下音乐的数量
	 */
	public static int getFolderMusicsCount(Context context, String folderId) {
		Cursor cursor = null;
		int ret = -1;
		// Counts every file row in the folder whatever its status. The result is -1 when the query
		// fails or gives no row.
		String[] cols = { "count()" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_FILES_URI, cols, "folder_id=?",
					new String[] { folderId }, null);
			if (cursor.moveToNext()) {
				ret = cursor.getInt(cursor.getColumnIndexOrThrow("count()"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 获取最近播放的一首音乐
	 */
	public static MusicPO getLastestPlayMusic(Context context) {
		Cursor cursor = null;

		MusicPO music = null;
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			// The LIMIT is appended to the sort order, so "limit 1" keeps only the most recently
			// played row and the loop runs at most once. Rows with last_play_time 0 or lower are
			// excluded.
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"last_play_time>0", null,
					"last_play_time DESC limit 1");
			while (cursor.moveToNext()) {
				music = new MusicPO();
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				music.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				music.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				music.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				music.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				music.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				music.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				music.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				music.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				music.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				music.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				music.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));

				// mp3FileExist is set only for states 4 and 0; rows in other states keep whatever
				// a new MusicPO holds.
				if (music.getState() == 4
						|| music.getState() == 0) {
					if (TextUtils.isEmpty(music.getMp3Path())
							|| new File(music.getMp3Path()).exists()) {
						music.setMp3FileExist(true);
					} else {
						music.setMp3FileExist(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return music;
	}

	/**
	 * 获取最近播放音乐数量,最多60条
	 */
	public static int getLastestPlayMusicCount(Context context) {
		Cursor cursor = null;
		int count = 0;
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			// Runs the same query as getLastestPlayMusics, so the count is capped at 60 and
			// matches that list's size while the table is unchanged between the two calls.
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"last_play_time>0", null,
					"last_play_time DESC limit 60");
			cursor.moveToFirst();
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 获取最近播放音乐,最多60条
	 */
	public static ArrayList<MusicPO> getLastestPlayMusics(Context context) {
		Cursor cursor = null;
		ArrayList<MusicPO> musicList = null;
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"last_play_time>0", null,
					"last_play_time DESC limit 60");
			while (cursor.moveToNext()) {
				MusicPO music = new MusicPO();
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				music.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				music.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				music.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				music.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				music.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				music.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				music.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				music.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				music.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				music.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				music.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));
				if (music.getState() == 4
						|| music.getState() == 0) {
					if (TextUtils.isEmpty(music.getMp3Path())
							|| new File(music.getMp3Path()).exists()) {
						music.setMp3FileExist(true);
					} else {
						music.setMp3FileExist(false);
					}
				}
				// Returns null rather than an empty list when no song has been played.
				if (musicList == null) {
					musicList = new ArrayList<MusicPO>();
				}
				musicList.add(music);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musicList;
	}

	/**
	 * 音乐状态及下载的大小,位置
	 */
	public static void getMusicStatus(Context context, MusicPO music) {
		// under music's lock, so that a running download's first and last steps see none of it half done
		synchronized (music) {
			readMusicStatus(context, music);
		}
	}

	/**
	 * Refreshes only the _id, state, position, size and mp3 path of the given object from the
	 * first row with its music_id. Other fields keep their values, and nothing changes when no row
	 * matches.
	 */
	private static void readMusicStatus(Context context, MusicPO music) {
		Cursor cursor = null;
		String[] cols = { "_id", "state", "size",
				"position", "mp3_path" };
		String[] args = { music.getMusicId() };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, cols, "music_id=?", args,
					null);
			if (cursor.moveToFirst()) {
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				music.setPosition(cursor.getInt(cursor
						.getColumnIndexOrThrow("position")));
				music.setSize(cursor.getInt(cursor
						.getColumnIndexOrThrow("size")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				if (music.getState() == 4
						|| music.getState() == 0) {
					if (TextUtils.isEmpty(music.getMp3Path())
							|| new File(music.getMp3Path()).exists()) {
						music.setMp3FileExist(true);
					} else {
						music.setMp3FileExist(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取喜爱文件夹下要取消收藏的歌曲
	 */
	public static List<MusicPO> getNeedLoveFile(Context context) {
		Cursor cursor = null;
		List<MusicPO> musics = new ArrayList<MusicPO>();
		// Selects file rows in folder -100 whose status is -1. Each row becomes a MusicPO that
		// uses the file code as its music id and the folder id as its fm id.
		String[] args = { "-100", "-1" };
		cursor = context.getContentResolver().query(
				Music.CONTENT_FILES_URI, null,
				"folder_id=? and status=?", args, null);
		try {
			while (cursor.moveToNext()) {
				MusicPO po = new MusicPO();
				String file_id = cursor.getString(cursor
						.getColumnIndexOrThrow("file_id"));
				String colud_id = cursor.getString(cursor
						.getColumnIndexOrThrow("colud_id"));
				String folder_id = cursor.getString(cursor
						.getColumnIndexOrThrow("folder_id"));
				String file_code = cursor.getString(cursor
						.getColumnIndexOrThrow("file_code"));
				String file_name = cursor.getString(cursor
						.getColumnIndexOrThrow("file_name"));
				String author = cursor.getString(cursor
						.getColumnIndexOrThrow("author"));
				String file_belong = cursor.getString(cursor
						.getColumnIndexOrThrow("file_belong"));
				String img_url = cursor.getString(cursor
						.getColumnIndexOrThrow("img_url"));
				String is_colud = cursor.getString(cursor
						.getColumnIndexOrThrow("is_colud"));
				String status = cursor.getString(cursor
						.getColumnIndexOrThrow("status"));
				String updatetime = cursor.getString(cursor
						.getColumnIndexOrThrow("updatetime"));
				String createtime = cursor.getString(cursor
						.getColumnIndexOrThrow("createtime"));
				// 网络音乐地址
				String map3_path = cursor.getString(cursor
						.getColumnIndexOrThrow("map3_path"));
				po.setFileId(file_id);
				po.setMp3Path(map3_path);
				po.setAlbumName(file_belong);
				po.setAuthorName(author);
				po.setFmName(file_belong);
				po.setIconPath(img_url);
				po.setImageUrlBig(img_url);
				// Integer.valueOf throws on a null or non-numeric folder_id; the catch then ends
				// the loop and returns the songs built so far.
				po.setFmId(Integer.valueOf(folder_id));
				po.setMusicName(file_name);
				po.setMusicId(file_code);
				// is_colud "0" maps to state 0, and any other value, including null, maps to state
				// 1. queryFiles and queryAutoDownFiles use the same mapping.
				if (is_colud != null && "0".equals(is_colud)) {
					po.setState(0);
				} else {
					po.setState(1);
				}
				musics.add(po);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musics;
	}

	/**
	 * 随机获取缓存读取音乐
	 */
	public static ArrayList<MusicPO> getRandomMusics(Context context,
			int musiccount) {
		ArrayList<MusicPO> randomMusic = null;
		ArrayList<MusicPO> musics = null;
		Cursor cursor = null;
		String[] args = { String.valueOf(0),
				String.valueOf(4) };
		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"state in (?,?)",
					args, "state");
			while (cursor.moveToNext()) {
				MusicPO music = new MusicPO();
				music.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				music.setMusicId(cursor.getString(cursor
						.getColumnIndexOrThrow("music_id")));
				music.setMusicName(cursor.getString(cursor
						.getColumnIndexOrThrow("music_name")));
				music.setAuthorName(cursor.getString(cursor
						.getColumnIndexOrThrow("author_name")));
				music.setMp3Path(cursor.getString(cursor
						.getColumnIndexOrThrow("mp3_path")));
				music.setLrcPath(cursor.getString(cursor
						.getColumnIndexOrThrow("lrc_path")));
				music.setIconPath(cursor.getString(cursor
						.getColumnIndexOrThrow("icon_path")));
				music.setPlayCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("play_count")));
				music.setLastPlayTime(cursor.getString(cursor
						.getColumnIndexOrThrow("last_play_time")));
				music.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				music.setFmId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fm_id")));
				music.setFmName(cursor.getString(cursor
						.getColumnIndexOrThrow("fm_name")));
				music.setDingCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("ding_count")));
				music.setCaiCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("cai_count")));
				music.setMp3md5(cursor.getString(cursor
						.getColumnIndexOrThrow("md5")));
				if (music.getState() == 4
						|| music.getState() == 0) {
					if (TextUtils.isEmpty(music.getMp3Path())
							|| new File(music.getMp3Path()).exists()) {
						music.setMp3FileExist(true);
					} else {
						music.setMp3FileExist(false);
					}
				}

				if (musics == null) {
					musics = new ArrayList<MusicPO>();
				}
				musics.add(music);
			}
			// With more than five rows, half the count is drawn, but never fewer than five: 8 rows
			// give 8/2 = 4, which is raised to 5, and 20 rows give 10. One to five rows are
			// returned unchanged, and no rows give null.
			if (musics != null && musics.size() > 0) {
				if (musics.size() > 5) {
					// Indexes come from a RandomUtil built from the row count and musiccount, but
					// the number of draws is computed without musiccount.
					RandomUtil random = new RandomUtil(musics.size(), musiccount);
					int number = musics.size() / 2;
					// at least get:5
					if (number <= 5) {
						number = 5;
					}
					for (int i = 0; i < number; i++) {
						MusicPO po = musics.get(random.getRandomNumber());
						if (randomMusic == null) {
							randomMusic = new ArrayList<MusicPO>();
						}
						randomMusic.add(po);
					}
				} else
					randomMusic = musics;
			} else {
				randomMusic = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return randomMusic;
	}

	/**
	 * 获取音乐状态
	 */
	public static int getState(Context context, String musicid) {
		Cursor cursor = null;
		// Returns the first matching row's state, or -1 when no row has this music_id or the query
		// throws.
		int state = -1;
		String[] cols = { "state" };
		String[] args = { musicid };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, cols, "music_id=?", args,
					null);
			if (cursor.moveToFirst()) {
				state = cursor.getInt(cursor
						.getColumnIndexOrThrow("state"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return state;
	}

	public static Uri insertTFansNum(Context context, TFansNum t) {
		ContentValues values = new ContentValues();
		values.put("fans_id", t.getFansNumfansId());
		values.put("type", t.getFansNumType());
		// time is written only when it is present, so a null time leaves the column out of the
		// insert.
		if (t.getFansNumTime() != null) {
			values.put("time", t.getFansNumTime());
		}
		return context.getContentResolver().insert(Music.CONTENT_FANSNUM_URI, values);
	}

	/**
	 * 插入文件夹数量记录
	 */
	public static Uri insertTfolderNum(Context context, TFolderNum t) {
		ContentValues values = new ContentValues();
		values.put("folder_id", t.getFolderNumfolderId());
		values.put("status", t.getFolderNumStatus());
		values.put("read_time", t.getFolderNumReadTime());
		return context.getContentResolver().insert(Music.CONTENT_FOLDERNUM_URI,
				values);
	}

	/**
	 * Returns true as soon as one cache row has this key, and false on no match or a failed query.
	 * addCacheInfo relies on this to choose between update and insert.
	 */
	public static boolean isCacheInfoExist(Context context, String uriKey){
		Cursor cursor = null;
		String[] cols = { "_url_md5" };
		String[] args = { uriKey };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_CACHE_URI, cols, "_url_md5 = ?",
					args, "");
			if (cursor.moveToNext()) {
				return true;
			}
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
	 * 判断文件是否存在
	 */
	public static Boolean isFileExsit(Context context, String colud_id) {
		// Looks for any file row with this file code, in any folder and with any status.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FILES_URI, null, "file_code=?",
				new String[] { colud_id }, null);
		LogUtil.Verbose("msg", "isFileExsit");
		if (cursor.moveToNext()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断文件是否存在
	 */
	public static Boolean isFileExsit(Context context, String colud_id, String folder_id) {
		// Narrower than the two-argument form: the row must also be in the given folder and have
		// status 0, 1 or 2.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FILES_URI, null, "file_code=? and folder_id=? and status in(?,?,?)",
				new String[] { colud_id, folder_id, "0", "1", "2" }, null);
		LogUtil.Verbose("msg", "isFileExsit");
		if (cursor.moveToNext()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是是否有本地或者缓存的记录
	 */
	public static boolean isLocalOrCacheMusicExist(Context context) {
		boolean retval = false;
		Cursor cursor = null;
		String[] args = { String.valueOf(0),
				String.valueOf(2),
				String.valueOf(3),
				String.valueOf(4),
				String.valueOf(5),
				String.valueOf(6) };

		String[] columns = { "_id", "music_id",
				"music_name", "author_name",
				"mp3_path", "lrc_path", "icon_path",
				"play_count", "last_play_time",
				"state", "fm_id", "fm_name",
				"ding_count", "cai_count", "md5" };

		try {
			// Only whether a row comes back matters; retval stays false when there is no row or
			// the query fails.
			cursor = context.getContentResolver().query(Music.CONTENT_URI,
					columns,
					"state in (?,?,?,?,?,?,?,?,?,?,?)", args,
					"last_play_time DESC limit 0,1");
			if (cursor.moveToNext()) {
				retval = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retval;

	}

	/**
	 * 判断是否存在mp3Path相同的音乐数据
	 */
	public static boolean isMp3pathMusicExist(Context context, String mp3path) {
		// Reports whether any song row already uses this mp3 path, the same column deleteMusic
		// matches on when a path is set.
		Cursor cursor = null;
		boolean retval = false;
		String[] args = { mp3path };

		String[] columns = { "music_id" };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, columns,
					"mp3_path = ?", args, "state");
			if (cursor.moveToNext()) {
				retval = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retval;
	}

	/**
	 * 返回音乐记录的_id,-1表示不存在
	 */
	public static int isMusicExists(Context context, String musicId) {
		// Returns the _id of the first row with this music_id, or -1 when there is none or the
		// query fails. musicExists answers the same question as a boolean.
		Cursor cursor = null;
		int id = -1;
		String[] args = { musicId };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, null, "music_id=?", args,
					null);
			if (cursor.moveToNext()) {
				id = cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * 检测音乐是否存在
	 */
	public static boolean musicExists(Context context, String musicId) {
		Cursor cursor = null;
		boolean ret = false;
		String[] args = { musicId };
		try {
			cursor = context.getContentResolver().query(
					Music.CONTENT_URI, null, "music_id=?", args,
					null);
			if (cursor.moveToFirst()) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 查询自动下载的所有歌单
	 */
	public static List<FolderInfo> queryAutoDownloadFolders(Context context) {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		String[] args = { "1" };
		// Lists folders whose is_auto_download is 1 and copies every column into a FolderInfo.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null, "is_auto_download =? ",
				args, null);
		try {
			while (cursor.moveToNext()) {
				FolderInfo folder = new FolderInfo();
				int folderId = cursor.getInt(cursor
						.getColumnIndexOrThrow("folder_id"));
				String colud_id = cursor.getString(cursor
						.getColumnIndexOrThrow("colud_id"));
				String name = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				String img_url = cursor.getString(cursor
						.getColumnIndexOrThrow("img_url"));
				int num = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
				int is_fm = cursor.getInt(cursor.getColumnIndexOrThrow("is_fm"));
				int paly_num = cursor.getInt(cursor
						.getColumnIndexOrThrow("paly_num"));
				String desc = cursor.getString(cursor
						.getColumnIndexOrThrow("desc"));
				int status = cursor.getInt(cursor
						.getColumnIndexOrThrow("status"));
				String updatetime = cursor.getString(cursor
						.getColumnIndexOrThrow("updatetime"));
				String createtime = cursor.getString(cursor
						.getColumnIndexOrThrow("createtime"));
				int is_defalut = cursor.getInt(cursor
						.getColumnIndexOrThrow("is_defalut"));
				int is_auto_download = cursor.getInt(cursor
						.getColumnIndexOrThrow("is_auto_download"));
				folder.setFolderId(folderId);
				folder.setFolderColudId(colud_id);
				folder.setName(name);
				folder.setImgUrl(img_url);
				folder.setNum(num);
				folder.setIsFm(is_fm);
				folder.setPlayNum(paly_num);
				folder.setDesc(desc);
				folder.setStatus(status);
				folder.setUpdatetime(updatetime);
				folder.setCreatetime(createtime);
				folder.setIsDefault(is_defalut);
				folder.setIsAutoDownload(is_auto_download);
				folderList.add(folder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return folderList;

	}

	/**
	 * 查询文件夹自动下载状态
	 */
	public static int queryAutoDownloadState(Context context,
			FolderInfo folderInfo) {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		// Both id and name must match. With several matches the last row's flag wins, and -1 means
		// no row matched or the read failed.
		String[] args = { Integer.toString(folderInfo.getFolderId()), folderInfo.getName() };
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null, "folder_id =? and name =?",
				args, null);
		int isAutoDownload = -1;
		try {
			while (cursor.moveToNext()) {
				isAutoDownload = cursor.getInt(cursor
						.getColumnIndexOrThrow("is_auto_download"));
	
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isAutoDownload;

	}

	/**
	 * 正在同步歌单数据
	 */
	public static List<FolderInfo> queryDataSynchronous(Context context, String status) {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		List<TFileInfo> tFileInfos = new ArrayList<TFileInfo>();
		// Folders and files are read separately with the same status string and are then joined in
		// memory by folder id.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null, "status=?", new String[] { status },
				null);
		while (cursor.moveToNext()) {
			FolderInfo folder = new FolderInfo();
			String colud_id = cursor.getString(cursor
					.getColumnIndexOrThrow("colud_id"));
			String createtime = cursor.getString(cursor
					.getColumnIndexOrThrow("createtime"));
			String desc = cursor
					.getString(cursor.getColumnIndexOrThrow("desc"));
			String folder_id = cursor.getString(cursor
					.getColumnIndexOrThrow("folder_id"));
			String img_url = cursor.getString(cursor
					.getColumnIndexOrThrow("img_url"));
			String is_fm = cursor
					.getString(cursor.getColumnIndexOrThrow("is_fm"));
			String name = cursor
					.getString(cursor.getColumnIndexOrThrow("name"));
			String paly_num = cursor.getString(cursor
					.getColumnIndexOrThrow("paly_num"));
			int num = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
			String status1 = cursor.getString(cursor
					.getColumnIndexOrThrow("status"));
			String updatetime = cursor.getString(cursor
					.getColumnIndexOrThrow("updatetime"));
			String is_defalut = cursor.getString(cursor
					.getColumnIndexOrThrow("is_defalut"));
			folder.setFolderColudId(colud_id);
			folder.setCreatetime(createtime);
			folder.setDesc(desc);
			// Integer.parseInt on folder_id, is_fm, paly_num and status throws for a null or
			// non-numeric column. This method has no catch, so such a row ends the call with an
			// exception.
			folder.setFolderId(Integer.parseInt(folder_id));
			folder.setImgUrl(img_url);
			folder.setIsFm(Integer.parseInt(is_fm));
			folder.setName(name);
			folder.setNum(num);
			folder.setPlayNum(Integer.parseInt(paly_num));
			folder.setStatus(Integer.parseInt(status1));
			folder.setUpdatetime(updatetime);
			folder.setIsDefault(Integer.valueOf(is_defalut));
			folderList.add(folder);
		}
		cursor.close();
		Cursor cursorFile = context.getContentResolver().query(
				Music.CONTENT_FILES_URI, null, "status=?", new String[] { status },
				null);
		LogUtil.Verbose("msg", "queryFiles");
		while (cursorFile.moveToNext()) {
			TFileInfo tFileInfo = new TFileInfo();
			String file_id = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("file_id"));
			String colud_id = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("colud_id"));
			String folder_id = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("folder_id"));
			String file_code = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("file_code"));
			String file_name = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("file_name"));
			String author = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("author"));
			String file_belong = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("file_belong"));
			String img_url = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("img_url"));
			String is_colud = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("is_colud"));
			String status1 = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("status"));
			String updatetime = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("updatetime"));
			String createtime = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("createtime"));
			// 网络音乐地址
			String map3_path = cursorFile.getString(cursorFile
					.getColumnIndexOrThrow("map3_path"));
			tFileInfo.setFileId(file_id);

			tFileInfo.setMap3Path(map3_path);
			tFileInfo.setFileBelong(file_belong);
			tFileInfo.setAuthor(author);
			tFileInfo.setImgUrl(img_url);
			tFileInfo.setColudId(colud_id);
			tFileInfo.setFolderId(folder_id);
			tFileInfo.setFileName(file_name);
			tFileInfo.setFileCode(file_code);
			// A null is_colud becomes 0 instead of being parsed.
			if (is_colud != null) {
				tFileInfo.setIsCloud(Integer.parseInt(is_colud));
			} else {
				tFileInfo.setIsCloud(0);
			}
			tFileInfos.add(tFileInfo);
		}
		cursorFile.close();
		// 不属于任何已查出歌单的文件归入"已添加"
		Set<TFileInfo> fileInfoSet = new HashSet<TFileInfo>();
		// Each file is compared with every folder by the string form of the folder id, and each
		// match adds the file to that folder's file set.
		for (TFileInfo tFileInfo : tFileInfos) {
			boolean isExistFolder = true;
			for (FolderInfo folderInfo : folderList) {
				if (folderInfo.getFolderId().toString()
						.equals(tFileInfo.getFolderId())) {
					isExistFolder = false;
					folderInfo.getTfileSet().add(tFileInfo);
				}
			}
			// Files whose folder_id matched none of the folders read above go into a synthetic
			// folder with id -999 named "已添加". That folder is appended last, and only when it
			// holds at least one file.
			if (isExistFolder) {
				fileInfoSet.add(tFileInfo);
			}
		}
		if (fileInfoSet.size() > 0) {
			FolderInfo folderInfo = new FolderInfo();
			folderInfo.setFolderId(-999);
			folderInfo.setName("已添加");
			folderInfo.setTfileSet(fileInfoSet);
			folderList.add(folderInfo);
		}
		return folderList;
	}

	/**
	 * 获取文件
	 */
	public static List<MusicPO> queryFiles(Context context, String fodlerId, String folderName, String[] args) {
		List<MusicPO> matchList = new ArrayList<MusicPO>();
		// Builds one status placeholder per entry of args. For example, args {"0","1","2"} give
		// "folder_id=? and status in(?,?,?)" with the bound values {fodlerId, "0", "1", "2"}.
		String where = "folder_id=? and status in(?";
		String[] arg2 = new String[args.length + 1];
		if (args.length > 1) {
			int len = args.length;
			for (int i = 1; i < len; i++) {
				where = where + ",?";
			}
		}
		where = where + ")";
		arg2[0] = fodlerId;
		int j = 1;
		int length = args.length;
		for (int i = 0; i < length; i++) {
			arg2[j] = args[i];
			j++;
		}
		// Sorted by file_id, so the list follows the order in which rows were stored.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FILES_URI, null, where, arg2,
				"file_id");
		LogUtil.Verbose("msg", "queryFiles");
		try {
			while (cursor.moveToNext()) {
				MusicPO po = new MusicPO();
				String file_id = cursor.getString(cursor
						.getColumnIndexOrThrow("file_id"));
				String colud_id = cursor.getString(cursor
						.getColumnIndexOrThrow("colud_id"));
				String folder_id = cursor.getString(cursor
						.getColumnIndexOrThrow("folder_id"));
				String file_code = cursor.getString(cursor
						.getColumnIndexOrThrow("file_code"));
				String file_name = cursor.getString(cursor
						.getColumnIndexOrThrow("file_name"));
				String author = cursor.getString(cursor
						.getColumnIndexOrThrow("author"));
				String file_belong = cursor.getString(cursor
						.getColumnIndexOrThrow("file_belong"));
				String img_url = cursor.getString(cursor
						.getColumnIndexOrThrow("img_url"));
				String is_colud = cursor.getString(cursor
						.getColumnIndexOrThrow("is_colud"));
				String status1 = cursor.getString(cursor
						.getColumnIndexOrThrow("status"));
				String updatetime = cursor.getString(cursor
						.getColumnIndexOrThrow("updatetime"));
				String createtime = cursor.getString(cursor
						.getColumnIndexOrThrow("createtime"));
				String map3_path = cursor.getString(cursor
						.getColumnIndexOrThrow("map3_path"));
				po.setFileId(file_id);
				po.setMp3Path(map3_path);
				po.setAlbumName(file_belong);
				po.setAuthorName(author);
				po.setIconPath(img_url);
				po.setImageUrlBig(img_url);
				po.setFmId(Integer.valueOf(folder_id));
				po.setMusicName(file_name);
				// The fm name comes from the folderName argument, not from any column.
				po.setFmName(folderName);
				po.setMusicId(file_code);
				if (is_colud != null && "0".equals(is_colud)) {
					po.setState(0);
				} else {
					po.setState(1);
				}
				matchList.add(po);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return matchList;
	}


	/**
	 * 按id和名称查询未删除的歌单
	 */
	public static List<FolderInfo> queryFolderByIdAndName(Context context,
			String folderId, String folderName) {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		// Excludes status 3. Each result takes its folder id from the argument, so a non-numeric
		// folderId makes Integer.valueOf throw and the catch returns an empty list.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null,
				"folder_id=? and name=? and status!=?", new String[] {
						folderId, folderName, "3" }, null);
		LogUtil.Verbose("msg", "GetMyFolderList");
		try {
			while (cursor.moveToNext()) {
				FolderInfo folderInfo = new FolderInfo();
				String name = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				int num = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
				String colud_id = cursor.getString(cursor
						.getColumnIndexOrThrow("colud_id"));
				String img_url = cursor.getString(cursor
						.getColumnIndexOrThrow("img_url"));
				String is_defalut = cursor.getString(cursor
						.getColumnIndexOrThrow("is_defalut"));
				folderInfo.setFolderId(Integer.valueOf(folderId));
				folderInfo.setName(name);
				folderInfo.setNum(num);
				folderInfo.setImgUrl(img_url);
				folderInfo.setFolderColudId(colud_id);
				folderInfo.setIsDefault(Integer.valueOf(is_defalut));
				folderList.add(folderInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return folderList;
	}

	/**
	 * 查询同名文件夹
	 */
	public static List<FolderInfo> queryFolderByName(Context context, String name) {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		// Finds folders with exactly this name and any status except 3.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null,
				"name=? and status!=?", new String[] { name, "3" }, null);
		LogUtil.Verbose("msg", "GetMyFolderList");
		try {
			while (cursor.moveToNext()) {
				FolderInfo folderInfo = new FolderInfo();
				String folder_id = cursor.getString(cursor
						.getColumnIndexOrThrow("folder_id"));
				String folderName = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				int num = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
				String colud_id = cursor.getString(cursor
						.getColumnIndexOrThrow("colud_id"));
				String img_url = cursor.getString(cursor
						.getColumnIndexOrThrow("img_url"));
				String is_defalut = cursor.getString(cursor
						.getColumnIndexOrThrow("is_defalut"));
				folderInfo.setFolderId(Integer.valueOf(folder_id));
				folderInfo.setName(folderName);
				folderInfo.setNum(num);
				folderInfo.setImgUrl(img_url);
				folderInfo.setFolderColudId(colud_id);
				folderInfo.setIsDefault(Integer.valueOf(is_defalut));
				folderList.add(folderInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return folderList;
	}

	/**
	 * 获取文件夹个数
	 */
	public static int queryFolderCount(Context context) {
		int ret = 0;
		// Counts folders in status 0, 1 or 2 by stepping through every row.
		String[] args = { "0", "1", "2" };
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null, "status in(?,?,?)", args,
				null);
		LogUtil.Verbose("msg", "queryFolderCount");
		try {
			while (cursor.moveToNext()) {
				ret++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 获取歌单名
	 */
	public static String queryFolderNameById(Context context, String fodlerId) {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null, "folder_id=?",
				new String[] { fodlerId }, null);
		LogUtil.Verbose("msg", "GetMyFolderList");
		// Returns "" when no row has this id. Otherwise it returns the first non-empty name, or
		// the last row's value when every name is empty.
		String name = "";
		try {
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				if (!Utils.isEmpty(name)) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	public static List<TFansNum> queryTFansNum(Context context, TFansNum t) {
		List<TFansNum> tFansNums = new ArrayList<TFansNum>();
		// The fans id on each result is copied from the argument t, not read from the row.
		String[] args = { t.getFansNumfansId() + "", t.getFansNumType() + "" };
		Cursor cursor = context.getContentResolver().query(Music.CONTENT_FANSNUM_URI,
				null, "fans_id =? and type =?", args, null);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		while (cursor.moveToNext()) {
			TFansNum tFansNum = new TFansNum();
			tFansNum.setFansNumfansId(t.getFansNumfansId());
			tFansNum.setFansNumType(cursor.getInt(cursor
					.getColumnIndexOrThrow("type")));
			try {
				// time is set only when Utils.isEmpty finds the column non-empty. The
				// IllegalArgumentException catch covers a missing time column.
				if (!Utils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("time")))) {
					tFansNum.setFansNumTime(cursor.getString(cursor
							.getColumnIndexOrThrow("time")));
					LogUtil.Verbose("msg", cursor.getString(cursor.getColumnIndexOrThrow("time")));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			tFansNums.add(tFansNum);
		}
		cursor.close();
		LogUtil.Verbose("msg", "queryTFansNum");
		return tFansNums;
	}

	public static List<TFolderNum> queryTfolderNum(Context context, String conds) {
		List<TFolderNum> tFolderNums = new ArrayList<TFolderNum>();
		// conds is a comma list such as "12,15,20". It becomes "folder_id in(?,?,?)" bound to
		// {"12","15","20"}.
		String[] conArgs = conds.split(",");
		String where = "folder_id in(?";
		String[] arg2 = new String[conArgs.length];
		if (conArgs.length > 1) {
			int len = conArgs.length;
			for (int i = 1; i < len; i++) {
				where = where + ",?";
			}
		}
		where = where + ")";
		int j = 0;
		int length2 = conArgs.length;
		for (int i = 0; i < length2; i++) {
			arg2[j] = conArgs[i];
			j++;
		}
		Cursor cursor = context.getContentResolver().query(Music.CONTENT_FOLDERNUM_URI, null, where, arg2, null);
		while (cursor.moveToNext()) {
			TFolderNum tFolderNum = new TFolderNum();
			tFolderNum.setFolderNumId(cursor.getInt(cursor
					.getColumnIndexOrThrow("folder_num_id")));
			tFolderNum.setFolderNumfolderId(cursor.getString(cursor
					.getColumnIndexOrThrow("folder_id")));
			tFolderNum.setFolderNumStatus(cursor.getInt(cursor
					.getColumnIndexOrThrow("status")));
			tFolderNum.setFolderNumReadTime(cursor.getLong(cursor
					.getColumnIndexOrThrow("read_time")));
			tFolderNums.add(tFolderNum);
		}
		LogUtil.Verbose("msg", "queryTfolderNum");
		return tFolderNums;
	}

	/**
	 * 把首页等待下载的歌曲改成暂停
	 */
	public static int setStateToPause(Context context) {
		ContentValues values = new ContentValues();
		// Moves every song row in state 2 or 3 to state 5 and returns the number of rows changed.
		values.put("state", 5);
		int state = 0;
		try {
			state = context.getContentResolver().update(
					Music.CONTENT_URI, values,
					"state = 3 or state = 2", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 根据uri的md5值更新缓存内容
	 */
	public static int updateCacheContent(Context context, String md5,
			String cacheString) {
		int ret = 0;
		String[] args = { md5 };
		ContentValues values = new ContentValues();
		values.put("_content", cacheString);
		try {
			// Only the content changes; the read time, update time and use count stay as stored.
			ret = context.getContentResolver().update(
					Music.CONTENT_CACHE_URI, values, "_url_md5 = ?",
					args);
			LogUtil.VerboseWithCurrentDate("rows:"+ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新缓存内容及更新时间
	 */
	public static int updateCacheInfo(Context context, CachePO cacheInfo) {
		int ret = 0;
		LogUtil.Verbose("CacheManager", "addCacheInfo md5: "+cacheInfo.getContent());
		LogUtil.Verbose("CacheManager", "getCacheInfo: "+cacheInfo.getUriMd5());

		String[] args = { cacheInfo.getUriMd5() };
		ContentValues values = new ContentValues();
		// Writes the update time and content but not the read time or use count, so an overwrite
		// through addCacheInfo is not counted as a read.
		values.put("_update_time", cacheInfo.getUpdateTime());
		values.put("_content", cacheInfo.getContent());
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_CACHE_URI, values, "_url_md5 = ?",
					args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新缓存读取时间，使用次数
	 */
	public static int updateCacheReadTime(Context context, CachePO cacheInfo) {
		int ret = 0;
		String[] args = { cacheInfo.getUriMd5() };
		ContentValues values = new ContentValues();
		values.put("_read_time", cacheInfo.getReadTime());
		// The increment starts from the count cacheInfo carries, not from the stored column; an
		// object holding 3 writes 4.
		values.put("_time", cacheInfo.getTime() + 1);
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_CACHE_URI, values, "_url_md5 = ?",
					args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新首页正在下载失败的歌曲
	 */
	public static int updateExceptionCachingFileStatus(Context context) {
		int ret = 0;
		String[] args = { Integer.toString(3) };
		ContentValues values = new ContentValues();
		// Moves every state 3 song to state 6, the only state that getCachePauseAndFaultMusics
		// reads.
		values.put("state", 6);
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_URI, values,
					"state=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int updateFavoriteFileStatus(Context context, String colud_id,
			String status) {
		int ret = 0;
		// A null or blank colud_id returns 0 without touching the table. Otherwise status is set
		// on the rows with this file code in folder -100.
		if (colud_id == null || colud_id.trim().equals("")) {
			return ret;
		}
		String[] args = { colud_id, "-100" };
		ContentValues values = new ContentValues();
		values.put("status", status);
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_FILES_URI, values,
					"file_code=? and folder_id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新文件状态
	 */
	public static int updateFileStatus(Context context, String file_id,
			String status) {
		int ret = 0;
		// A null or blank file_id returns 0 before any update.
		if (file_id == null || file_id.trim().equals("")) {
			return ret;
		}
		String[] args = { file_id };
		ContentValues values = new ContentValues();
		values.put("status", status);
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_FILES_URI, values, "file_id=?", args);
			// After the update, every file row with status 3 and no cloud id, null or empty, is
			// deleted across the whole table, not just this file. The count returned comes from
			// that delete.
			String[] args1 = { "3", "" };
			ret = context.getContentResolver().delete(Music.CONTENT_FILES_URI,
					"status=? and (colud_id is null or colud_id=?)", args1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新文件状态
	 */
	public static int updateFileStatus(Context context, String id,
			String colud_id, String status) {
		int ret = 0;
		if (id == null || id.trim().equals("")) {
			return ret;
		}
		String[] args = { id };
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Writes the cloud id together with the status, and no cleanup delete follows, unlike the
		// two-argument form.
		values.put("colud_id", colud_id);
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_FILES_URI, values, "file_id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新自动下载状态
	 */
	public static int updateFolderAutoDownloadState(Context context,
			FolderInfo folderInfo) {
		ContentValues values = new ContentValues();
		// Matches on folder_id alone; the name is not checked.
		values.put("is_auto_download", folderInfo.getIsAutoDownload());
		return context.getContentResolver().update(Music.CONTENT_FOLDER_URI,
				values, "folder_id=?",
				new String[] { String.valueOf(folderInfo.getFolderId()) });
	}

	/**
	 * 更改文件夹名字
	 */
	public static int updateFolderName(Context context, String fodlerId,
			String folderName) {

		List<FolderInfo> folderInfo = new ArrayList<FolderInfo>();
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null, "folder_id=?",
				new String[] { fodlerId }, null);
		LogUtil.Verbose("msg", "GetMyFolderList");
		String status = "";
		// Reads the status of the last row with this id. When that status is "0", the rename also
		// sets status "2"; any other status is left as it is.
		while (cursor.moveToNext()) {
			FolderInfo folder = new FolderInfo();
			status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
		}
		String[] args = { fodlerId };
		ContentValues values = new ContentValues();
		values.put("name", folderName);
		if ("0".equals(status)) {
			values.put("status", "2");
		}
		int ret = 0;
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_FOLDER_URI, values, "folder_id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int updateFolderNum(Context context, TFolderNum t) {
		ContentValues values = new ContentValues();
		// Addresses the row by folder_num_id and writes the read time and status.
		values.put("read_time", t.getFolderNumReadTime());
		values.put("status", t.getFolderNumStatus());
		return context.getContentResolver().update(
				Music.CONTENT_FOLDERNUM_URI, values,
				"folder_num_id=?",
				new String[] { String.valueOf(t.getFolderNumId()) });
	}

	/**
	 * 更新该文件夹下歌曲数量
	 */
	public static int updateFolderNum(Context context, String id, String num) {
		int ret = 0;
		String[] args = { id };
		ContentValues values = new ContentValues();
		// num is stored as given; nothing here counts the folder's files.
		values.put("num", num);
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_FOLDER_URI, values, "folder_id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新文件夹状态
	 */
	public static int updateFolderStatus(Context context, String folder_id,
			String colud_id, String status) {
		int ret = 0;
		// A null or blank folder_id returns 0.
		if (folder_id == null || folder_id.trim().equals("")) {
			return ret;
		}
		String[] args = { folder_id };
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("colud_id", colud_id);
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_FOLDER_URI, values, "folder_id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int updateFolders(Context context, String[] folderarr,
			String status) {
		int ret = 0;
		// Uses the same placeholder building as deleteFolders, so n ids give n question marks.
		String where = "folder_id in(?";

		if (folderarr.length > 1) {
			int len = folderarr.length;
			for (int i = 1; i < len; i++) {
				where = where + ",?";
			}
		}
		where = where + ")";
		ContentValues values = new ContentValues();
		values.put("status", status);
		try {
			ret = context.getContentResolver().update(
					Music.CONTENT_FOLDER_URI, values, where, folderarr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		where = "folder_id in(?";

		if (folderarr.length > 1) {
			int len = folderarr.length;
			for (int i = 1; i < len; i++) {
				where = where + ",?";
			}
		}
		where = where + ")";
		ContentValues values2 = new ContentValues();
		values2.put("status", status);
		try {
			// The status update runs a second time, then folder rows with status 3 and no cloud id
			// are deleted. The count returned comes from that delete.
			ret = context.getContentResolver().update(
					Music.CONTENT_FOLDER_URI, values2, where, folderarr);
			String[] args1 = { "3", "" };
			ret = context.getContentResolver().delete(Music.CONTENT_FOLDER_URI,
					"status=? and (colud_id is null or colud_id=?)", args1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新最近播放时间
	 */
	public static void updateLastestTime(Context context, MusicPO music) {
		if (music == null)
			return;
		ContentValues values = new ContentValues();
		// Stores the current time in milliseconds as text. last_play_time > 0 is the filter the
		// recent-play queries use.
		values.put("last_play_time",
				String.valueOf(System.currentTimeMillis()));
		// The row is addressed by _id when music has one above 0, and otherwise by music_id.
		if (music.getId() > 0) {
			Uri uri = ContentUris.withAppendedId(Music.CONTENT_URI,
					music.getId());
			context.getContentResolver().update(uri, values, null, null);
		} else {
			String[] args = { music.getMusicId() };
			context.getContentResolver().update(Music.CONTENT_URI, values,
					"music_id=?", args);
		}
	}

	/**
	 * 更新音乐状态
	 */
	public static void updateState(Context context, MusicPO music) {
		if (music == null) {
			return;
		}
		ContentValues values = new ContentValues();
		// For state 4, a non-empty mp3 path is written. icon_path takes the big image if it is
		// set, else the icon path, and is left alone when both are empty.
		if (music.getState() == 4) {
			if (!TextUtils.isEmpty(music.getMp3Path())) {
				values.put("mp3_path", music.getMp3Path());
			}
			if (!TextUtils.isEmpty(music.getImageUrlBig())) {
				values.put("icon_path", music.getImageUrlBig());
			} else if(!TextUtils.isEmpty(music.getIconPath())){
				values.put("icon_path", music.getIconPath());
			}
		}
		
		// State 9 replaces music_id with the mp3 md5 when one is set, and state 1 clears mp3_path.
		// At most one of these two branches runs.
		if (music.getState() == 9) {
			if (!TextUtils.isEmpty(music.getMp3md5())) {
				values.put("music_id", music.getMp3md5());
			}
		} else if (music.getState() == 1) {
			values.put("mp3_path", "");
		}
		// state and is_download_not_list are written on every call, whatever the state.
		values.put("state", music.getState());
		// 设置是否是下载完成不在列表中
		values.put("is_download_not_list", music.getDownLoadNotList());
		int rows;
		// With an _id above 0 the update targets that one row. Otherwise it targets every row with
		// the current music_id, which for state 9 is still the old id, because the where clause is
		// built from getMusicId.
		if (music.getId() > 0) {
			Uri uri = ContentUris.withAppendedId(Music.CONTENT_URI,
					music.getId());
			rows = context.getContentResolver().update(uri, values, null, null);
			LogUtil.Verbose("DBUtils", "updateState state:"+music.getState()+" rows:"+rows);
		} else {
			String[] args = { music.getMusicId() };
			rows = context.getContentResolver().update(Music.CONTENT_URI,
					values, "music_id=?", args);
			LogUtil.Verbose("DBUtils:", "updateState state:"+music.getState()+" rows:"+rows);
		}
	}

	/**
	 * time must be non-null because toString is called on it. Rows are matched by getFansNumfansId
	 * and type.
	 */
	public static int updateTFansNum(Context context, TFansNum t) {
		ContentValues values = new ContentValues();
		values.put("time", t.getFansNumTime().toString());
		return context.getContentResolver().update(
				Music.CONTENT_FANSNUM_URI,
				values,
				"fans_id=? and type=?",
				new String[] { String.valueOf(t.getFansNumfansId()),
						String.valueOf(t.getFansNumType()) });
	}

	/**
	 * 清除通知消息
	 */
	public int ClearMsg() {
		Cursor cursor = null;
		int ret = 0;
		try {
			// A null selection removes every message row, and the count of removed rows is
			// returned.
			ret = context.getContentResolver().delete(Music.CONTENT_MSG_URI,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 删除消息
	 */
	public int DelMsg(MsgInfo msg) {
		Cursor cursor = null;
		int ret = 0;
		// Deletes the single message whose _id equals msg's id.
		String[] args = { msg.GetID() };
		try {
			ret = context.getContentResolver().delete(Music.CONTENT_MSG_URI,
					"_id = ?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 获取全部消息
	 */
	public List<MsgInfo> GetAllMsgList() {
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		// The provider returns the 50 newest messages by datetime, and the loop walks them from
		// last to first, so the list comes out oldest-first within those 50. An empty cursor is
		// already before the first row, so the list stays empty.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_MSG_URI, null, null, null, "datetime DESC LIMIT 50 ");
		LogUtil.Verbose("msg", "getAllmsgList");
		try {
			cursor.moveToLast();
			for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
				MsgInfo msg = new MsgInfo();
				String id = cursor.getString(cursor
						.getColumnIndexOrThrow("_id"));
				String Grade = cursor.getString(cursor
						.getColumnIndexOrThrow("grade"));
				String flag = cursor.getString(cursor.getColumnIndexOrThrow("flag"));
				String time = cursor.getString(cursor
						.getColumnIndexOrThrow("datetime"));
				String str = cursor.getString(cursor
						.getColumnIndexOrThrow("value"));
				try {
					// A datetime not in yyyy-MM-dd HH:mm:ss form leaves millisecond unset, while
					// the raw text is still stored by SetDateTime.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date d = dateFormat.parse(time);
					long timed = d.getTime();
					msg.setMillisecond(timed);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				msg.SetDateTime(time);
				msg.SetID(id);
				msg.SetFlag(flag);
				msg.SetGrade(Grade);

				// The JSON fields are filled by FormatMsgValus, which returns quietly on empty
				// text and prints parse errors.
				FormatMsgValus(msg, str);
				list.add(msg);
				try {
					LogUtil.Verbose("msg", "ID:" + id + " ,type: "
							+ msg.GetType() + ",content: "
							+ msg.GetContent() + ",name: " + msg.GetTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取歌单
	 */
	public List<FolderInfo> GetFolderList() {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		// Returns every folder except status 3, newest id first. Each row adds a
		// getDownLoadMusicCount call, which opens and closes the helper database.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null, "status!=?",
				new String[] { "3" }, "folder_id desc");
		LogUtil.Verbose("msg", "GetMyFolderList");
		try {
			while (cursor.moveToNext()) {
				FolderInfo folderInfo = new FolderInfo();
				String folder_id = cursor.getString(cursor
						.getColumnIndexOrThrow("folder_id"));
				String name = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				int num = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
				String colud_id = cursor.getString(cursor
						.getColumnIndexOrThrow("colud_id"));
				String img_url = cursor.getString(cursor
						.getColumnIndexOrThrow("img_url"));
				String is_defalut = cursor.getString(cursor
						.getColumnIndexOrThrow("is_defalut"));
				int isAutoDownload = cursor.getInt(cursor.getColumnIndexOrThrow("is_auto_download"));
				int downCount = getDownLoadMusicCount(context, folder_id);
				LogUtil.Verbose("downCount","folderId:"+folder_id+";downCount:"+downCount);
				folderInfo.setDownloadCount(downCount);
				folderInfo.setFolderId(Integer.valueOf(folder_id));
				folderInfo.setName(name);
				folderInfo.setNum(num);
				folderInfo.setImgUrl(img_url);
				folderInfo.setFolderColudId(colud_id);
				// is_defalut is read as text and parsed, so a null value makes Integer.valueOf
				// throw; the catch then ends the list at the folders built so far.
				folderInfo.setIsDefault(Integer.valueOf(is_defalut));
				folderInfo.setIsAutoDownload(isAutoDownload);
				folderList.add(folderInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return folderList;
	}
	
	/**
	 * 获取自己的到数据库中的歌单
	 */
	public List<FolderInfo> GetMyFolderList() {
		List<FolderInfo> folderList = new ArrayList<FolderInfo>();
		// Uses the same filter as isExistMyFolders: a status other than 3 and a folder id other
		// than -100.
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null,
				"status!=? and folder_id!=?", new String[] { "3", "-100" },
				null);
		LogUtil.Verbose("msg", "GetMyFolderList");
		try {
			while (cursor.moveToNext()) {
				FolderInfo folderInfo = new FolderInfo();
				
				String folder_id_ = cursor.getString(cursor
						.getColumnIndexOrThrow("folder_id"));
				int downCount = getDownLoadMusicCount(context, folder_id_);
				LogUtil.Verbose("downCount","folderId:"+folder_id_+";downCount:"+downCount);
				folderInfo.setDownloadCount(downCount);
				String name = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				int num = cursor.getInt(cursor.getColumnIndexOrThrow("num"));
				String colud_id = cursor.getString(cursor
						.getColumnIndexOrThrow("colud_id"));
				String img_url = cursor.getString(cursor
						.getColumnIndexOrThrow("img_url"));
				String is_defalut = cursor.getString(cursor
						.getColumnIndexOrThrow("is_defalut"));
			    int isAutoDownload = cursor.getInt(cursor.getColumnIndexOrThrow("is_auto_download"));
			    int folderId = Integer.valueOf(folder_id_);
				folderInfo.setFolderId(folderId);
				folderInfo.setName(name);
				folderInfo.setNum(num);
				folderInfo.setImgUrl(img_url);
				folderInfo.setFolderColudId(colud_id);
				folderInfo.setIsDefault(Integer.valueOf(is_defalut));	
				folderInfo.setIsAutoDownload(isAutoDownload);
				folderList.add(folderInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return folderList;

	}

	/**
	 * 获取显示的Msg
	 */
	public MsgInfo GetShowMsg() {
		// queryShowMsg supplies at most one unread row, with the highest grade first and then the
		// highest _id. The cursor is null if that query failed, and the check below handles that
		// case.
		Cursor cursor = queryShowMsg();

		MsgInfo msg = null;
		try {

			if (cursor != null && cursor.moveToNext()) {
				msg = new MsgInfo();
				String id = cursor.getString(cursor
						.getColumnIndexOrThrow("_id"));
				String Grade = cursor.getString(cursor
						.getColumnIndexOrThrow("grade"));
				String flag = cursor.getString(cursor.getColumnIndexOrThrow("flag"));
				msg.SetID(id);
				msg.SetFlag(flag);
				String str = cursor.getString(cursor
						.getColumnIndexOrThrow("value"));
				if (!TextUtils.isEmpty(str)) {
					try {
						JSONObject obj = new JSONObject(str);
						if (obj != null) {
							// All three keys are read before any setter runs, so if one is
							// missing, content, type and title all stay unset while the id and
							// flag are already set.
							String content = obj.getString("content");
							String type = obj.getString("type");
							String name = obj.getString("userName");
							msg.SetContent(content);
							msg.SetType(type);
							msg.SetTitle(name);
							LogUtil.Verbose("msg", "ID:" + id + " ,type: " + type
									+ ",content: " + content + ",name: " + name
									+ ",Grade: " + Grade);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return msg;
	}

	/**
	 * 将全部消息标记为已读
	 */
	public int UpdateAllMsgStatus() {
		int ret = 0;
		ContentValues values = new ContentValues();
		// Sets flag 1 on every message, so GetShowMsg then finds no flag 0 row and returns null
		// until addMsg stores a new message.
		values.put("flag", 1);
		try {
			ret = context.getContentResolver().update(Music.CONTENT_MSG_URI,
					values, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 更新从接口取到消息后数据库中的记忆转态
	 */
	public int UpdateMsgStatus(MsgInfo msg) {
		int ret = 0;

		String[] args = { msg.GetID() };
		ContentValues values = new ContentValues();
		// Marks just this one message with flag 1.
		values.put("flag", 1);
		try {
			ret = context.getContentResolver().update(Music.CONTENT_MSG_URI,
					values, "_id = ?", args);

		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.Verbose("msg", "UpdateMsgStatus");
		return ret;

	}

	/**
	 * 添加消息
	 */
	public void addMsg(MsgInfo msg) {
		ContentValues values = new ContentValues();
		values.put("value", msg.getValues());
		values.put("grade", msg.GetGrade());
		// New messages start with flag 0, which makes them candidates for GetShowMsg.
		values.put("flag", 0);
		values.put("datetime", msg.GetDateTime());

		context.getContentResolver().insert(Music.CONTENT_MSG_URI, values);
		LogUtil.Verbose("msg", "addMsg: " + msg.GetType() + "," + msg.getValues() + "," + msg.GetContent());
	}

	/**
	 * 删除文件夹下所有文件
	 */
	public int deleteFodlerFile(Context context, int folder_id) {
		Cursor cursor = null;
		int ret = 0;
		String[] args = { folder_id + "" };
		try {
			ret = context.getContentResolver().delete(Music.CONTENT_FILES_URI,
					"folder_id =?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 获取文件夹下下载的歌曲数
	 */
	public int getDownLoadMusicCount(Context context, String folderId) {
		int downCount = 0;
		// Joins song rows to file rows on music_id = file_code and counts the pairs in state 4
		// within the folder. A song listed twice in the folder is counted twice.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*)"
				+ " FROM music_info as MUSIC ,t_file as FILE"
				+ " WHERE MUSIC.music_id = FILE.file_code"
				+ " AND state in(?)"
				+ " AND FILE.folder_id = ?",
				new String[] { "4", folderId });
		try {
			if (cursor.moveToNext()) {
				downCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				// The database obtained from the helper is closed at the end of each call.
				db.close();
			}
		}
		return downCount;
	}
	
	/**
	 * 是否存在自建歌单
	 */
	public boolean isExistMyFolders() {
		boolean ret = false;
		Cursor cursor = context.getContentResolver().query(
				Music.CONTENT_FOLDER_URI, null,
				"status!=? and folder_id!=?", new String[] { "3", "-100" },
				null);
		LogUtil.Verbose("msg", "GetMyFolderList");
		try {
			if (cursor.moveToNext()) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 获取需要自动下载且未下载完成的歌曲
	 */
	public List<MusicPO> queryAutoDownFiles(Context context) {
		List<MusicPO> matchList = new ArrayList<MusicPO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] args = { "4", "3" };
		// Picks file rows not in status 3 whose file code has no state 4 song row, one row per
		// file code because of GROUP BY, ordered by folder and then file id. For a code found in
		// several folders, SQLite takes the non-aggregate columns from one row of the group, so
		// only one folder is reported.
		Cursor cursor = db.rawQuery("select *,count(distinct file_code) from t_file where file_code not in(select music_id from music_info where state in(?)) and status not in(?) group by file_code order by folder_id,file_id",args);

		try {
			while (cursor.moveToNext()) {
				MusicPO po = new MusicPO();
				String file_id = cursor.getString(cursor
						.getColumnIndexOrThrow("file_id"));
				String colud_id = cursor.getString(cursor
						.getColumnIndexOrThrow("colud_id"));
				String folder_id = cursor.getString(cursor
						.getColumnIndexOrThrow("folder_id"));
				String file_code = cursor.getString(cursor
						.getColumnIndexOrThrow("file_code"));
				String file_name = cursor.getString(cursor
						.getColumnIndexOrThrow("file_name"));
				String author = cursor.getString(cursor
						.getColumnIndexOrThrow("author"));
				String file_belong = cursor.getString(cursor
						.getColumnIndexOrThrow("file_belong"));
				String img_url = cursor.getString(cursor
						.getColumnIndexOrThrow("img_url"));
				String is_colud = cursor.getString(cursor
						.getColumnIndexOrThrow("is_colud"));
				String status = cursor.getString(cursor
						.getColumnIndexOrThrow("status"));
				String updatetime = cursor.getString(cursor
						.getColumnIndexOrThrow("updatetime"));
				String createtime = cursor.getString(cursor
						.getColumnIndexOrThrow("createtime"));
				// 网络音乐地址
				String map3_path = cursor.getString(cursor
						.getColumnIndexOrThrow("map3_path"));
				po.setFileId(file_id);
				po.setMp3Path(map3_path);
				po.setAlbumName(file_belong);
				po.setAuthorName(author);
				po.setFmName(file_belong);
				po.setIconPath(img_url);
				po.setImageUrlBig(img_url);
				// A non-numeric folder_id throws here, and the catch returns the songs built
				// before it.
				po.setFmId(Integer.valueOf(folder_id));
				po.setMusicName(file_name);
				po.setMusicId(file_code);
				if (is_colud != null && "0".equals(is_colud)) {
					po.setState(0);
				} else {
					po.setState(1);
				}
				matchList.add(po);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return matchList;
	}
	/**
	 * 返回显示的消息的查询结果
	 */
	public Cursor queryShowMsg() {
		Cursor cursor = null;
		try {
			String[] args = {"0"};
			// Errors in the query are printed and null is returned, so callers have to check for
			// null, as GetShowMsg does.
			cursor = context
					.getContentResolver()
					.query(Music.CONTENT_MSG_URI,
							null,
							"flag=?",
							args, "grade desc,_id desc LIMIT 1");
		} catch (Exception e) {
		e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 将state为8的本地音乐的state全部改为0
	 */
	public int updateLocalMusicsState(Context context) {
		int status = 0;
		String[] conds = new String[]{"8"};
		ContentValues values = new ContentValues();
		// Moves every state 8 song to state 0, a state that getAllLocalMusics and getAllLocalCount
		// also include.
		values.put("state", 0);
		status = context.getContentResolver().update(Music.CONTENT_URI, values, "state in(?)", conds);
		LogUtil.Verbose("DBUtils:", "updateMusicsState state count:"+status);
		return status;
	}
	
	/**
	 * 将其余音乐的state全部改为1
	 */
	public int updateMusicsState(Context context) {
		int status = 0;
		// Every song whose state is not 4, 9, 0, 1 or 8 is set to 1; for example, rows in states
		// 2, 3, 5 and 6 all become 1.
		String[] conds = new String[]{"4","9","0","1","8"};
		ContentValues values = new ContentValues();
		values.put("state", 1);
		status = context.getContentResolver().update(Music.CONTENT_URI, values, "state not in(?,?,?,?,?)", conds);
		LogUtil.Verbose("DBUtils:","updateMusicsState state count:"+status);
		return status;
	}
	
    
}
