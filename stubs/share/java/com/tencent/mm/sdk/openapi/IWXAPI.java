/*
 * Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no
 * registry serves: only the members the app calls. It stands in for the WeChat app too: a request
 * is taken as a successful share, answered through the app's WXEntryActivity (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Hands WeChat's answer carried by intent to handler; false if intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
