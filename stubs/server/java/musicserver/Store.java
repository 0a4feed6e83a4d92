/*
 * Stand-in for the app's real music server, which cannot be had (see stubs/server/PROTOCOL.md).
 * Store: everything the server knows, in memory. It is seeded from stubs/server/data/seed.json;
 * records stay the seed's JSON objects (maps), and endpoints change them as clients send data.
 * It also keeps the files the server hands out, each under a stable path.
 */
package musicserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A file served under a path; its bytes are computed on first use. */
    static final class Blob {
        final String type;
        private final Supplier<byte[]> source;
        private byte[] data;

        Blob(String type, Supplier<byte[]> source) {
            this.type = type;
            this.source = source;
        }

        synchronized byte[] bytes() {
            if (data == null) data = source.get();
            return data;
        }
    }

    final String base;
    final Map<String, Object> config;
    final List<Map<String, Object>> users, artists, songs, charts, fansClubs, ads, games, bindKeys, shares;
    /** clientKey → user id. */
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    /** device id → the device's own account; device id → {user, channelName} of a QR binding. */
    final Map<String, Integer> devices = new HashMap<String, Integer>();
    final Map<String, Map<String, Object>> bindings = new HashMap<String, Map<String, Object>>();
    /** share uid → time the share feedback was last marked as seen. */
    final Map<String, String> shareSeen = new HashMap<String, String>();
    /** Push messages: queued per device ("*" = every device), and what each device has pulled. */
    final List<Map<String, Object>> pushes;
    final Map<String, Set<Object>> pulled = new HashMap<String, Set<Object>>();
    final List<Map<String, Object>> pushClicks = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> statistics = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> errorLogs = new ArrayList<Map<String, Object>>();
    /** Star pages (by artist id, and the wall's own tiles), chat messages by room, artist votes, collected dynamics. */
    final List<Map<String, Object>> stars, messages;
    final Map<String, Integer> votes = new HashMap<String, Integer>();
    final List<Map<String, Object>> collects = new ArrayList<Map<String, Object>>();
    // songs, charts, favourites, cloud folders, uploads (SongApi)
    final List<Map<String, Object>> homeItems, childItems, voteLists;
    /** Keyed by user (tomId; an unknown uid as given): favourites {musicId, remark, time}, newest last; chosen super-set chart ids. */
    final Map<String, List<Map<String, Object>>> favourites = new HashMap<String, List<Map<String, Object>>>();
    final Map<String, List<String>> superSets = new HashMap<String, List<String>>();
    /** The cloud folders, their version (counted up by each upload) and the version each "user|device" last synced. */
    final Map<String, List<Map<String, Object>>> cloudFolders = new HashMap<String, List<Map<String, Object>>>();
    final Map<String, Integer> cloudVersions = new HashMap<String, Integer>(), syncedVersions = new HashMap<String, Integer>();
    final Map<String, String> cloudModified = new HashMap<String, String>();
    /** Uploaded song files by MD5: {md5, path, musicId, musicName, authorName, owners}; lyric and song error reports. */
    final Map<String, Map<String, Object>> uploads = new HashMap<String, Map<String, Object>>();
    final List<Map<String, Object>> errorReports = new ArrayList<Map<String, Object>>();
    /**
     * The older client's data (OlderApi): song comments, friends {user, friend}, private messages,
     * listening history, play lists synced by user, system messages, charge orders, IMSI → user
     * id, and its settings ("older"). Its favourites are SongApi's.
     */
    final List<Map<String, Object>> comments, friends, privateMessages, listens, playLists, sysMessages;
    final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    final Map<String, Integer> phones = new HashMap<String, Integer>();
    final Map<String, Object> older;
    private final Map<String, Blob> files = new HashMap<String, Blob>();
    private int nextId = 1;

    @SuppressWarnings("unchecked")
    Store(Path seedFile, String base) throws IOException {
        this.base = base;
        Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        config = (Map<String, Object>) seed.get("config");
        users = list(seed, "users");
        artists = list(seed, "artists");
        songs = list(seed, "songs");
        charts = list(seed, "charts");
        fansClubs = list(seed, "fansClubs");
        ads = list(seed, "ads");
        games = list(seed, "games");
        bindKeys = list(seed, "bindKeys");
        shares = list(seed, "shares");
        pushes = list(seed, "pushes");
        stars = list(seed, "stars");
        messages = list(seed, "messages");
        homeItems = list(seed, "homeItems");
        childItems = list(seed, "childItems");
        voteLists = list(seed, "voteLists");
        comments = list(seed, "comments");
        friends = list(seed, "friends");
        privateMessages = list(seed, "privateMessages");
        listens = list(seed, "listens");
        playLists = list(seed, "playLists");
        sysMessages = list(seed, "sysMessages");
        older = (Map<String, Object>) seed.get("older");
        for (Map<String, Object> m : privateMessages) {
            m.put("id", nextId());
        }
        for (Map<String, Object> song : songs) {
            final Map<String, Object> s = song;
            final Map<String, Object> artist = artist(str(s, "artist"));
            files.put("/mp3/" + str(s, "id") + ".mp3", new Blob("audio/mpeg",
                    () -> Media.mp3(str(s, "name"), artist == null ? "" : str(artist, "name"), num(s, "seconds"))));
            if (!str(s, "lyrics").isEmpty()) {
                files.put("/lrc/" + str(s, "id") + ".lrc", new Blob("text/plain; charset=utf-8",
                        () -> str(s, "lyrics").getBytes(StandardCharsets.UTF_8)));
            }
        }
        for (Map<String, Object> chart : charts) {
            image("/fmList_bg_url/" + num(chart, "id") + ".png", str(chart, "color"), 320);
        }
        for (Map<String, Object> game : games) {
            for (Map<String, Object> app : list(game, "apps")) {
                final Map<String, Object> a = app;
                files.put("/apk/" + str(a, "packageName") + ".apk", new Blob("application/vnd.android.package-archive",
                        () -> Media.apk(str(a, "packageName"), num(a, "versionCode"), str(a, "versionName"), str(a, "title"))));
            }
        }
        for (Map<String, Object> share : shares) {
            share.put("uid", tomId(user(num(share, "user"))));
            share.put("id", nextId());
            share.put("shareCount", 1);
            share.put("updated", str(share, "time"));
            Collections.sort(list(share, "likes"), (x, y) -> str(y, "time").compareTo(str(x, "time")));
            Collections.sort(list(share, "details"), (x, y) -> str(y, "time").compareTo(str(x, "time")));
        }
        for (int i = 0; i < pushes.size(); i++) {
            pushes.set(i, push(pushes.get(i)));
        }
    }

    // ---- plain accessors over the JSON records

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) {
            v = new ArrayList<Map<String, Object>>();
            m.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : v.toString();
    }

    static int num(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    int nextId() {
        return nextId++;
    }

    String url(String path) {
        return base + path;
    }

    // ---- files

    Blob file(String path) {
        return files.get(path);
    }

    /** Stores uploaded bytes under a path and returns its absolute URL. */
    String put(String path, String type, byte[] data) {
        files.put(path, new Blob(type == null ? "application/octet-stream" : type, () -> data));
        return url(path);
    }

    /** Registers a solid-colour PNG (colour "#RRGGBB", or derived from the path) and returns its URL. */
    String image(String path, String colour, int size) {
        if (!files.containsKey(path)) {
            int rgb = colour.startsWith("#") ? Integer.parseInt(colour.substring(1), 16) : Media.colourOf(path);
            files.put(path, new Blob("image/png", () -> Media.png(rgb, size, size)));
        }
        return url(path);
    }

    // ---- users

    Map<String, Object> user(int id) {
        for (Map<String, Object> u : users) {
            if (num(u, "id") == id) return u;
        }
        return null;
    }

    Map<String, Object> userByCode(String userCode) {
        for (Map<String, Object> u : users) {
            if (!userCode.isEmpty() && str(u, "userCode").equals(userCode)) return u;
        }
        return null;
    }

    /** The "tom id" is the user's global id, "<id>@<chat host>" (clients cut it at "@"). */
    String tomId(Map<String, Object> u) {
        return u == null ? "" : num(u, "id") + "@" + str(config, "chatHost");
    }

    Map<String, Object> userByTomId(String tomId) {
        for (Map<String, Object> u : users) {
            if (tomId(u).equals(tomId)) return u;
        }
        return null;
    }

    /** A user given by tom id or by numeric id. */
    Map<String, Object> userByUid(String uid) {
        Map<String, Object> u = userByTomId(uid);
        if (u == null && uid.matches("\\d{1,9}")) u = user(Integer.parseInt(uid));
        return u;
    }

    Map<String, Object> userBySession(String clientKey) {
        Integer id = sessions.get(clientKey);
        return id == null ? null : user(id);
    }

    String login(Map<String, Object> u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, num(u, "id"));
        return key;
    }

    boolean nickTaken(String nickName, int exceptId) {
        for (Map<String, Object> u : users) {
            if (num(u, "id") != exceptId && str(u, "nickName").equals(nickName)) return true;
        }
        return false;
    }

    Map<String, Object> addUser(String userCode, String password, String nickName) {
        int id = 10001;
        for (Map<String, Object> u : users) id = Math.max(id, num(u, "id") + 1);
        Map<String, Object> u = Json.obj("id", id, "userCode", userCode, "password", password, "nickName", nickName,
                "sex", "", "birthday", "", "email", "", "phone", "", "signature", "", "desc", "", "province", "",
                "city", "", "cityId", -1, "points", 0, "created", now(), "color", "");
        users.add(u);
        return u;
    }

    /** The avatar: the last uploaded one, else a plain square in the user's colour. */
    String icon(Map<String, Object> u) {
        if (!str(u, "icon").isEmpty()) return str(u, "icon");
        return image("/pic/user/" + num(u, "id") + ".png", str(u, "color"), 96);
    }

    /** Login name; a device account has none and shows its nickname. */
    static String userName(Map<String, Object> u) {
        return str(u, "userCode").isEmpty() ? str(u, "nickName") : str(u, "userCode");
    }

    static int age(Map<String, Object> u) {
        LocalDate birthday = birthday(u);
        return birthday == null ? 0 : java.time.Period.between(birthday, LocalDate.now()).getYears();
    }

    static long birthTime(Map<String, Object> u) {
        LocalDate birthday = birthday(u);
        return birthday == null ? 0 : birthday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDate birthday(Map<String, Object> u) {
        try {
            return LocalDate.parse(str(u, "birthday"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- catalogue

    Map<String, Object> artist(String id) {
        return find(artists, "id", id);
    }

    Map<String, Object> song(String id) {
        return find(songs, "id", id);
    }

    Map<String, Object> chart(String id) {
        return find(charts, "id", id);
    }

    static Map<String, Object> find(List<Map<String, Object>> records, String key, String value) {
        for (Map<String, Object> r : records) {
            if (str(r, key).equals(value)) return r;
        }
        return null;
    }

    // ---- push messages

    /** A push message with every key: "device" is its addressee, "*" for every device. */
    private Map<String, Object> push(Map<String, ?> fields) {
        Map<String, Object> f = new LinkedHashMap<String, Object>(fields);
        int id = nextId();
        return Json.obj("id", id, "msgUid", "m" + id, "device", str(f, "device").isEmpty() ? "*" : str(f, "device"),
                "packageName", str(f, "packageName").isEmpty() ? str(config, "pushPackage") : str(f, "packageName"),
                "gid", str(f, "gid"), "qid", str(f, "qid"), "partnerid", str(f, "partnerid"), "type", num(f, "type"),
                "title", str(f, "title"), "content", str(f, "content"), "pageinfo", str(f, "pageinfo"),
                "pageparam", str(f, "pageparam"), "downloadUrl", str(f, "downloadUrl"), "time", now());
    }

    Map<String, Object> queuePush(Map<String, String> fields) {
        Map<String, Object> push = push(fields);
        pushes.add(push);
        return push;
    }

    /** The messages for a device that it has not pulled yet; they count as pulled afterwards. */
    List<Map<String, Object>> pullPushes(String device) {
        Set<Object> seen = pulled.computeIfAbsent(device, d -> new HashSet<Object>());
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> push : pushes) {
            String to = str(push, "device");
            if ((to.equals("*") || to.equals(device)) && seen.add(push.get("id"))) out.add(push);
        }
        return out;
    }
}
