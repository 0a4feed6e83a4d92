/*
 * Static helpers with no shared state: checking and building path and URL strings, producing the
 * next local song id, querying the SIM through TelephonyManager, reading the app version name,
 * opening a URL in a viewer, sending an SMS, escaping text for SQLite and clipping long strings.
 * Most methods that call into the system catch their exceptions and return a default such as null,
 * false or "", so callers must check the returned value instead of expecting an exception.
 */
package com.dordavo.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norvavel.music.fm.util.LogUtil;

import java.net.URLEncoder;

public class ToolUnits {

	private static final String tag = "ToolUnits";
	/**
	 * 检查指定资源地址是否是本地资源
	 * 
	 * @param strPath
	 * @return
	 */
	public static boolean isLocalResByPath(String strPath) {
		boolean flag = false;
		// Null, empty or the literal text "null" counts as not local; otherwise any path
		// containing "http:" or "https:" anywhere is remote and everything else is local.
		if(!TextUtils.isEmpty(strPath) && !strPath.equals("null")){
			if(strPath.indexOf("http:")>=0 || strPath.indexOf("https:")>=0){
				flag = false;
			}else{
				flag = true;
			}
		}else{
			flag = false;
		}
		return flag;
	}
	
	/** 向已有的url中设置一个新的参数 */
	public static String setURLParams(String strOld, String strParamName,Object objValue) {
		// 判断设置参数前的字符
		String strTempFlag;
		// The query separator depends on whether a '?' exists yet: ("a/b", "id", 5) gives
		// "a/b?id=5", while "a/b?x=1" gives "a/b?x=1&id=5". Only the value is URL-encoded, and
		// objValue must not be null because toString is called on it.
		if (strOld.indexOf('?') == -1) {
			strTempFlag = "?";
		} else {
			strTempFlag = "&";
		}
		strOld = strOld + strTempFlag;
		
		strOld = strOld + strParamName + "=" + URLEncoder.encode(objValue.toString());
		return strOld;
	}
	
	/*
	 * 根据现有的本地歌曲ID，获取下一首可靠歌曲Id
	 */
	public static String addLocalMusicId(String strOldId){
		String strReturnId;
		if(strOldId==null||strOldId.equals(""))
			strReturnId = "c000001";
		else{
			// The first two characters are skipped and the rest is parsed as an int; for example
			// "c000041" parses "00041" to 41, which becomes 42. A non-numeric tail throws
			// NumberFormatException, which is not caught here.
			int oldId = Integer.parseInt(strOldId.substring(2, strOldId.length()));	
			oldId++;
			// Zero padding keeps six digits after the 'c', so 42 becomes "c000042"; a value of
			// 1000000 or more restarts at "c000001".
			if(oldId < 10 )
				strReturnId = "c00000" + oldId;
			else if(oldId < 100 )
				strReturnId = "c0000" + oldId;
			else if(oldId < 1000 )
				strReturnId = "c000" + oldId;
			else if(oldId < 10000 )
				strReturnId = "c00" + oldId;
			else if(oldId < 100000 )
				strReturnId = "c0" + oldId;
			else if(oldId < 1000000 )
				strReturnId = "c" + oldId;
			else strReturnId = "c000001";
		}
		return strReturnId;
	}
	
	/**
	 * 获取本地SIM卡的IMSI
	 * @param context
	 * @return
	 */
	public static String getMobileIMSI(Context context) {
		String IMSI = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing phone-state permission, is logged, and the method
			// then returns null, as it also does when there is no telephony service.
			if (tm != null) IMSI = tm.getSubscriberId();
		} catch (Exception e) {
			LogUtil.Verbose("ToolUnits", "getMobileIMSI err:" + e.getMessage());
		} 
		return IMSI;
	}

	/** 当前手机是否有SIM卡 */
	public static boolean hasSIMCard(Context context) {
		boolean isFlag = false;
		TelephonyManager tm;
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts as having a card, so absent, locked or unknown states
			// all give false, as does any exception.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				isFlag = true;
			} else {
				isFlag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFlag;
	}
	
	/**
	 * 获取应用程序版本名称Android:versionName
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context)
	{
		String strVersionCode="";
		try
		{
			PackageManager packMgr = context.getPackageManager();
			PackageInfo packInfo = packMgr.getPackageInfo(context.getPackageName(), 0);
			// String.valueOf turns a null versionName into the text "null", while a failed package
			// lookup leaves the "" default.
			strVersionCode = String.valueOf(packInfo.versionName);
		}
		catch (Exception e)
		{
			LogUtil.Error("ToolUnits", "getAppVersionCode:" + e.getMessage());
		}
		return strVersionCode;
	}
	
	
	/**
	 * 跳出访问指定URL的对话框，让用户自行选择打开方式
	 * 
	 * @param context
	 * @param url
	 */
	public static void openUrl(Context context,String url) {
		try{
			if(url!=null&&!url.equals("")){
				if(url.toLowerCase().indexOf("http://")<0 && url.toLowerCase().indexOf("https://")<0)
					url="http://"+url;
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		}catch(Exception e){
			LogUtil.Verbose("ToolUnits", "openUrl err:" +e.getMessage());
		}
	}
	
	/**
	 * 根据Url获取文件扩展名，如果没有则返回默认的文件名
	 * @param strUrl
	 * @param strDefaultTypeName
	 * @return
	 */
	public static String getExtNameByUrl(String strUrl,String strDefaultTypeName){
		String strTypeName = strDefaultTypeName;
		try{
			if(strUrl!=null&&!strUrl.equals("")){
				// The extension runs from the last dot to the end and includes the dot, so
				// ".../song.mp3" gives ".mp3". If there is no dot, or the dot is at index 0, the
				// default is kept.
				int iType = strUrl.lastIndexOf(".");
				if(iType>0)
				strTypeName = strUrl.substring(iType, strUrl.length());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return strTypeName;
	}
	
	/**
	 * Returns true only when both strings are non-empty and sendTextMessage did not throw. No sent
	 * or delivery intents are passed, so true does not confirm delivery.
	 */
	public static boolean sendSmsMsg(Context context,String strPhone,String strMsg){
		boolean blnFlag = false;
		SmsManager smsMgr ;
		if(strMsg!=null&&!strMsg.equals("")){
			if(strPhone!=null&&!strPhone.equals("")){
			smsMgr = SmsManager.getDefault();
				try {
					smsMgr.sendTextMessage(strPhone.trim(), null, strMsg.trim(), null, null);
					blnFlag = true;
					LogUtil.Verbose("SmsSending", "Send success, phone:"+ strPhone + ", message:" + strMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return blnFlag;
	}
	
	/**
	 * 设置参数的字符串值，避免由于SQLite语句含有特殊字符而引起不支持的异常
	 * @return 处理后的参数值
	 */
	public static String stringToSqlLite(String param){
		String paramSql = "";
		if(param == null)	return "";
		// Doubling each single quote lets the text sit inside a single-quoted SQL literal:
		// "O'Neil" becomes "O''Neil".
		paramSql=param.replace("'", "''");
		return paramSql;
	}
	
	/**
	 * 手势移动最低X轴距离
	 */
	public static final float FLING_MIN_DISTANCE = 20;

	
	/**
	 * 判断字符串是否超长，如果超长则用"..."代替
	 * @param strOrigin
	 * @param iMaxCount
	 * @return 返回原字符串或修改后的字符串
	 */
	public static String strClipped(String strOrigin,int iMaxCount){
		String strReturn = strOrigin;
		int iStrLength = strOrigin.length();
		// A clipped result is exactly iMaxCount characters long: "abcdefghij" with 8 gives
		// "abcde...". iMaxCount must be at least 3 whenever clipping happens.
		if(iStrLength>iMaxCount)
			strReturn = strOrigin.substring(0, iMaxCount-3)+"...";
		return strReturn;
	}
}
