/*
 * Test helpers that wait for work done on real background threads, set up a phone on Wi-Fi and a
 * bindable FMService, and find views and pages. until alternately advances the main looper's clock
 * and sleeps in real time, so both posted callbacks and threads get to run. rows and the tests'
 * own waits build on until.
 */
package com.dordavo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.dordavo.android.act.Main;
import com.dordavo.android.business.player.FMService;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Helpers for the tests of the older program's screens, whose tasks run on real threads against the stand-in server. */
public final class Older {
    private Older() {
    }

    /** Idles the main looper until ok holds, for at most 20 s. */
    public static void until(BooleanSupplier ok) {
        // Each round idles 100 ms of looper time and sleeps 100 ms of real time; 200 rounds make
        // about 20 s, after which the assert below fails.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("waited 20 s", ok.getAsBoolean());
    }

    /** Waits until the list shows at least one row. */
    public static ListView rows(ListView list) {
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** A phone on Wi-Fi whose media player plays what the server serves (4 s each). */
    public static void onWifi() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the active network as connected Wi-Fi, so code that checks connectivity treats the
        // phone as online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Every data source reports a 4000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** Starts FMService and lets bindings to it reach it, as the system does. */
    public static FMService fmService() {
        Application app = RuntimeEnvironment.getApplication();
        FMService service = Robolectric.setupService(FMService.class);
        // Without this, the app's bindService would reach no service; with it, bindings receive
        // this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FMService.class), service.onBind(null));
        return service;
    }

    /** The first view below root that shows this text, or null. */
    public static View withText(View root, String text) {
        // Searches depth-first with the parent before its children, and the first match in child
        // order wins; the whole text must match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The page of Main's last jump. */
    public static Activity page(Main main) {
        // Main names each jump's page "jump" plus its position in getIndexs, so the last page is
        // at size − 1; after three jumps it is "jump2".
        return main.getLocalActivityManager().getActivity("jump" + (main.getIndexs().size() - 1));
    }
}
