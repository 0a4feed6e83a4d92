/*
 * Checks the import of folders from external storage into 本地音乐. Both tests register
 * Phone.MediaIndex as the media provider, create folders of empty .mp3 files and drive the scan
 * page: folder rows are checked, tv_complete imports them, and a toast reports the count. The
 * first test then returns to the local page and opens the imported folder's song list. The second
 * checks how 全选 follows the row checks and that importing nothing is refused.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Phone.next;
import static com.norvavel.music.fm.activity.Phone.row;
import static com.norvavel.music.fm.activity.Phone.screen;
import static com.norvavel.music.fm.activity.Phone.tapRow;
import static com.norvavel.music.fm.activity.Phone.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** N8: songs on the SD card are imported by a scan and listed by folder under 本地音乐. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class LocalMusicTest {

    @Test
    public void aScannedFolderIsListedWithItsSongs() throws Exception {
        // Registered under the authority media before Main is set up.
        Robolectric.setupContentProvider(Phone.MediaIndex.class, "media");
        Main main = Phone.main();
        File trip = new File(Environment.getExternalStorageDirectory(), "Music/旅行");
        trip.mkdirs();
        // The files are created empty; only their names and their folder are checked later.
        new FileOutputStream(new File(trip, "晴天.mp3")).close();
        new FileOutputStream(new File(trip, "海边.mp3")).close();

        Activity lib = Phone.tab(main, 4);
        tapRow((ListView) view(screen(lib), "lv"), 3);
        Activity local = next();
        // Keeps the controller that Phone.last holds right after next(), which is used below to
        // cycle the local page.
        ActivityController<? extends Activity> shown = Phone.last;
        view(screen(local), "tv_scan").performClick();
        Activity scan = next();
        ListView folders = view(screen(scan), "lv_content");
        // The row is looked up by the folder's full path.
        tapRow(folders, row(folders, trip.getPath()));
        view(screen(scan), "tv_complete").performClick();
        // Idles 2000 ms before the toast is read.
        Phone.idle(2000);
        assertEquals("成功导入1个文件夹,共有2首歌曲", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());

        shown.pause().stop().restart().resume();   // 本地音乐 shows again
        Phone.idle(1000);
        ListView list = view(screen(local), "lv");
        // The local list is searched for 旅行, the folder's last path part.
        tapRow(list, row(list, "旅行"));
        ListView songs = view(screen(next()), "lv");
        // row() is used here only to find the rows; both songs are searched for by their names
        // without the .mp3 ending.
        row(songs, "晴天");
        row(songs, "海边");
    }

    /** 全选 shows whether every folder is checked, also after checks row by row, and a tap on it flips them all. */
    @Test
    public void selectAllFollowsTheFolderChecks() throws Exception {
        Robolectric.setupContentProvider(Phone.MediaIndex.class, "media");
        Phone.main();
        for (String folder : new String[] {"Music/a", "Music/b"}) {
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            dir.mkdirs();
            new FileOutputStream(new File(dir, "歌.mp3")).close();
        }
        Activity scan = Robolectric.buildActivity(ScanPanel.class).setup().get();
        // Gives the scan page 1000 ms to list the two folders before rows 0 and 1 are tapped.
        Phone.idle(1000);
        TextView all = view(screen(scan), "tv_selected_all");
        ListView folders = view(screen(scan), "lv_content");
        tapRow(folders, 0);
        tapRow(folders, 1);
        // Level 1 on the left drawable marks 全选 as on, reached here only by checking both rows one
        // at a time.
        assertEquals(1, all.getCompoundDrawables()[0].getLevel());

        all.performClick();
        // One tap on 全选 clears every check and sets the level back to 0.
        assertEquals(0, all.getCompoundDrawables()[0].getLevel());
        view(screen(scan), "tv_complete").performClick();
        // With nothing checked, tv_complete only shows this toast and imports nothing.
        assertEquals("请选择要导入的文件夹", ShadowToast.getTextOfLatestToast());
        all.performClick();
        view(screen(scan), "tv_complete").performClick();
        Phone.idle(2000);
        // Two folders with one song each give 2 folders and 2 songs.
        assertEquals("成功导入2个文件夹,共有2首歌曲", ShadowToast.getTextOfLatestToast());
    }
}
