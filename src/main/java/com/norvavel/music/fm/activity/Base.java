/*
 * Builds the shared activity base for the app's screens: a top bar with back button, title,
 * offline hint and a play-state animation, plus an optional user panel. In onCreate every instance
 * registers a receiver for exit, network-status and play/pause broadcasts, which keeps the hint
 * and animation in step and closes every open Base activity on exit. Back navigation, by button,
 * system key or right swipe, pops a page stack held by Main and reports page end and start to
 * Statistic. Subclasses must call setContentView and then InitialTopView before SetState or
 * anything that reads the top-bar fields.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.dialog.ServiceDialog;
import com.norvavel.music.fm.dialog.SettingDialog;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.statistic.Statistic;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Base extends Activity {
	private static final String TAG = "Base";
	ImageView btnBack;
	RelativeLayout rlPlayer;
	RelativeLayout rlTop;
	TextView tvTitle;
	private RelativeLayout rlHint;
	private ImageView btnPlayer;
	private BaseReceiver baseReceiver;
	GestureDetector gestureDetector;
	public static final int MENU_GROOP_BASE = 0;
	/**
	 * 上传头像图片
	 */
	private Uri userIconUri;
	private UserInfo userInfo;
	private Dialog dialog;
	private final int MSG_LOG_IN = 200;
	private final int MSG_LOG_FAIL = 201;

	private static final int TAKE_ICON_PICTURE = 2;
	private static final int CROP_ICON_PICTURE = 4;
	private static final int CHOOSE_ICON_PICTURE = 6;
	private static final int UPLOAD_USER_ICON = 100;
	private static final int UPLOAD_USER_BG = 101;

	private boolean isLogining = false;
	private boolean isRefreshUserInfo = false;

	private TextView tvUser;
	private BroadcastReceiver userReceiver;
	/**
	 * Stays null unless InitialTopView is called with showUser true.
	 */
	public RelativeLayout rlUser;
	private Button btnReLogin;
	private ImageView ivUserIcon, ivUserBg;

	/**
	 * Directory under external storage for the user icon; userIconPath is the one file inside it,
	 * and InitalUserInfo creates the directory.
	 */
	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory() + "/637fm/UsrIcon/";
	private final String userIconPath = SDCARD_ROOT_PATH + "userIcon.jpg";

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector handles the event (onFling returned true after triggering back), the
		// event becomes ACTION_CANCEL so child views drop the touch they were tracking. The
		// detector is created in onCreate.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		boolean result = false;

		// Exceptions from normal dispatch are printed and swallowed, so this returns false instead
		// of crashing.
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static final int MENU_ITEM_EXIT = 12;

	private static final int MENU_ITEM_ABOUT = 14;
	private static final int MENU_ITEM_HELP = 15;
	private static final int MENU_ITEM_EDIT_NICKNAME = 16;

	private static final int MENU_ITEM_SERVICE_ITEM = 17;

	/**
	 * Static, so all Base activities share it: stopPlaying stops whichever animation was started
	 * last, by this or any other instance.
	 */
	private static AnimationDrawable animationDrawable;

	/**
	 * Does nothing until startPlaying has run at least once. Re-setting the resource replaces the
	 * running drawable with a fresh one that shows its first frame.
	 */
	private void stopPlaying() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			btnPlayer.setBackgroundDrawable(null);
			btnPlayer.setBackgroundResource(R.anim.playing_music);
		}

	}

	private void startPlaying() {
		btnPlayer.setBackgroundResource(R.anim.playing_music);
		// The background is read back only after setting the resource, because the cast needs the
		// AnimationDrawable built from R.anim.playing_music.
		animationDrawable = (AnimationDrawable) btnPlayer.getBackground();
		animationDrawable.start();
	}

	/**
	 * Same stack logic as the first branch of onBackPressed. When the stack is empty it does
	 * nothing, with no bar switch and no exit dialog.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				MainApplication application = (MainApplication) getApplication();
				Main main = MainApplication.getMain();

				// getIndexs() acts as a page stack whose last entry is the current page. Its
				// statistic is ended before the entry is removed.
				if (main.getIndexs().size() > 0) {
					Statistic.getInstance(Base.this).endPage(
							main.getIndexs().get(main.getIndexs().size() - 1));
					Base.this.finish();
					// StartMsg on Main runs only when the page being closed is the last one on the
					// stack.
					if (main.getIndexs().size() == 1) {
						main.StartMsg();
					}

					main.getIndexs().remove(main.getIndexs().size() - 1);
					// After the pop the new top page is reported as started, with its animation
					// type looked up in Main's comments map.
					if (main.getIndexs().size() > 0) {
						String animType = main
								.getCommentsMap()
								.get(main.getIndexs()
										.get(main.getIndexs().size() - 1));
						Statistic.getInstance(Base.this).startPage(
								main.getIndexs()
										.get(main.getIndexs().size() - 1),
								"liushengji",
								Main.GetPageName(main.getIndexs().get(
										main.getIndexs().size() - 1)),
								animType,
								main.GetPageDes(main.getIndexs().get(
										main.getIndexs().size() - 1)),
								LoginBusiness.getTomId());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View.OnClickListener playerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Statistic.getInstance(Base.this).event("liushengji",
					"titleQuickToPlay", "", "标题快速播放 ", LoginBusiness.getTomId());
			Intent intent = new Intent(Base.this, PlayerPanel2.class);
			startActivity(intent);
		}
	};

	/**
	 * Must follow setContentView, because every view is looked up by id. The offline hint shows
	 * when NetWorkTool.isConnect is false. The animation background is set here so stopPlaying and
	 * startPlaying have a drawable to work with.
	 */
	public void InitialTopView(boolean showUser) {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnPlayer = (ImageView) findViewById(R.id.btn_player);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		rlPlayer = (RelativeLayout) findViewById(R.id.rl_player);
		rlHint = (RelativeLayout) findViewById(R.id.rl_hint);
		if (NetWorkTool.isConnect) {
			rlHint.setVisibility(View.GONE);
		} else {
			rlHint.setVisibility(View.VISIBLE);
		}
		rlPlayer.setOnClickListener(playerClickListener);
		btnPlayer.setOnClickListener(playerClickListener);
		btnPlayer.setBackgroundResource(R.anim.playing_music);
		if (showUser) {
			InitalUserInfo();
		}
	}

	/**
	 * State 1 hides back and sets a fixed offline title; 0 and 5 wire the back button; 3 only
	 * hides it; 4 wires it and hides the title. Any other value changes nothing, and then the back
	 * button has no listener.
	 */
	public void SetState(int state) {
		if (state == 1) {
			btnBack.setVisibility(View.INVISIBLE);
			tvTitle.setText("离线");
		} else if (state == 0 || state == 5) {
			btnBack.setOnClickListener(backClickListener);
		} else if (state == 3) {
			btnBack.setVisibility(View.INVISIBLE);
		} else if (state == 4) {
			btnBack.setOnClickListener(backClickListener);
			tvTitle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The receiver stays registered until onDestroy, not only while the activity is in
			// front, so an exit broadcast reaches activities that are in the background.
			baseReceiver = new BaseReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("exit_action");
			filter.addAction("action_net_status_msg");
			filter.addAction("broadcast_play");
			filter.addAction("broadcast_pause");

			this.registerReceiver(baseReceiver, filter);
			gestureDetector = new GestureDetector(new GuideViewTouch());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class BaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every Base activity gets this broadcast, so one exit_action finishes all of them. A
			// failure in the statistics calls still lets finish run.
			if ("exit_action".equals(action)) {
				try {
					Loading.isRunning = false;
					Statistic.getInstance(context).quit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Base.this.finish();
			} else if ("action_net_status_msg".equals(action)) {
				// rlHint is null until InitialTopView has run, so the check avoids a crash in
				// activities that never call it.
				if (rlHint != null) {
					if (NetWorkTool.isConnect) {
						rlHint.setVisibility(View.GONE);
					} else {
						rlHint.setVisibility(View.VISIBLE);
					}
				}

			} else if ("broadcast_play".equals(action)) {
				startPlaying();
			} else if ("broadcast_pause".equals(action)) {
				stopPlaying();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// userReceiver exists only if InitalUserInfo ran. It is nulled so a second pass cannot
			// unregister it twice. Errors here, such as unregistering a receiver that was never
			// registered, are printed rather than thrown.
			if (userReceiver != null) {
				unregisterReceiver(userReceiver);
				userReceiver = null;
			}
			unregisterReceiver(baseReceiver);
			endLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses set this to false to turn off swipe-to-go-back; ChatActivity does.
	 */
	boolean isGestureBack = true;
	private SettingDialog mSettingDialog;

	private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

	/**
	 * 获取HttpClient的实例
	 */
	public HttpClient getHttpClient() {
		HttpClient mHttpClient = null;
		BasicHttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters,
				REQUEST_TIMEOUT);

		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);

		mHttpClient = new DefaultHttpClient(httpParameters);
		return mHttpClient;
	}

	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Example: on a 720-pixel-wide screen minDistance is 240.
			int minDistance = MainApplication.getScreenWidth() / 3;
			boolean result = false;
			// Flings that move at least as far vertically as horizontally are ignored.
			if (Math.abs(e1.getX() - e2.getX()) <= Math.abs(e1.getY()
					- e2.getY())) {
				return false;
			}
			// 向右滑动超过三分之一屏宽时返回
			if ((e1.getX() - e2.getX() <= -minDistance || e1.getX()
					- e2.getX() >= minDistance)
					&& e2.getX() - e1.getX() >= minDistance && isGestureBack) {
				onBackPressed();
				result = true;
			}
			return result;
		}
	}

	/**
	 * Three outcomes: with pages on Main's stack it pops one and returns; with an empty stack and
	 * a bar other than index 2 selected, it selects bar 2 and returns; otherwise it falls through
	 * to the exit dialog. Any exception in the first two steps, such as a null Main, also falls
	 * through to the dialog.
	 */
	@Override
	public void onBackPressed() {
		try {
			MainApplication application = (MainApplication) getApplication();
			Main main = MainApplication.getMain();

			if (main.getIndexs().size() > 0) {
				Statistic.getInstance(Base.this).endPage(
						main.getIndexs().get(main.getIndexs().size() - 1));
				Base.this.finish();
				if (main.getIndexs().size() == 1) {
					main.StartMsg();
				}

				main.getIndexs().remove(main.getIndexs().size() - 1);
				if (main.getIndexs().size() > 0) {

					String animType = main
							.getCommentsMap()
							.get(main.getIndexs()
									.get(main.getIndexs().size() - 1));
					Statistic.getInstance(Base.this).startPage(main
							.getIndexs().get(main.getIndexs().size() - 1),
							"liushengji",
							Main.GetPageName(main.getIndexs().get(
									main.getIndexs().size() - 1)), animType,
							main.GetPageDes(main.getIndexs().get(
									main.getIndexs().size() - 1)),
							LoginBusiness.getTomId());
				}
				return;
			} else if (main.selectedIndex != 2) {
				main.SetbarClickEvent(2);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dialog is rebuilt on every call, and mSettingDialog keeps it so the cancel listener
		// can dismiss it.
		mSettingDialog = new SettingDialog(this, "是否要退出流声机", "确定", "取消", true);

		mSettingDialog.setOkClickListener(new SettingDialog.OkClickListener() {
			@Override
			public void OnClickListener() {
				// 退出当前应用程序
				Intent intent = new Intent("exit_action");
				// Picked up by every BaseReceiver, including this activity's own, which finish all
				// Base activities.
				sendBroadcast(intent);
			}
		});

		mSettingDialog
				.setCancelClickListener(new SettingDialog.CancelClickListener() {
					@Override
					public void OnClickListener() {
						mSettingDialog.dismiss();
					}
				});

		mSettingDialog
				.setHideClickListener(new SettingDialog.HideClickListener() {
					@Override
					public void OnClickListener() {
						// 隐藏到后台继续播放
						Intent intent = new Intent("play_background_action");
						sendBroadcast(intent);
					}
				});

		if (!mSettingDialog.isShowing()) {
			mSettingDialog.show();
		}
	}

	private DisplayImageOptions optionsIcon;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shows the user panel with a placeholder icon and gray logging-in text, which stay until one
	 * of the three user broadcasts arrives, since ShowUserInfo is not called here. The same
	 * placeholder covers loading, empty URL and failed load, and images are cached in memory and
	 * on disk as RGB_565.
	 */
	private void InitalUserInfo() {
		rlUser = (RelativeLayout) findViewById(R.id.rl_user);
		rlUser.setVisibility(View.VISIBLE);
		ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
		ivUserIcon.setImageResource(R.drawable.btn_more_default_person_img);
		ivUserBg = (ImageView) findViewById(R.id.iv_user_bg);
		tvUser = (TextView) findViewById(R.id.tv_user);
		tvUser.setTextColor(getResources().getColor(R.color.gray));
		tvUser.setText("正在登录...");
		btnReLogin = (Button) findViewById(R.id.btn_log_fail);

		optionsIcon = new DisplayImageOptions.Builder().cacheInMemory()
				.showStubImage(R.drawable.btn_more_default_person_img)
				.showImageForEmptyUri(R.drawable.btn_more_default_person_img)
				.showImageOnFail(R.drawable.btn_more_default_person_img)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		File file = new File(userIconPath);
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		userIconUri = Uri.fromFile(new File(userIconPath));

		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("action_login_successful");
		inFilter.addAction("action_logout_successful");
		inFilter.addAction("action_edit_nickname");
		// Registered at most once per activity, so calling this again does not add a second
		// receiver. onDestroy unregisters it.
		if (userReceiver == null) {
			userReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ShowUserInfo();
				}
			};
			registerReceiver(userReceiver, inFilter);
		}
	}

	/**
	 * Does nothing when not logged in, or when getUserInfo returns null. If getUserInfo throws,
	 * the exception is printed and the previously stored userInfo is used.
	 */
	private void ShowUserInfo() {
		if (LoginBusiness.isLogin()) {
			try {
				userInfo = LoginBusiness.getUserInfo();
				if (userInfo == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tvUser.setVisibility(View.VISIBLE);
			// 优先显示昵称，其次邮箱，最后显示TomId
			if (!TextUtils.isEmpty(userInfo.getUserNickName())
					&& !"null".equals(userInfo.getUserNickName())) {
				tvUser.setText(userInfo.getUserNickName());
			} else if (!TextUtils.isEmpty(userInfo.getEmail())
					&& !"null".equals(userInfo.getEmail())) {
				tvUser.setText(userInfo.getEmail());
			} else {
				tvUser.setText(String.valueOf(userInfo.getTomId()));
			}
			String userIconUrl = userInfo.getUserIconUrl();
			// The icon is only reloaded for a non-empty URL; otherwise the placeholder from
			// InitalUserInfo stays.
			if (userIconUrl != null && !TextUtils.isEmpty(userIconUrl)) {
				imageLoader.displayImage(userIconUrl, ivUserIcon, optionsIcon);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		try {
			// The base group is removed first so that calling this again does not add duplicate
			// items.
			menu.removeGroup(Base.MENU_GROOP_BASE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// All five items share order 0, so the order they are added in decides where they appear.
		menu.add(Base.MENU_GROOP_BASE, MENU_ITEM_EDIT_NICKNAME, 0, // 顺序
				getString(R.string.m_menu_edit_nickname)).setIcon(
				R.drawable.modify_nickname);
		menu.add(Base.MENU_GROOP_BASE, MENU_ITEM_HELP, 0, // 顺序
				getString(R.string.m_menu_help)).setIcon(R.drawable.icon_help);

		menu.add(Base.MENU_GROOP_BASE, MENU_ITEM_SERVICE_ITEM, 0, // 顺序
				getString(R.string.register_adb_title_term_of_service))
				.setIcon(R.drawable.icon_server_item);

		menu.add(Base.MENU_GROOP_BASE, MENU_ITEM_ABOUT, 0, // 顺序
				getString(R.string.m_menu_about)).setIcon(R.drawable.icon_about);

		menu.add(Base.MENU_GROOP_BASE, MENU_ITEM_EXIT, 0, // 顺序
				getString(R.string.m_menu_quit)).setIcon(
				R.drawable.com_img_menu_exit);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainApplication application = (MainApplication) getApplication();
		Main main = MainApplication.getMain();

		switch (item.getItemId()) {
		case MENU_ITEM_EXIT:
			// The exit and nickname items depend on Main; if getMain returns null they do nothing.
			if (main != null) {
				main.quitApp(Base.this);
			}
			break;
		case MENU_ITEM_EDIT_NICKNAME: {
			if (main != null) {
				main.EditNickName(Base.this);
			}
			break;
		}
		case MENU_ITEM_ABOUT: {
			Intent i = new Intent(Base.this, MoreAbout.class);
			startActivity(i);
			break;
		}

		case MENU_ITEM_HELP: {
			Intent i = new Intent(Base.this, FirstWelcome.class);
			// Tells FirstWelcome it was opened from the menu with bCanBack set to true.
			i.putExtra("bCanBack", true);
			startActivity(i);
			break;
		}
		case MENU_ITEM_SERVICE_ITEM:
			new ServiceDialog(Base.this).show();
			break;
		default:
			break;
		}
		// Always returns the superclass result, including for the items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause stops the animation, so on return it is restarted or stopped again to match
		// PlayerService1.isPlaying.
		if (PlayerService1.isPlaying) {
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlaying();
	}

	/**
	 * Loading
	 */
	private LoadingDialog bar = null;

	/**
	 * 开始loading
	 */
	public void startLoading(Context context) {
		// Each call builds a new dialog and overwrites bar; endLoading dismisses only the one held
		// last.
		bar = new LoadingDialog(context);
		bar.show();
	}

	/**
	 * 开始loading
	 */
	public void startLoading(Context context, String msg) {
		bar = new LoadingDialog(context, R.style.mydialog, msg);
		bar.show();
	}

	/**
	 * 结束loading
	 */
	public void endLoading() {
		// A dialog that is no longer showing is kept in bar rather than cleared.
		if (bar != null && bar.isShowing()) {
			bar.dismiss();
			bar = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the image loader's memory cache whenever the activity leaves the screen; images
		// are reloaded from the disk cache later.
		this.imageLoader.clearMemoryCache();
	}

}
