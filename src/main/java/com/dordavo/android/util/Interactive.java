/*
 * Wraps every server call the app makes. Each public method turns its arguments into a request
 * URL, fetches it through NetWorkTool, and maps the JSON or XML reply into the app's PO objects, a
 * string, a flag or a numeric code. There are two URL styles. The plain style builds a query
 * string with setURLParams and then appendStatisticsUrlParams. The signed style puts encoded
 * parameters in a map, passes it through addStatisticsUrlParams, and has getEncryptUrl sort and
 * sign it. Several FM, vote and playlist queries take two round trips: they first fetch ids, then
 * fetch a batch of track or user details joined back by id. Failures are caught and returned as
 * null, false, 0, -1 or empty results rather than thrown.
 */
package com.dordavo.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.FullMusicInfoList;
import com.norvavel.music.fm.po.ADInfo;
import com.norvavel.music.fm.po.ADsInfo;
import com.dordavo.android.po.BannerInfo;
import com.dordavo.android.po.ChargeSetting;
import com.dordavo.android.po.ComUserListItem;
import com.dordavo.android.po.Comment;
import com.dordavo.android.po.EveryBodyListen;
import com.dordavo.android.po.EveryBodySay;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.FmFolder;
import com.dordavo.android.po.FmMusicPO;
import com.norvavel.music.fm.po.MessageInfo;
import com.norvavel.music.fm.po.MessageList;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.po.PlayState;
import com.dordavo.android.po.Singer;
import com.norvavel.music.fm.po.UpdateInfo;
import com.dordavo.android.po.UserAccount;
import com.norvavel.music.fm.po.UserInfo;
import com.dordavo.android.po.UserMsg;
import com.dordavo.android.po.VoteInfo;
import com.dordavo.android.po.VoteResultInfo;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.LogUtil;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every public method makes its requests synchronously and returns only after parsing, so the
 * calling thread waits for the whole round trip, or two round trips for the methods with a
 * follow-up lookup. Endpoint addresses come from string resources, so a method reaches whatever
 * address its resource holds. API_KEY and API_SECRET are static: all instances and the static
 * signing helpers share them.
 */
public final class Interactive {
    // API KEY
    private static final String API_KEY = "YOUR_API_KEY";
    // API 密钥
    private static final String API_SECRET = "YOUR_API_SECRET";
    // 日志标识
    private static final String TAG = "Interactive";

    /**
     * The only per-instance state. It supplies endpoint strings through getString, the
     * connectivity service in queryMediaPath, and the argument to FullMusicInfoList.addMusicInfo.
     * Most methods use it before entering their try block, so a null context surfaces as an
     * exception at the caller.
     */
    private Context context = null;

    /**
     * Stores the reference directly with no null check, so a null context only shows up at the
     * first method call.
     */
    public Interactive(Context context) {
        this.context = context;
    }

    /**
     * 查找资源列表
     * 
     * @param kw
     *            关键字
     * @param type
     *            类型(0混合查询，10资源描述，20歌名，30歌手/作者，40歌词)
     * @param sort
     *            排序(0:精确，1模糊)
     * @param sortby
     *            查询分类(0:日期降序排序 1:代表查询结果按播放次数降序排序)
     * @param pno
     *            页数
     * @param num
     *            每页数量
     * @return Page<MusicPO>
     */
    public Page<MusicPO> searchResource(String kw, int type, int sort,
            int sortby, int pno, int num) {
        // Every argument is checked before any request, and the first failed check returns null
        // with no network call. The keyword is the only optional part: a null or empty kw is just
        // left out of the query, while any failed numeric check rejects the whole search.
        String url = context.getString(R.string.search_resource_list_url);
        if (validString(kw)) {
            url = setURLParams(url, "kw", kw);
        }
        // Only multiples of ten pass, which matches the documented codes: 20 passes and 25 returns
        // null. The modulo test also lets negative multiples such as -10 through, and they are
        // sent as given.
        if (type % 10 == 0) {
            url = setURLParams(url, "type", type);
        } else {
            return null;
        }
        if (sort >= 0) {
            url = setURLParams(url, "sort", sort);
        } else {
            return null;
        }
        // Both accepted values, 0 and 1, are sent; any other value, for example 2, aborts with
        // null before the parameter is written.
        if (sortby != 0 && sortby != 1) {
            return null;
        }
        url = setURLParams(url, "sortby", sortby);
        if (pno > 0) {
            url = setURLParams(url, "pno", pno);
        } else {
            return null;
        }
        if (num > 0) {
            url = setURLParams(url, "num", num);
        } else {
            return null;
        }

        // Statistics go after the method's own parameters, so the query always ends with the r
        // timestamp, and two otherwise identical searches produce different URLs.
        url = appendStatisticsUrlParams(url);
        // A null reply skips the whole parse and the method returns null, so null means either a
        // rejected argument or no usable response.
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Error(TAG, "searchResource:url" + url);
        try {
            if (jsonObj != null) {
                // The page is built before msg is checked. A reply whose msg is not "ok" therefore
                // still yields a Page carrying only that msg, and callers tell success from
                // failure with getMsg, not with a null test.
                Page<MusicPO> page = new Page<MusicPO>();
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    page.setNum(jsonObj.getInt("pno"));
                    page.setPno(jsonObj.getInt("pno"));
                    page.setTotalCount(jsonObj.getInt("totalCount"));

                    // A missing list key throws JSONException and a non-array value throws
                    // ClassCastException. Both reach the catch below, and the whole result becomes
                    // null.
                    JSONArray jsonList = (JSONArray) jsonObj.get("list");
                    // An empty array leaves the page's list unset. An "ok" page with zero hits
                    // carries totalCount from the reply but no list from this method.
                    if (jsonList != null && jsonList.length() > 0) {
                        List<MusicPO> list = new ArrayList<MusicPO>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject songObj = (JSONObject) jsonList.get(i);
                            MusicPO music = new MusicPO();
                            // Server ids arrive as integers but MusicPO stores them as text, so 42
                            // becomes "42". getInt throws if resourceId is absent, and that drops
                            // the entire page.
                            music.setMusicId(Integer.toString(songObj
                                    .getInt("resourceId"))); // 歌曲id
                            music.setMusicName(songObj.getString("resourceName")); // 歌曲名称
                            music.setAuthorName(songObj
                                    .getString("resourceAuthor")); // 歌手名称
                            music.setMusicLength(songObj.getInt("resourceLength")); // 歌曲长度
                            music.setPublishTime(songObj.getString("publishTime")); // 歌曲的发布时间
                            music.setCommentCount(songObj.getInt("commentCount")); // 歌曲评论数
                            music.setDownCount(songObj.getInt("downloadCount")); // 歌曲下载数
                            // Every hit gets source 0 and download state 1 whatever the reply
                            // says; searchSongBySinger and querySongTopPage set the same two
                            // values.
                            music.setMusicSource(0);
                            music.setDownState(1); // 下载状态
                            list.add(music);
                        }
                        page.setList(list);

                    }
                }

                // The msg is copied in on both paths, which is how a caller learns why an
                // unsuccessful page has no list or counts.
                page.setMsg(msg);
                LogUtil.Verbose(TAG, "page:" + page.toString());
                return page;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 歌手作品查询接口
     * 
     * @param kw
     *            关键字
     * @param pno
     *            页数
     * @param num
     *            每页数量
     * @return Page<MusicPO>
     */
    public Page<MusicPO> searchSongBySinger(String kw, int pno, int num) {
        // Unlike searchResource, the keyword is required here: null or empty returns null before
        // any request. The reply has the same shape as the search reply and is parsed field by
        // field in the same way.
        String url = context.getString(R.string.song_list_by_singer_url);
        if (validString(kw)) {
            url = setURLParams(url, "kw", kw);
        } else {
            return null;
        }
        if (pno > 0) {
            url = setURLParams(url, "pno", pno);
        } else {
            return null;
        }
        if (num > 0) {
            url = setURLParams(url, "num", num);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "searchSongBySinger:url:" + url);
        try {
            if (jsonObj != null) {
                Page<MusicPO> page = new Page<MusicPO>();
                String msg = jsonObj.getString("msg");
                if (msg != null && msg.equals("ok")) {
                    page.setNum(jsonObj.getInt("pno"));
                    page.setPno(jsonObj.getInt("pno"));
                    page.setTotalCount(jsonObj.getInt("totalCount"));

                    JSONArray jsonList = (JSONArray) jsonObj.get("list");
                    if (jsonList != null && jsonList.length() > 0) {
                        List<MusicPO> list = new ArrayList<MusicPO>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject songObj = (JSONObject) jsonList.get(i);
                            MusicPO music = new MusicPO();
                            music.setMusicId(Integer.toString(songObj
                                    .getInt("resourceId"))); // 歌曲id
                            music.setMusicName(songObj.getString("resourceName")); // 歌曲名称
                            music.setAuthorName(songObj
                                    .getString("resourceAuthor")); // 歌手名称
                            music.setMusicLength(songObj.getInt("resourceLength")); // 歌曲长度
                            music.setPublishTime(songObj.getString("publishTime")); // 歌曲的发布时间
                            music.setCommentCount(songObj.getInt("commentCount")); // 歌曲评论数
                            music.setDownCount(songObj.getInt("downloadCount")); // 歌曲下载数
                            music.setMusicSource(0);
                            music.setDownState(1);
                            list.add(music);
                        }
                        page.setList(list);
                    }
                }
                // As in searchResource, a reply whose msg is not "ok" still returns a Page that
                // carries only the msg.
                page.setMsg(msg);
                return page;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找歌手列表
     * 
     * @param kw
     *            关键字
     * @param type
     *            (0中文名，1拼音，2首字母，3英文名)
     * @param pno
     *            页数
     * @param num
     *            每页数量
     * @return Page<Singer>
     */
    public Page<Singer> searchSingerList(String kw, int type, int pno, int num) {
        // The keyword is required, and type must be one of the four documented codes 0 to 3. Type
        // 4 or -1 returns null without a request.
        String url = context.getString(R.string.search_singer_list_url);
        if (validString(kw)) {
            url = setURLParams(url, "kw", kw);
        } else {
            return null;
        }
        if (type >= 0 && type <= 3) {
            url = setURLParams(url, "type", type);
        } else {
            return null;
        }
        if (pno > 0) {
            url = setURLParams(url, "pno", pno);
        } else {
            return null;
        }
        if (num > 0) {
            url = setURLParams(url, "num", num);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "searchSingerList:url:" + url);
        try {
            if (jsonObj != null) {
                Page<Singer> page = new Page<Singer>();
                String msg = jsonObj.getString("msg");
                if (msg != null && msg.equals("ok")) {
                    page.setNum(jsonObj.getInt("pno"));
                    page.setPno(jsonObj.getInt("pno"));
                    page.setTotalCount(jsonObj.getInt("totalCount"));

                    JSONArray jsonList = (JSONArray) jsonObj.get("list");
                    if (jsonList != null && jsonList.length() > 0) {
                        List<Singer> list = new ArrayList<Singer>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject singerObj = (JSONObject) jsonList.get(i);
                            Singer singer = new Singer();
                            // Singer fields are copied one to one. A missing key in any entry,
                            // such as singerNameAb, throws, and the catch below discards the whole
                            // page.
                            singer.setSingerId(singerObj.getInt("singerId"));
                            singer.setSingerName(singerObj.getString("singerName"));
                            singer.setSingerNameAb(singerObj
                                    .getString("singerNameAb"));
                            singer.setPhotoPath(singerObj.getString("photoPath"));
                            singer.setSingerType(singerObj.getInt("singerType"));
                            list.add(singer);
                        }
                        page.setList(list);
                    }
                }
                // A page is returned for any parsed msg, so callers check getMsg for "ok" before
                // trusting the counts.
                page.setMsg(msg);
                return page;
            }
        } catch (Exception e) {
            // This catch logs only the exception message, not the stack trace. The method then
            // returns null, exactly as it does for a missing reply.
            LogUtil.Error(TAG, "searchSingerList:" + e.getMessage());
        }
        return null;
    }

    /**
     * 查找评论列表
     * 
     * @param rid
     *            资源id
     * @param pno
     *            页数
     * @param num
     *            每页数量
     * @return Page<Comment>
     */
    public Page<Comment> queryResourceCommentList(int rid, int pno, int num) {
        // The resource id is sent under the name sid, the same name addComment uses. An rid of 0
        // or less returns null before any request.
        String url = context.getString(R.string.query_comment_list_url);
        if (rid > 0) {
            url = setURLParams(url, "sid", rid); // 查询的歌曲评论的歌曲的id
        } else {
            return null;
        }
        if (pno > 0) {
            url = setURLParams(url, "pno", pno);
        } else {
            return null;
        }
        if (num > 0) {
            url = setURLParams(url, "num", num);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "queryResourceCommentList:url:" + url);
        try {
            if (jsonObj != null) {
                Page<Comment> page = new Page<Comment>();
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    page.setNum(jsonObj.getInt("pno"));
                    page.setPno(jsonObj.getInt("pno"));
                    page.setTotalCount(jsonObj.getInt("totalCount"));

                    // The instanceof test handles a list value that is not an array, for example
                    // JSON null when there are no comments. Such a reply still returns an "ok"
                    // page with no list instead of failing.
                    Object obj = jsonObj.get("list");
                    if (obj != null && obj instanceof JSONArray) {
                        JSONArray jsonList = (JSONArray) obj;

                        if (jsonList != null && jsonList.length() > 0) {
                            List<Comment> list = new ArrayList<Comment>();
                            for (int i = 0; i < jsonList.length(); ++i) {
                                // This method catches only JSONException, so a ClassCastException
                                // from an element that is not an object is not handled here and
                                // reaches the caller.
                                JSONObject commonObj = (JSONObject) jsonList
                                        .get(i);
                                Comment comment = new Comment();
                                comment.setUserId(commonObj.getInt("userId"));
                                comment.setUserName(commonObj
                                        .getString("userName"));
                                comment.setNickName(commonObj
                                        .getString("nickName"));
                                comment.setUserIconPath(commonObj
                                        .getString("userIconPath"));
                                comment.setTargetId(commonObj
                                        .getInt("targetId"));
                                comment.setTargetName(commonObj
                                        .getString("targetName"));
                                comment.setContent(commonObj
                                        .getString("content"));
                                // Comments are appended in reply order; the client does no sorting
                                // and no de-duplication.
                                list.add(comment);
                            }
                            page.setList(list);
                        }
                    }
                }
                // The msg is set even when parsing was skipped, so a non-"ok" reply comes back as
                // a Page rather than null.
                page.setMsg(msg);
                return page;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发送评论
     * 
     * @param rid
     *            资源id
     * @param content
     *            评论内容
     * @param clientKey
     * @return 发送成功状态
     */
    public String addComment(int rid, String content, String clientKey) {
        // Returns the server's msg text unchanged, so the caller decides what counts as success;
        // null means a rejected argument or no usable reply. setURLParams URL-encodes the content,
        // so "hi there" is sent as hi+there.
        String url = context.getString(R.string.add_comment_url);
        if (rid > 0) {
            url = setURLParams(url, "sid", rid); // 查询的歌曲评论的歌曲的id
        } else {
            return null;
        }
        if (validString(content)) {
            url = setURLParams(url, "content", content);
        } else {
            return null;
        }
        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey); // 用户标识
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "addComment:url:" + url);
        try {
            if (jsonObj != null) {
                return jsonObj.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 大家在听
     * 
     * @param r
     *            获取"大家在听"的资源数目
     * @return Page<EveryBodyListen>
     */

    public Page<EveryBodyListen> everyBodyListen(int r) {
        // No argument is checked and no statistics are added. The statistics would put a second r
        // parameter next to the r that already holds the count. The count is sent as given, so 0
        // or a negative value reaches the server unchanged.
        String url = context.getString(R.string.everybody_listen_url);
        url = setURLParams(url, "format", "json");
        url = setURLParams(url, "r", r);

        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "everyBodyListen:url" + url);

        try {
            if (jsonObj != null) {
                Page<EveryBodyListen> page = new Page<EveryBodyListen>();
                // Success is signalled by code, not msg, and getString coerces a numeric code to
                // text, so both 200 and "200" match. The page's msg then holds this code rather
                // than a message.
                String msg = jsonObj.getString("code");
                if ("200".equals(msg)) {
                    // The tracks array is read in reply order. A missing tracks key throws, and
                    // the method returns null.
                    JSONArray jsonList = (JSONArray) jsonObj.get("tracks");
                    if (jsonList != null && jsonList.length() > 0) {
                        List<EveryBodyListen> list = new ArrayList<EveryBodyListen>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject listenObj = (JSONObject) jsonList.get(i);
                            EveryBodyListen listen = new EveryBodyListen();
                            // The Track and Artist keys keep the server's capitalisation exactly.
                            // A missing key in any entry throws JSONException, and the method
                            // returns null.
                            listen.setArtistIDList(listenObj
                                    .getString("ArtistIDList"));
                            listen.setArtistNameList(listenObj
                                    .getString("ArtistNameList"));
                            listen.setImageUrlBig(listenObj
                                    .getString("imageUrlBig"));
                            listen.setImageUrlSmall(listenObj
                                    .getString("imageUrlSmall"));
                            listen.setTrackID(listenObj.getString("TrackID"));
                            listen.setTrackName(listenObj.getString("TrackName"));
                            list.add(listen);
                        }
                        page.setList(list);
                    }
                }

                // As in the other paged methods, a reply with any other code still returns a Page
                // holding that code and no list.
                page.setMsg(msg);
                return page;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得所有人都在说
     * 
     * @param count
     *            获取"大家在说"的资源数目
     * @return Page<EveryBodySay>
     */
    public Page<EveryBodySay> everyBodySay(int count) {
        // count must be positive and is sent as num; 0 returns null with no request.
        String url = context.getString(R.string.everybody_say_url);
        if (count > 0) {
            url = setURLParams(url, "num", count);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "everyBodySay:url" + url);
        try {
            if (jsonObj != null) {
                Page<EveryBodySay> page = new Page<EveryBodySay>();
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    JSONArray jsonList = (JSONArray) jsonObj.get("list");
                    if (jsonList != null && jsonList.length() > 0) {
                        List<EveryBodySay> list = new ArrayList<EveryBodySay>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject sayObj = (JSONObject) jsonList.get(i);
                            EveryBodySay say = new EveryBodySay();
                            say.setResourceId(sayObj.getInt("resourceId"));
                            say.setResourceName(sayObj
                                    .getString("resourceName"));
                            say.setResourceAuthor(sayObj
                                    .getString("resourceAuthor"));
                            say.setResourceType(sayObj.getInt("resourceType"));
                            say.setUserId(sayObj.getInt("userId"));
                            // The reply's field names differ from the PO's: userCode fills the
                            // user name, userPhoto the icon path, comment the content and
                            // commentDatetime the comment time.
                            say.setUserName(sayObj.getString("userCode"));
                            say.setNickName(sayObj.getString("nickName"));
                            say.setCommentTime(sayObj
                                    .getString("commentDatetime"));
                            say.setUserIconPath(sayObj.getString("userPhoto"));
                            say.setContent(sayObj.getString("comment"));
                            list.add(say);
                        }
                        page.setList(list);
                    }
                }
                // A non-"ok" reply returns a Page with only the msg set, matching the other list
                // methods.
                page.setMsg(msg);
                return page;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询用户信息
     * 
     * @param userId
     *            用户id
     * @return UserInfo
     */
    public UserInfo queryUserInfo(int userId) {
        // Uses the signed style: uid is URL-encoded into the map, statistics are merged in, and
        // getEncryptUrl sorts and signs everything. The null format means no format parameter is
        // appended to the URL.
        String url = context.getString(R.string.user_info_url);
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (userId > 0) {
            paramsMap.put("uid", encode(String.valueOf(userId)));
        } else {
            return null;
        }

        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);

        LogUtil.Verbose(TAG, "queryUserInfo:url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        try {
            if (jsonObj != null) {
                // msg is only logged. Success is decided by the presence of userInfo, so any msg
                // accompanied by a userInfo object is still parsed.
                String msg = jsonObj.getString("msg");
                LogUtil.Verbose(TAG, "msg: " + msg);

                // get throws when userInfo is absent, so this null test only covers a null
                // mapping. A missing key ends in the catch, and the method returns null.
                JSONObject userObj = (JSONObject) jsonObj.get("userInfo");
                if (userObj != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(userObj.getInt("id"));
                    userInfo.setUserName(userObj.getString("name"));
                    userInfo.setUserNickName(userObj.getString("nickName"));
                    userInfo.setUserIconPath(userObj
                            .getString("userIconPath"));
                    userInfo.setBirthday(userObj.getString("birthday"));
                    // birthTime is read as a long next to the birthday text. modifyUserInfo later
                    // sends this number, not the text, as the birthday.
                    userInfo.setBirthTime(userObj.getLong("birthTime"));
                    userInfo.setMobile(userObj.getString("phoneNo"));
                    userInfo.setAge(userObj.getInt("age"));
                    userInfo.setSignature(userObj.getString("signature"));
                    userInfo.setDesc(userObj.getString("desc"));

                    // An empty sex value, or the literal text "null", defaults to 男 with id 1.
                    // Otherwise the text must be an integer: "1" gives 男 and 1, "0" gives 女 and 0,
                    // and "2" gives 女 with id 2. Non-numeric text such as "m" throws
                    // NumberFormatException, and the whole lookup returns null.
                    String sex = userObj.getString("sex");
                    if (!TextUtils.isEmpty(sex) && !"null".equals(sex)) {
                        userInfo.setSex(Integer.parseInt(sex) == 1 ? "男" : "女");
                        userInfo.setSexId(Integer.parseInt(sex));
                    } else {
                        userInfo.setSex("男");
                        userInfo.setSexId(1);
                    }
                    userInfo.setProvince(userObj.getString("liveProvinceName"));
                    userInfo.setCity(userObj.getString("liveCityName"));
                    // liveCityId is the number modifyUserInfo sends back. The province and city
                    // names are read here but modifyUserInfo does not send them.
                    userInfo.setLiveCityId(userObj.getInt("liveCityId"));
                    userInfo.setEmail(userObj.getString("email"));
                    LogUtil.Verbose(TAG, userInfo.toString());
                    return userInfo;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询好友歌单
     * 
     * @param userId
     *            用户id
     * @param type
     *            标签id(1喜欢最多,2最近标签,3评分最多,4最多播放)
     * @return String
     */
    public String queryFriendPlayList(int userId, int type) {
        // Both arguments are checked: uid must be positive and type one of 1 to 4. Otherwise null
        // is returned without a request.
        String url = context.getString(R.string.friend_playlist_url);
        if (userId > 0) {
            url = setURLParams(url, "uid", userId);
        } else {
            return null;
        }
        if (type >= 1 && type <= 4) {
            url = setURLParams(url, "type", type);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "queryFriendPlayList:url:" + url);
        try {
            if (jsonObj != null) {
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    // Returns the favoritesDetail string as is, without parsing it. getJSONObject
                    // throws when playerList is missing, and this method's catch turns that into
                    // null.
                    JSONObject playListObj = jsonObj
                            .getJSONObject("playerList");
                    if (playListObj != null) {
                        return playListObj.getString("favoritesDetail");
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.Error(TAG, "queryFriendPlayList:" + e.getMessage());
        }

        return null;
    }

    /**
     * 下载歌单
     * 
     * @param clientKey
     * @param type
     *            标签id(1喜欢最多,2最近标签,3评分最多,4最多播放)
     * @return String
     */
    public String downloadPlayList(String clientKey, int type) {
        // Same reply shape as queryFriendPlayList, but keyed by the client key instead of a user
        // id. Here only JSONException is caught.
        String url = context.getString(R.string.download_playlist_url);
        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        } else {
            return null;
        }

        if (type >= 1 && type <= 4) {
            url = setURLParams(url, "type", type);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "downloadPlayList:url:" + url);
        try {
            if (jsonObj != null) {
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    JSONObject playListObj = jsonObj
                            .getJSONObject("playerList");
                    if (playListObj != null) {
                        return playListObj.getString("favoritesDetail");
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发送站内信
     * 
     * @param userId
     *            收件人Id
     * @param content
     *            内容
     * @param clientKey
     *            用户编号
     * @return String
     */
    public String sendMsg(int userId, String content, String clientKey) {
        // Mirrors addComment: every argument is required, the content is URL-encoded by
        // setURLParams, and the raw msg is returned for the caller to interpret.
        String url = context.getString(R.string.send_msg_url);
        if (userId > 0) {
            url = setURLParams(url, "uid", userId); // 消息接收人的id
        } else {
            return null;
        }
        if (validString(content)) {
            url = setURLParams(url, "content", content); // 站内信内容
        } else {
            return null;
        }
        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey); // 用户标识
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "sendMsg:url:" + url);
        try {
            if (jsonObj != null) {
                return jsonObj.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加好友
     * 
     * @param userId
     *            好友id
     * @param clientKey
     *            用户标识
     * @return String
     */
    public String addFriend(int userId, String clientKey) {
        // The friend's id is sent as friendId. Both arguments are required, and the raw msg is
        // returned unchanged.
        String url = context.getString(R.string.add_friend_url);
        if (userId > 0) {
            url = setURLParams(url, "friendId", userId); // 好友的id
        } else {
            return null;
        }

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey); // 用户标识
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        LogUtil.Verbose(TAG, "addFriend:url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        try {
            if (jsonObj != null) {
                return jsonObj.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 验证用户是否已加为好友
     * 
     * @param clientKey
     * @param friendId
     *            好友的id
     * @return
     */
    public int queryFriendIsExist(String clientKey, int friendId) {
        // The client key is optional here, unlike in addFriend: an empty key is left out and the
        // request still goes out. friendId is not checked, so 0 is sent as is.
        String url = context.getString(R.string.query_friend_is_exist);
        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey); // 用户标识
        }

        url = setURLParams(url, "friendId", friendId); // 好友id
        LogUtil.Verbose(TAG, "queryFriendIsExist:url:" + url);
        // Statistics are appended inside the call itself, so the URL written to the log is the one
        // before they were added.
        JSONObject jsonObj = NetWorkTool.getJSON(appendStatisticsUrlParams(url));
        if (jsonObj != null) {
            try {
                // Three outcomes: 1 when existFriend is true, 2 when it is false, and 0 when there
                // is no reply or the key is missing or not a boolean. getBoolean also accepts the
                // strings "true" and "false".
                if (jsonObj.getBoolean("existFriend")) {
                    return 1; // 存在
                } else {
                    return 2; // 不存在
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0; // 请求失败
    }

    /**
     * 查询我的好友列表
     * 
     * @param clientKey
     * @param pno
     *            页数
     * @param num
     *            每页数量
     * @return Page<ComUserListItem>
     */
    public Page<ComUserListItem> queryMyFriendList(String clientKey, int pno,
            int num) {
        // Standard paged query: all three arguments are required, and the page fields are read
        // only when msg is "ok".
        String url = context.getString(R.string.query_my_friend_list_url);
        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        } else {
            return null;
        }
        if (pno > 0) {
            url = setURLParams(url, "pno", pno);
        } else {
            return null;
        }

        if (num > 0) {
            url = setURLParams(url, "num", num);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "queryMyFriendList Url:" + url);

        try {
            if (jsonObj != null) {
                Page<ComUserListItem> page = new Page<ComUserListItem>();
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    page.setNum(jsonObj.getInt("pno"));
                    page.setPno(jsonObj.getInt("pno"));
                    page.setTotalCount(jsonObj.getInt("totalCount"));

                    JSONArray jsonList = (JSONArray) jsonObj.get("list");
                    if (jsonList != null && jsonList.length() > 0) {
                        List<ComUserListItem> list = new ArrayList<ComUserListItem>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject friendObj = (JSONObject) jsonList.get(i);
                            ComUserListItem friend = new ComUserListItem();
                            // Each friend entry needs userId, userName, nickName and photoPath.
                            // Any missing key throws, and the catch below discards the whole page.
                            friend.setUserId(friendObj.getInt("userId"));
                            friend.setUserName(friendObj.getString("userName"));
                            friend.setNickName(friendObj.getString("nickName"));
                            friend.setPhotoPath(friendObj.getString("photoPath"));
                            list.add(friend);
                        }
                        page.setList(list);
                    }
                }
                page.setMsg(msg);
                return page;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除所有好友
     * 
     * @param clientKey
     * @return
     */
    public boolean deleteAllFriend(String clientKey) {
        // Starts false so that every failure path, whether no reply or an unreadable msg, returns
        // false. Only an exact lowercase "ok" gives true.
        boolean result = false;
        String url = context.getString(R.string.delete_all_friend);

        // An empty client key is left out rather than rejected, so the request is still sent
        // without it.
        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey); // 用户标识
        }
        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "deleteAllFriend url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("msg");
                LogUtil.Verbose(TAG, msg);
                if (msg.equals("ok")) {
                    result = true;
                } else {
                    result = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 删除好友
     * 
     * @param clientKey
     * @param friendId
     *            好友id
     * @return
     */
    public boolean deleteFriend(String clientKey, int friendId) {
        // Same pattern as deleteAllFriend, with friendId added unchecked. A false result covers
        // both a refusal and a failed request.
        boolean result = false;
        String url = context.getString(R.string.delete_friend);

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey); // 用户标识
        }
        url = setURLParams(url, "friendId", friendId); // 好友id
        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "deleteFriend url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("msg");
                LogUtil.Verbose(TAG, msg);
                if (msg.equals("ok")) {
                    result = true;
                } else {
                    result = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 查询所站内信（列表）
     * 
     * @param clientKey
     * @param pno
     *            页数
     * @param num
     *            每页数量
     * @return Page<UserMsg>
     */
    public Page<UserMsg> queryPrivateMsg(String clientKey, int pno, int num) {
        // All three arguments are required; otherwise no request is made.
        String url = context.getString(R.string.query_private_msg_url);
        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        } else {
            return null;
        }
        if (pno > 0) {
            url = setURLParams(url, "pno", pno);
        } else {
            return null;
        }
        if (num > 0) {
            url = setURLParams(url, "num", num);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        LogUtil.Verbose(TAG, "queryPrivateMsg:url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        try {
            if (jsonObj != null) {
                Page<UserMsg> page = new Page<UserMsg>();
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    page.setNum(jsonObj.getInt("pno"));
                    page.setPno(jsonObj.getInt("pno"));
                    page.setTotalCount(jsonObj.getInt("totalCount"));

                    JSONArray jsonList = (JSONArray) jsonObj.get("list");
                    if (jsonList != null && jsonList.length() > 0) {
                        List<UserMsg> list = new ArrayList<UserMsg>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject msgObj = (JSONObject) jsonList.get(i);
                            UserMsg userMsg = new UserMsg();
                            userMsg.setMsgId(msgObj.getInt("msgId"));
                            userMsg.setContent(msgObj.getString("content"));
                            userMsg.setSenderId(msgObj.getInt("senderId"));
                            userMsg.setSenderName(msgObj
                                    .getString("senderName"));
                            userMsg.setSenderNickName(msgObj
                                    .getString("senderNickName"));
                            userMsg.setReceiverId(msgObj.getInt("receiverId"));
                            userMsg.setReceiverName(msgObj
                                    .getString("receiverName"));
                            userMsg.setReceiverNickName(msgObj
                                    .getString("receiverNickName"));
                            // getBoolean accepts true and false or their string forms. Any other
                            // value throws, and the page is lost through the catch.
                            userMsg.setNew(msgObj.getBoolean("isNew"));
                            userMsg.setSendTime(msgObj.getString("sendTime"));
                            list.add(userMsg);
                        }
                        page.setList(list);
                    }
                }
                page.setMsg(msg);
                return page;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 会话列表
     * 
     * @param userId
     *            好友id
     * @param clientKey
     * @param pno
     *            页数
     * @param num
     *            分页数量
     * @return
     */
    public Page<UserMsg> queryDialogueMsg(int userId, String clientKey,
            int pno, int num) {
        // The uid is the other party in the conversation. All four arguments are required before a
        // request is made.
        String url = context.getString(R.string.query_dialogue_msg_url);
        if (userId > 0) {
            url = setURLParams(url, "uid", userId);
        } else {
            return null;
        }
        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        } else {
            return null;
        }
        if (pno > 0) {
            url = setURLParams(url, "pno", pno);
        } else {
            return null;
        }
        if (num > 0) {
            url = setURLParams(url, "num", num);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "queryDialogueMsg url:" + url);
        try {
            if (jsonObj != null) {
                Page<UserMsg> page = new Page<UserMsg>();
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    page.setNum(jsonObj.getInt("pno"));
                    page.setPno(jsonObj.getInt("pno"));
                    page.setTotalCount(jsonObj.getInt("totalCount"));

                    JSONArray jsonList = (JSONArray) jsonObj.get("list");
                    if (jsonList != null && jsonList.length() > 0) {
                        List<UserMsg> list = new ArrayList<UserMsg>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject msgObj = (JSONObject) jsonList.get(i);
                            UserMsg userMsg = new UserMsg();
                            // Fewer fields are read than in queryPrivateMsg: the sender and
                            // receiver nicknames and the new flag are skipped, so they keep
                            // whatever defaults UserMsg has.
                            userMsg.setMsgId(msgObj.getInt("msgId"));
                            userMsg.setContent(msgObj.getString("content"));
                            userMsg.setSenderId(msgObj.getInt("senderId"));
                            userMsg.setSenderName(msgObj
                                    .getString("senderName"));
                            userMsg.setReceiverId(msgObj.getInt("receiverId"));
                            userMsg.setReceiverName(msgObj
                                    .getString("receiverName"));
                            userMsg.setSendTime(msgObj.getString("sendTime"));
                            list.add(userMsg);
                        }
                        page.setList(list);
                    }
                }
                page.setMsg(msg);
                return page;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置新消息为已读
     * 
     * @param msgId
     *            消息id
     * @return
     */
    public String settingNewsMsgReaded(int msgId) {
        // msgId must be positive. The raw msg is returned so the caller decides whether the
        // message was marked.
        String url = context.getString(R.string.setting_msg_readed_url);
        if (msgId > 0) {
            url = setURLParams(url, "msgId", msgId);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        LogUtil.Verbose(TAG, "settingNewsMsgReaded url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                return jsonObj.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 删除所有消息
     * 
     * @param clientKey
     * @return
     */
    public boolean deleteAllMsg(String clientKey) {
        // Same contract as deleteAllFriend: false on any failure, true only for an exact "ok".
        boolean result = false;
        String url = context.getString(R.string.delete_all_msg);

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey); // 用户标识
        }
        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "deleteAllMsg url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("msg");
                LogUtil.Verbose(TAG, msg);
                if (msg.equals("ok")) {
                    result = true;
                } else {
                    result = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 删除聊天
     * 
     * @param clientKey
     * @param uid
     *            好友id
     * @return
     */
    public boolean delteDialogMsg(String clientKey, int uid) {
        // Same contract as deleteAllMsg, with uid naming the conversation partner. uid is not
        // checked, so 0 is sent as is.
        boolean result = false;
        String url = context.getString(R.string.delete_dialogue_msg);

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey); // 用户标识
        }
        url = setURLParams(url, "uid", uid); // 好友id
        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "deleteAllMsg url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("msg");
                LogUtil.Verbose(TAG, msg);
                if (msg.equals("ok")) {
                    result = true;
                } else {
                    result = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 查询所有的歌曲类型
     * 
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> querySongTopDir() {
        String url = context.getString(R.string.query_song_top_dir_url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        url = appendStatisticsUrlParams(url);
        LogUtil.Verbose(TAG, "querySongTopDir url:" + url);

        try {
            if (jsonObj != null) {
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    // A missing list key throws JSONException, which the catch turns into a null
                    // result.
                    JSONArray list = (JSONArray) jsonObj.get("list");
                    if (list != null && list.length() > 0) {
                        List<Map<String, Object>> dirs = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < list.length(); ++i) {
                            JSONObject dirObj = (JSONObject) list.get(i);
                            Map<String, Object> dir = new HashMap<String, Object>();
                            // getInt boxes the type id, so callers reading topTypeId from the map
                            // must cast it to Integer, while the other two values are Strings.
                            dir.put("topTypeId", dirObj.getInt("topTypeId"));
                            dir.put("topTypeName", dirObj.getString("topTypeName"));
                            dir.put("imageUrl", dirObj.getString("imageUrl"));
                            dirs.add(dir);
                        }
                        // Null comes back for no reply, a msg other than "ok", an empty list or
                        // any parse error, so callers cannot tell an empty catalogue from a
                        // failure.
                        return dirs;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按照类型查询歌曲列表
     * 
     * @param topTypeId
     *            类型
     * @return Page<MusicPO>
     */
    public Page<MusicPO> querySongTopPage(int topTypeId, int pno, int num) {
        // Type, page number and page size must all be positive; otherwise null is returned without
        // a request.
        String url = context.getString(R.string.query_song_top_url);
        if (topTypeId > 0) {
            url = setURLParams(url, "topTypeId", topTypeId);
        } else {
            return null;
        }

        if (pno > 0) {
            url = setURLParams(url, "pno", pno);
        } else {
            return null;
        }

        if (num > 0) {
            url = setURLParams(url, "num", num);
        } else {
            return null;
        }

        url = appendStatisticsUrlParams(url);
        LogUtil.Verbose(TAG, "querySongTopPage:url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);

        try {
            if (jsonObj != null) {
                Page<MusicPO> page = new Page<MusicPO>();
                String msg = jsonObj.getString("msg");
                if (msg.equals("ok")) {
                    page.setNum(jsonObj.getInt("pno"));
                    page.setPno(jsonObj.getInt("pno"));
                    page.setTotalCount(jsonObj.getInt("totalCount"));

                    JSONArray jsonList = (JSONArray) jsonObj.get("list");
                    if (jsonList != null && jsonList.length() > 0) {
                        List<MusicPO> list = new ArrayList<MusicPO>();

                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject songObj = (JSONObject) jsonList.get(i);
                            MusicPO music = new MusicPO();

                            music.setMusicId(Integer.toString(songObj
                                    .getInt("resourceId"))); // 歌曲id
                            music.setMusicName(songObj.getString("resourceName")); // 歌曲名称
                            music.setAuthorName(songObj
                                    .getString("resourceAuthor")); // 歌手名称
                            music.setMusicLength(songObj.getInt("resourceLength")); // 歌曲长度
                            // The publish time is read from the key publichDate here, not
                            // publishTime as in the search methods, so each method must be edited
                            // separately if a key name changes.
                            music.setPublishTime(songObj.getString("publichDate")); // 歌曲的发布时间
                            music.setCommentCount(songObj.getInt("commentCount")); // 歌曲评论数
                            music.setDownCount(songObj.getInt("downloadCount")); // 歌曲下载数
                            // This endpoint carries more per-track data than search: play count
                            // from viewCount, the media and lyric file paths, size, icon and
                            // category. A missing key in any of them drops the whole page.
                            music.setPlayCount(songObj.getInt("viewCount")); // 歌曲播放数

                            music.setMp3Path(songObj.getString("mediaFile")); // 歌曲地址
                            music.setLrcPath(songObj.getString("captionFile")); // 歌词文件名称
                            music.setResourceSize(songObj
                                    .getInt("resourceSize")); // 资源文件大小
                            music.setIconPath(songObj.getString("sourceIcoPath")); // 资源图标路径
                            music.setCategoryName(songObj
                                    .getString("categoryName")); // 媒体资源分类名称
                            music.setMusicSource(0);
                            music.setDownState(1);
                            list.add(music);
                        }
                        page.setList(list);
                    }
                }
                page.setMsg(msg);
                return page;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 登录（返回用户的clientKey和uid）
     * 
     * @param userName
     * @param password
     *            加密
     * @return Map<String, Object>
     */
    public Map<String, Object> login(String userName, String password) {
        // Both credentials are required. They are encoded into the signed map, and the "json"
        // format argument adds format=json to the URL after the parameters.
        String url = context.getString(R.string.login_by_name_url);
        Map<String, String> paramsMap = new HashMap<String, String>();

        if (validString(userName)) {
            paramsMap.put("username", encode(userName));
        } else {
            return null;
        }

        if (validString(password)) {
            paramsMap.put("password", encode(password));
        } else {
            return null;
        }

        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, "json", paramsMap);
        // Only a fixed word is logged here, not the URL, which would include the password
        // parameter.
        LogUtil.Verbose(TAG, "login");
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("msg");
                LogUtil.Verbose(TAG, "login:msg" + msg);
                // On success the map holds clientKey and uid as strings, even if the reply carries
                // numbers. Any other msg is shown to the user through MainApplication.showInfo
                // before null is returned.
                if (msg.equals("ok")) {
                    Map<String, Object> result = new HashMap<String, Object>();
                    result.put("clientKey", jsonObj.getString("clientKey"));
                    result.put("uid", jsonObj.getString("uid"));
                    return result;
                } else {
                    MainApplication.showInfo(msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 第三方登录（返回用户的clientKey和uid）
     * 
     * @param uniqueKey
     * @return Map<String, Object>
     */
    public Map<String, Object> login(String uniqueKey) {
        // Key-based login uses the plain unsigned URL style. Unlike the password login, it shows
        // nothing to the user when msg is not "ok".
        String url = context.getString(R.string.login_by_key_url);
        if (validString(uniqueKey)) {
            url = setURLParams(url, "uniqueKey", uniqueKey);
        } else {
            return null;
        }
        url = appendStatisticsUrlParams(url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "login:url:" + url);

        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("msg");
                LogUtil.Verbose(TAG, msg);
                if (msg.equals("ok")) {
                    Map<String, Object> result = new HashMap<String, Object>();
                    result.put("clientKey", jsonObj.getString("clientKey"));
                    result.put("uid", jsonObj.getString("uid"));
                    return result;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 注册接口
     * 
     * @param userCode
     *            账号
     * @param nickName
     *            昵称
     * @param password
     *            密码
     * @return int 1表示注册成功，2表示账号存在，3表示昵称存在或失败，4手机验证失败
     */
    public int register(String userCode, String nickName, String password) {
        // No argument is checked, so null values go into the signed map as they are. Every reply
        // is reduced to the documented codes.
        String url = context.getString(R.string.register);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userCode", encode(userCode));
        paramsMap.put("username", encode(nickName));
        paramsMap.put("password", encode(password));

        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, "json", paramsMap);
        LogUtil.Verbose(TAG, "register");
        JSONObject jsonObj = NetWorkTool.getJSON(url);

        if (jsonObj != null) {
            try {
                String state = jsonObj.getString("state");
                // State 1 gives 1, 11 gives 2, 12 gives 3 and 13 gives 4. Any other state, no
                // reply, or a missing state key also ends in 3, so 3 covers both a taken nickname
                // and a failure.
                if ("1".equals(state)) {
                    return 1; // 成功注册
                } else if ("11".equals(state)) {
                    return 2; // 账号存在
                } else if ("12".equals(state)) {
                    return 3; // 昵称存在
                } else if ("13".equals(state)) {
                    return 4; // 手机验证失败
                } else {
                    return 3;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 3; // 连接失败
    }

    /**
     * 修改用户信息
     * 
     * @param userInfo
     *            用户信息类
     * @return String
     */
    public String modifyUserInfo(UserInfo userInfo) {
        // Three fields are required and the rest are sent only when present. uid must be positive,
        // nickName non-empty and sexId 0 or 1; otherwise null is returned with no request.
        String url = context.getString(R.string.user_info_setting_url);
        Map<String, String> paramsMap = new HashMap<String, String>();

        int userId = userInfo.getUserId();
        if (userId > 0) {
            paramsMap.put("uid", encode(String.valueOf(userId)));
        } else {
            return null;
        }

        String nickName = userInfo.getUserNickName();
        if (validString(nickName)) {
            paramsMap.put("nickName", encode(nickName));
        } else {
            return null;
        }

        int sex = userInfo.getSexId();
        // Only 0 and 1 pass. A UserInfo from queryUserInfo whose sex text parsed to another
        // integer, such as 2, cannot be saved until its sexId is changed.
        if (sex == 0 || sex == 1) {
            paramsMap.put("sex", encode(String.valueOf(sex)));
        } else {
            return null;
        }

        // The birthday parameter always carries the birthTime number, never the birthday text.
        paramsMap.put("birthday", encode(String.valueOf(userInfo.getBirthTime())));

        int liveCity = userInfo.getLiveCityId();
        // The city and the text fields below are optional: a non-positive city id or an empty
        // value leaves that parameter out, so only fields that have values are sent.
        if (liveCity > 0) {
            paramsMap.put("liveCity", encode(String.valueOf(liveCity)));
        }

        String signature = userInfo.getSignature();
        if (validString(signature)) {
            paramsMap.put("signature", encode(signature));
        }

        String mobile = userInfo.getMobile();
        if (validString(mobile)) {
            paramsMap.put("mobile", encode(mobile));
        }

        String email = userInfo.getEmail();
        if (validString(email)) {
            paramsMap.put("email", encode(email));
        }

        String desc = userInfo.getDesc();
        if (validString(desc)) {
            paramsMap.put("desc", encode(desc));
        }

        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        LogUtil.Verbose(TAG, "modifyUserInfo:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                // The raw msg is returned; null means a rejected field or no usable reply.
                return jsonObj.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 系统推荐用户
     * 
     * @return List<UserInfo>
     */
    public List<UserInfo> queryRecommendUser() {
        // Only three fields are read per user, and the reply's userName goes into the nickname
        // slot, so the other UserInfo fields stay unset. Null covers an empty list as well as
        // failure.
        String url = context.getString(R.string.query_recommend_usr_url);

        url = appendStatisticsUrlParams(url);
        LogUtil.Verbose(TAG, "queryRecommendUser:url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        try {
            if (jsonObj != null) {
                String msg = jsonObj.getString("msg");
                if (msg != null && msg.equals("ok")) {
                    JSONArray list = (JSONArray) jsonObj.get("list");
                    if (list != null && list.length() > 0) {
                        List<UserInfo> usrList = new ArrayList<UserInfo>();
                        for (int i = 0; i < list.length(); ++i) {
                            JSONObject usrObj = (JSONObject) list.get(i);
                            UserInfo usr = new UserInfo();
                            usr.setUserId(usrObj.getInt("userId"));
                            usr.setUserNickName(usrObj.getString("userName"));
                            usr.setUserIconPath(usrObj.getString("userPhoto"));
                            usrList.add(usr);
                        }
                        return usrList;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改密码
     * 
     * @param newPassword
     * @param oldPassword
     * @return
     */
    public String modifyPassword(String newPassword, String oldPassword) {
        // The new password must be non-empty, but the old one is sent without a check. The client
        // key comes from LoginBusiness, so the call acts on whatever session LoginBusiness
        // currently holds.
        String url = context.getString(R.string.modify_password);

        Map<String, String> paramsMap = new HashMap<String, String>();
        String msg = null;
        if (TextUtils.isEmpty(newPassword)) {
            return msg;
        }

        paramsMap.put("clientKey", encode(LoginBusiness.getClientKey()));
        paramsMap.put("password", encode(newPassword));
        paramsMap.put("oldPassword", encode(oldPassword));
        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        // As in login, the URL carrying both passwords is not logged; only the reply msg is
        // logged, at error level.
        LogUtil.Verbose(TAG, "modifyPassword");
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                msg = jsonObj.getString("msg");
                LogUtil.Error(TAG, "modify password:" + msg);
                return msg;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 检查登录用户是否绑定手机
     * 
     * @param uniqueKey
     * @return
     */
    public String queryIsBindPhone(String uniqueKey) {
        // The unique key is required. Statistics are added inside the request call, and the raw
        // msg is returned.
        String url = context.getString(R.string.query_is_bind_phone_url);

        if (validString(uniqueKey)) {
            url = setURLParams(url, "uniqueKey", uniqueKey);
        } else {
            return null;
        }

        JSONObject jsonObj = NetWorkTool.getJSON(appendStatisticsUrlParams(url));
        if (jsonObj != null) {
            try {
                return jsonObj.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Appends name=value, with '?' before the first parameter and '&' before later ones. For
     * example, "base" plus kw=ab gives "base?kw=ab", and then type=0 gives "base?kw=ab&type=0".
     * Values are URL-encoded, so a '?' inside a value becomes %3F and cannot confuse the next
     * call's test. A null value throws inside the try, so the URL comes back unchanged and that
     * parameter is silently dropped.
     */
    private String setURLParams(String url, String name, Object val) {
        String value;
        try {
            value = URLEncoder.encode(val.toString(), "UTF-8");
            url += (url.indexOf('?') == -1) ? '?' : '&';
            url += name + "=" + value;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Only null and "" are rejected; a string of spaces counts as valid and is sent.
     */
    private boolean validString(String s) {
        if (s == null || s.equals("")) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Adds the device statistics to a plain URL in a fixed order. Channel comes first. Version,
     * ua, imsi and phone follow only when non-empty and not the literal text "null". Province,
     * firm, system and the r timestamp come last. Values are read from MainApplication on every
     * call, so they reflect its current state.
     */
    private String appendStatisticsUrlParams(String url) {
        String s = null;
        s = setURLParams(url, "mobile_channel", "lsj051");
        if (!TextUtils.isEmpty(MainApplication.getVersion())
                && !"null".equals(MainApplication.getVersion())) {
            s = setURLParams(s, "mobile_version", MainApplication.getVersion());
        }
        if (!TextUtils.isEmpty(MainApplication.getUa())
                && !"null".equals(MainApplication.getUa())) {
            s = setURLParams(s, "mobile_ua", MainApplication.getUa());
        }
        if (!TextUtils.isEmpty(MainApplication.getImsi())
                && !"null".equals(MainApplication.getImsi())) {
            s = setURLParams(s, "mobile_imsi", MainApplication.getImsi());
        }
        if (!TextUtils.isEmpty(MainApplication.getPhone())
                && !"null".equals(MainApplication.getPhone())) {
            s = setURLParams(s, "mobile_phone", MainApplication.getPhone());
        }
        if (!TextUtils.isEmpty(MainApplication.getProvince())
                && !"null".equals(MainApplication.getProvince())) {
            s = setURLParams(s, "mobile_province", MainApplication.getProvince());
        } else {
            // When no province is known, a fixed default text is sent instead, so mobile_province
            // is always present.
            s = setURLParams(s, "mobile_province", "中国");
        }
        s = setURLParams(s, "mobile_firm", "TOM");
        s = setURLParams(s, "mobile_system", "Android");
        // r is the current time in milliseconds and always comes last, so the URL changes from one
        // millisecond to the next.
        s = setURLParams(s, "r", System.currentTimeMillis());
        return s;
    }

    /**
     * 判断是否登录
     * 
     * @param clientKey
     * @return
     */
    public boolean validLogin(String clientKey) {
        // Signed request with an optional client key. The reply's login field is compared with
        // "true", and getString turns a JSON boolean into that text. false also stands for no
        // reply or a missing field, so the result cannot tell a network failure from a logged-out
        // user.
        boolean result = false;

        String url = context.getString(R.string.valid_login);
        Map<String, String> paramsMap = new HashMap<String, String>();

        if (validString(clientKey)) {
            paramsMap.put("clientKey", encode(clientKey));
        }

        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);

        LogUtil.Verbose(TAG, "validLogin url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("login");
                LogUtil.Verbose(TAG, msg);
                if (msg.equals("true")) {
                    result = true;
                } else {
                    result = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 计费参数
     * 
     * @param version
     * @param channel
     * @param mobiletype
     * @return
     */
    public ArrayList<ChargeSetting> queryChargeSetting(String version,
            String channel, String mobiletype) {
        // The list is created up front and is never null: any failure, or a reply whose rspCode is
        // not 200, returns it empty. This request is neither signed nor given statistics.
        ArrayList<ChargeSetting> chargeSettings = new ArrayList<ChargeSetting>();

        String url = context.getString(R.string.charge_setting);

        if (validString(version)) {
            url = setURLParams(url, "version", version);
        }

        if (validString(channel)) {
            url = setURLParams(url, "channel", channel);
        }

        if (validString(version)) {
            url = setURLParams(url, "mobiletype", mobiletype);
        }

        LogUtil.Verbose(TAG, "queryChargeSetting url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                // rspCode is read with getInt, which coerces numeric text, so "200" as a string
                // also matches.
                int state = jsonObj.getInt("rspCode");
                if (state == 200) {
                    JSONArray list = (JSONArray) jsonObj.get("list");

                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); ++i) {
                            JSONObject billingObj = (JSONObject) list.get(i);
                            if (billingObj != null) {
                                ChargeSetting chargeSetting = new ChargeSetting();
                                // yys, code, channel and hint are required. A missing one aborts
                                // the loop, and the returned list then holds only the entries
                                // added before it.
                                chargeSetting.setYys(billingObj.getString("yys"));
                                chargeSetting.setCode(billingObj
                                        .getString("code"));
                                chargeSetting.setChannel(billingObj
                                        .getString("channel"));
                                // count and amount are each optional: a missing or non-numeric
                                // value is logged and replaced by 0 without affecting the rest of
                                // the entry.
                                int count = 0;
                                try {
                                    count = billingObj.getInt("count");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                chargeSetting.setCount(count);
                                int amount = 0;
                                try {
                                    amount = billingObj.getInt("amount");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                chargeSetting.setAmount(amount);

                                chargeSetting.setHint(billingObj
                                        .getString("hint"));

                                chargeSettings.add(chargeSetting);
                            }
                        }
                        return chargeSettings;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return chargeSettings;
    }

    /**
     * 查询免流量信息
     * 
     * @param uid
     * @return
     */
    public boolean queryUnlimited(int uid) {
        // uid is sent unchecked. The result is true only when the unlimited field reads "true",
        // and every failure gives false.
        boolean result = false;

        String url = context.getString(R.string.query_unlimited);
        url = setURLParams(url, "uid", uid); // 用户标识
        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "queryUnlimited url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("unlimited");
                LogUtil.Verbose(TAG, msg);
                if (msg.equals("true")) {
                    result = true;
                } else {
                    result = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 查询帐户信息
     * 
     * @param uid
     * @return
     */
    public UserAccount queryAccountInfo(int uid) {
        // Starts null so that no reply, or a reply without an account object, returns null.
        UserAccount userAccount = null;
        String url = context.getString(R.string.query_account_info);
        url = setURLParams(url, "uid", uid); // 用户标识
        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "queryAccountInfo url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                JSONObject accountObj = jsonObj.getJSONObject("account");
                if (accountObj != null) {
                    // The object is assigned before its fields are read. If a later key such as
                    // balance is missing, the catch leaves a partly filled UserAccount to be
                    // returned rather than null.
                    userAccount = new UserAccount();
                    userAccount.setUserCode(accountObj.getString("userCode"));
                    userAccount.setBalance(accountObj.getInt("balance"));
                    userAccount.setLeve1Count(accountObj.getInt("leve1Count"));

                    userAccount.setLevel2Count(accountObj.getInt("level2Count"));
                    userAccount.setLevelFreeCount(accountObj
                            .getInt("levelFreeCount"));

                    userAccount.setPayedCount(accountObj.getInt("payedCount"));
                    userAccount.setToalCount(accountObj.getInt("toalCount"));
                    userAccount.setBillingType(accountObj.getInt("billingType"));
                    userAccount.setState(accountObj.getInt("state"));
                }
            } catch (JSONException e) {
                LogUtil.Error(TAG, "queryAccountInfo:" + e.getMessage());
            }
        }

        return userAccount;

    }

    /**
     * 构建支付订单
     * 
     * @param orderNum
     * @param money
     * @param clientKey
     * @return
     */
    public int buildOrder(String orderNum, int money, String clientKey) {
        // The order number and client key are optional, and money is sent unchecked. The server's
        // state is returned as is, and 0 covers no reply or a missing state.
        String url = context.getString(R.string.build_order);
        if (validString(orderNum)) {
            url = setURLParams(url, "orderNum", orderNum);
        }

        url = setURLParams(url, "money", money);

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        }

        url = appendStatisticsUrlParams(url);
        LogUtil.Verbose(TAG, "buildOrder url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);

        if (jsonObj != null) {
            try {
                return jsonObj.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * 查询支付订单状态
     * 
     * @param orderNum
     * @return
     */
    public int queryOrderState(String orderNum) {
        // Three-way result: the paid money when state is 2, 0 for any other state, and -1 when
        // there is no reply or a field cannot be read. A reply with state 2 and money 500 gives
        // 500, and state 1 gives 0. State 2 without a money key lands in the catch and gives -1.
        String url = context.getString(R.string.query_order_state);

        if (validString(orderNum)) {
            url = setURLParams(url, "orderNum", orderNum);
        }
        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "queryOrderState url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);

        if (jsonObj != null) {
            try {
                int state = jsonObj.getInt("state");
                LogUtil.Verbose(TAG, "queryOrderState state:" + state);
                if (state == 2) { // 购买成功
                    return jsonObj.getInt("money");
                } else {
                    return 0;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * 获取免流
     * 
     * @param clientKey
     * @param billingType
     * @return
     */
    public int billingExec(String clientKey, int billingType) {
        // Same shape as buildOrder: optional client key, unchecked billingType, the raw state
        // returned, and 0 on failure.
        String url = context.getString(R.string.billing_exec);

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        }

        url = setURLParams(url, "billingType", billingType);
        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "billingExec url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);

        if (jsonObj != null) {
            try {
                return jsonObj.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * 版本更新
     * 
     * @param channels
     * @param version
     * @param cp
     * @return
     */
    public UpdateInfo queryUpdateInfo(String channels, String version, String cp) {
        // Returns null for no reply, a missing version object or any unreadable field; only a
        // fully read UpdateInfo is ever returned.
        UpdateInfo updateInfo = null;

        String url = context.getString(R.string.query_update_info);
        if (validString(channels)) {
            url = setURLParams(url, "channels", channels);
        }

        if (validString(version)) {
            url = setURLParams(url, "version", version);
        }

        if (validString(version)) {
            url = setURLParams(url, "cp", cp);
        }

        url = appendStatisticsUrlParams(url);
        LogUtil.Verbose(TAG, "queryUpdateInfo url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                JSONObject versionObj = jsonObj.getJSONObject("version");
                if (versionObj != null) {
                    updateInfo = new UpdateInfo();
                    updateInfo.setVersionid(versionObj.getString("versionid"));
                    updateInfo.setUpgrade(versionObj.getInt("upgrade"));
                    updateInfo.setPath(versionObj.getString("path"));
                    updateInfo.setInfo(versionObj.getString("info"));
                }
            } catch (JSONException e) {
                // Both catches reset the result to null, so a half-filled UpdateInfo is never
                // returned, unlike in queryAccountInfo.
                updateInfo = null;
                e.printStackTrace();
            } catch (Exception e) {
                updateInfo = null;
                e.printStackTrace();
            }

        }
        return updateInfo;
    }

    /**
     * 查询服务器上的同步播放状态
     */
    public PlayState synPlayState(String clientKey) {
        // Returns null only when there is no reply or msg cannot be read; in every other case a
        // PlayState comes back.
        String url = context.getString(R.string.syn_Play_State);

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        }

        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "synPlayState url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        try {
            if (jsonObj != null) {
                PlayState playState = new PlayState();
                // Three cases, compared case-insensitively. "ok" copies originType, updatedAt and
                // state. "empty" sets state 2 and nothing else. Any other msg returns a PlayState
                // left at its defaults.
                if ("ok".equalsIgnoreCase(jsonObj.getString("msg"))) {
                    playState.setOriginType(jsonObj.getString("originType"));
                    playState.setUpdatedAt(jsonObj.getString("updatedAt"));
                    playState.setState(jsonObj.getInt("state"));
                } else if ("empty".equalsIgnoreCase(jsonObj.getString("msg"))) {
                    playState.setState(2);
                }

                return playState;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 同步上传数据到服务器
     * 
     * @param clientKey
     * @param uploadContent
     * @param originType
     * @param updatedAt
     * @return
     */
    public boolean synUploadPlay(String clientKey, String uploadContent,
            String originType, String updatedAt) {

        // Every argument is optional and left out when empty. uploadContent travels in the query
        // string, URL-encoded by setURLParams. The result is true only for msg "ok" in any letter
        // case.
        boolean result = false;

        String url = context.getString(R.string.syn_Upload_Play);

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        }

        if (validString(uploadContent)) {
            url = setURLParams(url, "uploadContent", uploadContent);
        }

        if (validString(originType)) {
            url = setURLParams(url, "originType", originType);
        }
        
        if (validString(updatedAt)) {
            url = setURLParams(url, "updatedAt", updatedAt);
        }

        url = appendStatisticsUrlParams(url);

        LogUtil.Verbose(TAG, "synUploadPlay url:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);

        if (jsonObj != null) {
            try {
                result = jsonObj.getString("msg").equalsIgnoreCase("ok") ? true
                        : false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    /**
     * 从服务器上下载数据到本地
     */
    public String synDownloadPlay(String clientKey) {

        // Unlike the other sync calls, this one needs msg to be exactly lowercase "ok". It then
        // returns the downloadContent text without parsing it.
        String url = context.getString(R.string.syn_Download_Play);

        if (validString(clientKey)) {
            url = setURLParams(url, "clientKey", clientKey);
        }

        url = appendStatisticsUrlParams(url); // 统计数据

        JSONObject jsonObj = NetWorkTool.getJSON(url);
        LogUtil.Verbose(TAG, "synDownloadPlay:url:" + url);
        try {
            if (jsonObj != null) {
                String msg = jsonObj.getString("msg");
                if ("ok".equals(msg)) {
                    return jsonObj.getString("downloadContent");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 随机听 的歌曲
     * 
     * @param r
     *            获取"大家在听"的资源数目
     * @return List<MusicPO>
     */
    public List<MusicPO> queryRandomListen(int r) {
        // Calls the same endpoint as everyBodyListen, but in signed form with format json, and
        // maps the tracks to MusicPO. No statistics are merged in, so the count stays the only r
        // parameter.
        String url = context.getString(R.string.everybody_listen_url);
        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("format", encode("json"));
        paramsMap.put("r", encode(String.valueOf(r)));

        // format is in the map and is also passed as the argument. getEncryptUrl signs the map's
        // copy but leaves it out of the query, and the argument puts format=json back in.
        url = getEncryptUrl(url, "json", paramsMap);

        LogUtil.Verbose(TAG, "queryRandomListen" + url);

        JSONObject jsonObj = NetWorkTool.getJSON(url);
        List<MusicPO> list = null;
        try {
            if (jsonObj != null) {
                String msg = jsonObj.getString("code");
                if ("200".equals(msg)) {
                    JSONArray jsonList = (JSONArray) jsonObj.get("tracks");
                    if (jsonList != null && jsonList.length() > 0) {
                        // The list is created before the loop, so if an entry fails the caller
                        // gets the tracks parsed so far. Null is returned only when there is no
                        // reply, the code is not 200, or the array is empty.
                        list = new ArrayList<MusicPO>();
                        for (int i = 0; i < jsonList.length(); ++i) {
                            JSONObject listenObj = (JSONObject) jsonList.get(i);
                            MusicPO musicPO = new MusicPO();
                            musicPO.setMusicId(listenObj.getString("TrackID"));
                            musicPO.setMusicName(listenObj
                                    .getString("TrackName"));
                            musicPO.setAuthorName(listenObj
                                    .getString("ArtistNameList"));
                            musicPO.setIconPath(listenObj
                                    .getString("imageUrlSmall"));
                            // Each track is registered with FullMusicInfoList before it is added
                            // to the result, so tracks parsed before a failure stay registered.
                            FullMusicInfoList.addMusicInfo(context, musicPO);
                            list.add(musicPO);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 通过用户Id获取TomId
     * 
     * @param userId
     * @param userName
     * @return
     */
    public String queryTomId(String userId, String userName) {
        // No argument is checked, and the channel and format values are fixed. msg is lowercased
        // before the comparison, so "OK" and "ok" both count. The result is the uid inside the
        // userbind object.
        String url = context.getString(R.string.query_tomid_by_userid);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", encode(userId));
        paramsMap.put("uname", encode(userName));
        paramsMap.put("channel", encode("mobile"));
        paramsMap.put("format", encode("json"));

        url = getEncryptUrl(url, "json", paramsMap);
        LogUtil.Verbose(TAG, "queryTomId:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);

        try {
            if (jsonObj != null) {
                String msg = jsonObj.getString("msg").toLowerCase();
                if ("ok".equals(msg)) {
                    return jsonObj.getJSONObject("userbind").getString("uid");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取单资源播放地址
     * 
     * @param rid
     * @return
     */
    public String queryMediaPath(String rid) {
        String url = context.getString(R.string.query_media_path_url);
        String type = "";
        // The network label is built from the active connection. No active connection gives
        // UNKNOWN, Wi-Fi gives WIFI, and mobile gives the subtype name reported by NetworkInfo.
        // Any other type, such as Ethernet, leaves an empty string.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            type = "UNKNOWN";
        } else {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = activeNetInfo.getSubtypeName();
            }
        }

        String imsi = ToolUnits.getMobileIMSI(context);
        String operator = "";
        // The operator label comes only from the IMSI prefix, as listed: 46000 and 46002 give
        // MOBILE, 46001 gives UNICOM, and 46003 gives TELECOM. An empty IMSI or any other prefix
        // gives UNKNOWN.
        if (TextUtils.isEmpty(imsi)) {
            operator = "UNKNOWN";
        } else if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            operator = "MOBILE";
        } else if (imsi.startsWith("46001")) {
            operator = "UNICOM";
        } else if (imsi.startsWith("46003")) {
            operator = "TELECOM";
        } else {
            operator = "UNKNOWN";
        }

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("trackId", encode(rid));
        paramsMap.put("format", encode("json"));
        // t carries the current time, so repeated requests for one track produce different signed
        // URLs.
        paramsMap.put("t", encode(String.valueOf(System.currentTimeMillis())));
        // The value is joined as type-operator. For example, Wi-Fi with an IMSI starting 46001
        // gives WIFI-UNICOM, and an unlisted network type with no IMSI gives -UNKNOWN.
        paramsMap.put("network", encode(new StringBuilder().append(
                type.toString()).append("-").append(operator).toString()));

        url = getEncryptUrl(url, "json", paramsMap);
        LogUtil.Verbose(TAG, "queryMediaPath:" + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("msg");
                // Only an exact uppercase "OK" counts here; the plain-URL methods compare against
                // lowercase "ok" instead.
                if ("OK".equals(msg)) {
                    return jsonObj.getString("path");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取歌曲的信息
     * 
     * @param rid
     * @return
     */
    public MusicPO queryResourceInfo(String rid) {
        // Only the first entry of tracks is used, and further entries are ignored. The rid is
        // passed as trackId without a check.
        String url = context.getString(R.string.query_resource_info_url);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("trackId", encode(rid));
        paramsMap.put("format", encode("json"));
        url = getEncryptUrl(url, "json", paramsMap);
        LogUtil.Verbose(TAG, "queryResourceInfo url: " + url);
        JSONObject jsonObj = NetWorkTool.getJSON(url);
        if (jsonObj != null) {
            try {
                String msg = jsonObj.getString("msg");
                LogUtil.Verbose(TAG, "msg: " + msg);
                if ("OK".equals(msg)) {
                    JSONArray jsonList = (JSONArray) jsonObj.get("tracks");
                    if (jsonList != null && jsonList.length() > 0) {
                        MusicPO musicPO = new MusicPO();
                        JSONObject listenObj = (JSONObject) jsonList.get(0);
                        musicPO.setAuthorName(listenObj
                                .getString("ArtistNameList"));
                        musicPO.setLrcPath(listenObj.getString("LyricUrl"));
                        musicPO.setIconPath(
                                listenObj.getString("imageUrlSmall"));
                        musicPO.setMusicId(listenObj.getString("TrackID"));
                        musicPO.setMusicName(listenObj.getString("TrackName"));
                        musicPO.setAlbumName(listenObj.getString("AlbumName"));
                        return musicPO;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 推荐DJ的信息
     * 
     * @param pno
     * @param num
     * @return
     */
    public Page<UserInfo> queryRecommendDJ(int pno, int num) {
        // The page is created first and always returned, and num and pno echo the arguments. A
        // failure at any step returns whatever was set up to that point. Two requests are made: an
        // XML list of DJ ids, then a JSON batch of user details.
        Page<UserInfo> page = new Page<UserInfo>();
        try {
            String url = context.getString(R.string.query_recommend_dj_url);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("isDJ", encode(String.valueOf(true)));
            paramsMap.put("page", encode(String.valueOf(pno)));
            paramsMap.put("row", encode(String.valueOf(num)));
            url = getEncryptUrl(url, null, paramsMap);
            Element element = NetWorkTool.getXML(url);
            LogUtil.Verbose(TAG, "queryRecommendDJ url: " + url);

            page.setNum(num);
            page.setPno(pno);

            // The fm_ascription element's size attribute becomes totalCount, and its text is the
            // id list sent on as ids. A missing element, or one with no text, throws and leaves
            // only num and pno set.
            Element elementDjs = (Element) element
                    .getElementsByTagName("fm_ascription").item(0);
            page.setTotalCount(Integer.valueOf(elementDjs
                    .getAttribute("size")));

            String djIds = elementDjs.getFirstChild().getNodeValue();
            if (!TextUtils.isEmpty(djIds)) {
                url = context.getString(R.string.query_userinfo_by_id);
                paramsMap = new HashMap<String, String>();
                paramsMap.put("ids", encode(djIds));
                paramsMap.put("format", encode("json"));
                url = getEncryptUrl(url, "json", paramsMap);
                JSONObject jsonObj = NetWorkTool.getJSON(url);
                LogUtil.Verbose(TAG, "query_userinfo_by_id url: " + url);
                if (jsonObj != null) {
                    String msg = jsonObj.getString("msg");
                    if ("OK".equals(msg)) {
                        JSONArray list = (JSONArray) jsonObj.get("userlist");
                        if (list != null) {
                            List<UserInfo> djList = new ArrayList<UserInfo>();
                            JSONObject usrObj = null;
                            UserInfo usr = null;
                            for (int i = 0; i < list.length(); ++i) {
                                usrObj = (JSONObject) list.get(i);
                                usr = new UserInfo();
                                usr.setTomId(usrObj.getString("id"));
                                usr.setUserNickName(
                                        usrObj.getString("likename"));
                                usr.setUserName(usrObj.getString("name"));
                                usr.setUserIconPath(usrObj.getString("logo"));
                                // channelid is optional: an absent or non-numeric value is
                                // swallowed and the user id stays 0. The other four keys are
                                // required.
                                int nUserId = 0;
                                try {
                                    nUserId = Integer.valueOf(
                                            usrObj.getString("channelid"));
                                } catch (Exception e) {
                                }

                                usr.setUserId(nUserId);
                                djList.add(usr);
                            }
                            page.setList(djList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * 推荐电台的信息
     * 
     * @param type
     * @param pno
     * @param num
     * @return
     */
    public Page<Fm> queryFM(int type, int pno, int num) {
        Page<Fm> page = new Page<Fm>();
        try {
            String url = context.getString(R.string.query_recommend_dj_url);
            Map<String, String> paramsMap = new HashMap<String, String>();
            // type 0 stands for the recommended list and is sent as type 1 plus isRecommend 1; any
            // other type is sent alone. pno and num become page and row.
            if (type == 0) {
                paramsMap.put("type", encode(String.valueOf(1)));
                paramsMap.put("isRecommend", encode(String.valueOf(1)));
            } else {
                paramsMap.put("type", encode(String.valueOf(type)));
            }
            paramsMap.put("page", encode(String.valueOf(pno)));
            paramsMap.put("row", encode(String.valueOf(num)));
            url = getEncryptUrl(url, null, paramsMap);
            LogUtil.Verbose(TAG, "queryRecommendFM url: " + url);
            Element rootElement = NetWorkTool.getXML(url);

            page.setNum(num);
            page.setPno(pno);
            // results must exist and carry a numeric size attribute; otherwise the method ends
            // with only num and pno set.
            Element resultElement = (Element) rootElement.getElementsByTagName("results").item(0);
            page.setTotalCount(Integer.valueOf(resultElement.getAttribute("size")));
            NodeList items = resultElement.getElementsByTagName("item");
            if (items != null && items.getLength() > 0) {
                List<Fm> fmList = new ArrayList<Fm>();
                for (int i = 0; i < items.getLength(); ++i) {
                    Element item = (Element) items.item(i);
                    Fm fm = new Fm();
                    // Every field except the image is required. A missing tag or empty text throws
                    // and ends the whole parse, and the page gets no list because setList runs
                    // after the loop.
                    fm.setId(Integer.valueOf(item.getElementsByTagName("fm_id").item(0).getFirstChild().getNodeValue()));
                    fm.setName(item.getElementsByTagName("fm_name").item(0).getFirstChild().getNodeValue());
                    fm.setTop(Integer.valueOf(item.getElementsByTagName("fm_top").item(0).getFirstChild().getNodeValue()));
                    fm.setTread(Integer.valueOf(item.getElementsByTagName("fm_tread").item(0).getFirstChild().getNodeValue()));
                    fm.setAscription(item.getElementsByTagName("fm_ascription").item(0).getFirstChild().getNodeValue());
                    fm.setTopPercent(Integer.valueOf(item.getElementsByTagName("fm_top_percent").item(0).getFirstChild().getNodeValue()));
                    fm.setPlayNum(Integer.valueOf(item.getElementsByTagName("fm_play_num").item(0).getFirstChild().getNodeValue()));
                    fm.setListenNum(Integer.valueOf(item.getElementsByTagName("fm_listen_num").item(0).getFirstChild().getNodeValue()));
                    // The image alone is optional: if it fails, the error is logged and the Fm is
                    // kept without an image URL.
                    try {
                        fm.setImageUrl(item.getElementsByTagName("fm_img_url").item(0).getFirstChild().getNodeValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fmList.add(fm);
                }
                // The list is set before the producer lookup, so a failure in that second request
                // still returns every station, just without producers.
                page.setList(fmList);

                // Ascriptions are joined with commas and the trailing comma removed, so 12, 12 and
                // 40 give "12,12,40". Duplicates are kept, and each user returned is attached to
                // every station whose ascription equals its id.
                StringBuilder ascriptions = new StringBuilder();
                for (Fm item : fmList) {
                    ascriptions.append(item.getAscription()).append(",");
                }
                if (ascriptions.length() > 0) {
                    ascriptions = ascriptions.deleteCharAt(ascriptions.length() - 1);
                }

                if (!TextUtils.isEmpty(ascriptions)) {
                    url = context.getString(R.string.query_userinfo_by_id);
                    paramsMap = new HashMap<String, String>();
                    paramsMap.put("ids", encode(ascriptions.toString()));
                    paramsMap.put("format", encode("json"));
                    url = getEncryptUrl(url, "json", paramsMap);
                    LogUtil.Verbose(TAG, "query_userinfo_by_id url: " + url);
                    JSONObject jsonObj = NetWorkTool.getJSON(url);
                    if (jsonObj != null) {
                        String msg = jsonObj.getString("msg");
                        if ("OK".equals(msg)) {
                            JSONArray list = (JSONArray) jsonObj.get("userlist");
                            if (list != null) {
                                JSONObject usrObj = null;
                                UserInfo usr = null;
                                for (int i = 0; i < list.length(); ++i) {
                                    usrObj = (JSONObject) list.get(i);
                                    usr = new UserInfo();
                                    String id = usrObj.getString("id");
                                    usr.setTomId(usrObj.getString("id"));
                                    usr.setUserNickName(
                                            usrObj.getString("likename"));
                                    usr.setUserName(usrObj.getString("name"));
                                    usr.setUserIconPath(
                                            usrObj.getString("logo"));
                                    // channelid is optional, as in queryRecommendDJ, and the user
                                    // id falls back to 0.
                                    int nUserId = 0;
                                    try {
                                        nUserId = Integer.valueOf(
                                                usrObj.getString("channelid"));
                                    } catch (Exception e) {
                                    }

                                    usr.setUserId(nUserId);
                                    // Matching uses exact string equality between the user's id
                                    // and each station's ascription. Stations whose producer is
                                    // not in the reply get no producer, and two stations with the
                                    // same ascription share one UserInfo object.
                                    if (!TextUtils.isEmpty(id)) {
                                        for (Fm fm : fmList) {
                                            if (id.equals(fm.getAscription())) {
                                                fm.setProducer(usr);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * Same XML shape as queryFM, but filtered by the DJ, whose id is stored as every station's
     * ascription instead of being read from fm_ascription. Here the image tag is required too, so
     * a station without one ends the whole parse.
     */
    public Page<Fm> queryFmsByDj(String dj, int pno, int num) {
        Page<Fm> page = new Page<Fm>();
        try {
            String url = context.getString(R.string.query_fms_by_dj);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ascription", encode(dj));
            paramsMap.put("page", encode(String.valueOf(pno)));
            paramsMap.put("row", encode(String.valueOf(num)));
            url = getEncryptUrl(url, null, paramsMap);
            LogUtil.Verbose(TAG, "queryFmsByDj url: " + url);
            Element rootElement = NetWorkTool.getXML(url);

            page.setNum(num);
            page.setPno(pno);

            Element resultElement = (Element) rootElement.getElementsByTagName("results").item(0);
            page.setTotalCount(Integer.valueOf(resultElement.getAttribute("size")));
            NodeList items = resultElement.getElementsByTagName("item");
            if (items != null && items.getLength() > 0) {
                List<Fm> fmList = new ArrayList<Fm>();
                for (int i = 0; i < items.getLength(); ++i) {
                    Element item = (Element) items.item(i);
                    Fm fm = new Fm();
                    fm.setId(Integer.valueOf(item.getElementsByTagName("fm_id").item(0).getFirstChild().getNodeValue()));
                    fm.setName(item.getElementsByTagName("fm_name").item(0).getFirstChild().getNodeValue());
                    fm.setTop(Integer.valueOf(item.getElementsByTagName("fm_top").item(0).getFirstChild().getNodeValue()));
                    fm.setTread(Integer.valueOf(item.getElementsByTagName("fm_tread").item(0).getFirstChild().getNodeValue()));
                    fm.setAscription(dj);
                    fm.setImageUrl(item.getElementsByTagName("fm_img_url").item(0).getFirstChild().getNodeValue());
                    fm.setTopPercent(Integer.valueOf(item.getElementsByTagName("fm_top_percent").item(0).getFirstChild().getNodeValue()));
                    fm.setPlayNum(Integer.valueOf(item.getElementsByTagName("fm_play_num").item(0).getFirstChild().getNodeValue()));
                    fm.setListenNum(Integer.valueOf(item.getElementsByTagName("fm_listen_num").item(0).getFirstChild().getNodeValue()));
                    fmList.add(fm);
                }

                // Every ascription is the same dj value, so the joined ids repeat it, for example
                // "7,7,7" for three stations. One returned user then becomes the producer of all
                // of them.
                StringBuilder ascriptions = new StringBuilder();
                for (Fm item : fmList) {
                    ascriptions.append(item.getAscription()).append(",");
                }
                if (ascriptions.length() > 0) {
                    ascriptions = ascriptions.deleteCharAt(ascriptions.length() - 1);
                }

                if (!TextUtils.isEmpty(ascriptions)) {
                    url = context.getString(R.string.query_userinfo_by_id);
                    paramsMap = new HashMap<String, String>();
                    paramsMap.put("ids", encode(ascriptions.toString()));
                    paramsMap.put("format", encode("json"));
                    url = getEncryptUrl(url, "json", paramsMap);
                    JSONObject jsonObj = NetWorkTool.getJSON(url);
                    LogUtil.Verbose(TAG, "query_userinfo_by_id url: " + url);
                    if (jsonObj != null) {
                        String msg = jsonObj.getString("msg");
                        if ("OK".equals(msg)) {
                            JSONArray list = (JSONArray) jsonObj.get("userlist");
                            if (list != null) {
                                JSONObject usrObj = null;
                                UserInfo usr = null;
                                for (int i = 0; i < list.length(); ++i) {
                                    usrObj = (JSONObject) list.get(i);
                                    usr = new UserInfo();
                                    String id = usrObj.getString("id");
                                    usr.setTomId(usrObj.getString("id"));
                                    usr.setUserNickName(
                                            usrObj.getString("likename"));
                                    usr.setUserName(usrObj.getString("name"));
                                    usr.setUserIconPath(
                                            usrObj.getString("logo"));
                                    int nUserId = 0;
                                    try {
                                        nUserId = Integer.valueOf(
                                                usrObj.getString("channelid"));
                                    } catch (Exception e) {
                                    }

                                    usr.setUserId(nUserId);
                                    if (!TextUtils.isEmpty(id)) {
                                        for (Fm fm : fmList) {
                                            if (id.equals(fm.getAscription())) {
                                                fm.setProducer(usr);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

                // The list is set only after the producer lookup. A failure in that second request
                // therefore returns a page with totalCount but no stations, unlike queryFM.
                page.setList(fmList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    /**
     * Returns null when there are no items or the first request fails. Otherwise it returns the
     * FmMusicPO list, with a MusicPO attached to each track the second lookup found.
     */
    public List<FmMusicPO> queryFmPlaylist(int fmId) {
        List<FmMusicPO> list = null;
        try {
            String url = context.getString(R.string.query_fm_playlist);
            Map<String, String> paramsMap = new HashMap<String, String>();
            // Without a TomId, the current time in milliseconds is sent as userId, so a request
            // made without a TomId still carries a value, one that changes on every call.
            paramsMap.put("userId", encode(TextUtils.isEmpty(LoginBusiness.getTomId()) ? String.valueOf(System.currentTimeMillis()) : LoginBusiness.getTomId()));
            paramsMap.put("fmId", encode(String.valueOf(fmId)));
            url = getEncryptUrl(url, null, paramsMap);
            Element rootElement = NetWorkTool.getXML(url);

            LogUtil.Verbose(TAG, "queryFmPlaylist url: " + url);

            Element resultElement = (Element) rootElement.getElementsByTagName("results").item(0);
            NodeList items = resultElement.getElementsByTagName("item");
            if (items != null && items.getLength() > 0) {
                list = new ArrayList<FmMusicPO>();
                for (int i = 0; i < items.getLength(); ++i) {
                    Element item = (Element) items.item(i);
                    FmMusicPO fm = new FmMusicPO();
                    fm.setFmId(fmId);
                    fm.setTrackId(item.getElementsByTagName("track_id").item(0).getFirstChild().getNodeValue());
                    fm.setPlayingTime(Integer.valueOf(item.getElementsByTagName("play_time").item(0).getFirstChild().getNodeValue()));
                    // Boolean.valueOf gives true only for the text "true" in any letter case;
                    // anything else, including "1", gives false.
                    fm.setPlaying(Boolean.valueOf(item.getElementsByTagName("playing").item(0).getFirstChild().getNodeValue()));
                    // top and tread are optional as a pair: if top fails, tread is not read
                    // either, and both keep their defaults.
                    try {
                        fm.setDing(Integer.valueOf(item.getElementsByTagName("top").item(0).getFirstChild().getNodeValue()).intValue());
                        fm.setCai(Integer.valueOf(item.getElementsByTagName("tread").item(0).getFirstChild().getNodeValue()).intValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Items are added in reply order. The list is assigned before the loop, so any
                    // later failure returns the items collected up to that point, without a
                    // MusicPO attached.
                    list.add(fm);
                }

                StringBuilder trackIds = new StringBuilder();
                for (FmMusicPO item : list) {
                    trackIds.append(item.getTrackId()).append(",");
                }
                if (trackIds.length() > 0) {
                    trackIds = trackIds.deleteCharAt(trackIds.length() - 1);
                }

                if (!TextUtils.isEmpty(trackIds)) {
                    url = context.getString(R.string.query_track);
                    paramsMap = new HashMap<String, String>();
                    paramsMap.put("trackIds", encode(trackIds.toString()));
                    paramsMap.put("format", encode("json"));
                    url = getEncryptUrl(url, "json", paramsMap);
                    LogUtil.Verbose(TAG, "queryResourceInfo url: " + url);
                    JSONObject jsonObj = NetWorkTool.getJSON(url);
                    if (jsonObj != null) {
                        String msg = jsonObj.getString("msg");
                        LogUtil.Verbose(TAG, "msg: " + msg);
                        if ("OK".equals(msg)) {
                            JSONArray jsonList = (JSONArray) jsonObj.get("tracks");
                            if (jsonList != null && jsonList.length() > 0) {
                                MusicPO musicPO = null;
                                JSONObject listenObj = null;
                                String trackId = null;
                                for (int i = 0; i < jsonList.length(); ++i) {
                                    musicPO = new MusicPO();
                                    listenObj = (JSONObject) jsonList.get(i);
                                    trackId = listenObj.getString("TrackID");
                                    musicPO.setAuthorName(listenObj.getString("ArtistNameList"));
                                    musicPO.setLrcPath(listenObj.getString("LyricUrl"));
                                    musicPO.setIconPath(listenObj.getString("imageUrlSmall"));
                                    musicPO.setMusicId(listenObj.getString("TrackID"));
                                    musicPO.setMusicName(listenObj.getString("TrackName"));
                                    musicPO.setAlbumName(listenObj.getString("AlbumName"));
                                    // A track id that appears more than once in the playlist gets
                                    // the same MusicPO on every matching entry. Ids the lookup
                                    // does not return keep no MusicPO.
                                    if (!TextUtils.isEmpty(trackId)) {
                                        for (FmMusicPO fmMusicPO : list) {
                                            if (trackId.equals(fmMusicPO.getTrackId())) {
                                                fmMusicPO.setMusicPO(musicPO);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The user's TomId goes into the map raw, not URL-encoded, and Random adds the current time.
     * Folders are read from the favorite elements under results.
     */
    public List<FmFolder> queryFolder() {
        List<FmFolder> list = null;
        try {
            String url = context.getString(R.string.query_folder);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ascription", LoginBusiness.getTomId());
            paramsMap.put("Random", encode(String.valueOf(System.currentTimeMillis())));
            url = getEncryptUrl(url, null, paramsMap);
            LogUtil.Verbose(TAG, "queryFolder url: " + url);
            Element rootElement = NetWorkTool.getXML(url);

            Element resultElement = (Element) rootElement.getElementsByTagName("results").item(0);
            NodeList items = resultElement.getElementsByTagName("favorite");
            if (items != null && items.getLength() > 0) {
                list = new ArrayList<FmFolder>();
                for (int i = 0; i < items.getLength(); ++i) {
                    Element item = (Element) items.item(i);
                    FmFolder fm = new FmFolder();
                    // createdAt is parsed as a long, and favoriteId and level as ints. All five
                    // tags are required; a failure leaves only the folders parsed before it, or
                    // null if there were none.
                    fm.setCreatedAt(Long.valueOf(item.getElementsByTagName("createdAt").item(0).getFirstChild().getNodeValue()));
                    fm.setFavoriteId(Integer.valueOf(item.getElementsByTagName("favoriteId").item(0).getFirstChild().getNodeValue()));
                    fm.setFavoriteName(item.getElementsByTagName("favoriteName").item(0).getFirstChild().getNodeValue());
                    fm.setFavoriteDesc(item.getElementsByTagName("favoriteDesc").item(0).getFirstChild().getNodeValue());
                    fm.setLevel(Integer.valueOf(item.getElementsByTagName("level").item(0).getFirstChild().getNodeValue()));

                    list.add(fm);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * An empty id string returns null without a request. The ids and the format go in raw, so the
     * signature and the query both carry the comma-separated text as given.
     */
    public List<MusicPO> queryFileList(String ids) {
        List<MusicPO> list = null;
        try {
            if (!TextUtils.isEmpty(ids)) {
                String url = context.getString(R.string.query_track);
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("trackIds", ids);
                paramsMap.put("format", "json");
                url = getEncryptUrl(url, "json", paramsMap);
                LogUtil.Verbose(TAG, "queryResourceInfo url: " + url);
                JSONObject jsonObj = NetWorkTool.getJSON(url);
                if (jsonObj != null) {
                    String msg = jsonObj.getString("msg");
                    LogUtil.Verbose(TAG, "msg: " + msg);
                    if ("OK".equals(msg)) {
                        JSONArray jsonList = (JSONArray) jsonObj.get("tracks");
                        if (jsonList != null && jsonList.length() > 0) {
                            MusicPO musicPO = null;
                            JSONObject listenObj = null;
                            for (int i = 0; i < jsonList.length(); ++i) {
                                musicPO = new MusicPO();
                                listenObj = (JSONObject) jsonList.get(i);
                                musicPO.setAuthorName(listenObj.getString("ArtistNameList"));
                                musicPO.setLrcPath(listenObj.getString("LyricUrl"));
                                musicPO.setIconPath(listenObj.getString("imageUrlSmall"));
                                musicPO.setMusicId(listenObj.getString("TrackID"));
                                musicPO.setMusicName(listenObj.getString("TrackName"));
                                // As in queryRandomListen, each track is registered with
                                // FullMusicInfoList before being added. The list is created
                                // lazily, so a reply with no tracks gives null.
                                FullMusicInfoList.addMusicInfo(context, musicPO);
                                if (list == null) {
                                    list = new ArrayList<MusicPO>();
                                }
                                list.add(musicPO);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the first Track element under results and splits its TrackID text on commas. For
     * example, "a,,b," yields a and b, because empty pieces are skipped here and split already
     * drops trailing ones. No ids, or any missing element, gives null.
     */
    public List<String> queryFileIds(int folderId) {
        List<String> list = null;
        try {
            String url = context.getString(R.string.query_file_list);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ascription", LoginBusiness.getTomId());
            paramsMap.put("folderId", String.valueOf(folderId));
            paramsMap.put("Random", String.valueOf(System.currentTimeMillis()));
            url = getEncryptUrl(url, null, paramsMap);
            LogUtil.Verbose(TAG, "queryFileList url: " + url);
            Element rootElement = NetWorkTool.getXML(url);

            Element resultElement = (Element) rootElement.getElementsByTagName("results").item(0);
            Element fileElement = (Element) resultElement.getElementsByTagName("Track").item(0);
            Element idElement = (Element) fileElement.getElementsByTagName("TrackID").item(0);
            String strIds = idElement.getFirstChild().getNodeValue();
            if (!TextUtils.isEmpty(strIds)) {
                String[] ids = strIds.split(",");
                if (ids != null && ids.length > 0) {
                    String id = null;
                    for (int i = 0; i < ids.length; ++i) {
                        id = ids[i];
                        if (!TextUtils.isEmpty(id)) {
                            if (list == null) {
                                list = new ArrayList<String>();
                            }
                            list.add(id);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * All three values go in raw. Success is only the code attribute S0001 on the message element;
     * any other code, a missing element or a failed request returns false.
     */
    public boolean updateTopOrTread(int type, int fmId) {
        boolean result = false;
        try {
            String url = context.getString(R.string.updateTopOrTread);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("type", String.valueOf(type));
            paramsMap.put("userId", LoginBusiness.getTomId());
            paramsMap.put("fmId", String.valueOf(fmId));
            url = getEncryptUrl(url, null, paramsMap);
            LogUtil.Verbose(TAG, "updateTopOrTread url: " + url);
            Element rootElement = NetWorkTool.getXML(url);
            Element resultElement = (Element) rootElement.getElementsByTagName("message").item(0);
            if (resultElement != null) {
                String msg = resultElement.getAttribute("code");
                if ("S0001".equals(msg)) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same success rule as updateTopOrTread. String.valueOf turns a null fileCode into the text
     * "null", which is then sent and signed.
     */
    public boolean fileTopOrTread(String fileCode, int folderId, int type) {
        boolean result = false;
        try {
            String url = context.getString(R.string.fileTopOrTread);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("type", String.valueOf(type));
            paramsMap.put("fileCode", String.valueOf(fileCode));
            paramsMap.put("folderId", String.valueOf(folderId));
            url = getEncryptUrl(url, null, paramsMap);
            LogUtil.Verbose(TAG, "fileTopOrTread url: " + url);
            Element rootElement = NetWorkTool.getXML(url);
            Element resultElement = (Element) rootElement.getElementsByTagName("message").item(0);
            if (resultElement != null) {
                String msg = resultElement.getAttribute("code");
                if ("S0001".equals(msg)) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ascription and remark go in raw and unchecked. Success needs the S0001 code, as in
     * updateTopOrTread.
     */
    public boolean saveOrUpdateFavorite(String fileCode, String ascription, String remark) {
        boolean result = false;
        try {
            String url = context.getString(R.string.saveOrUpdateFavorite);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("fileCode", String.valueOf(fileCode));
            paramsMap.put("ascription", ascription);
            paramsMap.put("remark", remark);
            url = getEncryptUrl(url, null, paramsMap);
            LogUtil.Verbose(TAG, "saveOrUpdateFavorite url: " + url);
            Element rootElement = NetWorkTool.getXML(url);
            Element resultElement = (Element) rootElement.getElementsByTagName("message").item(0);
            if (resultElement != null) {
                String msg = resultElement.getAttribute("code");
                if ("S0001".equals(msg)) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests the banner config for this method's fixed code and returns the first entry tagged
     * "ad". That entry's value is a JSON string, parsed a second time for image and linkurl. With
     * no reply, getString throws a NullPointerException, which is caught below, so the result is
     * null.
     */
    public BannerInfo getBannerInfo() {
        BannerInfo result = null;
        try {
            String url = context.getString(R.string.getBannerInfo);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("code", encode("ad-android-001"));
            paramsMap.put("format", encode("json"));
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "getBannerInfo url: " + url);
            JSONObject jsonObj = NetWorkTool.getJSON(url);
            String msg = jsonObj.getString("msg");
            if ("OK".equals(msg)) {
                JSONArray jsonArray = jsonObj.getJSONArray("config");
                if (jsonArray != null) {
                    // Entries are scanned in order and the first "ad" entry wins. Later "ad"
                    // entries are ignored, and a config without one returns null.
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        if ("ad".equals(item.getString("tag"))) {
                            JSONObject adObject = new JSONObject(item.getString("value"));
                            result = new BannerInfo();
                            result.setImage(adObject.getString("image"));
                            result.setUrl(adObject.getString("linkurl"));
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same request and parse as getBannerInfo; only the code sent differs.
     */
    public BannerInfo getBannerInfo1() {
        BannerInfo result = null;
        try {
            String url = context.getString(R.string.getBannerInfo);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("code", encode("ad-android-002"));
            paramsMap.put("format", encode("json"));
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "getBannerInfo url: " + url);
            JSONObject jsonObj = NetWorkTool.getJSON(url);
            String msg = jsonObj.getString("msg");
            if ("OK".equals(msg)) {
                JSONArray jsonArray = jsonObj.getJSONArray("config");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        if ("ad".equals(item.getString("tag"))) {
                            JSONObject adObject = new JSONObject(item.getString("value"));
                            result = new BannerInfo();
                            result.setImage(adObject.getString("image"));
                            result.setUrl(adObject.getString("linkurl"));
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same request and parse as getBannerInfo with the code for this slot; the first "ad" entry is
     * returned, or null.
     */
    public BannerInfo getBannerInfo2() {
        BannerInfo result = null;
        try {
            String url = context.getString(R.string.getBannerInfo);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("code", encode("ad-android-playlistVote"));
            paramsMap.put("format", encode("json"));
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "getBannerInfo url: " + url);
            JSONObject jsonObj = NetWorkTool.getJSON(url);
            String msg = jsonObj.getString("msg");
            if ("OK".equals(msg)) {
                JSONArray jsonArray = jsonObj.getJSONArray("config");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        if ("ad".equals(item.getString("tag"))) {
                            JSONObject adObject = new JSONObject(item.getString("value"));
                            result = new BannerInfo();
                            result.setImage(adObject.getString("image"));
                            result.setUrl(adObject.getString("linkurl"));
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same request and parse as getBannerInfo with yet another fixed code. Null results from a
     * missing reply or a missing "ad" entry look the same.
     */
    public BannerInfo getBannerInfo3() {
        BannerInfo result = null;
        try {
            String url = context.getString(R.string.getBannerInfo);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("code", encode("ad-android-playlistBet"));
            paramsMap.put("format", encode("json"));
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "getBannerInfo url: " + url);
            JSONObject jsonObj = NetWorkTool.getJSON(url);
            String msg = jsonObj.getString("msg");
            if ("OK".equals(msg)) {
                JSONArray jsonArray = jsonObj.getJSONArray("config");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        if ("ad".equals(item.getString("tag"))) {
                            JSONObject adObject = new JSONObject(item.getString("value"));
                            result = new BannerInfo();
                            result.setImage(adObject.getString("image"));
                            result.setUrl(adObject.getString("linkurl"));
                            return result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public MessageList getMessageList() {

        // The MessageList is created first and is always returned. Its list and duration are
        // filled only when the reply is read to the end.
        MessageList messageList = new MessageList();
        List<MessageInfo> list = null;
        int duration = 0;
        try {
            String url = context.getString(R.string.get_message_list);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("code", encode("android_sys_message"));
            paramsMap.put("format", encode("json"));
            // Unlike the banner calls, statistics are merged into the map here before signing.
            paramsMap = addStatisticsUrlParams(paramsMap);
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "getMessageList url: " + url);
            JSONObject jsonObj = NetWorkTool.getJSON(url);
            String msg = jsonObj.getString("msg");
            if ("OK".equals(msg)) {
                JSONArray jsonArray = jsonObj.getJSONArray("config");
                if (jsonArray != null) {
                    LogUtil.Verbose(TAG, "jsonObj length(): " + jsonObj.length());
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        // Two tags matter. "message" entries become MessageInfo items, and
                        // "duration" sets the single duration value, with the last one winning if
                        // it repeats. Other tags are ignored.
                        if ("message".equals(item.getString("tag"))) {
                            JSONObject msgObject = new JSONObject(item.getString("value"));
                            if (msgObject != null) {
                                MessageInfo messageInfo = new MessageInfo();
                                try {
                                    // The id is optional: a missing or non-numeric id is logged
                                    // and the message is kept. text and url are required.
                                    messageInfo.setId(msgObject.getInt("id"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                messageInfo.setText(msgObject.getString("text"));
                                messageInfo.setUrl(msgObject.getString("url"));
                                String displayPeriod = msgObject.getString("display_at");
                                if (!TextUtils.isEmpty(displayPeriod)) {
                                    // display_at holds a start and an end separated by "|". split
                                    // takes a regular expression, in which a bare "|" matches the
                                    // empty string at every position, so the bar is first replaced
                                    // by a fixed word and the text is split on that. "A|B" gives
                                    // start A and end B, "A|" gives only a start, and "|B" only an
                                    // end.
                                    displayPeriod = displayPeriod.replace("|", "fuck");
                                    String[] periodParts = displayPeriod.split("fuck");
                                    String start = periodParts.length > 0 ? periodParts[0] : null;
                                    if (!TextUtils.isEmpty(start)) {
                                        // Both ends are converted with getSecondsFromDate, so they
                                        // use the same epoch units that method returns.
                                        messageInfo.setDisplayStart(getSecondsFromDate(start));
                                    }
                                    String end = periodParts.length > 1 ? periodParts[1] : null;
                                    if (!TextUtils.isEmpty(end)) {
                                        messageInfo.setDisplayEnd(getSecondsFromDate(end));
                                    }
                                }
                                // The list is created only when a message is found, so a config
                                // with none leaves the MessageList's list null.
                                if (list == null) {
                                    list = new ArrayList<MessageInfo>();
                                }
                                list.add(messageInfo);
                            }

                        } else if ("duration".equals(item.getString("tag"))) {
                            try {

                                duration = item.getInt("value");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // These setters run only after the whole config has parsed. An exception
                    // anywhere leaves the returned MessageList with neither list nor duration set.
                    messageList.setList(list);
                    messageList.setDuration(duration);
                    return messageList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageList;
    }

    /**
     * Despite the name, the value is Date.getTime, milliseconds since the epoch, parsed with the
     * pattern yyyy-MM-dd HH:mm in the device's default time zone. Null, blank or unparseable text
     * gives 0.
     */
    public static long getSecondsFromDate(String expireDate) {
        long time = 0;
        if (expireDate == null || expireDate.trim().equals("")) {
            return time;
        }
        // parse reads from the start and ignores trailing text, so an input with seconds after the
        // minutes still parses, with the seconds dropped. getVoteInfo's converted timestamps are
        // handled this way.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = format.parse(expireDate);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = 0;
        }
        return time;
    }

    /**
     * Returns the id only when msg is "OK" and state is 1; every other outcome, including no
     * reply, ends at -1. The uid is the TomId from LoginBusiness, and eventCode is a fixed value.
     */
    public int lottery() {
        int result = -1;
        try {
            String url = context.getString(R.string.lottery);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("uid", encode(LoginBusiness.getTomId()));
            paramsMap.put("eventCode", encode("0001"));
            paramsMap.put("time", encode(String.valueOf(System.currentTimeMillis())));
            paramsMap.put("format", encode("json"));
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "lottery url: " + url);
            JSONObject jsonObj = NetWorkTool.getJSON(url);
            LogUtil.Verbose(TAG, "lottery result: " + jsonObj.toString());
            if (jsonObj != null) {
                // get returns the raw value, so the comparison succeeds only when msg is exactly
                // the string "OK".
                if ("OK".equals(jsonObj.get("msg"))) {
                    if (jsonObj.getInt("state") == 1) {
                        result = jsonObj.getInt("id");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the id from lottery and the caller's append text together with the TomId. The result
     * is true only when msg is exactly "OK".
     */
    public boolean receiveLottery(int id, String append) {
        boolean result = false;
        try {
            String url = context.getString(R.string.receiveLottery);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("uid", encode(LoginBusiness.getTomId()));
            paramsMap.put("id", encode(String.valueOf(id)));
            paramsMap.put("append", encode(append));
            paramsMap.put("format", encode("json"));
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "receiveLottery url: " + url);
            JSONObject jsonObj = NetWorkTool.getJSON(url);
            if (jsonObj != null) {

                if ("OK".equals(jsonObj.get("msg"))) {
                    result = true;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fires a statistics ping: an empty map receives only the statistics parameters and is signed
     * without a format. The reply from doGet1 is ignored.
     */
    public void smsshare() {
        String url = context.getString(R.string.SMSshare);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        LogUtil.Verbose(TAG, "SMSshare url: " + url);
        NetWorkTool.doGet1(url);
    }

    /**
     * Same ping as smsshare, against the androidInstall endpoint. Nothing is returned and failures
     * are not reported.
     */
    public void androidInstall() {
        String url = context.getString(R.string.androidInstall);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        LogUtil.Verbose(TAG, "androidInstall url: " + url);
        NetWorkTool.doGet1(url);
    }

    /**
     * Same statistics-only ping as smsshare, against the androidRun endpoint.
     */
    public void androidRun() {
        String url = context.getString(R.string.androidRun);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        LogUtil.Verbose(TAG, "androidRun url: " + url);
        NetWorkTool.doGet1(url);
    }

    /**
     * Same statistics-only ping as smsshare, against the androidMore endpoint; the reply is
     * discarded.
     */
    public void androidMore() {
        String url = context.getString(R.string.androidMore);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        LogUtil.Verbose(TAG, "androidMore url: " + url);
        NetWorkTool.doGet1(url);
    }

    /**
     * Same statistics-only ping as smsshare, against the androidDJ endpoint; the reply is
     * discarded.
     */
    public void androidDJ() {
        String url = context.getString(R.string.androidDJ);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        LogUtil.Verbose(TAG, "androidDJ url: " + url);
        NetWorkTool.doGet1(url);
    }

    /**
     * Same statistics-only ping as smsshare, against the androidMyLib endpoint; the reply is
     * discarded.
     */
    public void androidMyLib() {
        String url = context.getString(R.string.androidMyLib);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        LogUtil.Verbose(TAG, "androidMyLib url: " + url);
        NetWorkTool.doGet1(url);
    }

    /**
     * Same statistics-only ping as smsshare, against the androidFolder endpoint; the reply is
     * discarded.
     */
    public void androidFolder() {
        String url = context.getString(R.string.androidFolder);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap = addStatisticsUrlParams(paramsMap);
        url = getEncryptUrl(url, null, paramsMap);
        LogUtil.Verbose(TAG, "androidFolder url: " + url);
        NetWorkTool.doGet1(url);
    }

    /**
     * Returns an array of three slots that callers read by position: 0 is the VoteInfo, 1 the List
     * of FmMusicPO, and 2 the VoteResultInfo. Each slot is null when its part could not be read,
     * but the array itself is never null.
     */
    public Object[] getVoteInfo(int id) {
        Object[] result = new Object[3];

        VoteInfo voteInfo = null;
        List<FmMusicPO> list = null;
        VoteResultInfo voteResultInfo = null;
        try {
            String url = context.getString(R.string.playListData);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("playListId", encode(String.valueOf(id)));
            paramsMap.put("uid", encode(LoginBusiness.getTomId()));
            paramsMap.put("type", encode("1,2,3"));
            paramsMap.put("format", encode("json"));
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "getVoteInfo url: " + url);
            JSONObject root = NetWorkTool.getJSON(url);

            if (root != null) {
                // The parts are read in the order playList, vote, tracks, and getJSONObject throws
                // when a key is missing. A missing playList therefore skips all three, and every
                // slot stays null.
                JSONObject voteObject = root.getJSONObject("playList");
                if (voteObject != null) {
                    voteInfo = new VoteInfo();
                    voteInfo.setId(voteObject.getInt("playListId"));
                    voteInfo.setName(voteObject.getString("name"));
                    try {
                        // The server's T separator is replaced with a space to fit
                        // getSecondsFromDate's pattern. Each date has its own try, so one bad date
                        // leaves that field at its default and parsing continues.
                        voteInfo.setStartVote(
                                getSecondsFromDate(voteObject
                                        .getString("voteStart").replace(
                                                "T", " ")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        voteInfo.setEndVote(
                                getSecondsFromDate(voteObject.getString(
                                        "voteEnd").replace("T", " ")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // imageBgUrl is required. If it is missing, the VoteInfo is already in place
                    // with its dates, but vote and tracks are skipped.
                    voteInfo.setBg(voteObject.getString("imageBgUrl"));
                }

                JSONObject voteObject1 = root.getJSONObject("vote");
                if (voteObject1 != null) {
                    voteResultInfo = new VoteResultInfo();
                    voteResultInfo.setVoteCount(voteObject1.getInt("voteCount"));
                    voteResultInfo.setVoteSurplusCount(
                            voteObject1.getInt("voteSurplusCount"));
                }

                // Each track entry supplies the playlist id, the track code used as trackId, and
                // topCount as the ding count. The list is built lazily.
                JSONArray tracksArray = root.getJSONArray("tracks");
                if (tracksArray != null && tracksArray.length() > 0) {
                    JSONObject trackObject = null;
                    FmMusicPO fm = null;
                    for (int i = 0; i < tracksArray.length(); ++i) {
                        trackObject = tracksArray.getJSONObject(i);
                        if (trackObject != null) {
                            fm = new FmMusicPO();
                            fm.setFmId(trackObject.getInt("playListId"));
                            fm.setTrackId(trackObject.getString("trackCode"));
                            fm.setDing(trackObject.getInt("topCount"));
                            if (list == null) {
                                list = new ArrayList<FmMusicPO>();
                            }
                            list.add(fm);
                        }
                    }

                    StringBuilder trackIds = new StringBuilder();
                    for (FmMusicPO item : list) {
                        trackIds.append(item.getTrackId()).append(",");
                    }
                    if (trackIds.length() > 0) {
                        trackIds = trackIds.deleteCharAt(trackIds.length() - 1);
                    }

                    // The second request mirrors queryFmPlaylist: the joined codes are looked up
                    // in one batch, and each MusicPO is attached to every entry with the same
                    // track id.
                    if (!TextUtils.isEmpty(trackIds)) {
                        url = context.getString(R.string.query_track);
                        Map<String, String> paramsMap1 = new HashMap<String, String>();
                        paramsMap1.put("trackIds", encode(trackIds.toString()));
                        paramsMap1.put("format", encode("json"));
                        url = getEncryptUrl(url, "json", paramsMap1);
                        LogUtil.Verbose(TAG,
                                "queryResourceInfo url: " + url);
                        JSONObject jsonObj = NetWorkTool.getJSON(url);
                        if (jsonObj != null) {
                            String msg = jsonObj.getString("msg");
                            LogUtil.Verbose(TAG, "msg: " + msg);
                            if ("OK".equals(msg)) {
                                JSONArray jsonList = (JSONArray) jsonObj
                                        .get("tracks");
                                if (jsonList != null && jsonList.length() > 0) {
                                    MusicPO musicPO = null;
                                    JSONObject listenObj = null;
                                    String trackId = null;
                                    for (int i = 0; i < jsonList.length(); ++i) {
                                        musicPO = new MusicPO();
                                        listenObj = (JSONObject) jsonList.get(
                                                i);
                                        trackId = listenObj
                                                .getString("TrackID");
                                        musicPO.setAuthorName(listenObj
                                                .getString("ArtistNameList"));
                                        musicPO.setLrcPath(
                                                listenObj.getString("LyricUrl"));
                                        musicPO.setIconPath(listenObj
                                                .getString("imageUrlSmall"));
                                        musicPO.setMusicId(
                                                listenObj.getString("TrackID"));
                                        musicPO.setMusicName(listenObj
                                                .getString("TrackName"));
                                        musicPO.setAlbumName(listenObj
                                                .getString("AlbumName"));
                                        if (!TextUtils.isEmpty(trackId)) {
                                            for (FmMusicPO fmMusicPO : list) {
                                                if (trackId.equals(fmMusicPO
                                                        .getTrackId())) {
                                                    fmMusicPO.setMusicPO(
                                                            musicPO);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The slots are filled after the catch, so whatever parsed before a failure is still
        // returned.
        result[0] = voteInfo;
        result[1] = list;
        result[2] = voteResultInfo;
        return result;
    }

    /**
     * 
     * @param playListId
     * @param trackCode
     * @return
     */
    public VoteResultInfo vote(int playListId, String trackCode) {
        // type 1 and from "mobile" are fixed, and the TomId identifies the voter. The result is
        // assigned before its fields are read, so a reply missing voteNum returns a VoteResultInfo
        // with its counts set but voteNum at its default.
        VoteResultInfo voteResultInfo = null;
        try {
            String url = context.getString(R.string.vote);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("playListId", encode(String.valueOf(playListId)));
            paramsMap.put("trackCode", encode(trackCode));
            paramsMap.put("uid", encode(LoginBusiness.getTomId()));
            paramsMap.put("type", encode(String.valueOf(1)));
            paramsMap.put("from", encode("mobile"));
            paramsMap.put("format", encode("json"));
            url = getEncryptUrl(url, "json", paramsMap);
            LogUtil.Verbose(TAG, "vote url: " + url);
            JSONObject root = NetWorkTool.getJSON(url);

            if (root != null) {
                JSONObject voteObject = root.getJSONObject("vote");
                if (voteObject != null) {
                    voteResultInfo = new VoteResultInfo();
                    voteResultInfo.setVoteCount(voteObject.getInt("voteCount"));
                    voteResultInfo.setVoteSurplusCount(
                            voteObject.getInt("voteSurplusCount"));
                    voteResultInfo.setVoteNum(voteObject.getInt("voteNum"));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return voteResultInfo;
    }

    /**
     * URL-encodes as UTF-8 form data, so "a b&c" becomes a+b%26c. If encoding throws, the input is
     * returned as it was, so a null input comes back null.
     */
    private String encode(String string) {
        String s;
        try {
            s = URLEncoder.encode(string, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            s = string;
        }

        return s;
    }

    /**
     * Writes the same statistics as appendStatisticsUrlParams into a parameter map, already
     * URL-encoded, so getEncryptUrl signs the encoded forms. The map passed in is changed and
     * returned, and any existing key with one of these names, r included, is overwritten.
     */
    private Map addStatisticsUrlParams(Map paramsMap) {
        try {
            paramsMap.put("mobile_channel",
                    URLEncoder.encode("lsj051", "UTF-8"));
            if (!TextUtils.isEmpty(MainApplication.getVersion())
                    && !"null".equals(MainApplication.getVersion())) {
                paramsMap.put("mobile_version", URLEncoder.encode(MainApplication.getVersion(), "UTF-8"));
            }

            if (!TextUtils.isEmpty(MainApplication.getUa())
                    && !"null".equals(MainApplication.getUa())) {
                paramsMap.put("mobile_ua", URLEncoder.encode(
                        MainApplication.getUa(), "UTF-8"));
            }

            if (!TextUtils.isEmpty(MainApplication.getImsi())
                    && !"null".equals(MainApplication.getImsi())) {
                paramsMap.put("mobile_imsi",
                        URLEncoder.encode(MainApplication.getImsi(), "UTF-8"));
            }
            if (!TextUtils.isEmpty(MainApplication.getPhone())
                    && !"null".equals(MainApplication.getPhone())) {
                paramsMap.put("mobile_phone",
                        URLEncoder.encode(MainApplication.getPhone(), "UTF-8"));
            }

            if (!TextUtils.isEmpty(MainApplication.getProvince())
                    && !"null".equals(MainApplication.getProvince())) {
                paramsMap.put("mobile_province", URLEncoder.encode(MainApplication.getProvince(), "UTF-8"));
            } else {
                // Default province text used when none is known; it is percent-encoded as UTF-8
                // like every other value here.
                paramsMap.put("mobile_province", URLEncoder.encode("中国", "UTF-8"));
            }
            paramsMap.put("mobile_firm",
                    URLEncoder.encode("TOM", "UTF-8"));
            paramsMap.put("mobile_system",
                    URLEncoder.encode("Android", "UTF-8"));
            paramsMap.put("r", URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paramsMap;
    }

    /**
     * Signs and assembles a URL. The sorted entries, except api_key, are concatenated as key then
     * value after API_SECRET and hashed with GetMd5Sum. The query lists them as key=value&,
     * leaving out format, then appends api_key, the format argument when it is non-empty, and
     * api_sig. For r=5, uid=7 and no format, the hash input is API_SECRET followed by r5uid7, and
     * the URL is url?r=5&uid=7&api_key=API_KEY&api_sig=hash.
     */
    public static String getEncryptUrl(String url, String format, Map paramsMap) {

        StringBuilder sb = new StringBuilder();
        StringBuilder sbParams = new StringBuilder();
        sb.append(Interactive.API_SECRET);
        if (paramsMap != null) {
            Map sortMaps = sort(paramsMap);
            Set set = sortMaps.entrySet();
            Iterator it = set.iterator();
            Map.Entry entry;
            while (it.hasNext()) {
                entry = (Map.Entry) it.next();
                // An api_key entry in the map is skipped in both the hash and the query, because
                // the real key is always appended afterwards.
                if (!entry.getKey().toString().equals("api_key")) {
                    sb.append(entry.getKey());
                    sb.append(entry.getValue());
                    // format counts toward the hash but is never copied into the query. A caller
                    // that puts format in the map must also pass it as the argument for the URL to
                    // carry it.
                    if (!entry.getKey().toString().equals("format")) {
                        sbParams.append(entry.getKey());
                        sbParams.append("=");
                        sbParams.append(entry.getValue());
                        sbParams.append("&");
                    }
                }

            }
        }

        String sig = null;
        // The hash covers only API_SECRET and the map's pairs. The api_key and the format argument
        // appended afterwards are not part of it.
        sig = GetMd5Sum(sb.toString());
        // The query is joined to url with '?' unconditionally, so url must not already contain
        // one. With an empty map the result is url?api_key= followed by the key and api_sig.
        return TextUtils.isEmpty(format) ? new StringBuilder(String.valueOf(url)).append("?")
                .append(sbParams).append("api_key=").append(API_KEY)
                .append("&api_sig=").append(sig).toString() : new StringBuilder(
                String.valueOf(url)).append("?").append(sbParams).append("api_key=")
                .append(API_KEY).append("&format=").append(format)
                .append("&api_sig=").append(sig).toString();
    }

    /**
     * Hex MD5 of the text's bytes in the platform default charset, two lowercase digits per byte,
     * so the result is 32 characters. Null gives the empty string, and an exception returns
     * whatever was built before it.
     */
    public static String GetMd5Sum(String text) {

        if (text == null) {
            return "";
        }

        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] digest = md.digest();

            // Bytes below 0x10 get a leading zero, so 0x0a becomes 0a instead of a and every byte
            // stays exactly two digits wide.
            for (int i = 0; i < digest.length; ++i)
                if ((digest[i] & 0XFF) < 0x10) {
                    hexString.append("0"
                            + Integer.toHexString(0xFF & digest[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & digest[i]));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexString.toString();

    }

    /**
     * Copies the map into a TreeMap ordered by String.compareTo, which compares UTF-16 code units,
     * so capitals sort first: fmId, userId and Random come out as Random, fmId, userId. Keys and
     * values are cast to String, so any other type throws ClassCastException. Null values pass,
     * and the input map is left unchanged.
     */
    public static Map sort(Map map) {
        Map<Object, Object> mapVK = new TreeMap<Object, Object>(
                new Comparator<Object>() {

                    @Override
                    public int compare(Object obj1, Object obj2) {
                        String v1 = (String) obj1;
                        String v2 = (String) obj2;
                        int s = v1.compareTo(v2);
                        return s;
                    }
                });
        Set col = map.keySet(); // 得到所有的key
        Iterator iter = col.iterator(); // 以迭代的方法得到所有的key
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = (String) map.get(key);
            mapVK.put(key, value);
        }
        return mapVK;
    }

    // /********************* 广告 定义栏 ********************/

    public ADsInfo getADsInfo(String pid) {
        // Unsigned, with no statistics. The reply is wrapped in mwad, the pid and an opening
        // parenthesis; that prefix is removed and the last character dropped, so for pid 9 the
        // reply mwad9({...}) becomes {...}. The final character is removed unconditionally, so the
        // body must end exactly with the closing parenthesis for the JSON to parse.
        ADsInfo aDsInfo = null;

        try {
            String url = context.getString(R.string.getADsInfo);
            url = setURLParams(url, "pid", pid);
            LogUtil.Verbose(TAG, "getADsInfo url: " + url);
            String jsonString = NetWorkTool.doGet(url);
            if (!TextUtils.isEmpty(jsonString)) {
                jsonString = jsonString.replace(
                        new StringBuilder("mwad").append(pid).append("(")
                                .toString(), "");
                jsonString = jsonString.substring(0, jsonString.length() - 1);
                JSONObject jsonObj = new JSONObject(jsonString);
                if (jsonObj != null) {
                    // The header fields are set before project is read, so a reply without project
                    // returns an ADsInfo with no list rather than null.
                    aDsInfo = new ADsInfo();
                    aDsInfo.setpId(jsonObj.getString("pID"));
                    aDsInfo.setType(jsonObj.getInt("type"));
                    aDsInfo.setInterval(jsonObj.getInt("interval"));
                    aDsInfo.setDelay(jsonObj.getInt("delay"));
                    JSONArray jsonArray = jsonObj.getJSONArray("project");
                    if (jsonArray != null) {
                        List<ADInfo> list = new ArrayList<ADInfo>();
                        JSONObject item;
                        ADInfo adInfo;
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            item = jsonArray.getJSONObject(i);
                            if (item != null) {
                                adInfo = new ADInfo();
                                adInfo.setAdID(item.getString("adID"));
                                adInfo.setText(item.getString("text"));
                                adInfo.setCreative(item.getString("creative"));
                                adInfo.setCreative2(item.getString("creative2"));
                                adInfo.setUrl(item.getString("url"));
                                list.add(adInfo);
                            }
                        }
                        aDsInfo.setList(list);
                        return aDsInfo;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aDsInfo;
    }

    /**
     * Fire-and-forget share report: code and remark are fixed values, key, quantity and uid are
     * encoded unchecked, and the reply from doGet1 is ignored.
     */
    public void voteShare(String key, int quantity, String uid) {
        String url = context.getString(R.string.voteShare);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("code", encode("plshare-android"));
        paramsMap.put("key", encode(key));
        paramsMap.put("quantity", encode(String.valueOf(quantity)));
        paramsMap.put("uid", encode(uid));
        paramsMap.put("remark", encode("nothing"));
        paramsMap.put("format", encode("json"));
        url = getEncryptUrl(url, "json", paramsMap);
        LogUtil.Verbose(TAG, "voteShare url: " + url);
        NetWorkTool.doGet1(url);
    }
}
