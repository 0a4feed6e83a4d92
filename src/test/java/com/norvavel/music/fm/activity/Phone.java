/*
 * Helpers for the library, download and game tests. main() clears the login and the cache
 * singletons, mounts an SD card with room, registers binders for both download services, then
 * calls Pages.main and dismisses the first-start terms dialog. The other helpers advance time with
 * idle, turn the last started intent into a live page kept in last, and find views by resource
 * name or by text. MediaIndex answers audio queries by listing the .mp3 files on the card.
 */
package com.norvavel.music.fm.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.CacheConfigManager;
import com.norvavel.music.fm.download.CacheManager;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.download.GameDownloadService;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone the library, download and game screens run on: a mounted SD card with room, the download
 * services bound as Android binds them, and the taps and looks of their tests.
 */
final class Phone {
    /** This test's app, set by main(). */
    static Application app;
    /**
     * The controller of the page next() built most recently, so a test can drive its lifecycle,
     * such as pause, stop and destroy.
     */
    static ActivityController<? extends Activity> last;

    private Phone() {
    }

    /** Pages.main() on a phone with an SD card and the download services, from a fresh start. */
    static Main main() {
        // Set first, because every other helper here reads app.
        app = RuntimeEnvironment.getApplication();
        // a fresh start of the app: the 我的 tab logs this phone in, the caches open on this run's app
        LoginBusiness.setUserInfo(null);
        // The static instances are nulled so that nothing set up during an earlier test is reused.
        ReflectionHelpers.setStaticField(CacheManager.class, "mCacheManager", null);
        ReflectionHelpers.setStaticField(CacheConfigManager.class, "mCacheConfigManager", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs for the card then reports 100000 blocks in total, free and available, so space
        // checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Each download service is created and its binder registered before Pages.main builds the
        // pages that bind them.
        for (Class<? extends Service> c : List.of(DownloadService.class, GameDownloadService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c),
                    new ComponentName(app, c), Robolectric.setupService(c).onBind(new Intent(app, c)));
        }
        Main main = Pages.main();
        idle(500);
        // After the start the latest dialog is taken to be the terms one, so it is dismissed
        // before any test taps.
        dialog().dismiss();   // the terms of the first start
        return main;
    }

    /** The download folders are left empty for the next test, as they are kept for the whole run. */
    static void clearDownloads() {
        // Removes only direct entries; listFiles gives null for a folder that does not exist,
        // which the loop guard allows.
        for (String dir : new String[] {DownloadService.DOWNLOAD_DIR, GameDownloadService.DOWNLOAD_DIR}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** The page of a tab, after its first loads. */
    static Activity tab(Main main, int index) {
        // Switches the tab, then gives its page 3 s of looper time to load.
        main.SetbarClickEvent(index);
        idle(3000);
        // After the switch, the local activity manager's current activity is that tab's page.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The page the last tap started, once it has loaded. */
    static Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            // The class is read from the intent, so any page can be built; setup takes it from
            // create through resume.
            last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle(3000);
        return last.get();
    }

    /** The main looper's time goes on by ms, and the background threads run a little meanwhile. */
    static void idle(long ms) {
        // Time goes on in 100 ms steps, rounded up: 250 ms runs three steps and 300 ms of looper
        // time, each step adding a 20 ms real sleep.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The last dialog shown, whether or not it is still showing.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void tapRow(ListView list, int position) {
        // The row view is built fresh from the adapter, so rows below the visible area can be
        // tapped; the id passed is the position itself, not the adapter's item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Half a second lets the page or dialog the tap opens appear.
        idle(500);
    }

    /** The first song row of a song list screen, as its adapter makes it (it may lie below the screen's end). */
    static View songRow(Activity songs) {
        ListView list = view(screen(songs), "lv");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The first row whose layout has a more button is the song row, and earlier rows
            // without one are passed over.
            if (view(row, "rl_more") != null) {
                return row;
            }
        }
        throw new AssertionError("no songs");
    }

    /** The row whose text view holds text, counted from the list's first row. */
    static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each check builds a new row view, so the result is an adapter position and can point
            // at rows off screen.
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    /** The first view of root (or root itself) with that id. */
    static <T extends View> T view(View root, String id) {
        // Resolves the name with getIdentifier in the app's own package, so tests can name ids as
        // the layouts do.
        return root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /** The first text view under v that shows text, or null. */
    static TextView find(View v, String text) {
        // contentEquals compares the CharSequence as it is, so styled text matches too; unlike
        // Pages.shown, visibility is not checked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The window's decor view, the root that view and find search from.
     */
    static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View screen(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** The phone's media index (MediaStore's audio table): every .mp3 on the SD card, as its path. */
    static class MediaIndex extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single path column, and every query gets the same answer whatever projection,
            // selection or order it asks for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
            add(Environment.getExternalStorageDirectory(), cursor);
            return cursor;
        }

        private static void add(File dir, MatrixCursor cursor) {
            // Recurses into subfolders, so .mp3 files at any depth on the card are listed.
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    add(file, cursor);
                } else if (file.getName().endsWith(".mp3")) {
                    cursor.addRow(new Object[] {file.getPath()});
                }
            }
        }

        @Override
        public String getType(Uri uri) {
            // Nothing is stored here: the type lookup, insert, delete and update all return null
            // or 0, and only query answers.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
