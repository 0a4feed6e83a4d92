package com.norvavel.music.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import musicserver.MusicServer;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a program as its user would, with Robolectric as the host: the manifest's launcher activity,
 * its timed steps, each activity it starts next, and a PNG of every screen under target/start/PROGRAM/.
 * It first starts the stand-in server (stubs/server) on this machine.
 * It starts the program twice, as a fresh install and then a second time; a screen that starts
 * nothing is swiped leftwards, as a user swipes on, up to -Dstart.swipes times (default 5).
 * Not a *Test, so plain test runs skip it. README gives the command; options:
 * -Dstart.program=current|older, -Dstart.activity=.activity.MoreAbout (instead of the launcher),
 * -Dstart.seconds=8 (per screen), -Dstart.screens=10 (at most).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String program = System.getProperty("program", "current");
        String only = System.getProperty("start.program", "");
        Assume.assumeTrue("not program " + only, only.isEmpty() || only.equals(program));
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        String activity = System.getProperty("start.activity", "");
        int shot = 0;
        for (int run = 1; run <= 2; run++) {
        Intent intent = activity.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(),
                        activity.startsWith(".") ? app.getPackageName() + activity : activity);
        long waitMs = (long) (Double.parseDouble(System.getProperty("start.seconds", "8")) * 1000);
        int maxScreens = Integer.getInteger("start.screens", 10);
        File dir = new File("target/start/" + program);
        say(program + ": " + app.getClass().getName() + ", package " + app.getPackageName());

        say("start " + run);
        for (int n = 1; intent != null && n <= maxScreens; n++) {
            String cls = intent.getComponent().getClassName();
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup();
            Activity a = c.get();
            long shownAt = SystemClock.uptimeMillis();
            Intent next = null;
            for (int swipes = 0; next == null; swipes++) {
                while (next == null && SystemClock.uptimeMillis() - shownAt < waitMs) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    next = shadowOf(app).getNextStartedActivity();
                }
                if (next != null || swipes == Integer.getInteger("start.swipes", 5)) break;
                swipeLeft(a);
                shownAt = SystemClock.uptimeMillis() - waitMs + 1000;
            }
            File png = save(a, new File(dir, ++shot + "-" + cls.substring(cls.lastIndexOf('.') + 1) + ".png"));
            say("screen " + n + ": " + cls + " -> " + png);
            if (next != null && next.getComponent() == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
                next = ri == null ? null : next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            if (next != null) {
                say("  started " + next);
                if (a.isFinishing()) c.pause().stop().destroy(); else c.pause().stop();
            } else {
                say("  no activity started within " + waitMs + " ms: done");
            }
            intent = next;
        }
        }
    }

    /** A finger's quick swipe from right to left across the middle of the screen. */
    public static void swipeLeft(Activity a) {
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, root.getWidth() * (0.9f - 0.13f * i), y, 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Draws the activity's window into a PNG. */
    static File save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void say(String s) {
        System.out.println("[start] " + s);
    }
}
