/*
 * Drives the app from the home page to a chart song and checks the player panel, the
 * PlayerService1 behind it, and the way back out. playFromChart is the shared entry for every
 * test. It logs out, opens Main through Pages, and taps through the chart list and the song list.
 * It then builds PlayerPanel2 from the intent the last tap started and waits until the service
 * really plays the song. It fills the fields player, shownPanel, main, charts and songs that the
 * tests go on to use. Server loads and playback finish asynchronously, so each such step is
 * followed by waitFor.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.next;
import static com.norvavel.music.fm.activity.Pages.shown;
import static com.norvavel.music.fm.activity.Pages.started;
import static com.norvavel.music.fm.activity.Pages.tap;
import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.util.Interactive;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/** N4: a chart's song plays from the server, with its lyric, play list, notification and the media keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class PlayerPanel2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerService1 player;
    // Kept so tests can hand the same panel a new intent, as its launch mode would, and drive its
    // lifecycle by hand.
    private ActivityController<PlayerPanel2> shownPanel;
    private Main main;
    private NewFmItem charts;
    private FmMusicList songs;

    // Runs after every test and relies on playFromChart having set player, so the service and its
    // media player stop before the next test.
    @After
    public void stopPlaying() {
        player.onDestroy();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // A song counts only while the media player is actually playing. A paused or still-loading
    // song gives null, so waitFor on this waits for real playback.
    private String playing() {
        return player.getPlayingMusic() == null || !player.getMediaPlayer().isPlaying() ? null
                : player.getPlayingMusic().getMusicName();
    }

    /** Home, 音乐排行榜, 新歌速递, a tap on 晴天的风: the player opens and plays it. */
    private PlayerPanel2 playFromChart() {
        LoginBusiness.logout(app); // a new user: the list page below is his super chart, not that of one logged in before
        main = Pages.main();
        Pages.onWifi();
        player = Pages.player;
        tap(main.getCurrentActivity(), "音乐排行榜");
        charts = next(NewFmItem.class);
        waitFor(() -> shown(charts, "新歌速递") != null);
        tap(charts, "新歌速递");
        songs = next(FmMusicList.class);
        waitFor(() -> shown(songs, "晴天的风") != null);
        tap(songs, "晴天的风");
        // The intent that Pages.started reports for the tap is used to build the panel; setup
        // takes it through create, start and resume.
        shownPanel = Robolectric.buildActivity(PlayerPanel2.class, started(PlayerPanel2.class)).setup();
        PlayerPanel2 panel = shownPanel.get();
        // The panel exists before the song plays, so waiting here makes every test begin from a
        // playing song.
        waitFor(() -> "晴天的风".equals(playing()));
        return panel;
    }

    @Test
    public void aChartSongPlaysWithItsLyricListAndNotification() throws Exception {
        final PlayerPanel2 panel = playFromChart();
        String mp3 = new Interactive(app).queryMediaPath("1001").getMp3Url();
        // The media player must be fed the very mp3 URL the server gives for song 1001. It is
        // wrapped with DataSource because the shadow keeps its source in that form.
        assertEquals(DataSource.toDataSource(mp3), shadowOf(player.getMediaPlayer()).getDataSource());
        waitFor(() -> "晴天的风".equals(text(panel.getWindow().getDecorView(), R.id.tv_title)) && shown(panel, "林小夏") != null);

        // the cover gives way to the lyric, fetched from the server and kept
        panel.findViewById(R.id.ll_content).performClick();
        waitFor(() -> shown(panel, "吹过旧街口") != null);
        // The fetched lyric is also saved under LRC_ROOT_PATH, named after the song's id.
        assertTrue(new File(ShareData.LRC_ROOT_PATH + "1001.lrc").exists());

        // the play list: the chart's songs, the page beside the player
        final ViewPager pager = (ViewPager) panel.findViewById(R.id.vPager);
        // The adapter reaches two pages once the list is loaded; page 1 is the play list, and page
        // 0 returns to the player.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        waitFor(() -> shown(panel, "Harbor Lights") != null && shown(panel, "落雨的城") != null);
        pager.setCurrentItem(0);

        // started by the panel, the service shows the song in its notification; pause there
        player.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        panel.findViewById(R.id.pp_ib_play_pause).performClick();
        waitFor(() -> player.isPause());
        Notification notification = shadowOf(player).getLastForegroundNotification();
        // contentView holds RemoteViews; apply inflates them into real views, so their texts can
        // be read and their buttons clicked.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("晴天的风", text(shown, R.id.tv_song_title));
        assertEquals("林小夏", text(shown, R.id.tv_author));
        notification.contentView.reapply(app, shown);
        // The notification's play button resumes the song paused from the panel just above.
        shown.findViewById(R.id.ibtn_play).performClick();
        waitFor(() -> "晴天的风".equals(playing()));

        // next wraps to the chart's first song; the headset's key plays the one after it
        panel.findViewById(R.id.pp_ib_next).performClick();
        waitFor(() -> "Harbor Lights".equals(playing()));
        // A media-button broadcast with a next key on key-up, as a headset sends it; the song must
        // move on one more.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        waitFor(() -> "落雨的城".equals(playing()));
        assertNotNull(shown(panel, "落雨的城"));

        // the player's list page, a song there: the one player comes back with it (its launch mode)
        panel.findViewById(R.id.iv_come).performClick();
        tap(next(FmMusicList.class), "晴天的风");
        Intent again = started(PlayerPanel2.class);
        // The manifest declares the panel singleTask, so a real system would deliver this intent
        // to the running panel. Robolectric does not do that, so newIntent below hands it over to
        // the same controller.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        shownPanel.newIntent(again);
        // The old panel instance must show the new song, which shows the intent reached it and no
        // second panel was made.
        waitFor(() -> "晴天的风".equals(playing()) && shown(panel, "晴天的风") != null);
    }

    /** The chart found again by 搜索选集 and played from there: its list keeps the chart's banner, not a producer's header. */
    @Test
    public void aChartPlayedAgainFromTheFmSearchKeepsItsBanner() {
        final PlayerPanel2 panel = playFromChart();
        // The banner view exists only once the play list page has loaded.
        waitFor(() -> panel.findViewById(R.id.iv_fm_top_bg) != null);
        ((ViewPager) panel.findViewById(R.id.vPager)).setCurrentItem(1);
        // This exact view object is kept; a different object later shows the list was rebuilt for
        // the second play.
        final View banner = panel.findViewById(R.id.iv_fm_top_bg);

        // the home menu's last row, 搜索选集; the chart found there plays in the same player
        ((ListView) main.getCurrentActivity().findViewById(R.id.lv)).performItemClick(null, 4, 4);
        Search search = next(Search.class);
        ((TextView) search.findViewById(R.id.edt_search_music)).setText("速递");
        search.findViewById(R.id.iv_search_btn).performClick();
        tap(search, "新歌速递");
        // The search tap starts the panel again; the intent goes to the running panel, as in the
        // first test.
        shownPanel.newIntent(started(PlayerPanel2.class));
        // The rebuilt list starts from the chart's first song and has put in a new banner view.
        waitFor(() -> "Harbor Lights".equals(playing()) && panel.findViewById(R.id.iv_fm_top_bg) != banner);
        assertNotNull(panel.findViewById(R.id.iv_fm_top_bg));
        // The producer's header text is absent, so the list shows the chart's banner rather than
        // that header.
        assertNull(shown(panel, "由 老鲍 精选"));
    }

    /** Back from the player to the home tab, back again, 后台播放: the hall goes to the background, not away, and the song plays on. */
    @Test
    public void playInTheBackgroundLeavesTheHallAndTheSongPlaying() {
        playFromChart().onBackPressed();
        // Back alone does not end the activity under Robolectric, so the controller is taken
        // through pause, stop and destroy. The song must outlive the panel.
        shownPanel.pause().stop().destroy();
        songs.onBackPressed();
        charts.onBackPressed();
        main.getCurrentActivity().onBackPressed();
        // Back on the home tab shows a dialog, and its tv_hide view is the 后台播放 choice.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_hide));
        // Runs what the dialog posted to the main looper, so the task move has happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShadowActivity) Shadow.extract(main)).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        assertEquals("晴天的风", playing());
    }
}
