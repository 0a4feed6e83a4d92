/*
 * Drives PlayerService1 directly, with no activity, over the three songs of chart 12 loaded from
 * the server. setUp resets the shared state that playback reads before the service is set up:
 * ShareData.isListenNotWifi, and an active network faked as Wi-Fi. So each test's first song plays
 * without a question. waitFor advances the main looper by 100 ms of its clock and sleeps 20 ms of
 * real time per round, because playback moves on both. It fails after 15 s of real time.
 */
package com.norvavel.music.fm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.norvavel.music.fm.MediaHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.Interactive;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import musicserver.MusicServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** N4: what plays after a song ends, the mobile-data question, and what pauses and resumes playback. */
@RunWith(RobolectricTestRunner.class)
public class PlayerService1Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerService1 player;

    @After
    public void stopPlaying() {
        player.onDestroy();
    }

    @Before
    public void setUp() {
        MusicServer.ensureStarted();
        MediaHost.play();
        // Reset for every test, so mobile data has not yet been accepted and a mobile network
        // brings up the question.
        ShareData.isListenNotWifi = false;
        network(ConnectivityManager.TYPE_WIFI);
        player = Robolectric.setupService(PlayerService1.class);
        Fm chart = new Fm();
        chart.setId(12);
        // Harbor Lights, 落雨的城, 晴天的风
        player.setList(new Interactive(app).queryFmPlaylistNew(chart));
    }

    /**
     * Fakes a connected active network of the given type, read through ConnectivityManager.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The service's question whether to play on mobile data. */
    private Dialog question() {
        // Reads the service's private dialog field, which stays null until the service first asks.
        return ReflectionHelpers.getField(player, "notWifiDilog");
    }

    private String playing() {
        return player.getPlayingMusic() == null || !player.getMediaPlayer().isPlaying() ? null
                : player.getPlayingMusic().getMusicName();
    }

    @Test
    public void theModeDecidesWhatFollowsASong() {
        // Index 2 is the last of the three songs.
        player.setPlayingIndex(2);
        waitFor(() -> "晴天的风".equals(playing()));
        // list loop, the default: from the last song on to the first
        waitFor(() -> "Harbor Lights".equals(playing()));

        // single loop: the song again from its start when it ends, but a skip goes on
        player.setPlayMode(PlayerService1.PLAY_MODE_SINGLE_LOOP);
        // Waits until the song is past 3 s, then until the position drops back under 1 s, which
        // shows it restarted from its start.
        waitFor(() -> player.getCurrentPosition() > 3000);
        waitFor(() -> player.getCurrentPosition() >= 0 && player.getCurrentPosition() < 1000);
        assertEquals("Harbor Lights", playing());
        player.next(false);
        waitFor(() -> "落雨的城".equals(playing()));

        // order: playback ends after the last song
        player.setPlayMode(PlayerService1.PLAY_MODE_ORDER);
        player.setPlayingIndex(2);
        waitFor(() -> "晴天的风".equals(playing()));
        // In order mode, the index becomes -1 after the last song ends, and nothing plays.
        waitFor(() -> player.getPlayingIndex() == -1);
        assertNull(playing());

        // the mode outlives the service
        player.onDestroy();
        player = Robolectric.setupService(PlayerService1.class);
        assertEquals(PlayerService1.PLAY_MODE_ORDER, player.getPlayMode());
    }

    @Test
    public void onMobileDataTheUserIsAskedFirst() {
        network(ConnectivityManager.TYPE_MOBILE);
        player.setPlayingIndex(0);
        // The dialog field is null until the first question, so it is checked before isShowing.
        waitFor(() -> question() != null && question().isShowing());
        question().findViewById(R.id.tv_cancel).performClick();
        // Cancelling leaves the service paused with nothing playing.
        waitFor(() -> player.isPause());
        assertNull(playing());
        // the play button asks again, as nothing is loaded
        player.play();
        waitFor(() -> question().isShowing());
        question().findViewById(R.id.tv_cancel).performClick();

        player.setPlayingIndex(1);
        waitFor(() -> question().isShowing());
        question().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "落雨的城".equals(playing()));
        // asked once: the next song plays at once
        player.next(false);
        waitFor(() -> "晴天的风".equals(playing()));
        // Once accepted, mobile data is not asked about again for the next song.
        assertFalse(question().isShowing());
    }

    @Test
    public void aCallOrTheHeadsetPausesPlayback() {
        player.setPlayingIndex(0);
        waitFor(() -> "Harbor Lights".equals(playing()));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // A ringing call pauses at once, so no wait is needed; the call ending resumes the same
        // song.
        assertTrue(player.isPause());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals("Harbor Lights", playing());

        // A headset-plug broadcast with state 0, an unplug, pauses playback.
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        waitFor(() -> player.isPause());
        assertNull(playing());
    }
}
