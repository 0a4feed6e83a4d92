/*
 * Opens the star wall tab from Main and checks where its tiles lead. wall() selects tab 3, takes
 * the current activity as StarWall and waits for the four tiles the wall loads from the server.
 * Pages.next picks up the activity each tap starts, and waitFor covers the later server loads.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.next;
import static com.norvavel.music.fm.activity.Pages.shown;
import static com.norvavel.music.fm.activity.Pages.tap;
import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** N10: the star wall tab, its tiles, a star's photos and details, the star list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class StarWallTest {
    private static StarWall wall() {
        Main main = Pages.main();
        main.SetbarClickEvent(3);
        final StarWall wall = (StarWall) main.getCurrentActivity();
        // Tiles are added to grid_layout only after the server answers; four is the count this
        // wall has.
        waitFor(() -> ((ViewGroup) wall.findViewById(R.id.grid_layout)).getChildCount() == 4);
        return wall;
    }

    private static String text(TouchImageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aStarsTileOpensItsPhotosAndItsDetails() {
        StarWall wall = wall();
        tap(wall, "林小夏");
        final TouchImageActivity photos = next(TouchImageActivity.class);
        // The page counter reads 1/3 once the first of the star's three photos is shown.
        waitFor(() -> "1/3".equals(text(photos, R.id.tv_page)));
        assertEquals("林小夏", text(photos, R.id.tv_star_name));
        assertEquals("夏日写真", text(photos, R.id.tv_pic_name));

        // The info button shows the detail panel inside the same photo page, with the star's
        // description.
        photos.findViewById(R.id.btn_info).performClick();
        assertTrue(photos.findViewById(R.id.rl_star_detail).isShown());
        assertNotNull(shown(photos, "民谣歌手，来自杭州。"));
    }

    /** A tile of type "all" opens the star list (50), "grassroots" the grassroots page (60), a star its photos (55). */
    @Test
    public void eachKindOfTileOpensItsPage() {
        StarWall wall = wall();
        ViewGroup grid = (ViewGroup) wall.findViewById(R.id.grid_layout);
        // The check assumes tile i in the grid was built from mlist item i, so the index of the
        // "all" entry is also the index of its tile.
        for (int i = 0; i < wall.mlist.size(); i++) {
            if ("all".equals(wall.mlist.get(i).getType())) {
                grid.getChildAt(i).performClick();
            }
        }
        final StarList stars = next(StarList.class);
        waitFor(() -> shown(stars, "陈默") != null);
        assertEquals("全部明星", stars.tvTitle.getText().toString());
        tap(stars, "陈默");
        next(TouchImageActivity.class);

        // The wall is still there after the star list opened, so it can be tapped again for the
        // grassroots tile.
        tap(wall, "草根明星");
        final GrassrootsStar grassroots = next(GrassrootsStar.class);
        waitFor(() -> shown(grassroots, "林小夏") != null);
    }
}
