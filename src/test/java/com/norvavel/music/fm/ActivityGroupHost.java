package com.norvavel.music.fm;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Robolectric host ActivityGroup pages (TabActivity tabs, pushed pages) as Android does. Its own
 * shadows of ActivityGroup, TabActivity, TabHost and TabSpec keep tabs and a current activity of their
 * own and never start a page, and its Activity shadow has a parent of its own, none for a started page:
 * with the shadows below (@Config(shadows = ...)) the framework's code runs instead. start() turns off
 * the SDK-sandbox check in the page's launch, which asks the host's package manager what it cannot tell.
 */
public final class ActivityGroupHost {
    private ActivityGroupHost() {
    }

    /** getParent() as Android has it: the group that started the page (Robolectric's keeps a parent of its own). */
    @Implements(Activity.class)
    public static class RealParent extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParent {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Called in the test, before an ActivityGroup starts its first page. */
    public static void start() throws Exception {
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] {flags}, (proxy, method, args) -> false);
        ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
    }
}
