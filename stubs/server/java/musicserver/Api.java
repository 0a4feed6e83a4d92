/*
 * Stand-in for the app's real music server, which cannot be had (see stubs/server/PROTOCOL.md).
 * Api: the endpoints. Each path is the name of the app's string resource that holds its URL.
 * Endpoints the older client (com.dordavo.android.util.Interactive) also calls keep its JSON
 * ("msg":"ok", "state", "login", ...); the others answer {"code":200,"msg":"success","data":...}
 * (an error: another code, its message and "data":null), and APIResult ones {rspCode,msg,content}.
 */
package musicserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static musicserver.Json.obj;
import static musicserver.Store.list;
import static musicserver.Store.num;
import static musicserver.Store.str;

final class Api {

    private final Store store;

    private Api(Store store) {
        this.store = store;
    }

    static void register(MusicServer server) {
        Api api = new Api(server.store);
        Map<String, MusicServer.Route> r = server.routes;
        FansApi.register(server);
        PageApi.register(server);
        OlderApi.register(server);
        // accounts, login, binding
        r.put("/login_by_name_url", api::login);
        r.put("/query_tomid_by_userid", api::queryTomId);
        r.put("/user_info_url", api::queryUserInfo);
        r.put("/comfirm_login", api::comfirmLogin);
        r.put("/register", api::register);
        r.put("/valid_login", api::validLogin);
        r.put("/modify_password", api::modifyPassword);
        r.put("/nickName", api::updateNickName);
        r.put("/upLoadUserHeadImg", api::uploadHeadImage);
        r.put("/bind_info", api::bindInfo);
        r.put("/cancel_binding", api::cancelBind);
        // sharing, points, configuration, ads, games
        r.put("/share_statistics", api::shareMusic);
        r.put("/get_fans_share", api::getShareMusics);
        r.put("/get_share_feedback_detail", api::getMoreShareDetail);
        r.put("/get_new_share_friends", api::getNewNumForShareFriend);
        r.put("/share_music_personal", api::getShareMusicPersonal);
        r.put("/get_user_point", api::getUserPoint);
        r.put("/get_news", api::getNews);
        r.put("/getCacheConfig", req -> ok(api.store.config.get("cacheConfig")));
        r.put("/getADsInfo", api::getADsInfo);
        r.put("/getAppList", api::getAppList);
        // crash logs, statistics, push
        r.put("/upload_error_info", api::errorLogs);
        r.put("/statistic", api::statistic);
        r.put("/push/send", req -> ok(obj("id", api.store.queuePush(req.params).get("id"))));
        r.put("/push/pull", req -> ok(obj("list", api.store.pullPushes(req.p("device")))));
        r.put("/cogame/v04/op.jsp", api::pushClick);
        r.put("/push/clicks", req -> ok(obj("list", api.store.pushClicks)));
        SongApi.register(server);
    }

    static Map<String, Object> ok(Object data) {
        return obj("code", 200, "msg", "success", "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return obj("code", code, "msg", msg, "data", null);
    }

    // ---- accounts

    private Object login(MusicServer.Req req) {
        Map<String, Object> u = store.userByCode(req.p("username"));
        String msg = u == null ? "用户不存在" : !str(u, "password").equals(req.p("password")) ? "密码错误" : "ok";
        boolean ok = msg.equals("ok");
        return obj("msg", msg, "clientKey", ok ? store.login(u) : "", "uid", ok ? String.valueOf(num(u, "id")) : "");
    }

    private Object queryTomId(MusicServer.Req req) {
        Map<String, Object> u = store.user(req.i("uid", 0));
        String uname = req.p("uname");
        if (u == null || (!uname.isEmpty() && !Store.userName(u).equals(uname) && !str(u, "nickName").equals(uname))) {
            return obj("msg", "用户不存在", "userbind", null);
        }
        return obj("msg", "ok", "userbind", obj("uid", store.tomId(u), "userId", String.valueOf(num(u, "id"))));
    }

    private Object queryUserInfo(MusicServer.Req req) {
        Map<String, Object> u = store.userByUid(req.p("uid"));
        if (u == null) return obj("msg", "用户不存在", "userInfo", null);
        return obj("msg", "ok", "userInfo", obj("id", num(u, "id"), "name", Store.userName(u),
                "nickName", str(u, "nickName"), "userIconPath", store.icon(u), "birthday", str(u, "birthday"),
                "birthTime", Store.birthTime(u), "phoneNo", str(u, "phone"), "age", Store.age(u),
                "signature", str(u, "signature"), "desc", str(u, "desc"), "sex", str(u, "sex"),
                "liveProvinceName", str(u, "province"), "liveCityName", str(u, "city"),
                "liveCityId", num(u, "cityId"), "email", str(u, "email"), "tomId", store.tomId(u)));
    }

    /** The user as the current app's UserInfo holds it (field names as keys). */
    private Map<String, Object> userInfo(Map<String, Object> u) {
        return obj("userId", num(u, "id"), "userName", Store.userName(u), "userNickName", str(u, "nickName"),
                "userIconUrl", store.icon(u), "tomId", store.tomId(u), "email", str(u, "email"),
                "sex", str(u, "sex"), "birthday", str(u, "birthday"), "province", str(u, "province"),
                "city", str(u, "city"), "signature", str(u, "signature"), "desc", str(u, "desc"),
                "mobile", str(u, "phone"));
    }

    /**
     * The device login: the account bound to this device by a QR code, else the device's own
     * account, made on first use (an account kept under the old device id moves to the new one).
     */
    private Object comfirmLogin(MusicServer.Req req) {
        String device = req.p("deviceId");
        if (device.isEmpty()) return fail(400, "deviceId is required");
        Map<String, Object> bound = store.bindings.get(device);
        if (bound != null) return ok(userInfo(store.user(num(bound, "user"))));
        Integer id = store.devices.get(device);
        String old = req.p("oldDeviceId");
        if (id == null && !old.isEmpty() && store.devices.containsKey(old)) {
            id = store.devices.remove(old);
            store.devices.put(device, id);
        }
        if (id == null) {
            String nick = req.p("userName").isEmpty() ? "用户" + device.substring(Math.max(0, device.length() - 6)) : req.p("userName");
            Map<String, Object> u = store.addUser("", "", nick);
            u.put("deviceId", device);
            id = num(u, "id");
            store.devices.put(device, id);
        }
        return ok(userInfo(store.user(id)));
    }

    /** state: "1" registered, "11" user name taken, "12" nickname taken, "13" both taken, "0" fields missing. */
    private Object register(MusicServer.Req req) {
        String code = req.p("userCode"), nick = req.p("username"), password = req.p("password");
        if (code.isEmpty() || password.isEmpty()) return obj("state", "0", "msg", "用户名和密码不能为空", "uid", "");
        if (nick.isEmpty()) nick = code;
        boolean codeTaken = store.userByCode(code) != null, nickTaken = store.nickTaken(nick, 0);
        if (codeTaken || nickTaken) {
            String state = codeTaken && nickTaken ? "13" : codeTaken ? "11" : "12";
            return obj("state", state, "msg", codeTaken ? "账号已存在" : "昵称已存在", "uid", "");
        }
        Map<String, Object> u = store.addUser(code, password, nick);
        return obj("state", "1", "msg", "ok", "uid", String.valueOf(num(u, "id")));
    }

    private Object validLogin(MusicServer.Req req) {
        return obj("login", String.valueOf(store.userBySession(req.p("clientKey")) != null));
    }

    private Object modifyPassword(MusicServer.Req req) {
        Map<String, Object> u = store.userBySession(req.p("clientKey"));
        String msg = u == null ? "请先登录"
                : req.p("password").isEmpty() ? "新密码不能为空"
                : !str(u, "password").equals(req.p("oldPassword")) ? "原密码错误" : "ok";
        if (msg.equals("ok")) u.put("password", req.p("password"));
        return obj("msg", msg);
    }

    /** code 200 saved, 125 nickname taken by another user, 400 empty, 404 unknown user. */
    private Object updateNickName(MusicServer.Req req) {
        Map<String, Object> u = store.userByUid(req.p("uid"));
        String nick = req.p("nickName");
        if (u == null) return fail(404, "用户不存在");
        if (nick.isEmpty()) return fail(400, "昵称不能为空");
        if (store.nickTaken(nick, num(u, "id"))) return fail(125, "昵称已存在");
        u.put("nickName", nick);
        return ok(obj("userNickName", nick));
    }

    private Object uploadHeadImage(MusicServer.Req req) {
        Map<String, Object> u = store.userByUid(req.p("uid"));
        if (u == null) return fail(404, "用户不存在");
        if (req.parts.isEmpty() || req.parts.get(0).data.length == 0) return fail(400, "no file");
        Multipart.Part part = req.parts.get(0);
        String type = part.contentType == null || part.contentType.startsWith("application/octet-stream")
                ? "image/jpeg" : part.contentType;
        String url = store.put("/upload/avatar/" + num(u, "id") + "_" + store.nextId() + ".jpg", type, part.data);
        u.put("icon", url);
        return ok(obj("url", url));
    }

    private static Map<String, Object> apiResult(int rspCode, String msg, Object content) {
        return obj("rspCode", rspCode, "msg", msg, "content", content);
    }

    /**
     * Binds this device to the account behind a scanned QR key. rspCode 200 bound (content: JSON
     * text), 201 key expired, 202 already bound to it, 203 bound to another account and firstBind
     * set (content: {oldbind, newbind} as JSON texts), 404 unknown key.
     */
    private Object bindInfo(MusicServer.Req req) {
        Map<String, Object> key = Store.find(store.bindKeys, "key", req.p("key"));
        String device = req.p("deviceId");
        if (key == null || device.isEmpty()) return apiResult(404, "unknown key", "");
        if (Boolean.TRUE.equals(key.get("expired"))) return apiResult(201, "expired", "");
        Map<String, Object> current = store.bindings.get(device);
        if (current != null && num(current, "user") == num(key, "user")) return apiResult(202, "already bound", "");
        if (current != null && (req.p("firstBind").isEmpty() || req.flag("firstBind"))) {
            return apiResult(203, "bound to another account", obj(
                    "oldbind", Json.write(obj("channelName", str(current, "channelName"))),
                    "newbind", Json.write(obj("channelName", str(key, "channelName")))));
        }
        store.bindings.put(device, obj("user", num(key, "user"), "channelName", str(key, "channelName")));
        Map<String, Object> u = store.user(num(key, "user"));
        return apiResult(200, "ok", Json.write(obj("channelName", str(key, "channelName"),
                "userNickname", str(u, "nickName"), "userPhotoPath", store.icon(u),
                "uid", store.tomId(u), "userName", Store.userName(u))));
    }

    private Object cancelBind(MusicServer.Req req) {
        if (Store.find(store.bindKeys, "key", req.p("key")) == null) return apiResult(404, "unknown key", "");
        if (store.bindings.remove(req.p("deviceId")) == null) return apiResult(404, "not bound", "");
        return apiResult(200, "ok", "");
    }

    // ---- sharing

    /** Records a share (one record per uid, type, target and channel; repeats count up) and awards points. */
    private Object shareMusic(MusicServer.Req req) {
        String uid = req.p("uid"), type = req.p("targetType"), key = req.p("targetKey"), channel = req.p("schannel");
        if (uid.isEmpty() || type.isEmpty() || key.isEmpty()) return fail(400, "uid, targetType and targetKey are required");
        Map<String, Object> share = null;
        for (Map<String, Object> s : store.shares) {
            if (str(s, "uid").equals(uid) && str(s, "targetType").equals(type) && str(s, "targetKey").equals(key)
                    && str(s, "schannel").equals(channel)) share = s;
        }
        String now = Store.now();
        if (share == null) {
            share = obj("id", store.nextId(), "uid", uid, "targetType", type, "targetKey", key, "schannel", channel,
                    "title", req.p("title"), "author", req.p("author"), "icon", req.p("icon"), "time", now,
                    "shareCount", 0, "fenbNumber", 0, "likes", new ArrayList<Object>(), "details", new ArrayList<Object>());
            store.shares.add(share);
        }
        share.put("shareCount", num(share, "shareCount") + 1);
        share.put("updated", now);
        Map<String, Object> user = store.userByTomId(uid);
        if (user != null) {
            int points = num(store.config, "pointsPerShare");
            user.put("points", num(user, "points") + points);
            user.put("pointsTime", now);
            share.put("fenbNumber", num(share, "fenbNumber") + points);
        }
        return ok(obj("shareCount", num(share, "shareCount"), "fenbNumber", num(share, "fenbNumber")));
    }

    private List<Map<String, Object>> sharesOf(String uid) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.shares) {
            if (str(s, "uid").equals(uid)) out.add(s);
        }
        out.sort((x, y) -> str(y, "updated").compareTo(str(x, "updated")));
        return out;
    }

    /** Feedback newer than the uid last marked as seen (get_new_share_friends with clear=1). */
    private int newer(List<Map<String, Object>> feedback, String uid) {
        String seen = store.shareSeen.getOrDefault(uid, "");
        int n = 0;
        for (Map<String, Object> f : feedback) {
            if (str(f, "time").compareTo(seen) > 0) n++;
        }
        return n;
    }

    private String visitorIcon(String name) {
        return store.image("/pic/visitor/" + Integer.toHexString(name.hashCode()) + ".png", "", 64);
    }

    private Map<String, Object> detail(Map<String, Object> d) {
        return obj("type", str(d, "type"), "visitorName", str(d, "name"), "visitorIcon", visitorIcon(str(d, "name")),
                "shareDate", str(d, "time"), "remark", str(d, "remark"), "uv", num(d, "uv"), "pv", num(d, "pv"));
    }

    static <T> List<T> page(List<T> all, int start, int size) {
        int from = Math.min(Math.max(start, 1) - 1, all.size());
        return all.subList(from, Math.min(all.size(), from + Math.max(size, 0)));
    }

    private Map<String, Object> shareJson(Map<String, Object> s) {
        String type = str(s, "targetType"), key = str(s, "targetKey");
        String title = str(s, "title"), author = str(s, "author"), icon = str(s, "icon");
        if (type.equals("track") && store.song(key) != null) {
            Map<String, Object> song = store.song(key);
            title = str(song, "name");
            author = str(store.artist(str(song, "artist")), "name");
            icon = store.image("/pic/song/" + key + ".png", str(store.artist(str(song, "artist")), "color"), 96);
        } else if (type.equals("folder") && store.chart(key) != null) {
            Map<String, Object> chart = store.chart(key);
            title = str(chart, "name");
            author = str(store.user(num(chart, "producer")), "nickName");
            icon = store.image("/pic/chart/" + key + ".png", str(chart, "color"), 96);
        }
        List<Map<String, Object>> likes = list(s, "likes"), details = list(s, "details");
        int uv = 0, pv = 0, pf = 0;
        for (Map<String, Object> d : details) {
            uv += num(d, "uv");
            pv += num(d, "pv");
            if (str(d, "type").equals("share")) pf++;
        }
        List<Object> likeList = new ArrayList<Object>();
        for (Map<String, Object> l : likes) {
            likeList.add(obj("visitorName", str(l, "name"), "visitorIcon", visitorIcon(str(l, "name"))));
        }
        List<Object> firstDetails = new ArrayList<Object>();
        for (Map<String, Object> d : page(details, 1, 3)) firstDetails.add(detail(d));
        return obj("id", num(s, "id"), "musicId", type.equals("track") ? key : "", "musicName", title,
                "authorName", author, "targetKey", key, "targetType", type, "schannel", str(s, "schannel"),
                "icon", icon, "createTime", str(s, "time"), "shareCount", num(s, "shareCount"),
                "fenbNumber", num(s, "fenbNumber"), "uv", uv, "pv", pv, "pf", pf, "likeCount", likes.size(),
                "detailCount", details.size(), "likeUpdateNum", newer(likes, str(s, "uid")),
                "trendsUpdateNum", newer(details, str(s, "uid")), "likes", likeList, "details", firstDetails);
    }

    private Object getShareMusics(MusicServer.Req req) {
        List<Map<String, Object>> all = sharesOf(req.p("uid"));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> s : page(all, req.i("start", 1), req.i("size", 15))) out.add(shareJson(s));
        return ok(obj("totalCount", all.size(), "start", req.i("start", 1), "list", out));
    }

    private Object getMoreShareDetail(MusicServer.Req req) {
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : sharesOf(req.p("uid"))) {
            if (str(s, "targetKey").equals(req.p("targetKey")) && str(s, "targetType").equals(req.p("targetType"))
                    && str(s, "schannel").equals(req.p("schannel"))) details = list(s, "details");
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> d : page(details, req.i("start", 1), req.i("size", 10))) out.add(detail(d));
        return ok(obj("totalCount", details.size(), "start", req.i("start", 1), "list", out));
    }

    private Object getNewNumForShareFriend(MusicServer.Req req) {
        String uid = req.p("uid");
        int n = 0;
        for (Map<String, Object> s : sharesOf(uid)) n += newer(list(s, "likes"), uid) + newer(list(s, "details"), uid);
        if (req.flag("clear")) store.shareSeen.put(uid, Store.now());
        return ok(obj("resultData", n));
    }

    /** name is "song name$author"; the answer holds the song's share texts. */
    private Object getShareMusicPersonal(MusicServer.Req req) {
        String name = req.p("name");
        int cut = name.lastIndexOf('$');
        String title = cut < 0 ? name : name.substring(0, cut), author = cut < 0 ? "" : name.substring(cut + 1);
        List<Object> texts = new ArrayList<Object>();
        for (Map<String, Object> song : store.songs) {
            String artist = str(store.artist(str(song, "artist")), "name");
            if (str(song, "name").equals(title) && (author.isEmpty() || artist.equals(author))) {
                texts.addAll((List<?>) song.getOrDefault("personal", new ArrayList<Object>()));
            }
        }
        return ok(obj("personalList", texts));
    }

    private Object getUserPoint(MusicServer.Req req) {
        Map<String, Object> u = store.userByUid(req.p("uid"));
        if (u == null) return fail(404, "用户不存在");
        int points = num(u, "points");
        String updated = str(u, "pointsTime").isEmpty() ? str(u, "created") : str(u, "pointsTime");
        return ok(obj("totalNum", 1, "userPointList", obj("tomOnlyid", store.tomId(u), "id", num(u, "id"),
                "pointType", "fenb", "creatTime", str(u, "created"), "updateTime", updated, "version", "1",
                "frozenPoint", 0, "maxmiumPoint", points, "totalPoint", points, "userId", String.valueOf(num(u, "id")),
                "totalNum", 1, "remark", "", "tomEmail", str(u, "email"), "event", "", "availablePoint", points,
                "source", "share", "status", "1", "cryptograph", "", "willbePoint", 0, "expiredPoint", 0,
                "willExpiredPoint", 0)));
    }

    // ---- configuration, ads, games

    /** The latest chart update, the latest song release and the user-configuration date. */
    private Object getNews(MusicServer.Req req) {
        String ranging = "", newtrack = "";
        for (Map<String, Object> chart : store.charts) {
            if (str(chart, "updated").compareTo(ranging) > 0) ranging = str(chart, "updated");
        }
        for (Map<String, Object> song : store.songs) {
            String release = str(song, "release").replace('T', ' ');
            if (release.compareTo(newtrack) > 0) newtrack = release;
        }
        return ok(obj("ranging", ranging, "newtrack", newtrack, "userConfig", str(store.config, "userConfig")));
    }

    /** JSONP, as the app strips it: "mwad<pid>(" + JSON + ")", nothing after the ")". */
    private Object getADsInfo(MusicServer.Req req) {
        String pid = req.p("pid");
        Map<String, Object> ad = Store.find(store.ads, "pid", pid);
        List<Object> project = new ArrayList<Object>();
        for (Map<String, Object> item : ad == null ? new ArrayList<Map<String, Object>>() : list(ad, "list")) {
            String id = str(item, "id"), colour = str(item, "color");
            project.add(obj("adID", id, "text", str(item, "text"),
                    "creative", store.image("/pic/ad/" + id + ".png", colour, 320),
                    "creative2", store.image("/pic/ad/" + id + "_2.png", colour, 160), "url", str(item, "url")));
        }
        Map<String, Object> body = obj("pID", pid, "type", num(ad, "type"), "interval", num(ad, "interval"),
                "delay", num(ad, "delay"), "project", project);
        return new MusicServer.Reply(200, "application/javascript; charset=utf-8", "mwad" + pid + "(" + Json.write(body) + ")");
    }

    /** The apps of one game (all apps without gameId); action=download&appId=P (its productId) counts a download. */
    private Object getAppList(MusicServer.Req req) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> game : store.games) {
            if (!req.p("gameId").isEmpty() && !str(game, "id").equals(req.p("gameId"))) continue;
            for (Map<String, Object> a : list(game, "apps")) {
                if (req.p("action").equals("download")) {
                    if (str(a, "productId").equals(req.p("appId"))) {
                        a.put("downCount", num(a, "downCount") + 1);
                        return ok(obj("resultData", num(a, "downCount")));
                    }
                    continue;
                }
                String apk = "/apk/" + str(a, "packageName") + ".apk";
                out.add(obj("id", num(a, "id"), "packageName", str(a, "packageName"), "versionCode", num(a, "versionCode"),
                        "versionName", str(a, "versionName"), "title", str(a, "title"),
                        "fileSize", store.file(apk).bytes().length, "fileUrl", store.url(apk),
                        "iconUrl", store.image("/pic/app/" + num(a, "id") + ".png", str(a, "color"), 96),
                        "imgUrl", store.image("/pic/app/" + num(a, "id") + "_big.png", str(a, "color"), 320),
                        "productId", str(a, "productId"), "productType", str(a, "productType"),
                        "subType", str(a, "subType"), "desc", str(a, "desc"), "price", str(a, "price"),
                        "free", str(a, "free"), "downCount", num(a, "downCount"), "language", str(a, "language"),
                        "supportSystem", str(a, "supportSystem"), "releaseTime", str(a, "releaseTime"),
                        "copyRight", str(a, "copyRight")));
            }
        }
        if (req.p("action").equals("download")) return fail(404, "no such app");
        return ok(obj("list", out));
    }

    // ---- crash logs, statistics, push clicks

    /** POST: stores each uploaded file (form part "files"); GET: lists what was stored. */
    private Object errorLogs(MusicServer.Req req) {
        if (!req.method.equals("POST")) return ok(obj("list", store.errorLogs));
        if (req.parts.isEmpty()) return fail(400, "no file");
        List<Object> stored = new ArrayList<Object>();
        for (Multipart.Part part : req.parts) {
            String name = part.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            int id = store.nextId();
            Map<String, Object> log = obj("id", id, "type", req.p("type"), "name", name, "size", part.data.length,
                    "time", Store.now(), "url", store.put("/upload/error/" + id + "_" + name, "text/plain; charset=utf-8", part.data));
            store.errorLogs.add(log);
            stored.add(log);
        }
        return ok(obj("list", stored));
    }

    /** POST: keeps one page view or event (all its fields); GET: lists them, filtered by the fields given. */
    private Object statistic(MusicServer.Req req) {
        if (req.method.equals("POST")) {
            Map<String, Object> record = new LinkedHashMap<String, Object>(req.params);
            record.put("id", store.nextId());
            record.put("received", Store.now());
            store.statistics.add(record);
            return ok(obj("id", record.get("id")));
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> record : store.statistics) {
            boolean match = true;
            for (Iterator<Map.Entry<String, String>> it = req.params.entrySet().iterator(); it.hasNext() && match; ) {
                Map.Entry<String, String> e = it.next();
                match = e.getValue().equals(str(record, e.getKey()));
            }
            if (match) out.add(record);
        }
        return ok(obj("list", out));
    }

    private Object pushClick(MusicServer.Req req) {
        Map<String, Object> click = new LinkedHashMap<String, Object>(req.params);
        click.put("received", Store.now());
        store.pushClicks.add(click);
        return ok(null);
    }
}
