/*
 * Checks that AsyncImageLoader returns nothing on the first request and later passes the decoded
 * picture to its callback. It then checks that a second, new loader hands back the same Drawable
 * object straight away. The test writes a small PNG into the app's files directory and polls while
 * it pumps the main looper, so that a callback posted there can run. Only after that does it ask
 * the fresh loader.
 */
package com.norvavel.music.fm.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** N14 and the screens' pictures: an image loads off the main thread, then comes from the cache. */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
    @Test
    public void loadsAnImageThenServesItFromTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "userIcon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap compressed to PNG at quality 100 gives the loader a real file
            // to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Drawable[] loaded = new Drawable[1];
        // The first call must return null because nothing is cached yet. The lambda stores its
        // result in a one-element array because a lambda can only capture effectively final
        // locals.
        assertNull(new AsyncImageLoader().loadDrawable(file.getPath(), (drawable, url) -> loaded[0] = drawable));
        // Waits at most 500 rounds of 10 ms, about 5 seconds. Idling the main looper each round
        // runs any callback the loader posted there, and the loop stops as soon as loaded[0] is
        // set.
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0] instanceof BitmapDrawable);
        // assertSame requires the identical object, not an equal one, so the second loader must
        // answer from the cache filled by the first.
        assertSame(loaded[0], new AsyncImageLoader().loadDrawable(file.getPath(), (drawable, url) -> { }));
    }
}
