/*
 * Exercises the library reached from tab 4 through Phone's helpers, which find views by resource
 * name and turn each started intent into a live page. Folders are created through the create row
 * and its name dialog, and songs are added from the first chart's row menu. The last test changes
 * the cloud copy and the local copy, then reopens the folder list on Wi-Fi so that the screen asks
 * which copy to keep.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Phone.dialog;
import static com.norvavel.music.fm.activity.Phone.find;
import static com.norvavel.music.fm.activity.Phone.next;
import static com.norvavel.music.fm.activity.Phone.row;
import static com.norvavel.music.fm.activity.Phone.screen;
import static com.norvavel.music.fm.activity.Phone.tapRow;
import static com.norvavel.music.fm.activity.Phone.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.Interactive;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** N7: my library from the 我的 tab: folders made and filled from a song list, favourites, the cloud copy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class MyLibraryTest {

    /** 我喜爱的歌曲 from the 我的 tab (the first time a notice says wifi downloads are on). */
    private static Activity myFolders(Activity lib) {
        // Row 1 of the library list opens the folder list; next() builds the page that tap started
        // and waits for its loads.
        tapRow((ListView) view(screen(lib), "lv"), 1);
        return next();
    }

    private static void createFolder(Activity folders, String name) {
        // The create entry is a text view inside rl_content whose parent row is the one that takes
        // the click.
        ListView list = view(screen(folders), "rl_content");
        ((View) find(list, "创建歌单").getParent()).performClick();
        Dialog create = dialog();
        ((EditText) view(screen(create), "edt_search")).setText(name);
        // exitBtn0 confirms the new name; the idle lets the folder be saved and the list reload.
        view(screen(create), "exitBtn0").performClick();
        Phone.idle(1000);
    }

    /**
     * The first song of 我的超集榜 is added through its menu's first item; with folders of my own,
     * to the one chosen by name.
     */
    private static String addFirstChartSong(Activity lib, String folder) {
        // Row 0 of the library list opens the chart.
        tapRow((ListView) view(screen(lib), "lv"), 0);
        Activity chart = next();
        // songRow skips rows without a more button, so the first row that has one counts as the
        // first song.
        View first = Phone.songRow(chart);
        String song = ((TextView) view(first, "tv_name")).getText().toString();
        view(first, "rl_more").performClick();
        Phone.idle(500);
        // The song's menu opens as a dialog, and its first item adds the song.
        tapRow((ListView) view(screen(dialog()), "listview"), 0);
        Phone.idle(1000);
        // With folders of the user's own, a second dialog asks for the target folder; with none
        // the song goes straight to the favourites and no second dialog opens, so callers pass
        // null then.
        if (folder != null) {
            ListView choices = view(screen(dialog()), "rl_content");
            tapRow(choices, row(choices, folder));
        }
        Phone.idle(2000);
        // Backing out of the chart leaves the library page current for the caller's next tap.
        chart.onBackPressed();
        return song;
    }

    @Test
    public void aSongAddedToANewFolderIsListedInIt() {
        Main main = Phone.main();
        Activity lib = Phone.tab(main, 4);
        Activity folders = myFolders(lib);
        createFolder(folders, "跑步");
        ListView list = view(screen(folders), "rl_content");
        // The new folder is row 0 of the list.
        assertEquals(0, row(list, "跑步"));
        // Leaves the folder list so that the library page can open the chart.
        folders.onBackPressed();

        String song = addFirstChartSong(lib, "跑步");

        folders = myFolders(lib);
        list = view(screen(folders), "rl_content");
        // getView builds row 0 fresh from the adapter, so its count text reflects the reloaded
        // data: one song, none downloaded.
        assertNotNull(find(list.getAdapter().getView(0, null, list), "共1首,0首已下载"));
        tapRow(list, 0);
        // row throws when the song is missing, so this line is the assertion.
        row((ListView) view(screen(next()), "lv"), song);
    }

    /** With no folder of my own the song goes straight to 我喜爱的歌曲: on the server, and in FavoriteList. */
    @Test
    public void aLovedSongGoesToTheServersFavourites() {
        Main main = Phone.main();
        Activity lib = Phone.tab(main, 4);
        String song = addFirstChartSong(lib, null);

        // The server's favourites are read directly, and the new song must be their first entry.
        List<MusicPO> loved = new Interactive(Phone.app).getFavoriteList(Phone.app, LoginBusiness.getTomId());
        assertEquals(song, loved.get(0).getMusicName());
        // Jump 54 with folder id -100 and the favourites name opens that list's songs, which must
        // include the song as well.
        main.jump(54, new Intent().putExtra("folderId", "-100").putExtra("folderName", "我喜爱的歌曲"));
        row((ListView) view(screen(next()), "lv"), song);
    }

    /** Changed on this phone and, by another phone, in the cloud: the screen asks, and 采用云端数据 takes the cloud's. */
    @Test
    public void bothChangedTheCloudChosenReplacesMyFolders() {
        Main main = Phone.main();
        Activity lib = Phone.tab(main, 4);
        // Writes a new cloud folder directly, as another phone would, so the cloud has changed
        // since this phone last synced.
        new Interactive(Phone.app).uploadAblumStream("{\"data\":[{\"type\":\"new\",\"data\":[{\"folderId\":1,"
                + "\"folderName\":\"健身\",\"fileSet\":[]}]}]}", LoginBusiness.getTomId(), 1);
        // A local-only folder makes this phone's copy differ as well.
        createFolder(myFolders(lib), "通勤");
        // The folder list page is ended, so reopening it runs its check from a fresh start.
        Phone.last.pause().stop().destroy();

        // Wi-Fi is reported as connected before the reopen, and this test expects the reopened
        // screen to check the cloud and ask.
        ConnectivityManager cm = Phone.app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity folders = myFolders(lib);
        // rl_myfolder_cloud picks the cloud's data; the idle gives the download time to replace
        // the local folders.
        view(screen(dialog()), "rl_myfolder_cloud").performClick();
        Phone.idle(3000);

        row((ListView) view(screen(folders), "rl_content"), "健身");
        // The local-only folder is gone, so the cloud copy replaced the local folders rather than
        // being merged into them.
        assertTrue(DBUtils.queryFolderByName(folders, "通勤").isEmpty());
    }
}
