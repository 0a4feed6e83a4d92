/*
 * Tests Interactive.setURLParams, which needs no server. It then tests two calls that do: a share,
 * which must add two available points, and the game app list, whose first app's download count
 * must rise by one after GameDownloadApp. There is no setUp, so each server-backed test starts
 * MusicServer itself.
 */
package com.norvavel.music.fm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.po.MusicPO;
import java.util.List;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {

    @Test
    public void setURLParamsJoinsWithQuestionMarkThenAmpersand() {
        // The value is form-encoded: a space becomes + and & becomes %26. The first parameter is
        // joined with ?, later ones with &, and a number such as 15 is added as its text.
        String url = Interactive.setURLParams("http://h/p", "q", "a b&c");
        assertEquals("http://h/p?q=a+b%26c", url);
        assertEquals("http://h/p?q=a+b%26c&n=15", Interactive.setURLParams(url, "n", 15));
        // a missing value (no tomId yet) leaves the URL as it was
        assertEquals(url, Interactive.setURLParams(url, "uid", null));
    }

    /** N12: a reported share earns the user points, which the points query shows. */
    @Test
    public void aShareEarnsPoints() {
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        LoginBusiness.loginServer(app, "bob", "bob456");
        Interactive interactive = new Interactive(app);
        // Points are read before the share, so the test checks only the difference of 2 and not an
        // absolute balance.
        int before = interactive.getUserPoint().getUserPointList().getAvailablePoint();
        MusicPO song = new MusicPO();
        song.setMusicId("9001");
        song.setMusicName("歌");
        assertTrue(interactive.ShareMusic("weixin", song, "track"));
        assertEquals(before + 2, interactive.getUserPoint().getUserPointList().getAvailablePoint());
    }

    /** N16: the game's apps, and a download counted. */
    @Test
    public void listsGameAppsAndCountsADownload() {
        MusicServer.ensureStarted();
        Interactive interactive = new Interactive(RuntimeEnvironment.getApplication());
        // The first app is read both before and after the download, so the order of the list must
        // stay the same between the two calls.
        AppInfo app = interactive.getGameAppList("").get(0);
        assertTrue(app.GetFileUrl().endsWith(".apk"));
        interactive.GameDownloadApp(app);
        List<AppInfo> after = interactive.getGameAppList("");
        // Counts come back as strings and are parsed before comparing, for example "5" before must
        // become 6 after.
        assertEquals(Integer.parseInt(app.GetDownCount()) + 1, Integer.parseInt(after.get(0).GetDownCount()));
    }
}
