/*
 * Formats time for display: an epoch-millisecond value becomes a full date-time string in the
 * default time zone, and a millisecond duration becomes zero-padded minutes and seconds.
 */
package com.norvavel.music.fm.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换工具类
 * 
 */
public class TimeUtil {
	/**
	 * 将毫秒数转为yyyy-MM-dd HH:mm:ss格式
	 * */
	public static String parseDate(Long millseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(millseconds);
		return sdf.format(date);

	}
	/**
	 * 将毫秒数转为mm:ss
	 * @param time
	 * @return
	 */
	public static String parseTime(int time){
		String result = "00:00";
		// The value is cut to whole seconds, so 125000 ms gives 125 s, which is 2 min 5 s and
		// "02:05"; anything under one second stays "00:00", and minutes never roll over into
		// hours.
		int tempTime = time / 1000;
		if (tempTime > 0) {
			int seconds = tempTime % 60;
			String s;
			if (seconds >= 0 && seconds <= 9) {
				s = "0" + seconds;
			} else if (seconds >= 10) {
				s = "" + seconds;
			} else {
				s = "00";
			}
			int minute = tempTime / 60;
			String m;
			if (minute >= 0 && minute <= 9) {
				m = "0" + minute;
			} else if (minute >= 10) {
				m = "" + minute;
			} else {
				m = "00";
			}
			result = m + ":" + s;
		}
		return result;
	}
}
