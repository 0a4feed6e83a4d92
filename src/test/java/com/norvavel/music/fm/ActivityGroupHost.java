/*
 * Shadows that hand ActivityGroup, TabActivity, TabHost and TabSpec back to the framework's own
 * code under Robolectric, for tests that list them in @Config(shadows). A shadow with no
 * @Implementation methods replaces Robolectric's built-in one for its class, so calls reach the
 * real methods. RealParent adds getParent, the one method still needed, and the group shadows
 * extend it so activities of those types keep it.
 */
package com.norvavel.music.fm;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Robolectric host ActivityGroup pages (TabActivity tabs, pushed pages) as Android does. Its own
 * shadows of ActivityGroup, TabActivity, TabHost and TabSpec keep tabs and a current activity of their
 * own and never start a page, and its Activity shadow has a parent of its own, none for a started page:
 * with the shadows below (@Config(shadows = ...)) the framework's code runs instead. The SDK-sandbox
 * check in a page's launch is ShadowSdkSandboxActivityAuthority's (robolectric.properties).
 */
public final class ActivityGroupHost {
    /**
     * Only a holder for the nested shadow classes; never instantiated.
     */
    private ActivityGroupHost() {
    }

    /** getParent() as Android has it: the group that started the page (Robolectric's keeps a parent of its own). */
    @Implements(Activity.class)
    public static class RealParent extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            // Reads the framework's own mParent field, which a group sets when it launches a page
            // and which is null for a top-level activity.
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
}
