/*
 * Wraps the server's charging calls for the recharge screens. Each call sits in a try block that
 * logs failures and returns a default: null, false, 0 or -1. buildOrder creates an order number
 * and keeps it in the instance, and queryOrderState checks that same number, so buildOrder must
 * run first on the same instance. Login state comes from LoginBusiness's static session key and
 * config record.
 */
package com.dordavo.android.business.more;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dordavo.android.po.ChargeSetting;
import com.dordavo.android.po.UserAccount;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.ToolUnits;

import java.util.ArrayList;

/**
 * 充值模块业务
 *
 */
public class RechageBusiness {

	private static final String AMOUNT = "Amount";
	private static final String DOWNLOAD_COUNT = "DownloadCount";
	public static final int CHARGE_AMOUNT = 2;
	public static final int DOWNCOUNT_LIMITE = 5;
	public static final int DOWNCOUNT_FREE_1 = 15;
	public static final int DOWNCOUNT_FREE_2 = 20;
	public static final int DOWNCOUNT_FREE_3 = 25;
	
	private static final String tag = "RechageBusiness";
	/**
	 * Empty until buildOrder runs; while it is empty, queryOrderState returns -1 without calling
	 * the server.
	 */
	private String orderNum = "";
	private Interactive interactive;
	private ChargeSetting chargeSetting;
	private Context context;
	
	public RechageBusiness(Context context) {
		this.context = context;
		interactive = new Interactive(context);
	}
	
	public String getOrderNum() {
		return orderNum;
	}

	/**
	 * 获取充值金额设置
	 * @return
	 */
	public ArrayList<ChargeSetting> getChargeSettings() {
		ArrayList<ChargeSetting>  chargeSettings = null;
		try {
			// Sends the app version name, a fixed code and the device model. Returns null on any
			// failure.
			chargeSettings = interactive.
				queryChargeSetting(ToolUnits.getAppVersionName(context), 
						"lsj051", Build.MODEL);
		} catch(Exception e) {
			Log.e(tag, "getChargeSetting:"+e.getMessage());
		}
		return chargeSettings;
	}
	
	/**
	 * 是否登陆
	 * @return
	 */
	public boolean isLogin() {
		boolean result = false;
		try {
			// Asks the server whether the stored session key is still valid, where
			// LoginBusiness.isLogin checks only local state.
			result = interactive.validLogin(LoginBusiness.getClientKey());
		} catch (Exception e) {
			LogUtil.Error(tag, "isLogin:"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * 是否是不限量用户
	 * @param userId
	 * @return
	 */
	public boolean isUnlimited(int userId) {
		boolean result = false;
		try {
			result = interactive.queryUnlimited(userId);
		} catch(Exception e) {
			LogUtil.Error(tag, "isUnlimited:"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * 获取账户信息
	 * @param userId
	 * @return
	 */
	public UserAccount getAccountInfo(int userId) {
		UserAccount userAccount = null;
		try {
			userAccount = interactive.queryAccountInfo(userId);
		} catch (Exception e) {
			LogUtil.Error(tag, "getAccountInfo:"+e.getMessage());
		} 

		return userAccount;
	}
	
	/**
	 * 创建订单
	 * @param money
	 * @param code
	 * @return
	 */
	public int buildOrder(int money, String code) {
		// Joins the code, a fixed code, the IMSI from the login config and the current epoch
		// milliseconds with hyphens. The number is assigned before the server call, so even a
		// failed buildOrder leaves the new number for queryOrderState.
		orderNum = new StringBuilder(String.valueOf(code)).append("-").append("lsj051")
			.append("-").append(LoginBusiness.getConfigInfo().getImsi())
			.append("-").append(String.valueOf(System.currentTimeMillis())).toString();
		// 0 is also returned when the call throws, so a thrown error looks the same as a server
		// result of 0.
		int result = 0;
		try {
			result = interactive.buildOrder(orderNum, money, LoginBusiness.getClientKey());
		} catch (Exception e) {
			LogUtil.Error(tag, "buildOrder:"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * 查询订单状态
	 * @return
	 * -1=订单号为空或查询出错
	 */
	public int queryOrderState() {
		int result = 0;
		try {
			LogUtil.Verbose(tag, "queryOrderState:orderNum:"+orderNum);
			if(!TextUtils.isEmpty(orderNum)) {
				result = interactive.queryOrderState(orderNum);
			} else {
				return -1;
			}
		} catch (Exception e) {
			// Any failure maps to -1, the same value returned for an empty order number.
			result = -1;
			LogUtil.Error(tag, "queryOrderState:"+e.getMessage());
		} 
		return result;
	}
	
	/**
	 * 快速付款发起
	 * @return
	 */
	public int billingExec() {
		int result = 0;
		try {
			// Uses the current session key from LoginBusiness. Returns 0 if the call throws.
			result = interactive.billingExec(LoginBusiness.getClientKey(), 3);
		} catch (Exception e) {
			LogUtil.Error(tag, "billingExec:"+e.getMessage());
		}
		
		return result;
	}
}
