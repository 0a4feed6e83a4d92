/*
 * Hosts the tab bar and keeps a stack of codes for the pages opened above it. Tabs are started by
 * name through the LocalActivityManager, and their windows are swapped into the middle panel. jump
 * looks up a numeric code in PAGES, starts that class from the activity package, and records the
 * code and its simple extras in indexs and commentsMap for page statistics. onResume drops that
 * stack once Main is visible again. Main registers itself with MainApplication and listens for the
 * exit and background broadcasts.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.ImpShowErrorToast;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.Login;
import com.norvavel.music.fm.dialog.ModifyNickName;
import com.norvavel.music.fm.dialog.ServiceDialog;
import com.norvavel.music.fm.po.UpdateInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import org.jivesoftware.smack.Chat;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面: the tab bar (m_buttonPanel) with the tab pages shown in m_middlePanel, and the page stack.
 * jump(code, intent) opens the page of the code above everything and pushes the code; Base pops it.
 */
public class Main extends ActivityGroup implements ImpShowErrorToast {
	private static final String TAG = "Main";

	public enum TABBAR_INDEX {
		TABBAR_INDEX_1, TABBAR_INDEX_2, TABBAR_INDEX_3, TABBAR_INDEX_4, TABBAR_INDEX_5
	}

	/**
	 * The tab pages, tab 1 first. Tab 2 is the home tab: Main opens on it, and back on another tab returns to it.
	 */
	private static final String[] TABS = { "FansCamp", "NewMain", "StarWall", "MyMusicLib", "Setting1" };
	/**
	 * Tab numbers start at 1, so 2 selects TABS[1], NewMain.
	 */
	private static final int HOME_TAB = 2;

	/**
	 * code, page (a class of this package), what the page is. The extras each caller puts are the ones its page reads.
	 */
	static final Object[][] PAGES = {
			{ 11, "MoreAbout", "关于" },
			{ 25, "FmMusicList", "选集歌曲列表" },
			{ 26, "LocalFolderList", "本地音乐" },
			{ 27, "CacheMusicList", "缓存列表" },
			{ 29, "LastestMusicList", "最近播放" },
			{ 34, "FirstWelcome", "帮助" },
			{ 38, "NewFmItem", "选集列表" },
			{ 39, "TopicMusicItem", "分类" },
			{ 40, "Search", "搜索选集" },
			{ 41, "HeatWaveMusic", "投票活动" },
			{ 44, "ChatActivity", "话题讨论" },
			{ 45, "NewFmItem", "精选集" },
			{ 50, "StarList", "明星列表" },
			{ 53, "PlayerPanel2", "播放器" },
			{ 55, "TouchImageActivity", "明星写真相册" },
			{ 54, "FavoriteList", "我的最爱" },
			{ 56, "GameAppList", "大家都在玩" },
			{ 60, "GrassrootsStar", "草根明星" },
			{ 64, "MyFolderList", "我喜爱的歌曲" },
			{ 65, "Scan", "扫描二维码" },
			{ 66, "FansClubDetails", "粉丝团详细" },
			{ 67, "FansClubActivityList", "粉丝团活动" },
			{ 68, "FansClubRouteList", "行程" },
			{ 69, "FansClubNoticeList", "公告" },
			{ 71, "MyMusicList", "我的歌单" },
			{ 73, "NewSinglesPublishList", "新歌首发" },
			{ 74, "ShareFriendsActivity", "和好友一起听歌" },
			{ 75, "ShareFriendsList", "分享给好友的歌" },
			{ 76, "NewLocalMusicList", "本地歌曲" },
			{ 77, "PlayerMusicList", "播放列表" } };

	public static boolean isPlayer = false;
	public static Map<String, Chat> chats = new HashMap<String, Chat>();

	/**
	 * This is the 1-based number of the shown tab, 0 until onCreate selects the home tab. StartMsg
	 * reads tabViews[selectedIndex - 1].
	 */
	public int selectedIndex = 0;
	/**
	 * Stack of page codes pushed by jump, with the top page last; empty means a tab page is
	 * showing. getIndexs hands out this same list, so pages change it directly.
	 */
	private List<Integer> indexs = new ArrayList<Integer>();
	/**
	 * The statistics params of each page on the stack, given again when the page is shown again.
	 */
	private Map<Integer, String> commentsMap = new HashMap<Integer, String>();

	private RelativeLayout middlePanel;
	private TextView[] tabViews;
	private ImageView[] noticeViews;
	private ExitReceiver exitReceiver;

	/**
	 * An unknown code falls back to its number as text, so statistics still get a page name.
	 */
	public static String GetPageName(Integer code) {
		Object[] page = getPage(code);
		return page == null ? String.valueOf(code) : (String) page[1];
	}

	public String GetPageDes(Integer code) {
		Object[] page = getPage(code);
		return page == null ? "" : (String) page[2];
	}

	/**
	 * Linear scan, and the first row with an equal code wins. Codes 38 and 45 both map to
	 * NewFmItem and differ only in description.
	 */
	private static Object[] getPage(Integer code) {
		for (Object[] page : PAGES) {
			if (page[0].equals(code)) {
				return page;
			}
		}
		return null;
	}

	public List<Integer> getIndexs() {
		return indexs;
	}

	public Map<Integer, String> getCommentsMap() {
		return commentsMap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first, so code reaching Main through MainApplication finds it from the start
		// of creation. onDestroy clears the registration only while it still points at this
		// instance.
		MainApplication.setMain(this);
		Loading.isRunning = true;
		setContentView(R.layout.main1);
		middlePanel = (RelativeLayout) findViewById(R.id.m_middlePanel);
		tabViews = new TextView[] { (TextView) findViewById(R.id.tv_bills),
				(TextView) findViewById(R.id.tv_DiscoverMusic), (TextView) findViewById(R.id.tv_star),
				(TextView) findViewById(R.id.tv_home), (TextView) findViewById(R.id.tv_more) };
		noticeViews = new ImageView[] { (ImageView) findViewById(R.id.iv_notice_bills),
				(ImageView) findViewById(R.id.iv_notice_DiscoverMusic), (ImageView) findViewById(R.id.iv_notice_star),
				(ImageView) findViewById(R.id.iv_notice_home), (ImageView) findViewById(R.id.iv_notice_more) };
		// Tab views are listed in TABS order, and each listener passes i + 1 because
		// SetbarClickEvent counts from 1.
		for (int i = 0; i < tabViews.length; i++) {
			final int index = i + 1;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SetbarClickEvent(index);
				}
			});
		}
		exitReceiver = new ExitReceiver();
		IntentFilter exitFilter = new IntentFilter("exit_action");
		exitFilter.addAction("play_background_action");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(exitReceiver, exitFilter);
		// A tab is selected during creation, so selectedIndex is valid before StartMsg or back can
		// read it.
		SetbarClickEvent(HOME_TAB);

		// 首次使用: the terms of service, once
		SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		if (!sp.getBoolean(ShareData.IS_NOT_FIRST_USE, false)) {
			// The flag is saved before the dialog shows, so the dialog appears at most once even
			// if the app is closed while it is open.
			sp.edit().putBoolean(ShareData.IS_NOT_FIRST_USE, true).commit();
			new ServiceDialog(this).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pages that are not Base close without popping; once Main shows again no page is above it.
		if (indexs.size() > 0) {
			// The statistics of the page on top are closed before the stack is dropped, and
			// StartMsg then reopens them for the tab page.
			Statistic.getInstance(this).endPage(indexs.get(indexs.size() - 1));
			indexs.clear();
			StartMsg();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		if (MainApplication.getMain() == this) {
			MainApplication.setMain(null);
		}
		super.onDestroy();
	}

	/**
	 * 切换到第index个标签 (1 = the first tab); its page is started once and kept.
	 */
	public void SetbarClickEvent(int index) {
		// Numbers outside 1 to 5 are ignored and the selection stays unchanged.
		if (index < 1 || index > TABS.length) {
			return;
		}
		try {
			Intent intent = new Intent(this, Class.forName(getPackageName() + ".activity." + TABS[index - 1]));
			// The tab name doubles as the LocalActivityManager id, which is how a later switch to
			// the same tab gets back the same page.
			Window window = getLocalActivityManager().startActivity(TABS[index - 1], intent);
			middlePanel.removeAllViews();
			middlePanel.addView(window.getDecorView(), new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			// a tab page that is not in this build leaves the panel empty
			LogUtil.Error(TAG, "tab " + index + ": " + e);
			middlePanel.removeAllViews();
		}
		// The clicked tab is marked even when its page failed, so the bar and selectedIndex stay
		// in step.
		selectedIndex = index;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == index - 1);
		}
	}

	/**
	 * Shows or hides the "new" mark of a tab.
	 */
	public void setTab(TABBAR_INDEX index, boolean isNew) {
		// ordinal 0 to 4 indexes noticeViews, which follows the tab order, so TABBAR_INDEX_1 marks
		// the first tab.
		noticeViews[index.ordinal()].setVisibility(isNew ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the page of code above the current screen with the caller's extras, and pushes the code.
	 */
	public void jump(int code, Intent intent) {
		Object[] page = getPage(code);
		if (page == null) {
			LogUtil.Error(TAG, "jump: no page for code " + code);
			return;
		}
		Class<?> cls;
		try {
			cls = Class.forName(getPackageName() + ".activity." + page[1]);
		} catch (ClassNotFoundException e) {
			LogUtil.Error(TAG, "jump " + code + ": " + page[1] + " is not in this build");
			return;
		}
		if (cls == FirstWelcome.class) {
			// help: the welcome pages, closed by back, as Base's help menu opens them
			intent.putExtra("bCanBack", true);
		}
		intent.setClass(this, cls);
		startActivity(intent);

		// Only String, Number and Boolean extras are kept, joined in the bundle's key order as
		// key=value pairs with &; e.g. extras id=7 and top=true give "id=7&top=true" or the
		// reverse.
		StringBuilder params = new StringBuilder();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value instanceof String || value instanceof Number || value instanceof Boolean) {
					params.append(params.length() == 0 ? "" : "&").append(key).append('=').append(value);
				}
			}
		}
		Statistic statistic = Statistic.getInstance(this);
		// The page being covered ends its statistics. That is the top of the stack, or, with an
		// empty stack, the current tab's activity.
		statistic.endPage(indexs.isEmpty() ? getCurrentActivity() : indexs.get(indexs.size() - 1));
		indexs.add(code);
		// When a code is opened twice, only its latest params are kept.
		commentsMap.put(code, params.toString());
		statistic.startPage(code, "liushengji", GetPageName(code), params.toString(), GetPageDes(code),
				LoginBusiness.getTomId());
	}

	/**
	 * The stack is empty again: the current tab page is reported as shown.
	 */
	public void StartMsg() {
		// getCurrentActivity is the tab page that the LocalActivityManager started last.
		Activity tab = getCurrentActivity();
		if (tab != null) {
			Statistic.getInstance(this).startPage(tab, "liushengji", tab.getClass().getSimpleName(), "",
					tabViews[selectedIndex - 1].getText().toString(), LoginBusiness.getTomId());
		}
	}

	/**
	 * 检查更新: the server's version for this channel; upgrade 2 means none.
	 */
	public void checkUpdate(final Context context) {
		// The request runs in doInBackground. Any failure there, including a missing JSON field,
		// becomes null and the failure toast on the main thread.
		new AsyncTask<String, Integer, UpdateInfo>() {
			@Override
			protected UpdateInfo doInBackground(String... params) {
				try {
					String url = Interactive.setURLParams(context.getString(R.string.query_update_info), "channels",
							MainApplication.CHANNEL);
					url = Interactive.setURLParams(url, "version", MainApplication.getVersion());
					url = Interactive.setURLParams(url, "cp", MainApplication.FIRM);
					// The response must hold a "version" object with versionid, upgrade, path and
					// info, or the whole check counts as failed.
					JSONObject version = NetWorkTool.getJSON(url).getJSONObject("version");
					return new UpdateInfo(version.getString("versionid"), version.getInt("upgrade"),
							version.getString("path"), version.getString("info"));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(final UpdateInfo info) {
				if (info == null) {
					MyToast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
				} else if (info.getUpgrade() == 2) {
					MyToast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
				} else {
					new AlertDialog.Builder(context).setTitle("新版本 " + info.getVersionid())
							.setMessage(info.getInfo())
							.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Utils.openUrl(context, info.getPath());
								}
							}).setNegativeButton("取消", null).show();
				}
			}
		}.execute();
	}

	/**
	 * 修改昵称; without a login the login dialog comes first.
	 */
	public void EditNickName(final Context context) {
		// Without a login, the login dialog runs first. Only on result 1 does this method run
		// again, now reaching the nickname dialog; any other result ends here.
		if (!LoginBusiness.isLogin()) {
			new Login(context, new Login.LoginCallBack() {
				@Override
				public void loginCompleteDo(int isSuccess) {
					if (isSuccess == 1) {
						EditNickName(context);
					}
				}
			});
			return;
		}
		// Missing user info starts the dialog with an empty nickname.
		String nickname = LoginBusiness.getUserInfo() == null ? "" : LoginBusiness.getUserInfo().getUserNickName();
		new ModifyNickName(context, nickname, new ModifyNickName.ModifyNicknameCallBack() {
			@Override
			public void ModifyNicknameCallBack(String nickname) {
				// A null result changes nothing. Otherwise the name is stored and announced with
				// the action_edit_nickname broadcast.
				if (nickname != null) {
					LoginBusiness.SetNickName(nickname);
					sendBroadcast(new Intent("action_edit_nickname"));
				}
			}
		}).show();
	}

	/**
	 * 退出: every page, Main and the player service end on "exit_action".
	 */
	public void quitApp(Context context) {
		// Main receives this broadcast itself through ExitReceiver and finishes.
		context.sendBroadcast(new Intent("exit_action"));
	}

	@Override
	public void onBackPressed() {
		// Back goes to the shown tab page, which decides what happens; Main handles it itself only
		// when no tab page exists.
		Activity tab = getCurrentActivity();
		if (tab != null) {
			tab.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void showErrorToast(int ecode) {
		MyToast.makeText(this, "出错了 (" + ecode + ")", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showInfo(String info) {
		MyToast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	/** exit_action closes the hall; play_background_action leaves it for the background, the music playing on. */
	private class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The only other registered action is play_background_action. It sends the whole task
			// to the back without finishing, so Main and its pages stay alive.
			if ("exit_action".equals(intent.getAction())) {
				finish();
			} else {
				moveTaskToBack(true);
			}
		}
	}
}
