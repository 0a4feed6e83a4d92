/*
 * Scans external storage for local audio files and keeps the music database and the in-memory list
 * in FullMusicInfoList in step with them. scanAllMusic stores the DBHelper, reads the extension
 * list from resources, and then runs two passes in order. The first pass marks entries whose file
 * path is empty or gone. The second walks every directory recursively, matching each file against
 * the extensions and a size floor. A matched file either updates its existing row, found by path,
 * or becomes a new MusicPO. The search and queryMusicExistsbyMp3Path read the dbHelper field that
 * only scanAllMusic sets.
 */
package com.dordavo.android.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.dordavo.android.business.player.FullMusicInfoList;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class MusicScan {

	private final static String TAG = "MusicScan";

	/**
	 * Assigned only in scanAllMusic; shared by the path lookup and the recursive search.
	 */
	private DBHelper dbHelper;

	// 最小文件大小 512K

	private final static int MIN_FILE_LENGTH = 1024 * 1024 / 2;

	// Last time value used for a new music id, so ids stay distinct within one millisecond.
	private static long lastMusicIdTime = 0;

	/**
	 * 扫描本地所有音乐文件
	 * 
	 * @param context
	 */
	public void scanAllMusic(Context context) {

		dbHelper = DBHelper.getInstance(context.getApplicationContext());

		File scanFilePath = Environment.getExternalStorageDirectory();

		try {
			// Any exception from this lookup or from either pass is caught below and only logged,
			// so the rest of the scan is skipped.
			String[] formats = context.getResources().getStringArray(R.array.audio);
			
			deleteNotExistMusic(context);

			searchLocalMidiFile(context, scanFilePath, formats);

		} catch (Exception e) {
			LogUtil.Error(TAG, "scanAllMusic:" + e.getMessage());
		}

	}

	/**
	 * 判断指定路径的音乐是否存在 不存在时返回null 否则返回存在的musicId
	 * 
	 * @param mp3Path
	 * @return
	 */
	public String queryMusicExistsbyMp3Path(String mp3Path) {
		// Result is the first column of the first matching row, or null when no row matches or the
		// query throws.
		String musicId = null;
		Cursor cur;
		try {
			cur = dbHelper.queryMusicExistsbyMp3Path(mp3Path);

			if (cur.moveToNext()) {
				musicId = cur.getString(0);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.Verbose(TAG, "queryMusicExistsbyMp3Path:" + musicId + ":" + mp3Path);
		return musicId;
	}

	/**
	 * 删除已经不存在的音乐
	 * 
	 * @param context
	 */
	private void deleteNotExistMusic(Context context) {
		File file;

		try {

			// Each music id returned for bill id -1 is checked against the file system.
			ArrayList<String> arrMusicIds = PlayListBusiness.getMusicIdsByBillId(context,-1);

			DBHelper dbHelper = DBHelper.getInstance(context);

			for (String musicId : arrMusicIds) {

				MusicPO music = dbHelper.queryMusicById(musicId);

				if (music != null) {

					String mp3Path = music.getMp3Path();

					// An empty path is treated like a missing file: detail rows for the id are
					// removed and its source is set to 2.
					if(TextUtils.isEmpty(mp3Path)){
						
						dbHelper.delBillDet(musicId);
						
						dbHelper.updateMusicSource(musicId, 2);
						
						continue;
					}

					file = new File(mp3Path);

					if (!file.exists()) {
						
						dbHelper.delBillDet(musicId);
						
						dbHelper.updateMusicSource(musicId, 2);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 递归搜索音乐文件
	 * 
	 * @param context
	 * @param dir
	 * @param formats
	 */
	private void searchLocalMidiFile(Context context, File dir, String[] formats) {

		// listFiles gives null when the path can't be listed, and that subtree is then skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		int length = files.length;

		for (int i = 0; i < length; i++) {

			if (!files[i].isDirectory()) {

				File file = files[i];
				// The break after a match is handled means a file is recorded at most once, even
				// if its name ends with more than one listed extension.
				for (String item : formats) {

					// Only the file name is lowercased, and the size must exceed 512 KiB; for
					// example "Song-Artist.MP3" at 600000 bytes matches the item "mp3".
					if (file.getName().toLowerCase().endsWith("." + item) && file.length() > MIN_FILE_LENGTH) {

						String musicId = queryMusicExistsbyMp3Path(files[i].getPath());

						if (!TextUtils.isEmpty(musicId)) {
							
							try {

								// 修改状态为本地已经存在
								dbHelper.updateMusicSource(musicId, 1);
								
								// The row is read again after its source changes, and down state 2
								// is set only on this in-memory object before it is added to the
								// list.
								MusicPO musicPO = dbHelper.queryMusicById(musicId);
								
								if(musicPO != null){
									
									musicPO.setDownState(2);
									
								}
								
								LogUtil.Verbose("MusicScan", "musicPO:" + musicPO.toString());
								FullMusicInfoList.addMusicInfo(musicPO);
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						} else {

							MusicPO musicPO = new MusicPO();
							// Uses the current time unless that would not exceed the previous id.
							// For example, two files handled in the same millisecond 1000 get ids
							// ending 1000 and 1001.
							long idTime = Math.max(System.currentTimeMillis(), lastMusicIdTime + 1);
							lastMusicIdTime = idTime;
							musicPO.setMusicId("ghli" + String.valueOf(idTime));
							
							String name = "";
							String author = "";
							// replace removes every occurrence of the extension, not just the
							// suffix, so "a.mp3b.mp3" becomes "ab".
							String tempname = file.getName().toLowerCase().replace("." + item, "");
							
							try {
								
								if(!TextUtils.isEmpty(tempname)){
									// "song-artist" gives name "song" and author "artist". With no
									// dash, name is set first and then index 1 throws, so the
									// author stays "". With "a-b-c", the author is "b".
									name = tempname.split("-")[0];
									author = tempname.split("-")[1];
								}

							} catch (Exception e) {
								LogUtil.Error(TAG, "name author:" + e.getMessage());
							}

							// The name is empty when the base name is empty or starts with a dash,
							// for example "-x"; the whole base name is then used as the title.
							if (!TextUtils.isEmpty(name)) {
								musicPO.setMusicName(name);
								musicPO.setAuthorName(author);
							} else {
								musicPO.setMusicName(tempname);
							}
							musicPO.setDownCount(0);
							musicPO.setPlayCount(0);
							musicPO.setMp3Path(files[i].getPath());
							musicPO.setLrcPath("");
							musicPO.setIconPath("");
							musicPO.setLastPlayTime(0);
							musicPO.setMusicSource(1);
							musicPO.setDownState(2);
							try {
								FullMusicInfoList.addMusicInfo(context, musicPO);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}

					}
				}

			} else {
				// Subdirectories are searched depth-first, in the order listFiles returns them.
				searchLocalMidiFile(context, files[i], formats);
			}
		}
	}
}
