/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves:
 * only the members the app calls. It stands in for the QQ app too: a share is taken as successful
 * and answered through the app's IUiListener.onComplete (see QQShare).
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token = new QQToken();

	/**
	 * Ignores appId, which the SDK keeps.
	 */
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}
