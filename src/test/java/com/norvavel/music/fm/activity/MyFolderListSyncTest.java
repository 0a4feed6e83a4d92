package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.norvavel.music.fm.business.LoginBusiness;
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

/** N7: my folders go to the cloud and come back from it, through MyFolderList's own sync tasks. */
@RunWith(RobolectricTestRunner.class)
public class MyFolderListSyncTest {

    @Test
    public void foldersRoundTripThroughTheCloud() {
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LoginBusiness.loginServer(app, "alice", "alice123"));
        MyFolderList screen = Robolectric.buildActivity(MyFolderList.class).get();
        FolderInfo folder = new FolderInfo();
        folder.setName("跑步");
        folder = DBUtils.addFolder(screen, folder);
        TFileInfo file = new TFileInfo();
        file.setFileCode("1001");
        file.setFileName("晴天的风");
        file.setAuthor("林小夏");
        file.setFolderId(String.valueOf(folder.getFolderId()));
        file.setStatus(1);
        DBUtils.addFile(screen, file);

        screen.new uploadSynchronousData().doInBackground();
        assertTrue(DBUtils.queryDataSynchronous(screen, "1").isEmpty());
        FolderInfo synced = DBUtils.queryFolderByName(screen, "跑步").get(0);
        assertFalse(synced.getFolderColudId().isEmpty());
        // this device is in step with the cloud copy it just wrote
        assertEquals("0", new Interactive(app).querySynchronousModify(LoginBusiness.getTomId())[0]);

        DBUtils.deleteMyFolder(screen);
        DBUtils.deleteMyMusic(screen);
        screen.new downSynchronousData().doInBackground();
        List<FolderInfo> back = DBUtils.queryFolderByName(screen, "跑步");
        assertEquals(synced.getFolderColudId(), back.get(0).getFolderColudId());
        List<MusicPO> songs = DBUtils.queryFiles(screen, String.valueOf(back.get(0).getFolderId()), "跑步",
                new String[] {"0"});
        assertEquals("1001", songs.get(0).getMusicId());
    }
}
