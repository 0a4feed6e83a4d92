/*
 * Searches for collections. The screen first shows a scroll view of keyword rows: one history row,
 * then hot-keyword groups. A query replaces that view with a SearchListView built for it. The
 * history row goes in first at index 0, then keywords cached in shared preferences; GetKeyList
 * then fetches fresh keywords in the background and replaces the cached rows, with cacheTag
 * counting the rows added so far. Queries from the edit box, the button or a keyword tap all go
 * through getSearchData, which saves normal queries to a "#"-joined history of at most 8 entries.
 * Opened with from="starDetails", the screen searches the given star name at once and builds no
 * keyword rows.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.SearchFmAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.listview.SearchListView;
import com.norvavel.music.fm.listview.SearchMusicListView;
import com.norvavel.music.fm.po.KeyWords;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.music.fm.widget.SearchItem;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

public class Search extends Base {
	private Button btnSearch;
	EditText edtSearch;
	private ScrollView mScrollView;
	private SearchMusicListView mSearchListView;
	int mLastItem = 0; 
	boolean isResult;
	LinearLayout llSearchMusic;
	RelativeLayout maskSearch;
	List<KeyWords> mKeyWordsList;
	private List<String> keys;
	private List<String> historyKey;
	String sQuery;
	SearchFmAdapter mFmAdapter;
	RelativeLayout rlSearch;
	/**
	 * Shared-preferences key for the history string, stored in the preferences file named after
	 * the app.
	 */
	private final String historyWords = "history_fm_Words";	
	private Boolean isStarPage = false;//是否星主页
	/**
	 * Number of rows getHistoryKeys and getCacheKeyWord have inserted at the top of llSearchMusic.
	 * GetKeyList uses it to find the cached rows to remove.
	 */
	private int cacheTag = 0;
	private boolean isFromStar = false;

	TextView.OnEditorActionListener edtActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The send, search and unspecified editor actions all start a search with the box's
			// current text.
			if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND
					|| actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
					|| actionId == android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED) {

				sQuery = v.getText().toString();
				getSearchData();
			}
			return false;
		}
	};

	private void SetKeyList() {
		GetKeyList GkList = new GetKeyList();
		GkList.execute();
	}

	/**
	 * Builds a new SearchListView for sQuery on every call and puts it in place of any earlier
	 * result, hiding the keyword scroll view. Normal searches reject empty text and are saved to
	 * history; star-page searches skip both steps.
	 */
	public void getSearchData() {
		if (!isStarPage) {
			if (TextUtils.isEmpty(sQuery)) {
				MyToast.makeText(this, R.string.find_songs, 0).show();
				return;
			}
			// 保存历史数据
			addHistoryKey(sQuery);
			// Tells the back handlers a result is showing, so the first back returns to the
			// keywords instead of closing. On the star page it stays false, so back closes the
			// screen.
			isResult = true;
		}

		SearchListView searchList = new SearchListView(this, sQuery);
		RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_search_lv);
		rlSearch.setVisibility(View.VISIBLE);
		mScrollView.setVisibility(View.GONE);
		
		// 隐藏键盘
		try {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing old children first keeps a single result list in the container.
		if (rlSearch.getChildCount() > 0) {
			rlSearch.removeAllViews();
		}
		rlSearch.addView(searchList);
	}

	@Override
	public void onBackPressed() {
		if (isResult) {
			isResult = false;
			mScrollView.setVisibility(View.VISIBLE);
		} else {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_music);
        InitialTopView(false);
        mScrollView = (ScrollView)findViewById(R.id.sv_search);
        edtSearch = (EditText) findViewById(R.id.edt_search_music);
		maskSearch = (RelativeLayout) findViewById(R.id.rl_mask);
		// An alpha of 180 out of 255 leaves the mask background partly transparent.
		maskSearch.getBackground().setAlpha(180);
		llSearchMusic = (LinearLayout) findViewById(R.id.ll_search_music);
		edtSearch.setOnEditorActionListener(edtActionListener);
		rlTop = (RelativeLayout)findViewById(R.id.rl_search_top);
		String from = getIntent().getStringExtra("from");
		// Star-page entry: the top bar and player are hidden, and the star name is searched
		// immediately.
		if ("starDetails".equals(from)){//从星主页跳进来的
			isStarPage = true;
			rlTop.setVisibility(View.GONE);
			rlPlayer.setVisibility(View.INVISIBLE);
			sQuery = getIntent().getStringExtra("starName");
			getSearchData();
			isFromStar = true;
		} else {
			// The order matters. getHistoryKeys inserts while cacheTag is 0, so history becomes
			// row 0, and getCacheKeyWord inserts after it. SetKeyList runs after both because its
			// removal loop relies on the final cacheTag.
			getHistoryKeys();
			getCacheKeyWord();
			SetKeyList();
			btnSearch = (Button)findViewById(R.id.iv_search_btn);
	        btnSearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sQuery = edtSearch.getText().toString();
					// 统计
					try {
						// The statistic call sits in its own try, so a failure there still lets
						// the search run.
						Statistic.getInstance(Search.this).event("liushengji", "search", "keyword=" + sQuery,
								"搜索", LoginBusiness.getTomId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					getSearchData();
				}
			});
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mSearchListView!=null){
			mSearchListView.destroy();
		}
		try {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sets the title and back listener on every start; the star page shows the star name
		// followed by a suffix.
		if (!isStarPage) {
			tvTitle.setText("搜索选集");
		} else {
			tvTitle.setText(sQuery + "的选集");
		}
		SetState(0);
		btnBack.setOnClickListener(backClickListener);
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With a result showing, the scroll view is shown again and a page statistic is
			// logged; otherwise the activity finishes.
			if (isResult) {
				isResult = false;
				mScrollView.setVisibility(View.VISIBLE);
				try {
					Statistic.getInstance(Search.this).startPage(mSearchListView.getId(), "liushengji", "searchResult",
							"", "搜索选集结果页", LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Search.this.finish();
			}
		}
	};

	/**
	 * 获取关键字列表
	 * 
	 */
	class GetKeyList extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			mKeyWordsList = new Interactive(Search.this).GetKeywordsList();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cached rows are replaced only when the fetch returned at least one group; otherwise
			// they stay.
			if (null != mKeyWordsList && mKeyWordsList.size() > 0) {
				// 移除从缓存加载的关键字组件，保留历史记录
				for (int i = cacheTag; i > 0; i--) {
					try {
						llSearchMusic.removeViewAt(i);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				// Fetched groups are appended after the remaining rows. Null groups or groups
				// whose keyword array is null are skipped.
				for (int i = 0; i < mKeyWordsList.size(); i++) {
					KeyWords keyWords = mKeyWordsList.get(i);
					if (keyWords != null && keyWords.getKeyWords() != null) {
						SearchItem searchItem = new SearchItem(Search.this, keyWords, new SearchItem.TextViewClick() {
							@Override
							public void onTextViewClick(String sQuery) {
								Search.this.sQuery = sQuery;
								if (!TextUtils.isEmpty(Search.this.sQuery)) {
									edtSearch.setText(Search.this.sQuery);// 保证最新修改的数据是实际查询的数据
									try {
										edtSearch.setSelection(Search.this.sQuery.length());
									} catch (Exception e) {
										e.printStackTrace();
									}
									getSearchData();

								}
							}
						});
						llSearchMusic.addView(searchItem);
					}
				}
			}
			// The scroll view is shown whether or not the fetch returned anything.
			mScrollView.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}

	/**
	 * 取缓存的热门搜索词
	 */
	private void getCacheKeyWord() {
		SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), 0);
		// Reads the cached hot-keyword JSON; an empty value adds no rows.
		String searchKeyWords = sp.getString(ShareData.SP_SEARCH_KEY_WORDS, "");
		if (!TextUtils.isEmpty(searchKeyWords)) {
			mKeyWordsList = new Interactive(this).analyticJsonForSearchKeyWords(searchKeyWords);
			if (null != mKeyWordsList && mKeyWordsList.size() > 0) {
				for (int i = 0; i < mKeyWordsList.size(); i++) {
					KeyWords keyWords = mKeyWordsList.get(i);
					if (keyWords != null && keyWords.getKeyWords() != null) {
						SearchItem searchItem = new SearchItem(this, keyWords, new SearchItem.TextViewClick() {
							@Override
							public void onTextViewClick(String sQuery) {
								Search.this.sQuery = sQuery;
								if (!TextUtils.isEmpty(Search.this.sQuery)) {
									edtSearch.setText(Search.this.sQuery);// 保证最新修改的数据是实际查询的数据
									try {
										edtSearch.setSelection(Search.this.sQuery.length());
									} catch (Exception e) {
										e.printStackTrace();
									}
									getSearchData();

								}
							}
						});
						// Each cached row is tagged with the current cacheTag and inserted at that
						// index, so rows land at 1, 2, … after the history row.
						searchItem.setTagForSearchItem(cacheTag);
						llSearchMusic.addView(searchItem,searchItem.getTagForSearchItem());
						cacheTag++;
					}
				}
			}
		}
	}

	/*历史搜索记录*/
	private void getHistoryKeys(){
		SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), 0);
		historyKey = new ArrayList<String>();
		String str = sp.getString(historyWords, "");
		if(!TextUtils.isEmpty(str)){
			// Splitting "a#b" gives ["a","b"]. Empty pieces are left out of historyKey, but the
			// row still receives the raw split array.
			String[] strs = str.split("#");
			for(int i=0; i<strs.length; i++){
				if(!TextUtils.isEmpty(strs[i])){
					historyKey.add(strs[i]);
				}
			}
			KeyWords keyWords = new KeyWords();
			keyWords.setName("历史记录");
			keyWords.setKeyWords(strs);
			SearchItem searchItem = new SearchItem(Search.this, keyWords, new SearchItem.TextViewClick() {
				@Override
				public void onTextViewClick(String sQuery) {
					Search.this.sQuery = sQuery;
					if (!TextUtils.isEmpty(Search.this.sQuery)) {
						edtSearch.setText(Search.this.sQuery);// 保证最新修改的数据是实际查询的数据
						try {
							edtSearch.setSelection(Search.this.sQuery.length());
						} catch (Exception e) {
							e.printStackTrace();
						}
						getSearchData();

					}
				}
			});
			searchItem.setIsHistory(true);
			llSearchMusic.addView(searchItem,cacheTag);
			cacheTag++;
		} else {
			// 没有历史记录时放置一个隐藏的空组件
			String[] strs = new String[]{};
			KeyWords keyWords = new KeyWords();
			keyWords.setName("历史记录");
			keyWords.setKeyWords(strs);
			SearchItem searchItem = new SearchItem(Search.this, keyWords, new SearchItem.TextViewClick() {
				@Override
				public void onTextViewClick(String sQuery) {
					Search.this.sQuery = sQuery;
					if (!TextUtils.isEmpty(Search.this.sQuery)) {
						edtSearch.setText(Search.this.sQuery);// 保证最新修改的数据是实际查询的数据
						try {
							edtSearch.setSelection(Search.this.sQuery.length());
						} catch (Exception e) {
							e.printStackTrace();
						}
						getSearchData();

					}
				}
			});
			searchItem.setIsHistory(true);
			searchItem.setVisibility(View.GONE);
			llSearchMusic.addView(searchItem,cacheTag);
			cacheTag++;
		}
	}

	/*添加历史搜索词*/
	private void addHistoryKey(String query){
		// A query that is already stored is not added again, but the stored string is still
		// rewritten.
		boolean isHas = false;
		//去重
		for(int i=0; i<historyKey.size(); i++){
			if(sQuery.equals(historyKey.get(i))){
				isHas = true;
				break;
			}
		}
		if(!isHas){
			// 最多保留8条，超出时移除最早的一条
			if(historyKey.size() == 8){
				// With eight entries a to h, adding i drops a and leaves b to i.
				historyKey.remove(0);
				historyKey.add(query);
			} else {
				historyKey.add(query);
			}
		}
		// Joins the entries with "#"; for example ["a","b","c"] becomes "a#b#c".
		String str = "";
		for(int i=0; i<historyKey.size(); i++){
			if(i==0){
				str = historyKey.get(i);
			} else {
				str = str + "#" + historyKey.get(i);
			}
		}
		SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(historyWords, str);
		// commit writes the preferences synchronously on the calling thread.
		editor.commit();
	}
}
