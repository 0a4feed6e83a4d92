/*
 * Tests the pull-to-refresh list by inflating the fan club activity layout, giving it five rows
 * and a listener that only counts its callbacks, then dragging it with Gestures. Refresh and
 * load-more each fire once per pull and stay blocked until stopRefresh or stopLoadMore ends them.
 * The header and footer texts follow those states.
 */
package com.norvavel.music.fm.xlistview;

import static com.norvavel.music.fm.Gestures.drag;
import static com.norvavel.music.fm.Gestures.showLayout;
import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.norvavel.music.fm.Gestures;
import com.norvavel.music.fm.R;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N11: the fan club activity, notice and route lists refresh by a pull down and load more by a pull up. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    /**
     * The counters the listener bumps. JUnit makes a new instance for each test, so both start at
     * zero in every test.
     */
    private XListView list;
    private int refreshes;
    private int loads;

    @Before
    public void showFansClubActivities() {
        list = (XListView) showLayout(R.layout.fans_club_activity).findViewById(R.id.lv);
        // as FansClubActivityList: load-more on, five rows, then the listener
        list.setPullLoadEnable(true);
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d", "e")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                refreshes++;
            }

            public void onLoadMore() {
                loads++;
            }
        });
        Gestures.idle();
    }

    /**
     * Finds a TextView anywhere under the list, header or footer included, and returns its text.
     * If no view has that id, getText is called on null and the test fails with a
     * NullPointerException.
     */
    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void pullDownRefreshesUntilStopRefresh() {
        // the refresh header is the first row: the screen's click position 1 is row 0
        assertEquals(1, list.getHeaderViewsCount());
        // A 10-pixel pull down from y 50 to 60 stays short of the refresh point. The 400-pixel
        // pull to y 450 that follows crosses it.
        drag(list, 100, 50, 100, 60);
        assertEquals("a short pull only springs back", 0, refreshes);
        drag(list, 100, 50, 100, 450);
        assertEquals(1, refreshes);
        assertEquals("正在加载…", text(R.id.xlistview_header_hint_textview));
        // The same long pull while the first refresh is still running must not call onRefresh
        // again.
        drag(list, 100, 50, 100, 450);
        assertEquals("no second refresh while one runs", 1, refreshes);

        list.stopRefresh();
        list.setRefreshTime("2024-01-01");
        assertEquals("下拉刷新", text(R.id.xlistview_header_hint_textview));
        assertEquals("上次更新时间：2024-01-01", text(R.id.xlistview_header_time));
        drag(list, 100, 50, 100, 450);
        assertEquals(2, refreshes);
    }

    @Test
    public void pullUpAtTheEndLoadsMoreWhileEnabled() {
        // The footer message is filled from the loaded and total counts, 5 and 12. It is read only
        // after Gestures.idle has run.
        list.refreshHasLoadInfo(5, 12);
        Gestures.idle();
        assertEquals("已加载5条，共12条", text(R.id.xlistview_footer_list_msg_textview));
        // A 200-pixel pull up from y 300 to 100 at the end of the five rows triggers load-more and
        // never a refresh.
        drag(list, 100, 300, 100, 100);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
        drag(list, 100, 300, 100, 100);
        assertEquals("no second load while one runs", 1, loads);

        list.stopLoadMore();
        drag(list, 100, 300, 100, 100);
        assertEquals(2, loads);

        // The load is stopped before disabling it. Otherwise a load still running would block the
        // next pull, and the final count of 2 would not prove that the disabled state did it.
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        drag(list, 100, 300, 100, 100);
        assertEquals("all loaded: a pull up loads nothing", 2, loads);
    }
}
