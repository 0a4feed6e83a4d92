/*
 * Drives Interactive against MusicServer, which setUp starts before every test. The tests cover
 * fan club membership, publishing a topic with a photo, praising a topic, paging chat history and
 * the latest counts. Tests that need a user log in through LoginBusiness first; that sets the
 * user, and for publishing the fan camp, which the later calls and URLs read. The history and
 * count tests use a fresh Interactive without any login. The helpers search returned lists by club
 * id or topic text, so the assertions do not depend on list order or length.
 */
package com.norvavel.music.fm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.po.MsgInfo;
import com.norvavel.music.fm.po.TopicInfo;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import musicserver.MusicServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N11, N13: fan clubs, topics and chat history through Interactive as the screens call it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveFansTest {
    private Application app;

    @Before
    public void setUp() {
        // Called before every test, so each test can reach the server whichever test runs first.
        MusicServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    private Interactive loginAs(String name, String password) {
        // Asserting the login here stops the test at once on a failed login, instead of letting it
        // surface later as a wrong server answer.
        assertTrue(LoginBusiness.loginServer(app, name, password));
        return new Interactive(app);
    }

    /**
     * Linear search by club id; an empty list gives false.
     */
    private static boolean listed(List<FansClubInfo> clubs, long id) {
        for (FansClubInfo club : clubs) {
            if (club.getId() == id) return true;
        }
        return false;
    }

    /**
     * Returns the first topic whose text equals the given text, or null when none does. Calling
     * equals on the given text keeps a null room topic from throwing.
     */
    private static TopicInfo topic(List<TopicInfo> topics, String text) {
        for (TopicInfo topic : topics) {
            if (text.equals(topic.getRoomTopic())) return topic;
        }
        return null;
    }

    /** Joining (FansClubDetails) makes the club joined and lists it in my clubs (MyFansActivity's refresh); leaving undoes it. */
    @Test
    public void aJoinedClubIsListedAmongMyClubs() {
        Interactive interactive = loginAs("bob", "bob456");
        // Club 1 must start unjoined for this user. The test leaves it unjoined again at the end,
        // so the next run starts from the same state.
        assertFalse(interactive.isJoined(1));
        // Club calls return string codes: "200" on success, "403" when joining a club already
        // joined, and "404" when leaving one not joined.
        assertEquals("200", interactive.addFansGroup(1));
        assertTrue(interactive.isJoined(1));
        // Page 1 with up to 50 clubs is expected to be enough to hold club 1 once it is joined.
        assertTrue(listed(interactive.getMyFansClubs(1, 50, -1), 1));
        assertEquals("403", interactive.addFansGroup(1));
        assertEquals("200", interactive.removeFans(1));
        assertFalse(listed(interactive.getMyFansClubs(1, 50, -1), 1));
        assertEquals("404", interactive.removeFans(1));
    }

    /** A topic published with a photo (PublishedActivity's URL) is listed, and its photo is served back. */
    @Test
    public void aPublishedTopicIsListedWithItsPhoto() throws Exception {
        Interactive interactive = loginAs("alice", "alice123");
        // PublishTopic takes a finished URL, so the current fan camp must be stored in
        // LoginBusiness before the URL below reads its id.
        LoginBusiness.setFansCampInfo(interactive.getFansCampInfo(1));
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        File photo = File.createTempFile("topic", ".png");
        Files.write(photo.toPath(), image);
        // nanoTime makes the text unique per run, so the lookup finds this run's topic and not one
        // published earlier.
        String text = "今晚一起听歌 " + System.nanoTime();
        // The topic text and the nickname are URL-encoded as UTF-8. Lowercasing the nickname also
        // lowercases the hex digits of its percent escapes, for example %E7 becomes %e7.
        String url = app.getString(R.string.upload_topic) + "?fansGroupId=" + LoginBusiness.getFansCampInfo().getId()
                + "&topic=" + URLEncoder.encode(text, "UTF-8") + "&uid=" + LoginBusiness.getUserInfo().getTomId()
                + "&userName=" + URLEncoder.encode(LoginBusiness.getUserInfo().getUserNickName(), "UTF-8").toLowerCase()
                + "&format=json";
        assertTrue(interactive.PublishTopic(url, Collections.singletonList(photo.getPath())));
        TopicInfo topic = topic(interactive.getFansClubTopics(1, 1, 50), text);
        assertNotNull(topic);
        assertEquals("爱丽丝", topic.getUserName());
        assertEquals(1, topic.getSmallPicList().size());
        // The small picture URL is fetched over the network and must return exactly the bytes
        // written above, so the upload stored the file unchanged.
        try (InputStream in = new URL(topic.getSmallPicList().get(0)).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    /** TopicListAdapter: a praise raises the count once per user; the second is refused. */
    @Test
    public void aPraiseRaisesTheCountOnce() {
        Interactive interactive = loginAs("bob", "bob456");
        // The count is read first, so the test checks only the rise by one and not how many
        // praises the topic already had.
        int before = topic(interactive.getFansClubTopics(1, 1, 50), "最爱哪首歌？").getPraiseNumber();
        // Unlike the club calls, setPraiseTopic returns an int code: 200 the first time, and 403
        // when this user has already praised the topic.
        assertEquals(200, interactive.setPraiseTopic(131));
        TopicInfo after = topic(interactive.getFansClubTopics(1, 1, 50), "最爱哪首歌？");
        assertEquals(before + 1, after.getPraiseNumber());
        assertTrue(after.isLike());
        assertEquals(403, interactive.setPraiseTopic(131));
        assertEquals(before + 1, topic(interactive.getFansClubTopics(1, 1, 50), "最爱哪首歌？").getPraiseNumber());
    }

    /** chatModule pages back through a room's history from the oldest message shown, oldest first. */
    @Test
    public void chatHistoryPagesBackOldestFirst() {
        Interactive interactive = new Interactive(app);
        // Starting from the current time asks for the newest messages before now. With a count of
        // 2, the last two come back, oldest first.
        List<MsgInfo> last = interactive.getHistoryMsg(System.currentTimeMillis(), "room1", 2, -1);
        assertEquals(2, last.size());
        assertEquals("star", last.get(0).GetType());
        assertEquals("林小夏", last.get(0).GetTitle());
        assertEquals("小卡", last.get(1).GetTitle());
        // Paging back from the millisecond of the oldest message shown returns only older
        // messages. Asking for 10 yields 1, so room1 holds three messages in all.
        List<MsgInfo> older = interactive.getHistoryMsg(last.get(0).getMillisecond(), "room1", 10, -1);
        assertEquals(1, older.size());
        assertEquals("chat", older.get(0).GetType());
        assertEquals("大家好，我是新来的", older.get(0).GetContent());
    }

    /** FansClubDetails' badges count only what came after the time last seen; no answer gives -1. */
    @Test
    public void latestCountsCountOnlyNewerItems() {
        Interactive interactive = new Interactive(app);
        // Only items after the given time are counted: a later time lowers the notice count from 1
        // to 0. An unknown club, 99, gives -1 rather than 0.
        assertEquals(1, interactive.getLatestNoticeCount(1, "2014-08-01 00:00:00"));
        assertEquals(0, interactive.getLatestNoticeCount(1, "2014-08-06 09:00:00"));
        assertEquals(2, interactive.getLatestActivityCount(1, "2014-01-01 00:00:00"));
        assertEquals(-1, interactive.getLatestRouteCount(99, "2014-01-01 00:00:00"));
    }
}
