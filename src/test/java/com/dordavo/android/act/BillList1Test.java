/*
 * Drives a bill round trip against MusicServer as a logged-in user. The mybill tab lists cloud
 * folders, and opening a folder's FileList stores its two songs in the matching bill. A sync
 * upload sends the bills, and after the local custom bills are deleted, a sync download brings the
 * bill and its songs back. Every step waits through Older because the screens load on background
 * threads.
 */
package com.dordavo.android.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import com.dordavo.android.Older;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicBillPO;
import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.FmFolder;
import java.util.Arrays;
import musicserver.MusicServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class,
        ActivityGroupHost.RealTabActivity.class, ActivityGroupHost.RealTabHost.class, ActivityGroupHost.RealTabSpec.class})
public class BillList1Test {
    /** D5: my cloud folders become bills, a folder's files fill its bill, and the bills uploaded by sync come back on download. */
    @Test
    public void foldersFillBillsThatSyncUpAndBackDown() {
        // Logs in before Main is created, so the tabs load that account's folders.
        MusicServer.ensureStarted();
        assertTrue(LoginBusiness.loginServer(RuntimeEnvironment.getApplication(), "alice", "alice123"));
        Main main = Robolectric.setupActivity(Main.class);
        main.getTabHost().setCurrentTabByTag("mybill");
        ListView folders = Older.rows(main.getLocalActivityManager().getActivity("mybill").findViewById(R.id.bl_lv_fms));
        // Position 1 is the folder under test; its name is checked here so a change in order fails
        // at once instead of later.
        FmFolder rain = (FmFolder) folders.getAdapter().getItem(1);
        assertEquals("雨天民谣", rain.getFavoriteName());
        assertTrue(BillListBusiness.checkBillNameExist("雨天民谣"));

        MusicBillPO bill = bill("雨天民谣");
        FileList files = Robolectric.buildActivity(FileList.class,
                new Intent().putExtra("bill", bill).putExtra("folderId", rain.getFavoriteId())).setup().get();
        Older.rows(files.findViewById(R.id.lv_file_list));
        // The songs are stored in the order the file list gives, second id first.
        assertEquals(Arrays.asList("1002", "1001"), PlayListBusiness.getMusicIdsByBillId(main, bill.getBillId()));

        main.jump(31, new Intent().putExtra("updatedAt", "").putExtra("originType", ""));
        SyncNo sync = (SyncNo) Older.page(main);
        sync.findViewById(R.id.local_radio_button).performClick();
        // The local option followed by the confirm button uploads the local bills; the wait ends
        // when Main has jumped to page 32.
        sync.findViewById(R.id.deteBtn).performClick();
        Older.until(() -> main.getIndexs().contains(32));

        // Removes the custom bills locally, so only the download can bring this bill back.
        BillListBusiness.deleteAllCustomerBill(main);
        main.jump(31, new Intent().putExtra("updatedAt", "").putExtra("originType", ""));
        sync = (SyncNo) Older.page(main);
        sync.findViewById(R.id.network_radio_button).performClick();
        sync.findViewById(R.id.deteBtn).performClick();
        // Waits for both the bill and its two songs, since bill(...) returns null until the bill
        // exists.
        Older.until(() -> BillListBusiness.checkBillNameExist("雨天民谣") // the bill is stored before its songs
                && PlayListBusiness.getMusicIdsByBillId(main, bill("雨天民谣").getBillId()).size() == 2);
        assertEquals(Arrays.asList("1002", "1001"), PlayListBusiness.getMusicIdsByBillId(main, bill("雨天民谣").getBillId()));
    }

    private static MusicBillPO bill(String name) {
        for (MusicBillPO bill : BillListBusiness.getMusicBill()) {
            if (bill.getBillName().equals(name)) return bill;
        }
        return null;
    }
}
