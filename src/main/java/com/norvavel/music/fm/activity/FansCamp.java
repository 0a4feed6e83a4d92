/*
 * Shows a two-page screen of fan clubs: page 0 is a searchable list of all clubs and page 1 is the
 * user's joined clubs, with a cursor image under the two tab titles. Tapping a tab or swiping a
 * page both call TabSlide, update currIndex and refresh the list for that page. Both list views
 * post to mHandler. A message carrying a club id either opens the details screen, when it matches
 * curFansId, or starts ChangeFansCampAsynTask, which fetches that club, stores it through
 * LoginBusiness and then opens details. A message without an id switches the loading indicator. A
 * receiver registered in onCreate and released in onDestroy saves the current club id on exit and
 * fills campInfo when asked.
 */
package com.norvavel.music.fm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.listview.FansClubListView;
import com.norvavel.music.fm.listview.MyFansClubView;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：菜单栏粉丝团部分,功能:显示全部粉丝团与用户加入的粉丝团，可按关键字查询粉丝团
 */
public class FansCamp extends Base {
    /**
     * mHandler reads these what codes only when msg.obj is null, because a message with obj is
     * treated as a club selection instead.
     */
    public static final int START_LOADING = 10;
    public static final int END_LOADING = 11;
    private int actionDownY = 0;
    private int actionUpY = 0;
    // 动画图片偏移量
    private int offset = 0;
    // 动画图片宽度
    private int bmpW;
    private int marginTop;
    private DisplayImageOptions options;

    // 动画图片
    private ImageView cursor;
    // 页卡标题
    private TextView tvJoined, tvAll;
    /**
     * Index of the selected page, where 0 is all clubs and 1 is joined clubs. TabSlide uses it as
     * the cursor's start position, and onResume uses it to decide what to refresh.
     */
    private int currIndex = 0;

    /** pager */
    private ViewPager mPager; // 页卡内容
    /**
     * Page views in adapter order: index 0 is the search page that wraps mAllFans, and index 1 is
     * mMyFansGroupView.
     */
    private List<View> mListViews;

    /**
     * A search replaces this with a new instance, and rlList always holds the current one.
     */
    private FansClubListView mAllFans;
    private MyFansClubView mMyFansGroupView;

    private FansClubIdReceiver fansGroupIdReceiver;
    private ImageView btnBack;
    private EditText etKeyWord;
    private RelativeLayout rlList;

    private MyPagerAdapter mMyPagerAdapter;
    private FansClubInfo campInfo;
    /**
     * Id of the club now stored, or -1 until one is known. mHandler compares incoming ids against
     * it to choose between opening details and fetching a different club.
     */
    private long curFansId = -1;

    private TextView tvTitle;
    /**
     * Id from the latest selection message, which doInBackground reads when the task runs.
     */
    private long changeFansId;
    private ChangeFansCampAsynTask changeFansCampAsynTask;
    private RelativeLayout rlLoading;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.fans_camp);
        InitialTopView(false);
        isGestureBack = false;
        campInfo = LoginBusiness.getFansCampInfo();
        if (campInfo != null) {
            LogUtil.Verbose("FansCamp", "campInfo.getId = " + campInfo.getId());
        }

        // Must run before the adapter is set, because it looks up mPager and sizes the cursor.
        initView();
        if (campInfo != null) {
            curFansId = campInfo.getId();
        }
        mListViews = new ArrayList<View>();
        // Both list views get mHandler, so a club tapped in either list arrives in handleMessage.
        mMyFansGroupView = new MyFansClubView(this, null, mHandler);
        mAllFans = new FansClubListView(this, mHandler, null);
        LayoutInflater mi = LayoutInflater.from(this);
        View fansView = mi.inflate(R.layout.fans_all_search, null);

        Button btnSearch = (Button) fansView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(searchFansClick);
        etKeyWord = (EditText) fansView.findViewById(R.id.et_keyword);
        rlList = (RelativeLayout) fansView.findViewById(R.id.rl_list);
        rlList.addView(mAllFans);
        // Page 0 must be the all-clubs page so that it matches tvAll, which starts selected while
        // currIndex is 0.
        mListViews.add(0, fansView);
        mListViews.add(1, mMyFansGroupView);

        mMyPagerAdapter = new MyPagerAdapter(mListViews);
        mPager.setAdapter(mMyPagerAdapter);
        // 设置一个监听器，当ViewPager中的页面改变时调用
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        fansGroupIdReceiver = new FansClubIdReceiver();
        IntentFilter fansGroupIdFilter = new IntentFilter();
        fansGroupIdFilter.addAction("exit_action");
        fansGroupIdFilter.addAction("action_get_fanscampinfo");
        // This registration is paired with unregisterReceiver in onDestroy.
        this.registerReceiver(fansGroupIdReceiver, fansGroupIdFilter);
    }

    /**
     * Sizes the cursor to half the screen width so each tab gets one cursor width. On a 1080 px
     * wide screen, bmpW and the cursor width are both 540, and since offset stays 0 the tabs sit
     * at x = 0 and x = 540.
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.fans_camp_cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels; // 获取分辨率宽度
        ViewGroup.LayoutParams para = cursor.getLayoutParams();
        bmpW = screenW / 2;
        para.width = screenW / 2;
        cursor.setLayoutParams(para);
    }

    View.OnClickListener searchFansClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The list is rebuilt only when the network is up, but the keyboard is hidden in
            // either case.
            if (NetWorkTool.NetWorkStatus(FansCamp.this)) {
                String keyWord = etKeyWord.getText().toString().trim();
                try {
                    if (mAllFans != null) {
                        // The old view is destroyed before it is replaced; if this throws, the
                        // stack trace is printed and the search still goes on.
                        mAllFans.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAllFans = new FansClubListView(FansCamp.this, mHandler, keyWord);
                // Old children are cleared before the new view is added, so only one result list
                // shows in rlList.
                if (rlList.getChildCount() > 0) {
                    rlList.removeAllViews();
                }
                rlList.addView(mAllFans);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etKeyWord.getWindowToken(), 0);
            }
        }
    };

    /**
     * Sends a page-change event only when LoginBusiness has a non-empty user id. For intoType
     * "all", attrs becomes "pageName=all".
     */
    private void collectStatistic(String intoType) {
        String id = LoginBusiness.getTomId();
        if (!Utils.isEmpty(id)) {
            Statistic stat = Statistic.getInstance(this);
            String pageName = "\u5207\u6362\u7c89\u4e1d\u56e2\u9996\u9875\u9875\u5361";
            String attrs = "pageName=" + intoType;
            stat.event("liushengji", "changePage", attrs, pageName, LoginBusiness.getTomId());
        }
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("\u7c89\u4e1d\u56e2\u5927\u672c\u8425");
        tvJoined = (TextView) findViewById(R.id.tv_joined);
        tvJoined.setOnClickListener(clickListener);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvAll.setOnClickListener(clickListener);
        tvAll.setSelected(true);
        mPager = (ViewPager) findViewById(R.id.vPager);
        InitImageView();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int currentPage, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // TabSlide gets the old index before currIndex is overwritten, so it knows where the
            // cursor is moving from.
            TabSlide(currIndex, position);
            currIndex = position;
            if (currIndex == 0) {
                tvJoined.setSelected(false);
                // Returning to page 0 clears the keyword and reloads the full list with an empty
                // filter.
                etKeyWord.setText("");
                tvAll.setSelected(true);
                mAllFans.getAllFansData("");
                collectStatistic("all");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(etKeyWord.getWindowToken(), 0);
                }
            } else if (currIndex == 1) {
                tvJoined.setSelected(true);
                tvAll.setSelected(false);
                mMyFansGroupView.refreshMyFansDate();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(etKeyWord.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * A tab tap updates the tab state first and then moves the pager. If the pager then fires
     * onPageSelected, currIndex already equals the new position, and TabSlide with equal old and
     * new positions builds no animation.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == tvAll.getId()) {
                TabSlide(currIndex, 0);
                currIndex = 0;
                tvJoined.setSelected(false);
                tvAll.setSelected(true);
                mAllFans.getAllFansData("");
            } else if (v.getId() == tvJoined.getId()) {
                TabSlide(currIndex, 1);
                currIndex = 1;
                tvJoined.setSelected(true);
                tvAll.setSelected(false);
                mMyFansGroupView.refreshMyFansDate();
            }
            mPager.setCurrentItem(currIndex);
        }
    };

    /**
     * Moves the cursor between tab positions. With offset 0 and bmpW 540, one is 540 and two is
     * 1080; going from 0 to 1 translates from 0 to 540, and going from 1 to 0 translates from 540
     * to 0. When no case matches, animation stays null and nothing moves.
     */
    public void TabSlide(int oldPosition, int currentPosition) {
        // onResume can call this before the cursor has been found, so the cursor is looked up and
        // sized again.
        if (cursor == null) {
            InitImageView();
        }
        Animation animation = null;
        int one = offset * 2 + bmpW;
        int two = one * 2;
        switch (currentPosition) {
            case 0:
                if (oldPosition == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (oldPosition == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
                break;
            case 1:
                if (oldPosition == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                } else if (oldPosition == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                }
                break;
        }

        if (animation != null) {
            // With duration 0 and fill-after, the cursor jumps at once and keeps being drawn at
            // the end offset. The translation affects drawing only, not layout, so without
            // fill-after the cursor would snap back.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(0);
            if (cursor != null) {
                cursor.startAnimation(animation);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Makes the cursor visible once it has been placed.
                    cursor.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Pages are the Views themselves, matched by identity in isViewFromObject. The adapter keeps
     * the same list instance that the activity built.
     */
    public class MyPagerAdapter extends PageAdapter {
        private List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            super(mListViews);
            this.mListViews = mListViews;
        }

        /**
         * Only the view is detached; it stays in mListViews, so instantiateItem re-adds the same
         * instance later instead of building a new one.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Object obj = null;
            if (mListViews.get(position) != null) {
                ((ViewPager) container).addView(mListViews.get(position), 0);
                obj = mListViews.get(position);
            }
            return obj;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the cursor back over the current tab. From 0 to 0 no animation is built, which is
        // why page 0 sets the cursor visible directly.
        TabSlide(0, currIndex);
        if (currIndex == 0) {
            cursor.setVisibility(View.VISIBLE);
        }
        if (currIndex == 1) {
            // On page 1, refreshes the joined clubs and selects the page again.
            mMyFansGroupView.refreshMyFansDate();
            mPager.setCurrentItem(currIndex);
        }

    }

    /**
     * Runs on the main thread, so it can touch views and start the AsyncTask.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // obj 携带所选粉丝团的 id，否则按 what 切换加载状态
                if (msg.obj != null) {
                    // With no network, a club selection is dropped silently.
                    if (NetWorkTool.NetWorkStatus(FansCamp.this)) {
                        // msg.obj is parsed as a long id. For example, with curFansId 12, an obj
                        // of "15" sets changeFansId to 15 and starts a fetch, while an obj of "12"
                        // goes straight to details.
                        if (curFansId != Long.parseLong(msg.obj.toString().trim())) {
                            changeFansId = Long.parseLong(msg.obj.toString().trim());
                            // A new task starts only when none exists or the last one has left
                            // RUNNING, so repeated taps do not start parallel fetches.
                            if (changeFansCampAsynTask == null
                                    || changeFansCampAsynTask.getStatus() != AsyncTask.Status.RUNNING) {
                                changeFansCampAsynTask = new ChangeFansCampAsynTask();
                                changeFansCampAsynTask.execute();
                            }
                        } else {
                            jumpToDetails();
                        }
                    }
                } else {
                    switch (msg.what) {
                        case START_LOADING:
                            startLoading(FansCamp.this);
                            break;
                        case END_LOADING:
                            endLoading();
                            break;
                    }
                }
            }
        }
    };

    /**
     * When campInfo is present, jumps through the main application with code 66 and broadcasts
     * action_change_fans. Otherwise it shows the no_fans_info toast.
     */
    private void jumpToDetails() {
        if (campInfo != null && !TextUtils.isEmpty(Long.toString(campInfo.getId()))) {
            Intent intent = new Intent();
            MainApplication.getMain().jump(66, intent);
            sendBroadcast(new Intent("action_change_fans"));
        } else {
            MyToast.makeText(this, this.getString(R.string.no_fans_info), 0).show();
        }
    }

    /**
     * Runs in order: onPreExecute shows loading, doInBackground fetches the club for changeFansId
     * off the main thread, and onPostExecute applies the result.
     */
    public class ChangeFansCampAsynTask extends AsyncTask<String, Integer, FansClubInfo> {

        @Override
        protected FansClubInfo doInBackground(String... params) {
            Interactive interactive = new Interactive(FansCamp.this);
            return interactive.getFansCampInfo(changeFansId);
        }

        @Override
        protected void onPostExecute(FansClubInfo fansClubInfo) {
            super.onPostExecute(fansClubInfo);
            // Pairs with startLoading in onPreExecute, so the indicator clears on both success and
            // failure.
            endLoading();
            if (fansClubInfo != null) {
                // campInfo, curFansId and LoginBusiness are all updated before jumping, so a later
                // tap on the same club goes straight to details without another fetch.
                campInfo = fansClubInfo;
                curFansId = campInfo.getId();
                LoginBusiness.setFansCampInfo(campInfo);
                LogUtil.Verbose("FansCamp", "loginBusiness.setFansCampInfo fansGroupId = " + campInfo.getId());
                jumpToDetails();
            } else {
                // A null result leaves the current club unchanged and shows the change_fans_fail
                // toast.
                MyToast.makeText(FansCamp.this, FansCamp.this.getString(R.string.change_fans_fail), 0).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoading(FansCamp.this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(fansGroupIdReceiver);
    }

    public class FansClubIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("exit_action".equals(action)) {
                // Saves the current club id as a long under SP_FANS_GROUP_ID in the private
                // preferences file named after the app_name string.
                if (LoginBusiness.getFansCampInfo() != null && !TextUtils.isEmpty("" + LoginBusiness.getFansCampInfo().getId())) {
                    SharedPreferences prefs = FansCamp.this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(ShareData.SP_FANS_GROUP_ID, LoginBusiness.getFansCampInfo().getId());
                    editor.commit();
                }
            } else if ("action_get_fanscampinfo".equals(action)) {
                // Fills campInfo only when it is still null, so an existing campInfo is not
                // overwritten.
                if (campInfo == null) {
                    campInfo = LoginBusiness.getFansCampInfo();
                    LogUtil.Verbose("FansCamp", "receive broadcast : ACTION_GET_FANSCAMPINFO");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.SetState(3);
    }

}
