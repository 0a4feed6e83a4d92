/*
 * Keeps the signed-in user as static state shared across the app, and stores credentials and
 * profile image URLs in the app's private SharedPreferences file, which is named by the app_name
 * string. loginServer fills the static UserInfo through a chain of Interactive calls, saves the
 * name and password, and broadcasts ACTION_LOGIN_SUCCESSFUL. logout clears that object and
 * broadcasts ACTION_LOGOUT_SUCCESSFUL. The identity getters count a user as logged in only when a
 * UserInfo is held and its tomId is non-empty; otherwise they return guest values built from the
 * device IMEI or device ID.
 */
package com.norvavel.music.fm.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.ToolUnits;

import org.jivesoftware.smackx.muc.RoomInfo;

/**
 * 登录业务类
 */
public class LoginBusiness {
	
	/**
	 * Only setAutoLogin's error log uses this tag.
	 */
	private static final String TAG = "Logining";
	
	public static final String UID = "tom_uid";
	
	public static final String PASSWORD = "tom_password";
	
	public static final String NICKNAME = "tom_nickname";
	
	public static final String ROOM_ID = "tom_roomid";
	
	/**登录成功**/
	public static final String ACTION_LOGIN_SUCCESSFUL = "action_login_successful";
	
	/**注销成功**/
	public static final String ACTION_LOGOUT_SUCCESSFUL = "action_logout_successful";
	
	/**是否自动登录**/
	public static final String IS_AUTO_LOGIN_KEY = "isAutoLoginKey";
	
	/**保存用户名**/
	public static final String USER_NAME = "tom_user_name";
	
	public static final String USER_ICON = "tom_user_icon";
	
	public static final String USER_BG_ICON = "tom_user_bg_icon";
	
	/**
	 * Single session object shared by every caller. loginServer, comfirmLogin and setUserInfo set
	 * it, logout clears it, and null means no session.
	 */
	private static UserInfo userInfo = null;
	
	/**房间信息**/
	private static RoomInfo roomInfo = null;
	
	/**粉丝团信息**/
	private static FansClubInfo fansCampInfo = null;
	
	/**@param userInfo the userInfo to set*/
	public static void setUserInfo(UserInfo userInfo) {
		LoginBusiness.userInfo = userInfo;
	}
	
	/**
	 * 登录服务器验证
	 * @param context
	 * @param userName
	 * @param userPwd
	 * @return boolean 登录是否成功
	 */
	public static boolean loginServer(Context context, String userName, String userPwd) {
		try {
			// The assignment happens before the check, so a null result wipes any earlier session
			// even though false is returned.
			userInfo = new Interactive(context).login(userName, userPwd);
			// A non-empty client key is the only success test; without it nothing is saved or
			// broadcast.
			if(userInfo != null && !TextUtils.isEmpty(userInfo.getClineKey())) {
				userInfo.setUserName(userName);
				userInfo.SetType(1);; //登录类型设置为1
				//查找tomId
				String tomId = new Interactive(context).queryTomId(String.valueOf(userInfo.getUserId()), userInfo.getUserName());
				if(!TextUtils.isEmpty(tomId)) {
					userInfo.setTomId(tomId);
				}
				//查询用户详细信息
				new Interactive(context).queryUserInfo(userInfo);

				// Saving and the broadcast come after all three remote calls. An exception in any
				// of them skips both and returns false, but userInfo keeps the partly filled
				// object.
				saveUserInfo(context, userName, userPwd);
				context.sendBroadcast(new Intent(ACTION_LOGIN_SUCCESSFUL)); //广播登录成功
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 确认密码 
	 * @param context
	 * @param userName
	 * @param userPwd
	 * @param appKey
	 * @return boolean 确认是否成功
	 */
	public static boolean comfirmLogin(Context context, String userName, String userPwd, String appKey) {
		try {
			// Unlike loginServer, this does no tomId or detail lookup and saves no credentials.
			// Any non-null result counts as success and sends the same broadcast.
			userInfo = new Interactive(context).comfirmLogin(userName, userPwd, appKey);
			if(userInfo != null) {
				context.sendBroadcast(new Intent(ACTION_LOGIN_SUCCESSFUL)); //广播登录成功
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 保存用户信息
	 * @param context
	 * @param userName
	 * @param userPwd
	 * @return void
	 */
	public static void saveUserInfo(Context context, String userName, String userPwd) {
		try { 
			// Every preference read and write in this class goes to this same file.
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name),Activity.MODE_PRIVATE);
			android.content.SharedPreferences.Editor edit = pref.edit();
			edit.putString(USER_NAME, userName);
			edit.putString(PASSWORD, userPwd);
			// commit writes synchronously, so the calling thread waits for the disk write.
			edit.commit();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
 
	
	/**
	 * 获得用户信息
	 * @return UserInfo
	 */
	public static UserInfo getUserInfo() {
		return userInfo;
	}
	
	public static void SetNickName(String nickName) {
		if (userInfo != null && nickName != null) {
			userInfo.setUserNickName(nickName);
		}
	}
	
	/**
	 * 获用户登录名
	 * @param context
	 * @return
	 */
	public static String getLoginUsername(Context context) {
		String userName = "";
		try {
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name),
					Activity.MODE_PRIVATE);
			// The empty default is also returned when reading fails, so callers cannot tell "never
			// saved" from an error.
			userName = pref.getString(USER_NAME, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}
	
	/**
	 * 取用户登录密码
	 * @param context
	 * @return
	 */
	public static String getLoginPassword(Context context) {
		String userPwd = "";
		try {
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name),
					Activity.MODE_PRIVATE);
			userPwd = pref.getString(PASSWORD, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userPwd;
	}
	
	/**
	 * 自动登录
	 * @param context
	 * @return boolean  true:已选择自动登录 false：未选择
	 */
	public static boolean isAutoLogin(Context context) {
		boolean isAutoLogin = false;
		try {
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE);
			isAutoLogin = pref.getBoolean(IS_AUTO_LOGIN_KEY, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAutoLogin;
	}
	
	/**
	 * 设置是否需要自动登录
	 * @param context
	 * @param isAutoLogin 
	 * @return void 
	 */
	public static void setAutoLogin(Context context, boolean isAutoLogin) {
		try {
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name),
					Activity.MODE_PRIVATE);
			android.content.SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(IS_AUTO_LOGIN_KEY, isAutoLogin);
			edit.commit();
		} catch (Exception e) {
			// This method logs failures through LogUtil, while the other methods print the stack
			// trace.
			LogUtil.Error(TAG, "setAutoLogin:" + e.getMessage());
		}
	}
	
	/**
	 * 登出
	 * @param context
	 */
	public static void logout(Context context){
		// Only the in-memory user is cleared. The saved name, password and auto-login flag stay in
		// preferences.
		LoginBusiness.userInfo = null;
		context.sendBroadcast(new Intent(ACTION_LOGOUT_SUCCESSFUL));//发送登出成功广播
	}
	
	public static String getUid(Context context) {
		String uid = "";

		// isLogin already checks for a non-null user and a non-empty tomId, so this condition has
		// the same outcome as isLogin() alone.
		if (getUserInfo() != null && isLogin() && !TextUtils.isEmpty(getUserInfo().getTomId())) {
			uid = getUserInfo().getTomId();
		}else{
			// 未登录时用 IMEI 加 1000~9999 的随机数生成临时 ID
			int r = (int) Math.round(Math.random() * 8999.0D);
			// The four-digit suffix is joined directly onto the IMEI string, followed by the chat
			// domain.
			uid = ToolUnits.GetMobileIMEI(context) + (1000 + r)+ "@chat.example";
		}

		return uid;
	}
	
	public static String getUserName(Context context) {
		String userName = "";
		if (getUserInfo() != null && isLogin() && !TextUtils.isEmpty(getUserInfo().getTomId())) {
			// The nickname is preferred, and the login name is used when it is empty.
			userName = getUserInfo().getUserNickName();

			if (TextUtils.isEmpty(userName)) {
				userName = getUserInfo().getUserName();
			}
		}else{
			String imei = ToolUnits.GetMobileIMEI(context);
			String md5ImeiStr = DBUtils.GetMd5Sum(imei);
			// A guest first gets any nickname stored locally under LocalNickname.
			userName = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE).getString("LocalNickname", "");
			if(userName.equals("")){
				// Falls back to 用户 plus the last six characters of the digest of the IMEI, so the
				// same device always yields the same guest name.
				userName = "用户" + md5ImeiStr.substring(md5ImeiStr.length() - 6, md5ImeiStr.length()); 
			}
		}

		return userName;
	}
	
	public static String getUserIconUrl(Context context) {
		String userIconUrl = "";

		if (getUserInfo() != null && isLogin() && !TextUtils.isEmpty(getUserInfo().getTomId())) {
			userIconUrl = getUserInfo().getUserIconUrl();
			   
		}else{
			// Guests get null here rather than the empty string the other getters use.
			userIconUrl = null;
		}

		return userIconUrl;
	}
	
	public static String getTomId() {
		// The empty string is returned only when there is no user; otherwise the stored tomId is
		// returned as is, even if null.
		String tomId = "";
		try{
			if(userInfo != null){
				tomId = userInfo.getTomId();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return tomId;
	}

	public static Boolean getLoginState() {
		if (getUserInfo() != null && isLogin() && !TextUtils.isEmpty(getUserInfo().getTomId())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The login state depends on the tomId being present, not on the client key that loginServer
	 * checks.
	 */
	public static boolean isLogin() {
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getTomId())) {
			LogUtil.Verbose("login", "isLogin true");
			return true;
		} else {
			LogUtil.Verbose("login", "isLogin false");
			return false;
		}
	}
	
	public static void setFansCampInfo(FansClubInfo fansCampInfo){
		LoginBusiness.fansCampInfo = fansCampInfo;
	}
	
	public static FansClubInfo getFansCampInfo(){
		return LoginBusiness.fansCampInfo;
	}
	
	public static void SetUserIconUrl(Context context ,String url) {
		
		// Null or empty URLs are ignored. A valid URL is saved even when no user is in memory, and
		// the in-memory copy is updated only if a user exists.
		if(!TextUtils.isEmpty(url)){
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name),
					Activity.MODE_PRIVATE);
			android.content.SharedPreferences.Editor edit = pref.edit();
			edit.putString(USER_ICON, url);
			edit.commit();
			if(userInfo != null){
				userInfo.setUserIconUrl(url);
			}		
		}
	}
	
	public static void SetUserBgUrl(Context context ,String url) {
		
		// Same flow as SetUserIconUrl, but for the background image key.
		if(!TextUtils.isEmpty(url)){
			SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name),
					Activity.MODE_PRIVATE);
			android.content.SharedPreferences.Editor edit = pref.edit();
			edit.putString(USER_BG_ICON, url);
			edit.commit();
			if(userInfo != null){
				userInfo.setUserBgUrl(url);
			}		
		}
	}
	
	public static String getDefaultUserName(){
		String userName = "用户";

		try {
			// A null device ID or one shorter than six characters throws here; the catch then
			// leaves just 用户.
			String deviceId = MainApplication.getDeviceID();
			userName = userName
					+ deviceId.substring(deviceId.length() - 6,
							deviceId.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userName;
	}

}
