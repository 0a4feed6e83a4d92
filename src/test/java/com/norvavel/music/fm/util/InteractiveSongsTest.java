/*
 * Checks Interactive's song calls against MusicServer: search with its correction list, hot
 * keywords saved to preferences, and chart lists with paging. It also covers media and lyric URLs,
 * favourites, the user's super chart and new singles. setUp starts the server and builds one
 * Interactive per test. Only the super chart test logs in. Results are compared as lists of song
 * names in the order the server returns them.
 */
package com.norvavel.music.fm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.KeyWords;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.MySuperList;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.SinglesResultInfo;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import musicserver.MusicServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N3, N4, N5-N7: songs, charts, search, playback and favourites through Interactive, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveSongsTest {
    private Application app;
    private Interactive interactive;

    @Before
    public void setUp() {
        MusicServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        interactive = new Interactive(app);
    }

    /**
     * Keeps only the names, in list order, so the comparisons with List.of check order as well as
     * content.
     */
    private static List<String> names(List<MusicPO> list) {
        List<String> names = new ArrayList<String>();
        for (MusicPO po : list) {
            names.add(po.getMusicName());
        }
        return names;
    }

    /** N3: a search finds songs by name, artist and lyric; a failed search of several words finds what one word finds, and names it. */
    @Test
    public void searchShowsMatchingSongs() {
        // The arguments are the search text, page 1 and a page size of 15. A single-character
        // query already matches only one song.
        Page<MusicPO> page = interactive.SearchMusic("城", 1, 15);
        assertEquals(List.of("落雨的城"), names(page.getList()));
        assertEquals(1, page.getTotalCount());
        assertEquals(List.of("无声", "远方"), names(interactive.SearchMusic("陈默", 1, 15).getList()));
        assertEquals(List.of("晴天的风"), names(interactive.SearchMusic("旧街口", 1, 15).getList()));
        // Of two words, the second matches nothing. The result equals the one-word search for the
        // first word, and getQueryCorrectList names the song that was found.
        page = interactive.SearchMusic("旧街口 不存在", 1, 15);
        assertEquals(List.of("晴天的风"), names(page.getList()));
        assertEquals(List.of("晴天的风"), page.getQueryCorrectList());
    }

    /** N3: the hot words are kept in the preferences, where the next start reads them without the network. */
    @Test
    public void keywordsAreSavedForTheNextStart() {
        // Fetching the keywords also writes them to the preferences named by the app_name string,
        // under SP_SEARCH_KEY_WORDS. Parsing that saved text again must give the same words.
        List<KeyWords> words = interactive.GetKeywordsList();
        assertEquals("无声", words.get(0).getKeyWords()[0]);
        String saved = app.getSharedPreferences(app.getString(R.string.app_name), 0)
                .getString(ShareData.SP_SEARCH_KEY_WORDS, "");
        assertArrayEquals(words.get(1).getKeyWords(), interactive.analyticJsonForSearchKeyWords(saved).get(1).getKeyWords());
        // Text that does not parse gives null, not an empty list, so callers must check for null.
        assertNull(interactive.analyticJsonForSearchKeyWords("not json"));
    }

    /** N5, N4: a chart's songs list, and one plays from its mp3 URL, which resumes with Range; its lyric comes too. */
    @Test
    public void chartSongsListAndPlay() throws Exception {
        // Chart ids go in as one comma-separated string, and the charts come back in that order:
        // 12 first, then 7.
        List<Fm> charts = interactive.queryChart("12,7");
        assertEquals(12, charts.get(0).getId());
        assertEquals("雨天民谣", charts.get(1).getName());
        List<MusicPO> songs = interactive.queryFmPlaylistNew(charts.get(0));
        assertEquals(List.of("Harbor Lights", "落雨的城", "晴天的风"), names(songs));
        assertEquals("新歌速递", songs.get(0).getFmName());
        // The overload with a page number returns a Page whose total count of 3 matches the three
        // songs of the unpaged call.
        Page<MusicPO> page = interactive.queryFmPlaylistNew(charts.get(0), 1);
        assertEquals(3, page.getTotalCount());

        MusicPO media = interactive.queryMediaPath(songs.get(2).getMusicId());
        HttpURLConnection conn = (HttpURLConnection) new URL(media.getMp3Url()).openConnection();
        // A request for bytes from offset 10 on must get 206. Content-Range ends in "/total", so
        // removing everything up to the last slash leaves the full size. The body must then be
        // total minus 10 long, for example 1000 - 10 = 990.
        conn.setRequestProperty("RANGE", "bytes=10-");
        assertEquals(206, conn.getResponseCode());
        int total = Integer.parseInt(conn.getHeaderField("Content-Range").replaceAll(".*/", ""));
        assertEquals(total - 10, conn.getContentLength());
        conn.disconnect();
        // The lyric file is read as UTF-8 and must contain a line of the song's lyric.
        InputStream in = new URL(media.getLrcPath()).openStream();
        assertTrue(new String(in.readAllBytes(), "UTF-8").contains("吹过旧街口"));
        in.close();
        // An unknown music id gives null rather than an empty MusicPO.
        assertNull(interactive.queryMediaPath("nosuchsong"));
    }

    /** N7: a favourite saved from a chart is in the next favourites list, with the chart's name; once only. */
    @Test
    public void savedFavouriteShowsInTheList() throws Exception {
        String tomId = "10002@chat.fm.example";
        // The remark is the chart's name, URL-encoded and lowercased; the favourites list later
        // shows it decoded.
        String remark = URLEncoder.encode("新歌速递", "UTF-8").toLowerCase();
        // The first save returns "S0001", a repeat returns "repeat", and an unknown song returns
        // null. The favourite is deleted at the end, so the next run's first save is new again.
        assertEquals("S0001", interactive.saveOrUpdateFvorite("1004", tomId, remark));
        assertEquals("repeat", interactive.saveOrUpdateFvorite("1004", tomId, remark));
        assertNull(interactive.saveOrUpdateFvorite("nosuchsong", tomId, remark));
        MusicPO first = interactive.getFavoriteList(app, tomId).get(0);
        assertEquals("Harbor Lights", first.getMusicName());
        assertEquals("新歌速递", first.getFmName());
        assertTrue(interactive.deleteLoveMusic("1004", tomId));
        assertTrue(names(interactive.getFavoriteList(app, tomId)).isEmpty());
    }

    /** N6: the super chart is made of the charts the user subscribes. */
    @Test
    public void superChartFollowsTheChosenCharts() {
        assertTrue(LoginBusiness.loginServer(app, "carol", "carol789"));
        interactive.setMySuperSet("12,15,16"); // her three charts, whatever another test chose for her
        assertEquals(3, interactive.getMySuperList().getImages().size());
        // Narrowing the choice to chart 16 returns the new super list directly. Its only song
        // carries a release date in a form that contains a T.
        MySuperList list = interactive.setMySuperSet("16");
        assertEquals(List.of("Harbor Lights"), names(list.getMusicList()));
        assertTrue(list.getMusicList().get(0).getReleaseDate().contains("T"));
        // Each chart in the subscribe set must be marked subscribed exactly when its id is 16.
        for (Fm fm : interactive.getSubscribeSuperSet()) {
            assertEquals(fm.getId() == 16, fm.isSubscription());
        }
        assertEquals(1, interactive.getMySuperList().getImages().size());
        // nothing subscribable: the list is kept, and the answer is empty but not null
        assertTrue(interactive.setMySuperSet("7").getMusicList().isEmpty());
        // After the refused change, getMySuperList still returns the earlier one-song list.
        assertEquals(1, interactive.getMySuperList().getMusicList().size());
    }

    /** N6: new singles carry their release date from the publish list. */
    @Test
    public void newSinglesCarryTheirDates() {
        // The publish list gives folder ids as strings. The singles ids and config items are what
        // getNewSinglesMusics needs.
        SinglesResultInfo info = interactive.getNewSinglesPublish();
        assertEquals("21", info.getDiscFolderIds());
        List<MusicPO> songs = interactive.getNewSinglesMusics(info.getSinglesFolderIds(), info.getConfigItems());
        assertEquals("Harbor Lights", songs.get(0).getMusicName());
        // The first two singles share the same month and year, so both carry the same date text.
        assertEquals("8月/2014", songs.get(0).getNewSinglesPO().getDate());
        assertEquals("8月/2014", songs.get(1).getNewSinglesPO().getDate());
    }
}
