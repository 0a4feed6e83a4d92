package com.norvavel.music.fm.util;

import android.content.Context;
import android.text.TextUtils;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.CacheConfigManager;
import com.norvavel.music.fm.po.ADInfo;
import com.norvavel.music.fm.po.ADsInfo;
import com.norvavel.music.fm.po.APIResult;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.CacheConfigPO;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.NewsInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.ShareInfo;
import com.norvavel.music.fm.po.ShareLike;
import com.norvavel.music.fm.po.ShareMusicDetail;
import com.norvavel.music.fm.po.ShareMusicPersonal;
import com.norvavel.music.fm.po.ShareMusicPo;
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
}
