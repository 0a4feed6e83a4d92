/*
 * Hosts three tabs in a TabHost, each showing a child activity launched from an Intent: Top1,
 * Singer1 and Search1. composeLayout builds each tab's header view. The screen opens on the "top"
 * tab, and onStart switches to the third tab when the launch intent asks for it. Selecting the
 * singer tab re-runs init on the live Singer1 instance. orientationChange re-runs init on the
 * current child when it is a Singer1 or Search1.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.R;

public class MusicBox1 extends TabActivity{
	private static final String tag = "MusicBox1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_box1);
		
		addTabs();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// With the default 0 the tab is left as is; only 2 selects the third tab (search).
			// This runs on every onStart, so coming back to the screen with the same intent
			// selects search again.
			if(getIntent().getIntExtra("index", 0)==2){
				getTabHost().setCurrentTab(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	void addTabs(){
		TabHost th = this.getTabHost();
		
		//榜单
		Intent top = new Intent().setClass(this, Top1.class);
		TabHost.TabSpec topTab = th.newTabSpec("top");
		topTab.setIndicator(composeLayout("榜单"));
		topTab.setContent(top);
		th.addTab(topTab);
		
		
		
		//歌手
		Intent singer = new Intent().setClass(this, Singer1.class);
		TabHost.TabSpec singerTab = th.newTabSpec("singer");
		singerTab.setIndicator(composeLayout("歌手"));
		singerTab.setContent(singer);
		th.addTab(singerTab);
	
		//搜索
		Intent search = new Intent().setClass(this, Search1.class);
		TabHost.TabSpec searchTab = th.newTabSpec("search");
		searchTab.setIndicator(composeLayout("搜索"));
		searchTab.setContent(search);
		th.addTab(searchTab);
		
		
		// This is set before the listener is attached, so this first selection never reaches
		// OnTabChangeListener1.
		th.setCurrentTabByTag("top");
		
		th.setOnTabChangedListener(new OnTabChangeListener1());
	}
	
	class OnTabChangeListener1 implements TabHost.OnTabChangeListener{
		@Override
		public void onTabChanged(String tabId) {
			if("singer".equals(tabId)){
				// "singer" is the tag given to newTabSpec, which TabHost uses as the id of the
				// child activity in the local activity manager.
				Singer1 act = (Singer1) MusicBox1.this.getLocalActivityManager().getActivity("singer");
				act.init();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View composeLayout(String title) {
		LinearLayout indicator = new LinearLayout(this);
		// A width of 0 with weight 1 makes all indicators share the tab bar width equally; the
		// height comes from the tab_widget_height dimension.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0,
				(int) MusicBox1.this.getResources().getDimension(
						R.dimen.tab_widget_height));
		params.weight = 1;
		indicator.setLayoutParams(params);
		indicator.setGravity(Gravity.CENTER);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setBackgroundResource(R.drawable.tab_indicator);

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setText(title);
		
		// Text size becomes 20 only when the UA string contains "800x1280" or "1280x800"; the
		// isEmpty check also covers null.
		if( !TextUtils.isEmpty(MainApplication.getUa()) 
				&& (MainApplication.getUa().contains("800x1280") ||MainApplication.getUa().contains("1280x800") ) ){
			textView.setTextSize(20);
		}
		
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		indicator.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return indicator;
	}
	
	public void orientationChange(){
		Configuration config = getResources().getConfiguration();
		Log.v("MusicBox1", "orientation:" + config.orientation + " time:" + System.currentTimeMillis());
		try {
			// Each cast happens only after its matching instanceof check, so an unrelated child
			// activity is left untouched.
			if(getCurrentActivity() instanceof Singer1){
				Singer1 singer = (Singer1)getCurrentActivity();
				singer.init();
			}
			if(getCurrentActivity() instanceof Search1){
				Search1 search = (Search1)getCurrentActivity();
				search.init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
