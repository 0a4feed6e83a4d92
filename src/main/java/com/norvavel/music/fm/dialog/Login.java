/*
 * Runs the startup login behind a TimeConsumingDialog as soon as it is constructed and reports the
 * outcome through LoginCallBack. onExecute confirms the login with the current and old device IDs
 * and the default user name, and stores the answer in result. onComplete reads result and calls
 * loginCompleteDo with 1 on success, or with 0 plus a toast on failure.
 */
package com.norvavel.music.fm.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.widget.MyToast;

/**
 * 启动时登录
 * 
 * 
 */
public class Login extends LinearLayout {
	private Context mContext;
	private static String TAG = "Login";
	/** 完成后回调函数 */
	private final LoginCallBack mCallBack;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param callback
	 *            完成后回调函数
	 */
	public Login(Context context, LoginCallBack callback) {
		super(context);
		LogUtil.Verbose(TAG, "Login");
		this.mContext = context;
		this.mCallBack = callback;
		new TimeConsumingDialog(mContext, "正在加载...",
				new TimeConsumingDialog.TimeConsumingCallBack() {
					boolean result = false;

					@Override
					public void onTimeOut(Bundle paramBundle) {
					}

					@Override
					public void onExecute(Bundle paramBundle) {
						result = LoginBusiness.comfirmLogin(mContext,
								MainApplication.getDeviceID(),
								LoginBusiness.getDefaultUserName(),
								MainApplication.getOldDeviceID());
					}

					@Override
					public void onComplete(Bundle paramBundle) {
						if (result) {
							mCallBack.loginCompleteDo(1);
						} else {
							mCallBack.loginCompleteDo(0);
							MyToast.makeText(mContext, "加载失败，请重试",
									Toast.LENGTH_LONG).show();
						}
					}
				}).execute();
	}

	/**
	 * 完成后回掉函数接口
	 * 
	 * 
	 */
	public static interface LoginCallBack {
		public void loginCompleteDo(int status);
	}
}
