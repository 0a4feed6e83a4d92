/*
 * Runs DownloadService against the server with Wi-Fi and mounted external storage. It queues song
 * 1002 through PlayListBusiness and waits for notification 19. The completed panel is opened with
 * that notification's intent, and the test checks the panel's summary, the lyric's first line, the
 * song's state in DBHelper and the wake lock, then deletes the three files written.
 */
package com.dordavo.android.views.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.TextView;
import com.dordavo.android.Older;
import com.dordavo.android.business.download.DownloadService;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.DBHelper;
import com.norvavel.music.fm.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadCompletedPanelTest {
    /** D7: a song put on the download list comes down with its lyric and icon; the completed panel sums them up. */
    @Test
    public void aSongItsLyricAndIconDownloadAndTheCompletedPanelCountsThem() throws Exception {
        MusicServer.ensureStarted();
        Older.onWifi();
        // External storage is reported as mounted so that the service has somewhere to write the
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(DownloadService.class);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PlayListBusiness.addToDownloadList(app, "1002");
        // The test waits for notification 19 and then checks the song, lyric and icon files,
        // rather than waiting for each file in turn.
        Older.until(() -> shadowOf(notices).getNotification(19) != null);
        Notification done = shadowOf(notices).getNotification(19);
        // Built from the notification's saved intent, the panel receives the same extras that
        // tapping the notification would give it.
        DownloadCompletedPanel panel = Robolectric.buildActivity(DownloadCompletedPanel.class,
                shadowOf(done.contentIntent).getSavedIntent()).setup().get();
        // The summary must count three files, the mp3, the lrc and the png, all of them
        // successful.
        assertEquals("总计3个文件:3成功,0失败,0放弃", ((TextView) panel.findViewById(R.id.cdp_tv_completed)).getText().toString());
        File lyric = new File(DownloadService.LRC_PATH + "落雨的城-林小夏.lrc");
        // Only the lyric's first line is checked. The file is named title-singer.lrc and lives
        // under LRC_PATH.
        assertEquals("[00:00.00]落雨的城", new String(Files.readAllBytes(lyric.toPath()), StandardCharsets.UTF_8).split("\n")[0]);
        MusicPO stored = DBHelper.getInstance(app).queryMusicById("1002");
        // The database must hold 2 as this song's download state once the download has finished.
        assertEquals("stored as downloaded", 2, stored.getDownState());
        // The latest wake lock must exist and must no longer be held, so the CPU was kept awake
        // for the download and released afterwards.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull("the download kept the CPU awake", lock);
        assertFalse("and let it sleep again", lock.isHeld());
        // Deleting the files keeps a later run from finding them already on disk. Files.delete
        // throws if a file is missing, so this also checks that each one was written.
        for (String file : new String[] {DownloadService.MP3_PATH + "落雨的城-林小夏.mp3", lyric.getPath(),
                DownloadService.ALBUM_THUMB_NAIL_PATH + "落雨的城-林小夏.png"}) {
            Files.delete(new File(file).toPath());
        }
    }
}
