/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves:
 * only the members the app calls. It stands in for the QQ app too: a share is taken as successful
 * and answered through the app's IUiListener.onComplete (see QQShare).
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares to QQ. The QQ app stood in for takes every share as successful: it logs what was shared
 * (tag QQShare) and answers listener.onComplete with {"ret":0}.
 */
public class QQShare {

	public static final String SHARE_TO_QQ_KEY_TYPE = "type";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_AUDIO_URL = "audioUrl";
	public static final String SHARE_TO_QQ_SITE = "site";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_AUDIO = 2;

	public QQShare(Context context, QQToken token) {
	}

	/**
	 * Never opens QQ, unlike the SDK: it logs params and calls listener.onComplete with ret 0 at
	 * once, so onError and onCancel never fire.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		StringBuilder shared = new StringBuilder("shared to QQ:");
		for (String key : params.keySet()) {
			shared.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.i("QQShare", shared.toString());
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
