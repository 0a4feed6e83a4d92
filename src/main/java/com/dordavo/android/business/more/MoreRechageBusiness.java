/*
 * Keeps a per-user balance and download counter on the device, in a SharedPreferences file named
 * after the user id. The setters add to the stored totals rather than replace them. The getters
 * return 0 for a null or empty id or for a missing entry. hasEnoughAmount, isFreed15 and
 * isAllDownloadFree compare those stored totals with the class constants.
 */
package com.dordavo.android.business.more;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordavo.android.po.UserAccount;

/**
 * 本机账务
 *
 */
public class MoreRechageBusiness {

	private static final String AMOUNT = "Amount";
	private static final String DOWNLOAD_COUNT = "DownloadCount";
	/**
	 * The smallest stored balance for which hasEnoughAmount returns true.
	 */
	public static final int CHARGE_AMOUNT = 2;
	public static final int DOWNCOUNT_LIMITE = 5;
	public static final int DOWNCOUNT_FREE_1 = 15;
	public static final int DOWNCOUNT_FREE_2 = 20;
	public static final int DOWNCOUNT_FREE_3 = 25;
	
	public static UserAccount getAccount(Context context, String userID) {
		UserAccount userAccount = new UserAccount();
		if(userID != null && !userID.equals("")) {
			// Mode 0 is Context.MODE_PRIVATE. Each user id gets its own preferences file, so
			// accounts never share totals.
			SharedPreferences account = context.getSharedPreferences(userID, 0);
			if(account != null) {
				userAccount.setBalance(account.getInt(AMOUNT, 0));
				// Only the balance comes from storage; the user code is always set empty.
				userAccount.setUserCode("");
			}
		}
		return userAccount;
	}
	
	/**
	 * Adds both values to the stored totals in a single commit, and negative values subtract. For
	 * example, stored 3 and 10 plus a call with 2 and -1 gives 5 and 9. Returns true once the
	 * commit is issued, not based on its result.
	 */
	public static boolean setAccount(Context context, String userID, int amount, int downCount) {
		boolean result = false;
		if(userID != null && !userID.equals("")) {
			SharedPreferences account = context.getSharedPreferences(userID, 0);
			if(account != null) {
				int totAmount = account.getInt(AMOUNT, 0);
				int totDownCount = account.getInt(DOWNLOAD_COUNT, 0);
				totAmount += amount;
				totDownCount += downCount;
				
				account.edit().putInt(AMOUNT, totAmount).putInt(DOWNLOAD_COUNT, totDownCount).commit();
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Adds amount to the stored balance only. A stored 5 plus -2 leaves 3.
	 */
	public static boolean setAmount(Context context, String userID, int amount) {
		boolean result = false;
		if(userID != null && !userID.equals("")) {
			SharedPreferences account = context.getSharedPreferences(userID, 0);
			if(account != null) {
				int totAmount = account.getInt(AMOUNT, 0);
				totAmount += amount;
				account.edit().putInt(AMOUNT, totAmount).commit();
				result = true;
			}
		}
		return result;
	}
	
	public static int getAmount(Context context, String userID) {
		int amount = 0;
		if(userID != null && !userID.equals("")) {
			SharedPreferences account = context.getSharedPreferences(userID, 0);
			if(account != null) {
				amount = account.getInt(AMOUNT, 0);
			}
		}
		return amount;
	}
	
	/**
	 * Adds to the stored download count and leaves the balance alone.
	 */
	public static boolean setDownloadCount(Context context, String userID, int downCount) {
		boolean result = false;
		if(userID != null && !userID.equals("")) {
			SharedPreferences account = context.getSharedPreferences(userID, 0);
			if(account != null) {
				int totDownCount = account.getInt(DOWNLOAD_COUNT, 0);
				totDownCount += downCount;
				account.edit().putInt(DOWNLOAD_COUNT, totDownCount).commit();
				result = true;
			}
		}
		return result;
	}
	
	public static int getDownloadCount(Context context, String userID) {
		int downCount = 0;
		if(userID != null && !userID.equals("")) {
			SharedPreferences account = context.getSharedPreferences(userID, 0);
			if(account != null) {
				downCount = account.getInt(DOWNLOAD_COUNT, 0);
			}
		}
		return downCount;
	}

	/**
	 * 余额是否足够
	 * @return
	 */
	public static boolean hasEnoughAmount(Context context, String userID) {
		boolean hasEnough = false;
		// With CHARGE_AMOUNT at 2, a stored balance of 2 is enough and 1 is not.
		if(getAmount(context, userID) >= CHARGE_AMOUNT) {
			hasEnough = true;
		}
		return hasEnough;
	}
	
	/**
	 * 下载数是否在免费区间内
	 * @return
	 */
	public static boolean isFreed15(Context context, String userID) {
		boolean isFree = false;
		int downCount = getDownloadCount(context, userID);
		// Covers counts 5 through 19. At 20 this is false, and isAllDownloadFree only becomes true
		// at 25, so counts of 20 to 24 satisfy neither check.
		if(downCount >= DOWNCOUNT_LIMITE &&
				downCount < MoreRechageBusiness.DOWNCOUNT_FREE_2) {
			isFree = true;
		}
		return isFree;
	}
	
	/**
	 * 下载数是否达到全部免费
	 * @param context
	 * @param userID
	 * @return
	 */
	public static boolean isAllDownloadFree(Context context, String userID) {
		boolean isFree = false;
		int downCount = getDownloadCount(context, userID);
		// True for any count of 25 or more.
		if(downCount >= MoreRechageBusiness.DOWNCOUNT_FREE_3) {
			isFree = true;
		}
		return isFree;
	}
}
