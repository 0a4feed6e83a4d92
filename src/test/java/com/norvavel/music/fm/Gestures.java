/*
 * Test helpers that inflate a layout into a bare Activity and feed one finger's MotionEvents to a
 * view; drag and tap build their sequences on one down time and pass each event through send.
 */
package com.norvavel.music.fm;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** A screen's layout in a plain activity, and the touch events of one finger on a view. */
public final class Gestures {
    public static Activity showLayout(int layout) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(layout);
        // Runs the layout and other tasks posted to the main looper, so the views are measured
        // before the caller touches them.
        idle();
        return a;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Down, ten moves and up, 10 ms apart. */
    public static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        send(v, t, 0, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            // The i-th move lies i tenths along the line: from (0,0) to (100,50), move 3 is at
            // (30,15), 30 ms after the down.
            send(v, t, i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        send(v, t, 110, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Returns whether the view took the finger down. */
    public static boolean tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        boolean taken = send(v, t, 0, MotionEvent.ACTION_DOWN, x, y);
        send(v, t, 50, MotionEvent.ACTION_UP, x, y);
        return taken;
    }

    public static boolean send(View v, long downTime, long after, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
        boolean taken = v.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool once dispatched; the result is the view's own
        // answer from dispatchTouchEvent.
        e.recycle();
        return taken;
    }
}
