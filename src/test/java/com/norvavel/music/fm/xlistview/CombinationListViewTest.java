/*
 * Checks the chat room's CombinationListView, the sectioned adapter's position arithmetic, and
 * ResizeLayout's resize callback. Chat is a two-section adapter laid out like the chat room's,
 * with a header row before each section, so adapter positions mix header rows and messages. A pull
 * down must fire onRefresh, and the rows must be built with the list itself as parent. The second
 * test lays the root out 200 px shorter and reads what the listener received.
 */
package com.norvavel.music.fm.xlistview;

import static com.norvavel.music.fm.Gestures.drag;
import static com.norvavel.music.fm.Gestures.showLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.norvavel.music.fm.Gestures;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.widget.PinnedHeaderListView;
import com.norvavel.music.fm.widget.ResizeLayout;
import com.norvavel.music.fm.widget.SectionedBaseAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N13: the chat room list pulls history down, keeps its rows in sections, and the room reacts to the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class CombinationListViewTest {
    /** As ChatAdapter: section 0 holds messages 0-1 and has no header view, section 1 holds message 2. */
    static class Chat extends SectionedBaseAdapter {
        /**
         * start and count give each section's slice of messages: section 0 covers indices 0 and 1,
         * section 1 covers index 2.
         */
        final String[] messages = {"m0", "m1", "m2"};
        final int[] start = {0, 2};
        final int[] count = {2, 1};
        /**
         * Collects every parent passed to getItemView, so the test can check which view the rows
         * are built under.
         */
        final List<ViewGroup> parents = new ArrayList<ViewGroup>();

        public Object getItem(int section, int position) {
            // Turns a position within a section into a message index: section 1, position 0 gives
            // messages[2 + 0].
            return messages[start[section] + position];
        }

        public long getItemId(int section, int position) {
            return 0;
        }

        public int getSectionCount() {
            return 2;
        }

        public int getCountForSection(int section) {
            return count[section];
        }

        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            parents.add(parent);
            TextView row = new TextView(parent.getContext());
            row.setText((String) getItem(section, position));
            return row;
        }

        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Section 0 returns the convertView it was given, which is null on first use. The
            // adapter's getView must still produce a row in that case.
            return section > 0 ? new TextView(parent.getContext()) : convertView;
        }
    }

    @Test
    public void pullDownLoadsHistoryIntoSections() {
        Activity a = showLayout(R.layout.chat_module);
        CombinationListView lvChat = (CombinationListView) a.findViewById(R.id.lv_chat);
        final int[] refreshes = {0};
        // A list header is added before the adapter is set, so list positions run one ahead of
        // adapter positions.
        lvChat.addHeaderView(new TextView(a));
        lvChat.setPullLoadEnable(true);
        lvChat.setXListViewListener(new CombinationListView.IXListViewListener() {
            public void onRefresh() {
                refreshes[0]++;
            }

            public void onLoadMore() {
            }
        });
        Chat chat = new Chat();
        lvChat.setAdapter(chat);
        Gestures.idle();
        assertFalse(lvChat.isScrolling());

        // Dragging 400 px down from near the top must fire onRefresh once.
        drag(lvChat, 100, 50, 100, 450);
        assertEquals(1, refreshes[0]);
        // Both stop calls run before the adapter is checked.
        lvChat.stopRefresh();
        lvChat.stopLoadMore();

        // rows: header 0, m0, m1, header 1, m2; ChatAdapter finds the message of section i at position - (i + 1)
        assertEquals(5, chat.getCount());
        assertTrue(chat.isSectionHeader(0));
        assertTrue(chat.isSectionHeader(3));
        assertEquals("m1", chat.getItem(2));
        assertEquals("m2", chat.getItem(4));
        assertEquals(1, chat.getSectionForPosition(4));
        assertEquals("a section without a header view still gets a row", View.class, chat.getView(0, null, lvChat).getClass());
        // ChatAdapter casts the parent of its rows to PinnedHeaderListView
        assertTrue(chat.parents.get(0) instanceof PinnedHeaderListView);
        // The very same instance: the rows' parent is the CombinationListView itself, not some
        // other view that wraps it.
        assertSame(lvChat, chat.parents.get(0));
    }

    @Test
    public void resizeLayoutReportsTheKeyboardShrinkingIt() {
        ResizeLayout root = (ResizeLayout) showLayout(R.layout.chat_module).findViewById(R.id.chat_module_root);
        final int[] size = new int[4];
        root.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            public void OnResize(int w, int h, int oldw, int oldh) {
                size[0] = w;
                size[1] = h;
                size[2] = oldw;
                size[3] = oldh;
            }
        });
        int w = root.getWidth();
        int h = root.getHeight();
        // The width stays the same and the height drops by 200, so ResizeLayout must report the
        // new size along with the old one.
        root.layout(0, 0, w, h - 200);
        assertEquals(w, size[0]);
        assertEquals(h - 200, size[1]);
        // The old width, size[2], is not checked.
        assertEquals(h, size[3]);
    }
}
