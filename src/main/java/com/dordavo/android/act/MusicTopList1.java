/*
 * Lists the songs of one chart, chosen by the "topId" extra and titled by "topName". init builds a
 * TimeConsumingDialog: onExecute replaces pSong with searchSongByTopId's result, and onComplete
 * creates an adapter with the playing and state markers turned off, or notifies the existing one.
 * Touches on the list and on the activity both feed one GestureDetector. An upward fling at the
 * list's end re-runs the dialog while the page counters show more songs. Tapping a row opens
 * MusicOpsDialog with that song's id.
 */
package com.dordavo.android.act;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.android.business.musicbox.MusicTopListBusiness;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.views.common.MusicListAdapter;
import com.dordavo.android.views.common.MusicOpsDialog;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;

public class MusicTopList1 extends Base implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private ListView lv_musicList;
	private TextView tv_title;
	private MusicTopListBusiness musicTopListBusiness;
	private MusicListAdapter adapter;
	private GestureDetector detector;
	private int topId;
	// 页面需要显示的歌曲列表
	private ArrayList<MusicPO> pSong;
	private TimeConsumingDialog tcdGetMusicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mb_musiclist);
		detector = new GestureDetector(this);
		findViews();
		init();
	}

	public void findViews() {
		lv_musicList = (ListView) findViewById(R.id.mb_lv_musiclist);
		// The touch listener is attached here, before init, so gestures reach the detector as soon
		// as the list exists.
		lv_musicList.setOnTouchListener(this);
		lv_musicList.setLongClickable(true);
		lv_musicList.setOnItemClickListener(listMusicListItemClick);
		tv_title = (TextView) findViewById(R.id.mb_tv_musiclist_title);
	}

	public void init() {
		// The default -1 is passed unchanged to searchSongByTopId when the extra is missing.
		topId = getIntent().getIntExtra("topId", -1);
		String topName = getIntent().getStringExtra("topName");
		tv_title.setText(topName);
		pSong = new ArrayList<MusicPO>();
		musicTopListBusiness = new MusicTopListBusiness();
		
		tcdGetMusicList = new TimeConsumingDialog(MusicTopList1.this, "正在获取榜单歌曲",
				new TimeConsumingDialog.TimeConsumingCallBack() {
					@Override

					public void onTimeOut(Bundle bundle) {

					}

					@Override

					public void onExecute(Bundle bundle) {
						// Each run replaces pSong with the result for the same topId.
						pSong = musicTopListBusiness.searchSongByTopId(
								MusicTopList1.this, topId);
					}

					@Override
					public void onComplete(Bundle bundle) {
						if (adapter == null) {
							adapter = new MusicListAdapter(MusicTopList1.this,
									pSong, lv_musicList);
							// Both flags are set before setAdapter, so the first render already
							// hides them.
							adapter.setShowPlaying(false);
							adapter.setShowState(false);
							lv_musicList.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
		tcdGetMusicList.execute();
	}

	private AdapterView.OnItemClickListener listMusicListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// An empty list returns early; otherwise position indexes pSong directly.
			if (pSong == null || pSong.size() <= 0) {
				return;
			}
			MusicPO musicItem = pSong.get(position);
			if (musicItem == null) {
				return;
			}
			new MusicOpsDialog(MusicTopList1.this, musicItem.getMusicId()).show();
		}
	};

	@Override
	public void onDestroy() {
		// adapter stays null if the first load never completed.
		if (adapter != null) {
			adapter.recycleBitmap();
		}
		pSong = null;
		lv_musicList = null;
		adapter = null;
		// Once the detector is null, a later call to onTouch or onTouchEvent throws inside the try
		// and returns false.
		detector = null;
		musicTopListBusiness = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		try {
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
		// More pages remain while (pageNo - 1) * pageNum < totalNum; for example pageNo 2, pageNum
		// 20 and totalNum 25 give 20 < 25, so it loads again, while pageNo 3 gives 40 and stops.
		if ((musicTopListBusiness.getPageNo() - 1)
				* musicTopListBusiness.getPageNum() < musicTopListBusiness
				.getTotalNum()) {// 后面还有
			// The end point must be more than 20 px above the start point for the fling to count
			// as upward.
			if (e1.getY() - e2.getY() > 20) {// 向上拉scrollview
				if (lv_musicList.getLastVisiblePosition() + 1 >= lv_musicList
						.getCount()) {
					tcdGetMusicList.execute();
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Touches that child views do not consume reach the activity and go through the same
			// detector as the list's touches.
			return detector.onTouchEvent(event);
		} catch (Exception e) {
			return false;
		}
	}
}
