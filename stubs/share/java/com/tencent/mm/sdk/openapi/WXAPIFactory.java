/*
 * Stand-in for the WeChat share SDK (libammsdk, package com.tencent.mm.sdk.openapi), which no
 * registry serves: only the members the app calls. It stands in for the WeChat app too: a request
 * is taken as a successful share, answered through the app's WXEntryActivity (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * appId and checkSignature are ignored, unlike the SDK, which checks the calling app's
	 * signature when checkSignature is true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext());
	}

	/**
	 * An installed WeChat that takes every request as a successful share: it logs what was shared
	 * (tag WXAPI) and starts the app's <package>.wxapi.WXEntryActivity with the answer, as WeChat
	 * does; that activity's handleIntent hands the answer to its onResp.
	 */
	private static class WXApi implements IWXAPI {

		private static final String TAG = "WXAPI";
		private static final String EXTRA_ERR_CODE = "wxapi_baseresp_errcode";

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		/**
		 * Always true, unlike the SDK, which checks whether WeChat is installed.
		 */
		public boolean isWXAppInstalled() {
			return true;
		}

		/**
		 * A fixed level, not the installed WeChat's.
		 */
		public int getWXAppSupportAPI() {
			return Build.TIMELINE_SUPPORTED_SDK_INT;
		}

		public boolean sendReq(BaseReq req) {
			SendMessageToWX.Req send = (SendMessageToWX.Req) req;
			StringBuilder shared = new StringBuilder("shared to ")
					.append(send.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
					.append(": title=").append(send.message.title)
					.append(" description=").append(send.message.description);
			if (send.message.mediaObject instanceof WXMusicObject) {
				WXMusicObject music = (WXMusicObject) send.message.mediaObject;
				shared.append(" musicUrl=").append(music.musicUrl).append(" musicDataUrl=").append(music.musicDataUrl);
			} else if (send.message.mediaObject instanceof WXWebpageObject) {
				shared.append(" webpageUrl=").append(((WXWebpageObject) send.message.mediaObject).webpageUrl);
			}
			Log.i(TAG, shared.toString());
			Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(answer);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}
	}
}
