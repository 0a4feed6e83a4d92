/*
 * Static helpers shared across the app: device identity through TelephonyManager, the app version
 * from PackageManager, MD5 hex digests, URL and string tweaks, SMS sending and opening a browser.
 * md5(String) also names the image cache files of SyncImageLoader. Most helpers that touch Android
 * services catch exceptions, log them and return null, an empty string or false rather than
 * throwing. addLocalMusicId produces ids made of "c" followed by six digits.
 */
package com.norvavel.music.fm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUnits {
    private static final String tag = "ToolUnits";
    
    public final static float FLING_MIN_DISTANCE = 20;

    public static Boolean CheckTelNo(String tel) {
    	// The whole string must match: 11 digits, a 1 and then 3, 5 or 8, so "13812345678" passes
    	// and "12812345678" fails.
    	String regex = "1[358][0-9]{9}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(tel);
        return m.matches();
    }
    
    public static String GetMobileIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null when the service is missing or the call throws.
            if (tm != null)
                return tm.getDeviceId();
        } catch (Exception e) {
            LogUtil.Verbose(tag, "getMobileIMEI err:" + e.getMessage());
        }
        return null;
    }
    /**
     * 获取下一个le id
     * @param id
     * @return
     */
    public static String addLocalMusicId(String id){
    	String le_id = "";
    	// A null or empty id starts the sequence at "c000001".
    	if(id==null||id.equals("")){
    		return "c" + "000001";
    	}
    	// Everything after the first two characters is parsed: "c000041" gives "00041", which is
    	// 41, is raised to 42 and padded back to six digits as "c000042".
    	int lastId = Integer.parseInt(id.substring(2, id.length()));
    	lastId++;
    	if(lastId<10){
			le_id = "c" + "00000" + (lastId);
		}else if(lastId<100){
			le_id = "c" + "0000" + (lastId);
		}else if(lastId<1000){
			le_id = "c" + "000" + (lastId);
		}else if(lastId<10000){
			le_id = "c" + "00" + (lastId);
		}else if(lastId<100000){
			le_id = "c" + "0" + (lastId);
		}else if(lastId<1000000){
			le_id = "c" + (lastId);
		}else if(lastId>=1000000){
			le_id = "c" + "000001";
		}
    	
    	return le_id;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null".
            versionName = String.valueOf(pi.versionName);
        } catch (Exception e) {
            LogUtil.Error(tag, "getAppVersionCode:" + e.getMessage());
        }
        return versionName;
    }

    public static String getExtNameByUrl(String url, String extName) {
        try {
            if (url == null || url.equals("")) {
                return extName;
            }
            // Keeps the text from the last dot on, so "song.mp3" gives ".mp3"; with no dot, or a
            // dot only at index 0, the given default comes back.
            int index = url.lastIndexOf(".");
            if (index > 0) {
                extName = url.substring(index, url.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extName;
    }

    public static String getMobileIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
                return tm.getSubscriberId();
        } catch (Exception e) {
            LogUtil.Verbose(tag, "getMobileIMSI err:" + e.getMessage());
        }
        return null;
    }

    public static boolean hasSIMCard(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any other SIM state, or an exception while reading it, results in false.
            if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return true;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }

    public static boolean isLocalResByPath(String path) {
        // An empty path or the literal text "null" does not count as local, and neither does a
        // path containing "http:" or "https:" anywhere.
        if (TextUtils.isEmpty(path) || path.equals("null")) {
            return false;
        } else if (path.indexOf("http:") >= 0 || path.indexOf("https:") >= 0){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns 32 lowercase hex characters, or "" when MD5 is not available.
     */
    public static String md5(String strSrc) { 
    	char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'}; 
    	char[] charA;
    	byte[] bA;
    	String s; 
        byte[] strTemp = null;
        MessageDigest md;
    	
        try { 
            md = MessageDigest.getInstance("MD5"); 
        } catch (Exception e) { 
            e.printStackTrace(); 
            return ""; 
        }  
        // 每个字符只取低8位
        charA = strSrc.toCharArray();
        bA = new byte[charA.length];
        for(int i=0; i<charA.length; i++){
        	bA[i] = (byte)charA[i];
        }
        strTemp = md.digest(bA);
        
    	char str[] = new char[strTemp.length * 2]; 
    	for (int i=0,k=0; i<strTemp.length; i++) { 
    	    byte byte0 = strTemp[i]; 
    	    // A byte is sign-extended when it is widened for >>>, so "& 0xf" keeps only the high
    	    // nibble; byte -1 (0xff) gives 'f' and 'f'.
    	    str[k++] = hexDigits[byte0 >>> 4 & 0xf]; 
    	    str[k++] = hexDigits[byte0 & 0xf]; 
    	}
    	s = new String(str); 
    	
    	return s; 
    }

    public static String md5(String str, Boolean shortForm) {
        // This overload hashes str.getBytes() in the platform default charset and returns null for
        // null or empty input.
        if (str == null || TextUtils.isEmpty(str)) {
            return null;
        }
        
        MessageDigest md5 = null;
        byte[] bsTemp = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            bsTemp = md5.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i=0; i<bsTemp.length; i++) {
                int tenVal = bsTemp[i];
                // Negative bytes get 256 added to fall in 0 to 255, and values below 16 get a
                // leading "0", so 10 becomes "0a".
                if (tenVal < 0) {
                    tenVal += 256;
                }
                if (tenVal < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(tenVal));
            }
            if (shortForm) {
                // The short form keeps hex characters 8 to 23, the middle 16 of the 32.
                int begin = 8;
                int end = 24;
                return hexString.toString().substring(begin, end);
            }

            else {
                return hexString.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            if (url == null || url.equals("")) {
                return;
            }
            if (url.toLowerCase().indexOf("http://") < 0 && url.toLowerCase().indexOf("https://") < 0) {
                url = "http://"+url;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.Verbose(tag, "openUrl err:" + e.getMessage());
        }
    }

    public static boolean sendSmsMsg(Context context, String phoneNumber, String msg) {
        if (msg == null || msg.equals("") || phoneNumber == null || phoneNumber.equals("")) {
            return false;
        }

        boolean ret = false;
        SmsManager smsMan = SmsManager.getDefault();
        try {
            // Both values are trimmed, and true means only that sendTextMessage returned without
            // throwing, since no sent or delivery intents are passed.
            smsMan.sendTextMessage(phoneNumber.trim(), null, msg.trim(), null, null);
            ret = true;
            LogUtil.Verbose("SmsSending", "Send success, phone:" + phoneNumber + ", message:" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String setURLParams(String url, String key, Object value) {
        String ret = url;
        // Adds "&" if the URL already has a query: "a?x=1" with key "y" and value 2 gives
        // "a?x=1&y=2"; only the value is URL-encoded.
        ret += (url.indexOf('?') != -1 ? '&' : '?');
        ret += key +"="+ URLEncoder.encode(value.toString());
        return ret;
    }

    public static String strClipped(String str, int len) {
        if (str.length() > len) {
            // The result is exactly len characters long, so "abcdefgh" with len 6 gives "abc...".
            return str.substring(0,len-3)+"...";
        } else {
            return str;
        }
    }

    public static String stringToSqlLite(String str) {
        if (str == null) return "";
        // Doubles single quotes for a SQL string literal, so O'Neil becomes O''Neil.
        return (str.replace("'", "''"));
    }
}
