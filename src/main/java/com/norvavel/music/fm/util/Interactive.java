package com.norvavel.music.fm.util;

import android.content.Context;
import android.text.TextUtils;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.CacheConfigManager;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.ADInfo;
import com.norvavel.music.fm.po.ADsInfo;
import com.norvavel.music.fm.po.APIResult;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.po.ArtistAlbumInfo;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.CacheConfigPO;
import com.norvavel.music.fm.po.ChildItem;
import com.norvavel.music.fm.po.ConfigItem;
import com.norvavel.music.fm.po.FansClubActivityInfo;
import com.norvavel.music.fm.po.FansClubDynamicActivity;
import com.norvavel.music.fm.po.FansClubDynamicNewMember;
import com.norvavel.music.fm.po.FansClubDynamicNotice;
import com.norvavel.music.fm.po.FansClubDynamicRoute;
import com.norvavel.music.fm.po.FansClubDynamicUserInfo;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.po.FansClubNoticeInfo;
import com.norvavel.music.fm.po.FansClubRouteInfo;
import com.norvavel.music.fm.po.FansDynamicInfo;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.po.KeyWords;
import com.norvavel.music.fm.po.MsgInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.MySuperList;
import com.norvavel.music.fm.po.NewSinglesPO;
import com.norvavel.music.fm.po.NewsInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.RemarkInfo;
import com.norvavel.music.fm.po.SearchFm;
import com.norvavel.music.fm.po.ShareInfo;
import com.norvavel.music.fm.po.ShareLike;
import com.norvavel.music.fm.po.ShareMusicDetail;
import com.norvavel.music.fm.po.ShareMusicPersonal;
import com.norvavel.music.fm.po.ShareMusicPo;
import com.norvavel.music.fm.po.ShortMsgInfo;
import com.norvavel.music.fm.po.SinglesResultInfo;
import com.norvavel.music.fm.po.TFansNum;
import com.norvavel.music.fm.po.TopicInfo;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.po.UserPoint;
import com.norvavel.music.fm.po.UserPointList;
import com.norvavel.music.fm.po.VoteInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据交互类：音乐服务器的客户端。接口地址取自字符串资源，参数用 setURLParams 拼接。
 * 与旧版同名的接口沿用旧版的参数和 JSON（"msg":"ok"、"state"、"login"），其余接口回
 * {"code":200,"msg":"success","data":...}，绑定接口回 APIResult {rspCode,msg,content}。
 * 多在工作线程调用。
 */
public final class Interactive {

	private Context context = null;

	public Interactive(Context context) {
		this.context = context;
	}

	public static String setURLParams(String url, String name, Object val) {
		try {
			String value = URLEncoder.encode(val.toString(), "UTF-8");
			url += (url.indexOf('?') == -1) ? '?' : '&';
			url += name + "=" + value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/** data of a {"code":200,...} reply, or null */
	private static JSONObject getData(JSONObject json) {
		if (json != null && json.optInt("code") == 200) {
			return json.optJSONObject("data");
		}
		return null;
	}

	private static Date parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/******************** 账号 ********************/

	/**
	 * 登录
	 * @return UserInfo(clineKey, userId)，失败为 null
	 */
	public UserInfo login(String userName, String password) {
		String url = context.getString(R.string.login_by_name_url);
		url = setURLParams(url, "username", userName);
		url = setURLParams(url, "password", password);
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		try {
			if (jsonObj != null && "ok".equals(jsonObj.getString("msg"))) {
				UserInfo userInfo = new UserInfo();
				userInfo.setClineKey(jsonObj.getString("clientKey"));
				userInfo.setUserId(jsonObj.getInt("uid"));
				return userInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 通过用户Id获取TomId */
	public String queryTomId(String userId, String userName) {
		String url = context.getString(R.string.query_tomid_by_userid);
		url = setURLParams(url, "uid", userId);
		url = setURLParams(url, "uname", userName);
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		try {
			if (jsonObj != null && "ok".equals(jsonObj.getString("msg").toLowerCase())) {
				return jsonObj.getJSONObject("userbind").getString("uid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 查询用户详细信息，填入 userInfo */
	public void queryUserInfo(UserInfo userInfo) {
		String url = context.getString(R.string.user_info_url);
		url = setURLParams(url, "uid", userInfo.getUserId());
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		try {
			if (jsonObj != null && !jsonObj.isNull("userInfo")) {
				JSONObject userObj = jsonObj.getJSONObject("userInfo");
				userInfo.setUserNickName(userObj.getString("nickName"));
				userInfo.setUserIconUrl(userObj.getString("userIconPath"));
				userInfo.setBirthday(userObj.getString("birthday"));
				userInfo.setBirthTime(userObj.getLong("birthTime"));
				userInfo.setMobile(userObj.getString("phoneNo"));
				userInfo.setAge(userObj.getInt("age"));
				userInfo.setSignature(userObj.getString("signature"));
				userInfo.setDesc(userObj.getString("desc"));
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
				userInfo.setLiveCityId(userObj.getInt("liveCityId"));
				userInfo.setEmail(userObj.getString("email"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设备登录：本机绑定的账号，或本机自己的账号（首次使用时建立）
	 * @return UserInfo，失败为 null
	 */
	public UserInfo comfirmLogin(String deviceId, String defaultUserName, String oldDeviceId) {
		String url = context.getString(R.string.comfirm_login);
		url = setURLParams(url, "deviceId", deviceId);
		url = setURLParams(url, "userName", defaultUserName);
		url = setURLParams(url, "oldDeviceId", oldDeviceId);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				UserInfo userInfo = new UserInfo();
				userInfo.setUserId(data.getInt("userId"));
				userInfo.setUserName(data.getString("userName"));
				userInfo.setUserNickName(data.getString("userNickName"));
				userInfo.setUserIconUrl(data.getString("userIconUrl"));
				userInfo.setTomId(data.getString("tomId"));
				userInfo.setEmail(data.getString("email"));
				userInfo.setSex(data.getString("sex"));
				userInfo.setBirthday(data.getString("birthday"));
				userInfo.setProvince(data.getString("province"));
				userInfo.setCity(data.getString("city"));
				userInfo.setSignature(data.getString("signature"));
				userInfo.setDesc(data.getString("desc"));
				userInfo.setMobile(data.getString("mobile"));
				return userInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 注册
	 * @return 1注册成功，2账号存在，3昵称存在，4账号和昵称都存在，0失败
	 */
	public int register(String userCode, String nickName, String password) {
		String url = context.getString(R.string.register);
		url = setURLParams(url, "userCode", userCode);
		url = setURLParams(url, "username", nickName);
		url = setURLParams(url, "password", password);
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		try {
			if (jsonObj != null) {
				String state = jsonObj.getString("state");
				if ("1".equals(state)) {
					return 1;
				} else if ("11".equals(state)) {
					return 2;
				} else if ("12".equals(state)) {
					return 3;
				} else if ("13".equals(state)) {
					return 4;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 判断 clientKey 是否仍登录 */
	public boolean validLogin(String clientKey) {
		String url = context.getString(R.string.valid_login);
		url = setURLParams(url, "clientKey", clientKey);
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		return jsonObj != null && "true".equals(jsonObj.optString("login"));
	}

	/**
	 * 修改当前登录用户的密码
	 * @return "ok"成功，否则为提示信息；无回应为 null
	 */
	public String modifyPassword(String newPassword, String oldPassword) {
		String url = context.getString(R.string.modify_password);
		if (LoginBusiness.getUserInfo() != null) {
			url = setURLParams(url, "clientKey", LoginBusiness.getUserInfo().getClineKey());
		}
		url = setURLParams(url, "password", newPassword);
		url = setURLParams(url, "oldPassword", oldPassword);
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		return jsonObj == null ? null : jsonObj.optString("msg", null);
	}

	/**
	 * 修改昵称
	 * @return "200"成功，"125"昵称已被使用；无回应为 null
	 */
	public String UpdateNickName(String tomId, String nickName) {
		String url = context.getString(R.string.nickName);
		url = setURLParams(url, "uid", tomId);
		url = setURLParams(url, "nickName", nickName);
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		return jsonObj == null ? null : jsonObj.optString("code", null);
	}

	/**
	 * 上传头像：url 已带参数，localJpgPath 为本地图片
	 * @return 新头像地址，失败为 null
	 */
	public String UploadUsrHeadImgNew(String url, String localJpgPath) throws IOException {
		String boundary = UUID.randomUUID().toString();
		File file = new File(localJpgPath);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes());
		InputStream in = new FileInputStream(file);
		byte[] buff = new byte[4096];
		int count;
		while ((count = in.read(buff)) != -1) {
			out.write(buff, 0, count);
		}
		in.close();
		out.write(("\r\n--" + boundary + "--\r\n").getBytes());
		out.close();
		StringBuilder sb = new StringBuilder();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			int ch;
			while ((ch = reader.read()) != -1) {
				sb.append((char) ch);
			}
			reader.close();
		}
		conn.disconnect();
		try {
			JSONObject data = getData(new JSONObject(sb.toString()));
			return data == null ? null : data.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 扫码绑定：firstBind 为 false 时改绑 */
	public APIResult<Object> bindInfo(String key, boolean firstBind) {
		String url = context.getString(R.string.bind_info);
		url = setURLParams(url, "key", key);
		url = setURLParams(url, "deviceId", MainApplication.getDeviceID());
		url = setURLParams(url, "firstBind", firstBind);
		return getAPIResult(url);
	}

	/** 解除绑定 */
	public APIResult<Object> cancelBind(String key) {
		String url = context.getString(R.string.cancel_binding);
		url = setURLParams(url, "key", key);
		url = setURLParams(url, "deviceId", MainApplication.getDeviceID());
		return getAPIResult(url);
	}

	/** content: JSON 文本，或对象时为 Map<String, String> */
	private APIResult<Object> getAPIResult(String url) {
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		try {
			if (jsonObj != null) {
				APIResult<Object> result = new APIResult<Object>();
				result.setRspCode(jsonObj.getInt("rspCode"));
				result.setMsg(jsonObj.getString("msg"));
				JSONObject obj = jsonObj.optJSONObject("content");
				if (obj != null) {
					Map<String, String> content = new HashMap<String, String>();
					for (Iterator<String> it = obj.keys(); it.hasNext();) {
						String name = it.next();
						content.put(name, obj.getString(name));
					}
					result.setContent(content);
				} else {
					result.setContent(jsonObj.getString("content"));
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/******************** 分享、积分 ********************/

	/**
	 * 上报一次分享
	 * @param channel fc(朋友圈)、qq、weixin
	 * @param target MusicPO(track)、Fm(folder)、ShareInfo(activity)、ArtistInfo(photo)
	 */
	public boolean ShareMusic(String channel, Object target, String targetType) {
		String key = "", title = "", author = "", icon = "";
		if (target instanceof MusicPO) {
			MusicPO po = (MusicPO) target;
			key = po.getMusicId();
			title = po.getMusicName();
			author = po.getAuthorName();
			icon = po.getImageUrlSmall();
		} else if (target instanceof Fm) {
			Fm fm = (Fm) target;
			key = String.valueOf(fm.getId());
			title = fm.getName();
			icon = fm.getImageUrl();
		} else if (target instanceof ShareInfo) {
			ShareInfo info = (ShareInfo) target;
			key = info.getActivityId();
			title = info.getTitle();
			icon = info.getImgUrl();
		} else if (target instanceof ArtistInfo) {
			ArtistInfo info = (ArtistInfo) target;
			key = info.getArtistID();
			title = info.getArtistName();
			icon = info.getSmallUrl();
		}
		String url = context.getString(R.string.share_statistics);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		url = setURLParams(url, "schannel", channel);
		url = setURLParams(url, "targetType", targetType);
		url = setURLParams(url, "targetKey", key);
		url = setURLParams(url, "title", title);
		url = setURLParams(url, "author", author);
		url = setURLParams(url, "icon", icon);
		return getData(NetWorkTool.getJSON(url)) != null;
	}

	/** getShareMusics 请求的地址（也是它的缓存键），不联网 */
	public String getShareMusicsUrl(int start, int size) {
		String url = context.getString(R.string.get_fans_share);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		url = setURLParams(url, "start", start);
		return setURLParams(url, "size", size);
	}

	/** 我的分享及其反馈，start 从 1 起 */
	public Page<ShareMusicPo> getShareMusics(int start, int size) {
		NetWorkTool netWorkTool = new NetWorkTool();
		// 缓存中的新赞、新动态数清零，只提示一次
		netWorkTool.setmParseResult(NetWorkTool.ParserResult.PARSER_SHARE_FRIENDS);
		JSONObject data = getData(netWorkTool.getJsonInDB(getShareMusicsUrl(start, size),
				CacheConfigManager.getCacheConfigManager().getCacheConfigPO().getTimeShareNew()));
		try {
			if (data != null) {
				List<ShareMusicPo> list = new ArrayList<ShareMusicPo>();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					ShareMusicPo po = new ShareMusicPo();
					po.setMusicId(obj.getString("musicId"));
					po.setMusicName(obj.getString("musicName"));
					po.setAuthorName(obj.getString("authorName"));
					po.setTartgetKey(obj.getString("targetKey"));
					po.setTargetType(obj.getString("targetType"));
					po.setSchannel(obj.getString("schannel"));
					po.setIcon(obj.getString("icon"));
					po.setCreateTime(parseDate(obj.getString("createTime")));
					po.setShareCount(obj.getInt("shareCount"));
					po.setFenbNumber(obj.getInt("fenbNumber"));
					po.setUv(obj.getInt("uv"));
					po.setPv(obj.getInt("pv"));
					po.setPf(obj.getInt("pf"));
					po.setLikeCount(obj.getInt("likeCount"));
					po.setDetailCount(obj.getInt("detailCount"));
					po.setLikeUpdateNum(obj.getInt("likeUpdateNum"));
					po.setTrendsUpdateNum(obj.getInt("trendsUpdateNum"));
					List<ShareLike> likes = new ArrayList<ShareLike>();
					JSONArray likeArray = obj.getJSONArray("likes");
					for (int j = 0; j < likeArray.length(); j++) {
						ShareLike like = new ShareLike();
						like.setVisitorName(likeArray.getJSONObject(j).getString("visitorName"));
						like.setVisitorIcon(likeArray.getJSONObject(j).getString("visitorIcon"));
						likes.add(like);
					}
					po.setLikes(likes);
					po.setDetails(getShareDetails(obj.getJSONArray("details")));
					list.add(po);
				}
				Page<ShareMusicPo> page = new Page<ShareMusicPo>();
				page.setPno(start);
				page.setNum(size);
				page.setTotalCount(data.getInt("totalCount"));
				page.setList(list);
				return page;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static List<ShareMusicDetail> getShareDetails(JSONArray array) throws JSONException {
		List<ShareMusicDetail> list = new ArrayList<ShareMusicDetail>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ShareMusicDetail detail = new ShareMusicDetail();
			detail.setType(obj.getString("type"));
			detail.setVisitorName(obj.getString("visitorName"));
			detail.setVisitorIcon(obj.getString("visitorIcon"));
			detail.setShareDate(parseDate(obj.getString("shareDate")));
			detail.setRemark(obj.getString("remark"));
			detail.setUv(obj.getInt("uv"));
			detail.setPv(obj.getInt("pv"));
			list.add(detail);
		}
		return list;
	}

	/** 一条分享的更多反馈，不为 null */
	public List<ShareMusicDetail> getMoreShareDetail(String targetKey, String targetType, int start, int size,
			String schannel) {
		String url = context.getString(R.string.get_share_feedback_detail);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		url = setURLParams(url, "targetKey", targetKey);
		url = setURLParams(url, "targetType", targetType);
		url = setURLParams(url, "schannel", schannel);
		url = setURLParams(url, "start", start);
		url = setURLParams(url, "size", size);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url,
				CacheConfigManager.getCacheConfigManager().getCacheConfigPO().getTimeShareDetail()));
		try {
			if (data != null) {
				return getShareDetails(data.getJSONArray("list"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<ShareMusicDetail>();
	}

	/** 分享的新反馈数，clear 为 true 时随后清零 */
	public int getNewNumForShareFriend(boolean clear) {
		String url = context.getString(R.string.get_new_share_friends);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		url = setURLParams(url, "clear", clear);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		return data == null ? 0 : data.optInt("resultData");
	}

	/** name: "歌名$歌手" */
	public ShareMusicPersonal getShareMusicPersonal(String name) {
		String url = context.getString(R.string.share_music_personal);
		url = setURLParams(url, "name", name);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				List<String> list = new ArrayList<String>();
				JSONArray array = data.getJSONArray("personalList");
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
				ShareMusicPersonal personal = new ShareMusicPersonal();
				personal.setPersonalList(list);
				return personal;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 当前用户的积分（分贝） */
	public UserPointList getUserPoint() {
		String url = context.getString(R.string.get_user_point);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				JSONObject obj = data.getJSONObject("userPointList");
				UserPoint point = new UserPoint();
				point.setTomOnlyid(obj.getString("tomOnlyid"));
				point.setTotalPoint(obj.getInt("totalPoint"));
				point.setAvailablePoint(obj.getInt("availablePoint"));
				UserPointList points = new UserPointList();
				points.setTotalNum(data.getInt("totalNum"));
				points.setUserPointList(point);
				return points;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/******************** 配置、广告、游戏 ********************/

	/** 排行、新歌、用户配置的最后更新时间 */
	public NewsInfo getNews() {
		JSONObject data = getData(NetWorkTool.getJSON(context.getString(R.string.get_news)));
		if (data == null) {
			return null;
		}
		NewsInfo news = new NewsInfo();
		news.setRanging(parseDate(data.optString("ranging")));
		news.setNewtrack(parseDate(data.optString("newtrack")));
		news.setUserConfig(parseDate(data.optString("userConfig")));
		return news;
	}

	/** 各缓存的有效时间（分钟），键为 CacheConfigPO 的字段名 */
	public CacheConfigPO getCacheConfig() {
		JSONObject data = getData(NetWorkTool.getJSON(context.getString(R.string.getCacheConfig)));
		if (data == null) {
			return null;
		}
		CacheConfigPO po = new CacheConfigPO();
		try {
			for (Method method : CacheConfigPO.class.getMethods()) {
				String name = "t" + method.getName().substring(4);
				if (method.getName().startsWith("setTime") && data.has(name)) {
					method.invoke(po, data.getLong(name));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return po;
	}

	/** 广告，回复为 JSONP：mwad<pid>(...) */
	public ADsInfo getADsInfo(String pid) {
		ADsInfo aDsInfo = null;
		try {
			String url = setURLParams(context.getString(R.string.getADsInfo), "pid", pid);
			String jsonString = new NetWorkTool().doGetWithCacheInDB(url,
					CacheConfigManager.getCacheConfigManager().getCacheConfigPO().getTimeADSInfo());
			if (!TextUtils.isEmpty(jsonString)) {
				jsonString = jsonString.replace("mwad" + pid + "(", "");
				jsonString = jsonString.substring(0, jsonString.length() - 1);
				JSONObject jsonObj = new JSONObject(jsonString);
				aDsInfo = new ADsInfo();
				aDsInfo.setpId(jsonObj.getString("pID"));
				aDsInfo.setType(jsonObj.getInt("type"));
				aDsInfo.setInterval(jsonObj.getInt("interval"));
				aDsInfo.setDelay(jsonObj.getInt("delay"));
				JSONArray jsonArray = jsonObj.getJSONArray("project");
				List<ADInfo> list = new ArrayList<ADInfo>();
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject item = jsonArray.getJSONObject(i);
					ADInfo adInfo = new ADInfo();
					adInfo.setAdID(item.getString("adID"));
					adInfo.setText(item.getString("text"));
					adInfo.setCreative(item.getString("creative"));
					adInfo.setCreative2(item.getString("creative2"));
					adInfo.setUrl(item.getString("url"));
					list.add(adInfo);
				}
				aDsInfo.setList(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aDsInfo;
	}

	/** 游戏的应用列表，gameId 为空时全部 */
	public List<AppInfo> getGameAppList(String gameId) {
		String url = setURLParams(context.getString(R.string.getAppList), "gameId", gameId);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				List<AppInfo> list = new ArrayList<AppInfo>();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					AppInfo info = new AppInfo();
					info.SetProductId(obj.getString("productId"));
					info.setPackageName(obj.getString("packageName"));
					info.setVersionCode(obj.getInt("versionCode"));
					info.setVersionName(obj.getString("versionName"));
					info.SetTitle(obj.getString("title"));
					info.SetFileSize(obj.getLong("fileSize"));
					info.SetFileUrl(obj.getString("fileUrl"));
					info.SetIconUrl(obj.getString("iconUrl"));
					info.SetPrice(obj.getString("price"));
					info.SetDownCount(obj.getString("downCount"));
					list.add(info);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 记一次应用下载 */
	public void GameDownloadApp(AppInfo info) {
		String url = context.getString(R.string.getAppList);
		url = setURLParams(url, "action", "download");
		url = setURLParams(url, "appId", info.GetProductId());
		NetWorkTool.getJSON(url);
	}

	/******************** 歌曲、榜单、选集、搜索、收藏、播放 ********************/

	/** queryFmPlaylistNew(Fm, pno) 每页的歌曲数 */
	private static final int PLAYLIST_PAGE_SIZE = 20;

	/** 服务器的歌曲：榜单、搜索、收藏等列表共用 */
	private static MusicPO parseMusic(JSONObject obj) throws JSONException {
		MusicPO po = new MusicPO();
		po.setMusicId(obj.getString("musicId"));
		po.setMusicName(obj.getString("musicName"));
		po.setAuthorName(obj.getString("authorName"));
		po.setAlbumName(obj.getString("albumName"));
		po.setImageUrlSmall(obj.getString("imageUrlSmall"));
		po.setImageUrlBig(obj.getString("imageUrlBig"));
		po.setPlayCount(obj.getInt("playCount"));
		po.setReleaseDate(obj.getString("releaseDate"));
		po.setUpdateDate(obj.getString("updateDate"));
		po.setLrcPath(obj.getString("lrcPath"));
		po.setFmId(obj.getInt("fmId"));
		po.setFmName(obj.getString("fmName"));
		po.setFmIdList(getStrings(obj.getJSONArray("fmIdList")));
		po.setState(MusicPO.STATE_NET);
		return po;
	}

	private static List<MusicPO> parseMusics(JSONArray array) throws JSONException {
		List<MusicPO> list = new ArrayList<MusicPO>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseMusic(array.getJSONObject(i)));
		}
		return list;
	}

	/** 榜单或选集 */
	private static Fm parseFm(JSONObject obj) throws JSONException {
		Fm fm = new Fm();
		fm.setId(obj.getInt("id"));
		fm.setName(obj.getString("name"));
		fm.setDesc(obj.getString("desc"));
		fm.setType(obj.getString("type"));
		fm.setImageUrl(obj.getString("imageUrl"));
		fm.setIcoUrl(obj.getString("icoUrl"));
		fm.setUpdateDate(obj.getString("updateDate"));
		fm.setPlayNum(obj.getInt("playNum"));
		fm.setFileCount(obj.getInt("fileCount"));
		fm.setFolderNum(obj.getInt("folderNum"));
		fm.setUpdateNum(obj.getInt("updateNum"));
		fm.setIsShowUpdateNum(obj.getInt("isShowUpdateNum"));
		fm.setSubscription(obj.getBoolean("isSubscription"));
		JSONObject producerObj = obj.getJSONObject("producer");
		UserInfo producer = new UserInfo();
		producer.setUserName(producerObj.getString("userName"));
		producer.setUserNickName(producerObj.getString("userNickName"));
		producer.setUserIconUrl(producerObj.getString("userIconUrl"));
		fm.setProducer(producer);
		JSONObject remarkObj = obj.getJSONObject("remarkInfo");
		RemarkInfo remark = new RemarkInfo();
		remark.setAlbumStory(remarkObj.getString("albumStory"));
		remark.setCustomizeNum(remarkObj.getInt("customizeNum"));
		remark.setImageUrl(remarkObj.getString("imageUrl"));
		remark.setPublishDate(remarkObj.getString("publishDate"));
		fm.setRemarkInfo(remark);
		return fm;
	}

	private static List<Fm> parseFms(JSONArray array) throws JSONException {
		List<Fm> list = new ArrayList<Fm>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseFm(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * 榜单、选集的信息
	 * @param folderIds 一个或以逗号分隔的多个 id，如 "12,7"
	 */
	public List<Fm> queryChart(String folderIds) {
		String url = setURLParams(context.getString(R.string.get_Chart_items), "folderIds", folderIds);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeChart()));
		try {
			if (data != null) {
				return parseFms(data.getJSONArray("list"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private JSONObject getFmPlaylist(Fm fm, int start, int size) {
		String url = context.getString(R.string.query_fm_playlist_new);
		url = setURLParams(url, "fmId", fm.getId());
		if (size > 0) {
			url = setURLParams(url, "start", start);
			url = setURLParams(url, "size", size);
		}
		return getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeFMPlayListNew()));
	}

	/** 榜单或选集的全部歌曲 */
	public List<MusicPO> queryFmPlaylistNew(Fm fm) {
		JSONObject data = getFmPlaylist(fm, 1, 0);
		try {
			if (data != null) {
				return parseMusics(data.getJSONArray("list"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 榜单或选集的第 pno 页歌曲，不为 null */
	public Page<MusicPO> queryFmPlaylistNew(Fm fm, int pno) {
		JSONObject data = getFmPlaylist(fm, (pno - 1) * PLAYLIST_PAGE_SIZE + 1, PLAYLIST_PAGE_SIZE);
		try {
			if (data != null) {
				return new Page<MusicPO>(pno, PLAYLIST_PAGE_SIZE, data.getInt("totalCount"),
						parseMusics(data.getJSONArray("list")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new Page<MusicPO>(pno, PLAYLIST_PAGE_SIZE, 0, new ArrayList<MusicPO>());
	}

	/**
	 * 选集列表
	 * @param type 0推荐，1最新，2热门（播放最多），3人气（收藏最多）
	 */
	public Page<Fm> getAnthologyList(int type, int pno, int num) {
		String url = setURLParams(context.getString(R.string.anthology), "type", type);
		url = setURLParams(url, "start", (pno - 1) * num + 1);
		url = setURLParams(url, "size", num);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeAnthologyList()));
		try {
			if (data != null) {
				return new Page<Fm>(pno, num, data.getInt("totalCount"), parseFms(data.getJSONArray("list")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 分类（如 "topic"）下的子项：value 为榜单 id（逗号分隔）或 "folderTop" */
	public List<ChildItem> getChildItems(String tag) {
		String url = setURLParams(context.getString(R.string.get_home_items2), "tag", tag);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeChildItems()));
		try {
			if (data != null) {
				List<ChildItem> list = new ArrayList<ChildItem>();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					ChildItem item = new ChildItem();
					item.setName(obj.getString("name"));
					item.setValue(obj.getString("value"));
					item.setTag(obj.getString("tag"));
					item.setDec(obj.getString("dec"));
					item.setOrder(obj.getInt("order"));
					item.setImgUrl(obj.getString("imgUrl"));
					list.add(item);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 首页菜单（code "android_fm_menu_index2"）或推荐（"android_fm_menu_index2_rec"） */
	public List<HomeItem> getHomeItems(String code) {
		String url = setURLParams(context.getString(R.string.get_home_items), "code", code);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeNewHomeItems()));
		try {
			if (data != null) {
				List<HomeItem> list = new ArrayList<HomeItem>();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					HomeItem item = new HomeItem();
					item.setTag(obj.getString("tag"));
					item.setTitle(obj.getString("title"));
					item.setDescription(obj.getString("description"));
					item.setFolderID(obj.getString("folderID"));
					item.setOrder(obj.getInt("order"));
					item.setIconUrl(obj.getString("iconUrl"));
					item.setIsNew(obj.getInt("isNew"));
					item.setImgNewUrl(obj.getString("imgNewUrl"));
					item.setArtist(obj.getString("artist"));
					item.setState(obj.getString("state"));
					item.setUpdate(obj.getString("update"));
					list.add(item);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 我的超级榜，失败时为空表（不为 null） */
	private MySuperList getMySuperList(String url) {
		MySuperList superList = new MySuperList();
		superList.setMusicList(new ArrayList<MusicPO>());
		superList.setImages(new ArrayList<String>());
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				superList.setUpdateTime(data.getString("updateTime"));
				superList.setMusicList(parseMusics(data.getJSONArray("list")));
				superList.setImages(getStrings(data.getJSONArray("images")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return superList;
	}

	/** 当前用户的超级榜：所订阅榜单的歌曲，播放最多的在前；不为 null */
	public MySuperList getMySuperList() {
		return getMySuperList(setURLParams(context.getString(R.string.my_superset), "uid", LoginBusiness.getTomId()));
	}

	/** 保存订阅的榜单（逗号分隔的 id），返回新的超级榜；不为 null */
	public MySuperList setMySuperSet(String folderIds) {
		String url = setURLParams(context.getString(R.string.save_my_superset), "uid", LoginBusiness.getTomId());
		return getMySuperList(setURLParams(url, "folderIds", folderIds));
	}

	/** 可订阅的榜单，isSubscription 为已订阅；不为 null */
	public List<Fm> getSubscribeSuperSet() {
		String url = setURLParams(context.getString(R.string.subscribe_my_superset), "uid", LoginBusiness.getTomId());
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				return parseFms(data.getJSONArray("list"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<Fm>();
	}

	/** 新歌首发：新专辑与新单曲的榜单 id，及各单曲的发布日期 */
	public SinglesResultInfo getNewSinglesPublish() {
		JSONObject data = getData(new NetWorkTool().getJsonInDB(context.getString(R.string.new_singles_publish),
				cacheConfig().getTimeNewSingles()));
		try {
			if (data != null) {
				SinglesResultInfo info = new SinglesResultInfo();
				info.setDiscFolderIds(data.getString("discFolderIds"));
				info.setSinglesFolderIds(data.getString("singlesFolderIds"));
				List<ConfigItem> items = new ArrayList<ConfigItem>();
				JSONArray array = data.getJSONArray("configItems");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					ConfigItem item = new ConfigItem();
					item.setTag(obj.getString("tag"));
					item.setName(obj.getString("name"));
					item.setValue(obj.getString("value"));
					NewSinglesPO singles = new NewSinglesPO();
					singles.setFolderId(obj.getJSONObject("newSingles").getString("folderId"));
					singles.setDate(obj.getJSONObject("newSingles").getString("date"));
					item.setNewSingles(singles);
					items.add(item);
				}
				info.setConfigItems(items);
				return info;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 新单曲的歌曲，各带其单曲的发布信息（取自 configItems） */
	public List<MusicPO> getNewSinglesMusics(String singlesFolderIds, List<ConfigItem> configItems) {
		String url = setURLParams(context.getString(R.string.new_singles_info), "folderIds", singlesFolderIds);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeNewSinglesMusics()));
		try {
			if (data != null) {
				JSONArray array = data.getJSONArray("list");
				List<MusicPO> list = parseMusics(array);
				for (int i = 0; i < list.size(); i++) {
					String folderId = array.getJSONObject(i).getString("folderId");
					for (ConfigItem item : configItems) {
						if (item.getNewSingles() != null && folderId.equals(item.getNewSingles().getFolderId())) {
							list.get(i).setNewSinglesPO(item.getNewSingles());
						}
					}
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 搜索歌曲（歌名、歌手、歌词）；无结果时 queryCorrectList 为建议的歌名 */
	public Page<MusicPO> SearchMusic(String query, int pno, int num) {
		String url = setURLParams(context.getString(R.string.Search), "q", query);
		url = setURLParams(url, "start", (pno - 1) * num + 1);
		url = setURLParams(url, "size", num);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeSearchMusic()));
		try {
			if (data != null) {
				Page<MusicPO> page = new Page<MusicPO>(pno, num, data.getInt("totalCount"),
						parseMusics(data.getJSONArray("list")));
				page.setQueryCorrectList(getStrings(data.getJSONArray("queryCorrectList")));
				return page;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 搜索选集：名称、介绍或其中的歌曲相符 */
	public Page<SearchFm> SearchFM(String query, int pno, int num) {
		String url = setURLParams(context.getString(R.string.get_Search_Folder), "q", query);
		url = setURLParams(url, "start", (pno - 1) * num + 1);
		url = setURLParams(url, "size", num);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				List<SearchFm> list = new ArrayList<SearchFm>();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					SearchFm fm = new SearchFm();
					fm.setId(obj.getInt("id"));
					fm.setName(obj.getString("name"));
					fm.setImageUrl(obj.getString("imageUrl"));
					fm.setBigImageUrl(obj.getString("bigImageUrl"));
					fm.setUsernam(obj.getString("username"));
					fm.setAscription(obj.getString("ascription"));
					fm.setTrackConut(obj.getInt("trackConut"));
					fm.setTracks(obj.getString("tracks"));
					fm.setTracksJson(obj.getString("tracksJson"));
					fm.setTvTracksJson(fm.getTracks());
					list.add(fm);
				}
				return new Page<SearchFm>(pno, num, data.getInt("totalCount"), list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 热门搜索词；回复原文存入 SharedPreferences，供下次先显示 */
	public List<KeyWords> GetKeywordsList() {
		String json = NetWorkTool.doGet(context.getString(R.string.SearchKeywords));
		List<KeyWords> list = analyticJsonForSearchKeyWords(json);
		if (list != null && list.size() > 0) {
			context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
					.putString(ShareData.SP_SEARCH_KEY_WORDS, json).commit();
		}
		return list;
	}

	/** 解析 GetKeywordsList 保存的回复，不联网 */
	public List<KeyWords> analyticJsonForSearchKeyWords(String json) {
		try {
			JSONObject data = getData(new JSONObject(json));
			if (data != null) {
				List<KeyWords> list = new ArrayList<KeyWords>();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					JSONArray words = obj.getJSONArray("keyWords");
					KeyWords keyWords = new KeyWords();
					keyWords.setName(obj.getString("name"));
					keyWords.setKeyWords(new String[words.length()]);
					for (int j = 0; j < words.length(); j++) {
						keyWords.getKeyWords()[j] = words.getString(j);
					}
					list.add(keyWords);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 歌曲的播放地址（mp3Url）与歌词地址（lrcPath，无歌词为空）；旧版同名接口，"msg":"OK" */
	public MusicPO queryMediaPath(String musicId) {
		String url = setURLParams(context.getString(R.string.query_media_path_url), "trackId", musicId);
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		try {
			if (jsonObj != null && "OK".equals(jsonObj.getString("msg"))) {
				MusicPO po = new MusicPO();
				po.setMusicId(musicId);
				po.setMp3Url(jsonObj.getString("path"));
				po.setLrcPath(jsonObj.getString("lrcPath"));
				return po;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 云端的“我喜爱的歌曲”，新收藏的在前；fmName 为收藏时的来源榜单 */
	public List<MusicPO> getFavoriteList(Context context, String tomId) {
		String url = setURLParams(this.context.getString(R.string.getFavorite), "uid", tomId);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				return parseMusics(data.getJSONArray("list"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 收藏一首歌
	 * @param remark 来源榜单名，调用方已 URL 编码，原样附加
	 * @return "S0001"已收藏，"repeat"原已收藏，失败为 null
	 */
	public String saveOrUpdateFvorite(String fileCode, String tomId, String remark) {
		String url = context.getString(R.string.saveFavorite);
		url = setURLParams(url, "fileCode", fileCode);
		url = setURLParams(url, "uid", tomId);
		url += "&remark=" + remark;
		JSONObject data = getData(NetWorkTool.getJSON(url));
		return data == null ? null : data.optString("result", null);
	}

	/** 取消收藏 */
	public boolean deleteLoveMusic(String musicId, String uid) {
		String url = setURLParams(context.getString(R.string.getDeleteLoveMusic), "musicId", musicId);
		url = setURLParams(url, "uid", uid);
		return getData(NetWorkTool.getJSON(url)) != null;
	}

	/**
	 * 投票榜（旧版同名接口）
	 * @return [0] VoteInfo，[1] List&lt;MusicPO&gt;；失败时为 null，数组不为 null
	 */
	public Object[] getVoteInfo(int id) {
		Object[] result = new Object[2];
		String url = setURLParams(context.getString(R.string.playListData), "playListId", id);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		JSONObject root = NetWorkTool.getJSON(url);
		try {
			if (root != null && !root.isNull("playList")) {
				JSONObject obj = root.getJSONObject("playList");
				VoteInfo voteInfo = new VoteInfo();
				voteInfo.setId(obj.getInt("playListId"));
				voteInfo.setName(obj.getString("name"));
				voteInfo.setBg(obj.getString("imageBgUrl"));
				voteInfo.setImgBgUrl(obj.getString("imgBgUrl"));
				voteInfo.setImgBtnUrl(obj.getString("imgBtnUrl"));
				voteInfo.setImgLogUrl(obj.getString("imgLogUrl"));
				List<ShortMsgInfo> codes = new ArrayList<ShortMsgInfo>();
				JSONArray array = obj.getJSONArray("codes");
				for (int i = 0; i < array.length(); i++) {
					ShortMsgInfo info = new ShortMsgInfo();
					info.SetChannel(array.getJSONObject(i).getString("channel"));
					info.SetCode(array.getJSONObject(i).getString("code"));
					info.SetOperator(array.getJSONObject(i).getString("operator"));
					info.setHint(array.getJSONObject(i).getString("hint"));
					codes.add(info);
				}
				voteInfo.setShortMsgList(codes);
				result[0] = voteInfo;
				result[1] = parseMusics(root.getJSONArray("tracks"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 报告歌词或歌曲错误，errorType 为 "lrc_error" 或 "track_error" */
	public Boolean reportLrcOrSongError(String musicId, String errorType) {
		String url = setURLParams(context.getString(R.string.lrc_error_report), "musicId", musicId);
		url = setURLParams(url, "errorType", errorType);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		return getData(NetWorkTool.getJSON(url)) != null;
	}

	/******************** 歌单云同步、上传歌曲 ********************/

	/** @return [0] "1"云端歌单在本机上次同步后有改动，[1] 改动日期 yyyy-MM-dd；不为 null */
	public String[] querySynchronousModify(String tomId) {
		String url = setURLParams(context.getString(R.string.query_synchronous_modify), "uid", tomId);
		url = setURLParams(url, "deviceId", MainApplication.getDeviceID());
		JSONObject data = getData(NetWorkTool.getJSON(url));
		if (data == null) {
			return new String[] { "0", "" };
		}
		return new String[] { data.optString("modify"), data.optString("date") };
	}

	/**
	 * 上传本机歌单的改动（新建、修改、删除），POST
	 * @param type 1本机改动，2选择以本机为准
	 * @return 回复原文（{"data":[...]}），失败为 null
	 */
	public String uploadAblumStream(String json, String tomId, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", json);
		params.put("uid", tomId);
		params.put("type", String.valueOf(type));
		params.put("deviceId", MainApplication.getDeviceID());
		String result = NetWorkTool.getInputStreamByPost(context.getString(R.string.upload_ablum_stream), params, "UTF-8");
		try {
			return new JSONObject(result).optInt("code") == 200 ? result : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 云端的全部歌单，回复原文（{"data":[...]}），失败为 null */
	public String queryDataDownSynchronous(String tomId) {
		String url = setURLParams(context.getString(R.string.data_down_synchronous), "uid", tomId);
		String result = NetWorkTool.doGet(url);
		try {
			return result != null && new JSONObject(result).optInt("code") == 200 ? result : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 记下本机已与云端同步 */
	public Boolean updateSynchronousStauts(String tomId) {
		String url = setURLParams(context.getString(R.string.update_synchronous_stauts), "uid", tomId);
		url = setURLParams(url, "deviceId", MainApplication.getDeviceID());
		return getData(NetWorkTool.getJSON(url)) != null;
	}

	/** 服务器上此 MD5 的歌曲文件地址，没有为空 */
	public String isMusicUpload(String mp3md5) {
		String url = setURLParams(context.getString(R.string.is_music_upload), "md5", mp3md5);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		return data == null ? null : data.optString("path");
	}

	private boolean uploadMusic(int urlId, MusicPO music, String serverPath) {
		String url = setURLParams(context.getString(urlId), "uid", LoginBusiness.getTomId());
		url = setURLParams(url, "musicId", music.getMusicId());
		url = setURLParams(url, "musicName", music.getMusicName());
		url = setURLParams(url, "authorName", music.getAuthorName());
		url = setURLParams(url, "md5", music.getMp3md5());
		url = setURLParams(url, "path", serverPath);
		return getData(NetWorkTool.getJSON(url)) != null;
	}

	/** 服务器已有此文件：记为当前用户上传 */
	public boolean uploadCompleted(MusicPO music, String serverPath) {
		return uploadMusic(R.string.upload_completed, music, serverPath);
	}

	/** 文件经上传 servlet 传完后，上传歌曲信息 */
	public boolean uplaodMusicInfo(MusicPO music, String serverPath) {
		return uploadMusic(R.string.upload_music_info, music, serverPath);
	}

	/******************** 粉丝团 ********************/

	private static FansClubInfo getFansClub(JSONObject obj) throws JSONException {
		FansClubInfo info = new FansClubInfo();
		info.setId(obj.getLong("id"));
		info.setName(obj.getString("name"));
		info.setArtistId(obj.getString("artistId"));
		info.setArtistName(obj.getString("artistName"));
		info.setImageSmallUrl(obj.getString("imageSmallUrl"));
		info.setImageMiddleUrl(obj.getString("imageMiddleUrl"));
		info.setIconUrl(obj.getString("iconUrl"));
		info.setLevel(obj.getInt("level"));
		info.setMember(obj.getInt("member"));
		info.setType(obj.getInt("type"));
		info.setState(obj.getInt("state"));
		info.setFansCall(obj.getString("fansCall"));
		info.setDescription(obj.getString("description"));
		info.setUid(obj.getString("uid"));
		info.setUserName(obj.getString("userName"));
		info.setChatHost(obj.getString("chatHost"));
		info.setChatRoomId(obj.getString("chatRoomId"));
		info.setDefault(obj.getBoolean("isDefault"));
		info.setJoined(obj.getBoolean("isJoined"));
		info.setHasActivity(obj.getBoolean("hasActivity"));
		return info;
	}

	/** data.list 中的粉丝团，失败为 null */
	private static List<FansClubInfo> getFansClubs(JSONObject data) {
		try {
			if (data != null) {
				List<FansClubInfo> list = new ArrayList<FansClubInfo>();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					list.add(getFansClub(array.getJSONObject(i)));
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static <T> Page<T> getPage(JSONObject data, int pno, int size, List<T> list) {
		Page<T> page = new Page<T>();
		page.setPno(pno);
		page.setNum(size);
		page.setTotalCount(data == null ? 0 : data.optInt("totalCount"));
		page.setList(list);
		return page;
	}

	private static CacheConfigPO cacheConfig() {
		return CacheConfigManager.getCacheConfigManager().getCacheConfigPO();
	}

	/** 粉丝团详情（含当前用户是否已加入），失败为 null */
	public FansClubInfo getFansCampInfo(long fansId) {
		String url = context.getString(R.string.fans_group_detail);
		url = setURLParams(url, "fansId", fansId);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				return getFansClub(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 全部粉丝团，pno 从 1 起 */
	public Page<FansClubInfo> getFansCampAll(int pno, int size) {
		String url = context.getString(R.string.fans_group_camp_all);
		url = setURLParams(url, "start", (pno - 1) * size + 1);
		url = setURLParams(url, "size", size);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeAllFansList()));
		List<FansClubInfo> list = getFansClubs(data);
		return list == null ? null : getPage(data, pno, size, list);
	}

	/** 按名称、艺人或昵称搜索粉丝团，pno 从 1 起 */
	public Page<FansClubInfo> getSearchFans(int pno, int size, String keyword) {
		String url = context.getString(R.string.search_fans);
		url = setURLParams(url, "keyword", keyword);
		url = setURLParams(url, "start", (pno - 1) * size + 1);
		url = setURLParams(url, "size", size);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		JSONObject data = getData(NetWorkTool.getJSON(url));
		List<FansClubInfo> list = getFansClubs(data);
		return list == null ? null : getPage(data, pno, size, list);
	}

	/** 推荐的粉丝团 */
	public List<FansClubInfo> getFansCampRecommend(int pageNo, int pageSize, int key) {
		String url = context.getString(R.string.fans_group_camp_recommend);
		url = setURLParams(url, "key", key);
		url = setURLParams(url, "start", (pageNo - 1) * pageSize + 1);
		url = setURLParams(url, "size", pageSize);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		return getFansClubs(getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeRecommendFansList())));
	}

	/** 我加入的粉丝团；cache 为 -1 时不用缓存 */
	public List<FansClubInfo> getMyFansClubs(int pageNo, int pageSize, int cache) {
		String url = context.getString(R.string.fans_group_camp_my);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		url = setURLParams(url, "start", (pageNo - 1) * pageSize + 1);
		url = setURLParams(url, "size", pageSize);
		return getFansClubs(getData(new NetWorkTool().getJsonInDB(url,
				cache == -1 ? -1 : cacheConfig().getTimeMyFansList())));
	}

	/** 当前用户是否已加入粉丝团 */
	public boolean isJoined(long fansId) {
		String url = context.getString(R.string.is_join_fans);
		url = setURLParams(url, "fansId", fansId);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		JSONObject data = getData(NetWorkTool.getJSON(url));
		return data != null && data.optBoolean("isJoined");
	}

	/** 回复的 code，无回应为 null */
	private static String getCode(JSONObject json) {
		return json == null ? null : json.optString("code", null);
	}

	/**
	 * 加入粉丝团
	 * @return "200"成功，"403"已是成员，其他为失败；无回应为 null
	 */
	public String addFansGroup(long fansId) {
		String url = context.getString(R.string.add_fans_group);
		url = setURLParams(url, "fansId", fansId);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		return getCode(NetWorkTool.getJSON(url));
	}

	/**
	 * 退出粉丝团
	 * @return "200"成功
	 */
	public String removeFans(long fansId) {
		String url = context.getString(R.string.remove_fans_group);
		url = setURLParams(url, "fansId", fansId);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		return getCode(NetWorkTool.getJSON(url));
	}

	private static List<FansClubDynamicUserInfo> getDynamicUsers(JSONArray array) throws JSONException {
		List<FansClubDynamicUserInfo> list = new ArrayList<FansClubDynamicUserInfo>();
		for (int i = 0; i < array.length(); i++) {
			FansClubDynamicUserInfo user = new FansClubDynamicUserInfo();
			user.setUserName(array.getJSONObject(i).getString("userName"));
			user.setUserLogo(array.getJSONObject(i).getString("userLogo"));
			list.add(user);
		}
		return list;
	}

	/** 粉丝团动态：最新活动及参与者、新成员、公告、行程、话题；失败为 null */
	public FansDynamicInfo getFansClubDynamic(long fansId) {
		String url = context.getString(R.string.fans_group_dynamic);
		url = setURLParams(url, "fansId", fansId);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeDynamicList()));
		try {
			if (data != null) {
				FansDynamicInfo info = new FansDynamicInfo();
				JSONObject obj = data.optJSONObject("activityInfo");
				if (obj != null) {
					FansClubDynamicActivity activity = new FansClubDynamicActivity();
					activity.setImageMiddleUrl(obj.getString("imageMiddleUrl"));
					activity.setUrl(obj.getString("url"));
					activity.setUsers(getDynamicUsers(obj.getJSONArray("users")));
					info.setActivityInfo(activity);
				}
				FansClubDynamicNewMember newMember = new FansClubDynamicNewMember();
				newMember.setUsers(getDynamicUsers(data.getJSONObject("newMemberInfo").getJSONArray("users")));
				info.setNewMemberInfo(newMember);
				obj = data.optJSONObject("noticeInfo");
				if (obj != null) {
					FansClubDynamicNotice notice = new FansClubDynamicNotice();
					notice.setTitle(obj.getString("title"));
					notice.setContent(obj.getString("content"));
					info.setNoticeInfo(notice);
				}
				obj = data.optJSONObject("routeInfo");
				if (obj != null) {
					FansClubDynamicRoute route = new FansClubDynamicRoute();
					route.setTitle(obj.getString("title"));
					route.setStartTime(obj.getString("startTime"));
					route.setEndTime(obj.getString("endTime"));
					route.setContent(obj.getString("content"));
					info.setRouteInfo(route);
				}
				info.setTopicInfo(getTopics(data.getJSONArray("topicInfo")));
				return info;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 粉丝团活动、公告、行程列表的地址；start 为 0 时从头 */
	private String getFansItemsUrl(int resId, long fansId, int start, int size) {
		String url = context.getString(resId);
		url = setURLParams(url, "fansId", fansId);
		url = setURLParams(url, "start", start);
		return setURLParams(url, "size", size);
	}

	/** 粉丝团活动，不为 null；cache 为 -1 时不用缓存 */
	public Page<FansClubActivityInfo> getFansGroupActivity2Page(long fansGroupId, int start, int size, long cache) {
		JSONObject data = getData(new NetWorkTool().getJsonInDB(
				getFansItemsUrl(R.string.fans_group_activity, fansGroupId, start, size),
				cache == -1 ? -1 : cacheConfig().getTimeFansClubActivityList()));
		List<FansClubActivityInfo> list = new ArrayList<FansClubActivityInfo>();
		try {
			if (data != null) {
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					FansClubActivityInfo info = new FansClubActivityInfo();
					info.setId(obj.getLong("id"));
					info.setFansId(obj.getLong("fansId"));
					info.setName(obj.getString("name"));
					info.setDescription(obj.getString("description"));
					info.setImageMiddleUrl(obj.getString("imageMiddleUrl"));
					info.setState(obj.getInt("state"));
					info.setUrl(obj.getString("url"));
					info.setType(obj.getString("type"));
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getPage(data, start, size, list);
	}

	/** 粉丝团公告，不为 null；cache 为 -1 时不用缓存 */
	public Page<FansClubNoticeInfo> getFansNotices2Page(long fansGroupId, int start, int size, long cache) {
		JSONObject data = getData(new NetWorkTool().getJsonInDB(
				getFansItemsUrl(R.string.fans_notice, fansGroupId, start, size),
				cache == -1 ? -1 : cacheConfig().getTimeFansClubNoticeList()));
		List<FansClubNoticeInfo> list = new ArrayList<FansClubNoticeInfo>();
		try {
			if (data != null) {
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					FansClubNoticeInfo info = new FansClubNoticeInfo();
					info.setTitle(obj.getString("title"));
					info.setNoticeContent(obj.getString("noticeContent"));
					info.setUserName(obj.getString("userName"));
					info.setCreateTime(parseDate(obj.getString("createTime")));
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getPage(data, start, size, list);
	}

	/** 粉丝团行程，不为 null；cache 为 -1 时不用缓存 */
	public Page<FansClubRouteInfo> getFansRoute(long fansId, int start, int size, long cache) {
		JSONObject data = getData(new NetWorkTool().getJsonInDB(
				getFansItemsUrl(R.string.fans_route, fansId, start, size),
				cache == -1 ? -1 : cacheConfig().getTimeFansClubRouteList()));
		List<FansClubRouteInfo> list = new ArrayList<FansClubRouteInfo>();
		try {
			if (data != null) {
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					FansClubRouteInfo info = new FansClubRouteInfo();
					info.setTitle(obj.getString("title"));
					info.setLocation(obj.getString("location"));
					info.setDetail(obj.getString("detail"));
					info.setUserName(obj.getString("userName"));
					info.setStartTime(parseDate(obj.getString("startTime")));
					info.setEndTime(parseDate(obj.getString("endTime")));
					info.setCreateTime(parseDate(obj.getString("createTime")));
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getPage(data, start, size, list);
	}

	/** since 之后的新条目数，失败为 -1 */
	private int getLatestCount(int resId, long fansId, String since) {
		String url = context.getString(resId);
		url = setURLParams(url, "fansId", fansId);
		url = setURLParams(url, "time", since);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		return data == null ? -1 : data.optInt("count", -1);
	}

	/** since 之后的新活动数 */
	public int getLatestActivityCount(long fansId, String since) {
		return getLatestCount(R.string.get_latest_activity_count, fansId, since);
	}

	/** since 之后的新公告数 */
	public int getLatestNoticeCount(long fansId, String since) {
		return getLatestCount(R.string.get_latest_notice_count, fansId, since);
	}

	/** since 之后的新行程数 */
	public int getLatestRouteCount(long fansId, String since) {
		return getLatestCount(R.string.get_latest_route_count, fansId, since);
	}

	/** 本地记下的上次查看时间（yyyy-MM-dd HH:mm:ss），没有为 null；不联网 */
	public String getFansNumTime(TFansNum fansNum) {
		List<TFansNum> list = DBUtils.queryTFansNum(context, fansNum);
		return list.isEmpty() ? null : list.get(0).getFansNumTime();
	}

	/******************** 话题、聊天 ********************/

	private static List<String> getStrings(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/** 没有图片的话题，图片列表为 null，列表只显示 imgUrl */
	private static List<TopicInfo> getTopics(JSONArray array) throws JSONException {
		List<TopicInfo> list = new ArrayList<TopicInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			TopicInfo topic = new TopicInfo();
			topic.setId(obj.getLong("id"));
			topic.setFansGroupId(obj.getLong("fansGroupId"));
			topic.setRoomTopic(obj.getString("roomTopic"));
			topic.setDescription(obj.getString("description"));
			topic.setImgUrl(obj.getString("imgUrl"));
			topic.setUserName(obj.getString("userName"));
			topic.setUserPhoto(obj.getString("userPhoto"));
			topic.setPraiseNumber(obj.getInt("praiseNumber"));
			topic.setChatNumber(obj.getInt("chatNumber"));
			topic.setAttendNumber(obj.getInt("attendNumber"));
			topic.setIsHot(obj.getInt("isHot"));
			topic.setIsNew(obj.getInt("isNew"));
			topic.setIsTop(obj.getInt("isTop"));
			topic.setPicCount(obj.getInt("picCount"));
			if (topic.getPicCount() > 0) {
				topic.setBigPicList(getStrings(obj.getJSONArray("bigPicList")));
				topic.setMiddlePicList(getStrings(obj.getJSONArray("middlePicList")));
				topic.setSmallPicList(getStrings(obj.getJSONArray("smallPicList")));
			}
			topic.setCreateTime(parseDate(obj.getString("createTime")));
			topic.setUpdateTime(parseDate(obj.getString("updateTime")));
			topic.setRoomChatHost(obj.getString("roomChatHost"));
			topic.setRoomChatId(obj.getString("roomChatId"));
			topic.setRoomUid(obj.getString("roomUid"));
			topic.setLike(obj.getBoolean("isLike"));
			list.add(topic);
		}
		return list;
	}

	/** 粉丝团的话题，置顶的在前；失败为 null */
	public List<TopicInfo> getFansClubTopics(long fansId, int pageNo, int size) {
		String url = context.getString(R.string.get_topics);
		url = setURLParams(url, "fansId", fansId);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		url = setURLParams(url, "start", (pageNo - 1) * size + 1);
		url = setURLParams(url, "size", size);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				return getTopics(data.getJSONArray("list"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 赞话题
	 * @return 200成功，403已赞过，其他为失败，无回应为 0
	 */
	public int setPraiseTopic(long topicId) {
		String url = context.getString(R.string.praise_topic);
		url = setURLParams(url, "topicId", topicId);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		JSONObject jsonObj = NetWorkTool.getJSON(url);
		return jsonObj == null ? 0 : jsonObj.optInt("code");
	}

	/**
	 * 发表话题：url 已带参数，imagePaths 为本地图片，每张一个文件段
	 * @return 是否成功
	 */
	public boolean PublishTopic(String url, List<String> imagePaths) {
		String boundary = UUID.randomUUID().toString();
		StringBuilder sb = new StringBuilder();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (String path : imagePaths) {
				File file = new File(path);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: "
						+ (path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg") + "\r\n\r\n").getBytes());
				InputStream in = new FileInputStream(file);
				byte[] buff = new byte[4096];
				int count;
				while ((count = in.read(buff)) != -1) {
					out.write(buff, 0, count);
				}
				in.close();
				out.write("\r\n".getBytes());
			}
			out.write(("--" + boundary + "--\r\n").getBytes());
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
				int ch;
				while ((ch = reader.read()) != -1) {
					sb.append((char) ch);
				}
				reader.close();
			}
			conn.disconnect();
			return getData(new JSONObject(sb.toString())) != null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 聊天室 time（毫秒）之前的 size 条消息，早的在前；cache 为 -1 时不用缓存
	 */
	public List<MsgInfo> getHistoryMsg(long time, String chatRoomId, int size, long cache) {
		String url = context.getString(R.string.query_chat_history);
		url = setURLParams(url, "roomId", chatRoomId);
		url = setURLParams(url, "time", time);
		url = setURLParams(url, "size", size);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cache));
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		try {
			if (data != null) {
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					MsgInfo msg = new MsgInfo();
					msg.SetDateTime(obj.getString("datetime"));
					msg.setMillisecond(obj.getLong("millisecond"));
					// 与本地存的消息同样的 JSON：type、content、userName、userIconUrl……
					DBUtils.FormatMsgValus(msg, obj.toString());
					list.add(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 在当前粉丝团记一条收藏（或签到）动态；界面线程也调用，故另开线程 */
	public void CollectDynamic(Context context, String id, String name, String type) {
		String url = context.getString(R.string.collect_dynamic);
		if (LoginBusiness.getFansCampInfo() != null) {
			url = setURLParams(url, "fansId", LoginBusiness.getFansCampInfo().getId());
		}
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		url = setURLParams(url, "id", id);
		url = setURLParams(url, "name", name);
		url = setURLParams(url, "type", type);
		final String fullUrl = url;
		new Thread(new Runnable() {
			public void run() {
				NetWorkTool.getJSON(fullUrl);
			}
		}).start();
	}

	/******************** 明星 ********************/

	private static ArtistInfo getArtist(JSONObject obj) throws JSONException {
		ArtistInfo info = new ArtistInfo();
		info.setArtistID(obj.getString("artistID"));
		info.setArtistName(obj.getString("artistName"));
		info.setDesc(obj.getString("desc"));
		info.setArea(obj.getString("area"));
		info.setBirthday(obj.getString("birthday"));
		info.setType(obj.getString("type"));
		info.setSet(obj.getString("set"));
		info.setSets(obj.getString("sets"));
		info.setOnlineState(obj.getInt("onlineState"));
		info.setIco(obj.getString("ico"));
		info.setSmallUrl(obj.getString("smallUrl"));
		info.setBigUrl(obj.getString("bigUrl"));
		info.setWallImageUrl(obj.getString("wallImageUrl"));
		info.setRow(obj.getInt("row"));
		info.setCol(obj.getInt("col"));
		info.setRowSpan(obj.getInt("rowSpan"));
		info.setColSpan(obj.getInt("colSpan"));
		List<ArtistAlbumInfo> album = new ArrayList<ArtistAlbumInfo>();
		JSONArray array = obj.getJSONArray("album");
		for (int i = 0; i < array.length(); i++) {
			ArtistAlbumInfo photo = new ArtistAlbumInfo();
			photo.setSmallImg(array.getJSONObject(i).getString("smallImg"));
			photo.setBigImg(array.getJSONObject(i).getString("bigImg"));
			photo.setText(array.getJSONObject(i).getString("text"));
			photo.setIsMore(array.getJSONObject(i).getInt("isMore"));
			album.add(photo);
		}
		info.setAlbum(album);
		return info;
	}

	/**
	 * 明星列表
	 * @param tag 0全部明星，1明星墙，2草根明星
	 */
	public List<ArtistInfo> getArtistes(int tag) {
		String url = setURLParams(context.getString(R.string.getArtistList), "tag", tag);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeArtistes()));
		try {
			if (data != null) {
				List<ArtistInfo> list = new ArrayList<ArtistInfo>();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					list.add(getArtist(array.getJSONObject(i)));
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 艺人及其写真："artistInfos" → List<ArtistInfo>，失败时没有该键；不为 null */
	public Map<String, Object> getActivitiesArtist(String artistId) {
		String url = setURLParams(context.getString(R.string.activityArtist), "artistId", artistId);
		JSONObject data = getData(new NetWorkTool().getJsonInDB(url, cacheConfig().getTimeArtisteInfo()));
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if (data != null) {
				List<ArtistInfo> list = new ArrayList<ArtistInfo>();
				JSONArray array = data.getJSONArray("artistInfos");
				for (int i = 0; i < array.length(); i++) {
					list.add(getArtist(array.getJSONObject(i)));
				}
				map.put("artistInfos", list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/** 按名字（完全一致）找艺人，没有为 null */
	public ArtistInfo getArtisteIdByName(String name) {
		String url = setURLParams(context.getString(R.string.getArtistNameById), "name", name);
		JSONObject data = getData(NetWorkTool.getJSON(url));
		try {
			if (data != null) {
				return getArtist(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 为投票 voteType 的第 index 项投 count 票 */
	public boolean addArtistTextVote(String voteType, String index, int count) {
		String url = context.getString(R.string.add_artist_vote);
		url = setURLParams(url, "voteType", voteType);
		url = setURLParams(url, "index", index);
		url = setURLParams(url, "count", count);
		url = setURLParams(url, "uid", LoginBusiness.getTomId());
		return getData(NetWorkTool.getJSON(url)) != null;
	}
}
