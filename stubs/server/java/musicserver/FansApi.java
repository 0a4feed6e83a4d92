/*
 * Stand-in for the app's real music server, which cannot be had (see stubs/server/PROTOCOL.md).
 * FansApi: the fan clubs (details, lists, joining and leaving, the club's dynamic, activities,
 * notices, routes, topics published with photos, praise, chat history, collected dynamics) and
 * the stars (artist lists and walls, photo albums, votes). All answer in the envelope form.
 * "uid" is the current user's tom id (or numeric id); without a known user nothing is joined.
 */
package musicserver;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static musicserver.Api.fail;
import static musicserver.Api.ok;
import static musicserver.Json.obj;
import static musicserver.Store.list;
import static musicserver.Store.num;
import static musicserver.Store.str;

final class FansApi {

    private final Store store;

    private FansApi(Store store) {
        this.store = store;
    }

    static void register(MusicServer server) {
        FansApi api = new FansApi(server.store);
        Map<String, MusicServer.Route> r = server.routes;
        // fan clubs
        r.put("/fans_group_detail", api::clubDetail);
        r.put("/fans_group_camp_all", req -> api.clubs(req, ""));
        r.put("/search_fans", req -> api.clubs(req, req.p("keyword")));
        r.put("/fans_group_camp_recommend", api::recommendedClubs);
        r.put("/fans_group_camp_my", api::myClubs);
        r.put("/is_join_fans", req -> ok(obj("isJoined", api.joined(api.club(req), api.user(req)))));
        r.put("/add_fans_group", api::join);
        r.put("/remove_fans_group", api::leave);
        r.put("/fans_group_dynamic", api::dynamic);
        r.put("/fans_group_activity", req -> api.items(req, "activities"));
        r.put("/fans_notice", req -> api.items(req, "notices"));
        r.put("/fans_route", req -> api.items(req, "routes"));
        r.put("/get_latest_activity_count", req -> api.latestCount(req, "activities"));
        r.put("/get_latest_notice_count", req -> api.latestCount(req, "notices"));
        r.put("/get_latest_route_count", req -> api.latestCount(req, "routes"));
        // topics, chat
        r.put("/get_topics", api::topics);
        r.put("/praise_topic", api::praiseTopic);
        r.put("/upload_topic", api::publishTopic);
        r.put("/query_chat_history", api::chatHistory);
        r.put("/collect_dynamic", api::collectDynamic);
        // stars
        r.put("/getArtistList", api::artists);
        r.put("/activityArtist", api::artistInfo);
        r.put("/getArtistNameById", api::artistByName);
        r.put("/add_artist_vote", api::vote);
    }

    // ---- helpers

    private Map<String, Object> user(MusicServer.Req req) {
        return store.userByUid(req.p("uid"));
    }

    /** The club named by fansId (fansGroupId for the topic upload). */
    private Map<String, Object> club(MusicServer.Req req) {
        String id = req.p("fansId").isEmpty() ? req.p("fansGroupId") : req.p("fansId");
        return Store.find(store.fansClubs, "id", id);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> ids(Map<String, Object> m, String key) {
        return (List<Object>) (List<?>) list(m, key);
    }

    private static int indexOf(List<Object> ids, int id) {
        for (int i = 0; i < ids.size(); i++) {
            if (((Number) ids.get(i)).intValue() == id) return i;
        }
        return -1;
    }

    private boolean joined(Map<String, Object> club, Map<String, Object> user) {
        return club != null && user != null && indexOf(ids(club, "members"), num(user, "id")) >= 0;
    }

    private static long millis(String time) {
        try {
            return LocalDateTime.parse(time, Store.TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Records newest first. */
    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> records) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(records);
        out.sort((x, y) -> str(y, "time").compareTo(str(x, "time")));
        return out;
    }

    private static Map<String, Object> paged(List<?> all, int start, List<Object> out) {
        return ok(obj("totalCount", all.size(), "start", Math.max(start, 1), "list", out));
    }

    private Map<String, Object> userItem(Map<String, Object> u) {
        return obj("userName", str(u, "nickName"), "userLogo", store.icon(u));
    }

    // ---- fan clubs

    private Map<String, Object> clubJson(Map<String, Object> c, Map<String, Object> user) {
        Map<String, Object> artist = store.artist(str(c, "artist"));
        Map<String, Object> leader = store.user(num(c, "leader"));
        String pic = "/pic/fans/" + num(c, "id");
        boolean running = false;
        for (Map<String, Object> a : list(c, "activities")) running |= num(a, "state") == 2;
        return obj("id", num(c, "id"), "name", str(c, "name"), "artistId", str(c, "artist"),
                "artistName", str(artist, "name"), "imageSmallUrl", store.image(pic + "_s.png", str(c, "color"), 96),
                "imageMiddleUrl", store.image(pic + "_m.png", str(c, "color"), 320),
                "iconUrl", store.image(pic + "_icon.png", str(artist, "color"), 64), "level", num(c, "level"),
                "member", ids(c, "members").size(), "type", num(c, "type"), "state", 1, "fansCall", str(c, "fansCall"),
                "description", str(c, "description"), "uid", store.tomId(leader), "userName", str(leader, "nickName"),
                "chatHost", str(store.config, "chatHost"), "chatRoomId", str(c, "chatRoomId"),
                "isDefault", Boolean.TRUE.equals(c.get("default")), "isJoined", joined(c, user), "hasActivity", running);
    }

    private Object clubDetail(MusicServer.Req req) {
        Map<String, Object> c = club(req);
        return c == null ? fail(404, "粉丝团不存在") : ok(clubJson(c, user(req)));
    }

    /** All clubs, or those whose name, artist or fans' call holds the keyword. */
    private Object clubs(MusicServer.Req req, String keyword) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.fansClubs) {
            String artist = str(store.artist(str(c, "artist")), "name");
            if (str(c, "name").contains(keyword) || artist.contains(keyword) || str(c, "fansCall").contains(keyword)) found.add(c);
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : Api.page(found, req.i("start", 1), req.i("size", 10))) out.add(clubJson(c, user(req)));
        return paged(found, req.i("start", 1), out);
    }

    /** The clubs marked as recommended, the most members first. */
    private Object recommendedClubs(MusicServer.Req req) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.fansClubs) {
            if (Boolean.TRUE.equals(c.get("recommend"))) found.add(c);
        }
        found.sort((x, y) -> ids(y, "members").size() - ids(x, "members").size());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : Api.page(found, req.i("start", 1), req.i("size", 50))) out.add(clubJson(c, user(req)));
        return paged(found, req.i("start", 1), out);
    }

    /** The clubs the user has joined. */
    private Object myClubs(MusicServer.Req req) {
        Map<String, Object> u = user(req);
        if (u == null) return fail(404, "用户不存在");
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.fansClubs) {
            if (joined(c, u)) mine.add(c);
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : Api.page(mine, req.i("start", 1), req.i("size", 50))) out.add(clubJson(c, u));
        return paged(mine, req.i("start", 1), out);
    }

    /** code 200 joined, 403 already a member, 404 unknown club or user. */
    private Object join(MusicServer.Req req) {
        Map<String, Object> c = club(req), u = user(req);
        if (c == null || u == null) return fail(404, c == null ? "粉丝团不存在" : "用户不存在");
        if (joined(c, u)) return fail(403, "已经是粉丝团成员");
        ids(c, "members").add(num(u, "id"));
        return ok(obj("member", ids(c, "members").size()));
    }

    /** code 200 left, 404 unknown club or not a member. */
    private Object leave(MusicServer.Req req) {
        Map<String, Object> c = club(req), u = user(req);
        if (!joined(c, u)) return fail(404, "不是粉丝团成员");
        ids(c, "members").remove(indexOf(ids(c, "members"), num(u, "id")));
        return ok(obj("member", ids(c, "members").size()));
    }

    private Map<String, Object> activityJson(Map<String, Object> c, Map<String, Object> a) {
        String path = "/fans_activity/" + num(a, "id") + ".html";
        if (store.file(path) == null) {
            store.put(path, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + str(a, "name")
                    + "</title></head><body><h3>" + str(a, "name") + "</h3><p>" + str(a, "description")
                    + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return obj("id", num(a, "id"), "fansId", num(c, "id"), "name", str(a, "name"), "description", str(a, "description"),
                "imageMiddleUrl", store.image("/pic/fans/activity/" + num(a, "id") + ".png", str(a, "color"), 320),
                "state", num(a, "state"), "url", store.url(path), "type", str(a, "type"), "createTime", str(a, "time"));
    }

    private Map<String, Object> noticeJson(Map<String, Object> n) {
        return obj("id", num(n, "id"), "title", str(n, "title"), "noticeContent", str(n, "content"),
                "userName", str(store.user(num(n, "user")), "nickName"), "createTime", str(n, "time"));
    }

    private Map<String, Object> routeJson(Map<String, Object> r) {
        return obj("id", num(r, "id"), "title", str(r, "title"), "location", str(r, "location"), "detail", str(r, "detail"),
                "userName", str(store.user(num(r, "user")), "nickName"), "startTime", str(r, "start"),
                "endTime", str(r, "end"), "createTime", str(r, "time"));
    }

    /** A club's activities, notices or routes, newest first. */
    private Object items(MusicServer.Req req, String kind) {
        Map<String, Object> c = club(req);
        if (c == null) return fail(404, "粉丝团不存在");
        List<Map<String, Object>> all = newestFirst(list(c, kind));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> item : Api.page(all, req.i("start", 1), req.i("size", 5))) {
            out.add(kind.equals("activities") ? activityJson(c, item) : kind.equals("notices") ? noticeJson(item) : routeJson(item));
        }
        return paged(all, req.i("start", 1), out);
    }

    /** How many of a club's activities, notices or routes are newer than "time". */
    private Object latestCount(MusicServer.Req req, String kind) {
        Map<String, Object> c = club(req);
        if (c == null) return fail(404, "粉丝团不存在");
        int n = 0;
        for (Map<String, Object> item : list(c, kind)) {
            if (str(item, "time").compareTo(req.p("time")) > 0) n++;
        }
        return ok(obj("count", n));
    }

    /** The club at a glance: its latest activity and who took part, new members, latest notice, route and topics. */
    private Object dynamic(MusicServer.Req req) {
        Map<String, Object> c = club(req);
        if (c == null) return fail(404, "粉丝团不存在");
        Object activity = null, notice = null, route = null;
        if (!list(c, "activities").isEmpty()) {
            Map<String, Object> a = activityJson(c, newestFirst(list(c, "activities")).get(0));
            List<Object> users = new ArrayList<Object>();
            List<Integer> seen = new ArrayList<Integer>();
            for (Map<String, Object> collect : newestFirst(store.collects)) {
                if (num(collect, "fansId") == num(c, "id") && !seen.contains(num(collect, "user"))) {
                    seen.add(num(collect, "user"));
                    users.add(userItem(store.user(num(collect, "user"))));
                }
            }
            activity = obj("imageMiddleUrl", a.get("imageMiddleUrl"), "url", a.get("url"), "users", users);
        }
        List<Object> members = new ArrayList<Object>();
        for (Object id : ids(c, "members")) members.add(0, userItem(store.user(((Number) id).intValue())));
        if (!list(c, "notices").isEmpty()) {
            Map<String, Object> n = newestFirst(list(c, "notices")).get(0);
            notice = obj("title", str(n, "title"), "content", str(n, "content"));
        }
        if (!list(c, "routes").isEmpty()) {
            Map<String, Object> r = newestFirst(list(c, "routes")).get(0);
            route = obj("title", str(r, "title"), "startTime", str(r, "start"), "endTime", str(r, "end"), "content", str(r, "detail"));
        }
        List<Object> topics = new ArrayList<Object>();
        for (Map<String, Object> t : Api.page(newestFirst(list(c, "topics")), 1, 3)) topics.add(topicJson(c, t, user(req)));
        return ok(obj("activityInfo", activity, "newMemberInfo", obj("users", Api.page(members, 1, 10)),
                "noticeInfo", notice, "routeInfo", route, "topicInfo", topics));
    }

    // ---- topics, chat

    private Map<String, Object> topicJson(Map<String, Object> c, Map<String, Object> t, Map<String, Object> user) {
        Map<String, Object> author = store.user(num(t, "user"));
        String room = "topic" + num(t, "id");
        List<Integer> talkers = new ArrayList<Integer>();
        int chats = 0;
        for (Map<String, Object> m : store.messages) {
            if (!str(m, "room").equals(room)) continue;
            chats++;
            if (!talkers.contains(num(m, "user"))) talkers.add(num(m, "user"));
        }
        List<Object> pictures = new ArrayList<Object>(list(t, "pictures"));
        String image = pictures.isEmpty() ? store.image("/pic/fans/" + num(c, "id") + "_m.png", str(c, "color"), 320)
                : (String) pictures.get(0);
        boolean isNew = millis(str(t, "time")) > System.currentTimeMillis() - 24 * 3600 * 1000L;
        return obj("id", num(t, "id"), "fansGroupId", num(c, "id"), "roomTopic", str(t, "topic"),
                "description", str(t, "description"), "imgUrl", image, "userName", str(author, "nickName"),
                "userPhoto", store.icon(author), "praiseNumber", ids(t, "praises").size(), "chatNumber", chats,
                "attendNumber", talkers.size(), "isHot", num(t, "hot"), "isNew", isNew ? 1 : 0, "isTop", num(t, "top"),
                "picCount", pictures.size(), "bigPicList", pictures, "middlePicList", pictures, "smallPicList", pictures,
                "createTime", str(t, "time"), "updateTime", str(t, "time"), "roomChatHost", str(store.config, "chatHost"),
                "roomChatId", room, "roomUid", store.tomId(author),
                "isLike", user != null && indexOf(ids(t, "praises"), num(user, "id")) >= 0);
    }

    /** A club's topics: those set on top first, then the newest. */
    private Object topics(MusicServer.Req req) {
        Map<String, Object> c = club(req);
        if (c == null) return fail(404, "粉丝团不存在");
        List<Map<String, Object>> all = newestFirst(list(c, "topics"));
        all.sort((x, y) -> num(y, "top") - num(x, "top"));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : Api.page(all, req.i("start", 1), req.i("size", 50))) out.add(topicJson(c, t, user(req)));
        return paged(all, req.i("start", 1), out);
    }

    /** code 200 praised (data: the new count), 403 praised before, 404 unknown topic or user. */
    private Object praiseTopic(MusicServer.Req req) {
        Map<String, Object> u = user(req);
        for (Map<String, Object> c : store.fansClubs) {
            Map<String, Object> t = Store.find(list(c, "topics"), "id", req.p("topicId"));
            if (t == null) continue;
            if (u == null) return fail(404, "用户不存在");
            if (indexOf(ids(t, "praises"), num(u, "id")) >= 0) return fail(403, "已经赞过");
            ids(t, "praises").add(num(u, "id"));
            return ok(obj("praiseNumber", ids(t, "praises").size()));
        }
        return fail(404, "话题不存在");
    }

    /** A new topic; each uploaded file becomes one of its photos, served back. */
    private Object publishTopic(MusicServer.Req req) {
        Map<String, Object> c = club(req), u = user(req);
        if (c == null || u == null) return fail(404, c == null ? "粉丝团不存在" : "用户不存在");
        if (req.p("topic").isEmpty()) return fail(400, "话题不能为空");
        int id = 1;
        for (Map<String, Object> other : store.fansClubs) {
            for (Map<String, Object> t : list(other, "topics")) id = Math.max(id, num(t, "id") + 1);
        }
        List<Object> pictures = new ArrayList<Object>();
        for (Multipart.Part part : req.parts) {
            String ext = part.filename.matches(".*\\.[A-Za-z]{3,4}") ? part.filename.substring(part.filename.lastIndexOf('.')) : ".jpg";
            String type = part.contentType == null || part.contentType.startsWith("application/octet-stream")
                    ? "image/" + (ext.equalsIgnoreCase(".png") ? "png" : "jpeg") : part.contentType;
            pictures.add(store.put("/upload/topic/" + id + "_" + pictures.size() + ext.toLowerCase(), type, part.data));
        }
        Map<String, Object> t = obj("id", id, "user", num(u, "id"), "topic", req.p("topic"), "description", "",
                "praises", new ArrayList<Object>(), "hot", 0, "top", 0, "time", Store.now(), "pictures", pictures);
        list(c, "topics").add(t);
        return ok(topicJson(c, t, u));
    }

    /** The "size" messages of a room before "time" (ms), oldest first. */
    private Object chatHistory(MusicServer.Req req) {
        long before = req.params.containsKey("time") ? Long.parseLong(req.p("time")) : Long.MAX_VALUE;
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : store.messages) {
            if (str(m, "room").equals(req.p("roomId")) && millis(str(m, "time")) < before) found.add(m);
        }
        found.sort((x, y) -> str(x, "time").compareTo(str(y, "time")));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> m : found.subList(Math.max(0, found.size() - req.i("size", 10)), found.size())) {
            Map<String, Object> artist = store.artist(str(m, "artist")), u = store.user(num(m, "user"));
            Map<String, Object> msg = obj("type", str(m, "type"), "content", str(m, "content"), "datetime", str(m, "time"),
                    "millisecond", millis(str(m, "time")));
            if (artist != null) {
                msg.put("userName", str(artist, "name"));
                msg.put("userIconUrl", store.image("/pic/artist/" + str(artist, "id") + "_ico.png", str(artist, "color"), 96));
                msg.put("artistID", str(artist, "id"));
            } else {
                msg.put("userName", str(u, "nickName"));
                msg.put("userIconUrl", store.icon(u));
            }
            out.add(msg);
        }
        return ok(obj("list", out));
    }

    /** Records that the user collected a song or signed in from a club's activity page. */
    private Object collectDynamic(MusicServer.Req req) {
        Map<String, Object> c = club(req), u = user(req);
        if (c == null || u == null) return fail(404, c == null ? "粉丝团不存在" : "用户不存在");
        Map<String, Object> collect = obj("id", store.nextId(), "fansId", num(c, "id"), "user", num(u, "id"),
                "targetId", req.p("id"), "name", req.p("name"), "type", req.p("type"), "time", Store.now());
        store.collects.add(collect);
        return ok(obj("id", collect.get("id")));
    }

    // ---- stars

    /** A star page: an artist (or one of the wall's own tiles), its pictures and photo album. */
    private Map<String, Object> artistJson(Map<String, Object> star) {
        String id = str(star, "id");
        Map<String, Object> a = store.artist(id);
        String colour = a == null ? str(star, "color") : str(a, "color"), pic = "/pic/artist/" + id;
        List<Object> album = new ArrayList<Object>();
        List<Object> texts = ids(star, "album");
        for (int i = 0; i < texts.size(); i++) {
            album.add(obj("smallImg", store.image(pic + "/" + i + "_s.png", "", 96),
                    "bigImg", store.image(pic + "/" + i + "_b.png", "", 480), "text", texts.get(i), "isMore", 0));
        }
        return obj("artistID", id, "artistName", a == null ? str(star, "name") : str(a, "name"), "desc", str(a, "desc"),
                "area", str(a, "area"), "birthday", str(a, "birthday"), "type", str(star, "type"), "set", str(star, "set"),
                "sets", str(star, "sets"), "onlineState", 1, "ico", store.image(pic + "_ico.png", colour, 96),
                "smallUrl", store.image(pic + "_s.png", colour, 96), "bigUrl", store.image(pic + "_b.png", colour, 480),
                "wallImageUrl", store.image(pic + "_wall.png", colour, 240), "row", num(star, "row"), "col", num(star, "col"),
                "rowSpan", num(star, "rowSpan"), "colSpan", num(star, "colSpan"), "album", album);
    }

    private Map<String, Object> star(String artistId) {
        Map<String, Object> star = Store.find(store.stars, "id", artistId);
        return star != null ? star : obj("id", artistId);
    }

    /** The stars under a tag: 0 all stars, 1 the star wall, 2 grassroots stars. */
    private Object artists(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> star : store.stars) {
            if (indexOf(ids(star, "tags"), req.i("tag", 0)) >= 0) out.add(artistJson(star));
        }
        return ok(obj("list", out));
    }

    private Object artistInfo(MusicServer.Req req) {
        Map<String, Object> a = store.artist(req.p("artistId"));
        if (a == null) return fail(404, "艺人不存在");
        List<Object> infos = new ArrayList<Object>();
        infos.add(artistJson(star(str(a, "id"))));
        return ok(obj("artistInfos", infos));
    }

    private Object artistByName(MusicServer.Req req) {
        Map<String, Object> a = Store.find(store.artists, "name", req.p("name"));
        return a == null ? fail(404, "艺人不存在") : ok(artistJson(star(str(a, "id"))));
    }

    /** Adds count votes to an option (index) of a vote; data: the option's total. */
    private Object vote(MusicServer.Req req) {
        if (req.p("index").isEmpty()) return fail(400, "index is required");
        String key = req.p("voteType") + "#" + req.p("index");
        store.votes.put(key, store.votes.getOrDefault(key, 0) + Math.max(1, req.i("count", 1)));
        return ok(obj("voteType", req.p("voteType"), "index", req.p("index"), "count", store.votes.get(key)));
    }
}
