/*
 * Runs the "more" area against the server. It covers registering from the K party tab, the K party
 * and help web pages, saving settings, a private message between two accounts, the recharge
 * balance and the update offered at start to an older version. Login state lives in LoginBusiness
 * and is shared by all tests, so each test sets it explicitly, either by clearing the client key
 * or by logging in. Older.until waits for background work to finish before each check.
 */
package com.dordavo.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dordavo.android.Older;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.UserMsg;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.views.common.Loading;
import com.dordavo.android.views.more.MoreDialogs;
import com.dordavo.android.views.more.Setting;
import com.dordavo.android.views.more.UserMsgs;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import java.io.File;
import java.nio.file.Files;
import musicserver.MusicServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class,
        ActivityGroupHost.RealTabActivity.class, ActivityGroupHost.RealTabHost.class, ActivityGroupHost.RealTabSpec.class})
public class More1Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        MusicServer.ensureStarted();
    }

    /** D8: K party asks to log in; registering there logs the new user in, and K party and help load their pages from the server. */
    @Test
    public void registeringLogsInAndKPartyAndHelpLoadTheServersPages() {
        // A null client key leaves no one logged in, which makes the K party tab show its login
        // dialog.
        LoginBusiness.setClientKey(null);
        Main main = Robolectric.setupActivity(Main.class);
        main.getTabHost().setCurrentTabByTag("kparty");
        // The login dialog's register link opens the register dialog, which then becomes the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.login_register_tv).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        ((EditText) register.findViewById(R.id.register_userName_et)).setText("13912345678");
        ((EditText) register.findViewById(R.id.register_nickname_et)).setText("大卫");
        ((EditText) register.findViewById(R.id.register_pwd_et)).setText("dave123");
        ((EditText) register.findViewById(R.id.register_pwdConfirm_et)).setText("dave123");
        // The password and its confirmation match and the terms box is ticked. The test then waits
        // for the login-successful toast rather than a fixed time.
        register.findViewById(R.id.register_cb_agree_term).performClick();
        register.findViewById(R.id.register_btn_register).performClick();
        Older.until(() -> app.getString(R.string.login_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(LoginBusiness.isLogin());

        // The test leaves K party and comes back to it after the login, then checks the address
        // its web view last loaded against the configured K party address.
        main.getTabHost().setCurrentTabByTag("more");
        main.getTabHost().setCurrentTabByTag("kparty");
        WebView kparty = main.getLocalActivityManager().getActivity("kparty").findViewById(R.id.wv_kparty);
        assertEquals(app.getString(R.string.kparty_url), shadowOf(kparty).getLastLoadedUrl());
        main.getTabHost().setCurrentTabByTag("more");
        ((ListView) main.getLocalActivityManager().getActivity("more").findViewById(R.id.mr_lv)).performItemClick(null, 3, 3);
        assertEquals(app.getString(R.string.faq_url), shadowOf((WebView) Older.page(main).findViewById(R.id.wv_kparty)).getLastLoadedUrl());
    }

    /** D8: settings are saved on the server (a new account that saves only a signature keeps no city); a private message sent is in the receiver's messages. */
    @Test
    public void settingsAreSavedAndAMessageSentIsReceived() {
        // register returns 1 for the new account, and logging in with that account makes it the
        // one whose settings are saved.
        assertEquals(1, new Interactive(app).register("13700001111", "小新", "new123"));
        assertTrue(LoginBusiness.loginServer(app, "13700001111", "new123"));
        Main main = Robolectric.setupActivity(Main.class);
        main.getTabHost().setCurrentTabByTag("more");
        ((ListView) main.getLocalActivityManager().getActivity("more").findViewById(R.id.mr_lv)).performItemClick(null, 1, 1);
        // Row 1 of the more list pushes Setting, which Older.page returns as the current pushed
        // page.
        Setting setting = (Setting) Older.page(main);
        ((EditText) setting.findViewById(R.id.mr_et_signature)).setText("雨天听民谣");
        shadowOf(Looper.getMainLooper()).idle(); // the form laid out, its spinners on their first entries
        setting.findViewById(R.id.mr_btn_commit).performClick();
        // Committing pops the Setting page, whose code is 13, off Main's stack, and that pop is
        // the signal that saving has finished.
        Older.until(() -> !main.getIndexs().contains(13));
        // Logging in again refreshes LoginBusiness's user info, so the checks below read what the
        // server stored rather than the local form.
        assertTrue(LoginBusiness.loginServer(app, "13700001111", "new123"));
        assertEquals("雨天听民谣", LoginBusiness.getUserInfo().getSignature());
        assertEquals(-1, LoginBusiness.getUserInfo().getLiveCityId());

        assertTrue(LoginBusiness.loginServer(app, "alice", "alice123"));
        // Code 15 opens MoreDialogs for the receiver, userId 10003. The message is sent as the
        // account that logged in on the line before.
        main.jump(15, new Intent().putExtra("userId", 10003).putExtra("userName", "小卡"));
        MoreDialogs dialogue = (MoreDialogs) Older.page(main);
        ((EditText) dialogue.findViewById(R.id.mr_et_reply)).setText("周六见");
        dialogue.findViewById(R.id.mr_btn_reply).performClick();
        ListView said = dialogue.findViewById(R.id.mr_lv);
        // The sent reply must appear as the first row of the dialogue list.
        Older.until(() -> said.getCount() > 0 && "周六见".equals(((UserMsg) said.getAdapter().getItem(0)).getContent()));

        assertTrue(LoginBusiness.loginServer(app, "carol", "carol789"));
        UserMsgs inbox = Robolectric.setupActivity(UserMsgs.class);
        UserMsg first = (UserMsg) Older.rows(inbox.findViewById(R.id.mr_lv)).getAdapter().getItem(0);
        assertEquals("周六见", first.getContent());
        // Logged in as the receiver, the newest message in the inbox must carry the sender's id
        // 10001.
        assertEquals(10001, first.getSenderId());
    }

    /** D8: recharging shows an unpaid account; a start with an older version offers the update and installs the server's APK. */
    @Test
    public void rechargeIsUnpaidAndAnOlderVersionDownloadsTheUpdate() throws Exception {
        assertTrue(LoginBusiness.loginServer(app, "alice", "alice123"));
        Recharge1 recharge = Robolectric.setupActivity(Recharge1.class);
        TextView balance = recharge.findViewById(R.id.mr_tv_balance);
        // The balance is loaded in the background, so the test waits until the label reads 0元.
        Older.until(() -> balance.getText().toString().equals("0元"));

        // Lowering the installed versionName to 0.9 makes the splash treat this build as older, so
        // it offers the update once the terms are agreed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Robolectric.buildActivity(Loading.class).setup();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The update dialog is the first dialog to appear after the terms dialog.
        Older.until(() -> ShadowDialog.getLatestDialog() != terms);
        ShadowDialog.getLatestDialog().findViewById(R.id.aud_btn_update).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The first intent found is
        // therefore kept in started, and later polls stop at the first test instead of polling
        // again.
        Older.until(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent install = started[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        // An APK is a zip archive, so the first byte of the downloaded file, read from the
        // intent's data path, must be 'P'.
        assertEquals('P', Files.readAllBytes(new File(install.getData().getPath()).toPath())[0]);
    }
}
