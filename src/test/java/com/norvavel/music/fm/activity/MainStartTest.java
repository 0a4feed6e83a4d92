package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvavel.music.fm.Start;
import com.norvavel.music.fm.app.MainApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startChainReachesMain() {
        // a fresh install: the splash, then the welcome pages
        Robolectric.buildActivity(Loading.class).setup();
        Intent next = next(2100);
        assertEquals(FirstWelcome.class.getName(), next.getComponent().getClassName());
        // the user swipes through them; leaving the last one opens Main
        Activity welcome = Robolectric.buildActivity(FirstWelcome.class, next).setup().get();
        next = null;
        for (int i = 0; i < 5 && next == null; i++) {
            Start.swipeLeft(welcome);
            next = next(500);
        }
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        assertSame(main, MainApplication.getMain());
        assertEquals(2, main.selectedIndex);
        // a second start goes from the splash straight to Main
        Robolectric.buildActivity(Loading.class).setup();
        assertEquals(Main.class.getName(), next(2100).getComponent().getClassName());
    }
}
