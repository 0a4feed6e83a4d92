/*
 * Sends the boot-completed broadcast straight to BootReceiver and checks which service it starts.
 * It then runs FMService and waits until it posts notification 1. That notification's pending
 * intent must open Loading, and notification 2 must stay empty, so only a single message is shown.
 */
package com.dordavo.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.dordavo.android.Older;
import com.dordavo.android.business.player.FMService;
import com.dordavo.android.views.common.Loading;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    /** D9: the boot starts FMService, which fetches the system messages and shows the one in its display window as a notification that opens Loading. */
    @Test
    public void bootStartsFmServiceWhichNotifiesTheCurrentMessage() {
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly. Robolectric only records a started service without running
        // it, which is why FMService is brought up separately below.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(FMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Older.fmService();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted only after the messages have been fetched, so the test polls
        // until it appears.
        Older.until(() -> shadowOf(notices).getNotification(1) != null);
        Notification shown = shadowOf(notices).getNotification(1);
        assertEquals(Loading.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(shadowOf(notices).getNotification(2));
    }
}
