/*
 * Runs the music search screen. Before a search it shows a history row and keyword groups; after
 * one it shows a result list and up to three suggested corrections. Keyword groups first come from
 * a JSON string cached in SharedPreferences, then a background fetch replaces them. Every entry
 * point (keyboard action, search button, keyword tap, suggestion tap, star-page launch) writes the
 * query into the shared field sQuery and then calls getSearchData, which reads only that field.
 * Opened with extra from=starDetails, the screen searches for the given starName at once, skipping
 * the history and the empty-query check.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.SearchFmAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.listview.SearchMusicListView;
import com.norvavel.music.fm.po.KeyWords;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.music.fm.widget.SearchItem;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索音乐
 */
public class SearchMusic extends Base {
    private List<String> keys;
    EditText edtSearch;

    /**
     * Handles the keyboard's search, send and unspecified actions. The unspecified action also
     * covers keyboards that report no specific action for the enter key.
     */
    TextView.OnEditorActionListener edtActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // 搜索音乐
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                // getSearchData reads sQuery rather than taking a parameter, so the field must be
                // set before the call.
                sQuery = view.getText().toString();
                getSearchData();
                try {
                    Statistic.getInstance(SearchMusic.this).event("liushengji", "InputSearchMusic", "keyword=" + sQuery, "手动搜索音乐", LoginBusiness.getTomId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Returning false leaves the event unconsumed, so the editor's default handling of the
            // action still runs.
            return false;
        }
    };
    List<KeyWords> mKeyWordsList;
    private Button btnSearch;

    /**
     * While results are showing, this returns to the keyword list and hides the correction notice.
     * Otherwise it closes the screen.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isResult) {
                isResult = false;
                mScrollView.setVisibility(View.VISIBLE);
                rlSearchNotice.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
    };
    RelativeLayout maskSearch;
    /**
     * True after a non-star search starts. The back button and back key use it to return to the
     * keyword list instead of finishing.
     */
    boolean isResult;
    /**
     * SharedPreferences key for the history, stored as one '#'-joined string.
     */
    private final String historyWords = "historyWords";
    LinearLayout llSearchMusic;
    RelativeLayout rlTop;
    RelativeLayout rlSearch;
    /**
     * Set in onCreate for star-page launches. getSearchData then skips validation and history, and
     * onStart titles the screen with the star's name.
     */
    private Boolean isStarPage = false;
    /**
     * Next insertion index in llSearchMusic. After onCreate it equals 1 (the history row) plus the
     * number of cached keyword rows. GetKeyList uses it to know which rows to remove.
     */
    private int cacheTag = 0;
    /**
     * Current query, shared by every entry point and read by getSearchData and the statistics
     * calls.
     */
    String sQuery;
    private boolean isSearchNotice = false;
    private TextView tvSearchNotice;
    private RelativeLayout rlSearchNotice;
    private TextView tvSearch1;
    private TextView tvSearch2;
    private TextView tvSearch3;
    private RelativeLayout rlSearchResult;
    /**
     * Correction suggestions last reported by the result list. When null or empty, initSearch
     * hides the notice.
     */
    List<String> queryCorrects = null;



    /**
     * Starts the network fetch of keyword groups. Its result arrives on the main thread in
     * GetKeyList.onPostExecute.
     */
    private void SetKeyList(){
        GetKeyList gkl = new GetKeyList();
        gkl.execute();
    }
    SearchFmAdapter mFmAdapter;
    private List<String> historyKey;
    private SearchMusicListView mSearchListView;
    private ScrollView mScrollView;

    /***
     * 获取本地缓存的关键字
     */
    private void getCacheKeyWord() {
        // The cached keyword JSON lives in the same preferences file as the search history, named
        // after the app.
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        String json = sp.getString(ShareData.SP_SEARCH_KEY_WORDS, "");
        // With nothing cached, no keyword rows are added and cacheTag stays at 1.
        if (!TextUtils.isEmpty(json)) {
            mKeyWordsList = new Interactive(this).analyticJsonForSearchKeyWords(json);
            if (mKeyWordsList != null && mKeyWordsList.size() > 0) {
                for (int i = 0; i < mKeyWordsList.size(); i++) {
                    KeyWords keyWords = mKeyWordsList.get(i);
                    if (keyWords != null && keyWords.getKeyWords() != null) {
                        // Tapping a keyword puts it in the edit box, runs the search and logs a
                        // statistics event. Empty keywords are ignored.
                        SearchItem view = new SearchItem(this, keyWords, new SearchItem.TextViewClick() {
                            @Override
                            public void onTextViewClick(String query) {
                                sQuery = query;
                                if (!TextUtils.isEmpty(sQuery)) {
                                    edtSearch.setText(sQuery);
                                    try {
                                        // Moves the cursor to the end of the inserted text.
                                        // Failures here are only logged, so the search still runs.
                                        edtSearch.setSelection(sQuery.length());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    getSearchData();
                                    //统计搜索
                                    try {
                                        Statistic.getInstance(SearchMusic.this).event("liushengji", "searchMusic", "keyword=" + sQuery, "搜索", LoginBusiness.getTomId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // Each cached row goes at the next index, after the history row added by
                        // getHistoryKeys.
                        view.setTagForSearchItem(cacheTag);
                        llSearchMusic.addView(view, view.getTagForSearchItem());
                        cacheTag++;
                    }
                }
            }
        }
    }

    /**
     * Appends the query to the in-memory history, keeping at most eight entries, then rewrites the
     * whole stored history string.
     */
    private void addHistoryKey(String key) {
        boolean b = false;
        for (int i = 0; i < historyKey.size(); i++) {
            // The only caller passes sQuery as key, so this duplicate check tests the same value.
            // A repeated query is neither re-added nor moved.
            if (sQuery.equals(historyKey.get(i))) {
                b = true;
                break;
            }
        }
        if (!b) {
            // When full, the oldest entry is dropped. For example, [a..h] plus "i" becomes [b..i].
            if (historyKey.size() == 8) {
                historyKey.remove(0);
                historyKey.add(key);
            } else {
                historyKey.add(key);
            }
        }

        // Joins entries with '#': [x, y, z] is stored as "x#y#z". A query containing '#' would be
        // split into parts on the next read.
        String str = "";
        for (int i = 0; i < historyKey.size(); i++) {
            if (i == 0) {
                str = historyKey.get(i);
            } else {
                str += "#" + historyKey.get(i);
            }
        }
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(historyWords, str);
        // commit() writes synchronously, so the history is on disk before the search view is
        // built.
        editor.commit();
    }

    /**
     * 获取本地缓存的历史记录的关键字
     */
    private void getHistoryKeys() {
        // Rebuilds historyKey from preferences and inserts the history row at index cacheTag,
        // which is 0 here because onCreate calls this before getCacheKeyWord.
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        historyKey = new ArrayList<String>();
        String str = sp.getString(historyWords, "");
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split("#");
            for (int i = 0; i < strs.length; i++) {
                // Empty parts, such as those from "a##b", are kept out of historyKey.
                if (!TextUtils.isEmpty(strs[i])) {
                    historyKey.add(strs[i]);
                }
            }
            KeyWords key = new KeyWords();
            key.setName("历史记录");

            // The row gets the raw split array, which can still include empty parts that
            // historyKey skipped.
            key.setKeyWords(strs);
            SearchItem view = new SearchItem(this, key, new SearchItem.TextViewClick() {
                @Override
                public void onTextViewClick(String query) {
                    sQuery = query;
                    if (!TextUtils.isEmpty(sQuery)) {
                        edtSearch.setText(sQuery);
                        try {
                            edtSearch.setSelection(sQuery.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSearchData();
                        //统计搜索
                        try {
                            Statistic.getInstance(SearchMusic.this).event("liushengji", "searchMusic", "keyword=" + sQuery, "搜索", LoginBusiness.getTomId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            view.setIsHistory(true);
            // Placed at index 0 so the keyword rows added afterwards come below it.
            llSearchMusic.addView(view, cacheTag);
            cacheTag += 1;
        } else {
            // With no history, a hidden, empty history row is still added. Keyword rows therefore
            // still start at index 1, and onPostExecute's removal loop still stops before index 0.
            String[] strs = new String[]{};
            KeyWords key = new KeyWords();
            key.setName("历史记录");

            key.setKeyWords(strs);
            SearchItem view = new SearchItem(this, key, new SearchItem.TextViewClick() {
                @Override
                public void onTextViewClick(String query) {
                    sQuery = query;
                    if (!TextUtils.isEmpty(sQuery)) {
                        edtSearch.setText(sQuery);
                        try {
                            edtSearch.setSelection(sQuery.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSearchData();
                        //统计搜索
                        try {
                            Statistic.getInstance(SearchMusic.this).event("liushengji", "searchMusic", "keyword=" + sQuery, "搜索", LoginBusiness.getTomId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            view.setIsHistory(true);
            view.setVisibility(View.GONE);
            llSearchMusic.addView(view, cacheTag);
            cacheTag += 1;
        }

    }

    // 联网读取搜索的关键字
    class GetKeyList extends AsyncTask<String, String, String> {

        /**
         * Runs the keyword fetch off the main thread. The list is handed over through the
         * mKeyWordsList field, not through the return value.
         */
        @Override
        protected String doInBackground(String... arg0) {

            mKeyWordsList = new Interactive(SearchMusic.this).GetKeywordsList();

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty fetch leaves the cached rows in place.
            if (mKeyWordsList != null && mKeyWordsList.size() > 0) {
                // Removes children from index cacheTag down to 1, keeping index 0 where
                // getHistoryKeys put the history row. An index past the last child throws, and
                // that is caught and logged.
                for (int i = cacheTag; i > 0; i--) {
                    try {
                        llSearchMusic.removeViewAt(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.Verbose("remove:", "remove :" + i);
                }
                for (int i = 0; i < mKeyWordsList.size(); i++) {
                    KeyWords keyWords = mKeyWordsList.get(i);
                    if (keyWords != null && keyWords.getKeyWords() != null) {
                        SearchItem view = new SearchItem(SearchMusic.this, keyWords, new SearchItem.TextViewClick() {
                            @Override
                            public void onTextViewClick(String query) {
                                sQuery = query;
                                if (!TextUtils.isEmpty(sQuery)) {
                                    edtSearch.setText(sQuery);
                                    try {
                                        edtSearch.setSelection(sQuery.length());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    getSearchData();
                                    //统计搜索
                                    try {
                                        Statistic.getInstance(SearchMusic.this).event("liushengji", "searchMusic", "keyword=" + sQuery, "搜索", LoginBusiness.getTomId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        LogUtil.Verbose("remove:", "add :" + i);
                        // Fetched rows are appended at the end, after the history row. cacheTag is
                        // not updated here.
                        llSearchMusic.addView(view);
                    }
                }
            }

            // The keyword list is made visible whether or not the fetch returned anything.
            mScrollView.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }

    }

    int mLastItem = 0;

    /*
    联网读取搜索结果
     */
    public void getSearchData() {
        // Only non-star searches are validated and recorded. An empty query shows a toast and
        // builds no result view.
        if (!isStarPage) {
            if (TextUtils.isEmpty(sQuery)) {
                MyToast.makeText(this, R.string.find_songs, Toast.LENGTH_SHORT).show();
                return;
            }
            addHistoryKey(sQuery);
            // From here, back returns to the keyword list instead of finishing.
            isResult = true;
        }

        try {
            if (mSearchListView != null) {
                // The previous result view is destroyed before a new one replaces it, so only one
                // is ever live.
                mSearchListView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSearchListView = new SearchMusicListView(this, sQuery, isStarPage);
        // The result list reports corrections through this callback. A non-null list is stored and
        // shown through initSearch.
        mSearchListView.setQuery(new SearchMusicListView.SetQueryCorrectCallBack() {
            @Override
            public List<String> setQueryCorrect(List<String> queryCorrect) {
                if(queryCorrect!=null){
                    queryCorrects = queryCorrect;
                    initSearch();
                }

                return queryCorrect;
            }
        });
        mSearchListView.setMask(new SearchMusicListView.SetMaskCallBack() {
            @Override
            public void setMaskCallBack(Boolean isSearching) {
                if (isSearching) {
                }

            }
        });
        // Container for the result list. It is shown here while the keyword scroll view is hidden.
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_search_lv);

        rlRoot.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);

        //hide soft key
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //添加搜索结果
        if (rlRoot.getChildCount() > 0) {
            rlRoot.removeAllViews();
        }
        rlRoot.addView(mSearchListView);
    }

    public void initSearch() {
        // Fills the three suggestion labels from queryCorrects and makes them clickable. With no
        // suggestions, the notice is hidden.
        if (queryCorrects == null || queryCorrects.size() <= 0) {
            rlSearchNotice.setVisibility(View.GONE);
            return;
        } else {
            rlSearchNotice.setVisibility(View.VISIBLE);
            for (int i = 0; i < queryCorrects.size(); i++) {
                LogUtil.Verbose("queryCorrect","queryCorrect  queryCorrects:"+queryCorrects);
                final String str = queryCorrects.get(i);
                // Only indices 0–2 set text: index 3 matches no branch, and the loop stops at
                // index 4. For example, [a,b,c,d,e] shows a, b and c. With fewer than three
                // suggestions, the remaining labels keep their earlier text unless the search
                // button cleared them.
                if (i > 3) {
                    break;
                } else if (i == 0) {
                    tvSearch1.setText(str);
                } else if (i == 1) {
                    tvSearch2.setText(str);
                } else if (i == 2) {
                    tvSearch3.setText(str);
                }
            }
            // Each label uses the same listener, which reads the label's text rather than its tag.
            tvSearch1.setOnClickListener(textClickListener);
            tvSearch2.setOnClickListener(textClickListener);
            tvSearch3.setOnClickListener(textClickListener);
            try {
                Statistic.getInstance(this).event("liushengji", "searchKeyWords", "sQuery="+sQuery+"&queryCorrects="+queryCorrects, "纠错字统计", LoginBusiness.getTomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the current sQuery back into the edit box and searches again.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtSearch.setText(sQuery);
            LogUtil.Verbose("queryCorrect","queryCorrect  searchClick"+sQuery);
            getSearchData();
        }
    };

    /**
     * Searches for the tapped suggestion's text and shows it in the edit box.
     */
    View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view instanceof TextView){
                TextView  text = (TextView)view;
                sQuery = text.getText().toString();
                edtSearch.setText(sQuery);
                LogUtil.Verbose("queryCorrect","queryCorrect  textClick"+sQuery);
                getSearchData();
                // The notice is hidden after getSearchData, so any suggestions the new search
                // reports later can show it again through initSearch.
                rlSearchNotice.setVisibility(View.GONE);
            }

        }



    };

    @Override
    public void onBackPressed() {
        // Like backClickListener, this returns from results to the keyword list. Unlike it, the
        // correction notice's visibility is left unchanged.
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
        mScrollView = (ScrollView) findViewById(R.id.sv_search);
        edtSearch = (EditText) findViewById(R.id.edt_search_music);
        maskSearch = (RelativeLayout) findViewById(R.id.rl_mask);
        // Makes the mask background partly transparent: 180 on the 0–255 alpha scale.
        maskSearch.getBackground().setAlpha(180);
        llSearchMusic = (LinearLayout) findViewById(R.id.ll_search_music);
        edtSearch.setOnEditorActionListener(edtActionListener);
        rlTop = (RelativeLayout) findViewById(R.id.rl_search_top);
        rlSearchNotice = (RelativeLayout) findViewById(R.id.rl_search_notice);
        tvSearchNotice = (TextView) findViewById(R.id.tv_seach_notice);
        tvSearch1 = (TextView) findViewById(R.id.tv_search1);
        tvSearch2 = (TextView) findViewById(R.id.tv_search2);
        tvSearch3 = (TextView) findViewById(R.id.tv_search3);
        tvSearch1.setTag(1);
        tvSearch2.setTag(2);
        tvSearch3.setTag(3);
        rlSearchResult = (RelativeLayout) findViewById(R.id.rl_search_result);

        // Star-page launch: the top search bar is hidden, the player bar becomes invisible, and
        // the star's name is searched immediately with no keyword list built.
        if ("starDetails".equals(getIntent().getStringExtra("from"))) {
            isStarPage = true;
            rlTop.setVisibility(View.GONE);
            rlPlayer.setVisibility(View.INVISIBLE);
            sQuery = getIntent().getStringExtra("starName");
            getSearchData();
            try {
                Statistic.getInstance(this).event("liushengji", "searchMusic", "keyword=" + sQuery, "搜索", LoginBusiness.getTomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getIntent();
            // Order matters. History goes first to take index 0, cached keywords fill the
            // following indices and advance cacheTag, and the network fetch then replaces those
            // cached rows.
            getHistoryKeys();
            getCacheKeyWord();
            SetKeyList();

            btnSearch = (Button) findViewById(R.id.iv_search_btn);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clears the suggestions from the previous search before starting a new one.
                    queryCorrects = null;
                    tvSearch1.setText("");
                    tvSearch2.setText("");
                    tvSearch3.setText("");
                    sQuery = edtSearch.getText().toString();
                    //统计手动搜索音乐
                    try {
                        Statistic.getInstance(SearchMusic.this).event("liushengji", "InputSearchMusic", "keyword=" + sQuery, "手动搜索音乐", LoginBusiness.getTomId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getSearchData();
                    // If the result list's callback has not yet supplied new suggestions,
                    // queryCorrects is still null here and this hides the notice.
                    initSearch();
                    LogUtil.Verbose("queryCorrect", "queryCorrect  get:"+queryCorrects);
                }
            });
        }
        // Strips input through Utils.stringFilter as the user types and keeps the cursor at the
        // end.
        edtSearch.addTextChangedListener(new TextWatcher() {
            int selectionEnd = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = edtSearch.getText().toString();
                String str = Utils.stringFilter(editable);
                // setText re-enters this watcher. The recursion ends once the text passes through
                // the filter unchanged.
                if (!editable.equals(str)) {
                    edtSearch.setText(str);

                }

                try {
                    // The cursor always jumps to the end, including after edits made in the middle
                    // of the text.
                    edtSearch.setSelection(edtSearch.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the current result view, if a search ever ran.
        if (mSearchListView != null) {
            mSearchListView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Hides the soft keyboard when leaving the screen so it does not stay open over the
            // next one.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title shows the star's name in star mode, otherwise a generic search title.
        if (!isStarPage) {
            tvTitle.setText("搜索音乐");
        } else {
            tvTitle.setText(sQuery + "的歌曲");
        }
        SetState(0);
        btnBack.setOnClickListener(backClickListener);
    }

}
