/*
 * Decides whether a network operation may go ahead and reports the answer through
 * CallBack.callback: no active network gives false plus a toast, Wi-Fi gives true at once, and any
 * other connection shows a confirm dialog whose buttons give true or false. On a mobile
 * connection, a stored "nextDonotHint" flag lets later constructions skip the dialog; the continue
 * button writes that flag from the checkbox. All the work happens in the constructor, so creating
 * the object is the whole call.
 */
package com.dordavo.android.views.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.norvavel.music.fm.R;

/**
 * Not Wifi环境下提示框
 * 
 */
public class NotWifiDialog {

	private final CallBack callBack;

	private Context context;

	private AlertDialog adbDialog;
	public LayoutInflater mInflater;
	private View viewComment;

	private CheckBox cbNext;
	private Button btnContinue, btnCancel;

	private View.OnClickListener continueClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 不再提示...
			SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("nextDonotHint", cbNext.isChecked());
			editor.commit();

			// The dialog is closed before the callback runs, so the callback sees it gone.
			adbDialog.cancel();
			if (callBack != null) {
				callBack.callback(true);
			}
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			adbDialog.cancel();
			if (callBack != null) {
				callBack.callback(false);
			}
		}
	};

	public NotWifiDialog(Context context, CallBack callBack) {
		this.callBack = callBack;
		this.context = context;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		// 没任何网络
		if (networkInfo == null) {
			this.callBack.callback(false);
			Toast.makeText(context, "网络无连接，无法进行此操作.", Toast.LENGTH_SHORT).show();
		}
		// Wifi
		else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			this.callBack.callback(true);
		}
		// 其他网络
		else {
			// 移动网络: 检查是否需要提示
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				boolean isNext = context.getSharedPreferences(context.getString(R.string.app_name), 0).getBoolean("nextDonotHint", false);
				if (isNext && callBack != null) {
					callBack.callback(true);
					return;
				}
			}

			// 弹出确认对话框
			mInflater = LayoutInflater.from(context);
			viewComment = mInflater.inflate(R.layout.not_wifi_dialog, null);
			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setView(viewComment);
			adb.setTitle("操作提示");

			adbDialog = adb.show();
			// The context must be an Activity here, because it is cast for setOwnerActivity.
			adbDialog.setOwnerActivity((Activity) context);

			// Views are looked up after show(), and the checkbox always starts unchecked whatever
			// the stored flag says.
			cbNext = (CheckBox) viewComment.findViewById(R.id.cb_next);
			cbNext.setChecked(false);
			btnContinue = (Button) viewComment.findViewById(R.id.btn_continue);
			btnContinue.setOnClickListener(continueClickListener);
			btnCancel = (Button) viewComment.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(cancelClickListener);
		}

	}

	public interface CallBack {
		void callback(boolean proceed);
	}

}
