/*
 * Lists the songs of the singer named in the "singerName" extra. init builds a
 * TimeConsumingDialog: onExecute fetches songs into pSong, and onComplete creates the adapter the
 * first time and only notifies it after that. Touches on the list go to a GestureDetector. An
 * upward fling at the bottom of the list runs the same dialog again, as long as the paging
 * counters show more songs remain. Tapping a row opens MusicOpsDialog for that song's id.
 */
package com.dordavo.android.act;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.musicbox.MusicListBusiness;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.views.common.MusicListAdapter;
import com.dordavo.android.views.common.MusicOpsDialog;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;

/**
 * 歌手-歌曲列表
 */
public class MusicList1 extends Base implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private ListView lv_musicList;
	private TextView tv_title;
	private MusicListBusiness musicListBusiness;
	private MusicListAdapter adapter;
	private GestureDetector detector;
	private String singerName;
	// 页面需要显示的歌曲列表
	private ArrayList<MusicPO> pSong;
	private TimeConsumingDialog timeConsumingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mb_musiclist);
		// This may be null; it is used both as the title and as the search key.
		singerName = getIntent().getStringExtra("singerName");
		// This activity receives the gesture callbacks; onFling is the only one that acts.
		detector = new GestureDetector(this);
		findViews();
		init();
	}

	public void findViews() {
		lv_musicList = (ListView) findViewById(R.id.mb_lv_musiclist);
		tv_title = (TextView) findViewById(R.id.mb_tv_musiclist_title);
	}

	public void init() {
		tv_title.setText(singerName);
		musicListBusiness = new MusicListBusiness();
		pSong = new ArrayList<MusicPO>();

		timeConsumingDialog = new TimeConsumingDialog(this, "正在获取歌曲列表",
				new TimeConsumingDialog.TimeConsumingCallBack() {
					@Override
					public void onTimeOut(Bundle bundle) {
						Toast.makeText(MusicList1.this, "获取歌曲列表超时",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onExecute(Bundle bundle) {
						// The cast expects the returned list to be an ArrayList; any other List
						// type would throw ClassCastException here.
						pSong = (ArrayList<MusicPO>) musicListBusiness
								.searchSongBySinger(MusicList1.this, singerName);
					}

					@Override
					public void onComplete(Bundle bundle) {
						// The first completion creates the adapter and attaches it; later loads,
						// started by a fling, only notify it.
						if (adapter == null) {
							adapter = new MusicListAdapter(MusicList1.this,
									pSong, lv_musicList);
							lv_musicList.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});

		timeConsumingDialog.execute();
		lv_musicList.setOnItemClickListener(listMusicListItemClick);
		lv_musicList.setOnTouchListener(this);
	}

	/**
	 * 列表的Item的单击事件
	 */
	private AdapterView.OnItemClickListener listMusicListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// An empty list returns early; otherwise position indexes pSong directly, so its rows
			// must line up with the adapter's.
			if (pSong == null || pSong.size() <= 0) {
				return;
			}
			MusicPO musicItem = pSong.get(position);
			if (musicItem == null) {
				return;
			}
			new MusicOpsDialog(MusicList1.this, musicItem.getMusicId()).show();
		}
	};

	@Override
	public void onDestroy() {
		// adapter is still null if the first load never completed, so bitmaps are recycled only
		// when it exists.
		if (adapter != null) {
			adapter.recycleBitmap();
		}
		pSong = null;
		lv_musicList = null;
		adapter = null;
		musicListBusiness = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		try {
			// Because onDown returns false, the detector returns false for a press, which leaves
			// scrolling and item clicks to the ListView; any exception also becomes false.
			return detector.onTouchEvent(e);
		} catch (Exception e1) {
			return false;
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Pages remain while (pageNo - 1) * pageNum < totalNum; for example pageNo 3, pageNum 20
		// and totalNum 50 give 40 < 50, so it loads, while pageNo 4 gives 60 and stops.
		if ((musicListBusiness.getPageNo() - 1)
				* musicListBusiness.getPageNum() < musicListBusiness
				.getTotalNum()) {// 后面还有
			// e1 is where the fling starts and e2 where it ends, so a start more than 20 px below
			// the end is an upward swipe.
			if (e1.getY() - e2.getY() > 20) {// 向上拉scrollview
				// The last visible index plus one reaching the count means the final row is on
				// screen.
				if (lv_musicList.getLastVisiblePosition() + 1 >= lv_musicList
						.getCount()) {
					timeConsumingDialog.execute();
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

}
