/*
 * Builds an AlertDialog of action buttons for one music id, chosen by the constructor flags:
 * download, play now, add to each other bill, and delete. Download, play-now and add-to-bill first
 * show a ProgressDialog, then run progress() on a ProgressThread. The thread turns the outcome
 * into a result code and posts it to handler, which closes both dialogs and shows a toast. Delete,
 * and play-now when a bill id was given, go to the registered callbacks instead.
 */
package com.dordavo.android.views.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicBillPO;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

public class MusicOpsDialog extends LinearLayout
{
	/**
	 * Result codes sent as Message.what: positive for success, the negative of the same number for
	 * failure, and 0 when progress() gets an unknown key. For 0, handler only closes the dialogs.
	 */
	public final static int ADD_TO_BILL_SUCCESSFUL = 3;
	public final static int ADD_TO_DOWNLOAD_SUCCESSFUL = 1;
	public final static int PLAY_NOW_SUCCESSFUL = 2;
	public final static int ADD_TO_BILL_FAILED = -3;
	public final static int PLAY_NOW_FAILED = -2;
	public final static int ADD_TO_DOWNLOAD_FAILED = -1;
	public final static int CANCEL = 0;
	private static final String tag = "AddToBillDialog";
	/**
	 * Static, so every instance shares the content view of the most recently built dialog; each
	 * createDialog call replaces it.
	 */
	private static View viewDialog;
	private ProgressDialog progressDialog;
	/**
	 * Action keys for progress(). They lie outside the -3 to 3 range of result codes, so a key is
	 * never mistaken for a result.
	 */
	private static final int THD_ADD_TO_DOWNLOAD_LIST = 11;
	private static final int THD_PLAY_NOW = 12;
	private static final int THD_ADD_TO_BILL = 13;
	private static final String PARAM_BILL_ID = "com.dordavo.android.addtobilldialog.param.billid";
	private static final String PARAM_BILL_NAME = "com.dordavo.android.addtobilldialog.param.billname";
	private Context context;
	private AlertDialog adbDialog;
	/**
	 * -999 means no bill. The two-argument constructor keeps it, so play-now runs here. Any other
	 * value sends play-now to playNowCallback and leaves out that bill's add button.
	 */
	private int billId = -999;
	private boolean isDelete = false;
	private boolean isAddToBill = true;
	private boolean isDownlaod = true;
	private String musicId;
	private DeleteCallback deleteCallback;
	private PlayNowCallback playNowCallback;
	
	/**
	 * createDialog runs here, so the flags are assigned first. Callbacks set later still work
	 * because the listeners read them at click time.
	 */
	public MusicOpsDialog(Context context, int billId, String musicId, boolean isDelete, boolean isDownload, boolean isAddToBill)
	{
		super(context);
		this.context = context;
		this.billId = billId;
		this.musicId = musicId;
		this.isDelete = isDelete;
		this.isAddToBill = isAddToBill;
		this.isDownlaod = isDownload;
		this.createDialog();
	}
	/**
	 * Keeps the defaults: download and add-to-bill on, delete off, billId -999.
	 */
	public MusicOpsDialog(Context context, String musicId)
	{
		super(context);
		this.context = context;
		this.musicId = musicId;
		this.createDialog();
	}
	
	public void setDeleteCallback(DeleteCallback deleteCallback)
	{
		this.deleteCallback = deleteCallback;
	}
	public void setPlayNowCallback(PlayNowCallback playNowCallback)
	{
		this.playNowCallback = playNowCallback;
	}

	private void createDialog()
	{
		// The button set is built once, at construction, from the bill list as it is at that
		// moment.
		viewDialog = LayoutInflater.from(context).inflate(R.layout.music_ops_dialog, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("歌曲选项");
		adb.setView(viewDialog);
		adb.setCancelable(true);
		adb.setNegativeButton("取消", null);
		this.adbDialog = adb.create();
		
	    LinearLayout llContent = (LinearLayout)viewDialog.findViewById(R.id.mod_ll_content);
	    // One LayoutParams instance is shared by every button. The margins are in pixels: on
	    // 800x1280 or 1280x800 user agents they are 60 left and right and 15 top and bottom,
	    // otherwise 20 and 10.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    if(!TextUtils.isEmpty(MainApplication.getUa()) && (MainApplication.getUa().contains("800x1280") || MainApplication.getUa().contains("1280x800")))
	    {
	    	layoutParams.setMargins(60, 15, 60, 15);
	    }
	    else
	    {
	    	layoutParams.setMargins(20, 10, 20, 10);
	    }
	    
		if(this.isDownlaod == true)
		{
			Button btnDownload = new Button(context);
			btnDownload.setText("下载歌曲");
			btnDownload.setOnClickListener(this.btnDownloadClick);
			btnDownload.setBackgroundResource(R.drawable.cl_btn);
			this.setButtonTheme(btnDownload);
			llContent.addView(btnDownload, layoutParams);
		}
		
		// The play-now button is added in every configuration.
		Button btnPlayNow = new Button(context);
		btnPlayNow.setText("立即播放");
		btnPlayNow.setOnClickListener(this.btnPlayNowClick);
		btnPlayNow.setBackgroundResource(R.drawable.cl_btn);
		this.setButtonTheme(btnPlayNow);
		llContent.addView(btnPlayNow, layoutParams);

		// One "加入<bill>" button for each bill other than the one shown; its tag is the bill id.
		if(this.isAddToBill == true)
		{
			for (MusicBillPO bill : BillListBusiness.getBillList(context))
			{
				if (bill.getBillId() == this.billId)
				{
					continue;
				}
				Button btnBill = new Button(context);
				btnBill.setText("加入" + bill.getBillName());
				btnBill.setTag(bill.getBillId());
				btnBill.setOnClickListener(this.btnBillClick);
				btnBill.setBackgroundResource(R.drawable.cl_btn);
				this.setButtonTheme(btnBill);
				llContent.addView(btnBill, layoutParams);
			}
		}

		if(this.isDelete == true)
		{
			Button btnDelete = new Button(context);
			btnDelete.setText("删除歌曲");
			btnDelete.setOnClickListener(this.btnDeleteClick);
			btnDelete.setBackgroundResource(R.drawable.cl_btn);
			this.setButtonTheme(btnDelete);
			llContent.addView(btnDelete, layoutParams);
		}
	}

	public void show()
	{
		this.adbDialog.show();
	}
	
	/**
	 * Created along with the instance, so it posts to the constructing thread's looper. It cancels
	 * progressDialog without a null check, which holds because every path that starts a
	 * ProgressThread calls showProgressDialog first.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.cancel();
			MusicOpsDialog.this.adbDialog.cancel();
			switch (msg.what)
			{
			case ADD_TO_DOWNLOAD_SUCCESSFUL:
				Toast.makeText(context, R.string.com_add_download_successful, Toast.LENGTH_SHORT).show();
				break;
			case ADD_TO_DOWNLOAD_FAILED:
				Toast.makeText(context, R.string.com_add_download_failed, Toast.LENGTH_SHORT).show();
				break;
			case PLAY_NOW_SUCCESSFUL:
				Toast.makeText(context, R.string.com_play_now_successful, Toast.LENGTH_SHORT).show();
				break;
			case PLAY_NOW_FAILED:
				Toast.makeText(context, R.string.com_play_now_failed, Toast.LENGTH_SHORT).show();
				break;
			case ADD_TO_BILL_SUCCESSFUL:
				try
				{
					Bundle bundle = msg.getData();
					// The bill name arrives through the Bundle passed to ProgressThread and fills
					// the placeholder in the success string.
					String msgTemp = String.format(getResources().getString(R.string.com_add_bill_successful), bundle.getString(PARAM_BILL_NAME));
					Toast.makeText(context, msgTemp, Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case ADD_TO_BILL_FAILED:
				Toast.makeText(context, R.string.com_add_bill_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/************** 下载 **************/
	private View.OnClickListener btnDownloadClick  = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Mounted external storage is checked first. Without a login, the options dialog
			// closes and loginComplete resumes the download.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				if(LoginBusiness.isLogin())
				{
					MusicOpsDialog.this.showProgressDialog("正在获取歌曲信息...请稍候");
					new ProgressThread(THD_ADD_TO_DOWNLOAD_LIST, null).start();
				}
				else
				{
					MusicOpsDialog.this.adbDialog.cancel();
					new Login(context, loginComplete);
				}
			}
			else
			{
				Toast.makeText(context, "没有存储卡,无法下载", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private Login.LoginCallBack loginComplete = new Login.LoginCallBack()
	{
		@Override
		public void loginCompleteDo(int resultCode)
		{
			// Only result code 1 continues; any other code drops the download with no message.
			if(resultCode == 1)
			{
				MusicOpsDialog.this.showProgressDialog("正在获取歌曲信息...请稍候");
				new ProgressThread(THD_ADD_TO_DOWNLOAD_LIST, null).start();
			}
		}
	};
	
	/************** 播放 **************/
	private View.OnClickListener btnPlayNowClick  = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MusicOpsDialog.this.adbDialog.cancel();
			// With a bill id, play-now is left to the callback, and nothing happens if none is
			// set; the dialog is already closed either way.
			if(MusicOpsDialog.this.billId != -999)
			{
				if(MusicOpsDialog.this.playNowCallback != null)
				{
					MusicOpsDialog.this.playNowCallback.playNow(MusicOpsDialog.this.musicId);
				}
				return;
			}
			// The tapped button's text becomes the progress message.
			String msg = ((Button)v).getText().toString();
			MusicOpsDialog.this.showProgressDialog(msg);
			new ProgressThread(THD_PLAY_NOW, null).start();
		}
	};
	
	/************** 加入歌单 **************/
	private View.OnClickListener btnBillClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MusicOpsDialog.this.adbDialog.cancel();
			String msg = ((Button)v).getText().toString();
			MusicOpsDialog.this.showProgressDialog(msg);
			Bundle bundle = new Bundle();
			// The tag holds the bill id set in createDialog.
			bundle.putInt(PARAM_BILL_ID, (Integer)v.getTag());
			// The bill name is recovered by deleting "加入" from the button text. replace removes
			// every occurrence, so a bill name containing that text is shortened too.
			bundle.putString(PARAM_BILL_NAME, ((Button)v).getText().toString().replace("加入", ""));

			new ProgressThread(THD_ADD_TO_BILL, bundle).start();
		}
	};
	
	/************** 删除 **************/
	private View.OnClickListener btnDeleteClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Without a deleteCallback the tap does nothing and the dialog stays open.
			if(MusicOpsDialog.this.deleteCallback != null)
			{
				MusicOpsDialog.this.deleteCallback.delete(MusicOpsDialog.this.musicId);
				MusicOpsDialog.this.adbDialog.cancel();
			}
		}
	};
	
	private void setButtonTheme(Button btn)
	{
		// Same user-agent test as the margins in createDialog; other devices keep the button's
		// default padding.
		if(!TextUtils.isEmpty(MainApplication.getUa()) && (MainApplication.getUa().contains("800x1280") || MainApplication.getUa().contains("1280x800")))
	    {
			btn.setPadding(0, 15, 0, 15);
	    }
	}
	
	private int progress(int key, Bundle bundle)
	{
		// Stays 0, which is CANCEL, for an unknown key.
		int result = 0;
		switch (key)
		{
		case THD_ADD_TO_DOWNLOAD_LIST:
			try
			{
				PlayListBusiness.addToDownloadList(context, musicId);
				result = ADD_TO_DOWNLOAD_SUCCESSFUL;
			}
			catch (Exception e)
			{
				result = ADD_TO_DOWNLOAD_FAILED;
				LogUtil.Error(tag, "addToDownloadList:" + e.getMessage());
			}
			break;
		case THD_PLAY_NOW:
			try
			{
				PlayListBusiness.musicPlayNow(context, musicId);
				result = PLAY_NOW_SUCCESSFUL;
			}
			catch (Exception e)
			{
				LogUtil.Error(tag, "musicPlayNow:" + e.getMessage());
				result = PLAY_NOW_FAILED;
			}
			break;
		case THD_ADD_TO_BILL:
			try
			{
				int billId = bundle.getInt(PARAM_BILL_ID);
				PlayListBusiness.addMusicToBill(context, billId, musicId);
				// Runs only if addMusicToBill did not throw, since both calls share one try.
				BillListBusiness.setLastestLocalPlayState(context);
				result = ADD_TO_BILL_SUCCESSFUL;
			}
			catch (Exception e)
			{
				result = ADD_TO_BILL_FAILED;
				LogUtil.Error(tag, "addMusicToBill:" + e.getMessage());
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Runs one progress() call off the UI thread and posts its result. The Bundle, which is null
	 * except for add-to-bill, goes along as message data.
	 */
	private class ProgressThread extends Thread
	{
		private int key;
		private Bundle bundle;

		public ProgressThread(int key, Bundle bundle)
		{
			this.key = key;
			this.bundle = bundle;
		}
		@Override
		public void run()
		{
			int result = MusicOpsDialog.this.progress(this.key, this.bundle);
			Message message = new Message();
			message.what = result;
			message.setData(bundle);
			MusicOpsDialog.this.handler.sendMessage(message);
		}
	}
	
	/**
	 * Each call replaces progressDialog, so handler cancels only the most recent one.
	 */
	private void showProgressDialog(String message)
	{
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setCancelable(true);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setMessage(message);
		this.progressDialog.show();
	}
	
	public static interface PlayNowCallback
    {
		public void playNow(String musicId);
    }
	
	public static interface DeleteCallback
    {
		public void delete(String musicId);
    }
}
