/*
 * Fills a folder with empty files and runs MusicScan on it: mp3 and WMA names count whatever their
 * case, a jpg and a file in a subfolder do not, and a second scan leaves the library unchanged.
 * Deleting one file and calling deleteNotExistMusic removes its song.
 */
package com.norvavel.music.fm.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.norvavel.music.fm.po.MusicPO;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N8: the local scan puts a folder's audio files into the library once and drops songs whose file is gone. */
@RunWith(RobolectricTestRunner.class)
public class MusicScanTest {
    /**
     * The files stay empty; the scan has only their names to go on.
     */
    private static File touch(File dir, String name) throws Exception {
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void scanFindsTheFolderAudioFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "music");
        new File(dir, "sub").mkdirs();
        File sunny = touch(dir, "晴天.mp3");
        touch(dir, "rain.WMA");
        touch(dir, "cover.jpg");
        touch(new File(dir, "sub"), "other.mp3");

        MusicScan scan = new MusicScan(app);
        // Two found: rain.WMA counts despite the upper-case extension, cover.jpg does not, and
        // sub/other.mp3 is not reached; the same count again shows no duplicates.
        assertEquals(2, scan.scanMusic(dir.getPath()));
        assertEquals(2, scan.scanMusic(dir.getPath()));
        List<String> names = new ArrayList<String>();
        for (MusicPO music : DBUtils.getAllLocalMusics(app)) {
            names.add(music.getMusicName());
        }
        // Names are file names without extension; sort(null) uses natural order, which puts rain
        // before 晴天.
        names.sort(null);
        assertEquals(List.of("rain", "晴天"), names);

        sunny.delete();
        scan.deleteNotExistMusic();
        assertEquals(1, DBUtils.getAllLocalMusics(app).size());
    }
}
