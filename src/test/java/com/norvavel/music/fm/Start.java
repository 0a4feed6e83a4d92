/*
 * Walks a program's screens the way a user would and records each one as a PNG. The test resolves
 * a first intent and builds that activity. It then idles the main looper while watching for the
 * next started activity, answering a showing dialog with its yes button and swiping left when
 * nothing happens; the intent it finds becomes the next screen. save draws the window and any
 * showing dialog, yesButton and shownButtons pick the button to press, and idle paces every wait.
 * The whole walk runs twice on one shot counter.
 */
package com.norvavel.music.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import musicserver.MusicServer;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts a program as its user would, with Robolectric as the host: the manifest's launcher activity,
 * its timed steps, each activity it starts next, and a PNG of every screen under target/start/PROGRAM/:
 * a question it asks first (terms of use) is saved and answered yes (its positive or its one button);
 * a hall of tabs is saved tab by tab.
 * It first starts the stand-in server (stubs/server) on this machine. It starts the program twice, as a
 * fresh install and then a second time; a screen that starts nothing is swiped leftwards, as a user swipes on,
 * up to -Dstart.swipes times (default 5).
 * Not a *Test, so plain test runs skip it. README gives the command; options:
 * -Dstart.program=current|older, -Dstart.activity=.activity.MoreAbout or a full class name (instead of
 * the launcher),
 * -Dstart.seconds=8 (per screen), -Dstart.screens=10 (at most).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class,
        ActivityGroupHost.RealTabActivity.class, ActivityGroupHost.RealTabHost.class, ActivityGroupHost.RealTabSpec.class})
public class Start {
    /** Before the program's Application is made, so that the other program's need not load. */
    @BeforeClass
    public static void onlyTheProgramAskedFor() {
        String only = System.getProperty("start.program", "");
        // With start.program unset, every program goes on; with it set, the class is skipped
        // unless it equals the program property, which defaults to current.
        Assume.assumeTrue("not program " + only, only.isEmpty() || only.equals(System.getProperty("program", "current")));
    }

    @Test
    public void start() throws Exception {
        String program = System.getProperty("program", "current");
        // Started before any activity is built, so the first screen's requests have a server to
        // reach.
        MusicServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        String activity = System.getProperty("start.activity", "");
        // Shared by both runs so file names never repeat: if run 1 saves 1-A and 2-B, run 2 begins
        // at 3-.
        int shot = 0;
        for (int run = 1; run <= 2; run++) {
        // A leading dot is taken relative to the package, so .activity.MoreAbout becomes the
        // package name followed by .activity.MoreAbout. getLaunchIntentForPackage may return null,
        // and then the loop below shows nothing.
        Intent intent = activity.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(),
                        activity.startsWith(".") ? app.getPackageName() + activity : activity);
        // Parsed as a double so fractions work: 2.5 gives 2500 ms.
        long waitMs = (long) (Double.parseDouble(System.getProperty("start.seconds", "8")) * 1000);
        int maxScreens = Integer.getInteger("start.screens", 10);
        File dir = new File("target/start/" + program);
        say(program + ": " + app.getClass().getName() + ", package " + app.getPackageName() + ", start " + run);

        for (int n = 1; intent != null && n <= maxScreens; n++) {
            String cls = intent.getComponent().getClassName();
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup();
            Activity a = c.get();
            long shownAt = SystemClock.uptimeMillis();
            // The shared counter plus the class's simple name: shot 3 of a.b.Main gives 3-Main.
            String name = ++shot + "-" + cls.substring(cls.lastIndexOf('.') + 1);
            Intent next = null;
            for (int swipes = 0; next == null; swipes++) {
                while (next == null && SystemClock.uptimeMillis() - shownAt < waitMs) {
                    idle();
                    // getNextStartedActivity removes the intent it returns, so each start is seen
                    // only once.
                    next = shadowOf(app).getNextStartedActivity();
                    // a question on first use (terms): saved, then answered yes as the user would
                    Dialog d = ShadowDialog.getLatestDialog();
                    Button yes = d != null && d.isShowing() ? yesButton(d) : null;
                    if (next == null && yes != null) {
                        say("screen " + n + ": " + cls + " asks -> " + save(a, d, new File(dir, name + "-dialog.png")));
                        yes.performClick();
                        // Answering restarts the clock, so the screen gets a full wait after its
                        // question.
                        shownAt = SystemClock.uptimeMillis();
                    }
                }
                // With the default limit of 5, a quiet screen gets six waits with five swipes
                // between them before it counts as done.
                if (next != null || swipes == Integer.getInteger("start.swipes", 5)) break;
                swipeLeft(a);
                // Backdates the start so that 1000 ms remain after a swipe, whatever waitMs is:
                // with 8000 ms, uptime minus shownAt starts at 7000.
                shownAt = SystemClock.uptimeMillis() - waitMs + 1000;
            }
            // Saved after the waits, so the PNG shows the screen as it was when it started the
            // next one or gave up.
            File png = save(a, showingDialog(), new File(dir, name + ".png"));
            say("screen " + n + ": " + cls + " -> " + png);
            // Tabs are walked only when the hall started nothing; otherwise the next screen is
            // followed instead.
            if (a instanceof TabActivity && next == null) {   // a hall of tabs: each tab's screen too
                TabHost tabs = ((TabActivity) a).getTabHost();
                for (int t = 0; t < tabs.getTabWidget().getTabCount(); t++) {
                    tabs.setCurrentTab(t);
                    for (long at = SystemClock.uptimeMillis(); SystemClock.uptimeMillis() - at < waitMs; ) idle();
                    Dialog d = showingDialog();
                    say("  tab " + tabs.getCurrentTabTag() + " -> "
                            + save(a, d, new File(dir, name + "-" + t + "-" + tabs.getCurrentTabTag() + ".png")));
                    if (d != null) d.cancel();   // as the user's back would, before the next tab
                }
                idle();
            }
            // An implicit intent is resolved to its activity class, which Class.forName needs at
            // the top of the loop; an intent that nothing resolves ends the walk.
            if (next != null && next.getComponent() == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
                next = ri == null ? null : next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            if (next != null) {
                say("  started " + next);
                // A finishing activity is destroyed; any other is only paused and stopped, like
                // one covered by the next screen.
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
        // Seven events 10 ms apart along the decor view's middle row, with x going from 0.9 to
        // 0.12 of the width: on a 480-pixel window, 432 at the down and about 58 at the up. They
        // go through the activity, so its own touch handling sees them.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, root.getWidth() * (0.9f - 0.13f * i), y, 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** An alert's positive button, else the one button of a dialog with its own content (a terms box's 同意). */
    private static Button yesButton(Dialog d) {
        // An AlertDialog's positive button counts only while it is shown. Otherwise the dialog's
        // shown buttons are collected: a lone one is the answer, and two or more give null, which
        // leaves the dialog alone.
        Button yes = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
        if (yes != null && yes.isShown()) return yes;
        ArrayList<Button> buttons = new ArrayList<>();
        shownButtons(d.getWindow().getDecorView(), buttons);
        return buttons.size() == 1 ? buttons.get(0) : null;
    }

    private static void shownButtons(View v, ArrayList<Button> into) {
        // Depth-first over the whole tree; isShown also requires every ancestor to be visible.
        if (v instanceof Button && v.isShown()) into.add((Button) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shownButtons(((ViewGroup) v).getChildAt(i), into);
        }
    }

    private static Dialog showingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while showing, so one already dismissed or cancelled is
        // not drawn again.
        return d != null && d.isShowing() ? d : null;
    }

    /** Lets the main looper run 100 ms, and the background threads a moment of real time. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A real sleep lets background threads post their results, which the next looper step then
        // handles.
        Thread.sleep(20);
    }

    /** Draws the activity's window, and the dialog's over it if there is one, into a PNG. */
    static File save(Activity activity, Dialog dialog, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1 by 1, since createBitmap rejects a zero size for a window not yet laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            // Centres the dialog's window over the dimmed screen: a 400 by 300 box on a 480 by 800
            // screen moves by (40, 250).
            canvas.translate((bmp.getWidth() - box.getWidth()) / 2f, (bmp.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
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
