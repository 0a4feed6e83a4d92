package com.dordavo.android.act;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.app.ImpShowErrorToast;
import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.more.MoreAbout;
import com.dordavo.android.views.more.MoreDialogs;
import com.dordavo.android.views.more.Setting;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hall: the tabs, and above them the middle panel, where jump(code, intent) pushes pages. The
 * codes of the pushed pages stand in indexs, in the same order as the panel's views; back pops
 * both (Base). Switching tabs clears the panel.
 */
public class Main extends TabActivity implements ImpShowErrorToast {
	private static final String TAG = "Main";

	/** The main layout, which RotationHelper turns away while a player panel is open. */
	public RelativeLayout rlMain;
	private FrameLayout middlePanel;
	private List<Integer> indexs = new ArrayList<Integer>();
	private List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
	private ExitReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.setMain(this);
		setContentView(R.layout.main);
		rlMain = (RelativeLayout) findViewById(R.id.rl_main);
		middlePanel = (FrameLayout) findViewById(R.id.fl_middle);
		addTabs();

		exitReceiver = new ExitReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_action");
		filter.addAction("play_background_action");
		registerReceiver(exitReceiver, filter);
	}

	void addTabs() {
		TabHost th = getTabHost();
		addTab(th, "home", "首页", Home2.class);
		addTab(th, "musicbox", "音乐盒", MusicBox1.class);
		addTab(th, "billshow", "歌单秀", BillShow1.class);
		addTab(th, "mybill", "我的歌单", BillList1.class);
		addTab(th, "kparty", "K歌", KParty.class);
		addTab(th, "more", "更多", More1.class);
		th.setCurrentTabByTag("home");
		th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				middlePanel.removeAllViews();
				indexs.clear();
			}
		});
	}

	private void addTab(TabHost th, String tag, String title, Class<? extends Activity> content) {
		TabHost.TabSpec spec = th.newTabSpec(tag);
		spec.setIndicator(composeLayout(title));
		spec.setContent(new Intent().setClass(this, content));
		th.addTab(spec);
	}

	private View composeLayout(String title) {
		LinearLayout indicator = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				(int) getResources().getDimension(R.dimen.tab_widget_height));
		params.weight = 1;
		indicator.setLayoutParams(params);
		indicator.setGravity(Gravity.CENTER);
		indicator.setBackgroundResource(R.drawable.tab_indicator);

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setText(title);
		textView.setTextColor(Color.WHITE);
		indicator.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return indicator;
	}

	/**
	 * The page each jump code opens; the extras that the caller put in the intent are the ones the
	 * page reads.
	 */
	static Class<? extends Activity> pageOf(int code) {
		switch (code) {
		case 2: // the friends' bills need a login: without one, the recommended DJs
			return RecommendDJ.class;
		case 4: // K party needs a login: without one, the home page
			return Home2.class;
		case 6: // resourceId, resourceName, resourceAuthor
			return CommentList1.class;
		case 7: // userId, userName, iconPath
			return UserDetail1.class;
		case 11:
			return MoreAbout.class;
		case 13:
			return Setting.class;
		case 15: // userId, userName
			return MoreDialogs.class;
		case 16: // topId, topName
			return MusicTopList1.class;
		case 17: // singer
			return MusicBoxSinger2.class;
		case 18: // singerId, singerName
			return MusicList1.class;
		case 20: // userId, billType, title
			return FriendsMusicList1.class;
		case 30: // no bill on the server yet: sync single songs
			return SingleSongSynchron.class;
		case 31: // updatedAt, originType
			return SyncNo.class;
		case 32:
			return SyncYes.class;
		case 33:
			return RecommendDJ.class;
		case 34:
			return HelpFAQ.class;
		default:
			return null;
		}
	}

	/**
	 * Pushes the page of this code onto the middle panel. An unknown code is only logged.
	 */
	public void jump(int code, Intent intent) {
		Class<? extends Activity> page = pageOf(code);
		if (page == null) {
			LogUtil.Error(TAG, "no page for jump code " + code);
			return;
		}
		intent.setClass(this, page);
		// A page left by back is started anew, not shown again with its old extras.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = getLocalActivityManager().startActivity("jump" + indexs.size(), intent).getDecorView();
		// Opaque and clickable, so the tab below neither shows through nor takes the touches.
		view.setBackgroundColor(Color.WHITE);
		view.setClickable(true);
		middlePanel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		indexs.add(code);
	}

	public ViewGroup getMiddlePanel() {
		return middlePanel;
	}

	public List<Integer> getIndexs() {
		return indexs;
	}

	/** The music box, on its top lists. */
	public void showTop() {
		showMusicBox("top");
	}

	public void showBillShow() {
		getTabHost().setCurrentTabByTag("billshow");
	}

	/** The pages that forward search here: the music box's search. */
	@Override
	public boolean onSearchRequested() {
		showMusicBox("search");
		return true;
	}

	private void showMusicBox(String tab) {
		getTabHost().setCurrentTabByTag("musicbox");
		Activity musicBox = getLocalActivityManager().getActivity("musicbox");
		if (musicBox instanceof TabActivity) {
			((TabActivity) musicBox).getTabHost().setCurrentTabByTag(tab);
		}
	}

	/** 1 is a network error; the call may come from any thread. */
	@Override
	public void showErrorToast(int statue) {
		final String text = statue == 1 ? getString(R.string.network_instability) : "出错了(" + statue + ")";
		showInfo(text);
	}

	@Override
	public void showInfo(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Main.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The FMService bindings that adapters and panels make through Main last at most as long as Main.
	 */
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		boolean bound = super.bindService(service, conn, flags);
		if (bound) {
			connections.add(conn);
		}
		return bound;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		connections.remove(conn);
		super.unbindService(conn);
	}

	@Override
	protected void onDestroy() {
		for (ServiceConnection conn : connections) {
			try {
				super.unbindService(conn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		connections.clear();
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	/** exit_action closes the hall; play_background_action leaves it for the background. */
	class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_action".equals(intent.getAction())) {
				finish();
			} else {
				moveTaskToBack(true);
			}
		}
	}
}
