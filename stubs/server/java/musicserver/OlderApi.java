/*
 * Stand-in for the app's real music server, which cannot be had (see stubs/server/PROTOCOL.md).
 * OlderApi: the endpoints that only the older client (com.dordavo.android.util.Interactive) calls:
 * song search and top lists, comments, friends, private messages, play-list sync, FM stations and
 * DJs (XML), thumbs, favourites and the lottery, charging (answered as for an unpaid account),
 * update info, system messages, counters, and the help and K-party pages. Users, songs, artists and
 * charts (the FM stations) are the current app's. Replies keep the older client's forms: "msg"
 * "ok" (or "OK" for the signed track and user calls), paging by pno and num, XML for the FM service.
 */
package musicserver;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static musicserver.Api.page;
import static musicserver.Json.obj;
import static musicserver.PageApi.esc;
import static musicserver.Store.list;
import static musicserver.Store.num;
import static musicserver.Store.str;

final class OlderApi {

    private final Store store;

    private OlderApi(Store store) {
        this.store = store;
    }

    static void register(MusicServer server) {
        OlderApi api = new OlderApi(server.store);
        Map<String, MusicServer.Route> r = server.routes;
        // songs, top lists, singers
        r.put("/search_resource_list_url", api::searchResource);
        r.put("/song_list_by_singer_url", api::songsBySinger);
        r.put("/search_singer_list_url", api::singers);
        r.put("/query_song_top_dir_url", api::topDir);
        r.put("/query_song_top_url", api::topSongs);
        r.put("/everybody_listen_url", api::everybodyListen);
        r.put("/query_resource_info_url", api::tracks);
        r.put("/query_track", api::tracks);
        // comments
        r.put("/query_comment_list_url", api::comments);
        r.put("/add_comment_url", api::addComment);
        r.put("/everybody_say_url", api::everybodySay);
        // accounts
        r.put("/login_by_key_url", api::loginByKey);
        r.put("/query_is_bind_phone_url", req -> obj("msg", str(api.store.user(api.store.phones.getOrDefault(req.p("uniqueKey"), 0)), "phone")));
        r.put("/user_info_setting_url", api::modifyUserInfo);
        r.put("/query_recommend_usr_url", api::recommendUsers);
        r.put("/query_userinfo_by_id", api::usersByTomId);
        // friends, their song lists, private messages
        r.put("/add_friend_url", api::addFriend);
        r.put("/query_friend_is_exist", req -> obj("existFriend", api.friend(api.me(req), req.i("friendId", 0)) != null));
        r.put("/query_my_friend_list_url", api::friends);
        r.put("/delete_friend", api::deleteFriend);
        r.put("/delete_all_friend", api::deleteFriend);
        r.put("/friend_playlist_url", req -> api.songList(api.store.userByUid(req.p("uid")), req.i("type", 0)));
        r.put("/download_playlist_url", req -> api.songList(api.me(req), req.i("type", 0)));
        r.put("/send_msg_url", api::sendMessage);
        r.put("/query_private_msg_url", api::inbox);
        r.put("/query_dialogue_msg_url", api::dialogue);
        r.put("/setting_msg_readed_url", api::messageRead);
        r.put("/delete_all_msg", api::deleteMessages);
        r.put("/delete_dialogue_msg", api::deleteMessages);
        // play-list sync
        r.put("/syn_Play_State", api::playState);
        r.put("/syn_Upload_Play", api::uploadPlayLists);
        r.put("/syn_Download_Play", api::downloadPlayLists);
        // FM stations, DJs, folders (XML), thumbs, favourites, lottery
        r.put("/query_recommend_dj_url", api::stationsOrDjs);
        r.put("/query_fms_by_dj", api::stationsOfDj);
        r.put("/query_fm_playlist", api::stationPlayList);
        r.put("/query_folder", api::folders);
        r.put("/query_file_list", api::folderFiles);
        r.put("/updateTopOrTread", api::thumbStation);
        r.put("/fileTopOrTread", api::thumbSong);
        r.put("/saveOrUpdateFavorite", api::saveFavourite);
        r.put("/lottery", api::lottery);
        r.put("/vote", api::vote);
        // charging
        r.put("/charge_setting", req -> obj("rspCode", 200, "msg", "ok", "list", list(api.store.older, "chargeSettings")));
        r.put("/query_unlimited", req -> obj("unlimited", String.valueOf(api.paid(api.store.userByUid(req.p("uid"))) > 0)));
        r.put("/query_account_info", api::account);
        r.put("/build_order", api::buildOrder);
        r.put("/query_order_state", api::orderState);
        r.put("/billing_exec", api::billingExec);
        // update, system messages, counters, pages
        r.put("/query_update_info", api::updateInfo);
        r.put("/get_message_list", api::systemMessages);
        for (String counter : new String[] {"androidInstall", "androidRun", "androidMore", "androidDJ", "androidMyLib"}) {
            r.put("/" + counter, req -> api.count(req, counter));
        }
        r.put("/faq_url", api::faqPage);
        r.put("/kparty_url", api::kpartyPage);
    }

    // ---- helpers

    /** The user of the session named by clientKey. */
    private Map<String, Object> me(MusicServer.Req req) {
        return store.userBySession(req.p("clientKey"));
    }

    /** A page by pno (1-based) and num: {msg:"ok", pno, totalCount, list}. */
    private static Map<String, Object> olderPage(MusicServer.Req req, List<?> all) {
        int pno = Math.max(1, req.i("pno", 1)), num = req.i("num", 20);
        return obj("msg", "ok", "pno", pno, "totalCount", all.size(), "list", page(all, (pno - 1) * num + 1, num));
    }

    private static long millis(String time) {
        try {
            return LocalDateTime.parse(time.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Map<String, Object> song(Object id) {
        return store.song(String.valueOf(id));
    }

    private String artistName(Map<String, Object> song) {
        return str(store.artist(str(song, "artist")), "name");
    }

    private String songIcon(Map<String, Object> song, String suffix, int size) {
        return store.image("/pic/song/" + str(song, "id") + suffix + ".png", str(store.artist(str(song, "artist")), "color"), size);
    }

    private String lyricUrl(Map<String, Object> song) {
        return str(song, "lyrics").isEmpty() ? "" : store.url("/lrc/" + str(song, "id") + ".lrc");
    }

    private int commentCount(Map<String, Object> song) {
        int n = 0;
        for (Map<String, Object> c : store.comments) {
            if (str(c, "song").equals(str(song, "id"))) n++;
        }
        return n;
    }

    /** A song as the older lists give it (publishTime in searches, publichDate in top lists). */
    private Map<String, Object> resource(Map<String, Object> s) {
        String day = str(s, "release").replaceAll("T.*", ""), mp3 = "/mp3/" + str(s, "id") + ".mp3";
        return obj("resourceId", num(s, "id"), "resourceName", str(s, "name"), "resourceAuthor", artistName(s),
                "resourceLength", num(s, "seconds"), "publishTime", day, "publichDate", day,
                "commentCount", commentCount(s), "downloadCount", num(s, "downloads"), "viewCount", num(s, "plays"),
                "mediaFile", store.url(mp3), "captionFile", lyricUrl(s), "resourceSize", store.file(mp3).bytes().length,
                "sourceIcoPath", songIcon(s, "", 96), "categoryName", str(s, "album"));
    }

    private List<Object> resources(List<Map<String, Object>> songs) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> s : songs) out.add(resource(s));
        return out;
    }

    /** A song as the signed track calls give it. */
    private Map<String, Object> track(Map<String, Object> s) {
        return obj("TrackID", str(s, "id"), "TrackName", str(s, "name"), "ArtistIDList", str(s, "artist"),
                "ArtistNameList", artistName(s), "AlbumName", str(s, "album"), "LyricUrl", lyricUrl(s),
                "imageUrlSmall", songIcon(s, "", 96), "imageUrlBig", songIcon(s, "_big", 320));
    }

    private Map<String, Object> userOf(Object id) {
        return store.user(((Number) id).intValue());
    }

    /** A list of plain values kept on a record (user ids, tom ids). */
    @SuppressWarnings("unchecked")
    private static List<Object> values(Map<String, Object> m, String key) {
        return (List<Object>) (List<?>) list(m, key);
    }

    // ---- songs, top lists, singers

    /**
     * type: 0 name, singer, album or lyric; 10 the description (name, singer, album); 20 name; 30
     * singer; 40 lyric. sort 0 holds the whole keyword, 1 any of its words, case ignored. sortby 0
     * newest first, 1 most played first. No keyword: every song.
     */
    private Object searchResource(MusicServer.Req req) {
        String kw = req.p("kw");
        int type = req.i("type", 0);
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.songs) {
            String lyric = str(s, "lyrics").replaceAll("\\[[^\\]]*\\]", "");
            String text = type == 20 ? str(s, "name") : type == 30 ? artistName(s) : type == 40 ? lyric
                    : str(s, "name") + "\n" + artistName(s) + "\n" + str(s, "album") + (type == 0 ? "\n" + lyric : "");
            if (kw.isEmpty() || matches(text, kw, req.i("sort", 0) == 1)) found.add(s);
        }
        found.sort(req.i("sortby", 0) == 1 ? Comparator.comparing((Map<String, Object> s) -> -num(s, "plays"))
                : Comparator.comparing((Map<String, Object> s) -> str(s, "release")).reversed());
        return olderPage(req, resources(found));
    }

    private static boolean matches(String text, String kw, boolean fuzzy) {
        if (!fuzzy) return text.contains(kw);
        for (String word : kw.toLowerCase().split("\\s+")) {
            if (!word.isEmpty() && text.toLowerCase().contains(word)) return true;
        }
        return false;
    }

    /** The songs of the singers whose name holds kw, newest first. */
    private Object songsBySinger(MusicServer.Req req) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.songs) {
            if (!req.p("kw").isEmpty() && artistName(s).toLowerCase().contains(req.p("kw").toLowerCase())) found.add(s);
        }
        found.sort(Comparator.comparing((Map<String, Object> s) -> str(s, "release")).reversed());
        return olderPage(req, resources(found));
    }

    /**
     * Singers whose name holds kw, or whose initials ("ab") begin with it (the index letters), case
     * ignored; type 1 male, 2 female, 3 groups, 0 all. singerId is the artist's place in the list.
     */
    private Object singers(MusicServer.Req req) {
        String kw = req.p("kw").toLowerCase();
        int type = req.i("type", 0);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : store.artists) {
            boolean named = str(a, "name").toLowerCase().contains(kw) || str(a, "ab").toLowerCase().startsWith(kw);
            if (!kw.isEmpty() && named && (type == 0 || num(a, "singerType") == type)) {
                out.add(obj("singerId", store.artists.indexOf(a) + 1, "singerName", str(a, "name"), "singerNameAb", str(a, "ab"),
                        "photoPath", store.image("/pic/artist/" + str(a, "id") + "_ico.png", str(a, "color"), 96),
                        "singerType", num(a, "singerType")));
            }
        }
        return olderPage(req, out);
    }

    private List<Map<String, Object>> charts(String... kinds) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.charts) {
            for (String kind : kinds) {
                if (str(c, "kind").equals(kind)) out.add(c);
            }
        }
        return out;
    }

    private String chartIcon(Map<String, Object> chart) {
        return store.image("/pic/chart/" + num(chart, "id") + ".png", str(chart, "color"), 96);
    }

    /** The top lists: the charts. */
    private Object topDir(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : charts("chart")) {
            out.add(obj("topTypeId", num(c, "id"), "topTypeName", str(c, "name"), "imageUrl", chartIcon(c)));
        }
        return obj("msg", "ok", "list", out);
    }

    private List<Map<String, Object>> songsOf(Map<String, Object> chart) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object id : chart == null ? new ArrayList<Object>() : (List<?>) chart.get("songs")) {
            if (song(id) != null) out.add(song(id));
        }
        return out;
    }

    private Object topSongs(MusicServer.Req req) {
        Map<String, Object> chart = store.chart(req.p("topTypeId"));
        if (chart == null) return obj("msg", "榜单不存在", "pno", 1, "totalCount", 0, "list", new ArrayList<Object>());
        return olderPage(req, resources(songsOf(chart)));
    }

    /**
     * Every song in a random order drawn from r (the day's picks ask with r=25, the random listen's
     * pages with their index), so the same r gives the same order.
     */
    private Object everybodyListen(MusicServer.Req req) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(store.songs);
        Collections.shuffle(all, new Random(req.i("r", 0)));
        List<Object> tracks = new ArrayList<Object>();
        for (Map<String, Object> s : all) tracks.add(track(s));
        return obj("code", "200", "tracks", tracks);
    }

    /** trackId (one) or trackIds (a comma list): the known ones, in the order asked. */
    private Object tracks(MusicServer.Req req) {
        List<Object> tracks = new ArrayList<Object>();
        for (String id : (req.p("trackIds").isEmpty() ? req.p("trackId") : req.p("trackIds")).split(",")) {
            if (song(id.trim()) != null) tracks.add(track(song(id.trim())));
        }
        return obj("msg", tracks.isEmpty() ? "资源不存在" : "OK", "tracks", tracks);
    }

    // ---- comments

    private List<Map<String, Object>> newestFirst(List<Map<String, Object>> records) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(records);
        Collections.reverse(out); // records of one second: the last added first
        out.sort(Comparator.comparing((Map<String, Object> m) -> str(m, "time")).reversed());
        return out;
    }

    private Object comments(MusicServer.Req req) {
        Map<String, Object> song = song(req.p("sid"));
        if (song == null) return obj("msg", "歌曲不存在", "pno", 1, "totalCount", 0, "list", new ArrayList<Object>());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : newestFirst(store.comments)) {
            Map<String, Object> u = userOf(c.get("user"));
            if (!str(c, "song").equals(str(song, "id"))) continue;
            out.add(obj("userId", num(u, "id"), "userName", Store.userName(u), "nickName", str(u, "nickName"),
                    "userIconPath", store.icon(u), "targetId", num(song, "id"), "targetName", str(song, "name"),
                    "content", str(c, "content")));
        }
        return olderPage(req, out);
    }

    private Object addComment(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        String msg = u == null ? "nologin" : song(req.p("sid")) == null ? "歌曲不存在"
                : req.p("content").isEmpty() ? "评论内容不能为空" : "ok";
        if (msg.equals("ok")) {
            store.comments.add(obj("song", req.p("sid"), "user", num(u, "id"), "content", req.p("content"), "time", Store.now()));
        }
        return obj("msg", msg);
    }

    /** The newest num comments on any song. */
    private Object everybodySay(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : page(newestFirst(store.comments), 1, req.i("num", 10))) {
            Map<String, Object> u = userOf(c.get("user")), s = song(c.get("song"));
            out.add(obj("resourceId", num(s, "id"), "resourceName", str(s, "name"), "resourceAuthor", artistName(s),
                    "resourceType", 0, "userId", num(u, "id"), "userCode", Store.userName(u), "nickName", str(u, "nickName"),
                    "commentDatetime", str(c, "time"), "userPhoto", store.icon(u), "comment", str(c, "content")));
        }
        return obj("msg", "ok", "list", out);
    }

    // ---- accounts

    /** The phone's account (uniqueKey is its IMSI), made on first use. */
    private Object loginByKey(MusicServer.Req req) {
        String key = req.p("uniqueKey");
        if (key.isEmpty()) return obj("msg", "缺少手机标识", "clientKey", "", "uid", "");
        Integer id = store.phones.get(key);
        if (id == null) {
            id = num(store.addUser("", "", "手机用户" + key.substring(Math.max(0, key.length() - 4))), "id");
            store.phones.put(key, id);
        }
        return obj("msg", "ok", "clientKey", store.login(store.user(id)), "uid", String.valueOf(id));
    }

    /** birthday comes as ms; liveCity is a city id (its province id times 100, plus the city's number). */
    private Object modifyUserInfo(MusicServer.Req req) {
        Map<String, Object> u = store.userByUid(req.p("uid"));
        String nick = req.p("nickName");
        if (u == null) return obj("msg", "用户不存在");
        if (nick.isEmpty()) return obj("msg", "昵称不能为空");
        if (store.nickTaken(nick, num(u, "id"))) return obj("msg", "昵称已存在");
        u.put("nickName", nick);
        u.put("sex", req.p("sex"));
        long birth = Long.parseLong(req.p("birthday").isEmpty() ? "0" : req.p("birthday"));
        u.put("birthday", birth == 0 ? "" : Instant.ofEpochMilli(birth).atZone(ZoneId.systemDefault()).toLocalDate().toString());
        if (req.i("liveCity", 0) > 0) u.put("cityId", req.i("liveCity", 0));
        for (String[] field : new String[][] {{"signature", "signature"}, {"mobile", "phone"}, {"email", "email"}, {"desc", "desc"}}) {
            if (!req.p(field[0]).isEmpty()) u.put(field[1], req.p(field[0]));
        }
        return obj("msg", "ok");
    }

    /** Users with the most points first. */
    private Object recommendUsers(MusicServer.Req req) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(store.users);
        all.sort(Comparator.comparing((Map<String, Object> u) -> -num(u, "points")));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> u : all) {
            out.add(obj("userId", num(u, "id"), "userName", str(u, "nickName"), "userPhoto", store.icon(u)));
        }
        return obj("msg", "ok", "list", out);
    }

    /** ids: a comma list of tom ids. */
    private Object usersByTomId(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (String id : req.p("ids").split(",")) {
            Map<String, Object> u = store.userByTomId(id.trim());
            if (u != null) {
                out.add(obj("id", store.tomId(u), "likename", str(u, "nickName"), "name", Store.userName(u),
                        "logo", store.icon(u), "channelid", String.valueOf(num(u, "id"))));
            }
        }
        return obj("msg", "OK", "userlist", out);
    }

    // ---- friends and their song lists

    private Map<String, Object> friend(Map<String, Object> u, int friendId) {
        for (Map<String, Object> f : store.friends) {
            if (u != null && num(f, "user") == num(u, "id") && num(f, "friend") == friendId) return f;
        }
        return null;
    }

    private Object addFriend(MusicServer.Req req) {
        Map<String, Object> u = me(req), other = store.user(req.i("friendId", 0));
        String msg = u == null ? "nologin" : other == null ? "用户不存在" : other == u ? "不能加自己为好友"
                : friend(u, num(other, "id")) != null ? "已经是好友" : "ok";
        if (msg.equals("ok")) store.friends.add(obj("user", num(u, "id"), "friend", num(other, "id"), "time", Store.now()));
        return obj("msg", msg);
    }

    /** The friends the user added, the last added first. */
    private Object friends(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        if (u == null) return obj("msg", "nologin");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> f : newestFirst(store.friends)) {
            Map<String, Object> other = userOf(f.get("friend"));
            if (num(f, "user") == num(u, "id") && other != null) {
                out.add(obj("userId", num(other, "id"), "userName", Store.userName(other), "nickName", str(other, "nickName"),
                        "photoPath", store.icon(other)));
            }
        }
        return olderPage(req, out);
    }

    /** One friend (delete_friend, friendId) or all of them (delete_all_friend). */
    private Object deleteFriend(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        if (u == null) return obj("msg", "nologin");
        boolean all = req.p("friendId").isEmpty();
        boolean removed = store.friends.removeIf(f -> num(f, "user") == num(u, "id") && (all || num(f, "friend") == req.i("friendId", 0)));
        return obj("msg", removed || all ? "ok" : "不是好友");
    }

    /** A user's favourites: those saved one by one, then the "我的最爱" list of the synced play lists. */
    private List<String> liked(Map<String, Object> u) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> f : store.favourites.getOrDefault(store.tomId(u), new ArrayList<Map<String, Object>>())) {
            ids.add(0, str(f, "musicId"));
        }
        Map<String, Object> synced = Store.find(store.playLists, "user", String.valueOf(num(u, "id")));
        for (Map<String, Object> l : synced == null ? new ArrayList<Map<String, Object>>() : list(synced, "lists")) {
            for (String id : num(l, "level") == 1 ? str(l, "musicIds").split(",") : new String[0]) {
                if (!id.isEmpty() && !ids.contains(id)) ids.add(id);
            }
        }
        return ids;
    }

    /** type 1 the songs the user listens to most, 2 those heard last, 3 the liked ones. */
    private Object songList(Map<String, Object> u, int type) {
        if (u == null) return obj("msg", "用户不存在");
        if (type < 1 || type > 3) return obj("msg", "类型错误");
        List<String> ids = new ArrayList<String>();
        if (type == 3) {
            ids = liked(u);
        } else {
            List<Map<String, Object>> heard = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> l : store.listens) {
                if (num(l, "user") == num(u, "id")) heard.add(l);
            }
            heard.sort(type == 1 ? Comparator.comparing((Map<String, Object> l) -> -num(l, "count")) : (x, y) -> str(y, "time").compareTo(str(x, "time")));
            for (Map<String, Object> l : heard) ids.add(str(l, "song"));
        }
        List<Object> out = new ArrayList<Object>();
        for (String id : ids) {
            Map<String, Object> s = song(id);
            if (s != null) out.add(obj("musicId", id, "musicName", str(s, "name"), "musicIcon", songIcon(s, "", 96)));
        }
        return obj("msg", "ok", "playerList", obj("favoritesDetail", Json.write(obj("list", out))));
    }

    // ---- private messages

    private boolean between(Map<String, Object> m, int a, int b) {
        return (num(m, "from") == a && num(m, "to") == b) || (num(m, "from") == b && num(m, "to") == a);
    }

    /** The messages the user sees (not deleted on the user's side), newest first. */
    private List<Map<String, Object>> messagesOf(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : newestFirst(store.privateMessages)) {
            boolean mine = num(m, "from") == num(u, "id") || num(m, "to") == num(u, "id");
            if (mine && !values(m, "hidden").contains(num(u, "id"))) out.add(m);
        }
        return out;
    }

    private Map<String, Object> message(Map<String, Object> m) {
        Map<String, Object> from = userOf(m.get("from")), to = userOf(m.get("to"));
        return obj("msgId", num(m, "id"), "content", str(m, "content"), "senderId", num(from, "id"),
                "senderName", Store.userName(from), "senderNickName", str(from, "nickName"), "receiverId", num(to, "id"),
                "receiverName", Store.userName(to), "receiverNickName", str(to, "nickName"),
                "isNew", !Boolean.TRUE.equals(m.get("read")), "sendTime", str(m, "time"));
    }

    private Object sendMessage(MusicServer.Req req) {
        Map<String, Object> u = me(req), to = store.userByUid(req.p("uid"));
        String msg = u == null ? "nologin" : to == null ? "用户不存在" : req.p("content").isEmpty() ? "内容不能为空" : "ok";
        if (msg.equals("ok")) {
            store.privateMessages.add(obj("id", store.nextId(), "from", num(u, "id"), "to", num(to, "id"),
                    "content", req.p("content"), "time", Store.now(), "read", false));
        }
        return obj("msg", msg);
    }

    /** The newest message of each conversation; isNew: sent to the user and not read yet. */
    private Object inbox(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        if (u == null) return obj("msg", "nologin");
        List<Object> out = new ArrayList<Object>();
        List<Integer> others = new ArrayList<Integer>();
        for (Map<String, Object> m : messagesOf(u)) {
            int other = num(m, "from") == num(u, "id") ? num(m, "to") : num(m, "from");
            if (others.contains(other)) continue;
            others.add(other);
            Map<String, Object> item = message(m);
            item.put("isNew", num(m, "to") == num(u, "id") && !Boolean.TRUE.equals(m.get("read")));
            out.add(item);
        }
        return olderPage(req, out);
    }

    private Object dialogue(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        if (u == null) return obj("msg", "nologin");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> m : messagesOf(u)) {
            if (between(m, num(u, "id"), req.i("uid", 0))) out.add(message(m));
        }
        return olderPage(req, out);
    }

    private Object messageRead(MusicServer.Req req) {
        Map<String, Object> m = Store.find(store.privateMessages, "id", req.p("msgId"));
        if (m != null) m.put("read", true);
        return obj("msg", m == null ? "消息不存在" : "ok");
    }

    /** All of the user's messages (delete_all_msg), or those with uid (delete_dialogue_msg), on the user's side. */
    private Object deleteMessages(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        if (u == null) return obj("msg", "nologin");
        for (Map<String, Object> m : messagesOf(u)) {
            if (req.p("uid").isEmpty() || between(m, num(u, "id"), req.i("uid", 0))) values(m, "hidden").add(num(u, "id"));
        }
        return obj("msg", "ok");
    }

    // ---- play-list sync

    private Map<String, Object> synced(Map<String, Object> u) {
        return u == null ? null : Store.find(store.playLists, "user", String.valueOf(num(u, "id")));
    }

    /** msg "ok" with the server copy's origin and time (state 1), "empty" when there is none. */
    private Object playState(MusicServer.Req req) {
        Map<String, Object> u = me(req), copy = synced(u);
        if (u == null) return obj("msg", "nologin");
        if (copy == null) return obj("msg", "empty", "originType", "", "updatedAt", "", "state", 2);
        return obj("msg", "ok", "originType", str(copy, "originType"), "updatedAt", str(copy, "updatedAt"), "state", 1);
    }

    /** uploadContent: {"playerLists":[{name, level (1 the favourites), musicIds: "id,id"}]}; it replaces the server copy. */
    @SuppressWarnings("unchecked")
    private Object uploadPlayLists(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        if (u == null) return obj("msg", "nologin");
        Object content;
        try {
            content = Json.parse(req.p("uploadContent"));
        } catch (RuntimeException e) {
            content = null;
        }
        if (!(content instanceof Map)) return obj("msg", "歌单格式错误");
        store.playLists.remove(synced(u));
        store.playLists.add(obj("user", num(u, "id"), "originType", req.p("originType"), "updatedAt", req.p("updatedAt"),
                "lists", list((Map<String, Object>) content, "playerLists")));
        return obj("msg", "ok");
    }

    /** downloadContent: the server copy as JSON text, [{level, name, favoritesDetail:[{musicId, musicName, musicIcon, author, lrc}]}]. */
    private Object downloadPlayLists(MusicServer.Req req) {
        Map<String, Object> u = me(req), copy = synced(u);
        if (u == null) return obj("msg", "nologin");
        if (copy == null) return obj("msg", "empty", "downloadContent", "");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> l : list(copy, "lists")) {
            List<Object> songs = new ArrayList<Object>();
            for (String id : str(l, "musicIds").split(",")) {
                Map<String, Object> s = song(id);
                if (id.isEmpty()) continue;
                songs.add(obj("musicId", id, "musicName", str(s, "name"), "musicIcon", s == null ? "" : songIcon(s, "", 96),
                        "author", s == null ? "" : artistName(s), "lrc", s == null ? "" : lyricUrl(s)));
            }
            out.add(obj("level", num(l, "level"), "name", str(l, "name"), "favoritesDetail", songs));
        }
        return obj("msg", "ok", "downloadContent", Json.write(out));
    }

    // ---- FM stations (the charts and collections), DJs, folders: XML

    /** One element per pair of name and value; the older client reads every leaf's text, so none is empty. */
    private static String elements(Object... namesAndValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String value = String.valueOf(namesAndValues[i + 1]);
            sb.append('<').append(namesAndValues[i]).append('>').append(esc(value.isEmpty() ? "-" : value))
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return sb.toString();
    }

    /** The client looks for its elements below the document element, so they go inside <response>. */
    private static MusicServer.Reply reply(String body) {
        return new MusicServer.Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + body + "</response>");
    }

    /** Thumbs on a station: user id → 1 up, 2 down. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> thumbs(Map<String, Object> chart) {
        return (Map<String, Object>) chart.computeIfAbsent("thumbs", k -> obj());
    }

    private String station(Map<String, Object> c) {
        int top = Collections.frequency(thumbs(c).values(), 1), tread = Collections.frequency(thumbs(c).values(), 2);
        return "<item>" + elements("fm_id", num(c, "id"), "fm_name", str(c, "name"), "fm_top", top, "fm_tread", tread,
                "fm_ascription", store.tomId(store.user(num(c, "producer"))), "fm_top_percent", top + tread == 0 ? 0 : top * 100 / (top + tread),
                "fm_play_num", num(c, "plays"), "fm_listen_num", list(c, "listeners").size(), "fm_img_url", chartIcon(c)) + "</item>";
    }

    private MusicServer.Reply stations(MusicServer.Req req, List<Map<String, Object>> all) {
        all.sort(Comparator.comparing((Map<String, Object> c) -> -num(c, "plays")));
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> c : page(all, (req.i("page", 1) - 1) * req.i("row", 20) + 1, req.i("row", 20))) sb.append(station(c));
        return reply("<results size=\"" + all.size() + "\">" + sb + "</results>");
    }

    /**
     * isDJ=true: the DJs, the producers of stations, the most played first, as one comma list of tom
     * ids. Else the stations of a type (1 charts, 2 collections, 5 both), isRecommend=1 keeping the
     * recommended ones.
     */
    private Object stationsOrDjs(MusicServer.Req req) {
        if (req.flag("isDJ")) {
            List<Map<String, Object>> all = charts("chart", "collection");
            all.sort(Comparator.comparing((Map<String, Object> c) -> -num(c, "plays")));
            List<String> djs = new ArrayList<String>();
            for (Map<String, Object> c : all) {
                String dj = store.tomId(store.user(num(c, "producer")));
                if (!dj.isEmpty() && !djs.contains(dj)) djs.add(dj);
            }
            int row = req.i("row", 20);
            return reply("<fm_ascription size=\"" + djs.size() + "\">"
                    + esc(String.join(",", page(djs, (req.i("page", 1) - 1) * row + 1, row))) + "</fm_ascription>");
        }
        int type = req.i("type", 5);
        List<Map<String, Object>> all = type == 1 ? charts("chart") : type == 2 ? charts("collection")
                : type == 5 ? charts("chart", "collection") : new ArrayList<Map<String, Object>>();
        if (req.flag("isRecommend")) all.removeIf(c -> !Boolean.TRUE.equals(c.get("recommend")));
        return stations(req, all);
    }

    private Object stationsOfDj(MusicServer.Req req) {
        List<Map<String, Object>> all = charts("chart", "collection");
        all.removeIf(c -> !store.tomId(store.user(num(c, "producer"))).equals(req.p("ascription")));
        return stations(req, all);
    }

    /**
     * A station plays its songs round the clock, one after another: the song on air now is
     * "playing", and play_time the seconds it has played. Tuning in counts a play and a listener.
     */
    private Object stationPlayList(MusicServer.Req req) {
        Map<String, Object> c = store.chart(req.p("fmId"));
        List<Map<String, Object>> songs = songsOf(c);
        if (songs.isEmpty()) return reply("<results size=\"0\"></results>");
        c.put("plays", num(c, "plays") + 1);
        if (!values(c, "listeners").contains(req.p("userId"))) values(c, "listeners").add(req.p("userId"));
        long cycle = 0;
        for (Map<String, Object> s : songs) cycle += Math.max(1, num(s, "seconds"));
        long t = System.currentTimeMillis() / 1000 % cycle;
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> s : songs) {
            int length = Math.max(1, num(s, "seconds"));
            boolean playing = t >= 0 && t < length;
            Map<String, Object> votes = Store.find(list(c, "songThumbs"), "song", str(s, "id"));
            sb.append("<item>").append(elements("track_id", str(s, "id"), "play_time", playing ? t : 0, "playing", playing,
                    "top", num(votes, "top"), "tread", num(votes, "tread"))).append("</item>");
            t -= length;
        }
        return reply("<results size=\"" + songs.size() + "\">" + sb + "</results>");
    }

    /** The user's folders: the favourites (id 0, level 1), then the collections the user made (level 2). */
    private Object folders(MusicServer.Req req) {
        Map<String, Object> u = store.userByTomId(req.p("ascription"));
        if (u == null) return reply("<results></results>");
        StringBuilder sb = new StringBuilder("<favorite>" + elements("createdAt", millis(str(u, "created")), "favoriteId", 0,
                "favoriteName", "我的最爱", "favoriteDesc", "收藏的歌", "level", 1) + "</favorite>");
        for (Map<String, Object> c : charts("collection")) {
            if (num(c, "producer") != num(u, "id")) continue;
            sb.append("<favorite>").append(elements("createdAt", millis(str(c, "updated")), "favoriteId", num(c, "id"),
                    "favoriteName", str(c, "name"), "favoriteDesc", str(c, "desc"), "level", 2)).append("</favorite>");
        }
        return reply("<results>" + sb + "</results>");
    }

    private Object folderFiles(MusicServer.Req req) {
        Map<String, Object> u = store.userByTomId(req.p("ascription"));
        List<String> ids = new ArrayList<String>();
        if (req.i("folderId", 0) != 0) {
            for (Map<String, Object> s : songsOf(store.chart(req.p("folderId")))) ids.add(str(s, "id"));
        } else if (u != null) {
            ids = liked(u);
        }
        return reply("<results><Track><TrackID>" + String.join(",", ids) + "</TrackID></Track></results>");
    }

    private static MusicServer.Reply code(String code) {
        return reply("<message code=\"" + code + "\"/>");
    }

    /** type 1 thumbs a station up, 2 down; a user's later thumb replaces the earlier one. */
    private Object thumbStation(MusicServer.Req req) {
        Map<String, Object> c = store.chart(req.p("fmId"));
        if (c == null || req.p("userId").isEmpty() || req.i("type", 0) < 1 || req.i("type", 0) > 2) return code("E0001");
        thumbs(c).put(req.p("userId"), req.i("type", 0));
        return code("S0001");
    }

    /** type 1 thumbs a song of a station up, 2 down; they count up. */
    private Object thumbSong(MusicServer.Req req) {
        Map<String, Object> c = store.chart(req.p("folderId"));
        int type = req.i("type", 0);
        if (c == null || !songsOf(c).contains(song(req.p("fileCode"))) || type < 1 || type > 2) return code("E0001");
        Map<String, Object> votes = Store.find(list(c, "songThumbs"), "song", req.p("fileCode"));
        if (votes == null) list(c, "songThumbs").add(votes = obj("song", req.p("fileCode"), "top", 0, "tread", 0));
        votes.put(type == 1 ? "top" : "tread", num(votes, type == 1 ? "top" : "tread") + 1);
        return code("S0001");
    }

    /** Adds a song to the favourites of the user (ascription, a tom id); remark names the station it was heard on. */
    private Object saveFavourite(MusicServer.Req req) {
        if (store.userByTomId(req.p("ascription")) == null || song(req.p("fileCode")) == null) return code("E0001");
        List<Map<String, Object>> favourites = store.favourites.computeIfAbsent(req.p("ascription"), k -> new ArrayList<Map<String, Object>>());
        favourites.remove(Store.find(favourites, "musicId", req.p("fileCode")));
        favourites.add(obj("musicId", req.p("fileCode"), "remark", req.p("remark"), "time", Store.now()));
        return code("S0001");
    }

    /** Every lotteryEvery-th draw of a user wins: state 1 and the draw's id; else state 0. */
    private Object lottery(MusicServer.Req req) {
        Map<String, Object> u = store.userByTomId(req.p("uid"));
        if (u == null) return obj("msg", "用户不存在", "state", 0, "id", 0);
        int draws = num(u, "draws") + 1;
        u.put("draws", draws);
        boolean won = draws % Math.max(1, num(store.older, "lotteryEvery")) == 0;
        return obj("msg", "OK", "state", won ? 1 : 0, "id", won ? store.nextId() : 0);
    }

    /** One vote of uid (a tom id) for a song of a vote list, while the user has votes left (votesPerUser). */
    @SuppressWarnings("unchecked")
    private Object vote(MusicServer.Req req) {
        Map<String, Object> v = Store.find(store.voteLists, "id", req.p("playListId")), u = store.userByUid(req.p("uid"));
        Map<String, Object> track = v == null ? null : Store.find(list(v, "songs"), "id", req.p("trackCode"));
        if (track == null || u == null) return obj("msg", "投票失败");
        Map<String, Object> voters = (Map<String, Object>) v.computeIfAbsent("voters", k -> new LinkedHashMap<String, Object>());
        int left = num(store.config, "votesPerUser") - num(voters, store.tomId(u)), cast = left > 0 ? 1 : 0, count = 0;
        voters.put(store.tomId(u), num(voters, store.tomId(u)) + cast);
        track.put("top", num(track, "top") + cast);
        for (Map<String, Object> t : list(v, "songs")) count += num(t, "top");
        return obj("msg", "ok", "vote", obj("voteCount", count, "voteSurplusCount", left - cast, "voteNum", cast));
    }

    // ---- charging: no payment reaches this stand-in, so every account stays unpaid

    /** The money of the user's paid orders. */
    private int paid(Map<String, Object> u) {
        int money = 0;
        for (Map<String, Object> o : store.orders) {
            if (u != null && num(o, "user") == num(u, "id") && num(o, "state") == 2) money += num(o, "money");
        }
        return money;
    }

    private Object account(MusicServer.Req req) {
        Map<String, Object> u = store.userByUid(req.p("uid"));
        if (u == null) return obj("msg", "用户不存在");
        int orders = 0, payed = 0;
        for (Map<String, Object> o : store.orders) {
            if (num(o, "user") == num(u, "id")) orders++;
            if (num(o, "user") == num(u, "id") && num(o, "state") == 2) payed++;
        }
        return obj("msg", "ok", "account", obj("userCode", Store.userName(u), "balance", paid(u), "leve1Count", num(store.older, "monthFee"),
                "level2Count", num(store.older, "downloadFee"), "levelFreeCount", 0, "payedCount", payed, "toalCount", orders,
                "billingType", 0, "state", 0));
    }

    /** state 1: the order is recorded, unpaid; 0 without a session or order number. */
    private Object buildOrder(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        if (u == null || req.p("orderNum").isEmpty()) return obj("state", 0);
        store.orders.add(obj("orderNum", req.p("orderNum"), "money", req.i("money", 0), "user", num(u, "id"), "state", 1, "time", Store.now()));
        return obj("state", 1);
    }

    /** state 1 recorded and unpaid, 2 paid (with its money), 0 unknown. */
    private Object orderState(MusicServer.Req req) {
        Map<String, Object> o = Store.find(store.orders, "orderNum", req.p("orderNum"));
        return obj("state", num(o, "state"), "money", num(o, "money"));
    }

    /** state 1 when the paid money covers the fee of billingType (0 the month, else one download), else 2. */
    private Object billingExec(MusicServer.Req req) {
        Map<String, Object> u = me(req);
        int fee = num(store.older, req.i("billingType", 0) == 0 ? "monthFee" : "downloadFee");
        return obj("state", u != null && paid(u) >= fee ? 1 : 2);
    }

    // ---- update info, system messages, counters, pages

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** upgrade 2 when the client has the latest release, 0 (forced) below forcedBelow, else 1; path is its APK. */
    @SuppressWarnings("unchecked")
    private Object updateInfo(MusicServer.Req req) {
        Map<String, Object> release = (Map<String, Object>) store.older.get("release");
        String latest = str(release, "versionName"), path = "/apk/" + str(release, "packageName") + "-" + latest + ".apk";
        if (store.file(path) == null) {
            store.put(path, "application/vnd.android.package-archive",
                    Media.apk(str(release, "packageName"), num(release, "versionCode"), latest, str(release, "title")));
        }
        String version = req.p("version");
        int upgrade = compareVersions(version, latest) >= 0 ? 2 : compareVersions(version, str(release, "forcedBelow")) < 0 ? 0 : 1;
        return obj("version", obj("versionid", latest, "upgrade", upgrade, "path", store.url(path), "info", str(release, "info")));
    }

    /** The system messages (code android_sys_message), each a JSON text, and the interval to ask again (ms). */
    private Object systemMessages(MusicServer.Req req) {
        List<Object> config = new ArrayList<Object>();
        for (Map<String, Object> m : req.p("code").equals("android_sys_message") ? store.sysMessages : new ArrayList<Map<String, Object>>()) {
            config.add(obj("tag", "message", "value", Json.write(obj("id", num(m, "id"), "text", str(m, "text"),
                    "url", str(m, "url"), "display_at", str(m, "display")))));
        }
        config.add(obj("tag", "duration", "value", num(store.older, "messageInterval")));
        return obj("msg", "OK", "config", config);
    }

    /** A counter ping is kept as a statistics event (GET /statistic?event=androidRun lists them). */
    private Object count(MusicServer.Req req, String counter) {
        Map<String, Object> record = obj("type", "event", "project", "dordavo", "event", counter, "device", req.p("mobile_imsi"),
                "id", store.nextId(), "received", Store.now());
        store.statistics.add(record);
        return obj("msg", "ok", "id", record.get("id"));
    }

    /** The help page: the questions and answers of the seed. */
    private Object faqPage(MusicServer.Req req) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> qa : list(store.older, "faq")) {
            sb.append("<h3>").append(esc(str(qa, "q"))).append("</h3><p>").append(esc(str(qa, "a"))).append("</p>");
        }
        return PageApi.page("帮助", sb.toString());
    }

    /** The K-party page: the songs with lyrics to sing, each linking to its mp3; it greets the user the app names. */
    private Object kpartyPage(MusicServer.Req req) {
        StringBuilder sb = new StringBuilder("<p id=\"user\"></p><script>var u = window.kparty && window.kparty.getUserInfo();"
                + "document.getElementById('user').textContent = u ? '欢迎 ' + u : '';</script><ul>");
        for (Map<String, Object> s : store.songs) {
            if (lyricUrl(s).isEmpty()) continue;
            sb.append("<li><a href=\"").append(store.url("/mp3/" + str(s, "id") + ".mp3")).append("\">")
                    .append(esc(str(s, "name") + " - " + artistName(s))).append("</a></li>");
        }
        return PageApi.page("K歌派对", sb + "</ul>");
    }
}
