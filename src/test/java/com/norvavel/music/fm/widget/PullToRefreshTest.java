/*
 * Drives the two pull widgets with drags from Gestures. PullToRefreshGridView, in the fan club
 * layout, must fire onRefresh once per pull down and show the loading hint. Its header keeps a
 * height until onRefreshComplete. PullToRefreshExpandableListView must fire onLoadMore on a pull
 * up and show a loaded-of-total footer, which can be hidden from another thread. The listeners
 * count their calls in one-element arrays so the anonymous classes can change them.
 */
package com.norvavel.music.fm.widget;

import static com.norvavel.music.fm.Gestures.drag;
import static com.norvavel.music.fm.Gestures.showLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import com.norvavel.music.fm.Gestures;
import com.norvavel.music.fm.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    /** N11: my fan clubs' grid reloads on a pull down and closes its header when the load completes. */
    @Test
    public void myFansGridRefreshesOnPullDown() {
        Activity a = showLayout(R.layout.my_fans_activity);
        PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.gridView);
        // The adapter and the column count belong to the inner GridView, while the refresh
        // listener is set on the wrapper.
        GridView grid = pull.getRefreshableView();
        grid.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1,
                new String[] {"f1", "f2", "f3", "f4"}));
        final int[] refreshes = {0};
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                refreshes[0]++;
            }

            public void onLoading() {
            }
        });
        Gestures.idle();
        // The three columns come from the layout, not from the test.
        assertEquals(3, grid.getNumColumns());
        // The header is taken to be the wrapper's first child.
        View header = pull.getChildAt(0);

        // Drags 380 px down from near the top, which must fire exactly one refresh.
        drag(pull, 50, 20, 50, 400);
        Gestures.idle();
        assertEquals(1, refreshes[0]);
        assertEquals("正在加载…", ((TextView) header.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
        // While loading, the header keeps a non-zero height.
        assertNotEquals(0, header.getHeight());

        // onRefreshComplete collapses the header to height 0. A later pull must fire again, so the
        // count goes from 1 to 2.
        pull.onRefreshComplete();
        Gestures.idle();
        assertEquals(0, header.getHeight());
        drag(pull, 50, 20, 50, 400);
        assertEquals(2, refreshes[0]);
    }

    /** N12: friends' shares load the next page on a pull up; the loaded count hides from the loading thread. */
    @Test
    public void shareListLoadsMoreOnPullUp() throws Exception {
        Activity a = showLayout(R.layout.share_with_friends_list);
        final PullToRefreshExpandableListView list = (PullToRefreshExpandableListView) a.findViewById(R.id.lv_share_friends);
        list.setGroupIndicator(null);
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        for (int i = 0; i < 3; i++) {
            groups.add(Collections.singletonMap("name", "share" + i));
            children.add(Collections.singletonList(Collections.singletonMap("name", "visitor" + i)));
        }
        // Load more is enabled so that a pull up can reach onLoadMore.
        list.setPullLoadEnable(true);
        list.setAdapter(new SimpleExpandableListAdapter(a, groups, android.R.layout.simple_list_item_1,
                new String[] {"name"}, new int[] {android.R.id.text1}, children, android.R.layout.simple_list_item_1,
                new String[] {"name"}, new int[] {android.R.id.text1}));
        // With 3 loaded of 40, the footer reads "loaded 3, of 40 in all", as the assertion below
        // shows.
        list.refreshHasLoadInfo(3, 40);
        final int[] loads = {0};
        list.setXListViewListener(new PullToRefreshExpandableListView.IXListViewListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads[0]++;
            }
        });
        Gestures.idle();
        TextView loaded = (TextView) list.findViewById(R.id.xlistview_footer_list_msg_textview);
        assertEquals("已加载3条，共40条", loaded.getText().toString());

        // Drags 200 px upward, from lower in the list, which must fire onLoadMore once.
        drag(list, 50, 300, 50, 100);
        assertEquals(1, loads[0]);
        // ShareFriendsList hides it from its loading thread
        Thread worker = new Thread(new Runnable() {
            public void run() {
                list.hideHasLoadInfo();
            }
        });
        worker.start();
        worker.join();
        Gestures.idle();
        assertEquals(View.GONE, loaded.getVisibility());
    }
}
