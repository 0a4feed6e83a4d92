/*
 * Loads timed lyrics for one MusicPO and parses them into a list of Sentence objects sorted by
 * start time. getLycData runs on a background thread. It reads a cached .lrc file named after the
 * music id under ShareData.LRC_ROOT_PATH, or else fetches text from the music's lrc path or from a
 * path queried in getNetLrc, then parses and caches that text and posts a result code to the
 * supplied Handler. Parsing goes through init(String), which calls parseLine for each line, sorts
 * the results and sets end times. An [offset:n] tag is written back to the MusicPO and added to
 * playback time in setTime.
 */
package com.norvavel.music.fm.lrc;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.SearchLRC;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lyric implements Serializable {

	private static final long serialVersionUID = 20071125L;

	private static Logger log = Logger.getLogger(Lyric.class.getName());

	private final String TAG = "Lyric";

	/**
	 * Result codes sent to the Handler by getLycData; the reload codes come from getNetLrc, whose
	 * return value getLycData forwards unchanged.
	 */
	public static final int MSG_GET_LRC_OK = 201;

	public static final int MSG_GET_LRC_FAIL = 202;

	public static final int MSG_RELOAD_LRC = 203;

	public static final int MSG_RELOAD_LRC_OK = 204;

	public static final int MSG_RELOAD_LRC_FAIL = 205;

	public static final int MSG_RELOAD_NO_LRC = 206;

	/**
	 * 刷新lrc view
	 */
	public static final int MSG_REFREASH_LRC_VIEW = 207;

	public static final String DEFAULT_LOCAL = "utf-8";
	/**
	 * Captures the text inside each pair of square brackets without the brackets, using lookbehind
	 * and lookahead, so "[01:02.50]hello" yields "01:02.50".
	 */
	private static final Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");

	/**
	 * Transient, so it is not serialized and is null in a deserialized instance.
	 */
	private transient MusicPO music;
	
	/**
	 * Parsed sentences, sorted by start time once init finishes; getList hands out this same list
	 * object.
	 */
	private List<Sentence> list = new ArrayList<Sentence>();

	/**
	 * Playback position plus offset in milliseconds, set by setTime and returned by getTime.
	 */
	private long tempTime;
	/** Playing time */
	private long time;
	private int currentIndex;
	/**
	 * Milliseconds added to playback time; it starts from the MusicPO, and an offset tag replaces
	 * it only while it is still zero.
	 */
	private int offset;
	private int width;
	private int height;
	
	private boolean enabled = true;

	/**
	 * While true, setTime ignores new positions; toggled by startMove and stopMove.
	 */
	private boolean isMoving;
	private long during = Integer.MAX_VALUE;

	private Handler handler;
	
	private Context context;
	
	/**
	 * True from the start of getLycData until just before its result message is sent.
	 */
	private boolean isLoadingLrc = false;
	
	/**
	 * 歌词文件
	 */
	private transient File file;
	
	public Lyric(MusicPO po,Handler handler,Context context) {
		this.offset = po.getOffset();
		this.music = po;
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Clamps tempTime into the range 0..during.
	 */
	private void checkTempTime() {
		if (tempTime < 0) {
			tempTime = 0;
		} else if (tempTime > during) {
			tempTime = during;
		}
	}

	/**
	 * 获取标准lrc 文件名称
	 * 
	 * @param po
	 * @return
	 */
	private String getLrcFileName(MusicPO po) {
		// Cache file name is the music id plus ".lrc", so id 42 gives "42.lrc"; a null po gives
		// null.
		if (po != null) {
			return po.getMusicId() + ".lrc";
		}
		return null;
	}

	/**
	 * Takes the .lrc files in directory f (extension compared case-insensitively) and returns the
	 * first whose name before the last dot equals the music's FM name, tried exactly and then
	 * ignoring case.
	 */
	private File getMathedLyricFile(File f, MusicPO po) {
		File[] fs = f.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (!pathname.getName().toLowerCase().endsWith(".lrc")) {
					return false;
				}
				return true;
			}
		});
		for (File file : fs) {
			if (matchAll(po, file)) {
				return file;
			} else if (matchSongName(po, file)) {
				return file;
			}
		}
		return null;
	}

	
	/**
	 * 初始化
	 * 
	 * @param lyric
	 */
	@SuppressWarnings("unchecked")
	private void init(String lyric) {
		// Clearing first means blank input leaves the list empty.
		list.clear();
		if (lyric == null || lyric.trim().equals("")) {
			return;
		}

		try {
			BufferedReader reader = new BufferedReader(new StringReader(lyric));
			String line = reader.readLine();
			while (line != null) {
				line = line.trim();
				parseLine(line);
				line = reader.readLine();
			}
			reader.close();
			// Sorting by start time lets each sentence take its end time from its successor below.
			Collections.sort(list, new Comparator<Sentence>() {

				@Override
				public int compare(Sentence s0, Sentence s1) {
					return (int) ((s0.getFromTime() - s1.getFromTime()));
				}
			});
			// With no timed line parsed, a single sentence showing the FM name covers the whole
			// time range, so there is always one line to display.
			if(list.size() == 0){
				list.add(new Sentence(this.music.getFmName(), 0, Integer.MAX_VALUE));
				return;
			}
			int len = list.size();
			// Each sentence ends 1 ms before the next one begins, e.g. starts of 1000 and 3500
			// give the first an end of 3499; the last keeps the end it was built with.
			for (int i = 0; i < len; i++) {
				Sentence next = null;
				if ((i + 1) < len) {
					next = list.get(i + 1);
				}
				Sentence sen = list.get(i);
				if (next != null) {
					sen.setToTime(next.getFromTime() - 1);
				}
			}
			// A lone sentence is stretched to Integer.MAX_VALUE so it matches any time.
			if (list.size() == 1) {
				list.get(0).setToTime(Integer.MAX_VALUE);
			} else {
				Sentence last = list.get(list.size() - 1);
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, null, e);
		}
	}
	private boolean matchAll(MusicPO po, File file) {
		return po.getFmName().equals(
				file.getName().substring(0, file.getName().lastIndexOf(".")));
	}

	private boolean matchSongName(MusicPO po, File file) {
		return po.getFmName().equalsIgnoreCase(
				file.getName().substring(0, file.getName().lastIndexOf(".")));
	}
	/**
	 * 解析歌词一行
	 * 
	 * @param line
	 */
	private void parseLine(String line) {
		if(line.equals("")) {
			return;
		}
		// Tags that follow each other directly are collected in matchStrs; once text sits between
		// the previous tag's closing bracket and the next tag, that text becomes a Sentence for
		// every collected tag. For "[00:01.00][00:05.00]hi", the second tag is at 10 and 10 - 0 is
		// not greater than 8 + 2, so both tags are collected and the tail below gives "hi" at 1000
		// and 5000 ms.
		Matcher matcher = pattern.matcher(line);
		List<String> matchStrs = new ArrayList<String>();
		int lastIndex = -1;
		int indexLen = -1;
		while(matcher.find()) {
			String tempStr = matcher.group();
			int nowIndex = line.indexOf("[" + tempStr + "]");
			if(lastIndex != -1 && (nowIndex-lastIndex) > (indexLen+2)) {
				String content = line.substring((lastIndex+indexLen+2),nowIndex);
				for(String str:matchStrs) {
					long t = parseTime(str);
					if (t != -1) {
						list.add(new Sentence(content, t));
					}
				} 
				matchStrs.clear();
			}
			matchStrs.add(tempStr);
			indexLen = tempStr.length();
			lastIndex = nowIndex;
		}
		// Leftover tags take the text after the last tag. Empty text with no offset yet is read as
		// a metadata line, and the first valid offset tag is applied, e.g. "[offset:500]" sets
		// 500.
		if (!matchStrs.isEmpty()) {
			indexLen = indexLen + 2;
			try {
				// The start index is capped at the line length so substring cannot go past the
				// end.
				String content = line.substring(((lastIndex + indexLen) > line.length()) ? line.length() : (lastIndex + indexLen));
				if (content.equals("") && (offset == 0)) {
					for (String str : matchStrs) {
						int os = parseOffset(str);
						if (os != Integer.MAX_VALUE) {
							offset = os;
							this.music.setOffset(offset);
							return;
						}
					}
				} else {
					for (String str : matchStrs) {
						long t = parseTime(str);
						if (t != -1) {
							list.add(new Sentence(content, t));
							System.out.println("content = " + content);
							System.out.println("t = " + t);
						}
					}
				}
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Returns the number after "offset:" (case-insensitive), or Integer.MAX_VALUE as the marker
	 * for "not an offset"; a non-numeric value throws, and parseLine's handler catches it.
	 */
	private int parseOffset(String str) {
		int off = Integer.MAX_VALUE;
		String[] times = str.split("\\:");
		if (times.length == 2) {
			if (times[0].equalsIgnoreCase("offset")) {
				off = Integer.parseInt(times[1]);
				System.err.println("整体的偏移量：" + off);
			}
		}
		return off;
	}


	
	/**
	 * Splits on ':' and '.'. Two parts mean mm:ss, or an offset tag that is taken while offset is
	 * zero and returns -1. Three parts mean mm:ss.xx in hundredths, e.g. "01:02.50" gives 62 *
	 * 1000 + 500 = 62500. Unparsable or out-of-range parts, such as in "ar:name", leave -1.
	 */
	private long parseTime(String time) {
		long t = -1;
		String[] times = time.split("\\:|\\.");
		if(times.length >= 2) {
			if (times.length == 2) {
				try {
					if ((offset == 0) && times[0].equalsIgnoreCase("offset")) {
						offset = Integer.parseInt(times[1]);
						this.music.setOffset(offset);
						System.err.println("整体的偏移量：" + offset);
						return -1;
					}
					int m = Integer.parseInt(times[0]);
					int s = Integer.parseInt(times[1]);
					if (m < 0 || s < 0 || s >= 60) {
						throw new RuntimeException("数字不合法!");
					}
					t = (m * 60 + s) * 1000L;
				} catch (Exception e) {

				}
			} else if(times.length == 3) {
				try {
					int m = Integer.parseInt(times[0]);
					int s = Integer.parseInt(times[1]);
					int ms = Integer.parseInt(times[2]);
					if (m < 0 || s < 0 || s >= 60 || ms < 0 || ms > 99) {
						throw new RuntimeException("数字不合法!");
					}
					t = (m * 60 + s) * 1000L + ms*10;
				} catch (Exception e) {

				}
			}
		}
		return t;
	}

	
	/**
	 * Writes content as UTF-8 to the cache file, deleting any existing file first, and keeps the
	 * file in this.file for getLyricFile; errors are printed, not rethrown.
	 */
	private void saveLyric(String content, MusicPO po) {
		try {
			String lrcFileName = getLrcFileName(po);
			File file = new File(ShareData.LRC_ROOT_PATH + lrcFileName);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (file.exists()) {
				boolean isDelete = file.delete();
				LogUtil.Verbose("0722", "isDelete:" + isDelete);
			}
			this.file = new File(ShareData.LRC_ROOT_PATH + lrcFileName);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(this.file), DEFAULT_LOCAL));
			bw.write(content);
			bw.close();
			LogUtil.Verbose(TAG, "保存完毕,保存在:" + this.file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shifts the offset by amount milliseconds and stores it on the music, taking effect at the
	 * next setTime; skipped when exactly one sentence exists.
	 */
	public void adjustTime(int amount) {
		if (list.size() != 1) {
			offset += amount;
			this.music.setOffset(offset);
		}
	}

	/**
	 * True only when enabled and more than one sentence is loaded.
	 */
	public boolean canMove() {
		if (enabled) {
			return list.size() > 1;
		}
		return enabled;
	}

	public List<Sentence> getList() {
		return list;
	}
	/**
	 * Sources are tried in order: cached file, the music's lrc path, then getNetLrc when the music
	 * state is nonzero; otherwise it fails. Parsing changes list on the worker thread, and any
	 * exception leaves MSG_GET_LRC_FAIL as the message sent.
	 */
	public void getLycData() {
		LogUtil.Verbose(TAG, "getLycData");
		isLoadingLrc = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int msgWhat = MSG_GET_LRC_FAIL;
				if (music != null) {
					try {
						int what = MSG_GET_LRC_OK;
						String fileName = ShareData.LRC_ROOT_PATH
								+ getLrcFileName(music);
						LogUtil.Verbose(TAG, "getLycData fileName:" + fileName);
						File file = new File(fileName);
						// A cache hit reports MSG_GET_LRC_OK even if parsing produced only the
						// placeholder sentence.
						if ((file != null) && file.exists()) {
							init(file);
						} else {
							if(!TextUtils.isEmpty(music.getLrcPath())){
								String result = SearchLRC.fetchLyric(music
										.getLrcPath());
								if (!TextUtils.isEmpty(result)) {
									init(result);
									saveLyric(result, music);
									what = MSG_GET_LRC_OK;
								}else{
									what = MSG_GET_LRC_FAIL;
								}
							}else{
								if(music.getState() != 0){
									what = getNetLrc(music);							
								}else{
									what = MSG_GET_LRC_FAIL;
								}
							}						
						}
						msgWhat = what;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isLoadingLrc = false;
				handler.sendEmptyMessage(msgWhat);
			}
		}).start();
	}


	
	
	/**
	 * 获取歌词文件
	 * @return
	 */
	public File getLyricFile(){
		return this.file;
	}


	
	/**
	 * 联网获取歌词
	 * @param po
	 * @return
	 */
	public int getNetLrc(MusicPO po){
		// Network calls run synchronously here. A failed path query is printed and the lrc path
		// already on po is used. Success returns MSG_RELOAD_LRC_OK, an empty fetch
		// MSG_GET_LRC_FAIL and a missing path MSG_RELOAD_NO_LRC.
		int msgWhat = MSG_GET_LRC_FAIL;
		//根据服务器获取连接地址和类型
		try {
			po.setLrcPath(new Interactive(context).queryMediaPath(
					po.getMusicId()).getLrcPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 读取歌词
		if (po != null && !TextUtils.isEmpty(po.getLrcPath())) {
			String result = SearchLRC.fetchLyric(po.getLrcPath());
			if (!TextUtils.isEmpty(result)) {
				init(result);
				saveLyric(result, po);
				msgWhat = MSG_RELOAD_LRC_OK;
			}else{
				msgWhat = MSG_GET_LRC_FAIL;
			}
		} else {
			msgWhat = MSG_RELOAD_NO_LRC;
		}
		return msgWhat;
	}

	/**
	 * 当前播放器位置
	 * @param timeMs
	 * @return
	 */
	int getNowSentenceIndex(long timeMs) {
		
		// Linear scan for the first sentence whose isInTime accepts timeMs; -1 for an empty list
		// or no match.
		if (list == null || (list != null && list.size() <= 0)) {
			return -1;
		}
		
		LogUtil.Verbose(TAG, "getNowSentenceIndex() size:" + list.size());
		int len = list.size();
		for (int i = 0; i < len; i++) {
			Sentence s = list.get(i);
			if (s.isInTime(timeMs)) {
				return i;
			}
		}

		return -1;
	}

	public long getTime() {
		return tempTime;
	}

	public void init(File file) {
		LogUtil.Verbose(TAG, "load from file,filePath:"+file.getPath());
		BufferedReader reader = null;
		// Reads the whole file as UTF-8, joins lines with "\n" and parses the result; on a read
		// error the previous list is left as it was, since init(String) is never reached.
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), DEFAULT_LOCAL));
			StringBuilder builder = new StringBuilder();
			String line = reader.readLine();
			while (line != null) {
				builder.append(line).append("\n");
				line = reader.readLine();
			}
			LogUtil.Verbose(TAG, "load from file,content:"+builder.toString());
			init(builder.toString());
		} catch (Exception e) {
			log.log(Level.SEVERE, null, e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				log.log(Level.SEVERE, null, e);
			}
		}

	}

	public boolean isLoadingLrc() {
		return isLoadingLrc;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHeight(int height) {
		this.height = height;
	}


	
	public void setLoadingLrc(boolean isLoadingLrc) {
		this.isLoadingLrc = isLoadingLrc;
	}


	
	/**
	 * Stores playback position plus offset, e.g. 10000 with offset 500 gives 10500; ignored while
	 * isMoving.
	 */
	public void setTime(long timeMs) {
		if (!isMoving) {
			this.time = timeMs + offset;
			this.tempTime = this.time;
		}
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void startMove() {
		isMoving = true;
	}

	public void stopMove() {
		isMoving = false;
	}
}
