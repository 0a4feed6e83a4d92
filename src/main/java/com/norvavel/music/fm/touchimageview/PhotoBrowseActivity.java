/*
 * Shows a topic's large pictures as an endlessly wrapping pager of zoomable image pages. onCreate
 * reads the TopicInfo and start position from the launching Intent and installs ImagePagerAdapter,
 * which builds one ImageViewTouch per adapter position and maps each position to a list index with
 * modulo. One touch listener on the pager feeds each event to a gesture detector (double-tap zoom,
 * drag panning) and a pinch detector. It forwards the event to the pager only when no pinch is
 * active and the current image does not overflow both side edges. The shared flags mOnScale and
 * mOnPagerScoll keep pinching, panning and paging from acting on the same gesture.
 */
package com.norvavel.music.fm.touchimageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.TopicInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.widget.MyToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoBrowseActivity extends Activity {
    
    RelativeLayout photo_relativeLayout;

    private TopicInfo topicInfo;
    /**
     * Addresses handed to the image loader; stays null when the Intent carries no TopicInfo, and
     * then no adapter is installed.
     */
    private List<String> mImageList = null;
    private ViewPager mViewPager;
    private ImagePagerAdapter mPagerAdapter;
    /**
     * Raw adapter position of the selected page, not a list index; updateShowInfo reduces it
     * modulo the list size.
     */
    private int mPosition;
    private Context mContext = this;
    /**
     * Placeholder decoded once; a page with no cached image gets its own copy, so recycling a page
     * never touches this bitmap, which is recycled only in onDestroy.
     */
    private Bitmap defaultBitmap;
    
    private TextView photoCount;
    
    private static final int PAGER_MARGIN_DP = 40;
    
    private boolean mPaused;
    /**
     * True from the start of a pinch until 300 ms after it ends; while set, the gesture detector
     * is not fed, onScroll skips panning and events are not forwarded to the pager.
     */
    private boolean mOnScale = false;
    /**
     * True while the pager is dragged or reports scroll offsets; while set, neither detector
     * receives events.
     */
    private boolean mOnPagerScoll = false;
    
    private boolean mControlsShow = true;
    public  int max;
    /**
     * First value from computeWH for the placeholder resource, copied into
     * TouchImageView.defaultImgaeW so that class can read it.
     */
    public static int defaultImgaeW = 0 ;
    private ZoomControls mZoomButtons;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position, int itemIndex) {
            // Reset the zoom of the newly selected page
            ImageViewTouch view = mPagerAdapter.views.get(itemIndex);
            if (view != null && view.mBitmapDisplayed.getBitmap() != null) {
                view.setImageBitmapResetBase(view.mBitmapDisplayed.getBitmap(),true);
            }
            // Stores the raw position so the counter text can be derived from it.
            mPosition = position;
            updateZoomButtonsEnabled();
            updateShowInfo();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 1: dragging, 2: settling
            if ( state == 1 ) {
                mOnPagerScoll = true;
            } else if ( state == 2 ) {
                mOnPagerScoll = false;
            } else {
                mOnPagerScoll = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Each scroll callback marks the pager as scrolling again; the next scroll state
            // change clears the flag.
            mOnPagerScoll = true;
        }
    };
    
    /**
     * Get and return the ImageViewTouch of the currently displayed image.
     */
    private ImageViewTouch getCurrentImageView() {
        ImageViewTouch view = null;
        try {
            // The map lookup yields null for a position with no live page, and the catch turns a
            // missing adapter (empty or absent list) into null, so onDestroy gets null instead of
            // an exception.
            view = mPagerAdapter.views.get(mViewPager.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
    
    private void setupOnTouchListeners(View rootView) {
        // Create a simple gesture detector
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Pinch detection exists only from API level ECLAIR on; the touch listener repeats
            // this check because the detector stays null below it.
            mScaleGestureDetector = new ScaleGestureDetector(mContext, new MyOnScaleGestureListener());
        }
        mGestureDetector = new GestureDetector(mContext, new MyGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // The gesture detector is skipped during a pinch or a page scroll, so double taps
                // and pans don't fire in the middle of those gestures.
                if ( !mOnScale && !mOnPagerScoll ) {
                    mGestureDetector.onTouchEvent(event);
                }
                
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && !mOnPagerScoll ) {
                    mScaleGestureDetector.onTouchEvent(event);
                }

                // If the current image is zoomed in, send event to the ImageViewTouch.
                // Otherwise, let the ViewPager go to next/previous image
                ImageViewTouch view = getCurrentImageView();
                if ( !mOnScale && view != null ) {
                    if ( view.mBitmapDisplayed.getBitmap() != null ) {
                        // Maps the bitmap bounds through the view matrix to screen coordinates.
                        // E.g. a 1000 px wide image at scale 2, centred in a 720 px view, spans
                        // -640 to 1360, overflowing both edges, so the drag is left to panning and
                        // the pager is not fed; the 0.1 px margin absorbs float rounding.
                        Matrix mtx = view.getImageViewMatrix();
                        RectF rect = new RectF(0, 0, view.mBitmapDisplayed.getBitmap().getWidth(), view.mBitmapDisplayed.getBitmap().getHeight());
                        mtx.mapRect(rect);
                        if ( rect.right > view.getWidth()+0.1 && rect.left < -0.1 ) {
                            
                        } else {
                            try {
                                // An ArrayIndexOutOfBoundsException from the pager for this event
                                // is dropped along with the event.
                                mViewPager.onTouchEvent(event);
                            } catch ( ArrayIndexOutOfBoundsException e ) {
                            }
                        }
                    }

                }

                // The event is always consumed, so the pager sees touches only through the
                // explicit forward above.
                return true;
            }
        });
    }
    
    /**
     * Remembers the latest pinch scale and focus point so onScaleEnd can clamp the final zoom
     * around the same pivot.
     */
    private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float currentScale;
        float currentMiddleX;
        float currentMiddleY;
        
        private ImageViewTouch getCurrentImageView() {
            ImageViewTouch view = null;
            try {
                view = mPagerAdapter.views.get(mViewPager.getCurrentItem());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
        
        @Override
        public boolean onScale(ScaleGestureDetector detector,float detectorx,float detectory) {
            ImageViewTouch view = getCurrentImageView();
            // The target scale is relative to the current one, e.g. 2.0 times a factor of 1.1
            // gives 2.2; it may leave the zoom limits during the pinch and is clamped in
            // onScaleEnd.
            float scale = view.getScale() * detector.getScaleFactor();
            currentScale = scale;
            currentMiddleX = detectorx;
            currentMiddleY = detectory;
            
            if ( detector.isInProgress() ) {
                view.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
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
            ImageViewTouch view = getCurrentImageView();
            // Clamps the final scale into mMinZoom..mMaxZoom at the last focus point. With
            // mMaxZoom 3 and a pinch ending at 4.5, the animation call receives 1.5 and 1 and the
            // stored scale becomes 3; below the minimum it receives the ending scale and the
            // minimum instead.
            if ( currentScale > view.mMaxZoom ) {
                view.zoomToNoCenterWithAni(currentScale/view.mMaxZoom, 1f, currentMiddleX, currentMiddleY);
                currentScale = view.mMaxZoom;
                view.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
            }
            else if ( currentScale < view.mMinZoom ) {
                view.zoomToNoCenterWithAni(currentScale, view.mMinZoom, currentMiddleX, currentMiddleY);
                currentScale = view.mMinZoom;
                view.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
            } else {
                view.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
            }
            view.center(true, true);
            // mOnScale is cleared after a delay, not at once, so the trailing touch events of the
            // pinch are not taken as a pan or a page swipe.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnScale = false;
                }
            }, 300);
        }
    }
    
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDoubleTap(MotionEvent e) {
            // While paused, double taps are refused and zoom state is untouched.
            if (mPaused)
                return false;

            ImageViewTouch view = getCurrentImageView();
            
            if (view != null) {
                float scale = view.mBaseZoom;
                
                // If the base zoom is below 1, a double tap toggles between scale 1 and scale 3 at
                // the tapped point, switching at 2; otherwise it toggles between the min and max
                // zoom using their midpoint, e.g. min 1 and max 3 switch at 2.
                if ( scale < 1 ) {
                    if ( view.getScale() > 2 ) {
                        view.zoomTo(1);
                    } else {
                        view.zoomToPoint(3, e.getX(), e.getY());
                    }
                } else {
                    if ( view.getScale() > (view.mMinZoom+view.mMaxZoom)/2 )
                        view.zoomTo(view.mMinZoom);
                    else
                        view.zoomToPoint(view.mMaxZoom, e.getX(), e.getY());
                }

            }

            updateZoomButtonsEnabled();

            return true;
        }

        public boolean onUp(MotionEvent e) {
            return super.onUp(e);
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mOnScale)
                return true;
            if (mPaused)
                return false;

            ImageViewTouch view = getCurrentImageView();
            
            if (view != null) {
                // Distances are negated so the image moves with the finger, then the view
                // recentres on both axes.
                view.panBy(-distanceX, -distanceY);
                view.center(true, true);

                view.center(true, true);
            }

            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mControlsShow) {
            }
            return true;
        }
    }

    /**
     * Update the state of the zoom in/out buttons based on the current zoom
     * level.
     */
    private void updateZoomButtonsEnabled() {
        ImageViewTouch view = getCurrentImageView();
        if (view != null) {
            float scale = view.getScale();
            // Each button is disabled exactly at its limit, since the comparisons are strict.
            mZoomButtons.setIsZoomInEnabled(scale < view.mMaxZoom);
            mZoomButtons.setIsZoomOutEnabled(scale > view.mMinZoom);
        }
    }
    
    private void updateShowInfo() {
        if (mImageList.size() > 0) {
            int count = mImageList.size();
            // E.g. Intent position 2 with 5 images gives start item 1502; 1502 % 5 = 2, so the
            // counter reads 3/5.
            int pos = mPosition % count;
            String info = String.format("%d/%d", pos+1, count);
            photoCount.setText(info);
        }

     }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While mPaused is set, every touch is consumed here before reaching any view.
        if (mPaused)
            return true;
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Without a TopicInfo extra the list stays null and the activity shows no pages.
        topicInfo = (TopicInfo) getIntent().getSerializableExtra("TopicInfo");
        if (topicInfo != null) {
            mImageList = topicInfo.getBigPicList();
        }
        
        // back
        TextView bt_back = (TextView) findViewById(R.id.photo_bt_exit);
        bt_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoBrowseActivity.this.finish();
            }
        });
        
        photoCount = (TextView) findViewById(R.id.photo_show_count);
        
        TextView bt_like = (TextView) findViewById(R.id.photo_like);
        bt_like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TopicInfo obj = (TopicInfo) v.getTag();
                MyToast.makeText(PhotoBrowseActivity.this, "赞成功", Toast.LENGTH_SHORT).show();
                v.setBackgroundResource(R.drawable.icon_like);
            }
        });
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_temp);
        mZoomButtons = (ZoomControls) findViewById(R.id.zoomButtons);
        mZoomButtons.setZoomSpeed(100);

        mZoomButtons.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getCurrentImageView().zoomIn();
                updateZoomButtonsEnabled();
            }
        });

        mZoomButtons.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getCurrentImageView().zoomOut();
                updateZoomButtonsEnabled();
            }
        });
        
        mZoomButtons.setVisibility(View.GONE);

        // Converts dp to pixels with rounding: at density 1.5, 40 * 1.5 + 0.5 = 60.5, truncated to
        // 60 px.
        int margin = (int) (PAGER_MARGIN_DP * getResources().getDisplayMetrics().density + 0.5f);
        mViewPager.setPageMargin(margin);
        mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));

        int[] wh = AsyncImageLoader.computeWH(getResources(), R.drawable.image_temp);
        defaultImgaeW = wh[0];
        TouchImageView.defaultImgaeW = defaultImgaeW;

        mPosition = getIntent().getIntExtra("position", 0);
        // Listeners and the adapter are installed only for a non-empty list, so updateShowInfo,
        // reached only from the page listener, never sees a null or empty list.
        if (mImageList != null && mImageList.size() > 0) {
            mPagerAdapter = new ImagePagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setOnPageChangeListener(mPageChangeListener);
            setupOnTouchListeners(mViewPager);
            // Starts far into the unbounded range so the user can also swipe backwards; 300 whole
            // cycles keep the modulo index equal to the requested position, and false skips the
            // scroll animation.
            mViewPager.setCurrentItem(mPosition + mImageList.size()*300, false);
        }
    }
    
    
    @Override
    protected void onDestroy() {
        // Only the page at the current item is recycled here; removeAllViews below detaches the
        // remaining pages.
        ImageViewTouch view = getCurrentImageView();
        if(view != null) {
            view.mBitmapDisplayed.recycle();
            view.clear();
        }
        
        if(defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
            System.gc();
            System.gc();
        }

        if ( mViewPager != null ) {
            mViewPager.removeAllViews();
        }
        super.onDestroy();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Live pages keyed by adapter position, not list index; filled in instantiateItem, emptied
         * in destroyItem, and read by getCurrentImageView and onPageSelected.
         */
        public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();;

        @Override
        public void destroyItem(View container, int position, Object object) {
            ImageViewTouch view = (ImageViewTouch) object;
            if (view != null) {
                // The bitmaps this adapter hands to a page are all copies, so recycling here
                // leaves the loader cache and the placeholder untouched.
                view.mBitmapDisplayed.recycle();
                view.clear();
                ((ViewPager) container).removeView(view);
                views.remove(position);
            }

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // An effectively unbounded count; instantiateItem wraps each position with modulo, so
            // the list repeats in both directions.
            return Integer.MAX_VALUE;
        }

        /**
         * Create the page for the given position. Keeps a reference to each
         * ImageViewTouch created in a map to make it simple for
         * ViewPager+PagerAdapter to look up the image View given the position.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            final ImageViewTouch imageView = new ImageViewTouch(mContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setFocusableInTouchMode(true);
            // E.g. position 1503 with 5 images loads index 3.
            int index = position % mImageList.size();
            String url = mImageList.get(index);
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            Drawable cacheImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                @Override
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
            Bitmap draw;
            if (cacheImage == null) {
                // When the loader returns null, a copy of the placeholder is shown until the
                // callback replaces it with the loaded image.
                draw = defaultBitmap.copy(Bitmap.Config.ARGB_4444, false);
            } else {
                // The cached bitmap is shared with the loader, so the page gets its own copy.
                draw = ((BitmapDrawable) cacheImage).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }
            if(draw != null) {
                imageView.setImageBitmapResetBase(draw, true);
            }
            ((ViewPager) container).addView(imageView, 0);
            views.put(position, imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // Identity comparison: a page view belongs to the object it was returned as.
            return container == ((ImageViewTouch) object);
        }

        @Override
        public void restoreState(Parcelable savedState, ClassLoader classLoader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved or restored; after recreation onCreate starts again from the
            // Intent's position.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }
}
