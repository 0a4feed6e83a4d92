/*
 * Exercises account calls through LoginBusiness and Interactive against MusicServer, which setUp
 * starts. name is new for every test instance from nanoTime, so its registrations never clash.
 * "alice", "carol" and the nickname "老鲍" already exist on the server. LoginBusiness is used
 * through static calls, so getUserInfo and getTomId read what the last loginServer stored; each
 * test reads them right after its own login.
 */
package com.norvavel.music.fm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.Interactive;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import musicserver.MusicServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N14: accounts, through LoginBusiness and Interactive as the dialogs call them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginBusinessTest {
    private Application app;
    private final String name = "user" + System.nanoTime();

    @Before
    public void setUp() {
        MusicServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registersThenLogsIn() {
        // Code 1 is a successful registration.
        assertEquals(1, new Interactive(app).register(name, "昵称" + name, "secret1"));
        assertTrue(LoginBusiness.loginServer(app, name, "secret1"));
        assertTrue(LoginBusiness.isLogin());
        // The tom id has an "@"; the avatar URL below uses the part before it.
        assertTrue(LoginBusiness.getTomId().contains("@"));
        assertEquals("昵称" + name, LoginBusiness.getUserInfo().getUserNickName());
        assertEquals(name, LoginBusiness.getLoginUsername(app));
    }

    @Test
    public void refusesAWrongPassword() {
        assertFalse(LoginBusiness.loginServer(app, "alice", "wrong"));
        // A refused login stores no user info.
        assertNull(LoginBusiness.getUserInfo());
    }

    /** A device login the server refuses (no device id) is no login: false, and no login-success broadcast. */
    @Test
    public void refusesADeviceLoginWithoutItsId() {
        // The first and last arguments are empty; with no device id, the server refuses the login.
        assertFalse(LoginBusiness.comfirmLogin(app, "", name, ""));
        assertNull(LoginBusiness.getUserInfo());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> LoginBusiness.ACTION_LOGIN_SUCCESSFUL.equals(i.getAction())));
    }

    @Test
    public void registerTellsWhatIsTaken() {
        Interactive interactive = new Interactive(app);
        // Codes follow what is taken. "alice" exists, so 2 means the user name is taken; "老鲍"
        // exists, so 3 means the nickname is taken; both together give 4.
        assertEquals(2, interactive.register("alice", "新" + name, "secret1"));
        assertEquals(3, interactive.register(name, "老鲍", "secret1"));
        assertEquals(4, interactive.register("alice", "老鲍", "secret1"));
    }

    @Test
    public void takenNicknameGivesItsCode() {
        new Interactive(app).register(name, name, "secret1");
        LoginBusiness.loginServer(app, name, "secret1");
        String tomId = LoginBusiness.getTomId();
        // "125" answers a nickname already in use and "200" a change made. The new nickname is
        // read back after logging in again.
        assertEquals("125", new Interactive(app).UpdateNickName(tomId, "老鲍"));
        assertEquals("200", new Interactive(app).UpdateNickName(tomId, "新" + name));
        LoginBusiness.loginServer(app, name, "secret1");
        assertEquals("新" + name, LoginBusiness.getUserInfo().getUserNickName());
    }

    @Test
    public void changesThePassword() {
        new Interactive(app).register(name, name, "secret1");
        LoginBusiness.loginServer(app, name, "secret1");
        Interactive interactive = new Interactive(app);
        assertTrue(interactive.validLogin(LoginBusiness.getUserInfo().getClineKey()));
        // modifyPassword takes the new password first and the old one second; a wrong old one
        // gives the 原密码错误 text.
        assertEquals("原密码错误", interactive.modifyPassword("secret2", "nope"));
        assertEquals("ok", interactive.modifyPassword("secret2", "secret1"));
        // The password is really changed: the old one is refused and the new one is taken.
        assertFalse(LoginBusiness.loginServer(app, name, "secret1"));
        assertTrue(LoginBusiness.loginServer(app, name, "secret2"));
    }

    @Test
    public void uploadsTheAvatar() throws Exception {
        LoginBusiness.loginServer(app, "carol", "carol789");
        String uid = LoginBusiness.getTomId();
        File jpg = new File(app.getFilesDir(), "userIcon.jpg");
        // A few bytes written as the avatar file; the upload must return exactly these.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(bytes);
        }
        // the URL as MyMusicLib builds it
        String url = app.getString(R.string.upLoadUserHeadImg) + "uid=" + uid + "&uploadName=20140811_"
                + uid.substring(0, uid.indexOf("@")) + "_001_forandroid&channel=fm1&channelId=dev&newChannel=fm2";
        String icon = new Interactive(app).UploadUsrHeadImgNew(url, jpg.getPath());
        // The returned icon URL serves the uploaded bytes unchanged.
        try (InputStream in = new URL(icon).openStream()) {
            assertTrue(Arrays.equals(bytes, in.readAllBytes()));
        }
        LoginBusiness.loginServer(app, "carol", "carol789");
        // After logging in again, the user info carries the new icon URL.
        assertEquals(icon, LoginBusiness.getUserInfo().getUserIconUrl());
    }
}
