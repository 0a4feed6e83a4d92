/*
 * Builds StarDetail straight from the application and an ArtistInfo fetched through Interactive
 * from the test server, then reads its views. One test checks the shown name and description. The
 * other clears the image loader's memory cache first, then checks that the picture view holds the
 * default person drawable.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.util.Interactive;
import com.nostra13.universalimageloader.core.ImageLoader;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N10: a star from the star list opens a page that shows its data (the app's MainApplication loads the images). */
@RunWith(RobolectricTestRunner.class)
public class StarDetailTest {

    @Test
    public void aStarsPageShowsItsData() {
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        ArtistInfo star = null;
        // The star is found by name among getArtistes(0), not by position, so the test does not
        // depend on the order the server lists artists in.
        for (ArtistInfo info : new Interactive(app).getArtistes(0)) {
            if ("林小夏".equals(info.getArtistName())) star = info;
        }
        assertNotNull(star);
        StarDetail page = new StarDetail(app, star);
        assertEquals("林小夏", ((TextView) page.findViewById(R.id.tv_artist_name)).getText().toString());
        assertEquals("民谣歌手，来自杭州。", ((TextView) page.findViewById(R.id.tv_artist_desc)).getText().toString());
    }

    /** While the star's picture loads, the default person image stands in for it. */
    @Test
    public void aStarsPictureShowsThePlaceholderWhileItLoads() {
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        ArtistInfo star = new Interactive(app).getArtistes(0).get(0);
        // With the memory cache cleared, no earlier copy of the picture can be shown in place of
        // the placeholder.
        ImageLoader.getInstance().clearMemoryCache();
        StarDetail page = new StarDetail(app, star);
        Drawable shown = ((ImageView) page.findViewById(R.id.iv_star_bg)).getDrawable();
        assertNotNull(shown);
        // The drawable is matched by the resource it was created from, read through its
        // Robolectric shadow.
        assertEquals(R.drawable.btn_more_default_person_img, shadowOf(shown).getCreatedFromResId());
    }
}
