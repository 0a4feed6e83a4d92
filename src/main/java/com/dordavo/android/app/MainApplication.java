/*
 * Holds process-wide state in static fields so any class can read or set it without an instance:
 * the current player state, song, duration and play mode, the main and loading screens, the
 * province, and device details. initPhoneInfo fills the version, model-and-screen string,
 * resolution, IMSI and phone number from a context, and those getters return null until it has
 * run. sendError and showInfo pass messages to the registered Main screen, so setMain must be
 * called first for either to show anything.
 */
package com.dordavo.android.app;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dordavo.android.act.Main;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;

public class MainApplication extends Application {
	
	public static final String FIRM = "TOM";
	public static final String CHANNEL = "lsj051";
	public static final String SYSTEM = "Android";
	
	private static final String tag = "MainApplication";
	
	private static TabActivity musicBoxTabHostAct = null; //音乐盒页面
	private static TabActivity billShowTabHostAct = null; //账单秀页面
	
	private static String province;

	private static int playerState = -1;
	
	private static String version;
	private static String ua;
	private static String imsi;
	private static String phone;
	private static String resolution;
	private static MusicPO musicPO = null;
	private static int duration = 0; // 歌曲的总长度
	private static int playMode = 0;  //播放模式

	private static Activity loading;
	private static Main main;

	public static String getResolution() {
		return resolution;
	}

	public static Main getMain() {
		return main;
	}

	public static void setMain(Main main) {
		MainApplication.main = main;
	}

	public static int getPlayMode() {
		return playMode;
	}

	public static void setPlayMode(int playMode) {
		MainApplication.playMode = playMode;
	}
	
	public static int getPlayerState() {
		return playerState;
	}

	public static void setPlayerState(int playerState) {
		MainApplication.playerState = playerState;
	}

	public static MusicPO getMusicPO() {
		return musicPO;
	}

	public static void setMusicPO(MusicPO musicPO) {
		MainApplication.musicPO = musicPO;
	}

	public static int getDuration() {
		return duration;
	}

	public static void setDuration(int duration) {
		MainApplication.duration = duration;
	}
	
	public static Activity getLoading() {
		return loading;
	}

	public static void setLoading(Activity loading) {
		MainApplication.loading = loading;
	}

	/**
	 * Does nothing while main is unset; anything the screen throws is printed and swallowed, so
	 * callers never see it.
	 */
	public static void sendError(int what) {
		try {
			if(main!=null){
				main.showErrorToast(what);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When main is unset the call throws inside the try, the exception is printed and the message
	 * is dropped.
	 */
	public static void showInfo(String str) {
		try {
			main.showInfo(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getProvince() {
		return province;
	}

	public static void setProvince(String province) {
		MainApplication.province = province;
	}

	public static String getVersion() {
		return version;
	}
	public static String getUa() {
		return ua;
	}
	/**
	 * 手机识别码
	 */
	public static String getImsi() {
		return imsi;
	}
	/**
	 * 获取手机号
	 */
	public static String getPhone() {
		return phone;
	}
	
	public static void initPhoneInfo(Context context){
		// A null context leaves every field unchanged.
		if ( context !=null){

			// Each of the three lookups has its own try, so a failure in one still lets the others
			// run.
			try {
				PackageInfo pinfo;
				PackageManager manager = context.getPackageManager();
				pinfo = manager.getPackageInfo(context.getPackageName(), 0);
				version = pinfo.versionName;
				LogUtil.Verbose(tag, "version:" + version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The cast needs an Activity; any other context throws here and leaves ua and
				// resolution unchanged. For example, a 1080x1920 screen gives resolution
				// "1080x1920" and ua as the model name followed by "-1080x1920".
				DisplayMetrics dm = new DisplayMetrics();
				
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				ua = Build.MODEL + "-" + dm.widthPixels + "x" + dm.heightPixels;
				resolution = dm.widthPixels+"x"+dm.heightPixels;
				LogUtil.Verbose(tag, "ua:" + ua);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Either value can come back null when the device has none, and a missing
				// permission makes these calls throw, which is caught below and leaves imsi and
				// phone unchanged.
				imsi = telephonyManager.getSubscriberId();
				phone = telephonyManager.getLine1Number();
				LogUtil.Verbose(tag, "imsi:" + imsi);
				LogUtil.Verbose(tag, "phone:" + phone);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
