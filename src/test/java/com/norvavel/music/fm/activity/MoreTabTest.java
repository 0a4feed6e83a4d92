/*
 * Drives the more tab from Main through its help and about pages, the terms dialog, both outcomes
 * of the update check against the local music server, and finally the app's exit. It runs as one
 * sequence because each step reuses the activities and the dialog the previous step left behind.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.dialog.ServiceDialog;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** N15: the 更多 tab: help, about with its terms and the update check, and the exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class MoreTabTest {
    // Robolectric's application, whose shadow records every startActivity; each
    // getNextStartedActivity call pops the oldest recorded intent, so each click below is checked
    // against its own intent in order.
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void moreTabOpensHelpAndAboutWithItsTermsAndUpdateCheckAndExitEndsTheApp() throws Exception {
        // The server must answer before Main is built, because the pages load from it as soon as
        // they are set up.
        MusicServer.ensureStarted();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        MainApplication.initPhoneInfo(main);   // as the splash does: this version, 1.0
        // Tab 5 shows Setting1, as the next assert checks; getCurrentActivity returns the page the
        // tab host is showing.
        main.SetbarClickEvent(5);
        Activity more = main.getCurrentActivity();
        assertEquals(Setting1.class, more.getClass());

        more.findViewById(R.id.mr_ibtn_help).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstWelcome.class.getName(), help.getComponent().getClassName());
        // A missing extra reads as false here, so the assert fails unless the help page is started
        // with bCanBack set.
        assertTrue(help.getBooleanExtra("bCanBack", false));

        more.findViewById(R.id.mr_ibtn_about).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreAbout.class.getName(), open.getComponent().getClassName());
        // The tab's startActivity only records an intent, so the started page is built from it to
        // get views that can be clicked.
        MoreAbout about = Robolectric.buildActivity(MoreAbout.class, open).setup().get();
        about.findViewById(R.id.tv_term_of_service).performClick();
        // The terms dialog is kept so that a later dialog can be told apart from it by identity.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ServiceDialog && terms.isShowing());
        terms.findViewById(R.id.btn_agree_ok).performClick();
        assertFalse(terms.isShowing());

        // the server's latest release is this one; to an older version it offers its APK
        about.findViewById(R.id.tv_update).performClick();
        // The update check reaches the server off the main thread, so the looper is pumped until
        // its toast appears; idleUntil gives up quietly after 100 rounds and leaves the failure to
        // the assert.
        NewMainTest.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // Lowering the static version to 0.9 makes the server's 1.0 release newer, so the same
        // click now offers it instead of a toast.
        ReflectionHelpers.setStaticField(MainApplication.class, "version", "0.9");
        about.findViewById(R.id.tv_update).performClick();
        // Any dialog other than the terms one is the update offer.
        NewMainTest.idleUntil(() -> ShadowDialog.getLatestDialog() != terms);
        // The version is restored before any assert below can fail, so a failure leaves 1.0 behind
        // rather than 0.9.
        MainApplication.initPhoneInfo(main);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本 1.0", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains whatever the accept button posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith(".apk"));

        // quitApp with the more page must finish both that page and Main; the finish may take
        // looper rounds, hence the wait.
        main.quitApp(more);
        NewMainTest.idleUntil(() -> main.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(more.isFinishing());
    }
}
