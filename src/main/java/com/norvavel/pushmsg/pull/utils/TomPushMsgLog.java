/*
 * Static logging wrappers over android.util.Log that drop every message unless isdebugable is
 * true; the flag starts false and is package-private.
 */
package com.norvavel.pushmsg.pull.utils;

import android.util.Log;

public class TomPushMsgLog {

	static boolean isdebugable = false;
	static String TAG = "TOMPUSHMSG-SDK";


	
	public static void d(String msg){
		if(isdebugable){
			Log.d(TAG, msg);
		}
	}
	public static void d(String tag,String msg){
		if(isdebugable){
			Log.d(tag, msg);
		}
	}
	
	public static void e(String tag,String msg){
		if(isdebugable){
			Log.e(tag,msg);
		}
	}
	public static void e(String msg){
		if(isdebugable){
			Log.e(TAG,msg);
		}
	}
}
