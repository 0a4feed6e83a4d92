/*
 * Uses the chat layout, shown through Gestures.showLayout, to check two widgets. The first is the
 * top-down drawer: its handle sits at the top while closed, and a tap moves the handle down by the
 * content's height. The second is HorizontalListView: it lays fixed-width rows side by side,
 * scrolls them with a drag, maps a tap to the row under it and does not scroll before its first
 * row. After each tap that animates, the main looper is advanced 400 ms so the animation has ended
 * before positions are read.
 */
package com.norvavel.music.fm.widget;

import static com.norvavel.music.fm.Gestures.drag;
import static com.norvavel.music.fm.Gestures.showLayout;
import static com.norvavel.music.fm.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.norvavel.music.fm.Gestures;
import com.norvavel.music.fm.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N11/N13: the topic chat's drawer slides the topic and its photos down; the photos scroll sideways and open on a tap. */
@RunWith(RobolectricTestRunner.class)
public class ChatTopicTest {
    @Test
    public void handleTapsOpenAndCloseTheDrawer() {
        Activity a = showLayout(R.layout.chat);
        View drawer = a.findViewById(R.id.drawer_top_down);
        View handle = a.findViewById(R.id.handle);
        View content = a.findViewById(R.id.content);
        assertEquals(0, handle.getTop());
        // While closed, the content lies above the visible area, with its bottom at or above zero.
        assertTrue(content.getBottom() <= 0);
        // tap reports whether the drawer took the touch; with the drawer closed, a point below the
        // handle must go to the chat instead.
        assertFalse("a closed drawer leaves the chat below its handle alone",
                tap(drawer, 10, handle.getHeight() + 20));

        // A tap on the handle itself is taken and opens the drawer.
        assertTrue(tap(drawer, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Once open, the handle sits directly under the content: content 300 high puts the
        // handle's top at 300.
        assertEquals(content.getHeight(), handle.getTop());
        assertEquals(0, content.getTop());

        // A tap on the handle at its new place closes the drawer again.
        tap(drawer, 10, handle.getTop() + 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, handle.getTop());
    }

    @Test
    public void photosLieSideBySideScrollAndOpenOnTap() {
        Activity a = showLayout(R.layout.chat);
        HorizontalListView photos = (HorizontalListView) a.findViewById(R.id.lv_photos);
        photos.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1,
                new String[] {"p0", "p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Every row is forced to 100 px wide and full height, so before scrolling row n's
                // left edge is n times 100: row 3 is at 300.
                v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                return v;
            }
        });
        final int[] clicked = {-1};
        photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        // Idling lets layout run, so the children exist before they are counted.
        Gestures.idle();
        assertEquals(10, photos.getChildCount());
        assertEquals(300, photos.getChildAt(3).getLeft());

        // Dragging 150 px to the left shifts every row by 150, so row 3 moves from 300 to 150.
        drag(photos, 300, 10, 150, 10);
        assertEquals(150, photos.getChildAt(3).getLeft());
        // x = 170 falls inside row 3, which now spans 150 to 250.
        tap(photos, 170, 10);
        assertEquals(3, clicked[0]);

        // Row 0 is at -150 at this point, so a 390 px drag to the right would put it at 240
        // without a limit; the view stops it at 0 instead.
        drag(photos, 10, 10, 400, 10);
        assertEquals("no scrolling before the first photo", 0, photos.getChildAt(0).getLeft());
    }
}
