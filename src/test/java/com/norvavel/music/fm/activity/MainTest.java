/*
 * Checks every entry of Main.PAGES, each a jump code and an activity name. The activity must be
 * declared in the manifest, and jump must start it with the title extra passed through and push
 * the code last on Main's index list. When the class is not in the build, jump must start nothing.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachJumpCodeOpensItsPage() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        for (Object[] page : Main.PAGES) {
            int code = (Integer) page[0];
            // The PAGES name is relative to the app's activity package; the full name is needed
            // for the manifest lookup and for Class.forName.
            String cls = app.getPackageName() + ".activity." + page[1];
            assertNotNull(cls + " in the manifest",
                    app.getPackageManager().resolveActivity(new Intent().setClassName(app, cls), 0));
            main.jump(code, new Intent().putExtra("title", "page " + code));
            Intent started = shadowOf(app).getNextStartedActivity();
            // Whether the class loads decides which outcome jump must produce.
            boolean inBuild = true;
            try {
                Class.forName(cls);
            } catch (ClassNotFoundException e) {
                inBuild = false;
            }
            if (inBuild) {
                assertEquals(cls, started.getComponent().getClassName());
                assertEquals("page " + code, started.getStringExtra("title"));
                // The code just jumped to must be the last entry of getIndexs.
                assertEquals(Integer.valueOf(code), main.getIndexs().get(main.getIndexs().size() - 1));
            } else {
                assertNull(code + ": " + page[1] + " is not in this build", started);
            }
        }
    }
}
