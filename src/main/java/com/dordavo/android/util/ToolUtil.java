package com.dordavo.android.util;

public class ToolUtil {
	
	/**
	 * 将ms时间转化为String格式的mm:ss
	 * @param numMilliseconds
	 * @return
	 */
	public static String formatMillisecond(int numMilliseconds){
		String strTime = "00:00";
		// Integer division drops the partial second, so anything under 1000 ms, or negative, stays
		// "00:00". 125000 ms gives "02:05", and minutes are not capped: 6000000 ms gives "100:00".
		int numSeconds = numMilliseconds / 1000;
		if(numSeconds>0){
			int numSecond = numSeconds % 60;
			String strSecond;
			if(numSecond>=0&&numSecond<=9)
				strSecond = "0"+numSecond;
			else if(numSecond>=10)
				strSecond = ""+numSecond;
			else strSecond = "00";
			int numMinute = numSeconds / 60;
			String strMinute;
			if(numMinute>=0&&numMinute<=9)
				strMinute = "0"+numMinute;
			else if(numMinute>=10)
				strMinute = ""+numMinute;
			else strMinute = "00";
			strTime = strMinute+":"+strSecond;
		}
		return strTime;
	}
	
	/**
	 * 根据文件路径获得扩展名
	 * 
	 * @param path
	 *            文件路径
	 * @return 扩展名
	 */
	public static String getExtension(String path) {
		String extension = "";
		try {
			// With no dot, lastIndexOf returns -1 and substring(-1) throws; that exception, like a
			// null path, is swallowed and "" is returned.
			int endDotIndex = path.lastIndexOf(".");
			extension = path.substring(endDotIndex);
		} catch (Exception e) {
		}
		return extension;
	}
	
	/**
	 * 判断是否以http开头
	 * @param url
	 * @return
	 */
	public static boolean isStartWithHttp(String url) {
		boolean flag = false;
		try {
			flag = url.toLowerCase().startsWith("http://");
		} catch (Exception e) {
		}
		return flag;
	}
}
