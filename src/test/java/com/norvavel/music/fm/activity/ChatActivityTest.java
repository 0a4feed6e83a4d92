/*
 * Checks a fans-club topic's chat end to end against the chat and history servers. topicsAsBob
 * logs in and opens club 1's topics. Tapping the topic yields a ChatActivity intent, whose
 * chatHost and chatId extras carolIn uses to put a second account into the same XMPP room over its
 * own connection. The tests send from the page, read what arrives in the room with nextMessage,
 * and count rows in the page's list with rows and texts. The carol field holds that connection for
 * the @After hook, and club membership is removed in finally blocks.
 */
package com.norvavel.music.fm.activity;

import static com.norvavel.music.fm.activity.Pages.next;
import static com.norvavel.music.fm.activity.Pages.shown;
import static com.norvavel.music.fm.activity.Pages.started;
import static com.norvavel.music.fm.activity.Pages.tap;
import static com.norvavel.music.fm.activity.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.MsgInfo;
import com.norvavel.music.fm.util.EmoticonsUtil;
import com.norvavel.music.fm.util.Interactive;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * N13: a topic's chat shows the room's history from the server; its expressions; one who has not joined is asked to;
 * then what is sent goes through the room to everyone in it, and into its history.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private XMPPConnection carol;

    @After
    public void carolLeaves() {
        // Disconnecting leaves the room, so the next test starts without this occupant.
        if (carol != null) carol.disconnect();
    }

    /** bob, logged in by his password, on club 1's topics. */
    private FansClubTopics topicsAsBob() {
        Pages.main();
        // The login must succeed before the club info is fetched and set, ahead of building the
        // topics page.
        assertTrue(LoginBusiness.loginServer(app, "bob", "bob456"));
        LoginBusiness.setFansCampInfo(new Interactive(app).getFansCampInfo(1));
        final FansClubTopics topics = Robolectric.buildActivity(FansClubTopics.class).setup().get();
        waitFor(() -> shown(topics, "最爱哪首歌？") != null);
        return topics;
    }

    /** carol, on her own connection, in the room of the chat that opening starts. */
    private MultiUserChat carolIn(Intent opening) throws XMPPException {
        String host = opening.getStringExtra("chatHost");
        // The host comes from the chat intent and the server name from resources; 5222 is the
        // standard XMPP client port.
        carol = new XMPPConnection(new ConnectionConfiguration(app.getString(R.string.chat_server), 5222, host));
        carol.connect();
        carol.login("10003", "carol789");
        // The room address is the chat id at the conference subdomain of that host.
        MultiUserChat room = new MultiUserChat(carol, opening.getStringExtra("chatId") + "@conference." + host);
        room.join("carol");
        return room;
    }

    @Test
    public void aTopicsChatShowsItsHistoryAsksOutsidersToJoinAndCarriesMessages() throws Exception {
        final FansClubTopics topics = topicsAsBob();
        Interactive interactive = new Interactive(app);
        tap(topics, "最爱哪首歌？");
        ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup();
        final ChatActivity chat = opened.get();
        waitFor(() -> shown(chat, "当然是《晴天的风》") != null);

        final ViewGroup expressions = (ViewGroup) chat.findViewById(R.id.adv_pager);
        // Expressions stay hidden until the picture button opens them, and their grid fills
        // asynchronously.
        assertFalse(expressions.isShown());
        chat.findViewById(R.id.btn_send_pic).performClick();
        waitFor(() -> expressions.isShown() && expressions.getChildCount() > 0
                && ((GridView) expressions.getChildAt(0)).getChildCount() > 0);
        // Tapping the first expression puts one ImageSpan into the message box.
        tap(((GridView) expressions.getChildAt(0)).getChildAt(0));
        EditText message = (EditText) chat.findViewById(R.id.edt_sendMsg);
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), ImageSpan.class).length);

        try {
            // The first send, from an account that is not in the club, shows the join popup
            // instead of sending.
            chat.findViewById(R.id.btn_sendMsg).performClick();
            PopupWindow join = shadowOf(app).getLatestPopupWindow();
            assertTrue(join.isShowing());
            join.getContentView().findViewById(R.id.btn_join_now).performClick();
            waitFor(() -> LoginBusiness.getFansCampInfo().isJoined());
            // Checks that the server agrees, as well as the cached club info.
            assertTrue(interactive.isJoined(1));

            MultiUserChat room = carolIn(chat.getIntent());
            // Two occupants: this page and the second connection.
            waitFor(() -> room.getOccupantsCount() == 2);

            View send = chat.findViewById(R.id.btn_sendMsg);
            // This send carries the expression still in the box; the button stays disabled until
            // sending ends, hence the wait.
            send.performClick();
            waitFor(send::isEnabled);
            message.setText("大家好");
            send.performClick();
            String smile = EmoticonsUtil.analysisEmoticons(app).get(0).getSign();
            // The expression travels as its sign text from EmoticonsUtil, followed by the plain
            // text; nothing else may arrive within 500 ms.
            assertEquals(smile, new JSONObject(room.nextMessage(5000).getBody()).getString("content"));
            assertEquals("大家好", new JSONObject(room.nextMessage(5000).getBody()).getString("content"));
            assertNull(room.nextMessage(500));
            waitFor(() -> rows(chat, "大家好") == 1);
            // An expression row's text is U+FFFC, the object replacement character under its image
            // span, so it counts once.
            assertEquals(1, rows(chat, "\uFFFC"));

            waitFor(send::isEnabled);
            // An apostrophe must come through the room and the server's history unchanged.
            message.setText("it's");
            send.performClick();
            assertEquals("it's", new JSONObject(room.nextMessage(5000).getBody()).getString("content"));
            String roomId = chat.getIntent().getStringExtra("chatId");
            // Polls the stored history until it holds the message.
            waitFor(() -> interactive.getHistoryMsg(System.currentTimeMillis() + 1000, roomId, 10, -1).stream()
                    .anyMatch(m -> "it's".equals(m.GetContent())));

            waitFor(send::isEnabled);
            // The box is empty after the last send, so this click only shows the say_something
            // toast.
            send.performClick();
            assertEquals(app.getString(R.string.say_something),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_show)).getText().toString());

            // Destroying the page leaves the room, which drops the count to one.
            opened.pause().stop().destroy();
            waitFor(() -> room.getOccupantsCount() == 1);
            tap(topics, "最爱哪首歌？");
            final ChatActivity again = next(ChatActivity.class);
            // The reopened page shows the history once and rejoins the room.
            waitFor(() -> rows(again, "大家好") == 1 && room.getOccupantsCount() == 2);
            room.sendMessage("{'type':'chat','userName':'小卡','content':'又见面了'}");
            // A live message from the room appears while the history rows stay single.
            waitFor(() -> rows(again, "又见面了") == 1);
            assertEquals(1, rows(again, "大家好"));
            assertEquals(1, rows(again, "\uFFFC"));
        } finally {
            // Membership is removed even on failure, so other tests start outside the club.
            interactive.removeFans(1);
        }
    }

    /**
     * After bob's login, the device's account (the 我的 tab's login, whose password the app doesn't hold) chats as
     * itself: the room carries its message and the history reads its name.
     */
    @Test
    public void anAccountWithoutASavedPasswordChatsAfterAnotherUnderItsOwnName() throws Exception {
        final FansClubTopics topics = topicsAsBob();
        Interactive interactive = new Interactive(app);
        tap(topics, "最爱哪首歌？");
        Intent opening = started(ChatActivity.class);
        String roomId = opening.getStringExtra("chatId");
        MultiUserChat room = carolIn(opening);
        // This page joins and is destroyed, leaving the room, so the later page follows an earlier
        // session.
        ActivityController<ChatActivity> bobs = Robolectric.buildActivity(ChatActivity.class, opening).setup();
        waitFor(() -> room.getOccupantsCount() == 2);
        bobs.pause().stop().destroy();
        waitFor(() -> room.getOccupantsCount() == 1);

        // Switches to the device account by confirming its login with the device ids; its nickname
        // is the name expected below.
        LoginBusiness.setUserInfo(interactive.comfirmLogin(MainApplication.getDeviceID(),
                LoginBusiness.getDefaultUserName(), MainApplication.getOldDeviceID()));
        String name = LoginBusiness.getUserInfo().getUserNickName();
        try {
            // The server answers 200 when the device account joins club 1.
            assertEquals("200", interactive.addFansGroup(1));
            LoginBusiness.setFansCampInfo(interactive.getFansCampInfo(1));
            tap(topics, "最爱哪首歌？");
            final ChatActivity chat = next(ChatActivity.class);
            waitFor(() -> room.getOccupantsCount() == 2);
            ((EditText) chat.findViewById(R.id.edt_sendMsg)).setText("我是新来的");
            chat.findViewById(R.id.btn_sendMsg).performClick();
            assertEquals(name, new JSONObject(room.nextMessage(5000).getBody()).getString("userName"));
            final MsgInfo[] stored = {null};
            // Keeps the last matching history entry, polling until one is found.
            waitFor(() -> {
                for (MsgInfo m : interactive.getHistoryMsg(System.currentTimeMillis() + 1000, roomId, 10, -1)) {
                    stored[0] = "我是新来的".equals(m.GetContent()) ? m : stored[0];
                }
                return stored[0] != null;
            });
            // History stores the sender's nickname as the entry's title.
            assertEquals(name, stored[0].GetTitle());
        } finally {
            interactive.removeFans(1);
        }
    }

    /** How many rows of the chat list read text. */
    private static int rows(ChatActivity chat, String text) {
        // Builds each row with getView and no recycled view, so rows off screen count too.
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            n += texts(list.getAdapter().getView(i, null, list), text);
        }
        return n;
    }

    private static int texts(View view, String text) {
        // Counts exact text matches in the view and all its descendants.
        int n = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += texts(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }
}
