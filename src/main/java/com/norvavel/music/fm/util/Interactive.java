package com.norvavel.music.fm.util;

import android.content.Context;
import android.text.TextUtils;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.CacheConfigManager;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.ADInfo;
import com.norvavel.music.fm.po.ADsInfo;
import com.norvavel.music.fm.po.APIResult;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.po.ArtistAlbumInfo;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.CacheConfigPO;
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
import com.norvavel.music.fm.po.MsgInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.NewsInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.ShareInfo;
import com.norvavel.music.fm.po.ShareLike;
import com.norvavel.music.fm.po.ShareMusicDetail;
import com.norvavel.music.fm.po.ShareMusicPersonal;
import com.norvavel.music.fm.po.ShareMusicPo;
import com.norvavel.music.fm.po.TFansNum;
import com.norvavel.music.fm.po.TopicInfo;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.po.UserPoint;
import com.norvavel.music.fm.po.UserPointList;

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
					info.setId(obj.getInt("id"));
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
		url = setURLParams(url, "appId", info.getId());
		NetWorkTool.getJSON(url);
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
