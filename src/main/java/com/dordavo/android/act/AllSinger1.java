/*
 * Shows a list of singers fetched through AllSingerBusiness, queried with the intent's "singer"
 * and "type" extras, and opens a singer's page in Main when a row is tapped. Loading goes through
 * the TimeConsumingDialog built in init. Its onExecute callback fills singersList, and its
 * onComplete callback creates the ComUserAdapter on the first load and refreshes it afterwards.
 * The first load starts in onResume. Later pages are requested from onFling when the user swipes
 * up at the end of the list, so touches on the list are routed through a GestureDetector.
 */
package com.dordavo.android.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.musicbox.AllSingerBusiness;
import com.dordavo.android.po.ComUserListItem;
import com.dordavo.android.views.common.ComUserAdapter;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class AllSinger1 extends Base implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private static String tag = AllSinger1.class.getSimpleName();

	// 列表视图
	private ListView lvSingers;

	private TimeConsumingDialog timeConsumingDialog;

	private List<ComUserListItem> singersList;

	private ComUserAdapter adapter;

	/**
	 * Created in init and also read in onFling for its paging counters (page number, page size,
	 * total), so the same instance must serve every load.
	 */
	private AllSingerBusiness allSingerBusiness = null;

	private int type;

	private String singer;

	// 视图手势识别
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_singer1);

		// 初始化视图手势识别
		detector = new GestureDetector(this);

		// findViews registers this activity as the list's touch listener, so detector is created
		// first; init builds timeConsumingDialog, which onResume needs.
		findViews();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads only when nothing is shown yet, so coming back to an activity whose list is
		// already filled does not fetch again.
		if (adapter == null || adapter.getCount() == 0) {
			timeConsumingDialog.execute();
		}
	}

	public void findViews() {

		lvSingers = (ListView) findViewById(R.id.lv_singers);
		lvSingers.setOnItemClickListener(listItemClick);

		lvSingers.setOnTouchListener(this);
		lvSingers.setLongClickable(true);
	}

	public void init() {
		singer = getIntent().getStringExtra("singer");
		// type falls back to 0 when the intent carries no "type" extra.
		type = getIntent().getIntExtra("type", 0);

		allSingerBusiness = new AllSingerBusiness();

		singersList = new ArrayList<ComUserListItem>();

		timeConsumingDialog = new TimeConsumingDialog(this, "正在获取歌手列表",
				new TimeConsumingDialog.TimeConsumingCallBack() {

					@Override
					public void onTimeOut(Bundle data) {
						Toast.makeText(AllSinger1.this, "获取歌手超时",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onExecute(Bundle data) {
						singersList = allSingerBusiness.querySingerList(
								AllSinger1.this, type, singer);
					}

					@Override
					public void onComplete(Bundle data) {
						if (adapter == null) {
							adapter = new ComUserAdapter(AllSinger1.this,
									singersList, lvSingers,
									R.layout.com_user_adapter);
							lvSingers.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	// -------------------------------------------------------------------------
	// 列表响应事件
	// -------------------------------------------------------------------------
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			intent.putExtra("singerId",
					singersList.get(position).getUserId());
			intent.putExtra("singerName",
					singersList.get(position).getUserName());
			try {
				Main main = MainApplication.getMain();
				main.jump(18, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// -------------------------------------------------------------------------
	// 视图手势
	// -------------------------------------------------------------------------
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {
			// Hands the raw event to the gesture detector and returns whether it consumed it; an
			// exception counts as not consumed.
			return this.detector.onTouchEvent(event);
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Requests another page only while earlier pages have not covered the total: with pageNo
		// 3, pageNum 20 and totalNum 45, 2*20 = 40 < 45 so loading goes on; with totalNum 40 it
		// stops.
		if ((allSingerBusiness.getPageNo() - 1)
				* allSingerBusiness.getPageNum() < allSingerBusiness
					.getTotalNum()) {
			// e1 is where the gesture started and e2 where it ended; a start more than 20 pixels
			// below the end is an upward swipe.
			if ((e1.getY() - e2.getY()) > 20) {
				// Loads only when the last row is on screen, that is, when last visible position +
				// 1 reaches the item count.
				if ((lvSingers.getLastVisiblePosition() + 1) >= lvSingers
						.getCount()) {
					timeConsumingDialog.execute();
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
