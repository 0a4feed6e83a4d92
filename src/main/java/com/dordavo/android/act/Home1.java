/*
 * Hosts a tab screen with a single tab, tagged daycommand, whose content is the RandomListen
 * activity and whose indicator is a centred white text label built in code. After the tab is
 * added, onCreate reads an index extra (default 0) and, when it is 0, asks the tab host to switch
 * tabs.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvavel.music.fm.R;

@SuppressWarnings("deprecation")
public class Home1 extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home1);
		addTabs();
		try{
			int index = this.getIntent().getIntExtra("index", 0);
			if (index == 0){
				getTabHost().setCurrentTab(2);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	void addTabs() {
		TabHost host = getTabHost();

		// Tab for Home
		Intent homeIntent = new Intent().setClass(this, RandomListen.class);
		TabHost.TabSpec homeSpec = host.newTabSpec("daycommand");
		View tabIndicator = composeLayout("随便听听");
		homeSpec.setIndicator(tabIndicator);
		homeSpec.setContent(homeIntent);
		host.addTab(homeSpec);
		
		host.setCurrentTabByTag("daycommand");
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * The zero size with weight 1 gives each indicator an equal share of the tab bar width rather
	 * than its own measured size; the label fills the height and keeps its text on one line.
	 */
	private View composeLayout(String title) {

		LinearLayout tabSelector = new LinearLayout(this);
		LinearLayout.LayoutParams lParam =new LinearLayout.LayoutParams(0, 0);
		lParam.weight = 1;
		tabSelector.setLayoutParams(lParam);
		tabSelector.setGravity(Gravity.CENTER);
		tabSelector.setOrientation(LinearLayout.HORIZONTAL);
		tabSelector.setBackgroundResource(R.drawable.tab_indicator);

 		TextView tabLabelView = new TextView(this);
		tabLabelView.setGravity(Gravity.CENTER);
		tabLabelView.setSingleLine(true);
		tabLabelView.setText(title);
		tabLabelView.setTextColor(Color.WHITE);
		tabLabelView.setGravity(Gravity.CENTER);
		tabSelector.addView(tabLabelView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return tabSelector;
	}
}
