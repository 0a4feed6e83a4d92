/*
 * Checks MyFolderList's folders against the test server and the local database. The first test
 * adds a folder with one song through DBUtils, then calls the upload task's doInBackground
 * directly on the test thread. It then wipes the local tables and runs the download task,
 * expecting the same cloud id and the song back. The second test opens the screen through the
 * hall's jump code 64 and uses its edit mode to rename a folder through the rename dialog, then
 * deletes it with a long press.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.shown;
import static com.norvavel.music.fm.activity.Pages.tap;
import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.RenameFolderAnthology;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.TFileInfo;
import com.norvavel.music.fm.util.Interactive;
import java.util.List;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** N7: my folders go to the cloud and come back from it, through MyFolderList's own sync tasks. */
@RunWith(RobolectricTestRunner.class)
public class MyFolderListSyncTest {

    @Test
    public void foldersRoundTripThroughTheCloud() {
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LoginBusiness.loginServer(app, "alice", "alice123"));
        // The activity is built but not created; it serves as the Context for DBUtils and as the
        // outer instance of its sync tasks.
        MyFolderList screen = Robolectric.buildActivity(MyFolderList.class).get();
        FolderInfo folder = new FolderInfo();
        folder.setName("跑步");
        // The folder that addFolder returns is kept, because its folder id is what the song's
        // folder id refers to.
        folder = DBUtils.addFolder(screen, folder);
        TFileInfo file = new TFileInfo();
        file.setFileCode("1001");
        file.setFileName("晴天的风");
        file.setAuthor("林小夏");
        file.setFolderId(String.valueOf(folder.getFolderId()));
        file.setStatus(1);
        DBUtils.addFile(screen, file);

        // doInBackground runs on the test thread here, so the upload has finished when the call
        // returns.
        screen.new uploadSynchronousData().doInBackground();
        // No entry with status 1 is left, which is the status the song was added with.
        assertTrue(DBUtils.queryDataSynchronous(screen, "1").isEmpty());
        FolderInfo synced = DBUtils.queryFolderByName(screen, "跑步").get(0);
        // The folder now holds a cloud id from the server.
        assertFalse(synced.getFolderColudId().isEmpty());
        // this device is in step with the cloud copy it just wrote
        assertEquals("0", new Interactive(app).querySynchronousModify(LoginBusiness.getTomId())[0]);

        // The local folders and songs are wiped, so anything found afterwards came from the cloud.
        DBUtils.deleteMyFolder(screen);
        DBUtils.deleteMyMusic(screen);
        screen.new downSynchronousData().doInBackground();
        List<FolderInfo> back = DBUtils.queryFolderByName(screen, "跑步");
        assertEquals(synced.getFolderColudId(), back.get(0).getFolderColudId());
        // The songs are looked up by the folder id read back, not the one used before the wipe.
        List<MusicPO> songs = DBUtils.queryFiles(screen, String.valueOf(back.get(0).getFolderId()), "跑步",
                new String[] {"0"});
        assertEquals("1001", songs.get(0).getMusicId());
    }

    /** N7: 编辑 shows each folder's 重命名, which renames the folder; 完成 hides it again. */
    @Test
    public void editRenamesAFolder() {
        Main main = Pages.main();
        FolderInfo folder = new FolderInfo();
        folder.setName("跑步");
        DBUtils.addFolder(main, folder);
        // Code 64 opens MyFolderList on this hall, and Pages.next picks up that page.
        main.jump(64, new Intent());
        MyFolderList screen = Pages.next(MyFolderList.class);
        waitFor(() -> shown(screen, "跑步") != null);
        // 重命名 stays hidden until edit mode is on.
        assertNull(shown(screen, "重命名"));

        // tv_rf_delete toggles edit mode: the first click shows each 重命名, the second hides them
        // again.
        screen.findViewById(R.id.tv_rf_delete).performClick();
        tap(screen, "重命名");
        RenameFolderAnthology rename = (RenameFolderAnthology) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_search)).setText("晨跑");
        rename.findViewById(R.id.exitBtn0).performClick();
        waitFor(() -> shown(screen, "晨跑") != null);
        // Exactly one folder has the new name.
        assertEquals(1, DBUtils.queryFolderByName(screen, "晨跑").size());

        screen.findViewById(R.id.tv_rf_delete).performClick();
        waitFor(() -> shown(screen, "重命名") == null);

        // a long press deletes the folder, which leaves the list
        ListView list = (ListView) screen.findViewById(R.id.rl_content);
        // The long-click listener is called directly for row 0, and the dialog's tv_ok confirms
        // the deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> shown(screen, "晨跑") == null);
    }
}
