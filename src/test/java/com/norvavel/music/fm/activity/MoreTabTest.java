package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.dialog.ServiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** N15: the 更多 tab: help, about with its terms, and the exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class MoreTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void moreTabOpensHelpAndAboutWithItsTermsAndExitEndsTheApp() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.SetbarClickEvent(5);
        Activity more = main.getCurrentActivity();
        assertEquals(Setting1.class, more.getClass());

        more.findViewById(R.id.mr_ibtn_help).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstWelcome.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra("bCanBack", false));

        more.findViewById(R.id.mr_ibtn_about).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreAbout.class.getName(), open.getComponent().getClassName());
        MoreAbout about = Robolectric.buildActivity(MoreAbout.class, open).setup().get();
        about.findViewById(R.id.tv_term_of_service).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ServiceDialog && terms.isShowing());
        terms.findViewById(R.id.btn_agree_ok).performClick();
        assertFalse(terms.isShowing());

        main.quitApp(more);
        NewMainTest.idleUntil(() -> main.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(more.isFinishing());
    }
}
