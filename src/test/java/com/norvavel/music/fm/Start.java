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
        Intent intent = activity.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(),
                        activity.startsWith(".") ? app.getPackageName() + activity : activity);
        long waitMs = (long) (Double.parseDouble(System.getProperty("start.seconds", "8")) * 1000);
        int maxScreens = Integer.getInteger("start.screens", 10);
        File dir = new File("target/start/" + program);
        say(program + ": " + app.getClass().getName() + ", package " + app.getPackageName());

        for (int n = 1; intent != null && n <= maxScreens; n++) {
            String cls = intent.getComponent().getClassName();
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup();
            Activity a = c.get();
            long shownAt = SystemClock.uptimeMillis();
            Intent next = null;
            while (next == null && SystemClock.uptimeMillis() - shownAt < waitMs) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(app).getNextStartedActivity();
            }
            File png = save(a, new File(dir, n + "-" + cls.substring(cls.lastIndexOf('.') + 1) + ".png"));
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
