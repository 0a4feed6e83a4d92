/*
 * Writes a small LRC file, loads it with Lyric.init and checks the sentence list: tags without
 * times give no sentence, a line with two time stamps gives two sentences, and sentences are
 * sorted by start time. Each sentence ends 1 ms before the next begins, and the last one has no
 * end.
 */
package com.norvavel.music.fm.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.norvavel.music.fm.po.MusicPO;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N4: a lyric file becomes sentences in time order, each shown until the next one starts. */
@RunWith(RobolectricTestRunner.class)
public class LyricTest {
    @Test
    public void parsesLrcIntoTimedSentences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "song.lrc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The ti tag has no time stamp, the lines are out of order, and [00:10] has no
            // hundredths.
            out.write("[ti:晴天]\n[00:05.50]第二句\n[00:01.00][00:10]第一句\n".getBytes(StandardCharsets.UTF_8));
        }
        // The Lyric is built on an empty song with a main-looper handler; init reads the file it
        // is given.
        Lyric lyric = new Lyric(new MusicPO(), new Handler(Looper.getMainLooper()), app);
        lyric.init(file);

        List<Sentence> list = lyric.getList();
        assertEquals(3, list.size());
        assertEquals("第一句", list.get(0).getContent());
        assertEquals(1000, list.get(0).getFromTime());
        // 第二句 starts at 5500 ms, so 第一句 ends at 5499.
        assertEquals(5499, list.get(0).getToTime());
        assertEquals("第二句", list.get(1).getContent());
        // 第二句 lasts until 第一句 repeats at [00:10] = 10000 ms.
        assertTrue(list.get(1).isInTime(9999));
        assertFalse(list.get(1).isInTime(10000));
        assertTrue(list.get(2).isInTime(10000));
        // The last sentence has no successor, so it holds even at ten minutes.
        assertTrue(list.get(2).isInTime(600000));
    }
}
