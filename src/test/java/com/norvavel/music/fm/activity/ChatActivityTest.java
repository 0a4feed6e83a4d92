package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.next;
import static com.norvavel.music.fm.activity.Pages.shown;
import static com.norvavel.music.fm.activity.Pages.tap;
import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.util.Interactive;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N13: a topic's chat shows the room's history from the server; its expressions; one who has not joined is asked to. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTopicsChatShowsItsHistoryAndAsksOutsidersToJoin() {
        Pages.main();
        assertTrue(LoginBusiness.loginServer(app, "bob", "bob456"));
        Interactive interactive = new Interactive(app);
        LoginBusiness.setFansCampInfo(interactive.getFansCampInfo(1));
        final FansClubTopics topics = Robolectric.buildActivity(FansClubTopics.class).setup().get();
        waitFor(() -> shown(topics, "最爱哪首歌？") != null);
        tap(topics, "最爱哪首歌？");
        final ChatActivity chat = next(ChatActivity.class);
        waitFor(() -> shown(chat, "当然是《晴天的风》") != null);

        final ViewGroup expressions = (ViewGroup) chat.findViewById(R.id.adv_pager);
        assertFalse(expressions.isShown());
        chat.findViewById(R.id.btn_send_pic).performClick();
        waitFor(() -> expressions.isShown() && expressions.getChildCount() > 0
                && ((GridView) expressions.getChildAt(0)).getChildCount() > 0);
        tap(((GridView) expressions.getChildAt(0)).getChildAt(0));
        EditText message = (EditText) chat.findViewById(R.id.edt_sendMsg);
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), ImageSpan.class).length);

        try {
            chat.findViewById(R.id.btn_sendMsg).performClick();
            PopupWindow join = shadowOf(app).getLatestPopupWindow();
            assertTrue(join.isShowing());
            join.getContentView().findViewById(R.id.btn_join_now).performClick();
            waitFor(() -> LoginBusiness.getFansCampInfo().isJoined());
            assertTrue(interactive.isJoined(1));
        } finally {
            interactive.removeFans(1);
        }
    }
}
