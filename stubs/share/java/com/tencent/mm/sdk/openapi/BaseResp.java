/*
 * Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no
 * registry serves: only the members the app calls. It stands in for the WeChat app too: a request
 * is taken as a successful share, answered through the app's WXEntryActivity (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

/** WeChat's answer to a request. */
public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
