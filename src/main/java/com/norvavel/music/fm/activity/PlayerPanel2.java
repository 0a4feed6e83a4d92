/*
 * Runs the player screen: a pager whose first page is the Player view and whose second page, a
 * play-list view, is added once a track list is available. It starts and binds PlayerService1 and
 * binds DownloadService. When the player service connects, it either adopts the service's current
 * list or fills one in the background (an FM or chart by id, the last played list saved in shared
 * preferences, or the super list) and pushes it into the service. A ServiceReceiver registered in
 * onCreate turns the service's broadcasts into UI updates for progress, duration, the play/pause
 * icon, the cover and lyrics. Lyrics load through Lyric, whose results return as mHandler
 * messages; a self-reposting runnable then steps the highlighted sentence along with playback.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.dialog.ServiceDialog;
import com.norvavel.music.fm.dialog.SettingDialog;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.listview.PlayerMusicListView;
import com.norvavel.music.fm.lrc.Lyric;
import com.norvavel.music.fm.po.ADInfo;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.MySuperList;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.TimeUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.CustomViewPager;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayerPanel2 extends Activity {
    private static final String TAG = "PlayerPanel2";
    private static final String tag = TAG;
    /**
     * Item ids given to menu.add and matched in onOptionsItemSelected. Every item is added in
     * group MENU_GROOP_BASE (0), the group onCreateOptionsMenu removes before adding, so repeated
     * menu builds do not pile up duplicates.
     */
    public static final int MENU_GROOP_BASE = 0;
    private static final int MENU_ITEM_EXIT = (Menu.FIRST + 11);
    private static final int MENU_ITEM_ABOUT = (Menu.FIRST + 13);
    private static final int MENU_ITEM_HELP = (Menu.FIRST + 14);
    private static final int MENU_ITEM_EDIT_NICKNAME = (Menu.FIRST + 15);
    private static final int MENU_ITEM_SERVICE_ITEM=(Menu.FIRST+16);
    
    /**
     * Action strings shared with other components: BROADCAST_UPDATE is sent when the track
     * changes, BROADCAST_REFRESH is sent after the list view gets a new list, and
     * BROADCAST_GET_SEARCH_MUSIC and BROADCAST_FINISH are among the actions serviceReceiver
     * listens for.
     */
    public static final String BROADCAST_UPDATE = "broadcast_update";
    public static final String BROADCAST_REFRESH = "broadcast_refresh";
    public static final String BROADCAST_CHANGE = "broadcast_change";
    public static final String BROADCAST_GET_SEARCH_MUSIC = "broadcast_get_search_music";
    public static final String BROADCAST_FINISH = "broadcast_finish";

    public AnimationDrawable animationDrawable;
    private DownloadService mDownloadService;
    private ImageView btnBack = null;
    private TextView featuredTextView;// 分页控制的标题

    private ImageView cursor;       // 滑动条图片
    private int offset = 0;         // 动画图片偏移量
    /**
     * Pager page now shown: 0 is the Player view, 1 is the play-list view. onPageSelected writes
     * it before calling pagerChange, and the receiver reads it to decide whether the title shows
     * the track name.
     */
    private int currIndex = 0;      // 当前页卡编号

    private List<MusicPO> mMusicList;
    private MyPagerAdapter mMyPagerAdapter;
    private CustomViewPager mPager;// 页卡内容
    private DisplayImageOptions options;
    private List<View> listViews;
    private Context mContext;
    /**
     * Page 0 of the pager, created in InitViewPager. Background tasks and the receiver write its
     * musicPO and views directly.
     */
    public Player mPlayer;
    /**
     * Built lazily by setPlayMuscListView, which also appends it to listViews as page 1, or by
     * actionCome, which does not append it.
     */
    private PlayerMusicListView<GridView> mPlayerMusicListView;

    /**
     * The list most recently loaded or taken from the service. Background tasks assign it off the
     * UI thread and onPostExecute and the receiver read it on the UI thread.
     */
    private List<MusicPO> mDataList;

    private boolean isSearchMusic;
    private boolean isFavoritePlay = false;
    /**
     * Index of the page whose statistics page was last started; -1 until the first pagerChange, so
     * no endPage call is made then.
     */
    private int preIndex = -1;
    /**
     * Both ids are read from the launch intent only when isFmPlay is true, and the player-service
     * connection compares them with what the service is already playing.
     */
    private String playMusciId = "";
    private String playFmID = "";

    private boolean isFmPlay = false;
    /**
     * Overwritten by the service's own play-list type when the service already holds a list.
     */
    private String mPlayListType = "";// 播放列表的类型,标记这个列表由哪个页面打开。
    private PlayerService1 mPlayerService1;
    private ServiceReceiver serviceReceiver = null;
    private SettingDialog mSettingDialog;
    
    //添加广告位
    private List<ADInfo> mADInfoList;
    /**
     * Position in mADInfoList used by advClickListener; setViewImage advances it and wraps it to
     * 0.
     */
    private int advIndex = 0;
    private Animation showAdvAnimation = null;
    private LoadingDialog bar = null ;

    public Lyric mLyric;
    /**
     * Gates all lyric work: the player's visibility callback, setLyricContent and onResume set it,
     * and onPause clears it, which also stops the lyric runnable from reposting itself.
     */
    private boolean isLrcViewVisible;//是否显示歌词。
    /**
     * Persisted in shared preferences; once true the lyric hint overlay stays hidden on later
     * openings.
     */
    private boolean hasWatchedLrc;
    RelativeLayout rlPlay, rlPlayerBg;
    private RelativeLayout rlTop, pointBgRelativeLayout, rlLrcTips;
    ImageView btnPlay;

    /**
     * Cycles the play mode 1 to 2 to 3 and back to 1, toasting the new mode's name. Example:
     * service in mode 3 gives mode 1 and the random-play icon. Any other mode value is written
     * back unchanged with no toast. Does nothing until the player service is bound.
     */
    View.OnClickListener playModeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPlayerService1 != null) {
                int playMode = mPlayerService1.getPlayMode();
                // Reads the mode again; it is the same value held in playMode, which stays as the
                // fallback for values outside 1 to 3.
                switch (mPlayerService1.getPlayMode()) {
                    case 1:
                        playMode = 2;
                        MyToast.makeText(mContext, "顺序播放", 0).show();
                        break;
                    case 2:
                        playMode = 3;
                        MyToast.makeText(mContext, "单曲播放", 0).show();
                        break;
                    case 3:
                        playMode = 1;
                        MyToast.makeText(mContext, "随机播放", 0).show();
                        break;
                }
                // The icon is refreshed after the write so setPlayerModeIcon reads the new mode
                // from the service.
                mPlayerService1.setPlayMode(playMode);
                setPlayerModeIcon();
            }
        }
    };

    /**
     * Binding for DownloadService. The service is handed to the Player and to a list view that
     * already exists; a list view built later receives mDownloadService through its constructor
     * instead.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((DownloadService.DownloadBinder) service)
                    .getService();
            if (mPlayer != null) {
                mPlayer.setDownloadService(mDownloadService);
                // The Player can show the album or the lyric view only once the download service
                // is known, so this is redone on every connection.
                mPlayer.setShowAlbumOrLrc();
            }
            if (mPlayerMusicListView != null) {
                mPlayerMusicListView
                        .setDownLoadService(mDownloadService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    // 点击事件监听器
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int currIndex) {
            index = currIndex;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index, false);
        }
    }

    /*
     * ViewPager更换事件处理
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Slides the cursor image between the two tab positions and then refreshes page content.
         * Worked example: with a 1080 px screen and offset 0, bmpW is 540, one is 540 and two is
         * 1620, so moving from page 1 to 0 animates x from 540 to 0 and moving from 0 to 1
         * animates from 0 to 540. Pages from 2 upward get no animation.
         */
        @Override
        public void onPageSelected(int arg0) {
            // The cursor is looked up again here when it is null, which also recomputes bmpW
            // before the offsets below use it.
            if (cursor == null) {
                InitImageView();

            }
            int iOffset = offset * 3;
            int one = iOffset + bmpW;
            int two = one * 3;
            Animation animation = null;
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                default:
                    break;
            }
            // currIndex must be updated before pagerChange, which reads it to choose the page's
            // content and statistics.
            currIndex = arg0;
            if (animation != null) {
                // setFillAfter keeps the cursor at the animation's end position instead of
                // snapping back after 300 ms.
                animation.setFillAfter(true);
                animation.setDuration(300);
                if (cursor != null) {
                    cursor.startAnimation(animation);
                }
            }
            pagerChange();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    // 切换页卡操作的时候对页卡的内容做处理。
    private void pagerChange() {
        if (mPlayer != null) {
            // Tells the Player whether it is the page in front; only page 0 counts.
            mPlayer.isSetFeature = currIndex == 0 ? true : false;
        }

        String obj = "";
        if (preIndex != -1) {
            // The page id is the view id of the list entry; if preIndex is past the end of
            // listViews, get throws and the catch drops it, so no endPage is recorded.
            try {
                int prevId = listViews.get(preIndex).getId();
                Statistic.getInstance(PlayerPanel2.this).endPage(prevId);
            } catch (Exception e) {
            }
        }

        // currIndex comes from the pager, which only selects pages that exist in listViews, so
        // this lookup has an entry to read.
        int currentId = listViews.get(currIndex).getId();
        switch (currIndex) {
            case 0:
                // A statistics page for the player is started only when the service's current
                // object is an Fm; its id and name are sent as a query-style string such as
                // fmid=12&fmName=Rock.
                if (mPlayerService1 != null && mPlayerService1.getObject() != null
                        && mPlayerService1.getObject() instanceof Fm) {
                    Fm fm = (Fm) mPlayerService1.getObject();
                    if (fm != null) {
                        obj = "fmid=" + fm.getId() + "&fmName=" + fm.getName();
                    }
                    Statistic.getInstance(PlayerPanel2.this).startPage(currentId, "liushengji", "playerPanelPage", obj, "播放器面版页面", LoginBusiness.getTomId());
                }

                if (mPlayerService1 != null && currIndex == 0) {
                    if (mPlayer != null && mPlayer.musicPO != null) {
                        featuredTextView.setText(mPlayer.musicPO.getMusicName());
                    }
                }

                if (mPlayer != null) {
                    mPlayer.setPlayerState();
                    mPlayer.RefreshNetState();
                }
                // The play/pause icon mirrors the service: the play drawable while paused, the
                // pause drawable while playing.
                if (mPlayerService1 != null && mPlayer != null) {
                    if (mPlayerService1.isPause()) {
                        mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_play);
                    } else {
                        mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.ic_pause);
                    }
                }
                break;

            case 1:
                // On the list page the title shows the FM name when the service's object is an Fm,
                // or the object itself when it is a String; other object types leave the title as
                // it was.
                if (mPlayerService1 != null && mPlayerService1.getObject() != null) {
                    if (mPlayerService1.getObject() instanceof Fm) {
                        Fm fm = (Fm) mPlayerService1.getObject();
                        if (fm != null) {
                            obj = "fmid=" + fm.getId() + "&fmName=" + fm.getName();
                        }
                        Statistic.getInstance(PlayerPanel2.this).startPage(currentId, "liushengji", "listPanelPage", obj, "列表面版页面", LoginBusiness.getTomId());

                        rlTop.setVisibility(View.VISIBLE);
                        featuredTextView.setText(fm.getName());
                    } else {
                        if (mPlayerService1.getObject() instanceof String)
                            featuredTextView.setText(mPlayerService1.getObject().toString());
                    }
                }
                break;

            default:
                break;
        }
        preIndex = currIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Verbose(TAG, "onCreate");
        // Flag for other screens that the player is in front; back, onBackPressed and onDestroy
        // clear it and onResume sets it again.
        Main.isPlayer = true;
        setContentView(R.layout.player_panel2);
        mContext = this;
        isLrcViewVisible = false;
        LogUtil.Verbose("isActive", "oncreate isactive:" + isLrcViewVisible);

        LogUtil.Verbose(tag, "isLrcOrAlbum onCreate:" + ShareData.isLrcOrAlbum);
        InitialView();
        initial();

    }

    /**
     * Sets up image options, the broadcast receiver and both services, reads the launch intent's
     * extras and then builds the pager. The intent flags must be read before InitViewPager, which
     * copies isFavoritePlay into the Player.
     */
    private void initial() {
        //设置默认图片
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .showStubImage(R.drawable.player_loading_default)
                .showImageForEmptyUri(R.drawable.player_loading_default)
                .showImageOnFail(R.drawable.player_loading_default)
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The receiver is registered before the services are started and bound, so broadcasts sent
        // once they come up reach serviceReceiver.
        register();

        try {
            // Starting the service as well as binding it keeps it running after this activity
            // unbinds in onDestroy.
            startService(new Intent(getApplicationContext(),PlayerService1.class));
            bindService(new Intent(this, PlayerService1.class), conn,  Context.BIND_AUTO_CREATE);

            bindService(new Intent(this, DownloadService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list type chooses at most one mode: search or favorite; an empty or other value
        // leaves both flags false.
        mPlayListType = getIntent().getStringExtra("PlayListType");

        if (!TextUtils.isEmpty(mPlayListType)) {
            if (mPlayListType.equals(ShareData.PLAYLIST_TYPE_SEARCH)) {
                isSearchMusic = true;
            } else if (mPlayListType.equals(ShareData.PLAYLIST_TYPE_FAVORITE)) {
                isFavoritePlay = true;
            }
        }

        isFmPlay = getIntent().getBooleanExtra("isFmPlay", false);
        if (isFmPlay) {
            playFmID = getIntent().getStringExtra("playFmID");
            playMusciId = getIntent().getStringExtra("playMusicId");
        }
        // A launch from a notification is recorded as a statistics event.
        boolean isNoticeToPlayer = getIntent().getBooleanExtra("msg_player_push",false);
        if (isNoticeToPlayer) {
            Statistic.getInstance(PlayerPanel2.this).event("liushengji",
                    "noticeClickToPlayer", "", "通知框点击至播放器",
                    LoginBusiness.getTomId());
        }
        // The tag is read by the background loaders: top, hotSong and fmRank mark the loaded Fm as
        // belonging to a track list, and newTrack switches the service to PLAYLIST_TYPE_NEW.
        mTag = getIntent().getStringExtra("tag");
        InitViewPager();
    }

    private int bmpW;// 动画图片宽度

    /**
     * Finds the tab cursor, hides it and sizes it to half the screen width, storing that width in
     * bmpW. Example: on a 720 px wide screen both bmpW and the cursor width become 360.
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        cursor.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        ViewGroup.LayoutParams lp = cursor.getLayoutParams();
        bmpW = screenW / 2;
        lp.width = screenW / 2;
        cursor.setLayoutParams(lp);
    }

    /**
     * ViewPager的初始化
     */
    private void InitViewPager() {
        InitImageView();
        mPager = (CustomViewPager) findViewById(R.id.vPager);

        listViews = new ArrayList<View>();

        mPlayer = new Player(PlayerPanel2.this, mHandler);
        // The Player reports when the user shows or hides lyrics. Nothing is recorded while the
        // player service is unbound; once bound, showing lyrics loads them for the playing track.
        mPlayer.setLyricVisibilityCallBack(new Player.LyricVisibilityCallBack() {
            @Override
            public void setLrcVisible(boolean isVisible) {
                if (mPlayerService1 != null) {
                    MusicPO musicPO = mPlayerService1.getPlayingMusic();
                    isLrcViewVisible = isVisible;
                    if (isVisible && musicPO != null) {
                        getLyricData(musicPO);
                    }
                }
            }
        });
        mPlayer.isFavorite = isFavoritePlay;
        listViews.add(mPlayer);
        // The adapter keeps this same list object, so views appended to listViews later appear
        // after notifyDataSetChanged.
        mMyPagerAdapter = new MyPagerAdapter(listViews);
        mPager.setAdapter(mMyPagerAdapter); // 设置适配器
        mPager.setOnPageChangeListener(new MyOnPageChangeListener()); // 设置滑动的监听器

        // Both branches open page 0.
        if (isFmPlay) {
            if(mPlayerMusicListView!=null){
                mPlayerMusicListView.onClose();
            }
            mPager.setCurrentItem(0);
        } else {
            mPager.setCurrentItem(0);
        }

    }

    /**
     * Looks up and configures the title bar, play-mode row, back button and lyric hint overlay; it
     * must run before setPlayerModeIcon, which draws into btnPlay.
     */
    private void InitialView() {
        featuredTextView = (TextView) findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) featuredTextView.getLayoutParams();
        featuredTextView.setLayoutParams(lp);
        featuredTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        featuredTextView.setText("播放器");

        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        // Alpha 120 of 255 leaves the top bar background about 47 percent opaque; the point
        // background below uses 102, about 40 percent.
        rlTop.getBackground().setAlpha(120);
        View view = findViewById(R.id.top);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Tapping the title behaves like the back button.
        tvTitle.setOnClickListener(backClickListener);

        rlPlay = (RelativeLayout) findViewById(R.id.rl_player);
        // The play-mode row starts invisible but still carries playModeClickListener.
        rlPlay.setVisibility(View.INVISIBLE);
        btnPlay = (ImageView) findViewById(R.id.btn_player);
        ImageView ivCome = (ImageView) findViewById(R.id.iv_come);
        ivCome.setVisibility(View.VISIBLE);
        ivCome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayer != null) {
                    mPlayer.actionCome();
                }
            }
        });
        rlPlay.setOnClickListener(playModeClickListener);
        setPlayerModeIcon();
        pointBgRelativeLayout = (RelativeLayout) findViewById(R.id.rl_point_bg);
        pointBgRelativeLayout.getBackground().setAlpha(102);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backClickListener);

        rlPlayerBg = (RelativeLayout) findViewById(R.id.pp_rl_player_panel);
        rlLrcTips = (RelativeLayout)findViewById(R.id.rl_lrc_tips);
        // The hint overlay is shown until the user taps it once; the tap stores the flag so later
        // openings skip it.
        hasWatchedLrc = Utils.getSharePreBoolean(this, ShareData.SP_HAS_WATCHED_LRC , false);
        if (hasWatchedLrc) {
            rlLrcTips.setVisibility(View.GONE);
        } else {
            rlLrcTips.setVisibility(View.VISIBLE);
        }
        rlLrcTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlLrcTips.setVisibility(View.GONE);
                Utils.setSharePreBoolean(mContext, ShareData.SP_HAS_WATCHED_LRC , true);
            }
        });
    }

    /**
     * Jumps to the play list the app last recorded. Without a stored jump intent it builds one for
     * a fixed folder id with from MyMusicLib and tag hotSong, stores it as both the previous and
     * the current jump, and jumps to destination 25; otherwise it jumps to the stored index with
     * the stored intent.
     */
    View.OnClickListener comeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = MainApplication.getInstance().getmJumpPlayListIndex();
            MyToast.makeText(mContext, "index:" + index, 0).show();
            Intent intent = MainApplication.getInstance().getmJumpPlayListIntent();
            if (MainApplication.getInstance().getmJumpPlayListIntent() == null) {
                HomeItem item1 = new HomeItem();
                item1.setTitle("我的超集榜");
                item1.setTag("hotSong");
                item1.setFolderID("34190");


                Fm fm = new Fm();
                fm.setId(Integer.valueOf(item1.getFolderID()));

                intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("fm", fm);
                intent.putExtras(bundle);
                intent.putExtra("from", "MyMusicLib");
                intent.putExtra("tag", "hotSong");
                MainApplication.getInstance().setPreJumpPlayListAndIntent(25, intent);
                MainApplication.getInstance().setJumpPlayListAndIntent();
                MainApplication.getMain().jump(25, intent);
                MyToast.makeText(mContext, "我在1", 0).show();
            } else {
                MainApplication.getMain().jump(index, intent);
                MyToast.makeText(mContext, "我在" + index, 0).show();
            }
        }
    };

    /**
     * Before the service is bound, the mode comes from the app's shared preferences, with -1
     * meaning none saved; after that it comes from the service. 1 shows the random icon, 2 list
     * loop, 3 single loop and -1 list loop; other values leave the icon unchanged. Each call also
     * records a statistics event.
     */
    private void setPlayerModeIcon() {
        int playMode;
        if (mPlayerService1 == null) {
            SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
            playMode = sp.getInt(ShareData.SP_PLAYER_MODE, -1);
        } else {
            playMode = mPlayerService1.getPlayMode();
        }

        if (playMode != -1) {
            switch (playMode) {
                case 1:
                    btnPlay.setBackgroundResource(R.drawable.pp_ib_play_mode_random_pressed);
                    break;
                case 2:
                    btnPlay.setBackgroundResource(R.drawable.pp_ib_play_mode_list_loop_pressed);
                    break;
                case 3:
                    btnPlay.setBackgroundResource(R.drawable.pp_ib_play_mode_single_loop_pressed);
                    break;
            }
        } else {
            btnPlay.setBackgroundResource(R.drawable.pp_ib_play_mode_list_loop_pressed);
        }
        try {
            Statistic.getInstance(PlayerPanel2.this).event("liushengji",
                    "setPlayerMode", "playMode = " + playMode,
                    "播放模式切换", LoginBusiness.getTomId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the player flag before finishing, so other screens no longer see the player in front;
     * a statistics failure does not block leaving.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Statistic.getInstance(PlayerPanel2.this).event("liushengji",
                        "back", "",
                        "返回", LoginBusiness.getTomId());
            } catch (Exception e) {
            }
            Main.isPlayer = false;
            finish();
        }
    };

    View.OnClickListener advClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mADInfoList != null && mADInfoList.size() > 0) {
                try {
                    // advIndex can be past the end when the ad list shrank, so the size is checked
                    // before get.
                    if (mADInfoList.size() > advIndex) {
                        ADInfo adInfo = mADInfoList.get(advIndex);
                        if (adInfo != null && !TextUtils.isEmpty(adInfo.getAdID())) {
                            try {
                                Statistic.getInstance(mContext).event("liushengji",
                                        "PlayerAdvClick", "adId=" + adInfo.getAdID(),
                                        "播放器广告点击", LoginBusiness.getTomId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String url = adInfo.getUrl();
                            if (url.startsWith("star://")) {
                                String artistId = url.replace("star://", "");
                                if (!TextUtils.isEmpty(artistId)) {
                                    ArtistInfo artistInfo = new ArtistInfo();
                                    artistInfo.setArtistID(artistId);
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("ArtistInfo", artistInfo);
                                    intent.putExtras(bundle);
                                    MainApplication mainApplication = (MainApplication) ((Activity) mContext).getApplication();
                                    MainApplication.getMain().jump(55, intent);
                                }
                            } else if (url.startsWith("http://")) {
                                try {
                                    Utils.openUrl(PlayerPanel2.this, url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Pager adapter over the shared listViews list using the View-based PagerAdapter callbacks.
     * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the pager drop
     * and re-create all pages, which is how a newly appended list page appears.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;
        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // After onDestroy clears listViews the pager can still destroy pages; the size check
            // skips those positions.
            if (position < mListViews.size()) {
                ((ViewPager) container).removeView(mListViews.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The page is inserted at child index 0, and the container's tag records the last
            // position instantiated; a null entry yields no page object.
            if (mListViews.get(position) != null) {
                ((ViewPager) container).addView(mListViews.get(position), 0);
                container.setTag(Integer.valueOf(position));
                return mListViews.get(position);
            } else {
                return null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.Verbose(TAG, "onStop");
        LogUtil.Verbose(tag, "isLrcOrAlbum onStop:" + ShareData.isLrcOrAlbum);
        if (showAdvAnimation != null) {
            showAdvAnimation.cancel();
        }

        LogUtil.Verbose("isActive", "onstop isactive:" + isLrcViewVisible);
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
    }

    // 退出应用程序
    public void quitApp() {
        mSettingDialog = new SettingDialog(this, "是否要退出流声机", "确定", "取消", false);
        mSettingDialog.setOkClickListener(new SettingDialog.OkClickListener() {
            @Override
            public void OnClickListener() {
                PlayerPanel2.this.finish();
                Intent exitIntent = new Intent("exit_action");
                PlayerPanel2.this.sendBroadcast(exitIntent);
            }
        });
        mSettingDialog.setCancelClickListener(new SettingDialog.CancelClickListener() {
            @Override
            public void OnClickListener() {
                mSettingDialog.dismiss();
            }
        });

        if (!mSettingDialog.isShowing()) {
            mSettingDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            menu.removeGroup(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu.add(MENU_GROOP_BASE, MENU_ITEM_EDIT_NICKNAME, 0, getString(R.string.m_menu_edit_nickname)).setIcon(
                R.drawable.modify_nickname);
        menu.add(MENU_GROOP_BASE, MENU_ITEM_HELP, 0, getString(R.string.m_menu_help)).setIcon(R.drawable.icon_help);
        menu.add(MENU_GROOP_BASE, MENU_ITEM_SERVICE_ITEM, 0, getString(R.string.register_adb_title_term_of_service)).setIcon(R.drawable.icon_server_item);
        menu.add(MENU_GROOP_BASE, MENU_ITEM_ABOUT, 0, getString(R.string.m_menu_about)).setIcon(R.drawable.icon_about);
        menu.add(MENU_GROOP_BASE, MENU_ITEM_EXIT, 0, getString(R.string.m_menu_quit)).setIcon(R.drawable.com_img_menu_exit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        MainApplication mainApplication = (MainApplication) getApplication();
        Main main = MainApplication.getMain();
        switch (menuitem.getItemId()) {
            case MENU_ITEM_EDIT_NICKNAME:
                // 修改昵称。
                main.EditNickName(this);
                break;
            case MENU_ITEM_HELP:
                Intent intent = new Intent(this, FirstWelcome.class);
                intent.putExtra("bCanBack", true);
                this.startActivity(intent);
                break;
            case MENU_ITEM_SERVICE_ITEM:
                ServiceDialog mServiceDialog=new ServiceDialog (this);
                mServiceDialog.show();
                break;
            case MENU_ITEM_ABOUT:
                this.startActivity(new Intent(this, MoreAbout.class));
                break;
            case MENU_ITEM_EXIT:
                quitApp();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    /**
     * Restores the last played list from shared preferences on a background thread. The saved
     * source picks the loader: local, favorite and latest lists use the saved id as the label; a
     * personal folder queries its files in states 0, 1 and 2 and looks up the folder name; any
     * other source with an id is treated as a chart id whose first Fm supplies the list and label.
     * Returns true only when a non-empty list was stored in the service at index 0.
     */
    private class PlayMusicAsyn extends AsyncTask<String, String, Boolean> {

        private String myFolderName = "";

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean bReturn = false;
            String mId = Utils.getSharePreString(PlayerPanel2.this, ShareData.SP_LATEST_PLAY_OBJECT);
            String mFrom = Utils.getSharePreString(PlayerPanel2.this, ShareData.SP_LATEST_PLAY_FROM);
            if (mFrom.equals(ShareData.PLAYLIST_TYPE_LOCAL_MUSIC)) {
                mDataList = DBUtils.getAllLocalAndCasheMusics(mContext);
                if (!Utils.isEmpty(mId)) {
                    myFolderName = mId;
                }
                // The service's current object is set to the label string, which the connection
                // code later shows in brackets.
                mPlayerService1.setObject(myFolderName);
            } else if (mFrom.equals(ShareData.PLAYLIST_TYPE_FAVORITE)) {
                mDataList = new Interactive(mContext).getFavoriteList(mContext,
                        LoginBusiness.getUserInfo().getTomId());
                if (!Utils.isEmpty(mId)) {
                    myFolderName = mId;
                }
                mPlayerService1.setObject(myFolderName);
            } else if (mFrom.equals(ShareData.PLAYLIST_TYPE_LATEST)) {
                mDataList = DBUtils
                        .getLastestPlayMusics(mContext);
                if (!Utils.isEmpty(mId)) {
                    myFolderName = mId;
                }
                mPlayerService1.setObject(myFolderName);
            } else if (mFrom.equals(ShareData.PLAYLIST_TYPE_MYFOLDER) && mId instanceof String) {
                mDataList = DBUtils.queryFiles(mContext, mId.toString(),
                        "",
                        new String[]{"0", "1", "2"});
                myFolderName = DBUtils
                        .queryFolderNameById(mContext, mId);
                mPlayerService1.setObject(myFolderName);
            } else if (!Utils.isEmpty(mId)) {
                // Only the first Fm of the chart result is used; an empty result leaves mDataList
                // unchanged.
                List<Fm> list = new Interactive(mContext).queryChart(mId);
                if (list != null && list.size() > 0) {
                    Fm fm = list.get(0);

                    if (!Utils.isEmpty(mTag)) {
                        if (mTag.equals("top") || mTag.equals("hotSong") || mTag.equals("fmRank")) {
                            fm.setBelongTrack(true);
                        }
                    }
                    mPlayerService1.setObject(fm);
                    mDataList = new Interactive(mContext).queryFmPlaylistNew(fm);
                    if (!Utils.isEmpty(fm.getName())) {
                        myFolderName = fm.getName();
                    }
                }
            }

            if (mDataList != null && mDataList.size() > 0) {
                bReturn = true;
                // setList runs before setPlayingIndex, so index 0 refers to the new list and
                // getPlayingMusic returns its first track.
                mPlayerService1.setList(mDataList);
                mPlayerService1.setPlayingIndex(0);
                if (mPlayer != null) {
                    mPlayer.musicPO = mPlayerService1.getPlayingMusic();
                }
            }
            return bReturn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (mDataList == null) {
                    new GetFmMusicListAsyncTask().execute("34190");
                } else {
                    if (!Utils.isEmpty(myFolderName)) {
                        if (mPlayerService1.getPlayListType().equals(
                                ShareData.PLAYLIST_TYPE_RANK)
                                || mPlayerService1.getPlayListType()
                                .equals(ShareData.PLAYLIST_TYPE_SUPER)) {
                            mPlayer.ivFmIcon
                                    .setBackgroundResource(R.drawable.ic_rank);
                        } else {
                            mPlayer.ivFmIcon
                                    .setBackgroundResource(R.drawable.ic_fm);
                        }
                        mPlayer.fmNameTextView.setText("[" + myFolderName + "]");
                    }
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause
                                .setBackgroundResource(R.drawable.btn_player_play);
                    }
                    if (mDataList != null) {
                        mMusicList = mDataList;
                        setPlayMuscListView();
                        mMyPagerAdapter.notifyDataSetChanged();
                    }

                    if (mPlayer != null) {
                        mPlayer.setPlayerState();
                    }

                    if (mPlayerService1.isPause()) {
                        if (mPlayer != null) {
                            mPlayer.ibPlayAndPause
                                    .setBackgroundResource(R.drawable.btn_player_play);
                        }
                    } else {
                        if (mPlayer != null) {
                            mPlayer.ibPlayAndPause
                                    .setBackgroundResource(R.drawable.ic_pause);
                        }
                    }
                    if (mPlayer != null) {
                        mPlayer.duration = mPlayerService1.getDuration();
                        mPlayer.tvDuration.setText(TimeUtil
                                .parseTime(mPlayer.duration));
                    }
                }
            }
        }
    }

    /**
     * Dispatches the service's broadcasts by action. It runs on the UI thread, so it may touch
     * views directly; most branches check mPlayer and mPlayerService1 first because broadcasts can
     * arrive before binding completes.
     */
    public class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.Verbose("playerPanel2 onreceive", "action:" + action);
            if ("broadcast_current_pos".equals(action)) {
                if (mPlayerService1 != null && mPlayer != null) {
                    mPlayer.currentPosition = mPlayerService1.getCurrentPosition();
                    // Progress is a percentage: position 45000 ms of a 180000 ms track gives 25. A
                    // zero or negative duration shows 0 instead of dividing by zero.
                    int newprogress = (mPlayer.duration > 0) ? ((mPlayer.currentPosition * 100) / mPlayer.duration)
                            : 0;
                    mPlayer.sbCurProgress.setProgress(newprogress);
                    mPlayer.tvCurPosition.setText(TimeUtil.parseTime(mPlayer.currentPosition));
                    // A duration label still showing 00:00 means the duration was not known when
                    // the track started, so it is fetched again here.
                    if ("00:00".equals(mPlayer.tvDuration.getText().toString().trim())) {
                        mPlayer.duration = mPlayerService1.getDuration();
                        mPlayer.tvDuration.setText(TimeUtil.parseTime(mPlayer.duration));
                    }
                }
            } else if ("broadcast_duration".equals(action)) {
                if (mPlayerService1 != null && mPlayer != null) {
                    mPlayer.duration = mPlayerService1.getDuration();
                }
                if (mPlayer != null && mPlayer.duration > 0) {
                    mPlayer.tvDuration.setText(TimeUtil.parseTime(mPlayer.duration));
                    mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.ic_pause);
                } else {
                    if (mPlayer != null) {
                        mPlayer.tvDuration.setText(TimeUtil.parseTime(0));
                        mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_play);
                    }
                }
                // The final icon follows the service's pause flag and the MediaPlayer's playing
                // state, replacing the icon chosen from the duration above.
                if (!mPlayerService1.isPause() && mPlayerService1.getMediaPlayer().isPlaying()) {
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.ic_pause);
                    }
                    mPlayerService1.playState = "播放器";
                } else {
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_play);
                    }
                    mPlayerService1.playState = "播放器";
                }

            } else if ("broadcast_buffering_percent".equals(action)) {
                if (mPlayerService1 != null && mPlayer != null) {
                    mPlayer.bufferingPercent = mPlayerService1.getBufferingPercent();
                    mPlayer.sbCurProgress.setSecondaryProgress(mPlayer.bufferingPercent);
                }

            } else if (action.equals("broadcast_change_music")) {
                mLyric = null;
                if (isLrcViewVisible && mPlayer != null) {
                    mPlayer.showLoadLrcView();
                }
                Intent update_intent = new Intent(BROADCAST_UPDATE);
                sendBroadcast(update_intent);
                if (mPlayerService1 != null && mPlayer != null) {
                    mPlayer.musicPO = mPlayerService1.getPlayingMusic();
                    if (mPlayer.musicPO != null) {
                        mPlayer.setUser();

                        if (currIndex == 0) {
                            featuredTextView.setText(mPlayer.musicPO.getMusicName());
                        }
                        mPlayer.tvAuthor.setText(mPlayer.musicPO.getAuthorName());
                        mPlayer.setPlayerState();

                        //设置歌曲类型
                        if (mPlayer.tvTrackTag != null) {
                            mPlayer.tvTrackTag.setVisibility(View.VISIBLE);
                            mPlayer.tvTrackTag.setText(mPlayer.musicPO.getTrackTag());
                        }

                        if (mPlayerService1.isPause()) {
                            mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.ic_pause);
                            mPlayerService1.playState = "播放器";
                        } else {
                            mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.ic_pause);
                            mPlayerService1.playState = "播放器";
                        }
                    }
                    mPlayer.sbCurProgress.setProgress(0);
                    mPlayer.sbCurProgress.setSecondaryProgress(0);

                    mPlayer.tvCurPosition.setText("00:00");
                    mPlayer.tvDuration.setText("00:00");

                    mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_play);
                }

                mPlayerService1.playState = "播放器";
            } else if (action.equals("broadcast_srv_change_icon")) {
                changeIcon();
            } else if (action.equals("action_msg_play")) {
                String playMusicId = intent.getStringExtra("msg_play_music_id");
                String playFmId = intent.getStringExtra("msg_play_fm_id");

                if (currIndex != 1) {
                    mPager.setCurrentItem(1, false);
                }
                PlayFmMusicAsyncTask playFmMusicAsyn = new PlayFmMusicAsyncTask();
                playFmMusicAsyn.execute(playFmId, playMusicId);
            } else if (action.equals("broadcast_pause")
                    || action.equals("broadcast_play")) {
                if (!mPlayerService1.isPause()
                        && mPlayerService1.getMediaPlayer().isPlaying()) {
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause
                                .setBackgroundResource(R.drawable.ic_pause);
                    }

                    mPlayerService1.playState = "播放器";
                } else {
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause
                                .setBackgroundResource(R.drawable.btn_player_play);
                    }

                    mPlayerService1.playState = "播放器";
                }

                // With lyrics shown, pause cancels the pending lyric step and play reschedules it
                // from the current position.
                if (mPlayerService1.getPlayingMusic() != null) {
                    if (isLrcViewVisible) {
                        if (action.equals("broadcast_pause")) {
                            setLrcInfoWithPause(true);

                        } else {
                            setLrcInfoWithPause(false);
                        }

                    }
                }

            } else if (action.equals("broadcast_play_star_fm")
                    || action.equals("broadcast_play_push_fm")) {
                String fmId = intent.getStringExtra("fmId");
                GetFmMusicListAsyncTask asyn = new GetFmMusicListAsyncTask();
                asyn.execute(fmId);
            } else if (action.equals(BROADCAST_FINISH)) {
                PlayerPanel2.this.finish();
            } else if (action.equals("broadcast_playlist_refresh")) {
                if (mPlayerService1.getList() != null) {
                    mMusicList = mPlayerService1.getList();
                    setPlayMuscListView();
                    try {
                        if (mPlayerService1.getObject() instanceof Fm) {
                            Fm f = (Fm) mPlayerService1.getObject();
                            if (mPlayer != null && f != null && !TextUtils.isEmpty(f.getName())) {
                                if (mPlayerService1.getPlayListType().equals(
                                        ShareData.PLAYLIST_TYPE_RANK)
                                        || mPlayerService1.getPlayListType()
                                        .equals(ShareData.PLAYLIST_TYPE_SUPER)) {
                                    mPlayer.ivFmIcon
                                            .setBackgroundResource(R.drawable.ic_rank);
                                } else {
                                    mPlayer.ivFmIcon
                                            .setBackgroundResource(R.drawable.ic_fm);
                                }
                                mPlayer.fmNameTextView.setText("[" + f.getName() + "]");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals(BROADCAST_GET_SEARCH_MUSIC)) {
                boolean isSendBroad = intent.getBooleanExtra("isSendBroad",
                        false);
                GetSearchMusicListAsyncTask searchAsyn = new GetSearchMusicListAsyncTask();
                searchAsyn.execute(isSendBroad);
            } else if (action.equals("download_action")) {

            } else if (action.equals("broadcast_src_media_play")) {
                if (isLrcViewVisible) {
                    if (mPlayerService1.getPlayingMusic() != null) {
                        mLyric = null;
                        getLyricData(mPlayerService1.getPlayingMusic());
                    }
                }
            } else if (action.equals("broadcast_drag_play")) {
                if (isLrcViewVisible) {
                    if (mPlayerService1.getPlayingMusic() != null) {
                        if (lyricRunnable != null) {
                            mHandler.removeCallbacks(lyricRunnable);
                        }
                        setRunnable();
                    }
                }
            }
        }
    }

    /**
     * Loads an FM by id and selects a given track in it. Expects two parameters, the FM id and the
     * music id; with fewer nothing is loaded. The first Fm of the chart becomes the service object
     * and its playlist is searched for the music id; when the id is not found index 0 is used.
     * When the chart lookup returns nothing, mDataList keeps its previous list and that list is
     * sent to the service again.
     */
    class PlayFmMusicAsyncTask extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String folderID = "";
                String musicID = "";
                if (params != null && params.length >= 2) {
                    folderID = params[0];
                    musicID = params[1];
                    LogUtil.Verbose("oo", "folderID" + folderID);
                    LogUtil.Verbose("oo", "musicID" + musicID);

                    List<Fm> FmList = new Interactive(mContext).queryChart(folderID);

                    LogUtil.Verbose("oo", "FmList" + FmList.size());
                    if (FmList != null && FmList.size() > 0) {
                        Fm fm = FmList.get(0);
                        mPlayerService1.setObject(fm);
                        mDataList = new Interactive(mContext).queryFmPlaylistNew(fm);
                    }
                    if (mDataList != null && mDataList.size() > 0) {
                        mPlayerService1.setList(mDataList);
                        int temIndex = -1;
                        for (int i = 0; i < mDataList.size(); i++) {
                            // Example: for a playlist whose third entry has the requested id,
                            // temIndex is 2 and the service plays that entry.
                            if (mDataList.get(i).getMusicId().equals(musicID)) {
                                temIndex = i;
                                break;
                            }
                        }
                        if (temIndex == -1) {
                            mPlayerService1.setPlayingIndex(0);
                        } else {
                            mPlayerService1.setPlayingIndex(temIndex);
                        }

                        mPlayer.musicPO = mPlayerService1.getPlayingMusic();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mDataList != null) {
                mMusicList = mDataList;
                setPlayMuscListView();
            }

            mPlayer.setPlayerState();
            if (mPlayerService1.isPause()) {
                mPlayer.ibPlayAndPause
                        .setBackgroundResource(R.drawable.btn_player_play);
            } else {
                mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.ic_pause);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Builds an Fm from the playing track's FM fields (icon, author as producer, id, description
     * and name), loads that FM's playlist into the service and moves the service index to the
     * playing track's position in it with setIndex2. If the track is not in the new list, no index
     * is set. The parameter says whether to announce a track change afterwards.
     */
    class GetSearchMusicListAsyncTask extends
            AsyncTask<Boolean, String, String> {
        private boolean isSendBroad = false;

        @Override
        protected String doInBackground(Boolean... params) {
            try {
                isSendBroad = params[0];
                if (mPlayerService1 != null
                        && mPlayerService1.getPlayingMusic() != null) {
                    Fm fm = new Fm();
                    UserInfo cu = new UserInfo();
                    cu.setUserName(mPlayerService1.getPlayingMusic().getAuthorName());

                    fm.setImageUrl(mPlayerService1.getPlayingMusic()
                            .getFmIconPath());
                    fm.setProducer(cu);
                    fm.setId(mPlayerService1.getPlayingMusic().getFmId());
                    fm.setDesc(mPlayerService1.getPlayingMusic().getDesc());
                    fm.setName(mPlayerService1.getPlayingMusic().getFmName());

                    mPlayerService1.setObject(fm);
                    mDataList = new Interactive(mContext)
                            .queryFmPlaylistNew(fm);
                }

                if (mDataList != null && mDataList.size() > 0) {
                    mPlayerService1.setList(mDataList);
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).getMusicId()
                                .equals(mPlayerService1.getPlayingMusic().getMusicId())) {
                            mPlayerService1.setIndex2(i);
                            mPlayer.musicPO = mPlayerService1
                                    .getPlayingMusic();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mPlayer.ibPlayAndPause
                        .setBackgroundResource(R.drawable.btn_player_play);
                if (mDataList != null) {
                    mMusicList = mDataList;
                    setPlayMuscListView();
                    // The broadcast_change_music sent here is also one of the actions this
                    // activity's own receiver handles, so the Player views are refreshed through
                    // that path as well.
                    if (isSendBroad) {
                        Intent change_intent = new Intent(
                                "broadcast_change_music");
                        sendBroadcast(change_intent);
                    }
                }

                mPlayer.setPlayerState();
                if (mPlayerService1.isPause()) {
                    mPlayer.ibPlayAndPause
                            .setBackgroundResource(R.drawable.btn_player_play);
                } else {
                    mPlayer.ibPlayAndPause
                            .setBackgroundResource(R.drawable.ic_pause);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Loads an FM by chart id, optionally selecting a track by music id. A null parameter array
     * returns false. The newTrack tag switches the service's list type; the track index falls back
     * to 0 when the music id is empty or not found. Returns true only when a non-empty playlist
     * was stored.
     */
    class GetFmMusicListAsyncTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean bReturn = false;
            try {
                String folderID = "";
                String musicID = "";
                if (params == null) {
                    return false;
                }
                if (params.length >= 1) {
                    folderID = params[0];
                }

                if (params.length > 1) {
                    musicID = params[1];
                }
                LogUtil.Verbose("oo", "folderID" + folderID);
                List<Fm> FmList = new Interactive(mContext)
                        .queryChart(folderID);
                if (FmList != null && FmList.size() > 0) {
                    Fm fm = FmList.get(0);

                    if (!Utils.isEmpty(mTag)) {
                        if (mTag.equals("top") || mTag.equals("hotSong") || mTag.equals("fmRank")) {
                            if (mPlayer != null) {
                                fm.setBelongTrack(true);
                            }
                        }
                    }

                    mPlayerService1.setObject(fm);
                    mDataList = new Interactive(mContext)
                            .queryFmPlaylistNew(fm);

                    if (mDataList != null && mDataList.size() > 0) {
                        if (!Utils.isEmpty(mTag) && mTag.equals("newTrack")) {
                            mPlayerService1.setPlayListType(ShareData.PLAYLIST_TYPE_NEW);
                        }
                        bReturn = true;
                        int temIndex = -1;
                        mPlayerService1.setList(mDataList);

                        if (!TextUtils.isEmpty(musicID)) {
                            for (int i = 0; i < mDataList.size(); i++) {
                                if (mDataList.get(i).getMusicId()
                                        .equals(musicID)) {
                                    temIndex = i;
                                    break;
                                }
                            }
                        }

                        if (temIndex == -1) {
                            mPlayerService1.setPlayingIndex(0);
                        } else {
                            mPlayerService1.setPlayingIndex(temIndex);
                        }
                        if (mPlayer != null) {
                            mPlayer.musicPO = mPlayerService1.getPlayingMusic();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bReturn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread only for a successful load: fills the list page, refreshes the
            // Player, sets the play/pause icon from the service state and shows the duration.
            super.onPostExecute(result);
            if (result) {
                if (mPlayer != null) {
                    mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_play);
                }
                if (mDataList != null) {
                    mMusicList = mDataList;
                    setPlayMuscListView();
                    mMyPagerAdapter.notifyDataSetChanged();
                }

                if (mPlayer != null) {
                    mPlayer.setPlayerState();
                }

                if (mPlayerService1.isPause()) {
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_play);
                    }
                } else {
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause.setBackgroundResource(R.drawable.ic_pause);
                    }
                }
                if (mPlayer != null) {
                    mPlayer.duration = mPlayerService1.getDuration();
                    mPlayer.tvDuration.setText(TimeUtil
                            .parseTime(mPlayer.duration));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFmPlay) {
            }
        }

    }

    /**
     * Pause cancels the pending lyric step; resume recomputes the position and schedules a new
     * one. Does nothing while lyrics are hidden or no track is playing.
     */
    private void setLrcInfoWithPause(boolean isPause) {

        if (mPlayerService1.getPlayingMusic() != null && isLrcViewVisible) {

            if (isPause) {
                if (lyricRunnable != null) {
                    mHandler.removeCallbacks(lyricRunnable);
                }
            } else {
                setRunnable();
            }
        }

    }

    /**
     * Advances the lyric highlight while lyrics are shown and the MediaPlayer is playing. Each run
     * asks the handler to scroll (message 207), then waits the gap between the start times of the
     * next two sentences and reposts itself. Example: sentences starting at 10000 and 13500 ms
     * with selectPosition 0 repost after 3500 ms with selectPosition 1. It stops reposting when
     * playback stops, lyrics are hidden or the last sentence is reached.
     */
    private class PlayNormalRunnable implements Runnable {

        @Override
        public void run() {
            if (isLrcViewVisible
                    && mPlayerService1 != null
                    && mPlayerService1.getMediaPlayer() != null
                    && mPlayerService1.getMediaPlayer().isPlaying()) {
                // The scroll is queued as a message on the same UI-thread handler, so it runs
                // after this step finishes.
                mHandler.sendEmptyMessage(207);
                if (mLyric != null
                        && mLyric.getList() != null
                        && mLyric.getList().size() > selectPosition
                        && (selectPosition + 1) < mLyric.getList().size()) {
                    long msg = mLyric.getList().get(selectPosition + 1)
                            .getFromTime()
                            - mLyric.getList().get(selectPosition)
                            .getFromTime();

                    selectPosition = selectPosition + 1;
                    mHandler.postDelayed(this, msg);
                }
            }
        }
    }

    /**
     * A single instance is reused so removeCallbacks with it cancels any pending step before a new
     * one is posted.
     */
    private PlayNormalRunnable lyricRunnable;
    /**
     * Index of the sentence the runnable moves to next; the scroll message highlights
     * selectPosition - 1.
     */
    private int selectPosition = 0;

    /**
     * Shows the lyric view and schedules the first lyric step from the MediaPlayer's position.
     * Before the first sentence, the step is set for that sentence's start time. Otherwise the
     * current sentence is highlighted now and the step fires at its end time. Example: position
     * 12000 ms inside sentence 3 ending at 15000 ms highlights sentence 3, sets selectPosition to
     * 4 and waits 3000 ms. Requires a non-empty lyric list.
     */
    private void setRunnable() {

        if (mPlayer != null && mLyric != null && mLyric.getList() != null
                && mLyric.getList().size() > 0) {
            mPlayer.showLrcView();
            mPlayer.ivReport.setVisibility(View.VISIBLE);
            long now = mPlayerService1.getMediaPlayer()
                    .getCurrentPosition();
            selectPosition = mPlayer.lvLyric.getNowSentenceIndex(now);
            long delay;
            if (selectPosition < 0) {
                selectPosition = 0;
                delay = mLyric.getList().get(selectPosition).getFromTime();
            } else {
                delay = mLyric.getList().get(selectPosition).getToTime();
                // Half the lyric view height is passed so the selected line is placed at the
                // view's vertical centre.
                mPlayer.lvLyric.setSelectedPosition(selectPosition, mPlayer.getLrcViewHeight() / 2);
                selectPosition = selectPosition + 1;

            }

            if (lyricRunnable == null) {
                lyricRunnable = new PlayNormalRunnable();
            }

            long msg = delay - now;
            mHandler.postDelayed(lyricRunnable, msg);
        }
    }

    /**
     * Loads every local and cached track into the service on a background thread with a fixed
     * label as the object, then shows the list page and a [local music] label with the icon for
     * the service's list type.
     */
    class FaskPlayAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                List<MusicPO> list = DBUtils.getAllLocalAndCasheMusics(mContext);
                mDataList = list;
                if (list != null && list.size() > 0) {
                    int i = (int) (Math.random() * list.size());
                    if (i >= 0 && i >= list.size()) {
                    }
                    mPlayerService1.setList(list);
                    mPlayerService1.setObject("本地歌曲");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mDataList != null) {
                mMusicList = mDataList;
                setPlayMuscListView();
                if (mPlayer != null) {
                    if (mPlayerService1.getPlayListType().equals(
                            ShareData.PLAYLIST_TYPE_RANK)
                            || mPlayerService1.getPlayListType()
                            .equals(ShareData.PLAYLIST_TYPE_SUPER)) {
                        mPlayer.ivFmIcon
                                .setBackgroundResource(R.drawable.ic_rank);
                    } else {
                        mPlayer.ivFmIcon
                                .setBackgroundResource(R.drawable.ic_fm);
                    }
                }

                mPlayer.fmNameTextView.setText("[本地音乐]");

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Main setup once the player service is bound. It adopts an existing service list, hands the
     * service to the Player, draws mode, title and label, then decides what to load. An FM launch
     * reuses the service's list when the service already plays that FM, switching track if another
     * one was requested, and otherwise loads the FM. A normal launch with no service list restores
     * the last played source from preferences or, with no id or a super source, loads the super
     * list.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            PlayerService1.PlayerBinder playerBinder = (PlayerService1.PlayerBinder) service;
            mPlayerService1 = playerBinder.getService();

            if (mPlayerService1 != null) {
                // The service object is captured before any loader replaces it, so the FM
                // comparison below sees what was playing when the screen opened.
                Object object = null;
                if (mPlayerService1.getObject() != null) {
                    object = mPlayerService1.getObject();
                }

                if (mPlayerService1.getList() != null) {
                    mDataList = mPlayerService1.getList();
                    mPlayListType = mPlayerService1.getPlayListType();

                    // For personal-folder lists the first track's FM id is saved as the last
                    // played object, so the next restore reloads that folder.
                    if (mPlayListType.equals(ShareData.PLAYLIST_TYPE_MYFOLDER)) {
                        if (mDataList != null && mDataList.size() > 0) {
                            MusicPO item = mDataList.get(0);
                            Utils.setSharePreString(PlayerPanel2.this, ShareData.SP_LATEST_PLAY_OBJECT, item.getFmId() + "");
                        }
                    }

                    setPlayMuscListView();
                    changeIcon();
                }
                if (mPlayer != null) {
                    mPlayer.setPlayService(mPlayerService1);
                    setPlayerModeIcon();

                    // The Player must have the service before init, which reads the playing track
                    // from it.
                    mPlayer.init();

                    if (mPlayer.musicPO != null)
                        featuredTextView.setText(mPlayer.musicPO.getMusicName());

                    if (mPlayerService1.getObject() != null) {
                        if (mPlayerService1.getPlayListType().equals(
                                ShareData.PLAYLIST_TYPE_RANK)
                                || mPlayerService1.getPlayListType().equals(
                                ShareData.PLAYLIST_TYPE_SUPER)) {
                            mPlayer.ivFmIcon
                                    .setBackgroundResource(R.drawable.ic_rank);
                        } else {
                            mPlayer.ivFmIcon.setBackgroundResource(R.drawable.ic_fm);
                        }
                        if (mPlayerService1.getObject() instanceof String) {
                            mPlayer.fmNameTextView.setText("["
                                    + mPlayerService1.getObject()
                                    .toString() + "]");
                        }
                    }

                    if (isFmPlay) {
                        // Example: the service plays Fm 42 and the launch asked for playFmID 42
                        // with a different music id; the list is kept and ChangeMusic moves to
                        // that track. A different FM id or a non-Fm object loads the requested FM
                        // instead.
                        if (mPlayerService1.getObject() != null
                                && mPlayerService1.getObject() instanceof Fm
                                && object instanceof Fm
                                && playFmID.equals("" + ((Fm) object).getId())) {
                            if (mPlayerService1.getList() == null) {
                                GetFmMusicListAsyncTask thread = new GetFmMusicListAsyncTask();
                                thread.execute(playFmID, playMusciId);
                            } else if (!TextUtils.isEmpty(playMusciId)
                                    && mPlayerService1.getPlayingMusic() != null
                                    && !TextUtils.isEmpty(mPlayerService1.getPlayingMusic().getMusicId())
                                    && !mPlayerService1.getPlayingMusic().getMusicId()
                                    .equals(playMusciId)) {
                                ChangeMusic(playMusciId);
                            }
                        } else {
                            GetFmMusicListAsyncTask thread = new GetFmMusicListAsyncTask();
                            thread.execute(playFmID, playMusciId);
                        }

                    } else {
                        if (mPlayerService1.getList() == null) {
                            String mId = Utils.getSharePreString(PlayerPanel2.this, ShareData.SP_LATEST_PLAY_OBJECT);
                            String mFrom = Utils.getSharePreString(PlayerPanel2.this, ShareData.SP_LATEST_PLAY_FROM);
                            if (!Utils.isEmpty(mFrom)) {
                                mPlayerService1.setPlayListType(mFrom);
                            }
                            // A saved source of PLAYLIST_TYPE_SUPER always takes the super-list
                            // path, even with a saved id.
                            if (!Utils.isEmpty(mId) && !mFrom.equals(ShareData.PLAYLIST_TYPE_SUPER)) {
                                PlayMusicAsyn asyn = new PlayMusicAsyn();
                                asyn.execute();
                            } else {
                                new GetSuperListAsyn().execute();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Verbose(TAG, "onDestroy");
        endLoading();
        if (listViews != null) {
            listViews.clear();
        }
        if (preIndex != -1) {
            try {
                int prevId = listViews.get(preIndex).getId();
                Statistic.getInstance(PlayerPanel2.this).endPage(prevId);
            } catch (Exception e) {
            }
        }

        // Cancelling here stops a pending lyric step from touching the Player after the activity
        // is gone.
        if (lyricRunnable != null) {
            mHandler.removeCallbacks(lyricRunnable);
        }

        try {
            Main.isPlayer = false;
            if (mPlayerMusicListView != null) {
                mPlayerMusicListView.onClose();
            }

            if (mPager != null) {
                mPager.removeAllViews();
            }
            if (mPlayer != null) {
                mPlayer.onClose();
            }

            unbindService(conn);
            unbindService(serviceConnection);

            unregisterReceiver(serviceReceiver);
            try {
                Statistic.getInstance(PlayerPanel2.this).endPage(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }

        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
    }

    private String mTag;

    /**
     * Dismisses and forgets the dialog from startLoading; a dialog that is not showing is left
     * alone and keeps its reference.
     */
    public void endLoading() {
        if (bar != null && bar.isShowing()) {
            bar.dismiss();
            bar = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mPlayer != null) {
            if (mPlayer.lvLyric.getVisibility() == View.VISIBLE) {
                if (mPlayerService1 != null && mPlayerService1.getPlayingMusic() != null) {
                    isLrcViewVisible = true;
                    if (lyricRunnable != null) {
                        mHandler.removeCallbacks(lyricRunnable);
                    }
                    getLyricData(mPlayerService1.getPlayingMusic());
                }
            }
        }
        isFmPlay = getIntent().getBooleanExtra("isFmPlay", false);
        LogUtil.Verbose(TAG, "onResume");
        LogUtil.Verbose(tag, "isLrcOrAlbum onResume:" + ShareData.isLrcOrAlbum);
        Main.isPlayer = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.Verbose(TAG, "onStart");
        LogUtil.Verbose(tag, "isLrcOrAlbum onStart:" + ShareData.isLrcOrAlbum);

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.Verbose(TAG, "onPause");
        if (showAdvAnimation != null) {
            showAdvAnimation.cancel();
        }

        // Clearing this makes the lyric runnable stop reposting and makes lyric failures skip the
        // UI while hidden.
        isLrcViewVisible = false;
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.Verbose(TAG, "onNewIntent");

        isFmPlay = intent.getBooleanExtra("isFmPlay", false);

        if (isFmPlay) {
            playFmID = intent.getStringExtra("playFmID");
            if (!TextUtils.isEmpty(playFmID)) {
                GetFmMusicListAsyncTask asyn = new GetFmMusicListAsyncTask();
                asyn.execute(playFmID);
            }
        }

    }

    private void changeIcon() {
        if (mPlayerService1 != null && mPlayer != null) {
            mPlayer.musicPO = mPlayerService1.getPlayingMusic();
            String fmid = null;
            if (mPlayer.musicPO != null) {
                mPlayer.cdImageView.setImageResource(R.drawable.player_loading_default);
                mPlayer.cdImageView.postInvalidate();
                if (mPlayerService1.getObject() != null
                        && mPlayerService1.getObject() instanceof Fm) {
                    fmid = ((Fm) mPlayerService1.getObject()).getImageUrl();
                }

                String musicImageUrl = mPlayer.musicPO.getImageUrlBig();
                Boolean b = false;
                // An http icon path does not set b, so a usable big image URL below is displayed
                // afterwards, and setViewImage's cancelDisplayTask drops the earlier load.
                if (!TextUtils.isEmpty(mPlayer.musicPO.getIconPath()) && !"null".equals(mPlayer.musicPO.getIconPath())) {
                    if (mPlayer.musicPO.getIconPath().indexOf("http://") != -1) {
                        setViewImage(mPlayer.cdImageView, mPlayer.musicPO.getIconPath());
                    } else {
                        File file = new File(mPlayer.musicPO.getIconPath());
                        if (file.exists()) {
                            Drawable db;
                            try {
                                db = Drawable.createFromStream(new FileInputStream(file), "src");
                                mPlayer.cdImageView.setImageDrawable(db);
                                b = true;
                                LogUtil.Verbose("changeIcon", "getIconPath");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                if (!b) {
                    if (musicImageUrl != null && !musicImageUrl.equals("null") && !TextUtils.isEmpty(musicImageUrl)) {
                        setViewImage(mPlayer.cdImageView, musicImageUrl);
                        LogUtil.Verbose("changeIcon", "getImageUrlBig");
                    } else if (fmid != null && !fmid.equals("null") && !TextUtils.isEmpty(fmid)) {
                        setViewImage(mPlayer.cdImageView, fmid);
                        LogUtil.Verbose("changeIcon", "getFmIconPath");
                    }
                }
            }
        }
    }

    /**
     * Advances advIndex cyclically before each image load: with three ads it goes 0, 1, 2, 0. The
     * pending load on the view is cancelled first so a slower earlier request cannot overwrite the
     * new image. The view must be an ImageView.
     */
    public void setViewImage(View view, String url) {
        LogUtil.Verbose(getClass().getSimpleName(), "setViewImage");
        if (mADInfoList != null && mADInfoList.size() > advIndex + 1) {
            advIndex++;
        } else {
            advIndex = 0;
        }
        ImageLoader.getInstance().cancelDisplayTask((ImageView) view);
        ImageLoader.getInstance().displayImage(url, (ImageView) view, options);
    }

    @Override
    public void onBackPressed() {
        Main.isPlayer = false;
        finish();
    }

    /**
     * Sends the user to destination 77. An existing list view gets mDataList and a
     * BROADCAST_REFRESH intent that is sent and also passed to jump; otherwise a list view is
     * created without being added to listViews and an empty intent is passed.
     */
    public void actionCome() {
        Intent intent = new Intent();
        if (mPlayerMusicListView != null) {
            mPlayerMusicListView.setList(mDataList);
            intent = new Intent(PlayerPanel2.BROADCAST_REFRESH);
            sendBroadcast(intent);
        } else {
            mPlayerMusicListView = new PlayerMusicListView<GridView>(mContext,
                    mDataList, mPlayerService1, mTag, mDownloadService);
            mMyPagerAdapter.notifyDataSetChanged();
        }
        MainApplication.getMain().jump(77, intent);
    }

    /**
     * Registers serviceReceiver for the broadcasts it handles; unregister() and onDestroy remove it.
     */
    private void register() {
        serviceReceiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter();
        // Each action here needs a branch in ServiceReceiver.onReceive to have an effect;
        // download_action reaches a branch that does nothing.
        String[] actions = { "broadcast_current_pos", "broadcast_duration",
                "broadcast_buffering_percent", "broadcast_change_music",
                "broadcast_srv_change_icon", "action_msg_play", "broadcast_pause",
                "broadcast_play", "broadcast_play_star_fm", "broadcast_play_push_fm",
                BROADCAST_FINISH, "broadcast_playlist_refresh", BROADCAST_GET_SEARCH_MUSIC,
                "download_action", "broadcast_src_media_play", "broadcast_drag_play" };
        for (String action : actions) {
            filter.addAction(action);
        }
        registerReceiver(serviceReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example after onDestroy already removed it; the error is logged instead of propagated.
     */
    public void unregister() {
        try {
            if (serviceReceiver != null) {
                unregisterReceiver(serviceReceiver);
            }
        } catch (Exception e) {
            LogUtil.Error(TAG, "unregister:" + e.getMessage());
        }
    }

    /**
     * Loads the super list on a background thread: the first Fm of the fixed chart id supplies the
     * object and name, getMySuperList supplies the tracks and the update time copied onto the Fm,
     * and the service gets the list at index 0 with type PLAYLIST_TYPE_SUPER. Returns true only
     * when the list is non-empty.
     */
    private class GetSuperListAsyn extends
            AsyncTask<Void, Void, Boolean> {

        private String myFolderName = "";

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean bReturn = false;

            List<Fm> list = new Interactive(mContext).queryChart("34190");
            if (list != null && list.size() > 0) {
                Fm fm = list.get(0);
                if (!Utils.isEmpty(mTag)) {
                    if (mTag.equals("top") || mTag.equals("hotSong") || mTag.equals("fmRank")) {
                        fm.setBelongTrack(true);
                    }
                }

                mPlayerService1.setObject(fm);
                myFolderName = fm.getName();

                MySuperList list1 = new Interactive(mContext).getMySuperList();

                if (list1 != null) {
                    mDataList = list1.getMusicList();
                    if (fm != null) {
                        fm.setUpdateDate(list1.getUpdateTime());
                    }
                }
                if (mDataList != null && mDataList.size() > 0) {
                    bReturn = true;
                    mPlayerService1.setList(mDataList);
                    mPlayerService1.setPlayingIndex(0);
                    mPlayerService1.setPlayListType(ShareData.PLAYLIST_TYPE_SUPER);
                    if (mPlayer != null) {
                        mPlayer.musicPO = mPlayerService1.getPlayingMusic();
                    }
                }
            }
            return bReturn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (!Utils.isEmpty(myFolderName)) {

                    if (mPlayerService1.getPlayListType().equals(
                            ShareData.PLAYLIST_TYPE_RANK)
                            || mPlayerService1.getPlayListType().equals(
                            ShareData.PLAYLIST_TYPE_SUPER)) {
                        mPlayer.ivFmIcon
                                .setBackgroundResource(R.drawable.ic_rank);
                    } else {
                        mPlayer.ivFmIcon.setBackgroundResource(R.drawable.ic_fm);
                    }
                    mPlayer.fmNameTextView.setText("[" + myFolderName + "]");
                }
                if (mPlayer != null) {
                    mPlayer.ibPlayAndPause
                            .setBackgroundResource(R.drawable.btn_player_play);
                }
                if (mDataList != null) {
                    mMusicList = mDataList;
                    setPlayMuscListView();
                    mMyPagerAdapter.notifyDataSetChanged();
                }

                if (mPlayer != null) {
                    mPlayer.setPlayerState();
                }

                if (mPlayerService1.isPause()) {
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause
                                .setBackgroundResource(R.drawable.btn_player_play);
                    }
                } else {
                    if (mPlayer != null) {
                        mPlayer.ibPlayAndPause
                                .setBackgroundResource(R.drawable.ic_pause);
                    }
                }
                if (mPlayer != null) {
                    mPlayer.duration = mPlayerService1.getDuration();
                    mPlayer.tvDuration.setText(TimeUtil
                            .parseTime(mPlayer.duration));
                }
            }
        }
    }

    /**
     * The first call creates the list view, appends it as page 1 and notifies the adapter; later
     * calls give the existing view mDataList and send BROADCAST_REFRESH. Callers run on the UI
     * thread, as the adapter requires.
     */
    private void setPlayMuscListView() {
        if (mPlayerMusicListView != null) {
            mPlayerMusicListView.setList(mDataList);
            Intent intent = new Intent(PlayerPanel2.BROADCAST_REFRESH);
            sendBroadcast(intent);
        } else {
            mPlayerMusicListView = new PlayerMusicListView<GridView>(mContext,
                    mDataList, mPlayerService1, mTag, mDownloadService);
            listViews.add(mPlayerMusicListView);
            mMyPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reuses the cached lyric when there is one: still loading shows the loading view, sentences
     * are displayed, an empty list shows the no-lyric view. With no cache a new Lyric is built
     * with mHandler and starts fetching; its outcome arrives as a handler message.
     */
    private void getLyricData(final MusicPO musicPO) {
        if (mLyric != null) {
            if (mLyric.isLoadingLrc()) {
                mPlayer.showLoadLrcView();
            } else {
                if (mLyric.getList() != null && mLyric.getList().size() > 0) {
                    setLyricContent();
                } else {
                    GetLrcFail();
                }

            }
        } else {
            mLyric = new Lyric(musicPO, mHandler, PlayerPanel2.this);
            mPlayer.showLoadLrcView();
            mLyric.getLycData();
        }
    }

    /**
     * Created on the UI thread with the activity, so lyric results sent from Lyric or ReloadLrc
     * and the posted lyric runnable all run on the UI thread. Codes 201, 204, 205 and 206 display
     * the loaded lyric (205 also shows a network-failure toast), 202 shows the no-lyric view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 206:
                    if (mLyric != null) {
                        setLyricContent();
                    }
                    break;
                case 202:
                    GetLrcFail();
                    break;
                case 203:
                    // reload the lyric from the network
                    if (mLyric != null && mPlayerService1 != null && mPlayerService1.getPlayingMusic() != null) {
                        mHandler.removeCallbacks(lyricRunnable);
                        mPlayer.showLoadLrcView();
                        ReloadLrc();
                    }
                    break;
                case 204:
                    if (mLyric != null) {
                        setLyricContent();
                    }
                    break;
                case 205:
                    MyToast.makeText(mContext, "刷新失败，请检查网络！", 0).show();
                    if (mLyric != null) {
                        setLyricContent();
                    }
                    break;
                case 201:
                    if (mLyric != null) {
                        setLyricContent();
                    }
                    break;
                case 207:
                    // move the lyric view to the current sentence
                    mPlayer.lvLyric.setSelectedPosition(selectPosition - 1, mPlayer.getLrcViewHeight() / 2);

                    LogUtil.VerboseWithCurrentDate("MSG_REFREASH_LRC_VIEW:" + selectPosition);
                    break;

            }
        }
    };

    /**
     * The no-lyric view is shown only while lyrics are visible, so a late failure after onPause
     * changes nothing.
     */
    private void GetLrcFail() {
        if (mPlayer != null && isLrcViewVisible) {
            mPlayer.showNoLrcView();
        }
    }

    /**
     * The pending step is cancelled first so two lyric runnables never run at once. With sentences
     * the view is refilled and timing restarts from the current position, and lyrics are marked
     * visible; with none the no-lyric view is shown if lyrics are visible.
     */
    private void setLyricContent() {
        if (lyricRunnable != null) {
            mHandler.removeCallbacks(lyricRunnable);
        }
        if (mLyric != null && mLyric.getList() != null && mLyric.getList().size() > 0) {
            isLrcViewVisible = true;
            mPlayer.lvLyric.clear();
            mPlayer.lvLyric.setDataList(mLyric.getList());

            setRunnable();
        } else if (mPlayer != null && isLrcViewVisible) {
            GetLrcFail();
        }
    }

    /**
     * Fetches the lyric from the network on a new thread and sends the returned value to mHandler
     * as the message code, so only values matching a handler case change the UI.
     */
    private void ReloadLrc() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int returns = mLyric.getNetLrc(mPlayerService1.getPlayingMusic());
                mHandler.sendEmptyMessage(returns);
            }
        }).start();
    }

    /**
     * Finds the track with the given id in mDataList on a new thread and makes the service play
     * it. Example: the id of the fifth entry gives index 4; an empty or unknown id gives index 0.
     */
    private void ChangeMusic(final String MusicId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int temIndex = -1;
                if (!TextUtils.isEmpty(MusicId)) {
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).getMusicId()
                                .equals(MusicId)) {
                            temIndex = i;
                            break;
                        }
                    }
                }

                if (temIndex == -1) {
                    mPlayerService1.setPlayingIndex(0);
                } else {
                    mPlayerService1.setPlayingIndex(temIndex);
                }
            }
        });
        thread.start();
    }

    /**
     * The dialog is kept in bar so endLoading can dismiss it; a new call replaces the reference.
     */
    public void startLoading(Context context){
		bar = new LoadingDialog(context);
		bar.show() ;
	}
	
	/**
	 * Same as above, with the mydialog style and a title.
	 */
	public void startLoading(Context context,String title){
		int anim_style = R.style.mydialog ;
		bar = new LoadingDialog(context,anim_style,title);
		bar.show() ;
	}

}
