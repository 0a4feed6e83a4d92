/*
 * A started service runs one background thread that asks the push server for this device's
 * messages every ten minutes. It posts each message as a notification, and a tap on it sends a
 * broadcast to TomPushMsgNotify2App carrying the message's fields. Before posting a type 5
 * message, it downloads that message's package into data/apks under a name made from the MD5 of
 * its URL. A stop broadcast ends the service, and the never_restart preference it may set makes
 * every later start stop at once.
 */
package com.norvavel.pushmsg.pull;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;

import com.norvavel.music.fm.R;
import com.norvavel.pushmsg.pull.entity.AutoDownloadInfo;
import com.norvavel.pushmsg.pull.utils.TomPushMsgLog;
import com.norvavel.pushmsg.pull.utils.TomPushMsgTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 推送服务: 每隔 INTERVAL 从推送服务器 (设置 push_server) 拉取本机的消息, 每条显示为一个通知,
 * 点击交给 TomPushMsgNotify2App. 自动下载的消息 (类型 5) 先把安装包下载好.
 * 广播 action_stop_service 停止服务, param_stop_mode 为 stop_mode_never_restart 时以后也不再启动.
 */
public class TomPushMsgService extends Service {

	/**
	 * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
	 */
	static final long INTERVAL = 10 * 60 * 1000;
	static final String PREFS = "tompushmsg";

	private Thread puller;

	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this mode is stored; any other stop ends just the current run, and the next
			// start pulls again.
			if ("stop_mode_never_restart".equals(intent.getStringExtra("param_stop_mode"))) {
				getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("never_restart", true).commit();
			}
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(stopReceiver, new IntentFilter("action_stop_service"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Checked before any thread is made, so after a never-restart stop no pull ever happens.
		if (getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("never_restart", false)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Only the first start creates the thread; without this check every later start would add
		// another pulling loop.
		if (puller == null) {
			puller = new Thread() {
				public void run() {
					// The first pull happens at once, then one every INTERVAL. An interrupt during
					// sleep returns through the catch, and an interrupt during pull makes the
					// following sleep throw at once.
					while (!isInterrupted()) {
						pull();
						try {
							sleep(INTERVAL);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			puller.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate. The thread is interrupted, not joined, so a
		// pull already running finishes on its own.
		unregisterReceiver(stopReceiver);
		if (puller != null) {
			puller.interrupt();
		}
		super.onDestroy();
	}

	private void pull() {
		try {
			// ANDROID_ID identifies the device to the server; a null id is sent as an empty
			// parameter.
			String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			JSONObject answer = new JSONObject(TomPushMsgTools.httpGet(getString(R.string.push_server)
					+ "/push/pull?device=" + URLEncoder.encode(device == null ? "" : device, "UTF-8")));
			// Expects an answer shaped {"data":{"list":[...]}}. A missing key or a network error
			// lands in the catch, and an exception from one message skips the rest of that list
			// until the next pull.
			JSONArray list = answer.getJSONObject("data").getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				show(list.getJSONObject(i));
			}
		} catch (Exception e) {
			TomPushMsgLog.e("TomPushMsgService : pull " + e.getMessage());
		}
	}

	private void show(JSONObject msg) throws Exception {
		// The id is both the notification id and the PendingIntent request code. A later message
		// with the same id therefore replaces the earlier notification and, through
		// FLAG_UPDATE_CURRENT, its extras.
		int id = msg.getInt("id");
		int type = msg.getInt("type");
		Intent click = new Intent(this, TomPushMsgNotify2App.class);
		click.putExtra("pushmsg_packagename", msg.optString("packageName"));
		click.putExtra("msgpushuid", msg.optString("msgUid"));
		click.putExtra("tompushmsggid", msg.optString("gid"));
		click.putExtra("tompushmsgqid", msg.optString("qid"));
		click.putExtra("tompushmsgpartnerid", msg.optString("partnerid"));
		click.putExtra("tompushmsgid", id);
		click.putExtra("msg_id", id);
		click.putExtra("tompushmsgtype", type);
		click.putExtra("pageinfo", msg.optString("pageinfo"));
		click.putExtra("tompushmsgpageparam", msg.optString("pageparam"));
		if (type == 5) {
			// 自动下载: 点击时安装
			String url = msg.optString("downloadUrl");
			TomPushMsgTools.download(url, new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/data/apks/" + md5(url) + ".apk"));
			click.putExtra("auto_downlaod_info", new AutoDownloadInfo(url));
		}
		Notification notification = new Notification.Builder(this).setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(msg.optString("title")).setContentText(msg.optString("content"))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(this, id, click, PendingIntent.FLAG_UPDATE_CURRENT))
				.getNotification();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger with signum 1 reads the digest as positive, and %032x restores the
			// leading zeros it would drop, so the result is always 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}
}
