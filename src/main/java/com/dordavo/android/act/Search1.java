/*
 * Search tab that sends a keyword to MusicBoxBusiness.searchSongList and lists the songs it
 * returns. The search box holds its hint as real text, grayed out, and clears it on first touch,
 * so every path that reads the keyword compares against that hint string. One TimeConsumingDialog,
 * built once in onCreate, runs the search. The search button resets the page number to 1 before
 * running it, and an upward fling at the end of the list runs it again while rows remain.
 * searchKeyword, searchResultList and adapter are the state shared between these paths.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordavo.android.business.musicbox.MusicBoxBusiness;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.MusicListAdapter;
import com.dordavo.android.views.common.MusicOpsDialog;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;

/**
 * 搜索
 * 
 */
public class Search1 extends Base implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private static final String tag = "Search1";

	private EditText etSearch;// 搜索框
	private ListView lvSearch;// 搜索结果
	private RelativeLayout rlSearch;
	private ImageButton btnSearch;
	private MusicListAdapter adapter;
	private ArrayList<MusicPO> searchResultList;// 查询到的结果
	private GestureDetector detector;
	/**
	 * Records the last keyword accepted for a search; updated on each accepted click.
	 */
	private String previousSearchWord="";
	private String searchKeyword="";
	
	private TimeConsumingDialog timeConsumingDialog;

	private MusicBoxBusiness musicBoxBusiness;// 音乐窗口业务类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search1);
		// The activity is its own gesture listener; list touches reach it through onTouch below.
		detector = new GestureDetector(Search1.this);
		etSearch = (EditText) findViewById(R.id.mb_et_search_input);
		etSearch.setOnTouchListener(replyOnTouch);

		lvSearch = (ListView) findViewById(R.id.mb_lv_search);
		lvSearch.setOnItemClickListener(ItemSearchClick);
		rlSearch = (RelativeLayout) findViewById(R.id.mb_rl_search);
		lvSearch.setOnTouchListener(this);
		lvSearch.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a finger drag on the list hides the keyboard so it doesn't cover the
				// results.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					// 关闭软键盘
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				}
			}
			
		});
		btnSearch = (ImageButton) findViewById(R.id.mb_btn_search);
		btnSearch.setOnClickListener(btnSearchClick);

		musicBoxBusiness = new MusicBoxBusiness();
		// Created once and reused by every search and load-more; its context is the parent's
		// parent, so this activity expects to sit two levels deep in nested activities.
		timeConsumingDialog=new TimeConsumingDialog(getParent().getParent(),"正在搜索" , new TimeConsumingDialog.TimeConsumingCallBack() {
			
			@Override
			public void onTimeOut(Bundle parameters) {
				
			}
			
			@Override
			public void onExecute(Bundle parameters) {
				// Reads searchKeyword at run time, so it uses whatever the last accepted click
				// stored; the result replaces the whole list reference.
				searchResultList = (ArrayList)musicBoxBusiness.searchSongList(getParent(), searchKeyword, 10,0,1);
			}
			
			@Override
			public void onComplete(Bundle parameters) {
				
				if (searchResultList == null) {
					Toast.makeText(Search1.this, "没有搜索到结果!", Toast.LENGTH_SHORT)
							.show();

				}

				// When the adapter already shows rows it is only told to refresh; otherwise,
				// including the first search, a new adapter is built around the current result
				// list, which may be null after the toast above.
				if(adapter!=null&&adapter.getCount()>0){
					adapter.notifyDataSetChanged();
				}else{
					adapter = new MusicListAdapter(getParent(), searchResultList,lvSearch);
					lvSearch.setAdapter(adapter);
				}
			}
		});
		etSearch.requestFocus();
		LogUtil.Verbose(tag, "oncreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.Verbose(tag, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.Verbose(tag, "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置text提示
		if (TextUtils.isEmpty(etSearch.getText().toString())) {
			etSearch.setText(R.string.mb_tab_search);
		}
		if (etSearch.getText().toString().equals(getString(R.string.mb_tab_search))) {
			etSearch.setTextColor(Color.GRAY);// 设置字体颜色
		} else {
			etSearch.setTextColor(Color.BLACK);
		}

		etSearch.clearFocus();
		Log.v(tag,"orientation:"+getResources().getConfiguration().orientation+" time:"+System.currentTimeMillis());
		
		
		// Clearing the background first and then setting the search_bar resource restores the
		// bar's look on each resume; init() does the same for other callers.
		rlSearch.setBackgroundDrawable(null);
		rlSearch.setBackgroundResource(R.drawable.search_bar);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭输入法
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	public boolean onSearchRequested() {
		// Forwards the search key to a TabActivity parent so the host handles it; otherwise the
		// default behavior applies.
		return (this.getParent() instanceof TabActivity) ? this.getParent().onSearchRequested() : super.onSearchRequested();
	}

	// 重置搜索栏背景
	public void init() {

		rlSearch.setBackgroundDrawable(null);
		rlSearch.setBackgroundResource(R.drawable.search_bar);
	}

	/**
	 * 把列表的触摸事件交给手势识别
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	@Override
	
	public boolean onTouch(View v, MotionEvent event) {
		// Gesture detection failures are swallowed and reported as unhandled, so the list keeps
		// its own touch handling.
		try {
			return detector.onTouchEvent(event);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 搜索框的触碰事件
	 */
	private View.OnTouchListener replyOnTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// 如果搜索框显示的是提示文字，清空它
			if (!TextUtils.isEmpty(etSearch.getText().toString())) {
				if (etSearch.getText().toString()
						.equals(getString(R.string.mb_tab_search))) {
					etSearch.setText("");
					etSearch.setTextColor(Color.BLACK);// 设置字体颜色
				}
			}
			return false;
		}
	};
	/**
	 * 每条搜索结果的点击事件，弹出歌曲操作对话框
	 */
	private AdapterView.OnItemClickListener ItemSearchClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Guards against taps before any result arrives; position indexes searchResultList
			// directly, so it relies on the list matching what the adapter shows.
			if(searchResultList!=null&&searchResultList.size()>0){
				MusicPO musicPO = searchResultList.get(position);
				if(musicPO!=null){
					MusicOpsDialog musicOpsDialog = new MusicOpsDialog(getParent(),musicPO.getMusicId());
					musicOpsDialog.show();
				}
			}
		}
	};

	/**
	 * 点击搜索按钮
	 */
	private View.OnClickListener btnSearchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			searchKeyword=etSearch.getText().toString();
			
			 //关闭输入法窗口
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            
            // Empty input or the untouched hint counts as no keyword: old results are cleared by
            // emptying the list and attaching a fresh adapter.
            if (TextUtils.isEmpty(searchKeyword) || searchKeyword.equals(getString(R.string.mb_tab_search))) {
				Toast.makeText(getParent(), "请输入搜索内容", Toast.LENGTH_SHORT)
				.show();
				//清除上次搜索结果
				try {
					if(adapter!=null&&adapter.getCount()>0){
						searchResultList.clear();
						adapter = new MusicListAdapter(getParent(), searchResultList,lvSearch);
						lvSearch.setAdapter(adapter);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				}else if(searchKeyword.equalsIgnoreCase(previousSearchWord.toString())&&TextUtils.isEmpty(searchKeyword)){
					Toast.makeText(Search1.this, "未知错误", Toast.LENGTH_SHORT).show();
			}else{previousSearchWord = searchKeyword;
				
				musicBoxBusiness.setpPageNo(1);
				timeConsumingDialog.execute();
				
			}

			
		}
	};
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 向上滑到列表底部时加载更多
		if ((musicBoxBusiness.getPageNo() - 1) * musicBoxBusiness.getPageNum() >= musicBoxBusiness //(当前页-1)*每页行数>=总行数
				.getTotalNum()) {

		} else {
			// Otherwise an upward fling of more than 20 pixels (start Y minus end Y) while the
			// last row is visible runs the shared dialog again to fetch more.
			if (e1.getY() - e2.getY() > 20) {
				if (lvSearch.getLastVisiblePosition() + 1 >= lvSearch.getCount()) {
					timeConsumingDialog.execute();
				}
			}

		}

		// Returning false leaves the fling unconsumed.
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
