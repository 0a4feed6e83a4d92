/*
 * Checks the push path end to end. It queues a message on the local MusicServer through
 * /push/send, presses the test screen's button, and takes the service intent that the press
 * started. It then runs TomPushMsgService under Robolectric and polls the notification shadow
 * until the message's notification appears. Firing that notification's content intent must open
 * the page named in pageinfo with pageparam as an extra. The click must also reach both the
 * statistics records and the server's /push/clicks list. The polling is needed because the service
 * and the clients do their work in the background.
 */
package com.norvavel.pushmsg.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.norvavel.music.fm.R;
import com.norvavel.statistic.NextActivity;
import com.norvavel.statistic.StatisticTest;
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
import org.robolectric.android.controller.ServiceController;

/** N17: the push service shows each pulled message; a click does what the message says. */
@RunWith(RobolectricTestRunner.class)
public class TomPushMsgServiceTest {
    @Test
    public void aPulledMessageShowsANotificationWhoseClickOpensItsPage() throws Exception {
        MusicServer.ensureStarted();
        // The id the server returns for the queued message is also the notification id and the
        // number in the click's msgUid.
        int id = get("/push/send?type=1&title=Hello&content=World&pageparam=42&gid=g7&partnerid=fm&pageinfo="
                + NextActivity.class.getName()).getJSONObject("data").getInt("id");

        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(TomPushMsgTestActivity.class).findViewById(R.id.btnCreateEVENT).performClick();
        // The first started service is LogService, so it is discarded. The next call then yields
        // the push service's intent.
        shadowOf(app).getNextStartedService(); // LogService, started when the test screen opens
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TomPushMsgService.class.getName(), start.getComponent().getClassName());
        ServiceController<TomPushMsgService> service =
                Robolectric.buildService(TomPushMsgService.class, start).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Polls up to 100 times, sleeping 50 ms after each miss, so about five seconds in total
        // before the assertion fails.
        for (int i = 0; i < 100 && shown == null; i++, Thread.sleep(50)) shown = shadowOf(nm).getNotification(id);
        assertNotNull("no notification for the pulled message", shown);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));

        // send only posts the pending intent. Idling the main looper runs it, so the started
        // activity is recorded before it is read.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NextActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("tompushmsgpageparam"));

        // The expected params string is URL-encoded because the filter travels as a query string.
        // awaitRecord fails after about five seconds if no record matches.
        StatisticTest.awaitRecord("project=TomPush&eventId=push_click&params="
                + java.net.URLEncoder.encode("p=fm&g=g7&q=&v=2014052615&id=" + id, "UTF-8"));
        JSONObject click = null;
        // Re-reads the whole click list on each try and scans every entry, keeping the last one
        // whose msgUid is "m" plus the message id.
        for (int i = 0; i < 100 && click == null; i++, Thread.sleep(50)) {
            JSONArray clicks = get("/push/clicks").getJSONObject("data").getJSONArray("list");
            for (int j = 0; j < clicks.length(); j++) {
                if (clicks.getJSONObject(j).getString("msgUid").equals("m" + id)) click = clicks.getJSONObject(j);
            }
        }
        assertNotNull("no click callback for the message", click);
        assertEquals("1", click.getString("type"));
        // Ends the service's lifecycle. An assertion that fails earlier skips this call.
        service.destroy();
    }

    /**
     * Reads the whole response from the server on port 8637 as UTF-8 JSON. Network and JSON errors
     * propagate and fail the test.
     */
    private static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8637" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
