/*
 * Checks the lists of the home page, the random-listen page and the recommended-FM page against
 * the server's data. Main is set up and its current activity is cast to Home2, and Older.rows
 * supplies each list view. The helper indexOf links the newest comment on home to a song in the
 * day's list.
 */
package com.dordavo.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.dordavo.android.Older;
import com.dordavo.android.po.EveryBodyListen;
import com.dordavo.android.po.EveryBodySay;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.UserInfo;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class,
        ActivityGroupHost.RealTabActivity.class, ActivityGroupHost.RealTabHost.class, ActivityGroupHost.RealTabSpec.class})
public class Home2Test {
    /** D2: home shows the day's songs, the newest comments and recommended users; random listen and recommended FM list theirs. */
    @Test
    public void homeRandomListenAndRecommendedFmShowTheServersLists() {
        MusicServer.ensureStarted();
        Older.fmService();
        // Main hosts its tabs through the ActivityGroupHost shadows named in @Config. Its first
        // current activity is cast to Home2, so this line fails if a different tab is current at
        // start.
        Home2 home = (Home2) Robolectric.setupActivity(Main.class).getCurrentActivity();
        ListView day = Older.rows(home.findViewById(R.id.dc_lv_music));
        assertEquals(5, day.getAdapter().getCount());
        EveryBodySay said = (EveryBodySay) Older.rows(home.findViewById(R.id.nc_lv_coments)).getAdapter().getItem(0);
        // The newest comment must be non-empty and must be about one of the day's songs, which
        // means its resource id as a string equals some row's track id.
        assertTrue(said.getContent().length() > 0 && indexOf(day, String.valueOf(said.getResourceId())) >= 0);
        assertEquals(10001, ((UserInfo) Older.rows(home.findViewById(R.id.cf_lv_friends)).getAdapter().getItem(0)).getUserId());

        RandomListen random = Robolectric.setupActivity(RandomListen.class);
        // RandomListen keeps its lists in items, and the list view of the first one must hold 5
        // songs.
        assertEquals(5, Older.rows(random.items[0].listView).getAdapter().getCount());

        RecommendFm stations = Robolectric.setupActivity(RecommendFm.class);
        Fm first = (Fm) Older.rows(stations.findViewById(R.id.lv_recommend_fm)).getAdapter().getItem(0);
        assertEquals(34190, first.getId());
        assertEquals("老鲍", first.getProducer().getUserNickName());
    }

    // Searches the adapter's rows in order for the first track id equal to id and returns that
    // row's index. It returns -1 when no row matches, which makes the assertion that calls it
    // fail.
    private static int indexOf(ListView songs, String id) {
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            if (((EveryBodyListen) songs.getAdapter().getItem(i)).getTrackID().equals(id)) return i;
        }
        return -1;
    }
}
