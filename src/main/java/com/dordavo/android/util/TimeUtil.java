/*
 * Formats times for display. parseTime turns a duration in milliseconds into "mm:ss" by integer
 * division, and parseDate renders an epoch time as a full local date and time.
 */
package com.dordavo.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	public static String parseTime(int numMilliseconds){
		String strMinute = "00";
		String strSecond = "00";
		String strTime = strMinute + ":" + strSecond;
		
		// 计算秒数
		int numSeconds = numMilliseconds / 1000;
		// Durations under one second, and negative ones, stay "00:00". Minutes never roll into
		// hours: 125000 gives "02:05", and 3725000 gives "62:05".
		if(numSeconds > 0){
			// 秒数
			int numSecond = numSeconds % 60;
			
			if(numSecond >= 0 && numSecond <= 9){
				strSecond = "0" + numSecond;
			}
			else if(numSecond >= 10){
				strSecond =  "" + numSecond;
			}
			
			// 分钟
			int numMinute = numSeconds / 60;
			if(numMinute >= 0 && numMinute <= 9){
				strMinute = "0" + numMinute;
			}
			else if(numMinute >= 10){
				strMinute = "" + numMinute;
			}
			
			strTime = strMinute + ":" + strSecond;
		}
		
		return strTime;
	}
	
	public static String parseDate(Long numMilliseconds){
		// A new formatter is built on each call and uses the default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(numMilliseconds));
	}
}
