/*
 * Runs the FM player flow against the server as one logged-in account. FMService plays a station,
 * the player panel dings and shares the song, the vote panel dings a song in a vote list, and a
 * comment posted from CommentList1 is read back from the server and leads to its writer's page.
 * The service from Older.fmService is the state the panels share, so it is started before them,
 * and Main is set up before the comment jump.
 */
package com.dordavo.android.views.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dordavo.android.Older;
import com.dordavo.android.act.CommentList1;
import com.dordavo.android.act.Main;
import com.dordavo.android.act.Share;
import com.dordavo.android.act.UserDetail1;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.FMService;
import com.dordavo.android.po.FmMusicPO;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.Fm;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class,
        ActivityGroupHost.RealTabActivity.class, ActivityGroupHost.RealTabHost.class, ActivityGroupHost.RealTabSpec.class})
public class FMPlayerPanel1Test {
    /** D6: a station plays its song on air, whose ding keeps it in my favourites and whose share opens Share; a vote counts; a comment posted is listed, its writer's name opens her page. */
    @Test
    public void stationDingVoteShareAndComment() {
        MusicServer.ensureStarted();
        Older.onWifi();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LoginBusiness.loginServer(app, "alice", "alice123"));
        FMService service = Older.fmService();
        Main main = Robolectric.setupActivity(Main.class);
        // The first station returned by queryFM(5, 1, 1) is played, and playFM must return 1.
        Fm station = new Interactive(app).queryFM(5, 1, 1).getList().get(0);
        assertEquals(1, service.playFM(station));

        FMPlayerPanel1 panel = Robolectric.setupActivity(FMPlayerPanel1.class);
        panel.findViewById(R.id.btn_ding).performClick();
        // The ding completes in the background and isDing turning true marks it done. The playing
        // song's track id must then be among the ids that queryFileIds(0) returns.
        Older.until(() -> service.isDing);
        String song = service.getPlayingMusicPo().getTrackId();
        assertTrue(new Interactive(app).queryFileIds(0).contains(song));
        panel.findViewById(R.id.btn_share).performClick();
        // Share is started as its own activity rather than pushed onto Main, so it is read from
        // the started intents.
        assertEquals(Share.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // playFM(1) must also return 1, and row 0 of the service's list is the song that is voted
        // for.
        assertEquals(1, service.playFM(1));
        FmMusicPO voted = service.getList().get(0);
        int before = voted.getDing();
        // musicDing(0) dings row 0. Its count rises by one on the same object, and the vote result
        // then reports 4 votes left.
        Robolectric.setupActivity(VotePlayerPanel.class).musicDing(0);
        assertEquals(before + 1, voted.getDing());
        assertEquals(4, service.getVoteResultInfo().getVoteSurplusCount());

        // Code 6 opens CommentList1, and the extras name resource 1004 as the one the comment is
        // posted on.
        main.jump(6, new Intent().putExtra("resourceId", "1004").putExtra("resourceName", "Harbor Lights")
                .putExtra("resourceAuthor", "Blue Harbor"));
        CommentList1 comments = (CommentList1) Older.page(main);
        ((EditText) comments.findViewById(R.id.hall_et_comment_input)).setText("港口的灯真好看");
        comments.findViewById(R.id.home_comment_iv_send_comments).performClick();
        // The input field is cleared once the post goes through. The server's first comment for
        // resource 1004, on page 1 with 10 per page, must then be the posted text.
        Older.until(() -> ((EditText) comments.findViewById(R.id.hall_et_comment_input)).getText().length() == 0);
        assertEquals("港口的灯真好看", new Interactive(app).queryResourceCommentList(1004, 1, 10).getList().get(0).getContent());

        // the commenter's name opens her page
        ListView list = comments.findViewById(R.id.hall_lv_commentlist);
        // Waits until the refreshed list shows exactly one comment before clicking its writer's
        // name.
        Older.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.hall_comment_userName).performClick();
        assertEquals(UserDetail1.class, Older.page(main).getClass());
        UserDetail1 alice = (UserDetail1) Older.page(main);
        // The user page fills in the name after it loads, so the test waits until the name
        // contains the expected nickname.
        Older.until(() -> ((TextView) alice.findViewById(R.id.userDetail_tv_UserName)).getText().toString().contains("爱丽丝"));
    }
}
