/*
 * Drives the chart pages from the app's main screen. Each test gets the main activity from Pages
 * and logs in or starts playback. It then moves between pages with the tap and next helpers and
 * waits with waitFor for server-loaded text before asserting. The player in Pages is shared across
 * tests, so the @After hook destroys it; the two shadows let pages hosted in Main's activity
 * groups read their real parent.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.next;
import static com.norvavel.music.fm.activity.Pages.shown;
import static com.norvavel.music.fm.activity.Pages.started;
import static com.norvavel.music.fm.activity.Pages.tap;
import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.Interactive;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** N6: the charts, my super chart and its choice of charts, the heat-wave vote, new singles, the latest played. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class ChartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopPlaying() {
        Pages.player.onDestroy();
    }

    @Test
    public void chartsAndMySuperChartOfChosenCharts() {
        Main main = Pages.main();
        LoginBusiness.loginServer(app, "carol", "carol789");
        // Three charts are chosen up front, which the choice page later reports as 已选择3个榜单.
        new Interactive(app).setMySuperSet("12,15,16");
        tap(main.getCurrentActivity(), "音乐排行榜");
        final NewFmItem charts = next(NewFmItem.class);
        waitFor(() -> shown(charts, "欧美流行榜") != null);
        // my super chart is not one of the charts listed
        assertNotNull(shown(charts, "华语金曲榜"));
        assertNull(shown(charts, "我的超集榜"));

        // 我的 → 我的超集榜: the songs of the charts chosen, then only those of 欧美流行榜
        main.SetbarClickEvent(4);
        tap(main.getCurrentActivity(), "我的超集榜");
        final FmMusicList hot = next(FmMusicList.class);
        waitFor(() -> shown(hot, "远方") != null);
        hot.findViewById(R.id.iv_setting).performClick();
        // Robolectric records a start for result without launching it, so the test builds the page
        // from that intent.
        Intent choose = shadowOf(app).getNextStartedActivityForResult().intent;
        final MyHotSongGridList grid = Robolectric.buildActivity(MyHotSongGridList.class, choose).setup().get();
        waitFor(() -> shown(grid, "已选择3个榜单") != null);
        ViewGroup cells = (ViewGroup) grid.findViewById(R.id.grid_my_new_song);
        // Tapping the first two cells drops two choices, leaving one of the three; the final loop
        // expects that one to be id 16.
        cells.getChildAt(0).findViewById(R.id.iv_click).performClick();
        cells.getChildAt(1).findViewById(R.id.iv_click).performClick();
        assertNotNull(shown(grid, "已选择1个榜单"));
        grid.onBackPressed();
        // Back sets the grid's result, and receiveResult delivers it to the list as the framework
        // would on return.
        shadowOf(hot).receiveResult(choose, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // The list reloads with only the remaining chart's songs.
        waitFor(() -> shown(hot, "Harbor Lights") != null && shown(hot, "远方") == null);
        for (Fm fm : new Interactive(app).getSubscribeSuperSet()) {
            // Each chart's subscribed flag must equal id == 16, with the chart's name as the
            // failure message.
            assertEquals(fm.getName(), fm.getId() == 16, fm.isSubscription());
        }
    }

    @Test
    public void theHeatWaveBannerListsTheVoteAndVotesBySms() {
        Main main = Pages.main();
        LoginBusiness.loginServer(app, "carol", "carol789");
        main.SetbarClickEvent(4);
        final View ad = main.getCurrentActivity().findViewById(R.id.rl_my_top);
        // The banner fills from the server, so the wait ends once it holds at least one page.
        waitFor(() -> ad.findViewById(R.id.vPager) != null && ((ViewGroup) ad.findViewById(R.id.vPager)).getChildCount() > 0);
        ViewPager banner = (ViewPager) ad.findViewById(R.id.vPager);
        banner.setCurrentItem(3);
        banner.getChildAt(0).performClick();
        final HeatWaveMusic vote = next(HeatWaveMusic.class);
        waitFor(() -> shown(vote, "夏日金曲投票") != null && shown(vote, "无声") != null);
        assertNotNull(shown(vote, "晴天的风"));

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM and a subscriber id are set before voting; the vote is then checked through
        // the SMS the app sends.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSubscriberId("460001234567890");
        // The button gets its listener only once the vote page has loaded, so an earlier click
        // would do nothing.
        waitFor(() -> vote.findViewById(R.id.iv_btn_votes).hasOnClickListeners());
        vote.findViewById(R.id.iv_btn_votes).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message may go out after the click returns, so its parameters are polled.
        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Destination and body must match exactly.
        assertEquals("10658001", sms.getDestinationAddress());
        assertEquals("TP1", sms.getText());
    }

    @Test
    public void newSinglesByMonthPlayTheirOwnChart() {
        Main main = Pages.main();
        // the home menu's second row
        final ListView rows = (ListView) main.getCurrentActivity().findViewById(R.id.lv);
        // The home menu has five rows once it has loaded.
        waitFor(() -> rows.getCount() == 5);
        // Position 1 with id 1 is the second row; no row view is passed.
        rows.performItemClick(null, 1, 1);
        final NewSinglesPublishList page = next(NewSinglesPublishList.class);
        waitFor(() -> shown(page, "落雨的城") != null);
        assertNotNull(shown(page, "2014年"));
        tap(page, "Harbor Lights");
        // The play intent carries the chart and song ids as string extras.
        Intent play = started(PlayerPanel2.class);
        assertEquals("31", play.getStringExtra("playFmID"));
        assertEquals("1004", play.getStringExtra("playMusicId"));
    }

    @Test
    public void aSongPlayedIsInTheLatestList() {
        Main main = Pages.main();
        Pages.onWifi();
        Fm chart = new Fm();
        chart.setId(7);
        // Loads chart 7's playlist into the shared player and plays its second entry (index 1).
        Pages.player.setList(new Interactive(app).queryFmPlaylistNew(chart));
        Pages.player.setPlayingIndex(1);
        waitFor(() -> Pages.player.getMediaPlayer().isPlaying());
        main.SetbarClickEvent(4);
        tap(main.getCurrentActivity(), "最近播放");
        final Activity latest = next(LastestMusicList.class);
        waitFor(() -> shown(latest, "晴天的风") != null);
        // A song that was not played must not appear.
        assertNull(shown(latest, "落雨的城"));
    }
}
