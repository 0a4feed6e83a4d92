/*
 * Stand-in for the app's real music server, which cannot be had (see stubs/server/PROTOCOL.md).
 * PageApi: the web pages the app opens in its WebView or puts into shares (my topics, the points rule,
 * a star's fan clubs and activities, the landing pages of shared songs, collections and star photos, the
 * app's download page). Each is plain HTML made from the data.
 */
package musicserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static musicserver.Store.list;
import static musicserver.Store.num;
import static musicserver.Store.str;

final class PageApi {

    private final Store store;

    private PageApi(Store store) {
        this.store = store;
    }

    static void register(MusicServer server) {
        PageApi api = new PageApi(server.store);
        Map<String, MusicServer.Route> r = server.routes;
        r.put("/my_topic_list_url", api::topics);
        r.put("/jifen_point_rule", req -> page("积分规则", "<p>每分享一次歌曲、选集、活动或写真，得 "
                + num(api.store.config, "pointsPerShare") + " 积分；好友收听你分享的歌曲，你的分享记录里可以看到。</p>"));
        r.put("/get_star_fansclub_list_url", req -> api.starClubs(req, false));
        r.put("/get_star_activity_list_url", req -> api.starClubs(req, true));
        r.put("/wx_share_url", api::song);
        r.put("/share_fm_url", api::collection);
        r.put("/share_image_url", api::photo);
        r.put("/app_download_url", api::download);
    }

    static MusicServer.Reply page(String title, String body) {
        return new MusicServer.Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    /** Text for XML or HTML, in content or in an attribute quoted either way (OlderApi, ChatHost). */
    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /** The topics of every fan club, or of the one user that uid names, newest first. */
    private Object topics(MusicServer.Req req) {
        Map<String, Object> u = req.p("uid").isEmpty() ? null : store.userByUid(req.p("uid"));
        List<String> rows = new ArrayList<String>();
        for (Map<String, Object> c : store.fansClubs) {
            for (Map<String, Object> t : list(c, "topics")) {
                if (u != null && num(t, "user") != num(u, "id")) continue;
                rows.add(str(t, "time") + "<li>" + esc(str(t, "topic")) + "（" + esc(str(c, "name")) + "，"
                        + list(t, "praises").size() + " 赞）<br>" + esc(str(t, "description")) + "</li>");
            }
        }
        rows.sort(null);
        StringBuilder sb = new StringBuilder("<ul>");
        for (int i = rows.size() - 1; i >= 0; i--) sb.append(rows.get(i).substring(19));
        return page(u == null ? "话题" : "我的话题", rows.isEmpty() ? "<p>还没有话题</p>" : sb + "</ul>");
    }

    /** The fan clubs of the artist (or, with activities, their activities). */
    private Object starClubs(MusicServer.Req req, boolean activities) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Map<String, Object> c : store.fansClubs) {
            if (!str(c, "artist").equals(req.p("artistId"))) continue;
            if (!activities) {
                sb.append("<li>").append(esc(str(c, "name"))).append("：").append(esc(str(c, "description")))
                        .append("（").append(list(c, "members").size()).append(" 人）</li>");
            }
            for (Map<String, Object> a : activities ? list(c, "activities") : new ArrayList<Map<String, Object>>()) {
                sb.append("<li>").append(esc(str(a, "name"))).append("：").append(esc(str(a, "description"))).append("</li>");
            }
        }
        return page(req.p("artistName") + (activities ? "的活动" : "的粉丝团"), sb + "</ul>");
    }

    /** A shared song: its name and singer, the song to listen to and its lyric. */
    private Object song(MusicServer.Req req) {
        Map<String, Object> s = store.song(req.p("trackid"));
        if (s == null) return page("歌曲不存在", "");
        String mp3 = store.url("/mp3/" + str(s, "id") + ".mp3");
        return page(str(s, "name") + " - " + str(store.artist(str(s, "artist")), "name"), "<p>" + esc(req.p("userName"))
                + " 分享给你</p><audio controls src=\"" + mp3 + "\"></audio><p><a href=\"" + mp3 + "\">收听</a></p><pre>"
                + esc(str(s, "lyrics").replaceAll("\\[[^]]*]", "")) + "</pre>");
    }

    /** A shared collection or chart: its songs. */
    private Object collection(MusicServer.Req req) {
        Map<String, Object> c = store.chart(req.p("folderId"));
        if (c == null) return page("选集不存在", "");
        StringBuilder sb = new StringBuilder("<p>" + esc(str(c, "desc")) + "</p><ol>");
        for (Object id : list(c, "songs")) {
            Map<String, Object> s = store.song(String.valueOf(id));
            sb.append("<li><a href=\"").append(store.url("/wx_share_url?trackid=" + str(s, "id"))).append("\">")
                    .append(esc(str(s, "name") + " - " + str(store.artist(str(s, "artist")), "name"))).append("</a></li>");
        }
        return page(str(c, "name"), sb + "</ol>");
    }

    /** A shared star photo: the photo of the album at that index, with its caption. */
    private Object photo(MusicServer.Req req) {
        Map<String, Object> star = Store.find(store.stars, "id", req.p("artistId"));
        Map<String, Object> a = store.artist(req.p("artistId"));
        List<?> album = star == null ? new ArrayList<Object>() : (List<?>) star.get("album");
        int i = req.p("index").isEmpty() ? 0 : Integer.parseInt(req.p("index"));
        if (a == null || i < 0 || i >= album.size()) return page("写真不存在", "");
        String img = store.image("/pic/artist/" + str(a, "id") + "/" + i + "_b.png", "", 480);
        return page(str(a, "name") + "的写真", "<img src=\"" + img + "\"><p>" + esc(String.valueOf(album.get(i))) + "</p>");
    }

    /** Where the app is downloaded: the newest release the server holds. */
    @SuppressWarnings("unchecked")
    private Object download(MusicServer.Req req) {
        Map<String, Object> release = (Map<String, Object>) store.older.get("release");
        String path = "/apk/" + str(release, "packageName") + "-" + str(release, "versionName") + ".apk";
        if (store.file(path) == null) {
            store.put(path, "application/vnd.android.package-archive", Media.apk(str(release, "packageName"),
                    num(release, "versionCode"), str(release, "versionName"), str(release, "title")));
        }
        return page("下载", "<p><a href=\"" + store.url(path) + "\">" + esc(str(release, "title")) + " "
                + esc(str(release, "versionName")) + "</a></p>");
    }
}
