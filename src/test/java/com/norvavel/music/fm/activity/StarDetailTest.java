/*
 * Finds 林小夏 in the artist list the server returns for argument 0. It builds StarDetail straight
 * from the application and that ArtistInfo, with no activity, then reads the name and description
 * views StarDetail filled. The loop keeps the last match, and assertNotNull fails if the server
 * lists no such artist.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.TextView;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.util.Interactive;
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
        for (ArtistInfo info : new Interactive(app).getArtistes(0)) {
            if ("林小夏".equals(info.getArtistName())) star = info;
        }
        assertNotNull(star);
        // StarDetail takes the application context and the artist and already has its views filled
        // when the constructor returns.
        StarDetail page = new StarDetail(app, star);
        assertEquals("林小夏", ((TextView) page.findViewById(R.id.tv_artist_name)).getText().toString());
        assertEquals("民谣歌手，来自杭州。", ((TextView) page.findViewById(R.id.tv_artist_desc)).getText().toString());
    }
}
