/*
 * Checks the app's resources under Robolectric: numeric drawable ids used as literals still name
 * the expected entries, and a screen's layout yields its buttons and their text.
 */
package com.norvavel.music.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.widget.Button;
import com.norvavel.statistic.push.StatisticSDKActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** FansClubDetails puts these drawable ids into its HTML as numbers. */
    @Test
    public void literalDrawableIdsKeepTheirNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // An unknown id makes getResourceEntryName throw Resources.NotFoundException, so a shifted
        // table fails here as well.
        assertEquals("fansgroup_icon_top", res.getResourceEntryName(2130837830));
        assertEquals("fansgroup_icon_hot", res.getResourceEntryName(2130837828));
        assertEquals("fansgroup_icon_new", res.getResourceEntryName(2130837829));
        // A positive intrinsic width shows that the image itself loads, not only its entry.
        assertTrue(res.getDrawable(2130837830, null).getIntrinsicWidth() > 0);
    }

    @Test
    public void aScreenFindsTheViewsOfItsLayout() {
        // setupActivity takes the activity through create, start and resume, so its content view
        // is inflated before the lookups.
        StatisticSDKActivity a = Robolectric.setupActivity(StatisticSDKActivity.class);
        assertEquals("开始", ((Button) a.findViewById(R.id.btnStartFM)).getText().toString());
        assertTrue(a.findViewById(R.id.btnNextPage) instanceof Button);
    }
}
