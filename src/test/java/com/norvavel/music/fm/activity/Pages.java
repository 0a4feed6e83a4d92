/*
 * Test helpers that start the app as its user would find it and drive its pages. main() starts the
 * music server, registers the player and download services so that bindService gets real binders,
 * and fills the phone info before Main is built. started and next turn the last recorded
 * startActivity into a live page, and waitFor pumps the main looper while background threads run.
 * shown and tap find a visible text and click the nearest ancestor that reacts to taps.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.norvavel.music.fm.MediaHost;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.download.DownloadService;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import musicserver.MusicServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The current app as its user reaches it: Main after the start, and the pages its taps open. */
public final class Pages {
    private Pages() {
    }

    /** The player service that the pages bind. */
    static PlayerService1 player;

    /** Main as the start leaves it: Loading has read the screen, the player and download services answer their binders. */
    static Main main() {
        // The server must answer before any page loads.
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        player = host(app, PlayerService1.class);
        host(app, DownloadService.class);
        MediaHost.play();
        // The phone info is taken from a separate throwaway activity, so it is already set when
        // Main is built.
        MainApplication.initPhoneInfo(Robolectric.buildActivity(Activity.class).setup().get());
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** The device on Wi-Fi, where the player streams without asking first. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The service, created once; each bindService of it gets its binder, as on Android. */
    private static <T extends Service> T host(Application app, Class<T> cls) {
        // setupService runs the service's onCreate; its onBind result is registered for the
        // intent's component, so any bindService to that component gets this binder.
        T service = Robolectric.setupService(cls);
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
        return service;
    }

    /** The page the last tap started (or the lookup it started, once that ends). */
    static Intent started(Class<? extends Activity> cls) {
        // A one-element array lets the lambda keep the intent it pops, since a local captured by a
        // lambda must be effectively final.
        final Intent[] started = {null};
        // getNextStartedActivity removes the intent it returns, so the value is stored the moment
        // it is read.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails when the page started is not cls.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** That page, shown. */
    static <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Runs the main looper, and lets the loading threads work, until the condition holds (30 s at most, for a loaded machine). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is real time, 30 s of the wall clock, not looper time.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            // Fails with "timed out" instead of returning quietly, unlike NewMainTest.idleUntil.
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
        // isShown needs this view and all its ancestors visible and in a window, so text in hidden
        // views is never matched.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first with children in order, so the first match in layout order wins.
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
        // Walks up from the view toward the root, and the first ancestor that is a list item or
        // has a click listener takes the tap.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            // The list-item check comes before the listener check, so a row inside a list is
            // clicked as an item, the way a list dispatches taps.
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
        // Reaching the root with nothing to take the tap fails the test.
        throw new AssertionError("nothing takes a tap on " + view);
    }

    /** Once the page shows the text, a tap on it. */
    static void tap(Activity page, String text) {
        // The view seen during the wait is not kept, so it is looked up again once the text is
        // known to be shown.
        waitFor(() -> shown(page, text) != null);
        tap(shown(page, text));
    }
}
