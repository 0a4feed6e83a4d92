/*
 * Keeps one static, in-memory map of music records keyed by music id, which every caller shares.
 * getFullMusicInfoList fills the map from the database, and the other methods read, search and
 * edit it. Some methods change only the map (updateMusicPath, updateMusicStatus, the one-argument
 * addMusicInfo). Others also write the database, delete local files or send broadcasts. Lookups
 * return null while the map is empty, so loading should come first; downloadBillList parses a
 * fetched playlist into new records without storing them in the map.
 */
package com.dordavo.android.business.player;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.DBHelper;
import com.dordavo.android.util.FileService;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.ToolUnits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullMusicInfoList {

	private static final String TAG = "FullMusicInfoList";
	/**
	 * 音乐列表PO
	 */
	private static Map<String, MusicPO> musicListPO = new HashMap<String, MusicPO>();
	/**
	 * Replaced on each getFullMusicInfoList call; the other methods use their own Context
	 * parameter instead.
	 */
	private static Context context;

	/**
	 * 音乐列表下载action指令：com.dordavo.fullmusicinfolist.downloadmusic
	 */
	public final static String SRV_MUSIC_DOWNLOAD = "com.dordavo.fullmusicinfolist.downloadmusic";

	/**
	 * 音乐列表删除action指令：com.dordavo.fullmusicinfolist.deletemusic
	 */
	public final static String SRV_MUSIC_DELETE = "com.dordavo.fullmusicinfolist.deletemusic";

	
	private static final String tag="FullMusicInfoList";
	/**
	 * 获取音乐列表
	 * 
	 * @param _context
	 *            方法的参数
	 */
	public static void getFullMusicInfoList(Context _context) {
		context = _context;
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
		try {
			Cursor cur;
			cur = dbHelper.queryMusicbyName("");
			if (cur != null && cur.getCount() > 0) {
				MusicPO musicPO = null;

				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					musicPO = new MusicPO();
					// Columns are read by position 0 to 10, so this depends on the column order of
					// the cursor that queryMusicbyName returns.
					musicPO.setMusicId(cur.getString(0));
					musicPO.setMusicName(cur.getString(1));
					musicPO.setAuthorName(cur.getString(2));
					musicPO.setDownCount(cur.getInt(3));
					musicPO.setPlayCount(cur.getInt(4));
					musicPO.setMp3Path(cur.getString(5));
					musicPO.setLrcPath(cur.getString(6));
					musicPO.setIconPath(cur.getString(7));
					musicPO.setLastPlayTime(cur.getInt(8));
					musicPO.setMusicSource(cur.getInt(9));
					musicPO.setDownState(cur.getInt(10));
					LogUtil.Verbose(TAG, "setMp3Path:"+cur.getString(5));
					LogUtil.Verbose(TAG, "setIconPath:"+cur.getString(7));
					LogUtil.Verbose(TAG, "setLrcPath:"+cur.getString(6));
					
					// Overrides the download state just read from column 10: 2 when the mp3 path
					// counts as local, otherwise 1.
					if (ToolUnits.isLocalResByPath(cur.getString(5))) {
						musicPO.setDownState(2);
					} else {
						musicPO.setDownState(1);
					}
					if (musicPO != null) {
						// put replaces an entry with the same id, so reloading refreshes records
						// but never drops ids that are no longer in the database.
						musicListPO.put(musicPO.getMusicId(), musicPO);
					}
					cur.moveToNext();
				}
			}
			cur.close();
		} catch (Exception e) {
			LogUtil.Error(TAG, "getFullMusicInfoList:" + e.getMessage());
		}
	}

	/**
	 * Returns the shared map itself, so a caller's changes are seen by every other method here.
	 */
	public static Map<String, MusicPO> getMyAllMusicInfoList() {
		return musicListPO;
	}

	/**
	 * 获取音乐PO
	 */
	public static MusicPO getMusicById(String musicId) {
		if (musicListPO == null || musicListPO.size() == 0)
			return null;
		return musicListPO.get(musicId);
	}

	public static void updateMusicPath(String musicId, Integer category,
			String path) {
		// The id matches case-insensitively, but the put below uses the caller's spelling, so a
		// different case adds a second entry under that key. Only the first match is updated. A
		// category other than 0, 1 or 2 leaves the paths unchanged but still re-puts the record.
		for (String mId : musicListPO.keySet()) {
			if (mId.equalsIgnoreCase(musicId.toString())) {
				MusicPO musicPO = musicListPO.get(mId);
				// 0: mp3, 1: lrc, 2: icon
				switch (category) {
				case 0:
					musicPO.setMp3Path(path);
					break;
				case 1:
					musicPO.setLrcPath(path);
					break;
				case 2:
					musicPO.setIconPath(path);
					break;
				}
				musicListPO.put(musicId, musicPO);
				break;
			}
		}
	}

	public static void updateMusicStatus(String musicId, int source,
			int downstate) {
		// Same case-insensitive match as updateMusicPath; this changes only the map, not the
		// database.
		for (String mId : musicListPO.keySet()) {
			if (mId.equalsIgnoreCase(musicId.toString())) {
				MusicPO musicPO = musicListPO.get(mId);
				musicPO.setMusicSource(source);
				musicPO.setDownState(downstate);
				musicListPO.put(musicId, musicPO);
				break;
			}
		}
	}
	
	/**
	 * Writes the map first and then the database, and replaces any record that has the same id. A
	 * failure is only logged, so after a database error the map can hold a record that the
	 * database lacks.
	 */
	public static void addMusicInfo(Context context, MusicPO musicPO) {
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
		try {
			if (musicListPO != null && musicPO != null) {
				musicListPO.put(musicPO.getMusicId(), musicPO);
				dbHelper.addMusic(musicPO);
				LogUtil.Verbose(TAG,"addMusicInfo succes");
			}
		} catch (Exception e) {
			LogUtil.Verbose("FullMusicInfoList", "addMusicInfo err: " + e.getMessage());
		}
	}

	/**
	 * Map only, with no database write, and unlike the Context overload it keeps an existing
	 * record rather than replacing it.
	 */
	public static void addMusicInfo(MusicPO musicPO) {
		try {
			if (musicListPO != null && musicPO != null) {
				if (!musicListPO.containsKey(musicPO.getMusicId())) {
					musicListPO.put(musicPO.getMusicId(), musicPO);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the id is not in the map. Otherwise it stops playback if this is the
	 * current track, deletes the local mp3, icon and lyric files, then removes the record from the
	 * map and from the database.
	 */
	public static void deleteMusicInfo(Context context, String musicId) {
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
		MusicPO musicPO = getMusicById(musicId);
		if (musicPO != null) {
			try {

				if (musicPO.getMusicId().equals(
						MainApplication.getMusicPO().getMusicId())) {
					Intent intent = new Intent("com.dordavo.musicplayerservice.stop");
					context.sendBroadcast(intent);
				}
				if (ToolUnits.isLocalResByPath(musicPO.getMp3Path())) {
					FileService.deleteSDFile(musicPO.getMp3Path());
				}
				if (ToolUnits.isLocalResByPath(musicPO.getIconPath())) {
					FileService.deleteSDFile(musicPO.getIconPath());
				}
				if (ToolUnits.isLocalResByPath(musicPO.getLrcPath())) {
					FileService.deleteSDFile(musicPO.getLrcPath());
				}
				musicListPO.remove(musicId);
				dbHelper.deleteMusicInfo(musicId);
				try {
					// Announces the external storage root as mounted. It has its own try so that a
					// failure here does not undo or skip the deletion already done.
					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
									+ Environment.getExternalStorageDirectory())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				LogUtil.Verbose(TAG,"deleteMusicInfo err: " + e.getMessage());
			}
		}
	}

	/**
	 * Case-sensitive substring match on the music name. Ids come back in HashMap iteration order,
	 * which is not sorted.
	 */
	public static List<String> searchMusicInfo(String fileName) {
		List<String> musicList = new ArrayList<String>();
		
		for (Map.Entry<String, MusicPO> music:musicListPO.entrySet()) {
			MusicPO musicPO = music.getValue();
			if (musicPO!=null&&!musicPO.equals("")) {
				if (musicPO.getMusicName().indexOf(fileName) >= 0) {
					musicList.add(music.getKey());
				}
			}
		}

		return musicList;
	}

	public static MusicPO getMusicInfoById(String musicId) {
		if (musicListPO == null || musicListPO.size() == 0)
			return null;
		return musicListPO.get(musicId);
	}

	public static String getMusicNameById(String musicId) {
		if (musicListPO == null || musicListPO.size() == 0)
			return null;
		MusicPO musicPO = musicListPO.get(musicId);
		return musicPO == null ? null : musicPO.getMusicName();
	}

	public static String getMusicNameAndAuthorById(String musicId) {
		if (musicListPO == null || musicListPO.size() == 0)
			return null;
		MusicPO musicPO = musicListPO.get(musicId);
		return musicPO == null ? null : musicPO.getMusicName() + "——"
				+ musicPO.getAuthorName();
	}

	/**
	 * 判断List中是否存在某一个资源
	 */
	public static boolean isExistsFullMusicList(String musicId) {
		// Case-insensitive scan over every key, unlike getMusicById, which needs the exact key.
		boolean bIsExists = false;
		for (String mId : musicListPO.keySet()) {
			if (mId.equalsIgnoreCase(musicId.toString())) {
				bIsExists = true;
				break;
			}
		}
		return bIsExists;
	}

	/**
	 * 更新数据库中音乐的播放次数和最后一次播放时间
	 */
	public static void updateMusicPalyCountAndTime(Context context, String musicId) {
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
		try {
			// Updates only the database; the play count held in the map stays as it was.
			dbHelper.updateMusicPalyCountAndTime(musicId);
		} catch (Exception e) {
			LogUtil.Verbose("FullMusicInfoList", "updateMusicPalyCountAndTime err: "
							+ e.getMessage());
		}
	}
	
	public static List<MusicPO> downloadBillList(Context context, int type,
			String clientKey) {
		Interactive interactive = new Interactive(context);
		List<MusicPO> lMusicPOs = new ArrayList<MusicPO>();
		try {
			// Any other type returns an empty list without a request.
			if (type == 1 || type == 2 || type == 3) {
				String json = interactive.downloadPlayList(clientKey, type);
				try {
					JSONObject o = new JSONObject(json);
					JSONArray list = (JSONArray) o.get("list");
					if (list != null && list.length() > 0) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject musicObj = (JSONObject) list.get(i);
							// Each entry needs musicId, musicName and musicIcon. If one is
							// missing, parsing stops, the error is logged and the records parsed
							// so far are still returned.
							MusicPO musicPO = new MusicPO(musicObj.getString("musicId"), musicObj.getString("musicName"), musicObj.getString("musicIcon"));
							lMusicPOs.add(musicPO);
						}
					}
				} catch (JSONException e) {
					LogUtil.Verbose(TAG, "upload my love error: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return lMusicPOs;
	}
	
}
