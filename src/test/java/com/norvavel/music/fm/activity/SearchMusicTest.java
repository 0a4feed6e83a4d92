/*
 * Checks the two search pages reached from Main: SearchMusic from the search bar and Search from
 * the home menu's last row. search() serves both pages, since both use the same edit field and
 * button ids. Results come from the server asynchronously, so every check goes through waitFor.
 * Taps on results start playback through Pages.player, which stopPlaying destroys after each test.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.next;
import static com.norvavel.music.fm.activity.Pages.shown;
import static com.norvavel.music.fm.activity.Pages.started;
import static com.norvavel.music.fm.activity.Pages.tap;
import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** N3: song search from the home page's search bar, FM search from its 搜索选集 row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class SearchMusicTest {
    @After
    public void stopPlaying() {
        Pages.player.onDestroy();
    }

    // Types the query and presses the page's search button, just as a user would.
    private static void search(Activity page, String query) {
        ((TextView) page.findViewById(R.id.edt_search_music)).setText(query);
        page.findViewById(R.id.iv_search_btn).performClick();
    }

    @Test
    public void hotWordsResultsSuggestionsAndHistory() {
        Main main = Pages.main();
        main.getCurrentActivity().findViewById(R.id.rl_search).performClick();
        final SearchMusic page = next(SearchMusic.class);
        waitFor(() -> shown(page, "热门歌手") != null);
        // nothing typed: no search, a word to say so
        search(page, "");
        // Empty input shows a custom toast whose text sits in tv_show, and no search runs.
        assertEquals("请输入搜索内容", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_show))
                .getText().toString());
        // sv_search holds the hot words; it stays shown because nothing was searched.
        assertTrue(page.findViewById(R.id.sv_search).isShown());

        // a hot word searches at once; the songs it finds can be played
        tap(page, "陈默");
        waitFor(() -> shown(page, "远方") != null && shown(page, "无声") != null);
        tap(page, "远方");
        // Pages.started checks that the tap on the song launched PlayerPanel2.
        started(PlayerPanel2.class);

        // words that find nothing together: what one of them finds, and the name offered
        search(page, "旧街口 不存在");
        waitFor(() -> page.findViewById(R.id.rl_search_notice).isShown() && shown(page, "林小夏") != null);
        // tv_search1 holds the song found by one of the words alone.
        assertEquals("晴天的风", ((TextView) page.findViewById(R.id.tv_search1)).getText().toString());

        // back shows the words again, then closes; the next search page lists what was searched
        page.onBackPressed();
        assertTrue(page.findViewById(R.id.sv_search).isShown());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        main.getCurrentActivity().findViewById(R.id.rl_search).performClick();
        SearchMusic again = next(SearchMusic.class);
        assertNotNull(shown(again, "历史记录"));
        // The failed two-word query is kept in the history, word for word.
        assertNotNull(shown(again, "旧街口 不存在"));
    }

    @Test
    public void fmSearchFindsChartsAndPlaysOne() {
        Main main = Pages.main();
        // the home menu's last row, below the fold
        final ListView rows = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
        // The row at position 4 exists only once all five rows have loaded.
        waitFor(() -> rows.getCount() == 5);
        rows.performItemClick(null, 4, 4);
        final Search page = next(Search.class);
        waitFor(() -> shown(page, "热门歌手") != null);
        search(page, "雨天");
        waitFor(() -> shown(page, "雨天民谣") != null);
        assertNotNull(shown(page, "落雨的城、晴天的风"));
        // Once results show, the hot-word view is hidden.
        assertFalse(page.findViewById(R.id.sv_search).isShown());
        tap(page, "雨天民谣");
        Intent play = started(PlayerPanel2.class);
        // A chart is played as FM: the intent carries the flag and the chart's id as a string.
        assertTrue(play.getBooleanExtra("isFmPlay", false));
        assertEquals("7", play.getStringExtra("playFmID"));
    }
}
