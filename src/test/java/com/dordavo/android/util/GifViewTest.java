/*
 * Inflates list_footer in a bare activity and gives its GifView the main_loading drawable in COVER
 * mode, then waits until the view measures a width. It then lays the view out at 24 by 24, draws
 * it into a bitmap and checks the centre pixel. Native graphics mode makes the drawing write real
 * pixels.
 */
package com.dordavo.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import com.norvavel.music.fm.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewTest {
    /** The list footer's GifView decodes the loading GIF and shows its first frame at the GIF's size. */
    @Test
    public void theFooterShowsTheDecodedGif() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View footer = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
        activity.setContentView(footer);
        GifView gif = (GifView) footer.findViewById(R.id.gv_next);
        gif.setGifImage(R.drawable.main_loading);
        gif.setGifImageType(GifView.GifImageType.COVER);
        // Measures until the width is non-zero, for at most 50 rounds of 20 ms real sleep plus 10
        // ms of looper time. A width of 0 means the image is not ready yet, and if it never
        // becomes ready the assertion on 24 fails.
        for (int i = 0; i < 50 && gif.getMeasuredWidth() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            gif.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        assertEquals(24, gif.getMeasuredWidth());
        // The view is laid out at the measured 24 by 24 and drawn into a bitmap of the same size,
        // so (12, 12) is its centre.
        gif.layout(0, 0, 24, 24);
        Bitmap bmp = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        gif.draw(new Canvas(bmp));
        assertEquals(0xFF68D375, bmp.getPixel(12, 12));
    }
}
