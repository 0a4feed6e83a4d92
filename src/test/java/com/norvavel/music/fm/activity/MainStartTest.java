/*
 * Follows app start-up with the main looper advanced by hand. next(ms) idles the looper for that
 * time and returns the next started intent, so each page is built from exactly what the page
 * before it launched. The first test goes from the splash through the welcome pages to Main and
 * the terms dialog, then starts the app again and expects Main to be started once even when the
 * splash is paused and resumed. The second runs the splash three times against the local
 * MusicServer and reads the centre pixel of the picture it shows.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.Start;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.ServiceDialog;
import com.norvavel.music.fm.util.Utils;

import java.io.File;
import java.time.Duration;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next(long ms) {
        // Timers posted to the main looper fire only when it is idled, so the intent is read after
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startChainReachesMain() {
        // a fresh install: the splash, then the welcome pages
        Robolectric.buildActivity(Loading.class).setup();
        // 2100 ms is just past the splash's 2 s wait.
        Intent next = next(2100);
        assertEquals(FirstWelcome.class.getName(), next.getComponent().getClassName());
        // the user swipes through them; leaving the last one opens Main
        Activity welcome = Robolectric.buildActivity(FirstWelcome.class, next).setup().get();
        next = null;
        // At most five swipes, each followed by 500 ms; the loop ends at the first started intent.
        for (int i = 0; i < 5 && next == null; i++) {
            Start.swipeLeft(welcome);
            next = next(500);
        }
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        assertSame(main, MainApplication.getMain());
        // A fresh Main must have index 2 selected.
        assertEquals(2, main.selectedIndex);
        // first use: the terms, which the user agrees to
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ServiceDialog && terms.isShowing());
        terms.findViewById(R.id.btn_agree_ok).performClick();
        assertFalse(terms.isShowing());
        // a second start goes from the splash straight to Main, which asks nothing; the user
        // leaves the splash and comes back within the 2 s, and Main still opens once
        ActivityController<Loading> splash = Robolectric.buildActivity(Loading.class).setup();
        next(1000);
        // Leaving the splash after 1000 ms and coming back must not schedule a second start of
        // Main.
        splash.pause().stop().restart().resume();
        next = next(2100);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // Null here shows that the pause and resume started no second intent.
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(Main.class, next).setup();
        // Still the same dialog, so the second Main showed no new terms.
        assertSame(terms, ShadowDialog.getLatestDialog());
    }

    private File savedPicture() {
        // The saved name from preferences is appended to the fixed folder path; the preference is
        // read again on every call.
        return new File(Loading.SDCARD_LOADING_PIC_PATH + Utils.getSharePreString(app, ShareData.SP_LOADING_PIC_PATH));
    }

    /** The splash fetches the loading ad, saves its picture on a later start and shows it on the next. */
    @Test
    public void theSplashShowsTheLoadingAdOfTheServer() throws Exception {
        MusicServer.ensureStarted();
        int shown = 0;
        // Three runs: the first names the picture, the second saves it, and only the third can
        // show it.
        for (int run = 1; run <= 3; run++) {
            Loading splash = Robolectric.buildActivity(Loading.class).setup().get();
            Bitmap picture = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.iv_loading)).getDrawable()).getBitmap();
            // Each run overwrites shown, so only the pixel of the last run reaches the colour
            // check.
            shown = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            boolean folderMade = run > 1;   // by the start after the one that named the picture
            // Each run waits until the splash is finishing and a .png name is stored; from run 2
            // on, the file must also exist.
            NewMainTest.idleUntil(() -> splash.isFinishing() && savedPicture().getName().endsWith(".png")
                    && (!folderMade || savedPicture().isFile()));
        }
        // the ad's colour (seed: ad-loading-1, #FF8A65), not the placeholder's
        assertEquals(0xFF, Color.red(shown), 4);
        assertEquals(0x8A, Color.green(shown), 4);
        assertEquals(0x65, Color.blue(shown), 4);
    }
}
