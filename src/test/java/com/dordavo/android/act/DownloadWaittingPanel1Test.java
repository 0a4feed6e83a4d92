/*
 * Drives DownloadWaittingPanel1 as the download service would: it sends the total-size broadcast
 * and then the current-position broadcast, and runs the main looper so the panel's receivers
 * handle both. It then reads back the percentage the panel shows on its progress bar and on its
 * label.
 */
package com.dordavo.android.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.norvavel.music.fm.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadWaittingPanel1Test {
    /** The older download panel finds its views in dl_waitting_panel and shows the service's progress there. */
    @Test
    public void thePanelShowsTheProgressTheServiceReports() {
        DownloadWaittingPanel1 panel = Robolectric.setupActivity(DownloadWaittingPanel1.class);
        assertEquals("全部删除", ((Button) panel.findViewById(R.id.wdp_btn_delete_all_task)).getText().toString());

        // The total is 2048000 and the position 512000, so the panel should show 512000 * 100 /
        // 2048000 = 25 on both the bar and the label.
        panel.sendBroadcast(new Intent("com.ghli.player.downservice.srvtotalsize")
                .putExtra("com.ghli.player.downservice.paramcurtotalsize", 2048000L));
        panel.sendBroadcast(new Intent("com.ghli.player.downservice.srvcurposition")
                .putExtra("com.ghli.player.downservice.paramcurposition", 512000L));
        // Broadcasts are delivered through the main looper, so without idling it the panel would
        // not yet have handled either value and the bar would still be at its starting value.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(25, ((ProgressBar) panel.findViewById(R.id.wdp_pb_download_progress)).getProgress());
        assertEquals("(25%)", ((TextView) panel.findViewById(R.id.wdp_tv_download_progress)).getText().toString());
    }
}
