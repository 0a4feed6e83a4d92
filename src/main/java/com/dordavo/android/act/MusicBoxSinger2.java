/*
 * Shows four tabs, each running AllSinger1 with the same "singer" extra and a different "type"
 * extra (0 to 3), so one activity class serves every list. composeLayout builds the tab headers
 * the same way MusicBox1 does, with equal widths and larger text for the UA rule. The screen opens
 * on the "all" tab.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.R;

public class MusicBoxSinger2 extends TabActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_box_singer);
		addTabs();
	}

	void addTabs(){
		// This may be null when the launching intent lacks the extra; it is passed on unchanged to
		// every tab.
		String singerName = getIntent().getStringExtra("singer");
		TabHost th = this.getTabHost();
		
		//全部
		Intent all = new Intent().setClass(this, AllSinger1.class);
		all.putExtra("singer", singerName);
		// The type value, 0 here and 1, 2 and 3 in the next tabs, is the only thing that tells the
		// four AllSinger1 instances apart.
		all.putExtra("type", 0);
		TabHost.TabSpec allTab = th.newTabSpec("all");
		allTab.setIndicator(composeLayout("全部"));
		allTab.setContent(all);
		th.addTab(allTab);
	
		//男歌手
		Intent male = new Intent().setClass(this, AllSinger1.class);
		male.putExtra("singer", singerName);
		male.putExtra("type", 1);
		TabHost.TabSpec male1 = th.newTabSpec("male");
		male1.setIndicator(composeLayout("男歌手"));
		male1.setContent(male);
		th.addTab(male1);
		
		//女歌手
		Intent female = new Intent().setClass(this, AllSinger1.class);
		female.putExtra("singer", singerName);
		female.putExtra("type", 2);
		TabHost.TabSpec female1 = th.newTabSpec("female");
		female1.setIndicator(composeLayout("女歌手"));
		female1.setContent(female);
		th.addTab(female1);
		
		//团体
		Intent term = new Intent().setClass(this, AllSinger1.class);
		term.putExtra("singer", singerName);
		term.putExtra("type", 3);
		TabHost.TabSpec term1 = th.newTabSpec("term");
		term1.setIndicator(composeLayout("团体"));
		term1.setContent(term);
		th.addTab(term1);
		
		// The first tab added is already current, so this just makes the starting tab explicit.
		th.setCurrentTabByTag("all");
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View composeLayout(String title) {
		LinearLayout indicator = new LinearLayout(this);
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(
                0,
                (int) MusicBoxSinger2.this.getResources().getDimension(
                        R.dimen.tab_widget_height));
		// A zero width with weight 1 splits the tab bar into four equal parts.
		params.weight = 1;
		indicator.setLayoutParams(params);
		indicator.setGravity(Gravity.CENTER);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setBackgroundResource(R.drawable.tab_indicator);

		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setText(title);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);

		// Text is enlarged to 20 only when the UA contains one of the two resolution strings; the
		// isEmpty check stops a null UA from reaching contains.
		if( !TextUtils.isEmpty(MainApplication.getUa()) 
				&& (MainApplication.getUa().contains("800x1280") ||MainApplication.getUa().contains("1280x800") ) ){
			textView.setTextSize(20);
		}
		indicator.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return indicator;
	}
	
}
