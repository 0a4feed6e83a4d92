/*
 * Keeps one logcat child process writing the device log, with a time on each line, to
 * data/logs/tompushmsg.log on external storage for as long as the service runs. onStartCommand
 * starts the process once and later start requests reuse it, while onDestroy ends it.
 */
package com.norvavel.pushmsg.pull;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.norvavel.pushmsg.pull.utils.TomPushMsgLog;

import java.io.File;
import java.io.IOException;

/**
 * 日志服务: 运行期间把本应用的日志 (logcat) 写到 /sdcard/data/logs/tompushmsg.log, 供调试推送.
 */
public class LogService extends Service {

	private Process logcat;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start requests find the process already set and only return START_STICKY.
		if (logcat == null) {
			File file = new File(Environment.getExternalStorageDirectory(), "data/logs/tompushmsg.log");
			file.getParentFile().mkdirs();
			try {
				logcat = Runtime.getRuntime().exec(
						new String[] { "logcat", "-v", "time", "-f", file.getAbsolutePath() });
			} catch (IOException e) {
				TomPushMsgLog.e("LogService : " + e.getMessage());
				// Without the process the service has nothing to do, so it stops and asks not to
				// be recreated.
				stopSelf();
				return START_NOT_STICKY;
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (logcat != null) {
			logcat.destroy();
		}
		super.onDestroy();
	}
}
