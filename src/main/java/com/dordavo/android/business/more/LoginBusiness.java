/*
 * Keeps the app's login state in static fields: the session key from the server, the profile, the
 * config record and which login path was used. Both loginServer overloads call the server, take
 * clientKey and uid from the reply, record them in configInfo and write that record to the local
 * database through saveUserInfo. resetUserInfo and setUserInfo reuse the Interactive created by
 * the most recent loginServer call, so a login must have run before they can reach the server. The
 * auto-login flag lives apart from this, in the app's private SharedPreferences.
 */
package com.dordavo.android.business.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.po.ConfigInfo;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.CityHelper;
import com.dordavo.android.util.DBHelper;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginBusiness {

	private final static String TAG = "Logining";
	public static final String IS_AUTO_LOGIN_KEY = "isAutoLoginKey";
	/**
	 * Read by isLogin and by RechageBusiness. If a reply has no clientKey entry, the key from an
	 * earlier login is kept.
	 */
	public static String clientKey;	
	public static String tomId;
	private static Interactive interactive;
	private static ConfigInfo configInfo = new ConfigInfo();
	private static UserInfo userInfo = new UserInfo();
	/**
	 * 登陆方式。1，账号登陆，2，IMSI登陆，-1，未知
	 */
	private static int isLoginBy = -1; 
	
	
	public static boolean loginServer(Context context, String userName, String password) {
		interactive = new Interactive(context);
		try{
			Map<String, Object> loginInfo = new HashMap<String, Object>();
			loginInfo = interactive.login(userName, password);
			int userId = 0;
	
			// Only the clientKey and uid entries of the reply are used; any other keys are
			// ignored.
			for (String key : loginInfo.keySet()) {
				if (key == "clientKey") {
					clientKey = loginInfo.get(key).toString();
				} 
				else if(key == "uid"){
					userId = Integer.parseInt(loginInfo.get(key).toString());
					LoginBusiness.userInfo.setUserId(userId);
					LoginBusiness.userInfo.setUserName(userName);
				}
			}
			// The text "null" also counts as no key, so a reply carrying it fails the login.
			if (TextUtils.isEmpty(clientKey) || "null".equals(clientKey)) {
				return false;
			}
			// Uses the uid just stored in userInfo to replace the profile with the server's copy
			// before the config record is updated.
			resetUserInfo();
			tomId = interactive.queryTomId(String.valueOf(userId), userName);
			isLoginBy = 1;
			LoginBusiness.configInfo.setUserId(userId);
			LoginBusiness.configInfo.setUserName(userName);
			LoginBusiness.configInfo.setPassword(password);
			// The password is stored in the config record and persisted with it.
			saveUserInfo(context, configInfo);
			return true;
		} catch  (Exception e) {
			// Any exception, such as a non-numeric uid, reports failure. Static fields assigned
			// before the throw keep their new values.
			return false;
		}
			
	}
	
	/**
	 * The province id is the live city id divided by 100, so city 1101 gives province 11. The name
	 * is found by a linear search of CityHelper's name-to-id map, and an empty name is set when
	 * nothing matches.
	 */
	public static void resetUserInfo() {
		try {
			UserInfo ui = interactive.queryUserInfo(userInfo.getUserId());
			if (ui != null) {
				ui.setUserName(userInfo.getUserName());
				userInfo = ui;
				// Returns before the province lookup when the city id is below 100, because the
				// integer division would give a province id of 0.
				if (userInfo.getLiveCityId() <= 0 || userInfo.getLiveCityId()/100 <= 0) {
					return;
				}
				int provinceId = userInfo.getLiveCityId()/100;
				String provinceName="";
				Map<String, Integer> provinceMap = CityHelper.getProvince();
				Iterator<Map.Entry<String, Integer>> iter = provinceMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Integer> entry = iter.next();
					if(Integer.parseInt(entry.getValue().toString()) == provinceId){
						provinceName = entry.getKey().toString();
						break;
					}
				}
				MainApplication.setProvince(provinceName);
			}
		} catch (Exception e) {
			LogUtil.Error(TAG, "resetUserInfo:"+e.getMessage());
		}
	}

	public static String getTomId() {
		return tomId;
	}

	public static void setTomId(String tomId) {
		LoginBusiness.tomId = tomId;
	}

	/**
	 * The IMSI login stores the IMSI as the user name and sets the mode to 2. Unlike the password
	 * login, it does not refresh the profile or fetch the tom id.
	 */
	public static boolean loginServer(Context context, String Imsi) {
		interactive = new Interactive(context);
		try {
			Map<String, Object> loginInfo = new HashMap<String, Object>();
			loginInfo = interactive.login(Imsi);
			int userId = 0;
	
			for (String key : loginInfo.keySet()) {
				if (key == "clientKey") {
					clientKey = loginInfo.get(key).toString();
				} else if(key == "uid"){
					userId = Integer.parseInt(loginInfo.get(key).toString());
				}
			}
	
			if (clientKey.equals("") || clientKey == null) {
				return false;
			}
			isLoginBy = 2;
			LoginBusiness.configInfo.setUserId(userId);
			LoginBusiness.configInfo.setUserName(Imsi);
			saveUserInfo(context, configInfo);
		} catch (Exception e) {
			// Failures in this path are logged only at verbose level.
			LogUtil.Verbose(TAG, e.toString());
			return false;
		}

		return true;
	}

	public static void saveUserInfo(Context context, ConfigInfo configInfo) {
		// A failed database write is logged and swallowed, so callers cannot tell whether the
		// record was saved.
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
		try {
			dbHelper.updateConfigInfo(configInfo);
		} catch(Exception e) {
			LogUtil.Error(TAG, "saveUserInfo:"+e.getMessage());
		}
	}
	
	/**
	 * 设置自动登录
	 * @param isAutoLogin
	 */
	public static void setAutoLogin(Context context, boolean isAutoLogin) {
		try {
			// The preferences file is named after the app_name string resource, so the flag is
			// tied to that resource's value.
			SharedPreferences sp = context.getSharedPreferences(
					context.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(IS_AUTO_LOGIN_KEY, isAutoLogin);
			editor.commit();
		} catch(Exception e) {
			LogUtil.Error(TAG, "setAutoLogin:"+e.getMessage());
		}
	}
	
	/**
	 * 是否自动登录
	 * @return
	 */
	public static boolean isAutoLogin(Context context) {
		boolean result = false;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					context.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			result = sp.getBoolean(IS_AUTO_LOGIN_KEY, false);
		} catch(Exception e) {
			LogUtil.Error(TAG, "isAutoLogin:"+e.getMessage());
		} 
		return result;
	}
	
	/**
	 * 是否已经登陆和后台管理系统
	 * @return
	 */
	public static boolean isLogin() {
		// True only after a password login (mode 1). An IMSI login with a valid key still reports
		// false.
		return !TextUtils.isEmpty(clientKey) && isLoginBy == 1 ? true : false;
	}

	/**
	 * 设置用户资料
	 */
	private static void setUserInfo(ConfigInfo configInfo) {
		// The id and name are set before the query, so they remain when the server call fails or
		// returns null.
		LoginBusiness.userInfo.setUserId(configInfo.getUserId());
		LoginBusiness.userInfo.setUserName(configInfo.getUserName());
		try {
			UserInfo ui = interactive.queryUserInfo(configInfo.getUserId());
			if(ui != null) {
				userInfo = ui;
			}
		} catch(Exception e) {
			LogUtil.Error(TAG, "queryUserInfo:"+e.getMessage());
		}
	}
	
	/**
	 * 是否绑定手机
	 * @return
	 */
	public static boolean isBandingMobile() {
		boolean result = false;
		// A non-null, non-empty mobile phone in the config record counts as a bound phone.
		if(LoginBusiness.getConfigInfo().getMobilePhone() != null && !LoginBusiness.getConfigInfo().getMobilePhone().equals("")) {
			LogUtil.Verbose(TAG, "mobilePhone:"+LoginBusiness.getConfigInfo().getMobilePhone());
			result = true;
		} 
		return result; 
	}
	
	/** 更新用户名	 */
	public static void updateUserName(Context context, String userName, String password) {
		LoginBusiness.configInfo.setPassword(password);
		LoginBusiness.configInfo.setUserName(userName);
		LoginBusiness.userInfo.setUserName(userName);
		// Changes only the in-memory objects and the local database record; nothing is sent to the
		// server here.
		LoginBusiness.saveUserInfo(context, configInfo);
	}
	
	/**
	 * 绑定手机取消
	 */
	public static void setUserBandingCancle(Context context) {
		// Marks the binding as cancelled in the config record and persists it right away.
		configInfo.setBandingcancle(1);
		saveUserInfo(context, configInfo);
	}
	
	
	public static String getClientKey() {
		return clientKey;
	}

	public static void setClientKey(String clientKey) {
		LoginBusiness.clientKey = clientKey;
	}

	public static ConfigInfo getConfigInfo() {
		return configInfo;
	}
	
	public static void setConfigInfo(ConfigInfo configInfo) {
		// Replaces the config and then makes a network call for the profile, using the Interactive
		// left by the last login.
		LoginBusiness.configInfo = configInfo;
		setUserInfo(configInfo);
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

}
