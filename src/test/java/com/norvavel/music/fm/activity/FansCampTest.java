/*
 * Exercises the fan club pages against the test server under Robolectric, signed in as bob or
 * alice. One test goes from the camp to a club, joins it and opens its activity, notice and route
 * lists. Another opens a club by its id alone, and a third joins from an activity's web page and
 * checks its links and its song bridge. The last publishes a topic with an album picture and opens
 * that photo. Tests that join a club or collect a song undo it in finally blocks through
 * Interactive, so club 1 and bob's favourites are left as they were.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.ImageItem;
import com.norvavel.music.fm.po.FansClubActivityInfo;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.touchimageview.PhotoBrowseActivity;
import com.norvavel.music.fm.util.Interactive;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** N11: the fan club tab, a club's page with its activities, notices and routes, joining, a topic with a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class FansCampTest {
    // Robolectric's application, used for logins, server calls and the shadow lookups of started
    // activities and popups.
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aClubFromTheCampShowsItsNewsAndIsJoined() {
        Main main = Pages.main();
        assertTrue(LoginBusiness.loginServer(app, "bob", "bob456"));
        // After SetbarClickEvent(1), the current activity is the camp page that lists the clubs.
        main.SetbarClickEvent(1);
        final Activity camp = main.getCurrentActivity();
        // Each check waits until its text is shown, rather than asserting at once.
        waitFor(() -> shown(camp, "小夏的夏天") != null);
        tap(camp, "小夏的夏天");
        final FansClubDetails club = next(FansClubDetails.class);
        waitFor(() -> shown(club, "杭州音乐节") != null);
        // Besides its activities, the club page shows a notice and its leader.
        assertNotNull(shown(club, "【公告】歌友会报名"));
        assertNotNull(shown(club, "团长:小卡"));

        // Interactive talks to the server directly, both to confirm the join and to undo it.
        Interactive interactive = new Interactive(app);
        try {
            final Button join = (Button) club.findViewById(R.id.btn_add_fans);
            join.performClick();
            // The button turns to 已加入 once the join is done, and the server must then count bob in
            // club 1.
            waitFor(() -> "已加入".equals(join.getText().toString()));
            assertTrue(interactive.isJoined(1));
        } finally {
            // Leaving club 1 again keeps the other tests starting from a club bob has not joined;
            // the next test expects 加入 on it.
            interactive.removeFans(1);
        }

        // The menu entries are found by their tags, and each opens its own list page.
        View menu = club.findViewById(R.id.ll_menu);
        menu.findViewWithTag("activity").performClick();
        final FansClubActivityList activities = next(FansClubActivityList.class);
        waitFor(() -> shown(activities, "夏日签到") != null);
        menu.findViewWithTag("notice").performClick();
        final FansClubNoticeList notices = next(FansClubNoticeList.class);
        waitFor(() -> shown(notices, "歌友会报名") != null);
        menu.findViewWithTag("route").performClick();
        final FansClubRouteList routes = next(FansClubRouteList.class);
        waitFor(() -> shown(routes, "地点：杭州") != null);
    }

    @Test
    public void aClubOpenedByItsIdOffersToJoin() {
        Pages.main();
        assertTrue(LoginBusiness.loginServer(app, "bob", "bob456"));
        // as an ad or a club link opens it
        final FansClubDetails club = Robolectric.buildActivity(FansClubDetails.class,
                new Intent().putExtra("fansId", 1L)).setup().get();
        // Built straight from an intent with fansId 1 and no camp before it, so the page must load
        // the club from that id.
        waitFor(() -> shown(club, "团长:小卡") != null);
        final Button join = (Button) club.findViewById(R.id.btn_add_fans);
        // The button must be shown and offer 加入, as bob is not in club 1.
        waitFor(() -> join.isShown() && "加入".equals(join.getText().toString()));
    }

    /** Joining from an activity of another club than the one last opened marks only the club joined. */
    @Test
    public void joiningFromAnActivityPageLeavesTheOpenedClubAsItWas() {
        Pages.main();
        assertTrue(LoginBusiness.loginServer(app, "bob", "bob456"));
        Interactive interactive = new Interactive(app);
        // Club 3 is made the club last opened, while the activity below belongs to club 1.
        FansClubInfo opened = interactive.getFansCampInfo(3);
        LoginBusiness.setFansCampInfo(opened);   // as 港湾's page leaves it
        FansClubActivityInfo activity = interactive.getFansGroupActivity2Page(1, 1, 10, 0).getList().get(0);
        FansClubActivityDetail page = Robolectric.buildActivity(FansClubActivityDetail.class,
                new Intent().putExtra("fansActivityInfo", activity)).setup().get();
        // The web view carries a touch listener only while bob is not a member of the activity's
        // club.
        View web = page.findViewById(R.id.vp_activity_wv);
        waitFor(() -> shadowOf(web).getOnTouchListener() != null);   // not a member: a tap asks to join
        // An ACTION_UP at (1, 1) acts as the tap, which brings up the popup with the join button.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        try {
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_join_now).performClick();
            // Joining drops the listener; the opened club 3 must still read as not joined, so only
            // club 1 changed.
            waitFor(() -> shadowOf(web).getOnTouchListener() == null);   // joined: the page's bridge is on
            assertTrue(interactive.isJoined(1));
            assertFalse(opened.isJoined());

            // a link to another site goes to the browser, not into the page that has the bridge; its own site stays
            WebView view = (WebView) web;
            while (shadowOf(app).getNextStartedActivity() != null) ;
            // Earlier started intents are drained first, so the next one read after this call is
            // the one this link caused.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/news");
            // An outside link starts an activity whose data is the link, and the web view does not
            // load it.
            assertEquals(Uri.parse("http://example.com/news"), shadowOf(app).getNextStartedActivity().getData());
            assertFalse("http://example.com/news".equals(shadowOf(view).getLastLoadedUrl()));
            // A link within the activity's own page, here with a fragment added, is loaded in the
            // web view itself.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, activity.getUrl() + "#rules");
            assertEquals(activity.getUrl() + "#rules", shadowOf(view).getLastLoadedUrl());

            // the page collects a song of a chart: it is among bob's favourites
            page.new DemoJavaScriptInterface().collect("12", "1004");
            // collect is called as the page's script would call it, and bob's favourites are
            // polled until 1004 appears.
            waitFor(() -> interactive.getFavoriteList(app, LoginBusiness.getTomId()).stream()
                    .anyMatch(song -> "1004".equals(song.getMusicId())));
        } finally {
            // Both the membership and the favourite are undone even when a check above fails.
            interactive.removeFans(1);
            interactive.deleteLoveMusic("1004", LoginBusiness.getTomId());
        }
    }

    @Test
    public void aTopicIsPublishedWithAPhotoFromTheAlbum() throws Exception {
        Pages.main();
        assertTrue(LoginBusiness.loginServer(app, "alice", "alice123"));
        // Club 1 is set as the club in use before the topic list is built, and alice publishes in
        // it.
        LoginBusiness.setFansCampInfo(new Interactive(app).getFansCampInfo(1));
        FansClubTopics topics = Robolectric.buildActivity(FansClubTopics.class).setup().get();
        // The add button starts the composer, which is then built from that same started intent so
        // it gets the same extras.
        topics.findViewById(R.id.iv_add_topic).performClick();
        ActivityController<PublishedActivity> composer =
                Robolectric.buildActivity(PublishedActivity.class, started(PublishedActivity.class)).setup();
        composer.get().findViewById(R.id.iv_btn_album).performClick();
        // The album screen is only checked to open; the picker is built by hand with a one-item
        // bucket.
        next(AlbumActivity.class);

        // a picture of the phone's album, as AlbumActivity hands its bucket to the picker
        File picture = File.createTempFile("album", ".png");
        // A 60 by 40 PNG written to a temporary file gives the picker a real picture to decode.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.imagePath = picture.getPath();
        ArrayList<ImageItem> bucket = new ArrayList<ImageItem>();
        bucket.add(item);
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class,
                new Intent().putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, bucket)).setup().get();
        final GridView pictures = (GridView) picker.findViewById(R.id.gridview);
        // One grid cell for the one picture: tapping it selects it, and send must finish the
        // picker.
        waitFor(() -> pictures.getChildCount() == 1);
        tap(pictures.getChildAt(0));
        picker.findViewById(R.id.btn_send).performClick();
        assertTrue(picker.isFinishing());

        // back on the composer (the picker brings back the one that is open)
        composer.pause().stop().restart().start().resume();
        final GridView chosen = (GridView) composer.get().findViewById(R.id.gridview);
        waitFor(() -> chosen.getAdapter().getCount() == 2);   // the picture and the add cell
        // nanoTime makes the text unique, so a topic from an earlier run cannot satisfy the check.
        final String text = "带图的话题 " + System.nanoTime();
        ((EditText) composer.get().findViewById(R.id.et_content)).setText(text);
        composer.get().findViewById(R.id.tv_send).performClick();
        waitFor(() -> composer.get().isFinishing());

        // the topic list reloads on the broadcast (the topic on top, then the newest); its photo opens
        final ListView list = (ListView) topics.findViewById(R.id.lv);
        // Selecting row 1 on every poll scrolls the list to the new topic, which comes after the
        // one on top.
        waitFor(() -> {
            list.setSelection(1);
            return shown(topics, text) != null;
        });
        View row = shown(topics, text);
        // The text's view sits inside the row, so its parents are walked up until one holds the
        // row's photo grid.
        while (row.findViewById(R.id.grid_view_item) == null) {
            row = (View) row.getParent();
        }
        tap(((GridView) row.findViewById(R.id.grid_view_item)).getChildAt(0));
        final PhotoBrowseActivity photos = next(PhotoBrowseActivity.class);
        // The browser shows 1/1, its first and only photo.
        waitFor(() -> shown(photos, "1/1") != null);
    }
}
