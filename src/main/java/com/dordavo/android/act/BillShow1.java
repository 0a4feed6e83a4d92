/*
 * Hosts two tabs, recommended DJs and DJ friends, each running its own activity inside a TabHost,
 * and starts on the recommended tab. Switching to the friends tab calls show() on the embedded
 * FriendBill1 instance. Each tab indicator is a centered white label in an equal-width layout
 * built by composeLayout.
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

public class BillShow1 extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billshow1);
		addTabs();
	}

	void addTabs() {
		TabHost tabHost = getTabHost();

		Intent intent = new Intent().setClass(this, RecommendDJ.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("recommenduser");
		spec.setIndicator(composeLayout("推荐DJ"));
		spec.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, FriendBill1.class);
		spec = tabHost.newTabSpec("friendbill");
		spec.setIndicator(composeLayout("DJ好友"));
		spec.setContent(intent);
		tabHost.addTab(spec);

		// The tags are the keys used here and in the change listener, so "friendbill" must match
		// the tag given to the FriendBill1 spec.
		tabHost.setCurrentTabByTag("recommenduser");

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("friendbill".equals(tabId)) {
					// The local activity manager returns the running FriendBill1 for that tag, and
					// show() is called on every switch to this tab, not just the first.
					FriendBill1 activity = (FriendBill1) getLocalActivityManager()
							.getActivity("friendbill");
					activity.show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private View composeLayout(String name) {
		LinearLayout layout = new LinearLayout(this);
		// Zero width with weight 1 makes the indicators split the tab bar's width equally; the
		// height comes from the tab_widget_height dimension.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				(int) getResources().getDimension(R.dimen.tab_widget_height));
		lp.weight = 1;
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.tab_indicator);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setText(name);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);

		// Uses larger text only when the user agent string mentions an 800x1280 or 1280x800
		// screen; an empty or null UA keeps the default size.
		if (!TextUtils.isEmpty(MainApplication.getUa())
				&& (MainApplication.getUa().contains("800x1280") || MainApplication
						.getUa().contains("1280x800"))) {
			tv.setTextSize(20);
		}
		layout.addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return layout;
	}
}
