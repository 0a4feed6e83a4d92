/*
 * Logs in, writes a temporary mp3 with unique bytes and runs DownloadService's UploadAsyncTask on
 * the calling thread. Afterwards the server knows the file by its MD5, serves the same bytes at
 * the path stored back into the song, and maps the song id to that path. A second song with the
 * same MD5 and no file on disk still ends in state 9 with the same path, so known content is not
 * uploaded again.
 */
package com.norvavel.music.fm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.Interactive;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N9: a local song goes to the cloud through the upload servlet; the same file is known by its MD5 afterwards. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceUploadTest {

    private static MusicPO song(String id, File mp3, String md5) {
        MusicPO po = new MusicPO();
        po.setMusicId(id);
        po.setMusicName("我的歌");
        po.setAuthorName("我");
        po.setMp3Path(mp3.getPath());
        po.setMp3md5(md5);
        return po;
    }

    @Test
    public void anUploadedSongIsKnownByItsMd5() throws Exception {
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LoginBusiness.loginServer(app, "bob", "bob456"));
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // nanoTime makes the bytes, and so the MD5, new on every run, so the first upload is never
        // already known to the server.
        byte[] bytes = ("ID3 song " + System.nanoTime()).getBytes("UTF-8");
        File mp3 = File.createTempFile("song", ".mp3");
        Files.write(mp3.toPath(), bytes);
        // Lowercase hex MD5 of 32 digits: the digest read as a positive BigInteger and zero-padded
        // on the left, so a digest starting with byte 0x0a still begins with 0a.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));

        MusicPO first = song("7001", mp3, md5);
        // Calling doInBackground directly runs the upload synchronously, so its effects can be
        // checked on the next line.
        service.new UploadAsyncTask().doInBackground(first);
        assertEquals(9, first.getState());
        // After the upload the song's mp3Path holds the server URL instead of the local path.
        String path = first.getMp3Path();
        assertEquals(path, new Interactive(app).isMusicUpload(md5));
        InputStream in = new URL(path).openStream();
        assertArrayEquals(bytes, in.readAllBytes());
        in.close();
        assertEquals(path, new Interactive(app).queryMediaPath("7001").getMp3Url());

        // the same file again is not sent: without the local file it still ends in the cloud
        mp3.delete();
        MusicPO second = song("7002", mp3, md5);
        service.new UploadAsyncTask().doInBackground(second);
        assertEquals(9, second.getState());
        assertEquals(path, second.getMp3Path());
    }
}
