/*
 * Walks from Main's home list into the topic, collection and song pages, and opens a song list
 * directly by its id. homeMenu waits for five rows before positions 3 or 2 are clicked. Each
 * following page comes from next(). FmMusicList is built from the very intent that the collection
 * tap started, so its fm extra is checked first. The @After destroys the shared player, since the
 * first test taps a song.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.next;
import static com.norvavel.music.fm.activity.Pages.shown;
import static com.norvavel.music.fm.activity.Pages.started;
import static com.norvavel.music.fm.activity.Pages.tap;
import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.Fm;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** N5: the topics, a topic's collections, a collection's songs; 精选集; a list opened by its id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class FmMusicListTest {
    @After
    public void stopPlaying() {
        // Destroys the player after each test, so no playback carries over into the next one.
        Pages.player.onDestroy();
    }

    private static ListView homeMenu(Main main) {
        final ListView rows = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
        // Rows load asynchronously, so clicking before all five are present could target a
        // position that does not exist yet.
        waitFor(() -> rows.getCount() == 5);
        return rows;
    }

    @Test
    public void aTopicsCollectionListsItsSongs() {
        Main main = Pages.main();
        // No row view is passed; the position and the id are both 3.
        homeMenu(main).performItemClick(null, 3, 3);
        final TopicMusicItem topics = next(TopicMusicItem.class);
        tap(topics, "精选集");   // the collections of the home row's 精选集
        final NewFmItem featured = next(NewFmItem.class);
        waitFor(() -> shown(featured, "深夜摇滚") != null && shown(featured, "英文小调") != null);
        tap(topics, "民谣");
        final NewFmItem sets = next(NewFmItem.class);
        tap(sets, "雨天民谣");
        Intent open = started(FmMusicList.class);
        // The tapped collection must carry the Fm with id 7 in its fm extra.
        assertEquals(7, ((Fm) open.getSerializableExtra("fm")).getId());
        final FmMusicList songs = Robolectric.buildActivity(FmMusicList.class, open).setup().get();
        waitFor(() -> shown(songs, "落雨的城") != null && shown(songs, "晴天的风") != null);
        assertNotNull(shown(songs, "适合下雨天听的民谣"));
        String head = ((TextView) songs.findViewById(R.id.rl_listview).findViewById(R.id.tv_title)).getText().toString();
        // The header must read 共2首, then spaces, 由, one word without spaces, and 精选, so the
        // curator's name is left open; head also serves as the failure message.
        assertTrue(head, head.matches("共2首 +由 \\S+ 精选"));
        tap(songs, "落雨的城");
        // Only the start of PlayerPanel2 is checked; that page is not built.
        started(PlayerPanel2.class);
    }

    @Test
    public void featuredCollectionsAndAListById() {
        Main main = Pages.main();
        homeMenu(main).performItemClick(null, 2, 2);
        final NewFmItem featured = next(NewFmItem.class);
        waitFor(() -> shown(featured, "深夜摇滚") != null && shown(featured, "英文小调") != null);

        // The id goes in under fmId as the string "8", not as a number.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), FmMusicListById.class).putExtra("fmId", "8");
        final FmMusicListById list = Robolectric.buildActivity(FmMusicListById.class, byId).setup().get();
        waitFor(() -> shown(list, "无声") != null && shown(list, "远方") != null);
        // The title must be 深夜摇滚, the name that the featured list also shows.
        assertEquals("深夜摇滚", ((TextView) list.findViewById(R.id.rl_top).findViewById(R.id.tv_title)).getText().toString());
    }
}
