/*
 * Draws a CustomImageView from the friend share row layout into a 40 by 40 bitmap. Native graphics
 * mode makes real pixels readable. The test checks that setShowPoint(true) paints red near the top
 * right corner, and that setShowPoint(false) leaves that pixel at 0.
 */
package com.norvavel.music.fm.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import com.norvavel.music.fm.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** N12: a friend's share row marks a visitor with news by a red point on the icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomImageViewTest {
    /**
     * Each call draws into a new, empty bitmap, so a pixel still 0 means nothing was drawn there.
     * Pixel (36, 4) is 4 px from the top edge and 4 px from the right edge.
     */
    private static int topRight(CustomImageView icon) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(b));
        return b.getPixel(36, 4);
    }

    @Test
    public void showPointDrawsTheMarker() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.expand_list_item, null);
        CustomImageView icon = (CustomImageView) row.findViewById(R.id.iv_user_icon);
        // The view is inflated without a parent and never measured, so it is laid out by hand to
        // 40 by 40 to match the bitmap.
        icon.layout(0, 0, 40, 40);
        icon.setShowPoint(true);
        assertEquals(Color.RED, topRight(icon));
        icon.setShowPoint(false);
        assertEquals(0, topRight(icon));
    }
}
