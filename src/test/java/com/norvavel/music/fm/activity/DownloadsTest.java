/*
 * Drives the app through the Phone helpers the way a user would: it opens the library tab and the
 * first chart, opens a song's more menu, picks 下载 and confirms the non-wifi dialog. It then polls
 * the download database until that song is stored as completed and checks that its file has bytes.
 * Last, it checks that the page opened by jump code 27 lists the song and that the library's row 3
 * page counts one folder and one song. The @After step clears downloads, so each test starts with
 * none stored.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Phone.dialog;
import static com.norvavel.music.fm.activity.Phone.next;
import static com.norvavel.music.fm.activity.Phone.row;
import static com.norvavel.music.fm.activity.Phone.screen;
import static com.norvavel.music.fm.activity.Phone.tapRow;
import static com.norvavel.music.fm.activity.Phone.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.MusicPO;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** N9: a song of a chart is downloaded from its menu, and the cache and local lists show it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class DownloadsTest {

    @After
    public void clearDownloads() {
        // Runs even when the test fails, so the next test does not start with this song among the
        // cached ones.
        Phone.clearDownloads();
    }

    @Test
    public void aDownloadedSongIsCachedAndListed() throws Exception {
        Main main = Phone.main();
        Activity lib = Phone.tab(main, 4);
        tapRow((ListView) view(screen(lib), "lv"), 0);
        Activity chart = next();
        View first = Phone.songRow(chart);
        String song = ((TextView) view(first, "tv_name")).getText().toString();
        view(first, "rl_more").performClick();
        Phone.idle(500);
        ListView menu = view(screen(dialog()), "listview");
        tapRow(menu, row(menu, "下载"));
        view(screen(dialog()), "btn_continue").performClick();   // not on wifi: the user goes on
        // the download starts; the list's observers, which share its song, run meanwhile as on a phone
        final MusicPO[] done = {null};
        Pages.waitFor(() -> {
            List<MusicPO> cached = DBUtils.getCacheMusics(Phone.app);   // null while none is stored
            for (int i = 0; cached != null && i < cached.size(); i++) {
                // Because of the state check, the wait ends only once the row is marked completed,
                // not as soon as a row with the name appears.
                if (song.equals(cached.get(i).getMusicName()) && cached.get(i).getState() == MusicPO.STATE_COMPLETED) {
                    done[0] = cached.get(i);
                }
            }
            return done[0] != null;
        });
        assertTrue(new File(done[0].getMp3Path()).length() > 0);
        Phone.idle(500);
        chart.onBackPressed();

        main.jump(27, new Intent());
        // The returned index is ignored; the call is there to find the song's row in the list of
        // that page.
        row((ListView) view(screen(next()), "lv"), song);
        tapRow((ListView) view(screen(lib), "lv"), 3);
        // The expected text pins one folder and one song, so the single download must be the only
        // local song at this point.
        assertEquals("共 1 个文件夹，1 首歌", ((TextView) view(screen(next()), "tv_count")).getText().toString());
    }
}
