/*
 * Lays out the image dialog and the photo pager through Gestures.showLayout, then drives
 * ImageViewTouch, this package's ViewPager and its GestureDetector and ScaleGestureDetector
 * directly. shown() maps the displayed bitmap's bounds through the view's matrix, so fit, zoom and
 * pan are checked in view pixels. The pager gets an adapter with Integer.MAX_VALUE pages that
 * records each live page by position. The detectors are fed MotionEvents built by fingers().
 */
package com.norvavel.music.fm.touchimageview;

import static com.norvavel.music.fm.Gestures.showLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import com.norvavel.music.fm.Gestures;
import com.norvavel.music.fm.R;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** N11: a topic's photos page endlessly, and each zooms and pans under the gesture detectors. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageTest {
    /**
     * Bounds of the displayed bitmap in view coordinates: its full rectangle mapped through
     * getImageViewMatrix.
     */
    private static RectF shown(ImageViewTouch view) {
        Bitmap b = view.mBitmapDisplayed.getBitmap();
        RectF rect = new RectF(0, 0, b.getWidth(), b.getHeight());
        view.getImageViewMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void imageFitsZoomsWithinItsLimitsAndPansWithoutGaps() {
        ImageViewTouch view = (ImageViewTouch) showLayout(R.layout.image_dialog).findViewById(R.id.iv_image);
        int w = view.getWidth();
        // A bitmap four view-widths wide and one tall: fitting it takes a base zoom of w / 4w =
        // 0.25, while the user scale starts at 1.
        view.setImageBitmapResetBase(Bitmap.createBitmap(4 * w, w, Bitmap.Config.RGB_565), true);
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(0.25f, view.mBaseZoom, 0.001f);
        // Fitted across the width, the image is w wide and starts at the left edge.
        assertEquals(w, shown(view).width(), 0.5f);
        assertEquals(0, shown(view).left, 0.5f);

        view.zoomTo(2f);
        assertEquals(2f, view.getScale(), 0.001f);
        // At scale 2 the image is 2w wide about the center, so it overhangs each side by w/2,
        // giving left = -w/2.
        assertEquals(-w / 2f, shown(view).left, 0.5f);
        view.panBy(w, 0);
        // Panning right by w leaves a gap of w/2 on the left; center(true, true) pulls the image
        // back until its left edge sits at 0.
        view.center(true, true);
        assertEquals("no gap left of the image", 0, shown(view).left, 0.5f);

        // Twenty steps in either direction are enough to hit the limit, so the scale stops exactly
        // at mMaxZoom or mMinZoom.
        for (int i = 0; i < 20; i++) {
            view.zoomIn();
        }
        assertEquals(view.mMaxZoom, view.getScale(), 0.001f);
        for (int i = 0; i < 20; i++) {
            view.zoomOut();
        }
        assertEquals(view.mMinZoom, view.getScale(), 0.001f);

        // Once the bitmap is recycled, clear() leaves the displayed holder empty.
        view.mBitmapDisplayed.recycle();
        view.clear();
        assertNull(view.mBitmapDisplayed.getBitmap());
    }

    @Test
    public void pagerSelectsPagesAndDetectorsReportTapsAndPinches() {
        final Activity a = showLayout(R.layout.activity_photo_show);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        final Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();
        // as PhotoBrowseActivity's ImagePagerAdapter
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                // Integer.MAX_VALUE pages make paging endless in practice, which is why the test
                // can jump to 1502.
                return Integer.MAX_VALUE;
            }

            public Object instantiateItem(View container, int position) {
                ImageViewTouch page = new ImageViewTouch(a);
                ((ViewPager) container).addView(page, 0);
                // The map tracks which positions the pager currently holds, since destroyItem
                // removes each entry again.
                views.put(position, page);
                return page;
            }

            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
                views.remove(position);
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        final int[] selected = {-1, -1};
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This ViewPager's listener gets a position and an item index; both are recorded.
            public void onPageSelected(int position, int itemIndex) {
                selected[0] = position;
                selected[1] = itemIndex;
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // A jump without smooth scrolling; after idling, 1502 is selected with both arguments
        // equal to 1502, and its neighbour 1503 has been built.
        pager.setCurrentItem(1502, false);
        Gestures.idle();
        assertEquals(1502, pager.getCurrentItem());
        assertEquals(1502, selected[0]);
        assertEquals(1502, selected[1]);
        assertTrue(views.containsKey(1502) && views.containsKey(1503));

        final int[] ups = {0};
        // ups is a one-element array so the anonymous listener can count onUp calls.
        GestureDetector gestures = new GestureDetector(a, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onUp(MotionEvent e) {
                ups[0]++;
                return super.onUp(e);
            }
        });
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point; onUp runs once.
        gestures.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gestures.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, ups[0]);

        final float[] pinch = new float[3];
        ScaleGestureDetector scale = new ScaleGestureDetector(a, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector, float x, float y) {
                pinch[0] = detector.getScaleFactor();
                pinch[1] = x;
                pinch[2] = y;
                return false;
            }
        });
        // Fingers at x = 100 and 300 give a span of 200; moving the second to 500 and then 900
        // gives spans of 400 and 800.
        scale.onTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 100));
        // The index bits carry 1, marking the second pointer as the one going down.
        scale.onTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
        scale.onTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 500));
        scale.onTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 900));
        // The gesture is still in progress because no finger has gone up.
        assertTrue(scale.isInProgress());
        assertEquals(2f, pinch[0], 0.01f);
        // The focus passed to onScale is the midpoint of the fingers: (100 + 900) / 2 = 500, at y
        // = 200.
        assertEquals(500f, pinch[1], 0.01f);
        assertEquals(200f, pinch[2], 0.01f);
    }

    /** One finger at (100, 200) and, but for the first down, a second at (x2, 200). */
    private static MotionEvent fingers(long t, int action, float x2) {
        // Only a plain ACTION_DOWN has one pointer; every other action here carries both fingers.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : x2;
            coords[i].y = 200;
        }
        // Down time t, event time now, meta and button state 0, precision 1 by 1, and device id,
        // edge flags, source and flags all 0.
        return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
