/*
 * Drives the hall (Main) against a local music server under Robolectric, following the music box's
 * three ways to songs: a top list, a search and a singer index letter. showTop and
 * onSearchRequested both select the musicbox tab and then one of its inner tabs, so each inner
 * page is fetched through two local activity managers, the hall's and the box's. Pages opened from
 * a row are read back through Older.page(main). Songs are checked through the adapters' MusicPO
 * items rather than through drawn text.
 */
package com.dordavo.android.act;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.EditText;
import android.widget.ListView;
import com.dordavo.android.Older;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.dordavo.android.po.ComUserListItem;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ActivityGroupHost shadow classes are installed for the tab activities, activity groups, tab
 * host and tab specs that Main and the music box build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class,
        ActivityGroupHost.RealTabActivity.class, ActivityGroupHost.RealTabHost.class, ActivityGroupHost.RealTabSpec.class})
public class MusicBox1Test {
    /** D3: the music box's top lists open their songs; its search finds songs; its index letters list singers, who list their songs. */
    @Test
    public void topListsSearchAndSingersShowTheServersSongs() {
        // The server is started before any page is built, as every list checked below carries the
        // server's songs.
        MusicServer.ensureStarted();
        Main main = Robolectric.setupActivity(Main.class);
        main.showTop();
        // showTop has already made the box the current tab and selected its top tab, so the box's
        // own manager holds the top page under that tag.
        TabActivity box = (TabActivity) main.getLocalActivityManager().getActivity("musicbox");
        ListView tops = Older.rows(box.getLocalActivityManager().getActivity("top").findViewById(R.id.tp_lv_tops));
        // A click on the first top list opens its songs on the page that Older.page returns for
        // the hall.
        tops.performItemClick(null, 0, 0);
        assertEquals("1003", song(Older.page(main).findViewById(R.id.mb_lv_musiclist), 0).getMusicId());
        // a song's options add it to a bill: 加入我的最爱 puts it in the favourites
        Older.rows(Older.page(main).findViewById(R.id.mb_lv_musiclist)).getChildAt(0).findViewById(R.id.ma_ib_ops).performClick();
        // The options dialog is the latest one Robolectric recorded, and its entry is found by its
        // label.
        Older.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入我的最爱").performClick();
        // The favourite is awaited with Older.until rather than checked at once.
        Older.until(() -> PlayListBusiness.getMusicIdsByBillId(main, PlayListBusiness.BILL_TYPE_LOVE).contains("1003"));

        // Search goes through the hall, which switches back to the music box and its search tab.
        main.onSearchRequested();
        Activity search = box.getLocalActivityManager().getActivity("search");
        ((EditText) search.findViewById(R.id.mb_et_search_input)).setText("晴天");
        search.findViewById(R.id.mb_btn_search).performClick();
        assertEquals("晴天的风", song(search.findViewById(R.id.mb_lv_search), 0).getMusicName());

        // The singer index is selected on the box's own tab host, since the hall offers no
        // shortcut to it.
        box.getTabHost().setCurrentTabByTag("singer");
        Activity index = box.getLocalActivityManager().getActivity("singer");
        // Tapping the letter C opens a tabbed singers page whose all tab lists that letter's
        // singers, 陈默 first.
        Older.withText(index.getWindow().getDecorView(), "C").performClick();
        TabActivity singers = (TabActivity) Older.page(main);
        ListView all = Older.rows(singers.getLocalActivityManager().getActivity("all").findViewById(R.id.lv_singers));
        assertEquals("陈默", ((ComUserListItem) all.getAdapter().getItem(0)).getUserName());
        // The first singer's songs come back in the server's order: 无声, then 远方.
        all.performItemClick(null, 0, 0);
        ListView songs = Older.page(main).findViewById(R.id.mb_lv_musiclist);
        assertEquals("无声", song(songs, 0).getMusicName());
        assertEquals("远方", song(songs, 1).getMusicName());
    }

    // Reads the row's data item from the adapter of the list that Older.rows gives, so the check
    // does not depend on the row being drawn.
    private static MusicPO song(ListView list, int row) {
        return (MusicPO) Older.rows(list).getAdapter().getItem(row);
    }
}
