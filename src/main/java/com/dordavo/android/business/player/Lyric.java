/*
 * Parses lyric text in LRC form from an http URL or a local file into Sentence objects sorted by
 * start time, each given a display span. It then picks a window of sentences around a playback
 * position for display. loadLyric must run before getCurPosSentences or getCurPosString, since
 * those read the list it fills. When the path is empty, reading throws or the text is blank, the
 * list becomes two placeholders: "name - author" and a no-lyrics message.
 */
package com.dordavo.android.business.player;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 利用歌词文件的内容解析为句数组，接着为句数组指定其显示和消失的时间
 * 
 */
public class Lyric {
	/**
	 * Lazily captures the text between each "[" and the next "]", without the brackets;
	 * "[00:12.34][01:02]Hi" yields "00:12.34" and "01:02".
	 */
	private static final Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
	private ArrayList<Sentence> list = new ArrayList<Sentence>();
	private String songname;
	private String author;
	
	public Lyric(){
	
	}
	
	public void  loadLyric(String name,String author,String lrcPath){
		this.songname=name;
		this.author=author;
			try {
				list.clear();
				if(TextUtils.isEmpty(lrcPath)){
					list.add(new Sentence( songname + " - " + this.author,0,Integer.MAX_VALUE));
					list.add(new Sentence("暂无歌词",Integer.MAX_VALUE,Integer.MAX_VALUE));
				}else{
					if (lrcPath.startsWith("http://")) {
						Log.v("Lyric","lrcPath:"+lrcPath);
						URL u = new URL(lrcPath);
						HttpURLConnection conn = (HttpURLConnection) u
								.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setUseCaches(false);
						conn.setRequestMethod("GET");
						conn.setRequestProperty("Charset", "UTF-8");
						conn.connect();
						if (conn.getResponseCode() == 200) {
							Log.v("Lyric","uc.getInputStream()");
							init(conn.getInputStream());
						}
					}else{
						File file=new File(lrcPath);
						init(file);
					}
					
				}
				
			} catch (Exception e) {
				if(list.size()==0){
					list.add(new Sentence( songname + " - " + this.author,0,Integer.MAX_VALUE));
					list.add(new Sentence("暂无歌词",Integer.MAX_VALUE,Integer.MAX_VALUE));
				}
			}
	}
	
	/**
	 * After this the list is empty until loadLyric runs again.
	 */
	public void clear(){
		try {
			songname=null;
			author=null;
			list.clear();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rejoins lines with "\n", so CRLF input becomes LF, using the platform default charset. On
	 * any error it returns "", because contents is assigned only after the whole stream has been
	 * read. The stream is not closed here.
	 */
	public String read(InputStream is)
	{
		String contents = "";
		try 
		{
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		StringBuffer buf = new StringBuffer();
				String text ;
				while((text =br.readLine())!=null) 
				{ 
					buf.append(text);
					buf.append("\n");
					
				} 
				contents = buf.toString();
				
				}
			
		catch (Exception e) 
			{
				e.printStackTrace();
			}
		return contents;
	}
	
	private void init(InputStream inputStream){
		BufferedReader br = null;
		Log.v("Lyric","InputStream");
		try {
			String contents = read(inputStream);
			Log.v("Lyric",contents);
			init(contents);
		} catch (Exception e) {
			if(list.size()==0){
				list.add(new Sentence( songname + " - " + this.author,0,Integer.MAX_VALUE));
				list.add(new Sentence("暂无歌词",Integer.MAX_VALUE,Integer.MAX_VALUE));
			}
		}finally{
			try {
				br.close();
			} catch (Exception e2) {
			}
		}
	}
	
	private void init(File file){
		BufferedReader br = null;
		try {
			String contents = read(new FileInputStream(file));
			Log.v("Lyric",contents);
			init(contents);
		} catch (Exception e) {
			if(list.size()==0){
				list.add(new Sentence( songname + " - " + this.author,0,Integer.MAX_VALUE));
				list.add(new Sentence("暂无歌词",Integer.MAX_VALUE,Integer.MAX_VALUE));
			}
		}finally{
			try {
				br.close();
			} catch (Exception e2) {
			}
		}
	}
	
	private void init(String content) {
		// 1.用正则表达式对歌词文件的每一行进行解 析，放入到一个句数组中
		list.clear();
		// Blank text gives the same two placeholders as an empty path.
		if(content==null||content.trim().equals("")){
			list.add(new Sentence( songname + " - " + this.author,0,Integer.MAX_VALUE));
		    list.add(new Sentence("暂无歌词",Integer.MAX_VALUE,Integer.MAX_VALUE));
			return;
		}
		try 
		{
		BufferedReader br=new BufferedReader(new StringReader(content));	
		String temp = null;
			while ((temp = br.readLine()) != null) {
					
					parseLine(temp.trim());
			}
			
			br.close();
		// 2.给每个句指定它的显示和消失的时间
		// 1）对list按照各句的时间排序
		Collections.sort(list, new Comparator<Sentence>() {
			@Override
			public int compare(Sentence o1, Sentence o2) {
				// Collections.sort is stable, so lines with equal times keep their file order.
				return (int) (o1.getFromTime() - o2.getFromTime());
			}
		});
		// 2）指定各句的结束时间并处理第一句话
		if (list.size() == 0) {
			// The text held no valid time tag, so one sentence showing the song name covers all
			// time.
			list.add(new Sentence(songname, 0,Integer.MAX_VALUE));
			return;
		}
		Sentence first = list.get(0);
		// Inserts a title sentence from 0 up to the first timed line. If that line starts at 12340
		// ms, the loop below ends the title at 12339.
		list.add(0, new Sentence(songname, 0, first.getFromTime()));
		int size = list.size();
		// Each sentence ends 1 ms before the next one starts; starts of 12340 and 15000 give the
		// first an end of 14999.
		for (int i = 0; i < size; i++) {
			Sentence next = null;

			if(i + 1 < size) {//表示有next
				next = list.get(i + 1);
			}
			Sentence now = list.get(i);
			if(next!=null){
				now.setToTime(next.getFromTime() - 1);
			}
		}
		//指定最后一句话结束的时间
		if(list.size()==1){
			list.get(0).setToTime(Integer.MAX_VALUE);
		}else{
			list.get(list.size() - 1).setToTime(Integer.MAX_VALUE);
		}
	   }catch (Exception e) {
		
	}
	}
	
	/**
	 * Returns the first sentence whose span accepts t, or -1 when none does.
	 */
	private int getNowSentenceIndex(long t) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isInTime(t))
				return i;
		}
		return -1;
	}
	
	/**
	 * All tags in a row share the text that follows them: "[00:12][00:30]Hi" adds "Hi" at 12000
	 * and at 30000 ms. Text between tags goes to the tags pending before it; "[00:01]A[00:02]B"
	 * gives "A" at 1000 and "B" at 2000.
	 */
	private void parseLine(String line) {
		if (line.equals("")) { return; }

		Matcher matcher = pattern.matcher(line);
		
		List<String> temp = new ArrayList<String>();
		int lastIndex = -1;
		int lastLength = -1;
		
		while(matcher.find()) {
			String s = matcher.group();
			int index = line.indexOf("[" + s + "]");
			// A gap wider than the previous tag plus its two brackets means text sits between that
			// tag's "]" and this "[". That middle text is not trimmed; only trailing text is.
			if(lastIndex != -1 && index - lastIndex > lastLength + 2) {
				String content = line.substring(lastIndex + lastLength + 2, index);
				for(String str : temp) {
					long t = parseTime(str);
					// Non-time tags such as "[ti:Title]" parse to -1 and are dropped.
					if(t != -1) {
						list.add(new Sentence(content, t));
					}
				}
				temp.clear();
			}
			temp.add(s);
			lastIndex = index;
			lastLength = s.length();
		}
		
		if(!temp.isEmpty()) {
			try {
				int length = lastIndex + lastLength + 2;
				String content = line.substring(length > line.length() ? line.length() : length);

				content=content.trim();
				for(String s : temp) {
					long t = parseTime(s);
					if(t != -1) {
						list.add(new Sentence(content, t));
					}
				}
			} catch(Exception e) {
				
			}
		}
	}

	/**
	 * 把歌词中类似于"02:54.12"这样的时间转化成对应的毫秒
	 * 
	 * @param time
	 *            时间
	 * @return 对应的毫秒
	 */
	private long parseTime(String time) {
		long l = -1;
		// "02:54.12" splits into 2, 54 and 12, giving (120+54)*1000 + 12*10 = 174120 ms; "02:54"
		// gives 174000. The fraction counts as hundredths, so a three-digit fraction such as
		// ".123" fails the 0 to 99 check and returns -1, as does any other shape.
		String[] ss = time.split("\\:|\\.");
		if (ss.length < 2) {
			l = -1;
		} else if (ss.length == 2) {
			try {
				int min = Integer.parseInt(ss[0]);
				int sec = Integer.parseInt(ss[1]);

				if (min < 0 || sec < 0 || sec >= 60)
					throw new RuntimeException("数字不合法!");
				l = (min*60 + sec) * 1000L;
			} catch (Exception e) {

			}
		} else if (ss.length == 3) {
			try {
				int min = Integer.parseInt(ss[0]);
				int sec = Integer.parseInt(ss[1]);
				int mm = Integer.parseInt(ss[2]);
				if (min < 0 || sec < 0 || sec >= 60 || mm < 0 || mm > 99)
					throw new RuntimeException("数字不合法!");
				l = (min*60 + sec) * 1000L + mm*10;
			} catch (Exception e) {

			}
		}
		return l;
	}

	/**
	 * Puts the current sentence at row numRows/2-1 for even counts or (numRows-1)/2 for odd
	 * counts, adds blank rows above it near the start and flags only that sentence as playing. For
	 * 5 rows with curRow 0: two blanks, then sentences 0 to 2. For 4 rows with curRow 5: sentences
	 * 4 to 7.
	 */
	public ArrayList<Sentence> getCurPosSentences(long curPos, int numRows) {
		ArrayList<Sentence> curPosSentences = new ArrayList<Sentence>();
		int curRow = getNowSentenceIndex(curPos);
		if(numRows <= 0) { return null; }
		if(numRows == 1) {
			curPosSentences.add(list.get(curRow));
		} else if(numRows % 2 == 0) { // is even
			int playingRow = numRows / 2 - 1; // 正在播放行，占一个格子
			if(curRow < playingRow) {
				for(int i = 0; i< playingRow -curRow; i++) {
					curPosSentences.add(new Sentence(" "));
				}
				
				// The end is clipped to the list size, so near the end the window can hold fewer
				// than numRows rows.
				int len = numRows / 2 + 1 + curRow;
				if (len > list.size()) {
					len = list.size();
				}
				for(int i = 0 ; i < len; i++) {
					Sentence sent = list.get(i);
					
					if (i == curRow) {
						sent.setIsCurPlaying(true);
					} else {
						sent.setIsCurPlaying(false);
					}
					
					curPosSentences.add(sent);
				}
			} else {
				int len = numRows / 2 + curRow + 1;
				if (len > list.size()) {
					len = list.size();
				}
				for(int i = curRow - playingRow; i < len; i++) {
					Sentence sent = list.get(i);
					
					if (i == curRow) {
						sent.setIsCurPlaying(true);
					} else {
						sent.setIsCurPlaying(false);
					}
					
					curPosSentences.add(sent);
				}
			}
		} else if(numRows % 2 == 1) { // is odd
			int playingRow = (numRows - 1) / 2 - 0; // 正在播放行，占一个格子
			if(curRow < playingRow) {
				for(int i = 0; i < playingRow -curRow; i++) {
					curPosSentences.add(new Sentence(" "));
				}
				
				int len = (numRows-1) / 2 + 1 + curRow;
				if (len > list.size()) {
					len = list.size();
				}
				for(int i = 0; i < len; i++) {
					Sentence sent = list.get(i);
					
					if (i == curRow) {
						sent.setIsCurPlaying(true);
					} else {
						sent.setIsCurPlaying(false);
					}
					
					curPosSentences.add(sent);
				}
			} else {
				int len = (numRows-1) / 2 + curRow + 1;
				if (len > list.size()) {
					len = list.size();
				}
				for(int i = curRow - playingRow; i < len; i++) {
					Sentence sent = list.get(i);

					if (i == curRow) {
						sent.setIsCurPlaying(true);
					} else {
						sent.setIsCurPlaying(false);
					}
					
					curPosSentences.add(sent);
				}
			}
		}
		
		return curPosSentences;
	}
	
	/**
	 * Each sentence becomes one line ending in <br>, and the playing sentence is wrapped in a red
	 * font tag.
	 */
	public String getCurPosString(long curPos, int numRows) {
		String str = "<p>";
		
		for(Sentence s : getCurPosSentences(curPos, numRows)) {
			if (s.getIsCurPlaying()) {
				str += "<font color='#FF0033'>" + s.getContent() + "</font>" + "<br>";
			} else {
				str += s.getContent() + "<br>";
			}
		}
		
		str+="</p>";
		
		return str;
	}
}
