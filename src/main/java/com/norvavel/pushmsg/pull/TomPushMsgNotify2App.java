/*
 * Handles clicks on push-message notifications. The receiver drops intents tagged with another
 * package, reads the message fields from the extras, and uses the push type to pick an action:
 * open an activity, open a URI, install a downloaded APK, or launch an app. Every click tagged
 * with this package, whatever its type, is then logged as a statistics event and reported to the
 * push server on a background thread.
 */
package com.norvavel.pushmsg.pull;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.norvavel.pushmsg.pull.entity.AutoDownloadInfo;
import com.norvavel.pushmsg.pull.entity.MsgPushAlter;
import com.norvavel.pushmsg.pull.utils.TomPushMsgLog;
import com.norvavel.pushmsg.pull.utils.TomPushMsgTools;
import com.norvavel.statistic.Statistic;

import java.io.File;

/**
 * 
 * 从透传消息的通知栏中,打开具体的页面.
 * 
 *
 */
public class TomPushMsgNotify2App extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		final String packageName = intent.getStringExtra("pushmsg_packagename");
		final String myPackage  = context.getPackageName();
		//不是本应用的点击事件
		if (!myPackage.equals(packageName)) {
			return;
		}
		final String msgUid, gid, qid, partnerid;
		msgUid = intent.getStringExtra("msgpushuid");
		gid = intent.getStringExtra("tompushmsggid");
		qid = intent.getStringExtra("tompushmsgqid");
		partnerid = intent.getStringExtra("tompushmsgpartnerid");
		// Missing numeric extras default to 0, and a push type of 0 matches no case in the switch
		// below.
		final int pushid = intent.getIntExtra("tompushmsgid", 0);
		final int msgId = intent.getIntExtra("msg_id", 0);
		final int pushtype = intent.getIntExtra("tompushmsgtype", 0);
		final String pageInfo = intent.getStringExtra("pageinfo");
			
			AutoDownloadInfo info = (AutoDownloadInfo) intent.getSerializableExtra("auto_downlaod_info"); 
			
			// An unrecognised type does nothing here but still falls through to the statistics
			// event and the server callback below.
			switch (pushtype) {
			case 1:
				// 打开页面
				try {
					String param = intent.getStringExtra("tompushmsgpageparam");
					// Here pageInfo holds a fully qualified activity class name; a bad name
					// throws, and the exception is caught and printed, so nothing opens.
					Intent i = new Intent(context, Class.forName(pageInfo));
					i.putExtra("tompushmsgpageparam", param);
					i.putExtra("tompushmsgpagemsgid", pushid);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 5:
				// 自动下载
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/apks/" + TomPushMsgService.md5(info.getDownloadUrl()) + ".apk";
				TomPushMsgLog.d("Notify2TomPayReceiver :path " + path);					
				// The installer opens only if the file exists, but the notification is cancelled
				// in both cases.
				if (TomPushMsgService.exists(path)) {
					Intent i = new Intent("android.intent.action.VIEW");
					i.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				
				NotificationManager nm =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The push id doubles as the notification id, so this removes the notification
				// that was clicked.
				nm.cancel(pushid);
				break;
			// Types 2 and 3 share one path: pageInfo is parsed as a URI and passed to whichever
			// app handles ACTION_VIEW for it.
			case 2:   
			case 3:
				try {
					Uri uri = Uri.parse(pageInfo);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			case 4:
				// 启动应用
				PackageManager packageManager = context.getPackageManager();
				try {
					// Copies the package's launch intent; if that package has no launch intent,
					// the copy throws and the catch only logs the message.
					Intent intent2 = new Intent(packageManager.getLaunchIntentForPackage(pageInfo));
					intent2.addCategory(Intent.CATEGORY_LAUNCHER);
					context.startActivity(intent2);
				} catch (Exception e) {
					// 启动失败时记录日志
					TomPushMsgLog.e("Notify2TomPayReceiver : " + e.getMessage());
				}
				break;
		}
		
		//统计回调
		Statistic.getInstance(context).event("TomPush", "push_click",	"p="+ partnerid + "&g=" + gid + "&q=" + qid + "&v=2014052615&id=" + msgId,
						"push点击", "");
		// 回调服务器
		final MsgPushAlter alter = new MsgPushAlter(msgUid,qid,gid,partnerid,pushid ,pushtype);
		// The network call runs on its own thread because onReceive runs on the main thread; the
		// receiver does not wait for it to finish.
		new Thread(){
			public void run() {
				TomPushMsgTools.httpExec(context,"http://push.vendor.example/cogame/v04/op.jsp",alter);
			}
		}.start();
	}
	
}
