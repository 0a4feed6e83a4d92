/*
 * Two independent checks of the device's active network through ConnectivityManager. Each needs
 * only a Context, keeps no state between calls, and logs its result at verbose level before
 * returning it.
 */
package com.dordavo.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvavel.music.fm.util.LogUtil;

/**
 * The network checks made while the program starts. Each logs what it finds.
 */
public class WifiUtil {
	private static final String TAG = "WifiUtil";

	/**
	 * The state of the active network, or DISCONNECTED without one.
	 */
	public static NetworkInfo.State getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that case is
		// reported as DISCONNECTED.
		NetworkInfo.State state = info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
		LogUtil.Verbose(TAG, "network state: " + state);
		return state;
	}

	/**
	 * true while the active network is a connected Wi-Fi.
	 */
	public static boolean getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A connected mobile network gives false here, so true means Wi-Fi specifically, not any
		// connection.
		boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		LogUtil.Verbose(TAG, "wifi: " + wifi);
		return wifi;
	}
}
