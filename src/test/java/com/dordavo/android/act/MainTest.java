/*
 * Exercises Main, the tab host the app opens after the splash, together with its stack of
 * jumped-to pages. A jump pushes a page onto the middle panel, records its code in getIndexs and
 * registers the page with the local activity manager as jump followed by its position. Pressing
 * back pops that page, and switching tabs clears the whole stack. Other tests walk the splash's
 * terms dialog through to Main's launch and check that the exit broadcast finishes Main.
 */
package com.dordavo.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.views.common.Loading;
import com.dordavo.android.views.more.MoreAbout;
import com.dordavo.android.views.more.MoreDialogs;
import com.dordavo.android.views.more.Setting;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import java.time.Duration;
import musicserver.MusicServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class,
        ActivityGroupHost.RealTabActivity.class, ActivityGroupHost.RealTabHost.class, ActivityGroupHost.RealTabSpec.class})
public class MainTest {
    // Every test starts the music server before Main or the splash is built, because the pages
    // they open read their data from it.
    @Before
    public void host() throws Exception {
        MusicServer.ensureStarted();
    }

    /** The splash asks for the terms on first use; once they are agreed to, it opens Main, which hosts its tabs. */
    @Test
    public void theStartGoesFromTheTermsToMainWithItsTabs() throws Exception {
        Robolectric.buildActivity(Loading.class).setup();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("同意", terms.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Agreeing to the terms lets the splash continue, but Main is started later and not during
        // the click, hence the polling below.
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = null;
        // Polls for the started intent. Each round advances the main looper by 100 ms and sleeps
        // 20 ms in real time, for at most 200 rounds: about 20 s of looper time and 4 s of sleep.
        // If nothing is started, next stays null and the next line throws.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        // Main is built from the same intent the splash started, so it receives the same extras.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        // Setting Main up registers it with MainApplication, and getMain must return this very
        // instance.
        assertSame(main, MainApplication.getMain());
        assertEquals(6, main.getTabWidget().getTabCount());
        assertTrue(main.getCurrentActivity() instanceof Home2);
    }

    /** A jump pushes the page of its code, with the caller's extras, onto the middle panel; back on that page pops it. */
    @Test
    public void aJumpPushesItsPageAndBackPopsIt() {
        Main main = Robolectric.setupActivity(Main.class);
        // Code 16 with topId and topName opens the top-list page. As the first page pushed, its
        // activity id is jump0 and index 0 holds 16.
        main.jump(16, new Intent().putExtra("topId", 3).putExtra("topName", "新歌榜"));

        assertEquals(1, main.getMiddlePanel().getChildCount());
        assertEquals(Integer.valueOf(16), main.getIndexs().get(0));
        MusicTopList1 page = (MusicTopList1) main.getLocalActivityManager().getActivity("jump0");
        assertEquals("新歌榜", ((TextView) page.findViewById(R.id.mb_tv_musiclist_title)).getText().toString());

        // Back is pressed on the pushed page rather than on Main, and it must empty both the panel
        // and the index list.
        page.onBackPressed();
        assertEquals(0, main.getMiddlePanel().getChildCount());
        assertEquals(0, main.getIndexs().size());
    }

    /** Each code the pages jump with opens the page that reads its extras; a code with no page pushes nothing. */
    @Test
    public void everyJumpCodeOpensItsPage() {
        Main main = Robolectric.setupActivity(Main.class);
        // Each row pairs a jump code with the page class it must open, 16 codes in all. Codes 2
        // and 33 both open RecommendDJ.
        Object[][] table = {
            {2, RecommendDJ.class}, {4, Home2.class}, {6, CommentList1.class}, {7, UserDetail1.class},
            {11, MoreAbout.class}, {13, Setting.class}, {15, MoreDialogs.class}, {16, MusicTopList1.class},
            {17, MusicBoxSinger2.class}, {18, MusicList1.class}, {20, FriendsMusicList1.class},
            {30, SingleSongSynchron.class}, {31, SyncNo.class}, {32, SyncYes.class}, {33, RecommendDJ.class},
            {34, HelpFAQ.class},
        };
        for (Object[] row : table) {
            // A single intent carries every extra that any of these pages reads, so each page can
            // be built from it.
            Intent extras = new Intent().putExtra("userId", 1).putExtra("userName", "dj").putExtra("singer", "A")
                    .putExtra("resourceId", "1").putExtra("updatedAt", "2012").putExtra("originType", "1");
            main.jump((Integer) row[0], extras);
            // The newest page is the one just pushed. With n codes recorded its id is jump
            // followed by n-1, so the third jump's page is jump2.
            Activity page = main.getLocalActivityManager().getActivity("jump" + (main.getIndexs().size() - 1));
            assertEquals("code " + row[0], row[1], page.getClass());
        }
        // Pages stay pushed through the whole loop, so the panel ends with one child per row, 16
        // in all.
        assertEquals(table.length, main.getMiddlePanel().getChildCount());

        // Code 99 has no page. Afterwards the index list still has 16 entries, which shows that
        // nothing was recorded for it.
        main.jump(99, new Intent());
        assertEquals(table.length, main.getIndexs().size());
    }

    /** Home's "more" buttons and the pages' search key switch Main's tabs; a tab switch drops the pushed pages. */
    @Test
    public void showTopShowBillShowAndSearchSwitchTabs() {
        Main main = Robolectric.setupActivity(Main.class);
        // A page is pushed first so that the tab switch has something to drop.
        main.jump(33, new Intent());

        main.showBillShow();
        assertEquals("billshow", main.getTabHost().getCurrentTabTag());
        assertEquals(0, main.getMiddlePanel().getChildCount());
        assertEquals(0, main.getIndexs().size());

        // showTop switches to the music box tab, which is itself a TabActivity, and selects its
        // top tab. The search key then selects the box's search tab.
        main.showTop();
        TabActivity musicBox = (TabActivity) main.getLocalActivityManager().getActivity("musicbox");
        assertEquals("top", musicBox.getTabHost().getCurrentTabTag());
        main.onSearchRequested();
        assertEquals("search", musicBox.getTabHost().getCurrentTabTag());
    }

    /** The exit dialog's broadcast closes Main. */
    @Test
    public void exitActionClosesMain() {
        Main main = Robolectric.setupActivity(Main.class);
        main.sendBroadcast(new Intent("exit_action"));
        // The exit broadcast is delivered on the main looper, which has to be idled before Main
        // can report that it is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
