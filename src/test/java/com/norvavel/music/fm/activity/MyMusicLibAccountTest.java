/*
 * Logs the device out, opens the library tab and waits until its own login shows the hint name. It
 * then sets a nickname through the edit dialog and an icon by returning a bitmap as the photo
 * picker's result. Finally a second login through Interactive confirms the server stored both and
 * serves the icon image.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.Interactive;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** N14: the 我的 tab logs the device in; there the user names himself and sets his icon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class MyMusicLibAccountTest {
    // The application whose shadow records the picker launch that the test answers.
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMyTabLogsInThenTheUserSetsNicknameAndIcon() throws Exception {
        LoginBusiness.logout(app); // nobody logged in, as at a fresh start
        Main main = Pages.main();
        main.SetbarClickEvent(4);
        Activity lib = main.getCurrentActivity();
        final TextView name = lib.findViewById(R.id.tv_username);
        // The hint text in the name field means the login has finished and no nickname is set yet.
        waitFor(() -> name.getText().toString().equals(app.getString(R.string.modify_username_hint)));

        name.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The time-based suffix makes the name differ from any earlier value, so the wait below
        // can only pass on this run's change.
        final String nickname = "小" + System.nanoTime() % 1000000;
        ((EditText) edit.findViewById(R.id.edt_nickname)).setText(nickname);
        edit.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> name.getText().toString().equals(nickname));

        lib.findViewById(R.id.iv_user_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick(); // 本地照片
        // The tap starts the picker for a result, and its intent must be a content pick.
        Intent pick = shadowOf(lib).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        // The bitmap travels in the result's data extra, which is where the screen takes the
        // picked image from.
        shadowOf(lib).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The old URL is read before waiting, so the wait ends once the upload has replaced it.
        final String before = LoginBusiness.getUserInfo().getUserIconUrl();
        waitFor(() -> !before.equals(LoginBusiness.getUserInfo().getUserIconUrl()));

        // the server keeps both: the device's next login reads them back
        UserInfo again = new Interactive(app).comfirmLogin(MainApplication.getDeviceID(),
                LoginBusiness.getDefaultUserName(), MainApplication.getOldDeviceID());
        // The fresh login must return the stored nickname and the same icon URL the app holds.
        assertEquals(nickname, again.getUserNickName());
        assertEquals(LoginBusiness.getUserInfo().getUserIconUrl(), again.getUserIconUrl());
        // The icon URL must serve a non-empty body, which shows the image itself was stored.
        try (InputStream in = new URL(again.getUserIconUrl()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
