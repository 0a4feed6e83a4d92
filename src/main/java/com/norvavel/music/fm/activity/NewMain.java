/*
 * Shows a home screen made of a list of entries and a recommendation carousel that turns its own
 * pages. onCreate fills the list with four built-in entries and starts NewMainAsyncTask, which
 * fetches the server's entries, sorts them by order and copies them into the list's data. On every
 * resume, GetRecommendAsyncTask fetches recommendations and InitialRecommendView groups them four
 * per page into grid views for the ViewPager, with one indicator dot per page. Paging is driven by
 * runnable posted on uiHandler after delayTime; each page selection and each touch release posts
 * it again, and stop or onDestroy removes it.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.RecommendFmAdapter;
import com.norvavel.music.fm.adapter.SearchMusicItemAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.listview.RecommendAnthologyGridView;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.po.UpdateDate;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.widget.CustomScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 新版首页
 * 
 * @ClassName: NewMain
 */
public class NewMain extends Base {

	private ViewPager mViewPager;
	private RecommendFmAdapter mRecommendFmAdapter;
	private List<RecommendAnthologyGridView> mRecommendGridViews;
	private List<HomeItem> mRecommendList;
	private LinearLayout mLinearLayout;
    private RelativeLayout mRelativeLayout;
	int pageCount = 0;
	/**
	 * mhomeItems backs the list adapter and starts as the getData defaults; nhomeItems holds the
	 * server result and stays null until NewMainAsyncTask has returned one.
	 */
	private List<HomeItem> mhomeItems, nhomeItems;
	private SearchMusicItemAdapter adapter;
	private ListView lv;
	private RelativeLayout searchRelativeLayout;
	private CustomScrollView mCustomScrollView;
	/**
	 * Static flag set by the pager's touch listener; while it is true, runnable skips the
	 * automatic page turn.
	 */
	public static Boolean mOnTouch = false;
	ImageView dash;
	private NewMainAsyncTask newMainAsyncTask;
	private GetRecommendAsyncTask mGetRecommendAsyncTask;
	/**
	 * Indicator dots, one per real page (recommendations / 4), without the duplicated pages.
	 */
	private ImageView[] imageViews;
	/**
	 * Page index after the modulo in onPageSelected; it picks the highlighted dot.
	 */
	private int curPos = 0;//当前索引位置
	/**
	 * Milliseconds between automatic page turns and after a touch is released.
	 */
	private int delayTime = 3000;
	/**
	 * Set once exactly two pages were doubled to four, so onPageSelected takes positions modulo 2
	 * instead of the view count.
	 */
	private boolean isNeed;
	private boolean mOnPagerScoll = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isGestureBack = false;
		LogUtil.Verbose(getClass().getSimpleName(), "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main);
		InitialTopView(false);
		lv = (ListView) findViewById(R.id.lv);
		mRelativeLayout=(RelativeLayout)findViewById(R.id.rl_ad);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_gallery_bar);
		// The built-in entries let the list show at once, before any network result.
		mhomeItems = getData();

		if (mhomeItems != null) {
			adapter = new SearchMusicItemAdapter(NewMain.this, mhomeItems);
			lv.setAdapter(adapter);
			lv.setDivider(null);
			lv.setOnItemClickListener(clickListener);
		}
		searchRelativeLayout = (RelativeLayout) findViewById(R.id.rl_search);
		mCustomScrollView = (CustomScrollView) findViewById(R.id.csv);
		searchRelativeLayout.setClickable(true);
		searchRelativeLayout.setOnClickListener(searchClickListener);
		// A running fetch is not started twice; a finished AsyncTask cannot be executed again, so
		// a new instance is made each time.
		if (newMainAsyncTask == null
				|| (newMainAsyncTask != null && newMainAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
			LogUtil.Verbose(getClass().getSimpleName(), "onCreate NewMainAsyncTask");
			newMainAsyncTask = new NewMainAsyncTask();
			newMainAsyncTask.execute();
		}
	    dash= (ImageView) findViewById(R.id.dash);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRecommendGridViews != null) {
			// Removing the pending runnable keeps the handler from turning pages after the
			// activity is gone.
			stop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.Verbose(getClass().getSimpleName(), "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.Verbose(getClass().getSimpleName(), "onResume");
		tvTitle.setText("发现音乐");
		SetState(3);
		if (mhomeItems == null) {
			adapter = new SearchMusicItemAdapter(NewMain.this, mhomeItems);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(clickListener);
		}
		// A null server list means the earlier fetch has not returned or returned null, so it is
		// tried again.
		if (nhomeItems == null) {
			if (newMainAsyncTask == null
					|| (newMainAsyncTask != null && newMainAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
				LogUtil.Verbose(getClass().getSimpleName(), "onResume NewMainAsyncTask");
				newMainAsyncTask = new NewMainAsyncTask();
				newMainAsyncTask.execute();
			}
		} else {
			// Local entries show the saved local song count, defaulting to 0 when unset; a stored
			// 12 gives "12 首歌曲".
			for (HomeItem homeItem : nhomeItems) {
				String tag = homeItem.getTag();
				if (tag.equals("local")) {
					SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), 0);
					int localCount = sharedPreferences.getInt(ShareData.SP_LOCAL_MUSIC_COUNT, 0);
					homeItem.setDescription(localCount + " 首歌曲");
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// Recommendations are fetched again on every resume, so the pager pages are rebuilt each
		// time.
		this.reloadGallery();
		// The grid view list exists only after the first InitialRecommendView, so the timer
		// restarts only once pages exist.
		if (mRecommendGridViews != null) {
			this.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.Verbose(getClass().getSimpleName(), "onStart");
		tvTitle.setText("发现音乐");
		SetState(3);
		// Same retry as onResume, so a list that is still missing is fetched whenever the activity
		// becomes visible.
		if (nhomeItems == null) {
			if (newMainAsyncTask == null
					|| (newMainAsyncTask != null && newMainAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
				LogUtil.Verbose(getClass().getSimpleName(), "onStart NewMainAsyncTask");
				newMainAsyncTask = new NewMainAsyncTask();
				newMainAsyncTask.execute();
			}
		}

	}
	
	// outside onClikcListener start
		View.OnClickListener searchClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The search screen opens only when NetWorkTool reports a connection;
					// otherwise the click does nothing, and any exception is printed.
					if (NetWorkTool.NetWorkStatus(NewMain.this)) {
						MainApplication mainApplication = (MainApplication) getApplication();
						Intent intent = new Intent();
						intent.setClass(NewMain.this, SearchMusic.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};   
	// outside onClikcListener end
	    public void reloadGallery() {// 重新加载数据
		// The null check only makes getStatus callable; a new task is made below unless one is
		// running.
		if (mGetRecommendAsyncTask == null) {
			mGetRecommendAsyncTask = new GetRecommendAsyncTask();
		}
		if (mGetRecommendAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetRecommendAsyncTask = new GetRecommendAsyncTask();
			mGetRecommendAsyncTask.execute();
		}
	}
	 // gallery make the view page
		private void InitialRecommendView() {
			// Pager lookup, touch handling and height are set up once, on the first recommendation
			// result.
			if (mViewPager == null) {
				mViewPager = (ViewPager) findViewById(R.id.myfolder_viewpager);

				// 处理滑动问题
				mViewPager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						LogUtil.Verbose("mOnTouchAction", "mOnTouchAction:" + event.getAction());
						// Touch down pauses automatic paging; up or cancel posts runnable again
						// after delayTime. Returning false lets the pager still handle the swipe.
						if (action == MotionEvent.ACTION_DOWN) {
							mOnTouch = true;
						} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
							mOnTouch = false;
							uiHandler.postDelayed(runnable, delayTime);
						}
						return false;
					}
				});
                
				// 根据屏幕宽度及GridView上下间隙去计算高度
				int paddingWidth=AsyncImageLoader.getPixels(this, 2);
				int linerWidth=MainApplication.getScreenWidth()-3*paddingWidth;
				int pictureHight=linerWidth/2*116/225;
				int padding_content=2;
				int gridHeight = 2 * pictureHight + padding_content;
				int ViewPagerHeight = 3 * paddingWidth + gridHeight;
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewPagerHeight);
                mRelativeLayout.setLayoutParams(params);
			}
			// The list is reused and cleared so a reload does not append a second set of pages.
			if (mRecommendGridViews == null) {
				mRecommendGridViews = new ArrayList<RecommendAnthologyGridView>();
			} else {
				mRecommendGridViews.clear();
			}
			// Integer division drops leftovers: 10 items give 2 pages and the last 2 items are not
			// shown; fewer than 4 give no pages.
			int pageCountTemp = mRecommendList.size() / 4;
			for (int i = 0; i < pageCountTemp; i++) {
				List<HomeItem> mTemp = new ArrayList<HomeItem>();
				for (int j = i * 4; j < (i + 1) * 4; j++) {
					mTemp.add(mRecommendList.get(j));
				}
				RecommendAnthologyGridView view = new RecommendAnthologyGridView(this, mTemp);
				mRecommendGridViews.add(view);
			}
			// 只有两页时再追加一份，保证循环滑动
			if (pageCountTemp == 2) {
				isNeed = true;
				for (int i = 0; i < pageCountTemp; i++) {
					List<HomeItem> mTemp = new ArrayList<HomeItem>();
					for (int j = i * 4; j < (i + 1) * 4; j++) {
						mTemp.add(mRecommendList.get(j));
					}
					RecommendAnthologyGridView view = new RecommendAnthologyGridView(this, mTemp);
					mRecommendGridViews.add(view);
				}
			}
			// The adapter and listener are set only once; later calls just notify. Start position
			// 1000 with 4 pages maps to page 1000 % 4 = 0.
			if (mRecommendFmAdapter == null) {
				mRecommendFmAdapter = new RecommendFmAdapter(this, mRecommendGridViews);
				mViewPager.setAdapter(mRecommendFmAdapter);
				mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
				mViewPager.setCurrentItem(1000);
			}
			mRecommendFmAdapter.notifyDataSetChanged();
		}
		
		private void initPointingICon(int count) {
			// Old dots are removed first, since this runs on every recommendation reload.
			mLinearLayout.removeAllViews();
			imageViews = new ImageView[count];
			for (int i = 0; i < count; i++) {
				ImageView imageView = new ImageView(this);

				imageView.setImageResource(R.drawable.gallery_point_normal);
				imageView.setPadding(5, 5, 5, 5);

				// A single page hides its dot; the first dot starts selected, matching page 0.
				if (count == 1) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
				}
				if (i == 0) {
					imageView.setImageResource(R.drawable.gallery_point_select);
				} else {
					imageView.setImageResource(R.drawable.gallery_point_normal);
				}
				imageView.bringToFront();
				imageViews[i] = imageView;
				mLinearLayout.addView(imageView);
			}
		}
		
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPageSelected(int arg0) {
				// With 3 pages, position 1004 gives curPos 2; with doubled pages, 1003 % 2 gives
				// 1.
				int numPage;
				if (isNeed) {
					numPage = 2;
				} else {
					numPage = mRecommendGridViews.size();
				}
				curPos = arg0 % numPage;
				// Removing before posting keeps at most one pending turn. A turn selects the next
				// page, which lands here and posts the next, so the cycle keeps itself going.
				uiHandler.removeCallbacks(runnable);
				if (numPage > 1) {
					uiHandler.postDelayed(runnable, delayTime);
				}
				// The dots are changed in onPostExecute, after a 100 ms sleep in the background.
				new ChangeIcon().execute();
			}

			class ChangeIcon extends AsyncTask<String, String, String> {
				@Override
				protected String doInBackground(String... params) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// curPos is always below imageViews.length when the page count matches the dot
					// count, as both come from recommendations / 4.
					for (int i = 0; i < imageViews.length; i++) {
						if (i == curPos) {
							imageViews[i].setImageResource(R.drawable.gallery_point_select);
						} else {
							imageViews[i].setImageResource(R.drawable.gallery_point_normal);
						}
					}
				}

			}
		}
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Turns to the next page only when there is more than one view; the MAX_VALUE bound
			// keeps +1 from overflowing.
			if (mRecommendGridViews.size() > 1) {
				if (mViewPager.getCurrentItem() < Integer.MAX_VALUE) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);

				}
			}
		}
	};
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Sends the turn message only when the server list holds more than one entry and no
			// finger is on the pager.
			if (nhomeItems != null) {
				if (!mOnTouch) {
					if (nhomeItems.size() > 1) {
						LogUtil.Verbose("mOnTouch", "mOnTouch2:" + mOnTouch);
						uiHandler.sendEmptyMessage(1);
					}
				}
			}
		}
	};

	/**
	 * 启动定时任务
	 */
	public void start() {
		// Removing first keeps a single pending runnable even when start is called repeatedly.
		uiHandler.removeCallbacks(runnable);
		uiHandler.postDelayed(runnable, delayTime);
	}

	/**
	 * 停止定时任务
	 */
	public void stop() {
		uiHandler.removeCallbacks(runnable);
	}

	class GetRecommendAsyncTask extends AsyncTask<String, Integer, List<HomeItem>> {
		@Override
		protected List<HomeItem> doInBackground(String... params) {
			Interactive interactive = new Interactive(NewMain.this);
			// The result is stored in mRecommendList from the background thread and is read again
			// in onPostExecute and InitialRecommendView.
			mRecommendList = interactive.getHomeItems("android_fm_menu_index2_rec");
			return mRecommendList;
		}

		@Override
		protected void onPostExecute(List<HomeItem> result) {
			super.onPostExecute(result);
			// A null result leaves the current pages and dots as they are.
			if (result != null) {
				NewMain.this.InitialRecommendView();
				if (mRecommendList != null && mRecommendList.size() > 0) {
					int num = mRecommendList.size() / 4;
					initPointingICon(num);
					uiHandler.removeCallbacks(runnable);
					uiHandler.postDelayed(runnable, delayTime);
				}
			}
		}
	}

	class NewMainAsyncTask extends AsyncTask<String, Integer, List<HomeItem>> {
		@Override
		protected List<HomeItem> doInBackground(String... arg0) {
			Interactive interactive = new Interactive(NewMain.this);
			nhomeItems = interactive.getHomeItems("android_fm_menu_index2");
			// Entries are sorted ascending by getOrder; a failing comparison is printed and the
			// list is still returned.
			if (nhomeItems != null && nhomeItems.size() > 0) {
				try {
					Collections.sort(nhomeItems, new Comparator<HomeItem>() {
						@Override
						public int compare(HomeItem lhs, HomeItem rhs) {
							return lhs.getOrder().compareTo(rhs.getOrder());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return nhomeItems;
		}

		@Override
		protected void onPostExecute(List<HomeItem> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Replaces the list's contents in place with the server entries and tells the
				// adapter to redraw.
				if (adapter != null) {
					mhomeItems.clear();
					mhomeItems.addAll(result);
					adapter.notifyDataSetChanged();
				}
				lv.setOnItemClickListener(clickListener);
				// 调整listview到顶部
				mCustomScrollView.scrollTo(0, 0);
			}
		}
	}

	// outside onClikcListener start
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				HomeItem homeItem;
				// Items are looked up in the server list once loaded, else in the built-in list;
				// after a load both hold the same entries in the same order.
				if (nhomeItems != null) {
					homeItem = nhomeItems.get(position);
				} else {
					homeItem = mhomeItems.get(position);
				}
				if (homeItem != null) {
					String tag = homeItem.getTag();
					Intent intent = new Intent();
					intent.putExtra("tag", tag);
					intent.putExtra("title", homeItem.getTitle());
					// Each tag sends its own jump code through MainApplication.getMain(); any
					// other tag goes to the final branch with the folder ID as value.
					if ("local".equals(homeItem.getTag())) {
						intent.putExtra("localType", "DMUSIC_INDEX");
						MainApplication.getMain().jump(26, intent);
					} else if (tag.equals("lastest")) {
						MainApplication.getMain().jump(29, intent);
					} else if (tag.equals("topic")) {
						MainApplication.getMain().jump(39, intent);
					} else if (tag.equals("newTrack")) {
						// The folder ID must parse as an integer; a failure is caught and printed,
						// and the update date below is still recorded.
						try {
							Fm fm = new Fm();
							fm.setId(Integer.valueOf(homeItem.getFolderID()));
							Bundle bundle = new Bundle();
							bundle.putSerializable("fm", fm);
							intent.putExtras(bundle);
							intent.putExtra("from", "newTrack");
							MainApplication.getMain().jump(73, intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						MainApplication.getInstance().getUpdateDate()
								.setWebDateToLocal(UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_NEW_TRACK);
					} else if (tag.equals("top")) {
						intent.putExtra("value", homeItem.getFolderID());
						MainApplication.getMain().jump(38, intent);
						MainApplication.getInstance().getUpdateDate()
								.setWebDateToLocal(UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_RANGING);
					} else if (tag.equals("folderTop")) {
						intent.putExtra("value", homeItem.getFolderID());
						MainApplication.getMain().jump(45, intent);
					} else if (tag.equals("searchMusic")) {
						// Unlike the other tags, this opens SearchMusic directly, with no network
						// check.
						intent.setClass(NewMain.this, SearchMusic.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (tag.equals("searchFolder")) {
						MainApplication.getMain().jump(40, intent);
					} else if ("local".equals(homeItem.getTag())) {
						intent.putExtra("localType", "DMUSIC_INDEX");
						MainApplication.getMain().jump(26, intent);
					} else {
						intent.putExtra("value", homeItem.getFolderID());
						MainApplication.getMain().jump(38, intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};// outside onClikcListener end

	/**
	 * Four built-in entries, whose tags match branches of clickListener, shown until the server
	 * list replaces them.
	 */
	List<HomeItem> getData() {
		List<HomeItem> items = new ArrayList<HomeItem>();

		HomeItem item = null;
		item = new HomeItem();
		item.setTitle("音乐排行榜");
		item.setIcon(R.drawable.mymusic_icon_rank);
		item.setTag("top");
		item.setDescription("全网最全、最新的音乐排行榜一网打尽");
		items.add(item);

		item = new HomeItem();
		item.setTitle("新歌首发");
		item.setIcon(R.drawable.home_album);
		item.setTag("newTrack");
		item.setDescription("刘忻最新主打 我是你的女朋友");
		items.add(item);

		item = new HomeItem();
		item.setTitle("精选集");
		item.setIcon(R.drawable.home_top);
		item.setTag("folderTop");
		item.setDescription("流声机最热的音乐选集");
		items.add(item);

		item = new HomeItem();
		item.setTitle("所有选集");
		item.setIcon(R.drawable.home_category);
		item.setTag("topic");
		item.setDescription("流派、年代、心情、星座等的音乐分类");
		items.add(item);
		return items;
	}

}// activity end
