/*
 * Splash screen: on create it records push-message parameters in static fields, starts statistics
 * and app-wide setup, shows a cached loading picture and starts two background jobs, one removing
 * cached music files no longer recorded in the database, another fetching the loading ad list. Two
 * seconds after onStart it opens FirstWelcome on first use or Main otherwise and finishes; onStop
 * cancels that pending step. The picture fetched now is saved under SDCARD_LOADING_PIC_PATH and
 * its name kept in preferences, so it is shown on a later launch, not this one.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.ADInfo;
import com.norvavel.music.fm.po.ADsInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.DIdUtil;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.statistic.Statistic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 启动Loading界面
 */
public class Loading extends Activity {
	private static final String TAG = "Loading";

	private Handler mHandler;

	private ImageView ivLoading;
	
	/**
	 * True when the isNotFirstUse preference is not set yet; chooses FirstWelcome over Main.
	 */
	private Boolean bFisrWelc = false;
	
    public  static boolean isRunning  = false;
    /**
     * Static so other screens can read the push parameters after this activity finishes;
     * overwritten on every onCreate.
     */
    public static String MSG_PARAMS = "";
    public static int MSG_ID = 0;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionsIcon;
	/**
	 * Directory plus the stored picture name; initLoading appends the saved name and the
	 * background task replaces it with the newly chosen one.
	 */
	private String loadingPicPath = SDCARD_LOADING_PIC_PATH;
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()+ "/637fm/music/";
	public static final String SDCARD_LOADING_PIC_PATH = Environment.getExternalStorageDirectory()+ "/637fm/LoadingPic/" ;
	/**
	 * Ad creative URLs: newPicPathList holds those fetched from the server this run,
	 * localPicPathList the saved copy from Utils.loadArray.
	 */
	List<String> localPicPathList = new ArrayList<String>();
	List<String> newPicPathList = new ArrayList<String>();
	private int curPos = 0;
	String newImgPath = "";
	String localImgPath = "";

	private List<String> musicList;
	private List<String> deleteList;
	private List<String> allList;
	private List<MusicPO> dataList;

	private Runnable showHall = new Runnable() {
		@Override
		public void run() {
			LogUtil.Verbose(TAG, "loadingg1:"+System.currentTimeMillis());
			if(bFisrWelc == true){
				Intent intent = new Intent(Loading.this,FirstWelcome.class);
				intent.putExtra("bCanBack", false);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(Loading.this, Main.class);
				startActivity(intent);
			}
			finish();
			LogUtil.Verbose(TAG, "loadingg2:"+System.currentTimeMillis());
		}
	};
	
	private void autoLogin(){
		if(LoginBusiness.isAutoLogin(Loading.this) && !LoginBusiness.isLogin()){
			String accName = LoginBusiness.getLoginUsername(Loading.this);
			String password = LoginBusiness.getLoginPassword(Loading.this);
			try {
				if(!TextUtils.isEmpty(accName) && !TextUtils.isEmpty(password))
					LoginBusiness.loginServer(Loading.this,accName, password);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清理垃圾音乐缓存
	 * @param file
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	private void deleteMusicFromSD() {
		musicList = new ArrayList<String>();
		deleteList = new ArrayList<String>();
		allList = new ArrayList<String>();
		dataList = new ArrayList<MusicPO>();
		// listFiles gives each entry as DOWNLOAD_DIR's path plus the file name, so cached MP3
		// paths in the database must use that same form to be kept.
		File fileList[] = new File(DOWNLOAD_DIR).listFiles();
		dataList = DBUtils.getCacheMusics(this);
		// With no cache records nothing is deleted.
		if (dataList == null) {
			return;
		}
		for (int i = 0; i < dataList.size(); i++) {
			String fileName = dataList.get(i).getMp3Path();
			allList.add(fileName);
		}
		for (int i = 0; i < fileList.length; i++) {
			File mFile = fileList[i];
			String filename = mFile.getPath();
			// Any file whose full path is not the recorded MP3 path of a cached music row is
			// deleted; the kept and deleted path lists are built alongside.
			if (allList.contains(filename)) {
				musicList.add(filename);
			} else {
				deleteList.add(filename);
				deleteFile(mFile);
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init(){
		LogUtil.Verbose("load", "init");
		if(bFisrWelc == true){
			Intent intent = new Intent(Loading.this, FirstWelcome.class);
			intent.putExtra("bCanBack", false);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(Loading.this, Main.class);
			startActivity(intent);
		}
		finish();
	}
	
	private boolean isMusicFile(String url){ 
	    boolean isMusic = false;
	    String end = url.substring(url.lastIndexOf(".") + 1,url.length()).toLowerCase(); 
	    if (end != null && end.equals("music")) 
	        isMusic = true;
	    return isMusic;
	}

	/**
	 * 注册到微信
	 */
	private void regToWX(){
		final IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
		if(api.isWXAppInstalled()){
			api.registerApp("YOUR_WX_APP_ID");
		}
	}
	
	/**
	 * 显示服务条款页面
	 */
	private void showTermOfService(){
		//如果已经使用过，则不再显示
		SharedPreferences sp = getSharedPreferences(this.getString(R.string.app_name),Context.MODE_PRIVATE);
		// A missing key reads as false, so a fresh install gets bFisrWelc true.
		bFisrWelc = !sp.getBoolean("isNotFirstUse", false);
		init();
	}

	public  void initLoading(){
		try {	
			// localImgPath starts as a non-null string and initLoading runs once from onCreate, so
			// the saved picture name is always loaded here.
			if(localImgPath!=null){
				localImgPath = Utils.getSharePreString(Loading.this, ShareData.SP_LOADING_PIC_PATH);
			}
			loadingPicPath = loadingPicPath+localImgPath;
			// If the saved name adds nothing to the directory path, or the file is absent, the
			// bundled loading_bg is shown; missing parent directories are created on the way.
			if(!loadingPicPath.equals(SDCARD_LOADING_PIC_PATH)){
				File mOriginFile = new File(loadingPicPath);
				if (!mOriginFile.getParentFile().exists()){ 
					mOriginFile.getParentFile().mkdirs();
				}
				if(mOriginFile.exists()){
					Bitmap bmp = BitmapFactory.decodeFile(loadingPicPath);
					ivLoading.setImageBitmap(bmp);
				}else{
					ivLoading.setImageResource(R.drawable.loading_bg);
				}
			}else{
				ivLoading.setImageResource(R.drawable.loading_bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.Verbose("loading_here", "initLoading");
		// Both jobs run off the UI thread, and the delayed navigation does not wait for either.
		new GetLoadingUrlAsycTask().execute();
		loadCacheData();
	}

	public void loadCacheData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					deleteMusicFromSD();	
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.Verbose(this.getClass().getSimpleName(), "onCreate");
		MainApplication.setDeviceID();
		MSG_PARAMS = getIntent().getStringExtra("tompushmsgpageparam");
		MSG_ID = getIntent().getIntExtra("tompushmsgpagemsgid", 0);
		LogUtil.Verbose(TAG, "loadingg2:tompushmsgpageparam:"+MSG_PARAMS);
		LogUtil.Verbose(TAG, "loadingg2:tompushmsgpagemsgid:"+MSG_ID);
		Uri uri = getIntent().getData();
		if( uri != null )
		{
			String s = uri.getQueryParameter("msg"); 
			LogUtil.Verbose(TAG, "msg:"+s);
			// A deep-link msg query parameter fills MSG_PARAMS only when the extra is absent,
			// empty or the literal text null.
			if( TextUtils.isEmpty(MSG_PARAMS) || MSG_PARAMS.equals("null") )
			{
				MSG_PARAMS = s;
			}
		}
		Statistic.getInstance(this).init( String.valueOf(MSG_ID));
		//进入页面含义
		Statistic.getInstance(this).startPage(this, "liushengji", this.getClass().getSimpleName(), "", "开始加载页面", LoginBusiness.getTomId());
		//把窗口工厂设置到MainApplication中,
		MainApplication.setLoading(this);
		//初始化手机信息并赋予MainApplication中全局变量
		MainApplication.initPhoneInfo(this);
		setContentView(R.layout.loading);

		ivLoading = (ImageView) findViewById(R.id.iv_loading);
			
		// Stub, empty-URI and failure images are all loading_bg; images are cached in memory and
		// on disc as RGB_565.
		optionsIcon = new DisplayImageOptions.Builder()
    		.cacheInMemory()
    		.showStubImage(R.drawable.loading_bg)          
    		.showImageForEmptyUri(R.drawable.loading_bg)  
    		.showImageOnFail(R.drawable.loading_bg)      
    		.cacheOnDisc()                             
    		.bitmapConfig(Bitmap.Config.RGB_565)               
    		.build();
		mHandler = new Handler();
		regToWX();
		
		//加载一次
		DIdUtil.getInstance(this).getDId();	
		initLoading();	
	}

	@Override
	public void onDestroy() {
		mHandler = null;
		Statistic.getInstance(this).endPage(this);
		super.onDestroy();
		LogUtil.Verbose(this.getClass().getSimpleName(), "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, and Home where it reaches the activity, are consumed so the splash cannot be left
		// before it forwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		LogUtil.Verbose(this.getClass().getSimpleName(), "onPause");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		LogUtil.Verbose(this.getClass().getSimpleName(), "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LogUtil.Verbose(this.getClass().getSimpleName(), "onResume");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		LogUtil.Verbose(this.getClass().getSimpleName(), "onStart");
		super.onStart();
		// Posted on each onStart, so every restart schedules a fresh 2000 ms delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showTermOfService();
			}
		}, 2000);
	}

	@Override
	protected void onStop() {
		LogUtil.Verbose(this.getClass().getSimpleName(), "onStop");
		// Drops the pending delayed step, so a splash hidden within two seconds never opens the
		// next screen by itself; returning through onStart posts it again.
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	/**
	 * Creates the file, opens a stream, writes JPEG at quality 100, then flushes and closes, each
	 * step catching and printing its own exception.
	 */
	public void saveMyBitmap(String currentfilepath, Bitmap mBitmap) {
		File f = new File(currentfilepath);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	class GetLoadingUrlAsycTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the ad info or its list is null, and onPostExecute then downloads
			// nothing.
			String imgUrl = "";
			ADsInfo adsInfo = new Interactive(Loading.this).getADsInfo(ShareData.LOADING_AD_PID);
			if(adsInfo!=null&&adsInfo.getList()!=null){
				for(int i=0;i<adsInfo.getList().size();i++){
					newPicPathList.add(adsInfo.getList().get(i).getCreative());
				}
				localPicPathList = Utils.loadArray(Loading.this, localPicPathList);
				// The saved list is replaced only when the fetched list differs in content or
				// order, since List.equals compares element by element.
				if(!newPicPathList.equals(localPicPathList)){
					localPicPathList = newPicPathList;
					Utils.saveArray(Loading.this, localPicPathList);
				}
								
				// A single URL uses index curPos, which is 0 unless a random pick ran before; with
				// several a random index is drawn, e.g. three URLs give 0, 1 or 2. The file name
				// is the text after the first pic/, so .../pic/a.jpg yields a.jpg.
				if(localPicPathList.size()==1){
					imgUrl = localPicPathList.get(curPos);
					newImgPath = localPicPathList.get(curPos).substring(localPicPathList.get(curPos).indexOf("pic/")+4);
				}else if(localPicPathList.size()>1){
					Random rand = new Random();
					 curPos = rand.nextInt(localPicPathList.size());
					imgUrl = localPicPathList.get(curPos);
					newImgPath = localPicPathList.get(curPos).substring(localPicPathList.get(curPos).indexOf("pic/")+4);
				}
				
				// Saving the chosen name lets the next launch's initLoading find the picture this
				// run downloads.
				if(!newImgPath.equals(localImgPath)){
					localImgPath = newImgPath;
					Utils.setSharePreString(Loading.this, ShareData.SP_LOADING_PIC_PATH, localImgPath);
				}			
				loadingPicPath = SDCARD_LOADING_PIC_PATH+localImgPath;
			}
			return imgUrl;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The download is written to loadingPicPath as set by doInBackground; nothing is shown
			// on screen now.
			if(result != null && !TextUtils.isEmpty(result)){			
				  imageLoader.loadImage(result,optionsIcon,new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {}
					@Override
					public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
						try{
							saveMyBitmap(loadingPicPath,arg2);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {}
					@Override
					public void onLoadingStarted(String arg0, View arg1) {}
				});
			  	}	
		}	
	}
}
