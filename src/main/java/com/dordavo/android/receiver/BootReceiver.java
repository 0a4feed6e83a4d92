/*
 * Starts FMService whenever this receiver gets a broadcast. It never checks the intent's action,
 * so any delivered broadcast starts the service.
 */
package com.dordavo.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordavo.android.business.player.FMService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 启动service

		Intent serviceIntent = new Intent(context, FMService.class);
		context.startService(serviceIntent);

	}
}
