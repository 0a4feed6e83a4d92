package com.dordavo.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.dordavo.android.Older;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.ComUserListItem;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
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
        Older.fmService();
        assertTrue(LoginBusiness.loginServer(RuntimeEnvironment.getApplication(), "carol", "carol789"));
        Main main = Robolectric.setupActivity(Main.class);
        main.showBillShow();
        TabActivity billShow = (TabActivity) main.getLocalActivityManager().getActivity("billshow");
        billShow.getTabHost().setCurrentTabByTag("friendbill");   // none yet
        ListView friends = billShow.getLocalActivityManager().getActivity("friendbill").findViewById(R.id.lv_friend_bill);
        Older.until(() -> friends.getAdapter() != null);
        assertEquals(0, friends.getAdapter().getCount());
        billShow.getTabHost().setCurrentTabByTag("recommenduser");
        Older.rows(billShow.getLocalActivityManager().getActivity("recommenduser").findViewById(R.id.lv_recommend_dj))
                .performItemClick(null, 0, 0);
        UserDetail1 dj = (UserDetail1) Older.page(main);
        TextView name = dj.findViewById(R.id.userDetail_tv_UserName);
        Older.until(() -> name.getText().toString().contains("老鲍"));
        dj.findViewById(R.id.userDetail_addFriend_ib).performClick();
        Older.until(() -> RuntimeEnvironment.getApplication().getString(R.string.hall_userDetail_addFriendText)
                .equals(ShadowToast.getTextOfLatestToast()));

        billShow.getTabHost().setCurrentTabByTag("friendbill");
        Older.rows(friends);
        assertEquals(10002, ((ComUserListItem) friends.getAdapter().getItem(0)).getUserId());

        main.jump(20, new Intent().putExtra("userId", 10002).putExtra("billType", 3).putExtra("title", "老鲍喜欢的歌"));
        ListView liked = Older.rows(Older.page(main).findViewById(R.id.bs_lv_billlist));
        assertEquals("无声", ((MusicPO) liked.getAdapter().getItem(0)).getMusicName());
        assertEquals("远方", ((MusicPO) liked.getAdapter().getItem(1)).getMusicName());
    }
}
