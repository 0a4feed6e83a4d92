/*
 * Shows a list of tracks fetched through HomeBusiness.getDayCommandList and converted to MusicPO
 * rows for a MusicListAdapter. The fetch runs inside a TimeConsumingDialog that initData builds
 * and onResume starts. The dialog, the business object and the adapter all take the activity two
 * parent levels up as their context.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.ListView;

import com.dordavo.android.business.home.HomeBusiness;
import com.dordavo.android.po.EveryBodyListen;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.views.common.MusicListAdapter;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.common.TimeConsumingDialog.TimeConsumingCallBack;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>功能模块名称</strong>：随便听听
 * <p>
 * 功能描述：随便听听
 */

public class DayCommand1 extends Base {

	private static final String tag = "DayCommand1";

	private ListView lvDayCommand;
	/**
	 * 随便听听列表
	 */
	private List<EveryBodyListen> dayCommandList = null;
	/**
	 * 业务流程实例
	 */
	private HomeBusiness homeBusiness;

	private MusicListAdapter adapter;

	TimeConsumingDialog timeConsumingDialog;

	/**
	 * <p>
	 * 功能名称：DayCommand1.onCreate<br>
	 * 功能描述：初始化界面<br>
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_command1);
		lvDayCommand = (ListView) findViewById(R.id.lv_day_command1);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches on every resume until a non-empty list and its adapter exist; onCreate has
		// already built timeConsumingDialog, which this call needs.
		if (adapter == null || dayCommandList == null
				|| dayCommandList.size() == 0) {
			timeConsumingDialog.execute();
		}
	}

	/**
	 * <p>
	 * 功能名称：initData<br>
	 * 功能描述：加载数据<br>
	 */
	void initData() {
		// getParent().getParent() requires this activity to be nested two levels inside host
		// activities.
		timeConsumingDialog = new TimeConsumingDialog(this.getParent()
				.getParent(), "获取随便听听", new TimeConsumingCallBack() {

			@Override
			public void onTimeOut(Bundle bundle) {

			}

			@Override
			public void onExecute(Bundle bundle) {
				homeBusiness = new HomeBusiness(DayCommand1.this.getParent()
						.getParent());
				dayCommandList = homeBusiness.getDayCommandList();
			}

			@Override
			public void onComplete(Bundle bundle) {
				// Runs even when the fetch returned null; EveryBodyTwoMusic then gives an empty
				// list.
				adapter = new MusicListAdapter(DayCommand1.this.getParent()
						.getParent(), EveryBodyTwoMusic(dayCommandList),
						lvDayCommand);
				lvDayCommand.setAdapter(adapter);
			}
		});

	}

	/**
	 * 
	 * 功能名称：DayCommand1.onSearchRequested<br>
	 * 功能描述：搜索<br>
	 */
	public boolean onSearchRequested() {
		// Inside a TabActivity the search request is handed to the tab host.
		if (this.getParent() instanceof TabActivity) {
			return this.getParent().onSearchRequested();
		} else {
			return super.onSearchRequested();
		}
	}

	/**
	 * <p>
	 * 功能名称：DayCommand1.EveryBodyTwoMusic(playerlist)<br>
	 * 功能描述：实体类转换<br>
	 */
	private ArrayList<MusicPO> EveryBodyTwoMusic(
			List<EveryBodyListen> playerlist) {

		ArrayList<MusicPO> pSong = new ArrayList<MusicPO>();
		// Null or empty input gives an empty list, never null; each entry maps track id, name,
		// artist list and small image URL onto one MusicPO.
		if (playerlist != null && playerlist.size() > 0) {
			for (int i = 0; i < playerlist.size(); i++) {
				MusicPO musicPO = new MusicPO();
				musicPO.setMusicId(playerlist.get(i).getTrackID());
				musicPO.setMusicName(playerlist.get(i).getTrackName());
				musicPO.setAuthorName(playerlist.get(i).getArtistNameList());
				musicPO.setIconPath(playerlist.get(i).getImageUrlSmall());
				pSong.add(musicPO);
			}
			return pSong;
		}
		return pSong;

	}

}
