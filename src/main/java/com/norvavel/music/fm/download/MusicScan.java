/*
 * Keeps the local songs in the music table in step with the file system through DBUtils. scanMusic
 * adds audio files that sit directly in a folder, not in its subfolders. deleteNotExistMusic
 * removes local rows whose file is gone. A new row takes the MD5 of its path as id, STATE_LOCAL as
 * state, and its name, artist and size from getIp3v2Info, which callers can also use to fill an
 * existing song from its file.
 */
package com.norvavel.music.fm.download;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.ToolUnits;

import java.io.File;

/**
 * 本地音乐扫描: puts the audio files of a folder into the music table as local songs, and drops
 * local songs whose file is gone.
 */
public class MusicScan {

	private static final String TAG = "MusicScan";

	private Context context;

	public MusicScan(Context context) {
		this.context = context;
	}

	/**
	 * 删除不存在的音乐
	 */
	public void deleteNotExistMusic() {
		// Each local song that isMp3FileExist reports missing is deleted on its own through
		// DBUtils.deleteMusic.
		for (MusicPO music : DBUtils.getAllLocalMusics(context)) {
			if (!music.isMp3FileExist()) {
				DBUtils.deleteMusic(context, music);
			}
		}
	}

	/**
	 * Adds each audio file directly in folder (its extension in R.array.audio) that the table does
	 * not hold yet, with its id made from its path.
	 * 
	 * @return the number of audio files in folder, those added and those already there
	 */
	public int scanMusic(String folder) {
		int count = 0;
		File[] files = new File(folder).listFiles();
		// listFiles returns null when the folder does not exist, is not a directory or cannot be
		// read; that counts as 0.
		if (files == null) {
			return count;
		}
		String[] formats = context.getResources().getStringArray(R.array.audio);
		for (File file : files) {
			for (String format : formats) {
				// Only the file name is lower-cased, so a format matches only if it is written in
				// lower case. The break stops at the first matching format, so each file counts
				// once.
				if (file.isFile() && file.getName().toLowerCase().endsWith("." + format)) {
					// Known paths are counted but not added again, so repeated scans make no
					// duplicates.
					if (!DBUtils.isMp3pathMusicExist(context, file.getPath())) {
						MusicPO music = new MusicPO();
						// The same path always yields the same id.
						music.setMusicId(ToolUnits.md5(file.getPath()));
						music.setMp3Path(file.getPath());
						music.setState(MusicPO.STATE_LOCAL);
						getIp3v2Info(music, file, format, true);
						DBUtils.addMusic(context, music);
					}
					count++;
					break;
				}
			}
		}
		LogUtil.Verbose(TAG, "scanMusic " + folder + ":" + count);
		return count;
	}

	/**
	 * Reads the song's title and artist from the file's tags. A scan takes them, or the file name
	 * without "." + format when there is no title; otherwise they only fill what music lacks.
	 */
	public static void getIp3v2Info(MusicPO music, File file, String format, boolean isScan) {
		String title = null;
		String artist = null;
		// If setDataSource fails, for example on an unreadable or unsupported file, title and
		// artist stay null. The retriever is released either way.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getPath());
			title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		} catch (Exception e) {
			LogUtil.Verbose(TAG, "getIp3v2Info:" + e.getMessage());
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (isScan || TextUtils.isEmpty(music.getMusicName())) {
			String name = file.getName();
			if (name.toLowerCase().endsWith("." + format)) {
				// For "Song.Mp3" with format "mp3", the cut is 8 - 3 - 1 = 4 characters, which
				// keeps "Song".
				name = name.substring(0, name.length() - format.length() - 1);
			}
			music.setMusicName(TextUtils.isEmpty(title) ? name : title);
		}
		// A missing artist tag never clears an existing author, even on a scan.
		if (!TextUtils.isEmpty(artist) && (isScan || TextUtils.isEmpty(music.getAuthorName()))) {
			music.setAuthorName(artist);
		}
		// The size is always refreshed from the file; File.length gives 0 for a file that does not
		// exist.
		music.setSize(file.length());
	}
}
