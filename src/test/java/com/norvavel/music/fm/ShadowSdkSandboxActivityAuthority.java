/*
 * Replaces the framework's SDK-sandbox check with one that answers false for every intent, so
 * child activities launched through LocalActivityManager start as ordinary activities.
 */
package com.norvavel.music.fm;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for LocalActivityManager (Main's tab pages, the older program's tab screens):
 * Robolectric's package manager cannot say whether an intent is an SDK-sandbox activity, which
 * ActivityThread asks before it launches a child activity. No activity of this app is one.
 * Registered for every test in robolectric.properties.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Context and intent are ignored; the answer never varies.
        return false;
    }
}
