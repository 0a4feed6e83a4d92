/*
 * Back key handling shared by these activities: it first unwinds the view stack kept by Main, and
 * only when that stack is empty asks whether to exit, play in the background or cancel.
 */
package com.dordavo.android.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dordavo.android.app.MainApplication;

public class Base extends Activity {

	@Override
	public void onBackPressed() {
		
		try {
			Main main = MainApplication.getMain();
			if(main.getIndexs().size() > 0){
				// Pops the middle panel's last child view and the last entry of Main's indexes
				// together.
				main.getMiddlePanel().removeViewAt(main.getMiddlePanel().getChildCount()-1);
				main.getIndexs().remove(main.getIndexs().size()-1);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The dialog is built on the parent activity, and each choice is only sent out as a
		// broadcast action.
		new AlertDialog.Builder(getParent())
		.setTitle("退出")
		.setMessage("你确定要退出?")
		.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("exit_action");
				sendBroadcast(intent);
			}
		})
		.setNeutralButton("后台播放", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("play_background_action");
				sendBroadcast(intent);
			}
		}).setNegativeButton("取消", null).show();
	}
}
