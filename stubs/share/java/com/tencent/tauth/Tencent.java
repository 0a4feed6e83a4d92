/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves:
 * only the members the app calls. It stands in for the QQ app too: a share is taken as successful
 * and answered through the app's IUiListener.onComplete (see QQShare).
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

	/**
	 * Ignores appId, which the SDK keeps.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}
}
