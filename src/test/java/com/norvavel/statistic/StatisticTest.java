/*
 * Checks that page views, events and quit records reach the local MusicServer's /statistic
 * endpoint. The tests drive the demo screen, Main's page jumps and the Statistic singleton
 * directly, then read the records back with field filters. records and awaitRecord are public so
 * that the push test reuses them. awaitRecord polls because the client posts in the background.
 */
package com.norvavel.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.Main;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import musicserver.MusicServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N18: page views and events reach the statistics server, from the demo screens and from Main's pages. */
@RunWith(RobolectricTestRunner.class)
public class StatisticTest {
    @Test
    public void openingAndLeavingAPagePostsAPageView() throws Exception {
        MusicServer.ensureStarted();
        // The page view is checked only after pause, since leaving the page is what posts it.
        MyProjectActivity demo = Robolectric.buildActivity(MyProjectActivity.class).setup().pause().get();
        JSONObject view = awaitRecord("type=page&pageName=helloPageName1");
        assertEquals("cd0001", view.getString("project"));
        assertEquals("uid=1&pid=2", view.getString("params"));
        assertEquals(MyProjectActivity.class.getName(), view.getString("page"));
        // Duration depends on timing, so only a non-negative value is required.
        assertTrue(view.getLong("duration") >= 0);
        demo.findViewById(R.id.btnCreateEVENT).performClick();
        assertEquals("fdsfasf", awaitRecord("type=event&eventId=helleoEvent1").getString("params"));
        demo.findViewById(R.id.btnStartFM).performClick();
        assertEquals(NextActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each page Main's jump opens is a page view with its name, extras and description; back ends it. */
    @Test
    public void pagesOpenedByMainAreReportedWhenLeft() throws Exception {
        MusicServer.ensureStarted();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // A nanoTime-based from value makes each filter below match only this run's records, not
        // ones already on the server.
        String from = "test" + System.nanoTime();
        Activity recent = open(main, 29, from);
        Activity cache = open(main, 27, "cache" + from);
        // The params field holds the text "from=...", so the filter carries it encoded as from%3D.
        // The page-29 record is posted when the jump to 27 leaves it.
        JSONObject first = awaitRecord("type=page&page=29&params=from%3D" + from); // ended by the jump to 27
        assertEquals("LastestMusicList", first.getString("pageName"));
        assertEquals("最近播放", first.getString("desc"));
        cache.onBackPressed();
        assertEquals("CacheMusicList", awaitRecord("type=page&page=27&params=from%3Dcache" + from).getString("pageName"));
        recent.onBackPressed(); // the page below was shown again with its extras
        // Back from the cache page shows page 29 again as a new view, and back from page 29 ends
        // it. Polling waits for that second record, then exactly two must exist, proving no
        // duplicate was posted.
        for (int i = 0; i < 100 && records("type=page&page=29&params=from%3D" + from).length() < 2; i++) Thread.sleep(50);
        assertEquals(2, records("type=page&page=29&params=from%3D" + from).length());
    }

    /**
     * Calls Main.jump, takes the intent Robolectric recorded for it, and builds and sets up the
     * activity class that intent names with that same intent. A class that is not an Activity
     * throws ClassCastException from asSubclass.
     */
    private static Activity open(Main main, int code, String from) throws Exception {
        main.jump(code, new Intent().putExtra("from", from));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class),
                page).setup().get();
    }

    @Test
    public void quitEndsThePagesStillOpen() throws Exception {
        MusicServer.ensureStarted();
        Statistic statistic = Statistic.getInstance(RuntimeEnvironment.getApplication());
        // Starts page 7 named openAtQuit and leaves it open, so only quit can end it.
        statistic.startPage(7, "liushengji", "openAtQuit", "", "", "");
        statistic.endPage(8); // a page never started: nothing to end
        statistic.quit();
        assertEquals("7", awaitRecord("type=page&pageName=openAtQuit").getString("page"));
        awaitRecord("type=quit");
        // Checked after the quit record has arrived, so no record for page 8 is expected at any
        // point.
        assertEquals(0, records("type=page&page=8").length());
    }

    /**
     * Returns every record matching the filter. The filter is a raw query string, so callers must
     * encode its values.
     */
    public static JSONArray records(String filter) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8637/statistic?" + filter).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("list");
        }
    }

    /** The first record matching filter, waiting for the client's background post. */
    public static JSONObject awaitRecord(String filter) throws Exception {
        // Up to 100 tries 50 ms apart, about five seconds. It returns the first match, element 0,
        // and otherwise throws an AssertionError naming the filter.
        for (int i = 0; i < 100; i++) {
            JSONArray list = records(filter);
            if (list.length() > 0) return list.getJSONObject(0);
            Thread.sleep(50);
        }
        throw new AssertionError("no statistic record " + filter);
    }
}
