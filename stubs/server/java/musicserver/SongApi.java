/*
 * Stand-in for the app's real music server, which cannot be had (see stubs/server/PROTOCOL.md).
 * SongApi: the endpoints of songs, charts and collections, the home menus, search, playback,
 * favourites, the super chart, new singles, votes, error reports, the cloud copy of the user's
 * folders and song uploads. Paths and reply forms follow Api; every answer is computed from the
 * store and from what clients sent.
 */
package musicserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static musicserver.Api.fail;
import static musicserver.Api.ok;
import static musicserver.Api.page;
import static musicserver.Json.obj;
import static musicserver.Store.list;
import static musicserver.Store.num;
import static musicserver.Store.str;

final class SongApi {

    private final Store store;

    private SongApi(Store store) {
        this.store = store;
    }

    static void register(MusicServer server) {
        SongApi api = new SongApi(server.store);
        Map<String, MusicServer.Route> r = server.routes;
        // charts, collections, home menus, the super chart, new singles, votes
        r.put("/get_Chart_items", api::queryChart);
        r.put("/query_fm_playlist_new", api::queryFmPlaylist);
        r.put("/anthology", api::anthology);
        r.put("/get_home_items", api::homeItems);
        r.put("/get_home_items2", api::childItems);
        r.put("/my_superset", req -> ok(api.superList(api.owner(req))));
        r.put("/save_my_superset", api::saveSuperSet);
        r.put("/subscribe_my_superset", api::subscribeSuperSet);
        r.put("/new_singles_publish", api::newSingles);
        r.put("/new_singles_info", api::newSinglesMusics);
        r.put("/playListData", api::vote);
        // search, playback, favourites, error reports
        r.put("/Search", api::searchMusic);
        r.put("/get_Search_Folder", api::searchFolder);
        r.put("/SearchKeywords", api::keywords);
        r.put("/query_media_path_url", api::mediaPath);
        r.put("/getFavorite", api::favourites);
        r.put("/saveFavorite", api::saveFavourite);
        r.put("/getDeleteLoveMusic", api::deleteFavourite);
        r.put("/lrc_error_report", api::report);
        // cloud folders, uploads
        r.put("/query_synchronous_modify", api::syncModify);
        r.put("/upload_ablum_stream", api::uploadFolders);
        r.put("/data_down_synchronous", api::downloadFolders);
        r.put("/update_synchronous_stauts", api::syncDone);
        r.put("/is_music_upload", req -> ok(obj("path", str(api.store.uploads.get(req.p("md5").toLowerCase()), "path"))));
        r.put("/upload_completed", api::uploadCompleted);
        r.put("/upload_music_info", api::uploadCompleted);
        r.put("/upload_mp3_file", api::uploadFile);
    }

    // ---- helpers

    /** The user a request speaks for: a known user's tomId, else the uid as sent. */
    private String owner(MusicServer.Req req) {
        Map<String, Object> u = store.userByUid(req.p("uid"));
        return u == null ? req.p("uid") : store.tomId(u);
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<String>();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> songIds(Map<String, Object> chart) {
        List<String> out = new ArrayList<String>();
        for (Object id : (List<Object>) chart.getOrDefault("songs", new ArrayList<Object>())) out.add(String.valueOf(id));
        return out;
    }

    private List<Map<String, Object>> charts(String kind) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.charts) {
            if (str(c, "kind").equals(kind)) out.add(c);
        }
        return out;
    }

    private static String day(String time) {
        return time.replaceAll("[ T].*", "");
    }

    private String lrc(Map<String, Object> song) {
        return str(song, "lyrics").isEmpty() ? "" : store.url("/lrc/" + str(song, "id") + ".lrc");
    }

    /** A song as MusicPO holds it; fmIdList names every chart and collection that has it. */
    private Map<String, Object> music(Map<String, Object> s) {
        String id = str(s, "id");
        Map<String, Object> artist = store.artist(str(s, "artist"));
        List<Object> fmIds = new ArrayList<Object>();
        for (Map<String, Object> c : store.charts) {
            if (songIds(c).contains(id)) fmIds.add(str(c, "id"));
        }
        return obj("musicId", id, "musicName", str(s, "name"), "authorName", str(artist, "name"), "albumName", str(s, "album"),
                "imageUrlSmall", store.image("/pic/song/" + id + ".png", str(artist, "color"), 96),
                "imageUrlBig", store.image("/pic/song/" + id + "_big.png", str(artist, "color"), 320),
                "playCount", num(s, "plays"), "releaseDate", str(s, "release"), "updateDate", day(str(s, "release")),
                "fmIdList", fmIds, "fmId", 0, "fmName", "", "lrcPath", lrc(s));
    }

    /** The songs of a chart, each naming the chart as its fmId / fmName. */
    private List<Object> songs(Map<String, Object> chart) {
        List<Object> out = new ArrayList<Object>();
        for (String id : songIds(chart)) {
            if (store.song(id) == null) continue;
            Map<String, Object> m = music(store.song(id));
            m.put("fmId", num(chart, "id"));
            m.put("fmName", str(chart, "name"));
            out.add(m);
        }
        return out;
    }

    /** Charts the super chart can be made of. */
    private List<String> subscribable() {
        List<String> out = new ArrayList<String>();
        for (Map<String, Object> c : charts("chart")) {
            if (num(c, "id") != num(store.config, "superChart")) out.add(str(c, "id"));
        }
        return out;
    }

    /** A user's chosen charts; until the user chooses, every subscribable chart. */
    private List<String> superSet(String owner) {
        List<String> set = store.superSets.get(owner);
        return set != null ? set : subscribable();
    }

    /**
     * A chart or collection as Fm holds it. updateNum counts its songs released in the week before
     * its last update; customizeNum the users whose super chart takes it in.
     */
    private Map<String, Object> fm(Map<String, Object> c, String owner) {
        String id = str(c, "id"), updated = day(str(c, "updated"));
        Map<String, Object> producer = store.user(num(c, "producer"));
        int customize = 0, fresh = 0;
        for (Map<String, Object> u : store.users) {
            if (superSet(store.tomId(u)).contains(id)) customize++;
        }
        for (String song : songIds(c)) {
            String release = day(str(store.song(song), "release"));
            if (!release.isEmpty() && release.compareTo(LocalDate.parse(updated).minusDays(7).toString()) > 0) fresh++;
        }
        String image = store.image("/pic/chart/" + id + ".png", str(c, "color"), 96);
        return obj("id", num(c, "id"), "name", str(c, "name"), "desc", str(c, "desc"), "type", str(c, "kind"),
                "imageUrl", image, "icoUrl", image, "updateDate", updated, "playNum", num(c, "plays"),
                "fileCount", songIds(c).size(), "folderNum", songIds(c).size(), "updateNum", fresh,
                "isShowUpdateNum", str(c, "kind").equals("chart") ? 1 : 0,
                "isSubscription", subscribable().contains(id) && superSet(owner).contains(id),
                "producer", obj("userName", Store.userName(producer), "userNickName", str(producer, "nickName"),
                        "userIconUrl", store.icon(producer)),
                "remarkInfo", obj("albumStory", str(c, "desc"), "customizeNum", customize,
                        "imageUrl", store.url("/fmList_bg_url/" + id + ".png"), "publishDate", updated));
    }

    private Map<String, Object> paged(List<Object> all, MusicServer.Req req) {
        int start = req.i("start", 1), size = req.i("size", 0);
        return obj("totalCount", all.size(), "start", start, "list", page(all, start, size > 0 ? size : all.size()));
    }

    // ---- charts, collections, home menus

    private Object queryChart(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (String id : split(req.p("folderIds"))) {
            if (store.chart(id) != null) out.add(fm(store.chart(id), owner(req)));
        }
        return ok(obj("list", out));
    }

    private Object queryFmPlaylist(MusicServer.Req req) {
        Map<String, Object> c = store.chart(req.p("fmId"));
        if (c == null) return fail(404, "榜单不存在");
        return ok(paged(songs(c), req));
    }

    /** Collections: type 0 recommended, 1 newest, 2 most played, 3 most saved as favourites (then most played). */
    private Object anthology(MusicServer.Req req) {
        int type = req.i("type", -1);
        List<Map<String, Object>> sets = charts("collection");
        if (type == 0) {
            sets.removeIf(c -> !Boolean.TRUE.equals(c.get("recommend")));
        } else if (type == 1) {
            sets.sort((x, y) -> str(y, "updated").compareTo(str(x, "updated")));
        } else if (type == 2) {
            sets.sort((x, y) -> num(y, "plays") - num(x, "plays"));
        } else if (type == 3) {
            Comparator<Map<String, Object>> saved = Comparator.comparingInt(this::savedCount);
            sets.sort(saved.thenComparingInt(c -> num(c, "plays")).reversed());
        } else {
            return fail(400, "unknown type");
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : sets) out.add(fm(c, owner(req)));
        return ok(paged(out, req));
    }

    /** Favourites saved from a collection (their remark is its name). */
    private int savedCount(Map<String, Object> c) {
        int n = 0;
        for (List<Map<String, Object>> favs : store.favourites.values()) {
            for (Map<String, Object> f : favs) {
                if (str(f, "remark").equals(str(c, "name"))) n++;
            }
        }
        return n;
    }

    private static Map<String, Object> homeItem(String tag, String title, String description, String folderID, int order,
            String iconUrl, int isNew) {
        return obj("tag", tag, "title", title, "description", description, "folderID", folderID, "order", order,
                "iconUrl", iconUrl, "isNew", isNew, "imgNewUrl", "", "artist", "", "state", "", "update", "");
    }

    /** The recommendation code lists the recommended charts and collections; other codes their menu. */
    private Object homeItems(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        if (req.p("code").equals(str(store.config, "recommendCode"))) {
            for (Map<String, Object> c : store.charts) {
                if (Boolean.TRUE.equals(c.get("recommend"))) out.add(homeItem("rec", str(c, "name"), str(c, "desc"),
                        str(c, "id"), out.size() + 1, store.url("/fmList_bg_url/" + str(c, "id") + ".png"), 0));
            }
        }
        for (Map<String, Object> h : store.homeItems) {
            if (!str(h, "code").equals(req.p("code"))) continue;
            out.add(homeItem(str(h, "tag"), str(h, "title"), str(h, "description"), str(h, "folderID"), num(h, "order"),
                    store.image("/pic/home/" + str(h, "tag") + ".png", str(h, "color"), 96), num(h, "isNew")));
        }
        return ok(obj("list", out));
    }

    private Object childItems(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> item : store.childItems) {
            if (!str(item, "tag").equals(req.p("tag"))) continue;
            List<String> ids = split(str(item, "value"));
            Map<String, Object> chart = store.chart(ids.isEmpty() ? "" : ids.get(0));
            String image = chart != null ? store.image("/pic/chart/" + str(chart, "id") + ".png", str(chart, "color"), 96)
                    : store.image("/pic/child/" + str(item, "tag") + "_" + num(item, "order") + ".png", str(item, "color"), 96);
            out.add(obj("name", str(item, "name"), "value", str(item, "value"), "tag", str(item, "tag"), "dec", str(item, "dec"),
                    "order", num(item, "order"), "imgUrl", image));
        }
        return ok(obj("list", out));
    }

    // ---- the super chart: the songs of the charts a user chose, most played first

    private Map<String, Object> superList(String owner) {
        Map<String, Map<String, Object>> songs = new LinkedHashMap<String, Map<String, Object>>();
        List<Object> images = new ArrayList<Object>();
        String updated = "";
        for (String id : superSet(owner)) {
            Map<String, Object> c = store.chart(id);
            if (c == null) continue;
            images.add(store.image("/pic/chart/" + id + ".png", str(c, "color"), 96));
            if (str(c, "updated").compareTo(updated) > 0) updated = str(c, "updated");
            for (String song : songIds(c)) {
                if (store.song(song) != null) songs.put(song, store.song(song));
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<Map<String, Object>>(songs.values());
        ranked.sort((x, y) -> num(y, "plays") - num(x, "plays"));
        Map<String, Object> chart = store.chart(str(store.config, "superChart"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> s : ranked) {
            Map<String, Object> m = music(s);
            m.put("fmId", num(chart, "id"));
            m.put("fmName", str(chart, "name"));
            list.add(m);
        }
        return obj("updateTime", day(updated), "images", images, "list", list);
    }

    private Object saveSuperSet(MusicServer.Req req) {
        List<String> ids = split(req.p("folderIds"));
        ids.retainAll(subscribable());
        if (owner(req).isEmpty() || ids.isEmpty()) return fail(400, "请至少选择一个榜单");
        store.superSets.put(owner(req), ids);
        return ok(superList(owner(req)));
    }

    private Object subscribeSuperSet(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (String id : subscribable()) out.add(fm(store.chart(id), owner(req)));
        return ok(obj("list", out));
    }

    // ---- new albums and singles, newest first

    private Object newSingles(MusicServer.Req req) {
        List<String> discs = new ArrayList<String>(), singles = new ArrayList<String>();
        List<Object> items = new ArrayList<Object>();
        for (String kind : new String[] {"disc", "single"}) {
            List<Map<String, Object>> sets = charts(kind);
            sets.sort((x, y) -> str(y, "updated").compareTo(str(x, "updated")));
            for (Map<String, Object> c : sets) {
                (kind.equals("disc") ? discs : singles).add(str(c, "id"));
                if (kind.equals("single")) items.add(obj("tag", "newSingles", "name", str(c, "name"), "value", str(c, "id"),
                        "newSingles", obj("folderId", str(c, "id"), "date", day(str(c, "updated")))));
            }
        }
        return ok(obj("discFolderIds", String.join(",", discs), "singlesFolderIds", String.join(",", singles),
                "configItems", items));
    }

    @SuppressWarnings("unchecked")
    private Object newSinglesMusics(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (String id : split(req.p("folderIds"))) {
            if (store.chart(id) == null) continue;
            for (Object m : songs(store.chart(id))) {
                ((Map<String, Object>) m).put("folderId", id);
                out.add(m);
            }
        }
        return ok(obj("list", out));
    }

    /**
     * A vote (older-client form, which both clients read): the list with its SMS codes, the
     * votes so far and the caller's votes left ("voters": uid → votes cast), and its songs.
     */
    @SuppressWarnings("unchecked")
    private Object vote(MusicServer.Req req) {
        Map<String, Object> v = Store.find(store.voteLists, "id", req.p("playListId"));
        if (v == null) return obj("playList", null, "vote", null, "tracks", new ArrayList<Object>());
        String id = str(v, "id");
        Map<String, Object> voters = (Map<String, Object>) v.computeIfAbsent("voters", k -> new LinkedHashMap<String, Object>());
        List<Object> tracks = new ArrayList<Object>();
        int count = 0;
        for (Map<String, Object> t : list(v, "songs")) {
            count += num(t, "top");
            if (store.song(str(t, "id")) == null) continue;
            Map<String, Object> m = music(store.song(str(t, "id")));
            m.put("playListId", num(v, "id"));
            m.put("trackCode", str(t, "id"));
            m.put("topCount", num(t, "top"));
            tracks.add(m);
        }
        List<Object> codes = new ArrayList<Object>();
        for (Map<String, Object> c : list(v, "codes")) {
            codes.add(obj("channel", str(c, "channel"), "code", str(c, "code"), "operator", str(c, "operator"), "hint", str(c, "hint")));
        }
        String colour = str(v, "color");
        return obj("playList", obj("playListId", num(v, "id"), "name", str(v, "name"), "voteStart", str(v, "voteStart"),
                        "voteEnd", str(v, "voteEnd"), "imageBgUrl", store.image("/pic/vote/" + id + ".png", colour, 96),
                        "imgBgUrl", store.image("/pic/vote/" + id + "_bg.png", colour, 320),
                        "imgBtnUrl", store.image("/pic/vote/" + id + "_btn.png", "", 64),
                        "imgLogUrl", store.image("/pic/vote/" + id + "_logo.png", "", 96), "codes", codes),
                "vote", obj("voteCount", count,
                        "voteSurplusCount", Math.max(0, num(store.config, "votesPerUser") - num(voters, owner(req)))),
                "tracks", tracks);
    }

    // ---- search, playback

    /** A song matches by its name, its artist's name or the words of its lyric (case ignored). */
    private boolean matches(Map<String, Object> s, String q) {
        String text = str(s, "name") + "\n" + str(store.artist(str(s, "artist")), "name") + "\n"
                + str(s, "lyrics").replaceAll("\\[[^\\]]*\\]", "");
        return text.toLowerCase().contains(q.toLowerCase());
    }

    /** queryCorrectList: when nothing matches a query of several words, the names of songs that one of them finds. */
    private Object searchMusic(MusicServer.Req req) {
        String q = req.p("q");
        if (q.isEmpty()) return fail(400, "请输入关键字");
        List<Object> found = new ArrayList<Object>(), corrections = new ArrayList<Object>();
        for (Map<String, Object> s : store.songs) {
            if (matches(s, q)) found.add(music(s));
        }
        for (String word : found.isEmpty() && q.contains(" ") ? q.split("\\s+") : new String[0]) {
            for (Map<String, Object> s : store.songs) {
                if (matches(s, word) && !corrections.contains(str(s, "name"))) corrections.add(str(s, "name"));
            }
        }
        Map<String, Object> data = paged(found, req);
        data.put("queryCorrectList", corrections);
        return ok(data);
    }

    /** Charts and collections whose name or description, or one of whose songs, matches. */
    private Object searchFolder(MusicServer.Req req) {
        String q = req.p("q").toLowerCase();
        if (q.isEmpty()) return fail(400, "请输入关键字");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : store.charts) {
            boolean hit = (str(c, "name") + "\n" + str(c, "desc")).toLowerCase().contains(q);
            List<String> names = new ArrayList<String>();
            List<Object> tracks = new ArrayList<Object>();
            for (String id : songIds(c)) {
                Map<String, Object> s = store.song(id);
                if (s == null) continue;
                hit |= matches(s, q);
                names.add(str(s, "name"));
                tracks.add(obj("musicId", id, "musicName", str(s, "name"), "authorName", str(store.artist(str(s, "artist")), "name")));
            }
            if (!hit) continue;
            Map<String, Object> producer = store.user(num(c, "producer"));
            out.add(obj("id", num(c, "id"), "name", str(c, "name"),
                    "imageUrl", store.image("/pic/chart/" + str(c, "id") + ".png", str(c, "color"), 96),
                    "bigImageUrl", store.url("/fmList_bg_url/" + str(c, "id") + ".png"), "username", str(producer, "nickName"),
                    "ascription", store.tomId(producer), "trackConut", names.size(), "tracks", String.join("、", names),
                    "tracksJson", Json.write(tracks)));
        }
        return ok(paged(out, req));
    }

    /** Hot words: the most played songs, and the artists with the most plays. */
    private Object keywords(MusicServer.Req req) {
        List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>(store.songs);
        songs.sort((x, y) -> num(y, "plays") - num(x, "plays"));
        Map<String, Integer> plays = new LinkedHashMap<String, Integer>();
        List<Object> songNames = new ArrayList<Object>();
        for (Map<String, Object> s : songs) {
            songNames.add(str(s, "name"));
            plays.merge(str(store.artist(str(s, "artist")), "name"), num(s, "plays"), Integer::sum);
        }
        List<Object> artists = new ArrayList<Object>(plays.keySet());
        artists.sort((x, y) -> plays.get(y) - plays.get(x));
        return ok(obj("list", List.of(obj("name", "热门歌曲", "keyWords", songNames), obj("name", "热门歌手", "keyWords", artists))));
    }

    /** Older-client form: msg "OK" with the mp3 (a catalogue song, else a song a user uploaded) and its lyric. */
    private Object mediaPath(MusicServer.Req req) {
        String id = req.p("trackId");
        Map<String, Object> s = store.song(id);
        if (s != null) return obj("msg", "OK", "path", store.url("/mp3/" + id + ".mp3"), "lrcPath", lrc(s));
        for (Map<String, Object> up : store.uploads.values()) {
            if (!id.isEmpty() && str(up, "musicId").equals(id)) return obj("msg", "OK", "path", str(up, "path"), "lrcPath", "");
        }
        return obj("msg", "资源不存在", "path", "", "lrcPath", "");
    }

    // ---- favourites, error reports

    private List<Map<String, Object>> favouritesOf(MusicServer.Req req) {
        return store.favourites.computeIfAbsent(owner(req), k -> new ArrayList<Map<String, Object>>());
    }

    /** Newest first; fmName is the remark it was saved with (the chart it was heard in). */
    private Object favourites(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> f : favouritesOf(req)) {
            Map<String, Object> m = music(store.song(str(f, "musicId")));
            m.put("fmName", str(f, "remark"));
            out.add(0, m);
        }
        return ok(obj("list", out));
    }

    private Object saveFavourite(MusicServer.Req req) {
        String id = req.p("fileCode");
        if (owner(req).isEmpty()) return fail(400, "uid is required");
        if (store.song(id) == null) return fail(404, "歌曲不存在");
        if (Store.find(favouritesOf(req), "musicId", id) != null) return ok(obj("result", "repeat"));
        favouritesOf(req).add(obj("musicId", id, "remark", req.p("remark"), "time", Store.now()));
        return ok(obj("result", "S0001"));
    }

    private Object deleteFavourite(MusicServer.Req req) {
        if (owner(req).isEmpty() || req.p("musicId").isEmpty()) return fail(400, "uid and musicId are required");
        return ok(obj("removed", favouritesOf(req).remove(Store.find(favouritesOf(req), "musicId", req.p("musicId")))));
    }

    private Object report(MusicServer.Req req) {
        String type = req.p("errorType");
        if (!type.equals("lrc_error") && !type.equals("track_error")) return fail(400, "errorType is lrc_error or track_error");
        if (store.song(req.p("musicId")) == null) return fail(404, "歌曲不存在");
        Map<String, Object> report = obj("id", store.nextId(), "musicId", req.p("musicId"), "errorType", type,
                "uid", owner(req), "time", Store.now());
        store.errorReports.add(report);
        return ok(obj("id", report.get("id")));
    }

    // ---- the cloud copy of the user's folders

    /** modify "1" when the cloud copy changed since this device last synced; date of that change. */
    private Object syncModify(MusicServer.Req req) {
        if (owner(req).isEmpty()) return fail(400, "uid is required");
        int version = store.cloudVersions.getOrDefault(owner(req), 0);
        int synced = store.syncedVersions.getOrDefault(owner(req) + "|" + req.p("deviceId"), 0);
        return ok(obj("modify", version > synced ? "1" : "0", "date", day(store.cloudModified.getOrDefault(owner(req), ""))));
    }

    private Object syncDone(MusicServer.Req req) {
        if (owner(req).isEmpty()) return fail(400, "uid is required");
        int version = store.cloudVersions.getOrDefault(owner(req), 0);
        store.syncedVersions.put(owner(req) + "|" + req.p("deviceId"), version);
        return ok(obj("version", version));
    }

    /**
     * Applies a device's changes (form field content: {"data":[{"type":"new"|"update","data":[folder]},
     * {"type":"delete","coludId","fileData"}]}) and answers each in the same shape, resultState 1 = done.
     */
    @SuppressWarnings("unchecked")
    private Object uploadFolders(MusicServer.Req req) {
        Object content;
        try {
            content = Json.parse(req.p("content"));
        } catch (RuntimeException e) {
            content = null;
        }
        if (owner(req).isEmpty() || !(content instanceof Map)) return fail(400, "uid and content are required");
        List<Map<String, Object>> folders = store.cloudFolders.computeIfAbsent(owner(req), k -> new ArrayList<Map<String, Object>>());
        List<Object> reply = new ArrayList<Object>();
        for (Map<String, Object> part : list((Map<String, Object>) content, "data")) {
            if (str(part, "type").equals("delete")) {
                reply.add(deleteFolders(folders, part));
                continue;
            }
            List<Object> done = new ArrayList<Object>();
            for (Map<String, Object> f : list(part, "data")) done.add(saveFolder(folders, f, str(part, "type")));
            reply.add(obj("type", str(part, "type"), "data", done));
        }
        store.cloudVersions.merge(owner(req), 1, Integer::sum);
        store.cloudModified.put(owner(req), Store.now());
        return ok(reply);
    }

    /**
     * A new folder gets a cloud id, an updated one is found by it (or made anew). Folder -999
     * holds songs added to folders already in the cloud: each goes to the folder its own
     * coludFolderId names. A song is kept once per folder, by fileCode.
     */
    private Map<String, Object> saveFolder(List<Map<String, Object>> folders, Map<String, Object> f, String type) {
        Map<String, Object> cloud = null;
        if (num(f, "folderId") != -999) {
            cloud = type.equals("new") ? null : Store.find(folders, "coludFolderId", str(f, "coludFolderId"));
            if (cloud == null) {
                cloud = obj("coludFolderId", "c" + store.nextId(), "createtime", Store.now());
                folders.add(cloud);
            }
            for (String key : new String[] {"folderId", "folderName", "folderDesc", "playNum", "isFM", "isDefault"}) {
                cloud.put(key, f.get(key));
            }
        }
        List<Object> files = new ArrayList<Object>();
        for (Map<String, Object> file : list(f, "fileSet")) {
            Map<String, Object> into = cloud != null ? cloud : Store.find(folders, "coludFolderId", str(file, "coludFolderId"));
            if (into != null) {
                List<Map<String, Object>> set = list(into, "files");
                set.remove(Store.find(set, "fileCode", str(file, "fileCode")));
                Map<String, Object> saved = new LinkedHashMap<String, Object>(file);
                saved.put("updatetime", Store.now());
                set.add(saved);
            }
            files.add(obj("fileId", str(file, "fileId"), "coludFolderId", str(into, "coludFolderId"), "resultState", into == null ? 0 : 1));
        }
        // no folder cloud id for -999, so that each song keeps its own
        return obj("folderId", num(f, "folderId"), "coludFolderId", cloud == null ? null : str(cloud, "coludFolderId"),
                "resultState", cloud == null ? 0 : 1, "fileData", files);
    }

    /** coludId "folderId:cloudId,..." and fileData "fileId:cloudId:fileCode,..."; answers "id:1,...". */
    private Map<String, Object> deleteFolders(List<Map<String, Object>> folders, Map<String, Object> part) {
        List<String> done = new ArrayList<String>(), doneFiles = new ArrayList<String>();
        for (String pair : split(str(part, "coludId"))) {
            String[] f = (pair + "::").split(":", -1);
            folders.remove(Store.find(folders, "coludFolderId", f[1]));
            done.add(f[0] + ":1");
        }
        for (String triple : split(str(part, "fileData"))) {
            String[] f = (triple + "::").split(":", -1);
            Map<String, Object> cloud = Store.find(folders, "coludFolderId", f[1]);
            if (cloud != null) list(cloud, "files").remove(Store.find(list(cloud, "files"), "fileCode", f[2]));
            doneFiles.add(f[0] + ":1");
        }
        return obj("type", "delete", "coludId", String.join(",", done), "coludFileId", String.join(",", doneFiles));
    }

    private Object downloadFolders(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : store.cloudFolders.getOrDefault(owner(req), Collections.emptyList())) {
            List<Object> files = new ArrayList<Object>();
            for (Map<String, Object> f : list(c, "files")) {
                files.add(obj("fileId", str(f, "fileId"), "fileAuthor", str(f, "fileAuthor"), "coludFolderId", str(c, "coludFolderId"),
                        "fileBelong", str(f, "fileBelong"), "fileCode", str(f, "fileCode"), "fileName", str(f, "fileName"),
                        "fileMp3Path", str(f, "fileMp3Path"), "updatetime", str(f, "updatetime"), "fileImgUrl", str(f, "fileImgUrl"),
                        "fileIsColud", num(f, "fileIsColud"), "status", 0));
            }
            out.add(obj("folderId", num(c, "folderId"), "folderName", str(c, "folderName"), "folderDesc", str(c, "folderDesc"),
                    "createtime", str(c, "createtime"), "coludFolderId", str(c, "coludFolderId"),
                    "imgUrl", files.isEmpty() ? "" : str(list(c, "files").get(0), "fileImgUrl"), "isFM", num(c, "isFM"),
                    "folderNum", String.valueOf(files.size()), "playNum", num(c, "playNum"), "isDefault", num(c, "isDefault"),
                    "fileData", files));
        }
        return ok(out);
    }

    // ---- song uploads

    /**
     * The upload servlet: the first file part is the song; it is kept under the MD5 the client
     * sends (fileMD5, else that of the bytes) and served back. Plain {"filemsg":0,"path":url}.
     */
    private Object uploadFile(MusicServer.Req req) {
        if (req.parts.isEmpty() || req.parts.get(0).data.length == 0) return obj("filemsg", 1, "path", "");
        byte[] data = req.parts.get(0).data;
        String md5 = req.p("fileMD5").toLowerCase();
        if (md5.isEmpty()) {
            try {
                md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!store.uploads.containsKey(md5)) {
            store.uploads.put(md5, obj("md5", md5, "path", store.put("/upload/mp3/" + md5 + ".mp3", "audio/mpeg", data),
                    "musicId", req.p("trackId"), "musicName", req.p("trackName"), "authorName", req.p("singername"),
                    "owners", new ArrayList<Object>()));
        }
        return obj("filemsg", 0, "path", str(store.uploads.get(md5), "path"));
    }

    /** upload_completed (a file the server had) and upload_music_info (after the servlet): the user now owns it. */
    @SuppressWarnings("unchecked")
    private Object uploadCompleted(MusicServer.Req req) {
        Map<String, Object> up = store.uploads.get(req.p("md5").toLowerCase());
        if (owner(req).isEmpty()) return fail(400, "uid is required");
        if (up == null || !str(up, "path").equals(req.p("path"))) return fail(404, "文件不存在");
        List<Object> owners = (List<Object>) up.get("owners");
        if (!owners.contains(owner(req))) owners.add(owner(req));
        if (str(up, "musicId").isEmpty()) up.put("musicId", req.p("musicId"));
        return ok(obj("path", str(up, "path")));
    }
}
