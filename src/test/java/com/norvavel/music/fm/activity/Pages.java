package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.PlayerService1;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import musicserver.MusicServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The current app as its user reaches it: Main after the start, and the pages its taps open. */
final class Pages {
    private Pages() {
    }

    /** Main as the start leaves it: Loading has read the screen, the player service answers its binders. */
    static Main main() {
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService1.class),
                Robolectric.setupService(PlayerService1.class).onBind(new Intent()));
        MainApplication.initPhoneInfo(Robolectric.buildActivity(Activity.class).setup().get());
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** The page the last tap started (or the lookup it started, once that ends). */
    static Intent started(Class<? extends Activity> cls) {
        final Intent[] started = {null};
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** That page, shown. */
    static <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Runs the main looper, and lets the loading threads work, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first shown view under root whose text is text, or null. */
    static View shown(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View shown(Activity page, String text) {
        return shown(page.getWindow().getDecorView(), text);
    }

    /** A finger on the view: the list row or the clickable view that holds it takes the tap. */
    static void tap(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing takes a tap on " + view);
    }

    static void tap(Activity page, String text) {
        tap(shown(page, text));
    }
}
