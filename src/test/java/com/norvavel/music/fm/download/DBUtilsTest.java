/*
 * Checks DBUtils against the tables MusicSQLiteOpenHelper makes in each test's fresh Robolectric
 * storage: songs stored with addMusic come back filtered by state and by last play time, and
 * folders are listed with a count of their downloaded songs.
 */
package com.norvavel.music.fm.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.TFileInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N7-N9: DBUtils stores and finds songs and folders in the tables MusicSQLiteOpenHelper makes. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A song whose name equals its id and whose state is given; every other field keeps its
     * default.
     */
    private static MusicPO song(String musicId, int state) {
        MusicPO music = new MusicPO();
        music.setMusicId(musicId);
        music.setMusicName(musicId);
        music.setState(state);
        return music;
    }

    @Test
    public void songsComeBackByStateAndByLastPlay() {
        MusicPO local = song("local1", MusicPO.STATE_LOCAL);
        // Only the STATE_LOCAL song is returned by getAllLocalMusics; the completed download must
        // be left out.
        local.setMp3Path(app.getFilesDir() + "/local1.mp3");
        MusicPO cached = song("net1", MusicPO.STATE_COMPLETED);
        DBUtils.addMusic(app, local);
        DBUtils.addMusic(app, cached);

        List<MusicPO> locals = DBUtils.getAllLocalMusics(app);
        assertEquals(1, locals.size());
        assertEquals("local1", locals.get(0).getMusicId());

        // Updating the completed song's last play time makes it the latest played, although it is
        // not local.
        DBUtils.updateLastestTime(app, cached);
        assertEquals("net1", DBUtils.getLastestPlayMusic(app).getMusicId());
    }

    @Test
    public void folderCountsItsDownloadedSongs() {
        FolderInfo folder = new FolderInfo();
        folder.setName("我的歌单");
        // addFolder gives the folder its id, which the file row then points at; that link plus a
        // completed song with the file's code makes the folder's download count 1.
        DBUtils.addFolder(app, folder);
        TFileInfo file = new TFileInfo();
        file.setFileCode("net1");
        file.setFolderId(String.valueOf(folder.getFolderId()));
        DBUtils.addFile(app, file);
        DBUtils.addMusic(app, song("net1", MusicPO.STATE_COMPLETED));

        // newest first; the default 我喜爱的歌曲 (-100) comes last
        List<FolderInfo> folders = new DBUtils(app).GetFolderList();
        assertEquals(2, folders.size());
        assertEquals(1, folders.get(0).getDownloadCount());
        assertEquals(-100, (int) folders.get(1).getFolderId());
    }
}
