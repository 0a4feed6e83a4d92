/*
 * Checks that Main keeps a list of the jump codes of the pages it opens, and that back removes
 * them. open() has Main jump by code, takes the intent that was started from the shadow
 * application and builds that activity from it. Back on the top page finishes only that page and
 * drops its code; after the last one the list is empty and Main stays open.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainBackTest {
    private Activity open(Main main, int code) throws Exception {
        main.jump(code, new Intent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is loaded by the name in the started intent, so open() works for any code
        // whose page is in the build.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
    }

    @Test
    public void backFromAPushedPageReturnsToThePageBelow() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Activity cache = open(main, 27);
        Activity lastest = open(main, 29);
        assertEquals(Arrays.asList(27, 29), main.getIndexs());

        lastest.onBackPressed();
        assertTrue(lastest.isFinishing());
        assertFalse(cache.isFinishing());
        assertEquals(Arrays.asList(27), main.getIndexs());

        cache.onBackPressed();
        assertTrue(cache.isFinishing());
        assertTrue(main.getIndexs().isEmpty());
        assertFalse(main.isFinishing());
    }
}
