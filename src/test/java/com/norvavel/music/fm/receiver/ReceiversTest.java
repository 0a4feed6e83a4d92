/*
 * Sends boot, unlock and package broadcasts to the app's receivers and checks their effects: the
 * services they start and the state GameDBUtils keeps for a package. RunningServices replaces the
 * ActivityManager shadow so the list of running services arrives as an ArrayList. Package
 * broadcasts bypass normal delivery through receive(), and state() reads the stored state back.
 */
package com.norvavel.music.fm.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.download.GameDBUtils;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.pushmsg.pull.TomPushMsgService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** N17: boot and unlock start the player and push services; installs and removals keep the games table. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiversTest.RunningServices.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The running services in an ArrayList, as a device hands them over (BootReceiver casts the list). */
    @Implements(ActivityManager.class)
    public static class RunningServices extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            // Copying the shadow's list keeps whatever setServices stored while giving it the
            // ArrayList type.
            return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(maxNum));
        }
    }

    @Test
    public void bootStartsThePlayerAndUnlockThePushServiceUnlessItRuns() {
        // Idling the main looper delivers the broadcast; the first service then started is
        // PlayerService1.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Unlocking while no push service runs starts TomPushMsgService.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TomPushMsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo push = new ActivityManager.RunningServiceInfo();
        push.service = new ComponentName(app, TomPushMsgService.class);
        // From here getRunningServices reports the push service, through RunningServices.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(push));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // No service started this time, since the push service was reported running.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anInstalledGameIsMarkedAndItsRemovalClearsIt() throws Exception {
        String game = "com.example.game.bubble";
        // The package is registered with a version and a label, so the receiver can look it up
        // once it is installed.
        PackageInfo info = new PackageInfo();
        info.packageName = game;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = game;
        info.applicationInfo.nonLocalizedLabel = "泡泡乐";
        shadowOf(app.getPackageManager()).installPackage(info);
        receive(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game)));
        // The install broadcast leaves state 7 for the package in the games table.
        assertEquals(7, state(game));
        // The package is removed from the package manager before its removal broadcast, so the
        // receiver finds it gone; state 0 follows.
        shadowOf(app.getPackageManager()).removePackage(game);
        receive(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + game)));
        assertEquals(0, state(game));
    }

    /**
     * Robolectric joins the receiver's two intent filters and drops their data scheme, so a package broadcast
     * goes straight to the receiver that the manifest names for it.
     */
    private void receive(Intent intent) throws Exception {
        // Takes the first receiver resolved for the intent, creates it through its no-argument
        // constructor and calls onReceive directly; if nothing resolves, get(0) throws.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, intent);
    }

    private int state(String packageName) {
        AppInfo info = new AppInfo();
        info.setPackageName(packageName);
        // Starting at -1 means a state the lookup never set stays -1 instead of passing for 0.
        info.setState(-1);
        GameDBUtils.getAppinfoStatus(app, info);
        return info.getState();
    }
}
