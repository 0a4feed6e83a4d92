/*
 * Starts background services on two system broadcasts. After boot it starts PlayerService1, and
 * when the user unlocks the device it starts TomPushMsgService unless that service is already
 * running. Any other action only gets logged.
 */
package com.norvavel.music.fm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.pushmsg.pull.TomPushMsgService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			LogUtil.Verbose("BootReceiver", "onReceive:" + intent.getAction());

			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

				Intent mIntent = new Intent(context, PlayerService1.class);
				context.startService(mIntent);
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				// The string is the fully qualified name of the class started in the else branch;
				// renaming that class leaves this check looking for the old name.
				if (Utils
						.isServiceRunning(context,
								"com.norvavel.pushmsg.pull.TomPushMsgService")) {
					LogUtil.Verbose("BootReceiver",
							"onReceive: push service is run.");
				} else {

					Intent mIntent = new Intent(context,
							TomPushMsgService.class);
					context.startService(mIntent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
