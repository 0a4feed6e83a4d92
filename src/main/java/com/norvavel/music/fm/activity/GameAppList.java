/*
 * Shows a GameAppListView for the gameId intent extra, with two tab buttons that switch which list
 * it loads. The view starts with type 0 and the recommended tab marked selected; a click clears
 * both selections, reloads with type 1 or 2, marks the clicked tab and records a statistics event.
 */
package com.norvavel.music.fm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.listview.GameAppListView;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.statistic.Statistic;

import java.util.List;

public class GameAppList extends Base {
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) { 
			// Both tabs are deselected first so exactly one is selected after a click on either.
			btnRecommend.setSelected(false);
			btnInstalled.setSelected(false);
			if(v.getId() == btnRecommend.getId()){
				appListView.refreshData(1);
				btnRecommend.setSelected(true);
				Statistic.getInstance(GameAppList.this).event("liushengji", "appRecomandList", "", "精品应用", LoginBusiness.getTomId());
			}else if(v.getId() == btnInstalled.getId()){
				appListView.refreshData(2);
				btnInstalled.setSelected(true);
				Statistic.getInstance(GameAppList.this).event("liushengji", "appCurrentList", "", "正在玩应用", LoginBusiness.getTomId());
			}
		}
	};
	String gameId;
	public List<AppInfo> mDataList;
	RelativeLayout mRelativeLayout;
	private GameAppListView appListView;
	private Button btnRecommend,btnInstalled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_app_list);
		InitialTopView(false);
		gameId = getIntent().getStringExtra("gameId");
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_game_app_list);
		
		btnRecommend = (Button) findViewById(R.id.btn_recommend);
		btnInstalled = (Button) findViewById(R.id.btn_installed);
		btnRecommend.setSelected(true);
		
		// The initial load uses type 0 while the tabs reload with 1 or 2.
		appListView = new GameAppListView(this,gameId,0);
		mRelativeLayout.addView(appListView);
		
		btnRecommend.setOnClickListener(click);
		btnInstalled.setOnClickListener(click);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(appListView!=null)appListView.unRegister();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SetState(4);
		tvTitle.setText("大家都在玩");
	}
}
