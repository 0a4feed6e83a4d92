/*
 * Shows an artist's photo album as an endlessly wrapping, zoomable pager, together with a slide-in
 * detail panel, a moving bottom cursor, and pop-up panels for the playing song or a recommended
 * star. Construction inflates the layout and wires the views. It also registers a song-change
 * receiver and, when the given artist has an ID, starts a worker thread that fetches the artist
 * and posts message 2 to the main-thread handler, which builds the pager and detail view. The
 * shown worker threads hand results to that handler as message codes 1 to 4 rather than touching
 * views. Touches on the pager are split between a gesture detector, a scale detector and the pager
 * itself, with two flags keeping pinches and page swipes apart. The receiver stays registered
 * until onDestroy runs.
 */
package com.norvavel.music.fm.touchimageview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.StarDetail;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.dialog.ShareDiaog;
import com.norvavel.music.fm.po.ArtistAlbumInfo;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.RecommandStarView;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchImageView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = TouchImageView.class.getSimpleName();

    /**
     * Duration in milliseconds of the fade that hides the previous and next buttons.
     */
    private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
    /**
     * Gap between pager pages in dp; InitialView turns it into pixels using the screen density.
     */
    private static final int PAGER_MARGIN_DP = 40;// ViewPager间隔

    /**
     * True from the start of a pinch until 300 ms after it ends. While it is set, onScroll does
     * not pan, the gesture detector gets no events and the pager gets no touches.
     */
    private boolean mOnScale = false;
    /**
     * Set by every onPageScrolled callback and cleared when the scroll state becomes settling or
     * idle. While it is set, neither detector sees touches, so a swipe between pages is not also
     * read as a pan or pinch.
     */
    private boolean mOnPagerScoll = false;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Whether previous and next are shown. hideControls clears it, and a confirmed single tap
     * calls hideControls only while it is set.
     */
    private boolean mControlsShow = true;
    private ViewPager mViewPager;
    private Button mNext;
    private Button mPrevious;
    private Button mMore;
    private ZoomControls mZoomButtons;
    private TextView mPageShow;
    private TextView mPicName;
    private ImagePagerAdapter mPagerAdapter;
    /**
     * Image URLs in the same order as mList, rebuilt by GetArtistThread from each album entry's
     * big image. Pager positions are mapped onto this list by modulo.
     */
    private List<String> mImageList;
    private List<ArtistAlbumInfo> mList;
    /**
     * Absolute pager index, not an album index. It sits far beyond the album size because the
     * pager starts hundreds of laps in, so every reader reduces it with % mImageList.size().
     */
    private int mPosition;
    public ArtistInfo artistInfo;
    private String artistId = "";
    private String artistName = "";
    private BaseReceiver baseReceiver = null;
    private RelativeLayout rlPlayer;
    private RelativeLayout rlTop;
    private RelativeLayout rlHint;
    private ImageView ivBottom;
    private ImageView ivBottomDivider;
    private ImageView ivCursor;
    private ImageView ivFilpTips;
    private RelativeLayout rlPlayerInfo;
    private RelativeLayout rlRecommandStar;
    private TextView tvStarName;
    private TextView tvPlayerTrackName;
    private TextView tvPlayerSetName;
    private Button btnInfo;
    private Button btnLike;
    private Button btnBack;
    private Button ivShare;
    private Fm fm = null;
    private Page<MusicPO> page = null;
    private List<Fm> FmList = null;
    /**
     * Value read from the "UsePhotoCount" preference by GetArtistThread; message 2 stores it plus
     * one while it is below 4.
     */
    private int UseCount = 0;
    /**
     * Set by init when the artist passed in has a non-empty ID. It makes GetData show the loading
     * dialog, and it makes the song-change thread look for a recommended star instead of loading a
     * new artist.
     */
    private boolean isFromStarWall = false;
    /**
     * Set once an artist load reaches message 2. Like isFromStarWall, it switches the song-change
     * thread onto the recommendation path.
     */
    private boolean isShowPhoto = false;
    private boolean mPaused;
    private final LayoutInflater inflater;
    private RelativeLayout rlStarDetai;// 明星详细
    private StarDetail mStarDetailView;
    int width;
    int height;
    private LoadingDialog bar = null;
    private Context mContext;
    private PlayerService1 mPlayerService1;

    /**
     * Main-thread handler for work finished on background threads. Code 1 reloads the current
     * artist, 2 builds the album view after an artist load, 3 shows a recommended star for the
     * playing song, and 4 shows the playing song's name.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                // artistInfo was just replaced by the song-change thread, so this fetches that
                // artist's album.
                GetData();
                break;
            case 2:
                if (!isShowPhoto) {
                    isShowPhoto = true;
                }
                if (artistInfo != null) {
                    // Hides the detail panel and cursor left from any previous artist before the
                    // new one is shown.
                    resetView();

                    if (artistName != null) {
                        tvStarName.setText(artistName);
                    }
                    // With UseCount 2 from the preference, this writes "3". The stored count stops
                    // rising once it reaches 4 and only moves when the album has more than one
                    // photo.
                    if (UseCount < 4 && mImageList.size() > 1) {
                        Utils.setSharePreString(mContext, "UsePhotoCount", Integer.toString(UseCount + 1));
                    }
                    // A fresh detail view is built for each load and replaces whatever the
                    // container held, so only one is attached at a time.
                    mStarDetailView = new StarDetail(mContext, artistInfo);
                    if (rlStarDetai.getChildCount() > 0) {
                        rlStarDetai.removeAllViews();
                    }
                    rlStarDetai.addView(mStarDetailView);

                    btnInfo.setOnClickListener(click);//打开明星资料
                    btnLike.setOnClickListener(likeClick);//点赞
                    if (mList != null && mList.size() > 0) {
                        mPagerAdapter = new ImagePagerAdapter();
                        mViewPager.setAdapter(mPagerAdapter);
                        mViewPager.setOnPageChangeListener(mPageChangeListener);

                        setupOnTouchListeners(mViewPager);

                        // Starts deep inside the adapter's near-endless range so the user can
                        // swipe backwards at once. With 5 images and mPosition 0 this is item
                        // 1500, and 1500 % 5 = 0 keeps the first photo on screen.
                        mViewPager.setCurrentItem(mPosition + mImageList.size() * 300, false);
                        updateShowInfo();
                        updatePreNextButtonEnable();
                    }
                    // Fetches the artist's set and first playlist page in the background. Its
                    // results are only kept in fields, and resetView drops the page on the next
                    // load.
                    new GetStarFmAnsy().execute("");
                } else {
                    // A null artist after loading is reported through the offline hint, which
                    // appears only when NetWorkTool.isConnect is false.
                    refreshNetState();
                }
                // The dialog started by GetData is dismissed on both branches; endLoading does
                // nothing if none is showing.
                endLoading();
                break;
            case 3:
                // Runs only when a looked-up artist exists and passes the ID check against the
                // artist on screen. The track arrives in msg.obj from the song-change thread.
                if (recommandArtist != null && recommandArtist.getArtistID() != artistInfo.getArtistID()) {
                    MusicPO po = (MusicPO) msg.obj;
                    recommandStarView = new RecommandStarView(mContext, recommandArtist.getSmallUrl(), po);
                    if (rlRecommandStar.getChildCount() > 0) {
                        rlRecommandStar.removeAllViews();
                    }
                    rlRecommandStar.addView(recommandStarView);
                    // Tapping the recommendation makes it the current artist and loads it through
                    // the same GetData path as message 1.
                    rlRecommandStar.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            artistInfo = recommandArtist;
                            GetData();
                        }
                    });
                    ShowRecommandStarInfo();
                }
                break;
            case 4:
                MusicPO po = (MusicPO) msg.obj;
                if (po != null) {
                    // The song name is shown only while the recommendation panel is gone, so this
                    // path never lays one pop-up over the other.
                    if (rlRecommandStar.getVisibility() == View.GONE) {
                        SetPlayInfo(po);
                        ShowPlayInfo();
                    }
                }
                break;
            }
        }

    };
    /**
     * X just beyond the right screen edge, screen width plus 30 dp in pixels. The orange cursor
     * slides in from and out to this point.
     */
    private int startPositionLeft;
    /**
     * Negative x one cursor width beyond the left edge. The red and blue cursors slide in from and
     * out to it, and MoveCursor negates it to get that width back.
     */
    private int startPositionRight;
    /**
     * Half of 30 dp in pixels; MoveCursor uses it as the step when placing its slots.
     */
    private int offset;
    /**
     * Slot the cursor last moved to: 0, 1 or 2, or -1 when it is off screen. MoveCursor compares
     * it with the new index to choose the start point and the starting colour.
     */
    private int currIndex = -1;
    private RecommandStarView recommandStarView;
    /**
     * Artist found for the playing song's author by the song-change thread. Message 3 shows it,
     * and its click listener makes it the current artist.
     */
    private ArtistInfo recommandArtist;
    private AnimationSet animationSet;
    /**
     * Shared by ShowPlayInfo, ShowRecommandStarInfo and ShowStarDetail; each call replaces it.
     */
    private Animation animation;

    /**
     * 获取传递过来的赋值
     */
    private void GetData() {
        // The dialog appears only when isFromStarWall is set. A load started by message 1 only
        // happens while that flag is false, so it runs without the dialog.
        if (isFromStarWall) {
            startLoading(mContext);
        }
        // The thread posts message 2 when done, and all view work for the load happens in the
        // handler.
        new GetArtistThread().start();// artistId
    }
    Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			btnLike.setEnabled(true);
		}
	};

    /**
     * Inflates the layout into this view and wires it up. Through InitialView and init, this also
     * registers the song-change receiver and, for an artist with an ID, starts loading straight
     * away.
     */
    public TouchImageView(Context context, ArtistInfo artistInfo,boolean isFromStarWall) {
        super(context);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.viewpager, this);
        this.artistInfo = artistInfo;
        InitialView();
    }

    private void InitialView() {
        rlRecommandStar = (RelativeLayout) findViewById(R.id.rl_recommand_artist);
        rlRecommandStar.setVisibility(View.GONE);
        rlPlayer = (RelativeLayout) findViewById(R.id.rl_player);
        rlPlayer.setOnClickListener(click);
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        // An alpha of 120 out of 255 leaves the top bar roughly half transparent.
        rlTop.getBackground().setAlpha(120);
        tvStarName = (TextView) findViewById(R.id.tv_star_name);
        ivCursor = (ImageView) findViewById(R.id.iv_cursor);
        ivCursor.setVisibility(View.GONE);
        // 获取位图宽度
        offset = AsyncImageLoader.getPixels(mContext, 30) / 2;
        // The cursor reference points are all built from 30 dp: offset is half of it, and the two
        // start points lie one such width outside each screen edge.
        startPositionRight = AsyncImageLoader.getPixels(mContext, 30) * (-1);
        startPositionLeft = MainApplication.getScreenWidth() + AsyncImageLoader.getPixels(mContext, 30);
        ivBottom = (ImageView) findViewById(R.id.iv_bottom);
        ivBottomDivider = (ImageView) findViewById(R.id.iv_bottom_divider);
        ivBottomDivider.setVisibility(View.GONE);
        ivFilpTips = (ImageView) findViewById(R.id.iv_filp_tips);
        ivFilpTips.setVisibility(View.GONE);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(click);
        rlPlayerInfo = (RelativeLayout) findViewById(R.id.rl_player_info);
        rlPlayerInfo.setVisibility(View.GONE);
        tvPlayerTrackName = (TextView) findViewById(R.id.tv_player_trackName);
        tvPlayerSetName = (TextView) findViewById(R.id.tv_player_SetName);
        btnInfo = (Button) findViewById(R.id.btn_info);
        btnLike = (Button) findViewById(R.id.btn_like);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mPageShow = (TextView) findViewById(R.id.tv_page);
        mPicName = (TextView) findViewById(R.id.tv_pic_name);
        mNext = (Button) findViewById(R.id.btn_next);
        mNext.setOnClickListener(this);
        mPrevious = (Button) findViewById(R.id.btn_pre);
        mPrevious.setOnClickListener(this);
        mMore = (Button) findViewById(R.id.btn_dialog);
        mMore.setOnClickListener(this);

        mZoomButtons = (ZoomControls) findViewById(R.id.zoomButtons);
        mZoomButtons.setZoomSpeed(100);
        mZoomButtons.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom buttons act on the page currently on screen, then refresh both buttons'
                // enabled state from its new scale.
                getCurrentImageView().zoomIn();
                updateZoomButtonsEnabled();
            }
        });

        mZoomButtons.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentImageView().zoomOut();
                updateZoomButtonsEnabled();
            }
        });

        rlStarDetai = (RelativeLayout) findViewById(R.id.rl_star_detail);// 明星资料详细

        // Rounds dp to pixels: with density 2.0, 2.0 × 40 + 0.5 = 80.5, which the cast turns into
        // 80 pixels.
        int pagerMargin = (int) (getResources().getDisplayMetrics().density * PAGER_MARGIN_DP + 0.5f);
        mViewPager.setPageMargin(pagerMargin);
        mViewPager.setPageMarginDrawable(new ColorDrawable(0xFF000000));
        // 根据宽度算出图片大小
        defaultImgaeW = AsyncImageLoader.computeWH(getResources(), R.drawable.image_temp)[0];
        mImageList = new ArrayList<String>();
        mPosition = 0;
        // Previous and next start hidden and disabled, and the zoom buttons start gone.
        hideControls();
        mZoomButtons.setVisibility(View.GONE);

        width = AsyncImageLoader.getPixels(mContext, 50);
        height = AsyncImageLoader.getPixels(mContext, 50);
        // The placeholder is decoded once. Each page without a cached image gets its own copy, and
        // onDestroy recycles this original.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_temp);
		rlHint = (RelativeLayout) findViewById(R.id.rl_hint);
		ivShare = (Button) findViewById(R.id.iv_share_music);
        // init must run after every view is found, because it may start a load whose message 2
        // uses those views.
        init();
       
        // Sharing is enabled only if an artist was given at construction; a later artist load does
        // not change this.
        if(artistInfo!=null){
        	ivShare.setClickable(true);
        	ivShare.setFocusable(true);
        	ivShare.setFocusableInTouchMode(true);
        	ivShare.setOnClickListener(shareClick);
        }else{
        	ivShare.setClickable(false);
        }
    }

    private void finish() {
        Intent i = new Intent("broadcast_finish");
        mContext.sendBroadcast(i);
    }



    /**
     * Returns the page at the pager's current absolute index. It returns null when that page is
     * not instantiated, or before the first message 2 creates the adapter, in which case the
     * exception is caught and printed.
     */
    private ImageViewTouch getCurrentImageView() {
        ImageViewTouch imageView = null;
        try {
            int index = mViewPager.getCurrentItem();
            imageView = mPagerAdapter.views.get(index);
        } catch (Exception ex) {
            // we should never get this, but lets prevent a FC if we do
            ex.printStackTrace();
        }
        return imageView;
    }

    /**
     * 隐藏控制按钮
     */
    private void hideControls() {
        // fillAfter keeps the buttons transparent after the fade, while GONE and disabled stop
        // them from taking clicks.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setFillAfter(true);
        anim.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
        mNext.startAnimation(anim);
        mPrevious.startAnimation(anim);
        mControlsShow = false;
        mNext.setVisibility(View.GONE);
        mPrevious.setVisibility(View.GONE);
        mNext.setEnabled(false);
        mPrevious.setEnabled(false);
    }

    /**
     * Pinch handling for the current page: zoom follows the fingers during the gesture, and on
     * release the scale is clamped back into the page's min and max zoom.
     */
    private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float currentScale;
        float currentMiddleX;
        float currentMiddleY;

        @Override
        public boolean onScale(ScaleGestureDetector detector, float x, float y) {
            ImageViewTouch imageView = getCurrentImageView();
            // The detector's factor is relative, so it is multiplied by the page's present scale
            // to get an absolute target; a factor of 1.1 on scale 2 gives 2.2.
            currentScale = detector.getScaleFactor() * imageView.getScale();
            currentMiddleX = x;
            currentMiddleY = y;
            if (detector.isInProgress()) {
                imageView.zoomToNoCenter(currentScale, x, y);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mOnScale = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            updateZoomButtonsEnabled();
            ImageViewTouch imageView = getCurrentImageView();
            Log.d(TAG, "currentScale: " + currentScale + ", maxZoom: " + imageView.mMaxZoom);
            // An overshoot past max is eased back: with max 3 and a pinch ending at 4, the
            // animation receives 4 / 3 ≈ 1.33 and 1, and the stored scale is set to 3 at the same
            // focal point.
            if (currentScale > imageView.mMaxZoom) {
                imageView.zoomToNoCenterWithAni(currentScale / imageView.mMaxZoom, 1f, currentMiddleX, currentMiddleY);
                currentScale = imageView.mMaxZoom;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
            } else if (currentScale < imageView.mMinZoom) {
                // Below min, the animation runs from the reached scale up to min, then the value
                // is fixed at min.
                imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
                currentScale = imageView.mMinZoom;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
            } else {
                imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
            }
            // After any clamp, the page is re-centred with both flags true, as onScroll does after
            // each pan.
            imageView.center(true, true);

            // mOnScale stays true for another 300 ms, so fingers lifting one after another are not
            // taken as a pan or a pager swipe.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnScale = false;
                }
            }, 300);
        }

    }

    /**
     * Tap and drag gestures, fed by the pager's touch listener only while neither a pinch nor a
     * page swipe is running.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mPaused) {
                return false;
            }

            ImageViewTouch imageView = getCurrentImageView();
            if (imageView != null) {
                // There are two rules. An image whose base zoom is below 1 toggles between 1 and
                // 3, with 2 as the threshold. Otherwise it flips between min and max around their
                // midpoint, so min 1 and max 4 give a threshold of 2.5.
                if (imageView.mBaseZoom < 1f) {
                    if (imageView.getScale() > 2f) {
                        imageView.zoomTo(1f);
                    } else {
                        imageView.zoomToPoint(3f, e.getX(), e.getY());
                    }
                } else {
                    if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
                        imageView.zoomTo(imageView.mMinZoom);
                    } else {
                        imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
                    }
                }
            }
            updateZoomButtonsEnabled();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning true without panning swallows scroll events while a pinch is running or
            // has just ended.
            if (mOnScale) {
                return true;
            }
            if (mPaused) {
                return false;
            }

            ImageViewTouch imageView = getCurrentImageView();
            if (imageView != null) {
                // The distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                imageView.panBy(-distanceX, -distanceY);
                imageView.center(true, true);
                imageView.center(true, true);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap only hides the controls; nothing in this listener shows them again.
            if (mControlsShow) {
                hideControls();
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return super.onUp(e);
        }

    }

    /**
     * Tracks whether the pager is moving, and refreshes captions, buttons and zoom state when a
     * page is chosen.
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == 1) {// 正在拖拽
                mOnPagerScoll = true;

            } else if (state == 2) {// 拖拽完成回弹

                mOnPagerScoll = false;

            } else {// 拖拽结束无回弹
                mOnPagerScoll = false;

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // This fires on every scroll frame, so the flag stays true until the state turns idle
            // or settling.
            mOnPagerScoll = true;
        }

        @Override
        public void onPageSelected(int index, int viewIndex) {
            // Looks the page up by viewIndex in the adapter's map, which instantiateItem keys by
            // pager position. It then reapplies the page's own bitmap through
            // setImageBitmapResetBase, the same call used when the page was built.
            ImageViewTouch imageViewTouch = mPagerAdapter.views.get(viewIndex);
            if (imageViewTouch != null) {
                if (imageViewTouch.mBitmapDisplayed.getBitmap() != null) {
                    imageViewTouch.setImageBitmapResetBase(imageViewTouch.mBitmapDisplayed.getBitmap(), true);
                }
            }
            // index is absolute, so mPosition keeps growing, and readers take it modulo the album
            // size.
            mPosition = index;
            updateZoomButtonsEnabled();
            updateShowInfo();
            updatePreNextButtonEnable();
            try {
                if (mImageList != null) {
                    // Analytics failures are caught so they cannot interrupt page selection.
                    Statistic.getInstance(mContext).event("liushengji", "starPhotoScroll", "ArtisId=" + artistId + "&name=" + artistName + "&photoUrl=" + mImageList.get(index % mImageList.size()), "明星相册滑动", LoginBusiness.getTomId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void updatePreNextButtonEnable() {
        // Previous is enabled for any index above 0, which covers every position near the starting
        // point of size × 300. Next is enabled unless the album has exactly one image.
        mPrevious.setEnabled(mPosition > 0);
        mNext.setEnabled(mImageList.size() != 1);
    }

    private void updateShowInfo() {
        if (mImageList.size() > 0) {
            // With 5 images and mPosition 1503, loop is 3, so the counter reads "4/5" and the
            // caption comes from the fourth album entry.
            int loop = mPosition % mImageList.size();
            mPageShow.setText(String.format("%d/%d", loop + 1, mImageList.size()));
            // The caption is set only when the index also fits mList, since the two lists are
            // built together but checked separately here.
            if (loop >= 0 && loop < mList.size()) {
                mPicName.setText(mList.get(loop).getText());
            }
        }

    }

    private void updateZoomButtonsEnabled() {
        ImageViewTouch imageView = getCurrentImageView();
        if (imageView != null) {
            float scale = imageView.getScale();
            // Zoom in stays available only below max and zoom out only above min; a scale equal to
            // either bound disables that direction.
            mZoomButtons.setIsZoomInEnabled(scale < imageView.mMaxZoom);
            mZoomButtons.setIsZoomOutEnabled(scale > imageView.mMinZoom);
        }
    }

    /**
     * Adapter for an endless ring of pages. Every position maps onto mImageList by modulo, and
     * live pages are kept by absolute position so the view can find the one on screen.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

        @Override
        public int getCount() {
            // The count is as large as an int allows, so the pager never reaches an end in
            // practice, and positions wrap onto the album via modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each item object is the page view itself.
            return view == ((ImageViewTouch) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            final ImageViewTouch imageView = new ImageViewTouch(mContext);
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            imageView.setLayoutParams(params);
            imageView.setBackgroundColor(0xFF000000);

            imageView.setFocusableInTouchMode(true);
            // Position 1502 with 5 images picks index 2, the third URL.
            int loop = position % mImageList.size();
            String imageUrl = mImageList.get(loop);
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            // The returned drawable is used right away below. The callback, when it runs, replaces
            // the page's image with the loaded one.
            Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        // The page owns a copy, because the loader keeps the original in its cache.
                        Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                        if (bitmap != null) {
                            imageView.setImageBitmapResetBase(bitmap, true);
                        }
                    }
                }
            });

            Bitmap bitmap = null;
            if (cacheImage == null) {
                // The placeholder is copied in 4444 format, so each page holds its own bitmap
                // rather than the shared original.
                bitmap = defaultBitmap.copy(Bitmap.Config.ARGB_4444, false);
            } else {
                // The cached bitmap is shared with the loader, so the page gets its own copy.
                bitmap = ((BitmapDrawable) cacheImage).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }

            if (bitmap != null) {
                imageView.setImageBitmapResetBase(bitmap, true);
            }

            ((ViewPager) container).addView(imageView, 0);
            // Keyed by absolute position, the same key that getCurrentImageView reads through
            // getCurrentItem.
            views.put(position, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Counterpart of instantiateItem: releases the page's displayed bitmap, clears the
            // page, detaches it and removes the map entry under the same absolute position.
            ImageViewTouch imageView = (ImageViewTouch) object;

            if (imageView != null) {
                imageView.mBitmapDisplayed.recycle();
                imageView.clear();
                ((ViewPager) container).removeView(imageView);
                views.remove(position);
            }

        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so pages are rebuilt from mImageList after a restore.
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

    }

    /**
     * 设置触摸图片的各种手势事件
     *
     * @param view
     */
    private void setupOnTouchListeners(View view) {
        // The scale detector is only built on SDK 7 and later, and the touch listener checks the
        // same level before using it.
        if (android.os.Build.VERSION.SDK_INT >= 7) {
            mScaleGestureDetector = new ScaleGestureDetector(mContext, new MyOnScaleGestureListener());
        }

        mGestureDetector = new GestureDetector(mContext, new MyGestureListener());

        // All touches on the pager go through this listener, which feeds the detectors and decides
        // whether the pager itself may swipe.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The gesture detector sees nothing during a pinch or page swipe. The scale
                // detector pauses only during a page swipe, so a pinch can begin while the image
                // is still.
                if (!mOnScale && !mOnPagerScoll) {
                    mGestureDetector.onTouchEvent(motionEvent);
                }
                if (android.os.Build.VERSION.SDK_INT >= 7) {
                    if (!mOnPagerScoll) {
                        mScaleGestureDetector.onTouchEvent(motionEvent);
                    }
                }
                ImageViewTouch imageView = getCurrentImageView();

                // The pager can only get the event when no pinch is running and the current page
                // has a bitmap.
                if (!mOnScale && imageView != null && imageView.mBitmapDisplayed.getBitmap() != null) {

                    Matrix m = imageView.getImageViewMatrix();
                    // Maps the bitmap's bounds through the page matrix to find where the image
                    // lies on screen.
                    RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(),
                            imageView.mBitmapDisplayed.getBitmap().getHeight());
                    m.mapRect(rect);
                    // In a 1080-pixel-wide view, a mapped image from -200 to 1300 keeps the event
                    // for panning, while one from 0 to 1080 lets the pager swipe.
                    if (rect.right > (imageView.getWidth() + 0.1) && rect.left < (-0.1)) {// 图片放大超出两侧时不交给ViewPager滑动
                    } else {
                        try {
                            // Index errors thrown by the pager are swallowed so one bad event does
                            // not end the touch stream.
                            mViewPager.onTouchEvent(motionEvent);
                        } catch (ArrayIndexOutOfBoundsException ignore) {
                        }
                    }
                }
                // Every event is consumed, so the pager only receives events through the explicit
                // call above.
                return true;
            }
        });
    }

    /**
     * 分享
     */
    private OnClickListener shareClick = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The dialog gets the index within the album, which is mPosition reduced by the image
            // count.
            if (mImageList != null && artistInfo != null) {
                try {
                    new ShareDiaog(mContext, mPosition % mImageList.size(),
                            artistInfo).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // The share event is logged even when no dialog was opened, and any exception it
                // throws is caught.
                Statistic.getInstance(mContext).event("liushengji", "shareImageClick", "artistId=" + artistInfo.getArtistID(), "写真分享按钮", LoginBusiness.getTomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 点赞
     */
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                // Toggles only the button's selected state; apart from the analytics event below,
                // nothing is sent.
                if (!btnLike.isSelected()) {
                    btnLike.setSelected(true);
                } else {
                    btnLike.setSelected(false);
                }
                int loop = mPosition % mImageList.size();
                if (mImageList != null && mImageList.size() > 0) {
                    Statistic.getInstance(mContext).event("liushengji", "StarPhotoLike", "artistId=" + artistId + "&name="
                            + artistName + "&imageUrl=" + mImageList.get(loop), "明星写真喜爱", LoginBusiness.getTomId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 点击跳转
     */
    private OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shared by btnInfo, btnBack and rlPlayer, and compared by ID, so a click on rlPlayer
            // matches neither branch.
            if (v.getId() == btnInfo.getId()) {
                ShowStarDetail(true);
            } else if (v.getId() == btnBack.getId()) {// 返回键
                ((Activity) mContext).finish();
            }
        }
    };

    /**
     * Fills the song panel's two lines from the track; ShowPlayInfo then displays the panel.
     */
    public void SetPlayInfo(MusicPO po) {
        String trackName = po.getMusicName();
        String setName = po.getAuthorName();
        tvPlayerTrackName.setText(trackName);
        tvPlayerSetName.setText(setName);
    }

    /**
     * Slides the bottom cursor to slot 0, 1 or 2, or off screen for -1. It starts from the slot in
     * currIndex and cross-fades from that slot's colour to the new one.
     */
    public void MoveCursor(int index) {
        // If 30 dp is 60 pixels, offset is 30 and startPositionRight is -60. On a 1080-pixel
        // screen, p_1 = 60 + 30 = 90, p_2 = 1080 - 210 + 60 = 930 and p_3 = 1080 - 90 + 60 = 1050.
        // p_4 is the 50 dp value plus 30.
        int p_1 = startPositionRight * (-1) + offset;
        int p_2 = (MainApplication.getScreenWidth() - offset * 7) + startPositionRight * (-1);// 改变3和2的宽度一致
        int p_3 = (MainApplication.getScreenWidth() - offset * 3) + startPositionRight * (-1);// 改变3和2的宽度一致
        int p_4 = AsyncImageLoader.getPixels(mContext, 50) + offset;
        Animation animation = null;
        TransitionDrawable td = null;
        Resources res = getResources();
        Drawable[] layers = null;
        // If index equals currIndex, no branch builds an animation, so the cursor stays put and
        // only currIndex is rewritten.
        switch (index) {

            case 0:
                // Both layers start as the target colour. A branch below swaps layer 0 for the
                // colour of the slot being left, so the transition fades from the old colour to
                // the new.
                layers = new Drawable[]{res.getDrawable(R.drawable.triangle_icon_red),
                        res.getDrawable(R.drawable.triangle_icon_red)};

                if (currIndex == 1) {
                    // 红蓝切换
                    animation = new TranslateAnimation(p_2, p_1, 0, 0);
                    layers[0] = res.getDrawable(R.drawable.triangle_icon_blue);
                    td = new TransitionDrawable(layers);
                } else if (currIndex == 2) {
                    // 红橙切换
                    layers[0] = res.getDrawable(R.drawable.triangle_icon_orange);
                    animation = new TranslateAnimation(p_3, p_1, 0, 0);
                } else if (currIndex == -1) {
                    // 左侧进入
                    animation = new TranslateAnimation(startPositionRight, p_1, 0, 0);
                }
                td = new TransitionDrawable(layers);
                break;

            case 1:
                layers = new Drawable[]{res.getDrawable(R.drawable.triangle_icon_blue),
                        res.getDrawable(R.drawable.triangle_icon_blue)};
                if (currIndex == 0) {
                    // 蓝红切换
                    animation = new TranslateAnimation(p_1, p_2, 0, 0);
                    layers[0] = res.getDrawable(R.drawable.triangle_icon_red);
                } else if (currIndex == 2) {
                    // 蓝橙切换
                    layers[0] = res.getDrawable(R.drawable.triangle_icon_orange);
                    animation = new TranslateAnimation(p_3, p_2, 0, 0);
                } else if (currIndex == -1) {
                    // 左侧进入
                    animation = new TranslateAnimation(startPositionRight, p_2, 0, 0);
                }
                td = new TransitionDrawable(layers);
                break;

            // From off screen, the orange cursor goes to p_4; from the red or blue slot, it goes
            // to p_3.
            case 2:
                layers = new Drawable[]{res.getDrawable(R.drawable.triangle_icon_orange),
                        res.getDrawable(R.drawable.triangle_icon_orange)};

                if (currIndex == 0) {
                    // 橙切换红
                    animation = new TranslateAnimation(p_1, p_3, 0, 0);
                    layers[0] = res.getDrawable(R.drawable.triangle_icon_red);
                } else if (currIndex == 1) {
                    // 橙切换蓝
                    layers[0] = res.getDrawable(R.drawable.triangle_icon_blue);
                    animation = new TranslateAnimation(p_2, p_3, 0, 0);
                } else if (currIndex == -1) {
                    // 右侧进入
                    animation = new TranslateAnimation(startPositionLeft, p_4, 0, 0);
                }
                td = new TransitionDrawable(layers);
                break;
            // Leaving involves no colour change, and the listener hides the cursor once it has
            // slid out.
            case -1:// 移出
                if (currIndex == 0) {
                    animation = new TranslateAnimation(p_1, startPositionRight, 0, 0);// 红色移出
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(p_2, startPositionRight, 0, 0);// 蓝色移出
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(p_4, startPositionLeft, 0, 0);// 橙色移出
                }
                if (animation != null) {
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ivCursor.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
        }
        // Set before the animation starts, so a call made while one is still running starts from
        // the new slot.
        currIndex = index;
        if (animation != null) {
            // 设置填充，动画结束后停在最终位置
            animation.setFillAfter(true);
            // 设置动画持续时间
            animation.setDuration(500);
            // imageview设置动画效果

            if (ivCursor != null) {
                // Made visible before starting, since an earlier exit leaves it GONE.
                ivCursor.setVisibility(View.VISIBLE);
                ivCursor.startAnimation(animation);
                if (td != null) {
                    ivCursor.setImageDrawable(td);
                    // The cross-fade runs over the same 500 ms as the slide.
                    td.startTransition(500);
                }
            }
        }
    }

    /**
     * 展示歌曲播放信息
     */
    public void ShowPlayInfo() {
        // The panel is shown, played through show_player, then hidden again when the animation
        // ends.
        rlPlayerInfo.setVisibility(View.VISIBLE);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.show_player);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted so the hide runs after the animation callback has returned rather than
                // inside it.
                rlPlayerInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        rlPlayerInfo.setVisibility(View.GONE);
                        rlPlayerInfo.clearAnimation();
                    }
                });
            }
        });
        rlPlayerInfo.startAnimation(animation);
    }

    /**
     * 展示推荐歌星信息
     */
    public void ShowRecommandStarInfo() {
        // Any song panel is cut off first, so only the recommendation is on screen.
        rlPlayerInfo.setVisibility(View.GONE);
        rlPlayerInfo.clearAnimation();
        rlRecommandStar.setVisibility(View.VISIBLE);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.show_recomand_star);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlRecommandStar.post(new Runnable() {
                    @Override
                    public void run() {
                        rlRecommandStar.setVisibility(View.GONE);
                        rlRecommandStar.clearAnimation();
                    }
                });
            }
        });
        rlRecommandStar.startAnimation(animation);
    }

    /**
     * @param flag true show Detail false hide Detail
     */
    public void ShowStarDetail(boolean flag) {
        animation = null;
        // The panel toggles on its current visibility. When hidden, it slides in with the bottom
        // animation and the orange cursor; when shown, it slides out and the cursor leaves.
        if (rlStarDetai.getVisibility() == View.GONE) {// 背景移动动画
            showBottom(true);
            // Slot 2 is the orange cursor, which goes with the info button.
            MoveCursor(2);
            try {
                Statistic.getInstance(mContext).event("liushengji", "showStarDetail", "artistId=" + artistId + "&name=" + artistName, "查看明星详细", LoginBusiness.getTomId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            btnInfo.setSelected(true);
            rlStarDetai.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rlStarDetai.post(new Runnable() {
                        @Override
                        public void run() {
                            // The panel stays VISIBLE; only the finished animation is cleared.
                            rlStarDetai.clearAnimation();
                        }
                    });
                }
            });
        } else {
            // showBottom(false) also sends the cursor off screen through MoveCursor(-1).
            showBottom(false);
            btnInfo.setSelected(false);

            animation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rlStarDetai.post(new Runnable() {
                        @Override
                        public void run() {
                            rlStarDetai.setVisibility(View.GONE);
                            rlStarDetai.clearAnimation();
                        }
                    });
                }
            });
        }
        if (animation != null) {
            rlStarDetai.startAnimation(animation);
        }
    }

    // 初始化
    private void init() {
        // The receiver is registered before any load so song changes are caught from the start;
        // onDestroy unregisters it.
        register();
        // A null or empty ID leaves the view idle until a song change supplies an artist.
        if (artistInfo != null && !TextUtils.isEmpty(artistInfo.getArtistID())) {
            isFromStarWall = true;
            GetData();
        }
    }

    /**
     * Background fetch of the artist's set. It parses the set value as an integer ID, asks
     * queryChart for matching entries and keeps the first, then loads page 1 of its playlist. It
     * returns "true" or "false", and onPostExecute does nothing further with that result.
     */
    class GetStarFmAnsy extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            Interactive interactive;
            if ((artistInfo != null && TextUtils.isEmpty(artistInfo.getSet())) || "null".equals(artistInfo.getSet())) {
                return "false";
            } else {
                fm = new Fm();
                try {
                    // A set value that is not a number throws here, and the task returns "false".
                    fm.setId(Integer.valueOf(artistInfo.getSet().trim()));
                    interactive = new Interactive(mContext);
                    FmList = interactive.queryChart(String.valueOf(fm.getId()));
                    if (FmList != null && FmList.size() > 0) {
                        fm = FmList.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
                interactive = new Interactive(mContext);
                page = interactive.queryFmPlaylistNew(fm, 1);
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the full artist record off the main thread and posts message 2 with the results left
     * in fields.
     */
    private class GetArtistThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Waits one second before sending the request.
                sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Interactive interactive = new Interactive(mContext);
            Map<String, Object> map = interactive.getActivitiesArtist(artistInfo.getArtistID());
            // The response map holds the list under "artistInfos", and its first element replaces
            // the artist passed in.
            List<ArtistInfo> mlist = (List<ArtistInfo>) map.get("artistInfos");
            if (mlist != null) {
                artistInfo = mlist.get(0);
            }
            if (artistInfo != null) {
                artistId = artistInfo.getArtistID();
                artistName = artistInfo.getArtistName();
                mList = artistInfo.getAlbum();
                if (mList != null && mList.size() > 0) {
                    String count = Utils.getSharePreString(mContext, "UsePhotoCount");
                    // The preference is stored as a decimal string; an empty value leaves UseCount
                    // at 0.
                    if (!TextUtils.isEmpty(count)) {
                        UseCount = Integer.valueOf(count);
                    }
                    // The URL list is refilled in album order, so a pager index modulo the size
                    // points to the matching mList entry.
                    mImageList.clear();
                    for (int i = 0; i < mList.size(); i++) {
                        mImageList.add(mList.get(i).getBigImg());
                        LogUtil.Verbose("photolist", "imgeUrl:" + mList.get(i).getBigImg());
                    }
                }
                // Message 2 is sent only when an artist exists.
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                handler.removeCallbacks(this);
            }
        }
    }

    /**
     * Reacts to song changes reported by the player. Network lookups run on a new thread, and the
     * results come back to the handler as message 1, 3 or 4.
     */
    public class BaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_change_music")) {
                LogUtil.Verbose("BaseReceiver", "SRV_BROADCAST_SONG");
                // Nothing happens until setPlayerService has supplied the service.
                if (mPlayerService1 != null) {
                    MusicPO po = mPlayerService1.getPlayingMusic();
                    // Tracks without a usable name, including the literal "null", are skipped.
                    if (po == null || TextUtils.isEmpty(po.getMusicName()) || po.getMusicName().equals("null")) {
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayerService1 != null) {
                                // The playing track is read again on the new thread, so it can
                                // already be a later song than the one checked above.
                                MusicPO input = mPlayerService1.getPlayingMusic();
                                if (input == null) {
                                    return;
                                }
                                // Once an artist was given at start or an album has been shown, a
                                // song by someone else leads to a recommendation. Before that, the
                                // song's author becomes the artist to load.
                                if (isFromStarWall || isShowPhoto) {
                                    boolean isShowed = false;
                                    // A song by the shown artist, or any song while no artist name
                                    // is known, skips the lookup and falls through to message 4.
                                    if (!TextUtils.isEmpty(artistName)
                                            && !input.getAuthorName().equals(artistName)) {
                                        Interactive interactive = new Interactive(mContext);
                                        recommandArtist = interactive.getArtisteIdByName(input
                                                .getAuthorName());
                                        try {
                                            // A match counts only if the looked-up name equals the
                                            // author exactly; otherwise the song panel is shown
                                            // instead.
                                            if (recommandArtist != null && recommandArtist.getArtistName().equals(input.getAuthorName())) {
                                                Message msg = new Message();
                                                msg.what = 3;
                                                msg.obj = input;
                                                handler.sendMessage(msg);
                                                isShowed = true;
                                            } else {
                                                isShowed = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (!isShowed) {
                                        Message msg = new Message();
                                        msg.what = 4;
                                        msg.obj = input;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    Interactive interactive = new Interactive(mContext);
                                    // artistInfo is replaced here, off the main thread, and
                                    // message 1 then reloads it through GetData.
                                    artistInfo = interactive.getArtisteIdByName(input
                                            .getAuthorName());
                                    if (artistInfo != null) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 4;
                                        msg.obj = input;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }


    /**
     * 注册接收器
     */
    private void register() {
        // Listens only for "broadcast_change_music".
        baseReceiver = new BaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_change_music");
        mContext.registerReceiver(baseReceiver, filter);
    }

    /**
     * Cuts both pop-ups at once, stopping their animations before hiding them.
     */
    public void onHide() {
        rlPlayerInfo.clearAnimation();
        rlRecommandStar.clearAnimation();
        rlPlayerInfo.setVisibility(View.GONE);
        rlRecommandStar.setVisibility(View.GONE);
    }

    /**
     * Returns the bottom bar to its resting state and drops the playlist page from the last
     * artist.
     */
    private void resetView() {
        rlStarDetai.setVisibility(View.GONE);
        ivBottomDivider.setVisibility(View.GONE);
        ivBottom.setBackgroundResource(R.drawable.bottom1);
        ivCursor.setVisibility(View.GONE);
        btnInfo.setSelected(false);
        if (page != null) {
            page.setList(null);
            page = null;
        }
    }

    public void startLoading(Context context) {
        try {
            // Errors while creating or showing the dialog are caught and printed.
            bar = new LoadingDialog(context);
            bar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endLoading() {
        // Nulled after dismissal, so further calls do nothing until startLoading runs again.
        if (bar != null && bar.isShowing()) {
            bar.dismiss();
            bar = null;
        }
    }

    public void refreshNetState() {

        if (NetWorkTool.isConnect) {
            rlHint.setVisibility(View.GONE);
        } else {
            rlHint.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayerService(PlayerService1 service) {
        this.mPlayerService1 = service;
    }

    /**
     * Placeholder decoded in InitialView; pages copy it, and onDestroy recycles it.
     */
    private Bitmap defaultBitmap;
    public static int defaultImgaeW = 0;

    /**
     * Loads an image by URL and sets it as the background of view, which must be an ImageView.
     * postInvalidate only requests a redraw and does not wait for the image.
     */
    public void setViewImage(final View view, String imgUrl) {
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        asyncImageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    ((ImageView) view).setBackgroundDrawable(imageDrawable);
                }
            }
        });
        view.postInvalidate();
    }

    /**
     * 底部跑马灯各种效果转换
     *
     * @param turnToMember
     */
    public void showBottom(boolean turnToMember) {// 底部右动画
        // Moving in: the bar plays bottom_show_anim frame by frame, while the divider and cursor
        // share a push_right_in animation.
        if (turnToMember) {// 向右动画
            ivBottom.setBackgroundResource(R.anim.bottom_show_anim);
            // The cast relies on the resource set just above being a frame animation.
            AnimationDrawable animationDrawable = (AnimationDrawable) ivBottom.getBackground();
            animationDrawable.start();
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
            ivBottomDivider.setVisibility(View.VISIBLE);
            ivBottomDivider.setAnimation(anim);
            ivCursor.setAnimation(anim);
        } else {// 向左动画
            // Moving out: the frames play in reverse, the divider is hidden when its slide ends,
            // and the cursor leaves through MoveCursor(-1).
            ivBottom.setBackgroundResource(R.anim.bottom_hide_anim);
            AnimationDrawable animationDrawable = (AnimationDrawable) ivBottom.getBackground();
            animationDrawable.start();
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivBottomDivider.setVisibility(View.GONE);
                }
            });
            ivBottomDivider.setAnimation(anim);
            ivCursor.setAnimation(anim);
            MoveCursor(-1);
            currIndex = -1;
        }
    }

    /**
     * The buttons step the pager one absolute position, after which onPageSelected sets mPosition
     * again from the pager.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                // Previous does nothing at position 0, while next always advances, bounded only by
                // the adapter's count of Integer.MAX_VALUE.
                if (mPosition > 0) {
                    mViewPager.setCurrentItem(--mPosition);
                }
                updatePreNextButtonEnable();
                break;
            case R.id.btn_next:
                mViewPager.setCurrentItem(++mPosition);
                updatePreNextButtonEnable();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While mPaused is true, every touch is consumed here and no child sees it.
        return mPaused ? true : super.dispatchTouchEvent(ev);
    }

    /**
     * Releases the page on screen and the placeholder, closes the detail view, empties the pager,
     * dismisses the loading dialog and unregisters the receiver registered in init.
     */
    public void onDestroy() {

        LogUtil.Verbose("TouchImageActivity", "onDestroy");
        // Only the page on screen is released here; removeAllViews below detaches the rest.
        ImageViewTouch imageViewTouch = getCurrentImageView();
        if (imageViewTouch != null) {
            imageViewTouch.mBitmapDisplayed.recycle();
            imageViewTouch.clear();
        }
        if (mStarDetailView != null) {
            mStarDetailView.onClose();
        }

        if (animationSet != null) {
            animationSet.cancel();
        }
        // The isRecycled check means a second onDestroy call does not recycle the placeholder
        // again.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
            System.gc();
            System.gc();
        }
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }
        endLoading();
        try {
            Statistic.getInstance(mContext).endPage(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (baseReceiver != null) {
            // Pairs with register, which init calls during construction.
            mContext.unregisterReceiver(baseReceiver);
        }
    }

}
