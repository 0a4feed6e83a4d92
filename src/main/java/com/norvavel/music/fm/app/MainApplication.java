/*
 * Process-wide application object that sets up the image loader and crash handler, uploads any
 * saved crash files, and holds device details, screen size, the main activity and the play-list
 * jump state in static or instance fields for the rest of the app. onCreate runs first and stores
 * the instance; initPhoneInfo, getDeviceID and setDeviceID then depend on that instance. Device
 * IDs are built from telephony, Wi-Fi and Android ID values, hashed, and persisted in
 * SharedPreferences named after the package. Play-list state moves through a pending pair and a
 * committed pair, and only the committed pair is saved to preferences.
 */
package com.norvavel.music.fm.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.Main;
import com.norvavel.music.fm.apperror.CrashHandler;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.UpdateDate;
import com.norvavel.music.fm.util.DIdUtil;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.ToolUnits;
import com.norvavel.music.fm.util.Utils;

import java.io.File;

public class MainApplication extends Application {
	
	public static final String SYSTEM = "Android";
	public static final String FIRM = "TOM";
	/**
	 * Starts at "test01" and is replaced in onCreate by the manifest meta-data "channel" value.
	 */
	public static String CHANNEL = "test01";
	private static final String tag = "MainApplication";
	private static String version;
	private static String ua;
	private static String imsi;// 移动用户识别号
	private static String phone;
	private static String resolution;// 分辨率
	private static MainApplication instance;
	/**
	 * Set by the main activity through setMain; sendError and showInfo cast it to
	 * ImpShowErrorToast.
	 */
	private static Main main;
	private static Activity loading;
	private static String gameAppua;
	private static String deviceID;
	private static String oldDeviceID;
	private static String province;
	private static int screenWidth;
	private static int screenHeight;
	private String TAG = "MainApplication";
	private UpdateDate updateDate;
	private long lastTimeMillis = 0;
	
	/**
	 * The value -1 marks the index as not yet loaded, so the getter reads it from preferences.
	 */
	private int mJumpPlayListIndex = -1;
	private int mPreJumpPlayListIndex = -1;
	
	/**
	 * 播放列表或者从音效跳进来的时候
	 */
	private Intent mJumpPlayListIntent;
	/**
	 * 控制播放暂停等相关操作之后临时缓存
	 */
	private Intent mPreJumpPlayListIntent;
	
	/**
	 * 本次播放总共积分
	 */
	private int totalJf;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.Verbose(getClass().getSimpleName(), "onCreate");

		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// String.valueOf turns a missing key into the text "null" rather than a null
				// reference.
				CHANNEL = String.valueOf(appInfo.metaData.get("channel"));
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Must be stored before anything calls getInstance, including generateDeviceId through
		// initPhoneInfo or getDeviceID.
		instance = this;
		initImageLoader(getApplicationContext());

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// Runs after the crash handler is set up, so files it saved in earlier runs can be sent.
		manageExceptionInfo();
	}

	/**
	 * 获取版本等信息
	 */
	public static void initPhoneInfo(Context context) {
		// The device ID is generated first because gameAppua below embeds deviceID. A null context
		// leaves every field unchanged.
		if (context != null) {
			getInstance().generateDeviceId();
			try {
				version = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
				LogUtil.Verbose(tag, "version:" + version);
			} catch (Exception e) {
				e.printStackTrace();
			}

			DisplayMetrics localDisplayMetrics = new DisplayMetrics();

			// Only works when context is an Activity; otherwise the cast throws, the exception is
			// caught, and screen width and height stay 0.
			try {
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(localDisplayMetrics);
				screenWidth = localDisplayMetrics.widthPixels;
				screenHeight = localDisplayMetrics.heightPixels;
				ua = Build.MODEL + "-" + localDisplayMetrics.widthPixels + "x"
						+ localDisplayMetrics.heightPixels;
				resolution = localDisplayMetrics.widthPixels + "x"
						+ localDisplayMetrics.heightPixels;
				LogUtil.Verbose(tag, "ua:" + ua);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				imsi = telephonyManager.getSubscriberId();
				phone = telephonyManager.getLine1Number();
				String imei = telephonyManager.getDeviceId();
				LogUtil.Verbose(tag, "imsi:" + imsi);
				LogUtil.Verbose(tag, "phone:" + phone);
				LogUtil.Verbose(tag, "imei:" + imei);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String androidId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
				LogUtil.Verbose(tag, "androidId:" + androidId);

				// With a 1080x1920 screen this gives
				// "Platform:Android,SDK_INT:7,DeviceID:<id>,RX:1080,RY:1920". The SDK value is the
				// literal 7, not the device's API level.
				gameAppua = "Platform:"
						+ SYSTEM
						+ ","
						+ "SDK_INT:"
						+ 7
						+ ","
						+ "DeviceID:"
						+ deviceID
						+ ","
						+ "RX:"
						+ localDisplayMetrics.widthPixels
						+ ","
						+ "RY:"
						+ localDisplayMetrics.heightPixels;
				LogUtil.Verbose(tag, "gameAppua:" + gameAppua);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void initImageLoader(Context context) {
		// One eighth of the heap limit; a 64 MB heap gives an 8 MB bitmap cache.
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		MemoryCacheAware<String, Bitmap> memoryCache;
		// API level 9 and above uses LruMemoryCache, and older levels use LRULimitedMemoryCache
		// with the same size limit.
		if (Build.VERSION.SDK_INT >= 9) {
			memoryCache = new LruMemoryCache(memCacheSize);
		} else {
			memoryCache = new LRULimitedMemoryCache(memCacheSize);
		}

		// Priority NORM_PRIORITY - 2 is 3, so image threads run below normal. LIFO loads the
		// newest requests first, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(memoryCache)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging().build();

		ImageLoader.getInstance().init(config);
	}

	public static void sendError(int ecode) {
		try {
			// Any exception, including one from the cast, is caught and printed.
			if (main != null) {
				((ImpShowErrorToast) main).showErrorToast(ecode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * There is no null check on main here, so an unset main ends in a caught exception and nothing
	 * is shown.
	 */
	public static void showInfo(String info) {
		try {
			((ImpShowErrorToast) main).showInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends each file in the error folder to the upload_error_info URL with type=error, one file
	 * at a time.
	 */
	private class uploadErrorInfoThread extends Thread {

		public uploadErrorInfoThread() {

		}

		@Override
		public void run() {
			super.run();
			String url = getString(R.string.upload_error_info) + "?type=error";
			File fileList = new File(ShareData.ERROR_INFO_PATH);
			File[] files = fileList.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					String filePath = files[i].getAbsolutePath();
					try {
						boolean isUpload = NetWorkTool.uploadFile(url,
								filePath, 2 * 1024);
						// Only uploaded files are deleted, so failed ones stay and are retried on
						// a later start.
						if (isUpload) {
							LogUtil.Verbose("uploadErrorInfo", "" + isUpload);
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void manageExceptionInfo() {
		// Reads the connection flag as it stands at onCreate. The thread starts only when the
		// error folder exists and has at least one file.
		if (NetWorkTool.isConnect) {
			if (Utils.isDirectoryExist(ShareData.ERROR_INFO_PATH)) {
				File fileList = new File(ShareData.ERROR_INFO_PATH);
				File[] files = fileList.listFiles();
				if (files != null && files.length > 0) {
					new uploadErrorInfoThread().start();
				}
			}
		}
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static String getUa() {
		return ua;
	}

	public static String getImsi() {
		return imsi;
	}

	public static String getPhone() {
		return phone;
	}

	public static String getResolution() {
		return resolution;
	}
	
	public static String getGameAppUa() {
		return gameAppua;
	}

	public static String getDeviceID() {
		// The ID is built on demand if empty; this needs onCreate to have stored the instance.
		if(Utils.isEmpty(deviceID)){
			setDeviceID();
		}
		return deviceID;
	}
	
	public static void setDeviceID() {
		getInstance().generateDeviceId();
	}

	public static String getOldDeviceID() {
		return oldDeviceID;
	}

	public static void setOldDeviceID(String deviceID) {
		oldDeviceID = deviceID;
	}

	public static String getVersion() {
		return version;
	}

	public static Main getMain() {
		return main;
	}

	public static Activity getLoading() {
		return loading;
	}

	public static void setMain(Main m) {
		main = m;
	}

	public static void setLoading(Activity l) {
		loading = l;
	}

	/**
	 * 生成设备唯一标识
	 * 
	 */
	public void generateDeviceId() {
		// Two IDs are built. The older one hashes IMEI, IMSI and Wi-Fi MAC. The newer one hashes
		// IMEI, IMSI and Android ID, then appends one flag per source, where 1 means present and 0
		// means missing.
		try {
			SharedPreferences prefs = getSharedPreferences(getPackageName(),
					MODE_PRIVATE);
			String id = prefs.getString("deviceId", null);

			String oldId = prefs.getString("oldDeviceId", null);

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// With all sources present, both flag builders end as "111": two flags from IMEI and
			// IMSI, then one from MAC or Android ID.
			StringBuilder sbFlag_Old = new StringBuilder("");
			StringBuilder sbFlag_New = new StringBuilder("");
			StringBuilder oldSb = new StringBuilder("");
			StringBuilder sb = new StringBuilder("");
			// ----IMEI start the old method
			getIMEI(telephonyManager, oldSb, sbFlag_Old);
			// ----IMSI start the old method
			getIMSI(telephonyManager, oldSb, sbFlag_Old);
			// the newer method
			sbFlag_New.append(sbFlag_Old.toString());
			// The IMEI/IMSI prefix is copied before the MAC is appended, so sb and oldSb share it.
			sb.append(oldSb.toString());
			// ----Mac Address
			getMacAddress(oldSb, sbFlag_Old);
			// Android ID goes only into the new string, and the MAC only into the old one.
			getAndroidId(sb, sbFlag_New);

			LogUtil.Verbose(TAG, "oldSb:" + oldSb.toString());
			LogUtil.Verbose(TAG, "sb:" + sb.toString());
			// The new ID stored under "deviceId" is the hash followed by its flags, for example
			// "<md5>111".
			String idOrig = ToolUnits.md5(oldSb.toString(), true);
			id = ToolUnits.md5(sb.toString(), true)
					+ sbFlag_New.toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("deviceId", id);
			editor.putString("oldDeviceId", idOrig);
			editor.commit();
			// The static oldDeviceID receives the new-format id, while deviceID comes from DIdUtil
			// instead of these hashes.
			oldDeviceID = id;
			deviceID = DIdUtil.getInstance(getApplicationContext()).getDId();

			LogUtil.Verbose(TAG, "deviceID:" + deviceID);
			LogUtil.Verbose(TAG, "oldDeviceID:" + oldDeviceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure or empty result appends "-1" and flag "0", so the string always gets one
	 * segment.
	 */
	public void getAndroidId(StringBuilder sb, StringBuilder flag) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(MainApplication.this
					.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(androidId)) {
			sb.append(androidId);
			flag.append("1");
		} else {
			sb.append("-1");
			flag.append("0");
		}
	}

	/**
	 * Same pattern as getAndroidId, but no separator comma is appended in either case.
	 */
	public void getMacAddress(StringBuilder sb, StringBuilder flag) {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String macAddres = "";
		try {
			macAddres = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(macAddres)) {
			sb.append(macAddres);
			flag.append("1");
		} else {
			sb.append("-1");
			flag.append("0");
		}
	}

	public void getIMEI(TelephonyManager telephonyManager, StringBuilder sb,
			StringBuilder flag) {
		if (!TextUtils.isEmpty(telephonyManager.getDeviceId())) {
			// An IMEI made only of zeros, such as "000000000000000", becomes empty after replace
			// and appends "-1,-1,emulator". The flag is still "1".
			if (telephonyManager.getDeviceId().replace("0", "").equals("")) {
				sb.append("-1,-1,emulator");
			} else {
				sb.append(telephonyManager.getDeviceId()).append(",");
			}
			flag.append("1");
		} else {
			sb.append("-1,");
			flag.append("0");
		}
	}

	public void getIMSI(TelephonyManager telephonyManager, StringBuilder sb,
			StringBuilder flag) {
		// Appends the IMSI with a trailing comma, or "-1," with flag "0" when it is missing.
		if (!TextUtils.isEmpty(telephonyManager.getSubscriberId())) {
			sb.append(telephonyManager.getSubscriberId()).append(",");
			flag.append("1");
		} else {
			sb.append("-1,");
			flag.append("0");
		}
	}

	public void setLastTimeMillis(long lastTimeMillis) {
		this.lastTimeMillis = lastTimeMillis;
	}

	public long getLastTimeMillis() {
		return this.lastTimeMillis;
	}
	
	public UpdateDate getUpdateDate() {
		// Created lazily from the main activity's context, so setMain must have been called first.
		if(updateDate == null){
			updateDate = new UpdateDate(getMain().getApplicationContext());
		}
		return updateDate;
	}
	
	public static String getProvince() {
		return province;
	}

	public static void setProvince(String province) {
		MainApplication.province = province;
	}
	
	public int getmJumpPlayListIndex() {
		// Loaded from preferences only while the value is still the sentinel -1.
		if(mJumpPlayListIndex == -1){
			mJumpPlayListIndex = Utils.getSharePreInt(getApplicationContext(), ShareData.SP_PLAY_LIST_INDEX);
		}
		return mJumpPlayListIndex;
	}

	public Intent getmJumpPlayListIntent() {
		if(mJumpPlayListIntent == null){
			mJumpPlayListIntent = Utils.getSPIntent(getApplicationContext(), ShareData.SP_PLAY_LIST_INTENT);
		}
		return mJumpPlayListIntent;
	}

	/**
	 * Holds a pending pair that takes effect only when setJumpPlayListAndIntent is called
	 * afterwards.
	 */
	public void setPreJumpPlayListAndIntent(int index, Intent intent) {
		mPreJumpPlayListIndex = index;
		mPreJumpPlayListIntent = intent;
	}
	
	public void setJumpPlayListAndIntent() {
		// Nothing happens while no pending intent is set. Otherwise the pair is committed in
		// memory and both parts are saved, so the getters can restore them later.
		if(mPreJumpPlayListIntent != null){
			mJumpPlayListIndex = mPreJumpPlayListIndex;
			mJumpPlayListIntent = mPreJumpPlayListIntent;
			Utils.putSPIntent(getApplicationContext(), ShareData.SP_PLAY_LIST_INTENT, mJumpPlayListIntent);
			Utils.setSharePreInt(getApplicationContext(), ShareData.SP_PLAY_LIST_INDEX, mJumpPlayListIndex);
		}
	}
	
	public int getTotalJf(){
		return totalJf;
	}
	
	public void setTotalJf(int totalJf){
		this.totalJf = totalJf;
	}
	
}
