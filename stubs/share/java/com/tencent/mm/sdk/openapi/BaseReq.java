/*
 * Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no
 * registry serves: only the members the app calls. It stands in for the WeChat app too: a request
 * is taken as a successful share, answered through the app's WXEntryActivity (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

/** A request to WeChat. */
public abstract class BaseReq {

	public String transaction;
}
