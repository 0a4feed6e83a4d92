/*
 * Builds Main against the local music server and checks the home page it opens first: the menu
 * list's rows, the pager of recommended collections, and the page each tap starts. idleUntil,
 * which other tests also call, pumps the main looper while the background loads reach the server.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.Interactive;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** N2: the home tab, as Main opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class NewMainTest {
    // The application whose shadow records the activities the taps start.
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper and lets the background tasks reach the server until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms of looper time each; when the condition never holds it
        // returns without failing and leaves the report to the caller's asserts.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the background threads time, since idleFor only advances the
            // looper's clock.
            Thread.sleep(20);
        }
    }

    @Test
    public void homeShowsTheServersMenuAndRecommendationsAndOpensThem() throws Exception {
        MusicServer.ensureStarted();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Activity home = main.getCurrentActivity();
        assertEquals(NewMain.class, home.getClass());
        ListView menu = home.findViewById(R.id.lv);
        ViewPager pager = home.findViewById(R.id.myfolder_viewpager);
        // Waits for the pager's first page and all four menu rows with the server's text, so the
        // asserts never read placeholder rows.
        idleUntil(() -> pager.getChildCount() > 0 && menu.getChildCount() == 4
                && "陈默新专辑《黑白》".equals(text(menu.getChildAt(1), R.id.tv_description)));
        assertEquals("新歌首发", text(menu.getChildAt(1), R.id.tv_title));

        // the recommended collections, four to a page: the first opens its song list
        GridView page = (GridView) pager.getChildAt(0);
        // Each page of the pager holds four collections.
        assertEquals(4, page.getCount());
        page.getChildAt(0).findViewById(R.id.iv_fm_icon).performClick();
        Intent songs = shadowOf(app).getNextStartedActivity();
        assertEquals(FmMusicList.class.getName(), songs.getComponent().getClassName());
        // The id in the Fm sent by the tap must match the server's first recommended item.
        String first = new Interactive(app).getHomeItems("android_fm_menu_index2_rec").get(0).getFolderID();
        assertEquals(first, String.valueOf(((Fm) songs.getSerializableExtra("fm")).getId()));

        // the charts entry opens the charts it names
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent charts = shadowOf(app).getNextStartedActivity();
        assertEquals(NewFmItem.class.getName(), charts.getComponent().getClassName());
        assertEquals("34190,12,15,16", charts.getStringExtra("value"));
        // The jump is also recorded in Main's index list, whose last entry must be 38 after the
        // tap.
        assertEquals(Integer.valueOf(38), main.getIndexs().get(main.getIndexs().size() - 1));
    }

    // The text of the child view with that id in a row.
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
