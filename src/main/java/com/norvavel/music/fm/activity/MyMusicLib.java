/*
 * Builds the user's personal music page: a header with avatar, nickname and a points button, an ad
 * banner, three fixed entry rows (topic chat, share with friends, scan) and a list of library
 * entries. On every resume it either starts a background login or shows the stored user info. The
 * login runs on a plain thread and posts MSG_LOG_IN or MSG_LOG_FAIL to handler, which calls
 * setLoginState on the main thread. ShowUserInfo starts two AsyncTasks that fill the share badge
 * and the points button. Avatar changes go from onClick through camera, crop or gallery intents
 * into onActivityResult, which saves the bitmap to userIconPath and uploads it through
 * doSynUpLoadTsk; LoginReceiver refreshes the header on login, logout and nickname broadcasts.
 */
package com.norvavel.music.fm.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.BillListAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.Login;
import com.norvavel.music.fm.dialog.ModifyNickName;
import com.norvavel.music.fm.dialog.SettingDialog;
import com.norvavel.music.fm.dialog.TimeConsumingDialog;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.po.UpdateDate;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.po.UserPoint;
import com.norvavel.music.fm.po.UserPointList;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.ADViewPagerNew;
import com.norvavel.music.fm.widget.CustomListView;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on inherited members such as startLoading, endLoading, imageLoader, tvTitle, SetState,
 * isGestureBack and SDCARD_ROOT_PATH, and is itself the click listener for the avatar view.
 */
public class MyMusicLib extends Base implements View.OnClickListener {
	
	private static final String TAG = "MyMusicLib";
	
	private CustomListView lv;
	/**
	 * Shared by the adapter, itemClickListener, changeAdapterData and GetLastPlayMusic; the last
	 * two change item descriptions in place, so mAdapter must be notified afterwards for the rows
	 * to show them.
	 */
	private List<HomeItem> list;
	private BillListAdapter mAdapter;
	
	private Button mButtonDbCoin;
	
	private RelativeLayout rlMyTop;
	private RelativeLayout rlMyFans;
	private RelativeLayout rlShareWithFriend;
	private RelativeLayout rlDb;
	
	private TextView tvUserName;
	private ImageView ivUserIcon;

	private SettingDialog mSettingDialog;

	private UserInfo userInfo;
	private Button btnReLogin;
	private String loginUserJsonStr;
	
	private DisplayImageOptions optionsIcon;
	private DisplayImageOptions optionsBg;

	private LoginReceiver mLoginReceiver;
	/**
	 * Upload type codes passed to doSynUpLoadTsk (100 and 101); only UPLOAD_USER_ICON builds an
	 * upload URL.
	 */
	private static final int UPLOAD_USER_ICON = 100;
	private static final int UPLOAD_USER_BG = UPLOAD_USER_ICON + 1;
	/**
	 * Request codes for startActivityForResult, numbered 1 to 6 in the order declared;
	 * onActivityResult handles only TAKE_ICON_PICTURE (2), CROP_ICON_PICTURE (4) and
	 * CHOOSE_ICON_PICTURE (6), and every other code falls to its default branch.
	 */
	private static final int TAKE_BG_PICTURE = 1;
	private static final int TAKE_ICON_PICTURE = TAKE_BG_PICTURE + 1;
	private static final int CROP_BG_PICTURE = TAKE_ICON_PICTURE + 1;
	private static final int CROP_ICON_PICTURE = CROP_BG_PICTURE + 1;
	private static final int CHOOSE_BG_PICTURE = CROP_ICON_PICTURE + 1;
	private static final int CHOOSE_ICON_PICTURE = CHOOSE_BG_PICTURE + 1;
	private Uri userBgUri;
	/**
	 * Set in InitalUserInfo to the file at userIconPath; the camera writes there, and the crop
	 * step reads from and writes back to the same URI.
	 */
	private Uri userIconUri;
	
	/**
	 * Message codes for handler, 200 and 201; handler handles both the same way.
	 */
	private final int MSG_LOG_IN = 200;
	private final int MSG_LOG_FAIL = MSG_LOG_IN + 1;

	/**
	 * Guards against a second login thread: set in UserLogin and cleared only when handler
	 * receives either login message.
	 */
	private boolean isLogining = false;
	
	/**此变量为手动刷新判断标记位*/
	private boolean isRefreshUserInfo = false;
	
	/**
	 * Avatar file under SDCARD_ROOT_PATH; its parent directory is created in InitalUserInfo, and
	 * both the camera output and saved crops land here before upload reads the same path.
	 */
	private final String userIconPath = SDCARD_ROOT_PATH + "userIcon.jpg";
	/**
	 * Read by GetNewNumberTask on its background thread: true when the share row is tapped, false
	 * when ShowUserInfo starts the task.
	 */
	private boolean isClean;
	
	private ADViewPagerNew mADGallery;
	/**
	 * Holds the HTML text last put on mButtonDbCoin.
	 */
	String sName="";
    private UserPoint userPoints;
    
    /**
	 * 点击图标跳转监听
	 */
	View.OnClickListener mItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Chooses the row by comparing view ids; all three row fields are assigned in onCreate
			// before this listener is attached to them, so none is null when a click arrives.
			if (v.getId() == rlMyFans.getId())
			{
				// Opens the topic list URL in WebViewActivity with the title bar hidden; the
				// statistics event runs after navigation has started and only when a TomId exists,
				// and its exceptions are only printed.
				String url = getResources().getString(R.string.my_topic_list_url);
				Intent intent = new Intent(MyMusicLib.this, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("isShowTitileBar", false);
				startActivity(intent);
				try {
					if(!Utils.isEmpty(LoginBusiness.getTomId())) {
						Statistic.getInstance(MyMusicLib.this).event("liushengji", "HotChat", "", "歌友热聊", LoginBusiness.getTomId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (v.getId() == rlShareWithFriend.getId())
			{
				// isClean is set before the task starts so its background call passes true; the
				// task then waits one second before updating the badge.
				isClean = true;
				new GetNewNumberTask().execute();
				
				// The badge task runs whether or not a network is available; only the jump needs
				// the network.
				if (NetWorkTool.NetWorkStatus(MyMusicLib.this)) {
					Intent intent = new Intent();
					MainApplication.getMain().jump(75, intent);
				}
			} 
			else if(v.getId() == rlScan.getId()) {
				// Scanning opens only when a network is available; the event is recorded only for
				// a non-empty TomId.
				if (NetWorkTool.NetWorkStatus(MyMusicLib.this)) {
					Intent intent = new Intent(MyMusicLib.this, TwoDimensionCodeActivity.class);
					startActivity(intent);
					try {
						if(!Utils.isEmpty(LoginBusiness.getTomId())) {
							Statistic.getInstance(MyMusicLib.this).event("liushengji", "scan", "", "扫一扫", LoginBusiness.getTomId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate, so it already holds false while Base's onCreate runs.
		isGestureBack = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_music_lib);
		
		// Must run after setContentView because it looks up header views; it also registers
		// mLoginReceiver.
		InitalUserInfo();
		InitialTopView(false);
		lv = (CustomListView) findViewById(R.id.lv);
		// getData always returns a new non-null list of four items, so the adapter branch below is
		// always taken.
		list = getData();
		
		// Replaces the identical options built in InitalUserInfo; the default avatar stands in
		// while loading, for an empty URL and on failure, and RGB_565 uses 2 bytes per pixel
		// instead of 4.
		optionsIcon = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.showStubImage(R.drawable.btn_more_default_person_img)
		.showImageForEmptyUri(R.drawable.btn_more_default_person_img)
		.showImageOnFail(R.drawable.btn_more_default_person_img)
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		optionsBg = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.showStubImage(R.drawable.my_music_bg_default)
		.showImageForEmptyUri(R.drawable.my_music_bg_default)
		.showImageOnFail(R.drawable.my_music_bg_default)
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		if(list!=null){
			mAdapter = new BillListAdapter(MyMusicLib.this, list);
			lv.setAdapter(mAdapter);
			lv.setDivider(null);
			lv.setOnItemClickListener(itemClickListener);
			if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
		}
		
		rlMyTop = (RelativeLayout) findViewById(R.id.rl_my_top);
		
		//轮播图的容器
		int height = AsyncImageLoader.getPixels(MyMusicLib.this, 248) * MainApplication.getScreenWidth()/AsyncImageLoader.getPixels(MyMusicLib.this, 480);
		// height scales the 248:480 ratio to the screen width, with getPixels applied to both
		// terms; for example, if getPixels returns 744 and 1440 and the screen is 1080px wide,
		// height = 744*1080/1440 = 558. Multiplying before dividing keeps integer precision.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		rlMyTop.setLayoutParams(params);
		rlMyTop.setBackgroundResource(R.drawable.default_picture);
		
		// The banner lives inside the sized container; onStart reloads it, onResume starts it, and
		// onPause and onDestroy stop it.
		mADGallery = new ADViewPagerNew(this, ShareData.BANNER_AD_PID);
		rlMyTop.addView(mADGallery);
		
		rlMyFans = (RelativeLayout) findViewById(R.id.rl_my_fans);
		rlMyFans.setOnClickListener(mItemClickListener);
		// Each of the three rows inflates the same item layout without a parent and adds it to its
		// container; their titles and descriptions are fixed here rather than coming from the
		// adapter.
		View view = LayoutInflater.from(MyMusicLib.this).inflate(R.layout.new_home_item_adapter,null);
		view.setBackgroundDrawable(null);
		ImageView img = (ImageView) view.findViewById(R.id.iv_icon);
		TextView txt = (TextView) view.findViewById(R.id.tv_title);
		TextView des = (TextView) view.findViewById(R.id.tv_description);
		ImageView img2 = (ImageView) view.findViewById(R.id.dash);
		img.setBackgroundResource(R.drawable.mymusic_icon_mytalk);
		txt.setText("歌友动态");
		RelativeLayout rlWebLogo = (RelativeLayout) view.findViewById(R.id.rl_content);
		rlWebLogo.setBackgroundResource(R.drawable.adapter_bg);
		des.setText("娱乐八卦、明星话题、热门聚焦，畅所欲言");
		
		rlMyFans.addView(view);
		rlShareWithFriend = (RelativeLayout) findViewById(R.id.rl_share_with_fans);
		rlShareWithFriend.setOnClickListener(mItemClickListener);
		View viewShare = LayoutInflater.from(MyMusicLib.this).inflate(R.layout.new_home_item_adapter,null);
		viewShare.setBackgroundDrawable(null);
		// The share row keeps its badge in tvNew, hidden until GetNewNumberTask reports a positive
		// count.
		tvNew = (TextView)viewShare.findViewById(R.id.iv_tag1);
		tvNew.setVisibility(View.GONE);
		ImageView imgShare = (ImageView) viewShare.findViewById(R.id.iv_icon);
		imgShare.setBackgroundResource(R.drawable.mymusic_icon_friends);
		TextView txtShare = (TextView) viewShare.findViewById(R.id.tv_title);
		txtShare.setText("和好友一起听歌");
		RelativeLayout rlContent = (RelativeLayout) viewShare.findViewById(R.id.rl_content);
		rlContent.setBackgroundResource(R.drawable.adapter_color_bg);
		TextView desShare = (TextView) viewShare.findViewById(R.id.tv_description);
		desShare.setText("查看分享的歌曲和歌曲的收听情况");
		rlShareWithFriend.addView(viewShare);
		
		rlScan = (RelativeLayout) findViewById(R.id.rl_scan);
		rlScan.setOnClickListener(mItemClickListener);
		View viewScan = LayoutInflater.from(MyMusicLib.this).inflate(R.layout.new_home_item_adapter,null);
		viewScan.setBackgroundDrawable(null);
		ImageView imgScan = (ImageView) viewScan.findViewById(R.id.iv_icon);
		imgScan.setBackgroundResource(R.drawable.scan);
		TextView txtScan = (TextView) viewScan.findViewById(R.id.tv_title);
		txtScan.setText("扫一扫");
		RelativeLayout rLContentScan = (RelativeLayout) viewScan.findViewById(R.id.rl_content);
		rLContentScan.setBackgroundResource(R.drawable.adapter_color_bg);
		TextView desScan = (TextView) viewScan.findViewById(R.id.tv_description);
		desScan.setText("绑定账号、加入粉丝团");
		rlScan.addView(viewScan);
		
		super.onCreate(savedInstanceState);
		
		@SuppressWarnings("unused")
		long currentTime = System.currentTimeMillis();
	}
	
	private RelativeLayout rlScan;
	/**
	 * 初始化用户个人信息
	 */
	private void InitalUserInfo(){
		// The header shows the default avatar and a logging-in label until ShowUserInfo or
		// setLoginState replaces them.
		ivUserIcon = (ImageView)findViewById(R.id.iv_user_img);
		ivUserIcon.setImageResource(R.drawable.btn_more_default_person_img);
		ivUserIcon.setOnClickListener(this);
		tvUserName = (TextView)findViewById(R.id.tv_username);
		tvUserName.setTextColor(getResources().getColor(R.color.black));

		tvUserName.setText("正在登录...");
		tvUserName.setOnClickListener(onNikeNameChangeClickListener);
		btnReLogin = (Button)findViewById(R.id.btn_login_fail);
		btnReLogin.setOnClickListener(reLoginClickListener);
		optionsIcon = new DisplayImageOptions.Builder().cacheInMemory()
				.showStubImage(R.drawable.btn_more_default_person_img).
				showImageForEmptyUri(R.drawable.btn_more_default_person_img).showImageOnFail(R.drawable.btn_more_default_person_img).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		rlDb = (RelativeLayout) findViewById(R.id.rl_db);
		mButtonDbCoin = (Button) findViewById(R.id.btn_db_coin);
		// The points row opens the points rules page at once; mButtonDbCoin gets the same listener
		// only after a points fetch returns a non-null record.
		rlDb.setOnClickListener(onButtonClickListener);
		
		// Creates the parent directory of userIconPath so the camera and savePic can write the
		// avatar file there.
		File userIcon=new File(userIconPath);
		if(!userIcon.getParentFile().exists()){
			userIcon.getParentFile().mkdirs();
		}
		userIconUri = Uri.fromFile(new File(userIconPath));
		
		// All three actions lead to getUser_2; the receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_login_successful");
		filter.addAction("action_logout_successful");
		filter.addAction("action_edit_nickname");
		mLoginReceiver = new LoginReceiver();
		registerReceiver(mLoginReceiver, filter);
	}
	
	/**
	 * 显示用户信息
	 */
	private void ShowUserInfo(){
		// With isClean false the badge task only reads the count. Both tasks start before the
		// login check, so the badge and points refresh even when no user is logged in.
		isClean = false;
		new GetNewNumberTask().execute();
		
		new GetdataUserPointAsynTask().execute();
		
		if(LoginBusiness.isLogin()){
			try {
				userInfo = LoginBusiness.getUserInfo();
				// A null user leaves the header as it is; an exception from getUserInfo is only
				// printed, and the method goes on with whatever userInfo held before.
				if (userInfo == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tvUserName.setVisibility(View.VISIBLE);
			// A stored user name that contains the default user name shows the modify-name hint
			// instead of the nickname; an empty user name leaves the label text unchanged.
			if(!Utils.isEmpty(LoginBusiness.getUserName(this))) {
				if(LoginBusiness.getUserName(this).contains(LoginBusiness.getDefaultUserName())) {
					tvUserName.setText(getResources().getString(R.string.modify_username_hint));
				} else {
					tvUserName.setText(userInfo.getUserNickName());
				}
			}
			String url = userInfo.getUserIconUrl();
			// The avatar is loaded only for a non-empty URL; otherwise the default image set in
			// InitalUserInfo stays.
			if(url != null && !TextUtils.isEmpty(url)){
				imageLoader.displayImage(url, ivUserIcon, optionsIcon);
		}
		}
	}
	
	private void UserLogin(boolean isWaitDialog){
		// The loading dialog is shown even when a login is already running; handler closes it when
		// that running login reports back.
		if(isWaitDialog)startLoading(this);
		if (!isLogining){
			isLogining = true;
			// 创建启动一个线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on the new thread; the result goes to userInfo and LoginBusiness, while
					// all view updates are left to handler, which was created on the main thread
					// and so runs its messages there.
					userInfo = new Interactive(MyMusicLib.this).comfirmLogin(MainApplication.getDeviceID(),LoginBusiness.getDefaultUserName(), MainApplication.getOldDeviceID());
					if(userInfo != null){
						LoginBusiness.setUserInfo(userInfo);
						Message msg = new Message();
						msg.what = MSG_LOG_IN;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = MSG_LOG_FAIL;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 我的流声机 item数据填充
	 * @return
	 */
	List<HomeItem> getData() {
		// Order fixes the list positions that itemClickListener indexes: hotSong, myfolder,
		// lastest, local. Descriptions for the last three are filled in later by changeAdapterData
		// and GetLastPlayMusic.
		List<HomeItem> list = new ArrayList<HomeItem>();
		
		HomeItem hist1, hist2, hist3;

		hist1 = new HomeItem();
		
		hist2 = new HomeItem();
		hist2.setTitle("我的超集榜");
		hist2.setIcon(R.drawable.mymusic_icon_songsonline);
		hist2.setTag("hotSong");
		/** 用于集合qq，酷狗，百度等热歌榜组成的“我的超级热歌”*/
		hist2.setFolderID("34190");
		hist2.setDescription("集合QQ、百度及酷狗等歌榜而生成的个性化超集榜");
		list.add(hist2);
		
		HomeItem hist5 = new HomeItem();
		hist5.setTitle("我喜爱的歌曲");
		hist5.setIcon(R.drawable.my_folder_singlist_nthology);
		hist5.setTag("myfolder");
		list.add(hist5);
		
		HomeItem hist6 = new HomeItem();
		hist6.setTitle("最近播放");
		hist6.setDescription("");
		hist6.setIcon(R.drawable.home_lastest);
		hist6.setTag("lastest");
		list.add(hist6);
		
		hist3 = new HomeItem();
		hist3.setTitle("本地音乐");
		hist3.setIcon(R.drawable.bill_local);
		hist3.setTag("local");
		list.add(hist3);

		return list;
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
			// Picks the action by the tag of the tapped item; the destination screens are chosen
			// by the numeric code passed to jump.
			if (index >= 0 && index <= list.size()) {
				HomeItem item = list.get(index);

				if ("random".equals(item.getTag())) {
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						// Fast play starts only with mounted external storage and at least one
						// local or cached song; otherwise an alert explains why.
						if (DBUtils.getAllLocalAndCachCount(MyMusicLib.this) > 0) {
							MainApplication.getInstance().setJumpPlayListAndIntent();

							Intent intent = new Intent(MyMusicLib.this,
									PlayerPanel2.class);

							intent.putExtra("isFastPlay", true);
							LogUtil.Verbose("player test"," MyMusicLib");
							startActivity(intent);

						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MyMusicLib.this);
							builder.setMessage("当前没有本地歌曲，请到本地歌曲列表中导入");
							builder.setPositiveButton("确认", null);
							builder.show();
						}
						
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyMusicLib.this);
						builder.setMessage("你的手机没有SD卡或SD卡无法使用，无法快速播放本地歌曲。");
						builder.setPositiveButton("确认", null);
						builder.show();
					}
				} else if ("local".equals(item.getTag())) {

					Intent intent = new Intent();
					intent.putExtra("localType", "BILLS_INDEX");
					intent.putExtra("tag", "local");

					
					MainApplication.getMain().jump(26, intent);
				} else if ("cache".equals(item.getTag())) {
					Intent intent = new Intent();
					MainApplication app = (MainApplication) getApplication();					
					MainApplication.getMain().jump(27, intent);

				} else if ("myfolder".equals(item.getTag())) {
					Intent intent = new Intent();
					intent.putExtra("folderId", "-100");
					MainApplication app = (MainApplication) getApplication();
					MainApplication.getMain().jump(64, intent);

				} else if ("hotSong".equals(item.getTag())) {
					Fm fm = new Fm();
					// The folder id string is parsed with Integer.valueOf, outside any try, so a
					// non-numeric id would throw NumberFormatException from the click handler.
					fm.setId(Integer.valueOf(item.getFolderID()));
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("fm", fm);
					intent.putExtras(bundle);
					intent.putExtra("from", "MyMusicLib");
					intent.putExtra("tag", "hotSong");

					MainApplication app = (MainApplication) getApplication();
					// A failing jump is only printed, so the statistics event and the update-date
					// call below still run.
					try{
						MainApplication.getMain().jump(25, intent);
					}catch(Exception exp){
						exp.printStackTrace();
					}
					try {
						if(!Utils.isEmpty(LoginBusiness.getTomId())) {
							Statistic.getInstance(MyMusicLib.this).event("liushengji", "hotSong", "", "网络热歌榜", LoginBusiness.getTomId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					MainApplication.getInstance().getUpdateDate().setWebDateToLocal(UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_USER_CONFIG);
					
				}else if(item.getTag().equals("lastest")){
					Intent intent = new Intent();
					MainApplication app = (MainApplication) getApplication();					
					MainApplication.getMain().jump(29, intent);
				}
			}
		}
	};
	
	/**
	 * Every action it handles refreshes the header the same way through getUser_2; only the log
	 * text differs.
	 */
	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_login_successful".equals(action)) {
				getUser_2();
				LogUtil.Verbose("login", "ACTION_LOGIN_SUCCESSFUL receiver");
			} else if ("action_logout_successful".equals(action)) {
				getUser_2();
				LogUtil.Verbose("login", "ACTION_LOGOUT_SUCCESSFUL receiver");
			} else if ("action_edit_nickname".equals(action)) {
				getUser_2();
				LogUtil.Verbose("login", "ACTION_EDIT_NICKNAME receiver");
			}
		}
		
	}
	
	View.OnClickListener reLoginClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Retries login only with a network; UserLogin(true) also shows the loading dialog.
			if(NetWorkTool.NetWorkStatus(MyMusicLib.this)){
				UserLogin(true);
			}
		}
	};
	
	protected void RefreshLogin(){
		// Called on every resume: with no login it starts the login thread, otherwise it goes
		// straight to ShowUserInfo, which also refreshes the badge and points.
		if (!LoginBusiness.isLogin()){
			UserLogin(true);
		}else{
			ShowUserInfo();
		}
	}
	
	public void getUser_2(){
		// Unlike setLoginState, this does nothing when no one is logged in, so after a logout
		// broadcast the header keeps its previous content.
		if(LoginBusiness.isLogin()){
			try {
				userInfo = LoginBusiness.getUserInfo();
		
				if (userInfo != null) {
					ShowUserInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	View.OnClickListener onNikeNameChangeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(NetWorkTool.NetWorkStatus(MyMusicLib.this)){
				// A user who is not logged in gets the Login dialog instead; callback code 1 hides
				// the retry button.
				if(!LoginBusiness.isLogin()) {
					new Login(MyMusicLib.this, new Login.LoginCallBack() {
						
						@Override
						public void loginCompleteDo(int which) {
							if(which == 1) {
								btnReLogin.setVisibility(View.GONE);
							}
							
						}
					});
				} else {
					if(tvUserName != null && tvUserName.getText() != null) {
						btnReLogin.setVisibility(View.GONE);
						String userNickName = tvUserName.getText().toString();
						// The current label prefills the edit dialog, except when it shows the
						// modify-name hint, so the hint is never offered as a nickname.
						if(TextUtils.isEmpty(userNickName)) {
							userNickName = "";
						} else if(userNickName.equals(getResources().getString(R.string.modify_username_hint))) {
							userNickName = "";
						}
						new ModifyNickName(MyMusicLib.this, userNickName, new ModifyNickName.ModifyNicknameCallBack() {
							
							@Override
							public void ModifyNicknameCallBack(String result) {
								// A null result leaves things unchanged; a non-null one updates
								// both the label and the stored nickname.
								if(result != null) {
									tvUserName.setText(result);
									LoginBusiness.SetNickName(result);
								}
							}
						}).show();
						Statistic.getInstance(MyMusicLib.this).event("liushengji", "ModifyNickName", "", "修改昵称", LoginBusiness.getTomId());
					}
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {

		// Without a network the click does nothing at all; when logged out only the login toast
		// appears. The icon statistics event fires for any view that reaches this point while
		// logged in.
		if (NetWorkTool.NetWorkStatus(MyMusicLib.this)) {
			if (LoginBusiness.isLogin()){
				//修改头像统计
				Statistic.getInstance(MyMusicLib.this).event("liushengji", "ModifyIcon", "", "修改头像", LoginBusiness.getTomId());
				switch (v.getId()) {
				case R.id.iv_bg:
					// Background image: the gallery option asks for a 48:29 crop sized 480x290
					// written to userBgUri, and the camera option writes its photo to userBgUri.
					new AlertDialog.Builder(this)
							.setTitle("设置个人形象图...")
							.setNegativeButton("选择本地图片",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											arg0.dismiss();
											Intent intent;
											intent = new Intent(
                                                        Intent.ACTION_GET_CONTENT,
                                                                   null
                                                          );
											intent.setType("image/*");
											intent.putExtra("crop", "true");
											intent.putExtra("aspectX",48);
											intent.putExtra("aspectY",29);
											intent.putExtra("outputX",480);
											intent.putExtra("outputY",290);
											intent.putExtra("scale", true);
											intent.putExtra("return-data",
													false);
											intent.putExtra("output",
													userBgUri);
											intent.putExtra(
													"outputFormat",
													Bitmap.CompressFormat.JPEG
															.toString());
											intent.putExtra(
													"noFaceDetection", false);
											startActivityForResult(intent,
													CHOOSE_BG_PICTURE);
										}
									})
							.setPositiveButton("拍照",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {

											arg0.dismiss();
											// 拍照
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													userBgUri);
											startActivityForResult(intent,
													TAKE_BG_PICTURE);

										}
									}).show();
					
					break;
				case R.id.iv_user_img:
					// The dialog's OK button starts the camera and its cancel button opens the
					// gallery, matching the order of the labels passed in.
					mSettingDialog = new SettingDialog(MyMusicLib.this,"设置头像","拍照", "本地照片",false);
					mSettingDialog.setOkClickListener(new SettingDialog.OkClickListener() {
						
						@Override
						public void OnClickListener() {
							mSettingDialog.dismiss();
							// 拍照
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									userIconUri);
							startActivityForResult(intent,
									TAKE_ICON_PICTURE);
						}
					});
					mSettingDialog.setCancelClickListener(new SettingDialog.CancelClickListener() {
						
						@Override
						public void OnClickListener() {
							mSettingDialog.dismiss();
							Intent intent;
							intent = new Intent(
                                            Intent.ACTION_GET_CONTENT,
                                                       null
                                              );
							// The gallery crop asks for a 1:1 image of 150x150 returned in the
							// result's "data" extra, since return-data is true here.
							intent.setType("image/*");
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX",1);
							intent.putExtra("aspectY",1);
							intent.putExtra("outputX",150);
							intent.putExtra("outputY",150);
							intent.putExtra("scale", true);
							intent.putExtra("return-data",
									true);
							intent.putExtra(
									"outputFormat",
									Bitmap.CompressFormat.JPEG
											.toString());
							intent.putExtra(
									"noFaceDetection", true);
							startActivityForResult(intent,
									CHOOSE_ICON_PICTURE);
						}
					});
					
					if(!mSettingDialog.isShowing()) {
						mSettingDialog.show();
					}
					break;
					default :
						break;
				}
				
			}else{
				MyToast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 刷新列表项的描述文字
	 */
	private void changeAdapterData(){
		// Descriptions come from the download database and from counts stored in the app-named
		// shared preferences; item tags not produced by getData never match here.
		if (list != null) {
			SharedPreferences sharedPreferences = this.getSharedPreferences(getResources().getString(R.string.app_name),
					MODE_PRIVATE);
			for (HomeItem item:list) {
				if(item.getTag().equals("local")) {
					// The local count is the sum of both queries; for example, 12 local and 3
					// downloaded songs give "共15首", while a total of 0 gives the import hint
					// instead.
					int allLocalMusicsCount = DBUtils.getAllLocalMusics(getApplicationContext()).size();
					int downListMusicCount = DBUtils.getDownLoadNotListMusic(getApplicationContext()).size();
					String CountString = allLocalMusicsCount + downListMusicCount == 0 ? "":"共" + (allLocalMusicsCount + downListMusicCount) + "首";
					if(CountString.equals("")) {
						item.setDescription("可导入本地的歌曲和查看下载的歌曲");
					} else {
						item.setDescription(CountString);
					}
				} else if(item.getTag().equals("cloud")) {
					item.setDescription(sharedPreferences.getInt(ShareData.SP_CLOUD_COUNT, 0) == 0 ? 
							"已上传的歌曲" : sharedPreferences.getInt(ShareData.SP_CLOUD_COUNT, 0)
							+ " 首歌曲");
				} else if (item.getTag().equals("myfolder")) {
					String CountString = "";
					
				
					// Missing keys read as -1 in these tests and as 0 when printed. Examples with
					// folder count F and song count S: F<=0 and S<=0 gives the hint; F<=0 and S=7
					// gives "共7首"; F=2 and S<=0 gives "2 个歌单"; F=2 and S=7 gives "2 个歌单，共7首".
					if(sharedPreferences.getInt(ShareData.SP_MY_FOLDER_COUNT, -1) <= 0) {
						if(sharedPreferences.getInt(ShareData.SP_MY_FOLDER_SONG_COUNT, -1) <= 0) {
							CountString = "";
						} else {
							CountString = "共" 
									+ sharedPreferences.getInt(ShareData.SP_MY_FOLDER_SONG_COUNT, 0) 
									+ "首";
						}
					} else {
							if(sharedPreferences.getInt(ShareData.SP_MY_FOLDER_SONG_COUNT, -1) <= 0) {
							CountString = sharedPreferences.getInt(ShareData.SP_MY_FOLDER_COUNT, 0)
							+ " 个歌单";
						} else {
							CountString = sharedPreferences.getInt(ShareData.SP_MY_FOLDER_COUNT, 0) 
							+ " 个歌单，共" 
							+ sharedPreferences.getInt(ShareData.SP_MY_FOLDER_SONG_COUNT, 0) 
							+ "首";
						}
					}
					if(CountString.equals("")) {
						item.setDescription("遇到喜爱的歌曲可别忘记添加喜爱哦~");
					} else {
						item.setDescription(CountString);
					}
				} else if(item.getTag().equals("scan")){
					item.setDescription("绑定账号、加入粉丝团");
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		// Order on resume: refresh login, count recent plays in the background, then recompute the
		// other descriptions synchronously and redraw; GetLastPlayMusic redraws again itself only
		// when its count changed.
		super.onResume();
		LogUtil.startRecord(TAG);
		RefreshLogin();
		new GetLastPlayMusic().execute(new String[]{});
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
			changeAdapterData();
			mAdapter.notifyDataSetChanged();
		}
		if(mADGallery != null) {
			mADGallery.start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled camera, crop or gallery leaves the avatar file
		// and the header untouched.
		if (resultCode == RESULT_OK) {
			Bitmap bm = null;
			switch (requestCode) {
			case TAKE_ICON_PICTURE:
				Log.i(TAG, "TAKE_SMALL_PICTURE: data = " + data);
				// The photo is already at userIconUri; cropping reads and overwrites that same
				// URI, and its result comes back under CROP_ICON_PICTURE.
				cropImageUri(userIconUri, 150, 150, CROP_ICON_PICTURE);
				break;
			case CHOOSE_ICON_PICTURE:
				if (data != null) {
					// The gallery crop returns the bitmap itself in the "data" extra; it is saved
					// to userIconPath first because the upload reads that file.
					bm = (Bitmap) data.getParcelableExtra("data");
					if(bm!=null){
					 savePic(bm, userIconPath);
					doSynUpLoadTsk(UPLOAD_USER_ICON,userIconPath);
					}
				} else {
					Log.e(TAG, "CHOOSE_SMALL_PICTURE: data = " + data);
				}
				break;
			case CROP_ICON_PICTURE:
				if (userIconUri != null) {
					// The crop output is decoded from userIconUri and saved again as JPEG before
					// upload; a null decode skips both steps.
					bm = decodeUriAsBitmap(userIconUri);
					if(bm!=null){
					 savePic(bm, userIconPath);
					doSynUpLoadTsk(UPLOAD_USER_ICON,userIconPath);
					}
				} 
				else{
					Log.e(TAG, "CROP_SMALL_PICTURE: data = " + data);
				}
				

				break;

			default:
				break;
			}
		}

	}

	 private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode){
			// Uses the system crop action with the aspect ratio equal to the output size, so 150
			// by 150 gives 1:1; the result is written to the input URI and not returned as data.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", outputX);
			intent.putExtra("aspectY", outputY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
	        startActivityForResult(intent, requestCode);
	}
	 
	private Bitmap decodeUriAsBitmap(Uri uri){
         // Returns null when the URI cannot be opened or BitmapFactory cannot decode the stream.
         Bitmap bitmap = null;
         try {
                 bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
         } catch (FileNotFoundException e) {
                 e.printStackTrace();
                 return null;
         }
         return bitmap;
 }
	
	/**
	 * 上传头像
	 * @param type
	 * @param fileName
	 */
	private void doSynUpLoadTsk(final int type, final String fileName){
		// Builds the upload URL only for UPLOAD_USER_ICON, and returns without uploading when
		// there is no TomId.
		String uploadUrl = "";
		String uid = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyymmddhhmmss");
		Date date = new Date();
		// Timestamp from the pattern above, joined with channelId to make uploadName.
		String listName = simpleDateFormat.format(date.getTime());
		switch(type){
		case UPLOAD_USER_ICON:
			if(!TextUtils.isEmpty(LoginBusiness.getTomId())) {
				uid = LoginBusiness.getTomId();
				// channelId is the part of uid before '@' plus a fixed suffix, e.g. "abc@x" gives
				// "abc_001_forandroid"; a uid without '@' makes indexOf return -1 and substring
				// throw.
				String channelId = uid.substring(0, uid.indexOf("@"));
				channelId += "_001_forandroid";
				uploadUrl = getString(R.string.upLoadUserHeadImg) + "uid=" + uid + "&uploadName=" + listName + "_" + channelId + "&channel=fm1"
						+ "&channelId=" + MainApplication.getDeviceID()+"&newChannel=fm2";
			} else {
				return;
			}
			break;
		default :
			break;
		}
		final String urlStr = uploadUrl;
		TimeConsumingDialog timeConsumingDialog = new TimeConsumingDialog(this, "正在上传...", new TimeConsumingDialog.TimeConsumingCallBack() {
			// Carries the server reply from onExecute to onComplete; it stays null if the upload
			// throws IOException.
			String strResult = null;
			
			@Override
			public void onTimeOut(Bundle arg0) {
				MyToast.makeText(MyMusicLib.this, R.string.upload_out_of_time, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onExecute(Bundle arg0) {
				Interactive interactive = null;
				Log.i("strResult", "uploadUrl:" + urlStr);
				try {
					interactive = new Interactive(MyMusicLib.this);
					strResult = interactive.UploadUsrHeadImgNew(urlStr,fileName);
					Log.i("strResult", "uploadResult:" + strResult);
				} catch (IOException e) {
					e.printStackTrace();
					endLoading();
				}
			}
			
			@Override
			public void onComplete(Bundle arg0) {
				// A null or empty reply shows the failure toast; otherwise the reply is stored as
				// the new icon URL, loaded through imageLoader with optionsIcon and shown with
				// rounded corners.
				if(strResult == null || TextUtils.isEmpty(strResult)) {
					MyToast.makeText(MyMusicLib.this, MyMusicLib.this.getApplicationContext().getResources().getString(R.string.upload_icon_fail), 1).show();
				} else {
					switch (type) {
					case UPLOAD_USER_ICON:
						LoginBusiness.SetUserIconUrl(MyMusicLib.this, strResult);
						imageLoader.loadImage(LoginBusiness.getUserIconUrl(MyMusicLib.this), optionsIcon, new  ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) { 
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								ivUserIcon.setImageBitmap(AsyncImageLoader.getRoundedCornerBitmap(arg2));
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
						break;
					default :
						break;
					}
				}
			}
		});
		timeConsumingDialog.execute();
	}
	

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// mADGallery is created in onCreate, which always runs before onStart, so it is non-null
		// here.
		SetState(3);
		tvTitle.setText("我的流声机");
		mADGallery.reloadGallery();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mADGallery != null) {
			mADGallery.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mADGallery != null) {
			mADGallery.stop();
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the call is wrapped and the error only printed.
		try {
			if(mLoginReceiver != null) {
				unregisterReceiver(mLoginReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class GetdataUserPointAsynTask extends AsyncTask<String, Integer, UserPointList> {
		@Override
		/*
		 * 任务执行前
		 */
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(UserPointList result) {
			super.onPostExecute(result);
			// With a points record the button shows "我有" and the count in orange, becomes
			// clickable and the total goes to MainApplication; e.g. 350 available gives "我有 <font
			// color='#f16420'>350</font> ". A null record or null list shows 0 with a different
			// label and sets the total to 0 without adding a listener.
			if(result!=null){
				userPoints = result.getUserPointList();
				if(userPoints!=null){
					sName = String.valueOf(userPoints.getAvailablePoint());
					sName ="我有 <font color='#f16420'>"+sName+"</font> ";
					mButtonDbCoin.setText(Html.fromHtml(sName));
					mButtonDbCoin.setOnClickListener(onButtonClickListener);
						MainApplication.getInstance().setTotalJf(userPoints.getAvailablePoint());
					LogUtil.Verbose("UserPointList", "UserPointList");
				}else{
					sName = "0";
					sName = "分贝： <font color='#f16420'>" + sName + "</font> ";
					mButtonDbCoin.setText(Html.fromHtml(sName));
					MainApplication.getInstance().setTotalJf(0);
					LogUtil.Verbose("UserPoint_null", "UserPoint_null");
				}

			}else{
				sName = "0";
				sName = "分贝： <font color='#f16420'>" + sName + "</font> ";
				mButtonDbCoin.setText(Html.fromHtml(sName));
				MainApplication.getInstance().setTotalJf(0);
				LogUtil.Verbose("UserPointList_null", "UserPointList_null");
			}
		}

		@Override
		protected UserPointList doInBackground(String... params) {
			// Fetches points off the main thread; onPostExecute handles a null result.
			Interactive i = new Interactive(MyMusicLib.this);
			UserPointList userPointLists = i.getUserPoint();
			LogUtil.Verbose("UserPointList", "UserPointList_do");
			return  userPointLists;
		}
		
	}
	
	View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = getResources().getString(R.string.jifen_point_rule);
			Intent intent = new Intent(MyMusicLib.this, WebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			try {
				Statistic.getInstance(MyMusicLib.this).event("liushengji", "enterJFClick", "from=" + "MyMusicLib", "进入积分规则页面", LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both codes do the same work; setLoginState decides what to show from
			// LoginBusiness.isLogin, not from which message arrived.
			switch (msg.what) {
			case MSG_LOG_IN:
				isLogining = false;
				endLoading();
				setLoginState();
				break;

			case MSG_LOG_FAIL:
				isLogining = false;
				endLoading();
				setLoginState();
				break;
			
			default:
				break;
			}
		}
	};

	private void setLoginState() {
		if (LoginBusiness.isLogin()) {
			// A successful login fills the header through ShowUserInfo and hides the retry button.
			ShowUserInfo();
			btnReLogin.setVisibility(View.GONE);
		} else {
			// On failure the name label is hidden and the retry button shown in its place.
			tvUserName.setText("登录超时");
			btnReLogin.setVisibility(View.VISIBLE);
			tvUserName.setVisibility(View.GONE);
			// 对话框只创建不显示
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("登录失败，是否重新登录？")
					.setPositiveButton("登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UserLogin(true);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvUserName.setText("登录超时");
							btnReLogin.setVisibility(View.VISIBLE);
							tvUserName.setVisibility(View.GONE);
						}
					});
		}
	}

	private TextView tvNew;
	
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
	 * first finishes.
	 */
	private int newNumber = 0;
	
	class GetNewNumberTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... arg0) {
			Interactive i = new Interactive(getApplicationContext());
			// The server call gets isClean as it stands when the task runs; with isClean true the
			// task waits one second before onPostExecute runs.
			newNumber = i.getNewNumForShareFriend(isClean);
			if(isClean) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			LogUtil.VerboseWithCurrentDate("newNumber:" + newNumber);
			// A positive count shows the badge with the number; zero or a negative value hides it.
			if(newNumber > 0) {
				tvNew.setVisibility(View.VISIBLE);
				if(newNumber>99) {
					tvNew.setText(String.valueOf(99));
				}
				tvNew.setText(String.valueOf(newNumber));
			} else {
				tvNew.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
		
		
	}
	
	private static void savePic(Bitmap bitmap,String path){
		
		// Any existing file at path is deleted and the bitmap written as JPEG at quality 100; IO
		// errors are only printed, so the caller goes on to upload whatever file is there.
		try {
			File file  = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			File pic=new File(path);
			pic.delete();
			FileOutputStream out = new FileOutputStream(pic);
			if (out != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts at -1 so the first comparison counts as a change for any non-negative count.
	 */
	private int lastMusicCount=-1;
	
	class GetLastPlayMusic extends AsyncTask<String, Boolean, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			//查询最近播放数量
			int allLastestPlayMusicsCount = DBUtils.getLastestPlayMusicCount(MyMusicLib.this);
			// Example: first resume with 5 recent songs sets "最近播放过的5首歌" and returns true, so the
			// adapter redraws; a later resume still at 5 returns false and skips the redraw. A
			// count of 0 clears the description.
			if(lastMusicCount!=allLastestPlayMusicsCount){
				lastMusicCount = allLastestPlayMusicsCount;
				//将最近播放数量放入listItem中
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i).getTag().equals("lastest")){
						if(DBUtils.getLastestPlayMusicCount(MyMusicLib.this)==0){
							list.get(i).setDescription("");
						}else{
						list.get(i).setDescription("最近播放过的"+String.valueOf(allLastestPlayMusicsCount)+"首歌");					
						}
						break;
					}
					
				}
				return true;
			}
			return false;

		}

	
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Redraws only when doInBackground changed a description.
			if(result)
			mAdapter.notifyDataSetChanged();
		}
		
	}

}
