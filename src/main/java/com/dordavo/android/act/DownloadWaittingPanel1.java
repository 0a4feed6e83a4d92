/*
 * Shows the download service's current task, its progress and the count of waiting tasks, and lets
 * the user remove the current task, remove all tasks, suspend, or dismiss the panel. On creation
 * it registers WaittingReceiver for the service's status broadcasts, then broadcasts a start
 * command so the service begins reporting. close() reverses this by unregistering and broadcasting
 * a stop command before finishing. All exchange with the service goes through broadcast intents:
 * the receiver fills curDownloadTask, totalSize and curPosition, which the buttons and progress
 * views then use. The panel closes itself when the service reports no current task or that all
 * tasks are completed.
 */
package com.dordavo.android.act;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavo.android.business.download.DownloadPanelController;
import com.dordavo.android.po.DownloadTask;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

public class DownloadWaittingPanel1 extends Activity {	
	private final static String tag = "DownloadWaitingPanel1";
	private NotificationManager notificationManager;		
	private Context context = null;	
	private DownloadPanelController downloadPanelController;
	/**
	 * Last task reported by the service; deleteTask() sends it as the task to remove, so it stays
	 * null until a current-task broadcast has arrived.
	 */
	private DownloadTask curDownloadTask;
	private int waittingTaskCount = 0;
	/**
	 * Last state code from the service; only 2 and 3 change the suspend button's text, any other
	 * value leaves it as it was.
	 */
	private int state = 0;
	/**
	 * Total size and current position of the running download as reported by the service; the
	 * receiver derives the percent shown from both.
	 */
	private long totalSize = 0;
	private long curPosition = 0;
	private WaittingReceiver waittingReceiver;
	private String curTitle;
	private TextView tvCurDownloadTitle;
	private TextView tvWaittingCount;
	private ProgressBar pbProgress;
	private TextView tvProgress;
	private Button btnDeleteTask;
	private Button btnDeleteAllTask;
	private Button btnSuspend;
	private Button btnCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dl_waitting_panel);
    	context = this;
    	// Views must be looked up before init() attaches the click listeners to them.
    	getView();
    	init();
	}
	
	private void getView(){
		tvCurDownloadTitle = (TextView)findViewById(R.id.wdp_tv_download_title);
		tvWaittingCount = (TextView)findViewById(R.id.wdp_tv_download_waiting_count);
		pbProgress = (ProgressBar)findViewById(R.id.wdp_pb_download_progress);
		tvProgress = (TextView)findViewById(R.id.wdp_tv_download_progress);
		btnDeleteTask = (Button)findViewById(R.id.wdp_btn_delete_task);
		btnDeleteAllTask = (Button)findViewById(R.id.wdp_btn_delete_all_task);
		btnSuspend = (Button)findViewById(R.id.wdp_btn_suspend_download);
		btnCancel = (Button)findViewById(R.id.wdp_btn_cancel);
	}
	
	private void init(){
		// The receiver is registered before the start command is sent, so the first status
		// broadcasts the service sends in reply are not missed.
		registerReceiver();
		downloadPanelController = new DownloadPanelController(context);		
		Intent cmdIntent = new Intent("com.ghli.player.downservice.cmdstartbroadcast");
		context.sendBroadcast(cmdIntent);	
		btnDeleteTask.setOnClickListener(deleteTaskClick);
		btnDeleteAllTask.setOnClickListener(deleteAllTaskClick);
		btnSuspend.setOnClickListener(suspendClick);
		btnCancel.setOnClickListener(canelClick);
	}
	
	private void refreshWaittingList(){
		try{
			// The count comes from the controller rather than from a broadcast; an empty text
			// hides the message when nothing waits, and any failure is only logged, leaving the
			// previous text shown.
			waittingTaskCount = downloadPanelController.getWaittingDownloadTasksCount();
			if(waittingTaskCount>0){
				tvWaittingCount.setText(waittingTaskCount + "个文件在等待下载");
			}else{
				tvWaittingCount.setText("");
			}
		}
		catch(Exception e){
			LogUtil.Error(tag, "resetWaittingList:" +e.getMessage());
		}
	}
	
	private void deleteAllTasks(){
		Intent cmdIntent = new Intent("com.ghli.player.downservice.cmdremovealltask");		
		context.sendBroadcast(cmdIntent);
		close();
	}
	
	
	private void deleteTask(){
		Intent cmdIntent = new Intent("com.ghli.player.downservice.cmdremovetask");		
		Bundle bundle = new Bundle();
		// The task goes out as a Parcelable extra so the service can tell which task to drop; the
		// panel closes right away without waiting for a reply.
		bundle.putParcelable("com.ghli.player.downservice.paramremovetask", curDownloadTask);
		cmdIntent.putExtras(bundle);
		context.sendBroadcast(cmdIntent);
		close();
	}
	
	private void suspend(){		
		Intent cmdIntent = new Intent("com.ghli.player.downservice.cmdsuspenddownload");		
		context.sendBroadcast(cmdIntent);
		close();
	}
	
	private View.OnClickListener deleteTaskClick = new View.OnClickListener(){
		public void onClick(View view) {
			deleteTask();
		}
	};
	
	private View.OnClickListener deleteAllTaskClick = new View.OnClickListener(){
		public void onClick(View view) {
			deleteAllTasks();
		}
	};
	
	private View.OnClickListener suspendClick = new View.OnClickListener(){
		public void onClick(View view) {
			suspend();
		}
	};	
	
	private View.OnClickListener canelClick = new View.OnClickListener(){
		public void onClick(View view) {
			close();
		}
	};
	
	
	/**
	 * Common exit path for every button and for the receiver's end cases. Each cleanup step has
	 * its own try, so a failure while cancelling the notification or unregistering (for example
	 * when close() runs a second time and the receiver is already gone) is logged, and the stop
	 * broadcast and finish() still happen.
	 */
	protected void close(){
		
		try{
			notificationManager.cancel(18);
		}
		catch(Exception e){
			LogUtil.Error(tag, "manager.cancel:" + e.getMessage());
		}
		
		try{
			context.unregisterReceiver(waittingReceiver);			
		}
		catch(Exception e){
			LogUtil.Error(tag, "unregisterReceiver:" + e.getMessage());
		}
		// Tells the service to stop the status broadcasts started in init().
		Intent cmdIntent = new Intent("com.ghli.player.downservice.cmdstopbroadcast");		
		context.sendBroadcast(cmdIntent);
		finish();
	}
	
	private void registerReceiver(){
		waittingReceiver = new WaittingReceiver(); 
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.ghli.player.downservice.srvstate");	
		intent.addAction("com.ghli.player.downservice.srvcurdownloadtask");
		intent.addAction("com.ghli.player.downservice.srvtotalsize");
		intent.addAction("com.ghli.player.downservice.srvcurposition");	
		intent.addAction("com.ghli.player.downservice.srvcompleteddownloadtask");		
		intent.addAction("com.ghli.player.downservice.srvallcompeleted");
		context.registerReceiver(waittingReceiver, intent); 
	}	
	

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can update the views
	 * directly.
	 */
	public class WaittingReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();			
			if(action.equals("com.ghli.player.downservice.srvstate")){
				// A missing extra yields 0, which matches neither branch and leaves the button
				// text unchanged.
				state = intent.getIntExtra("com.ghli.player.downservice.paramstate", 0);
				// 3: paused, 2: downloading
				if(state == 3){
					btnSuspend.setText("开始下载");
				}
				else if(state == 2){
					btnSuspend.setText("下次再下载");
				}
				LogUtil.Verbose(tag, "state:" + state );
			}
			else if(action.equals("com.ghli.player.downservice.srvcurdownloadtask")){
				curDownloadTask = intent.getParcelableExtra("com.ghli.player.downservice.paramdownloadtask");
				// A null task means the service has nothing to download, so the panel closes.
				if(curDownloadTask == null){
					close();
				}
				else{
					curTitle = "正在下载["  + downloadPanelController.getDownloadTaskTitle(curDownloadTask) + "]";
					tvCurDownloadTitle.setText(curTitle);
					refreshWaittingList();
				}
				
			}
			else if(action.equals("com.ghli.player.downservice.srvtotalsize")){
				totalSize = intent.getLongExtra("com.ghli.player.downservice.paramcurtotalsize", 0);
				LogUtil.Verbose(tag, "totalSize:" + totalSize);		
			}
			else if(action.equals("com.ghli.player.downservice.srvcurposition")){
				curPosition = intent.getLongExtra("com.ghli.player.downservice.paramcurposition", 0);
				// Percent stays 0 until both values are positive, which also avoids dividing by
				// zero; e.g. 512 of 2048 gives 512*100/2048 = 25. The product is computed in long,
				// so large sizes do not overflow before the division.
				int percent = (int)((totalSize > 0 && curPosition > 0)?(curPosition*100/totalSize):0);
				tvProgress.setText("" + curPosition + "/" + totalSize + " "  + "(" + percent + "%)");
				tvProgress.setText("(" + percent + "%)");
				pbProgress.setProgress(percent);
				LogUtil.Verbose(tag, "cur_position:" + curPosition);		
			}
			else if(action.equals("com.ghli.player.downservice.srvcompleteddownloadtask")){
				// A finished task clears the display but keeps the panel open for the next waiting
				// task.
				tvCurDownloadTitle.setText("");
				tvProgress.setText("");
				pbProgress.setProgress(0);
				refreshWaittingList();
								
			}
			else if(action.equals("com.ghli.player.downservice.srvallcompeleted")){
				// The waiting count is refreshed first, then close() unregisters and finishes the
				// activity.
				refreshWaittingList();
				close();
			}
			
		}
		
	}

}
