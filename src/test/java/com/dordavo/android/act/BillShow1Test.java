/*
 * Checks friends and liked songs on the bill-show screen against MusicServer, with a logged-in
 * user and a bound FMService. The friend tab starts empty; adding the first recommended DJ shows
 * the success toast and then that user in the friend list. Adding a second user must put the
 * newest first, with each row showing its own user's picture. Last, it jumps to page 20 with
 * billType 3 for the first user's liked songs and checks the first two titles.
 */
package com.dordavo.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dordavo.android.Older;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.ComUserListItem;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.UserInfo;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class,
        ActivityGroupHost.RealTabActivity.class, ActivityGroupHost.RealTabHost.class, ActivityGroupHost.RealTabSpec.class})
public class BillShow1Test {
    /** D4: a recommended DJ's page adds the DJ as a friend, who is then among the friends; a friend's liked songs list. */
    @Test
    public void aRecommendedDjBecomesAFriendWhoseBillsList() {
        MusicServer.ensureStarted();
        // Registered before Main is set up, so any binding Main's screens make to FMService
        // succeeds.
        Older.fmService();
        assertTrue(LoginBusiness.loginServer(RuntimeEnvironment.getApplication(), "carol", "carol789"));
        Main main = Robolectric.setupActivity(Main.class);
        main.showBillShow();
        TabActivity billShow = (TabActivity) main.getLocalActivityManager().getActivity("billshow");
        billShow.getTabHost().setCurrentTabByTag("friendbill");   // none yet
        ListView friends = billShow.getLocalActivityManager().getActivity("friendbill").findViewById(R.id.lv_friend_bill);
        // Waits only for the adapter, not for rows, since the expected count is zero and rows
        // would time out.
        Older.until(() -> friends.getAdapter() != null);
        assertEquals(0, friends.getAdapter().getCount());
        billShow.getTabHost().setCurrentTabByTag("recommenduser");
        Older.rows(billShow.getLocalActivityManager().getActivity("recommenduser").findViewById(R.id.lv_recommend_dj))
                .performItemClick(null, 0, 0);
        UserDetail1 dj = (UserDetail1) Older.page(main);
        TextView name = dj.findViewById(R.id.userDetail_tv_UserName);
        Older.until(() -> name.getText().toString().contains("老鲍"));
        dj.findViewById(R.id.userDetail_addFriend_ib).performClick();
        // Compares with the app's own add-friend string, so the wait ends only on that toast.
        Older.until(() -> RuntimeEnvironment.getApplication().getString(R.string.hall_userDetail_addFriendText)
                .equals(ShadowToast.getTextOfLatestToast()));

        billShow.getTabHost().setCurrentTabByTag("friendbill");
        Older.rows(friends);
        assertEquals(10002, ((ComUserListItem) friends.getAdapter().getItem(0)).getUserId());

        // then 爱丽丝: the friends, the last added first, each row with its own picture
        billShow.getTabHost().setCurrentTabByTag("recommenduser");
        ListView djs = billShow.getLocalActivityManager().getActivity("recommenduser").findViewById(R.id.lv_recommend_dj);
        for (int i = 0; i < djs.getAdapter().getCount(); i++) {
            // Picks the row by user id 10001 instead of by position.
            if (((UserInfo) djs.getAdapter().getItem(i)).getUserId() == 10001) djs.performItemClick(null, i, i);
        }
        UserDetail1 alice = (UserDetail1) Older.page(main);
        Older.until(() -> ((TextView) alice.findViewById(R.id.userDetail_tv_UserName)).getText().toString().contains("爱丽丝"));
        // Resets the toast count so the wait below sees only the toast from this add.
        ShadowToast.reset();
        alice.findViewById(R.id.userDetail_addFriend_ib).performClick();
        Older.until(() -> ShadowToast.shownToastCount() == 1);
        billShow.getTabHost().setCurrentTabByTag("friendbill");
        // Also waits for the pictures, since a row's image may arrive after the count is already
        // right.
        Older.until(() -> friends.getAdapter().getCount() == 2 && ownPicture(friends, 0) && ownPicture(friends, 1));
        assertEquals(10001, ((ComUserListItem) friends.getAdapter().getItem(0)).getUserId());

        // Page 20 with billType 3 and a user id lists that user's liked songs.
        main.jump(20, new Intent().putExtra("userId", 10002).putExtra("billType", 3).putExtra("title", "老鲍喜欢的歌"));
        ListView liked = Older.rows(Older.page(main).findViewById(R.id.bs_lv_billlist));
        assertEquals("无声", ((MusicPO) liked.getAdapter().getItem(0)).getMusicName());
        assertEquals("远方", ((MusicPO) liked.getAdapter().getItem(1)).getMusicName());
    }

    /** The row's picture is its user's own (a square of the user's colour). */
    private static boolean ownPicture(ListView friends, int row) {
        // A row not yet laid out counts as not ready, so until keeps waiting.
        if (friends.getChildCount() <= row) return false;
        ImageView icon = friends.getChildAt(row).findViewById(R.id.com_dl_iv_icon);
        String path = ((ComUserListItem) friends.getAdapter().getItem(row)).getPhotoPath();
        try (InputStream in = new URL(path).openStream()) {
            // Fetches the user's photo from its path and compares pixel (1, 1) with the bitmap
            // shown in the row; a drawable that is not a bitmap gives false.
            return icon.getDrawable() instanceof BitmapDrawable && BitmapFactory.decodeStream(in).getPixel(1, 1)
                    == ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1);
        } catch (IOException e) {
            // A failed fetch fails the test at once instead of letting until retry.
            throw new AssertionError(e);
        }
    }
}
