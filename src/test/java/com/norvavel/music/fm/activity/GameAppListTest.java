/*
 * Exercises a game's app list, opened by jump code 56 with gameId 1. Each app row has an operation
 * button, which the test takes from 下载 through the non-wifi dialog to 安装 for two apps in a row. It
 * then checks the stored state of the bubble package, the server's download count and the
 * installer intent. Last, it registers the package and a launcher activity with Robolectric's
 * package manager, reopens the page, switches to btn_installed and expects 打开 to start that
 * launcher. Downloads are cleared after the test.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Phone.dialog;
import static com.norvavel.music.fm.activity.Phone.next;
import static com.norvavel.music.fm.activity.Phone.row;
import static com.norvavel.music.fm.activity.Phone.screen;
import static com.norvavel.music.fm.activity.Phone.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.ListView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.download.GameDBUtils;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.util.Interactive;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** N16: a game's apps: 下载 fetches the APK (two, one after the other), 安装 hands it to the installer, an installed app is opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class GameAppListTest {
    // The database lookup, the installed PackageInfo and the launcher ResolveInfo all share this
    // name; they must agree for 打开 to resolve.
    private static final String BUBBLE = "com.example.game.bubble";

    private static Button button(ListView apps, String title) {
        // getChildAt takes an index among the laid-out children, so the row that row() finds by
        // title must be on screen.
        return view(apps.getChildAt(row(apps, title)), "btn_operation");
    }

    private static int state() {
        // A fresh AppInfo holding only the package name; getAppinfoStatus is given it, and state()
        // then returns its state.
        AppInfo info = new AppInfo();
        info.setPackageName(BUBBLE);
        GameDBUtils.getAppinfoStatus(Phone.app, info);
        return info.getState();
    }

    @After
    public void clearDownloads() {
        Phone.clearDownloads();
    }

    @Test
    public void anAppIsDownloadedInstalledAndOpened() throws Exception {
        Main main = Phone.main();
        // The count of list entry 0 is read from the server before any click, so it can be
        // compared afterwards.
        int downloads = Integer.parseInt(new Interactive(Phone.app).getGameAppList("1").get(0).GetDownCount());
        main.jump(56, new Intent().putExtra("gameId", "1"));   // as the banner's game:// link does
        Activity games = next();
        ListView apps = view(screen(games), "lv");
        assertEquals("下载", button(apps, "泡泡乐").getText().toString());
        for (String title : new String[] {"泡泡乐", "节奏鼓手"}) {   // one after the other
            button(apps, title).performClick();
            view(screen(dialog()), "btn_continue").performClick();   // not on wifi: the user goes on
        }
        final ListView listed = apps;   // the list's observers run meanwhile, as on a phone's main thread
        // contentEquals compares the button's CharSequence directly, so neither button's text
        // needs a toString inside the poll.
        Pages.waitFor(() -> "安装".contentEquals(button(listed, "泡泡乐").getText())
                && "安装".contentEquals(button(listed, "节奏鼓手").getText()));
        assertEquals(AppInfo.STATE_DOWNLOAD_COMPLETE, state());
        assertEquals("安装", button(apps, "泡泡乐").getText().toString());
        assertEquals("安装", button(apps, "节奏鼓手").getText().toString());
        // Two apps were downloaded, but only entry 0's count is read, so exactly one more is
        // expected.
        assertEquals(String.valueOf(downloads + 1), new Interactive(Phone.app).getGameAppList("1").get(0).GetDownCount());

        button(apps, "泡泡乐").performClick();
        // The 安装 click must have started an activity whose MIME type is the APK type and whose
        // data is a non-empty file.
        Intent install = shadowOf(Phone.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        // the user installs it; the list, opened again, has it under 已安装 with 打开
        PackageInfo bubble = new PackageInfo();
        bubble.packageName = BUBBLE;
        bubble.versionCode = 3;
        bubble.applicationInfo = new ApplicationInfo();
        bubble.applicationInfo.packageName = BUBBLE;
        ShadowPackageManager pm = shadowOf(Phone.app.getPackageManager());
        pm.installPackage(bubble);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = BUBBLE;
        launcher.activityInfo.name = BUBBLE + ".Game";
        // The launcher is registered for a MAIN and LAUNCHER intent limited to the package, so an
        // intent built that way resolves to BUBBLE.Game.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BUBBLE), launcher);
        // The old page is finished and a new one is opened, so the list is built again after the
        // install.
        games.finish();
        main.jump(56, new Intent().putExtra("gameId", "1"));
        games = next();
        view(screen(games), "btn_installed").performClick();
        // Gives the installed list 500 ms to fill before it is read.
        Phone.idle(500);
        // Looked up again because the earlier reference belongs to the finished page.
        apps = view(screen(games), "lv");
        assertEquals("打开", button(apps, "泡泡乐").getText().toString());
        button(apps, "泡泡乐").performClick();
        assertEquals(BUBBLE + ".Game", shadowOf(Phone.app).getNextStartedActivity().getComponent().getClassName());
    }
}
