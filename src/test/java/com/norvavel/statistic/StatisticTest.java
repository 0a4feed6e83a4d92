package com.norvavel.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** N18: page views and events reach the statistics server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticTest {
    @Test
    public void openingAndLeavingAPagePostsAPageView() throws Exception {
        MusicServer.ensureStarted();
        Robolectric.buildActivity(MyProjectActivity.class).setup().pause();
        JSONObject view = awaitRecord("type=page&pageName=helloPageName1");
        assertEquals("cd0001", view.getString("project"));
        assertEquals("uid=1&pid=2", view.getString("params"));
        assertEquals(MyProjectActivity.class.getName(), view.getString("page"));
        assertTrue(view.getLong("duration") >= 0);
    }

    @Test
    public void quitEndsThePagesStillOpen() throws Exception {
        MusicServer.ensureStarted();
        Statistic statistic = Statistic.getInstance(RuntimeEnvironment.getApplication());
        statistic.startPage(7, "liushengji", "openAtQuit", "", "", "");
        statistic.endPage(8); // a page never started: nothing to end
        statistic.quit();
        assertEquals("7", awaitRecord("type=page&pageName=openAtQuit").getString("page"));
        awaitRecord("type=quit");
        assertEquals(0, records("type=page&page=8").length());
    }

    public static JSONArray records(String filter) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8637/statistic?" + filter).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("list");
        }
    }

    /** The first record matching filter, waiting for the client's background post. */
    public static JSONObject awaitRecord(String filter) throws Exception {
        for (int i = 0; i < 100; i++) {
            JSONArray list = records(filter);
            if (list.length() > 0) return list.getJSONObject(0);
            Thread.sleep(50);
        }
        throw new AssertionError("no statistic record " + filter);
    }
}
