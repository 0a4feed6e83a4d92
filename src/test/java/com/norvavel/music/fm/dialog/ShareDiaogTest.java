/*
 * Starts the local MusicServer and runs Loading before each test, then drives ShareDiaog and
 * checks two results of every share: the message logged under the WXAPI or QQShare tag, and the
 * share record the server lists for the logged-in user. awaitLog polls ShadowLog while idling the
 * main looper, awaitShare polls the server's get_fans_share endpoint, open builds whichever
 * activity was started last, and shows searches a view tree for text. Shares and reports finish on
 * other threads, so every check waits in bounded rounds rather than reading once. The config
 * installs the ActivityGroupHost shadows that Main's hosted pages need.
 */
package com.norvavel.music.fm.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.Loading;
import com.norvavel.music.fm.activity.Main;
import com.norvavel.music.fm.activity.Pages;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.ShareInfo;
import com.norvavel.music.fm.util.Interactive;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import musicserver.MusicServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** N12: shares to WeChat and QQ (their stand-ins log what they are sent), reported to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class ShareDiaogTest {
    // The Robolectric application; open() reads the intents started on its shadow.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        MusicServer.ensureStarted();
        Robolectric.buildActivity(Loading.class).setup(); // the start: device id, version
        // Runs 2.1 s of main-looper time so work Loading posted with a delay up to then has run,
        // and it has started its next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // That intent is discarded, so open() in the tests sees only the pages they start
        // themselves.
        shadowOf(app).getNextStartedActivity(); // the page Loading opens next
    }

    /** A song shared from the player is a WeChat music message; 我的 → 和好友一起听歌 then lists it. */
    @Test
    public void aSongSharedFromThePlayerGoesToWeChatAndIsListed() throws Exception {
        // The login gives LoginBusiness the user id that awaitShare queries the server with.
        LoginBusiness.loginServer(app, "bob", "bob456");
        // Bound services need an explicit binder under Robolectric: each service is built and
        // created, and its onBind result is registered for the intent that Main and the player
        // bind with.
        for (Class<? extends Service> service : List.of(PlayerService1.class, DownloadService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.buildService(service).create().get().onBind(null));
        }
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // main.jump is given 53 and the extras for list 34190 and song 1001; open() then builds
        // the activity it started.
        main.jump(53, new Intent().putExtra("isFmPlay", true).putExtra("playFmID", "34190").putExtra("playMusicId", "1001"));
        Activity player = open();
        View share = player.findViewById(R.id.btn_player_sendmusic);
        TextView title = player.findViewById(R.id.tv_title);
        // The title check ensures the song shared is the one the assertions below expect.
        Pages.waitFor(() -> share.getVisibility() == View.VISIBLE && title.getText().toString().equals("晴天的风"));
        share.performClick();
        // The ll_wx row sends to a chat session, so its message is the first WXAPI log line.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx).performClick();
        String sent = awaitLog("WXAPI", 0);
        assertTrue(sent, sent.startsWith("shared to session: title=晴天的风"));
        // The music URL is the wx_share_url resource plus the track id; the trailing & shows more
        // parameters follow.
        assertTrue(sent, sent.contains("musicUrl=" + app.getString(R.string.wx_share_url) + "?trackid=1001&"));
        assertTrue(open().isFinishing()); // WeChat's answer comes to WXEntryActivity, which closes
        // The report must reach the server as a track with key 1001 on channel weixin.
        awaitShare("track", "1001", "weixin");

        player.onBackPressed();
        // On the page SetbarClickEvent(4) shows, rl_share_with_fans opens the list of songs shared
        // with friends.
        main.SetbarClickEvent(4);
        main.getCurrentActivity().findViewById(R.id.rl_share_with_fans).performClick();
        ExpandableListView list = open().findViewById(R.id.lv_share_friends);
        // The list's task waits in the serial AsyncTask queue behind 我的's badge task, which sleeps a real second.
        Pages.waitFor(() -> list.getExpandableListAdapter() != null);
        // One more idle lets the adapter's rows be laid out before they are searched.
        idle();
        assertTrue(shows(list, "晴天的风"));
    }

    /** A collection goes to the timeline, a star photo to QQ, an activity to a chat; a local song nowhere. */
    @Test
    public void eachKindGoesToItsChannelAndIsReported() throws Exception {
        // A fresh name from nanoTime keeps registration from meeting an existing user, so every
        // share listed belongs to this run.
        String name = "share" + System.nanoTime();
        Interactive interactive = new Interactive(app);
        interactive.register(name, name, "secret1");
        LoginBusiness.loginServer(app, name, "secret1");
        Activity host = Robolectric.buildActivity(Main.class).setup().get();

        // The first chart item of list 34190 goes through ll_pyq to the timeline, and its title
        // gets the -流声机 suffix.
        send(new ShareDiaog(host, interactive.queryChart("34190").get(0)), R.id.ll_pyq);
        assertTrue(awaitLog("WXAPI", 0).contains("timeline: title=我的超集榜-流声机"));
        // A photo share built with 1 and the first artist; its QQ target URL carries artistId=a1,
        // index=1 and schannel=qq.
        send(new ShareDiaog(host, 1, interactive.getArtistes(0).get(0)), R.id.ll_qq);
        assertTrue(awaitLog("QQShare", 0).contains("targetUrl=" + app.getString(R.string.share_image_url)
                + "?artistId=a1&index=1&schannel=qq&"));
        ShareInfo activity = new ShareInfo();
        activity.setActivityId("101");
        activity.setTitle("夏日签到");
        activity.setUrl("http://127.0.0.1:8637/activity/101");
        send(new ShareDiaog(host, activity), R.id.ll_wx);
        // Index 1: the second WXAPI line, after the timeline message.
        assertTrue(awaitLog("WXAPI", 1).contains("session: title=夏日签到-流声机"));
        // Reports are checked after all three sends, each by type, key and channel: the timeline
        // share as folder on fc, the photo on qq, the activity on weixin.
        awaitShare("folder", "34190", "fc");
        awaitShare("photo", "a1", "qq");
        awaitShare("activity", "101", "weixin");

        MusicPO local = new MusicPO(); // state STATE_LOCAL
        local.setMusicName("我的录音");
        send(new ShareDiaog(host, local, null), R.id.ll_wx);
        // The local song is refused with a toast, and WXAPI still holds only the two earlier
        // lines, so nothing was sent.
        assertEquals(app.getString(R.string.local_songs_cannot_share), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowLog.getLogsForTag("WXAPI").size());
    }

    // show() comes first because it runs the dialog's onCreate, which sets its content; before
    // that findViewById finds no rows.
    private static void send(ShareDiaog dialog, int row) {
        dialog.show();
        dialog.findViewById(row).performClick();
    }

    /** Line index of the log tag, once written (the shares are sent from other threads). */
    private static String awaitLog(String tag, int index) throws InterruptedException {
        // Up to 200 rounds of idle (100 ms of looper time plus a 20 ms real sleep each, about 4 s
        // of real time); index 1 waits for a second line, not just any line.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag(tag).size() <= index; i++) idle();
        if (ShadowLog.getLogsForTag(tag).size() <= index) throw new AssertionError("nothing sent to " + tag);
        return ShadowLog.getLogsForTag(tag).get(index).msg;
    }

    /** Waits until the server lists the user's share (the report runs on its own thread). */
    private static void awaitShare(String type, String key, String channel) throws Exception {
        String url = "http://127.0.0.1:8637/get_fans_share?size=100&uid="
                + URLEncoder.encode(LoginBusiness.getTomId(), "UTF-8");
        // Up to 100 polls, 50 ms apart (the sleep runs in the loop's update step), each fetching
        // the user's first 100 shares and matching type, key and channel joined into one string.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            try (InputStream in = new URL(url).openStream()) {
                JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("data").getJSONArray("list");
                for (int j = 0; j < list.length(); j++) {
                    JSONObject s = list.getJSONObject(j);
                    if ((s.getString("targetType") + s.getString("targetKey") + s.getString("schannel"))
                            .equals(type + key + channel)) return;
                }
            }
        }
        throw new AssertionError("the server lists no share " + type + " " + key + " " + channel);
    }

    private Activity open() throws Exception {
        // Builds and fully sets up the last started activity from its class name and the same
        // intent; if nothing was started, next is null and this throws.
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search: a TextView containing the text matches, otherwise any child's
        // subtree may; for a view that is not a group the loop ends at once.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void idle() throws InterruptedException {
        // 100 ms of main-looper time, then a 20 ms real sleep so background threads get time to
        // post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
