/*
 * Asks the user which data to keep when local and cloud data differ, showing each side's
 * last-modified text when one was supplied. Tapping the cloud choice passes 2 and the phone choice
 * passes 1 to DataSyncCallBack.SynchronousMode, after which the dialog is cancelled. The cancel
 * button and the finish label just cancel without calling back.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.Utils;

/**
 * 选择同步数据方式对话框
 */
public class SelectSyncData extends AlertDialog {
	private Context context;
	public LayoutInflater mInflater;
	private RelativeLayout btnServer;
	private RelativeLayout btnLocal;
	private RelativeLayout btnCancel;
	private TextView myMusicFinish;
	private TextView tvMyfolderColudNotice;
	private TextView tvMyfolderPhoneNotice;
	/**
	 * Shown in brackets under the matching choice only when Utils.isEmpty says it is not empty;
	 * otherwise the layout's text stays.
	 */
	private String webDateStr;
	private String phoneDateStr;
	private DataSyncCallBack callback;

	public SelectSyncData(Context context,DataSyncCallBack callback) {
		super(context);
		this.context = context;
		this.callback = callback;
	}

	public SelectSyncData(Context context,DataSyncCallBack callback, String webDateStr,String phoneDateStr) {
		this(context,callback);
		this.webDateStr=webDateStr;
		this.phoneDateStr=phoneDateStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_synchronous_data);
		btnServer = (RelativeLayout) findViewById(R.id.rl_myfolder_cloud);
		btnLocal = (RelativeLayout) findViewById(R.id.rl_myfolder_phone);
		btnCancel = (RelativeLayout) findViewById(R.id.rl_myfolder_cancel);
		tvMyfolderColudNotice = (TextView)findViewById(R.id.tv_myfolder_colud_notice);
		tvMyfolderPhoneNotice = (TextView)findViewById(R.id.tv_myfolder_phone_notice);
		myMusicFinish = (TextView)findViewById(R.id.my_music_finish);
		
		btnServer.setOnClickListener(btnServerOnClickListener);
		btnLocal.setOnClickListener(btnLocalOnClickListener);
		btnCancel.setOnClickListener(btnCancelOnClickListener);
		myMusicFinish.setOnClickListener(btnCancelOnClickListener);
		
		if (!Utils.isEmpty(webDateStr)) {
			tvMyfolderColudNotice.setText("(最后修改于" + webDateStr
					+ ")");
		}
		if (!Utils.isEmpty(phoneDateStr)) {
			tvMyfolderPhoneNotice.setText("(最后修改于" + phoneDateStr
					+ ")");
		}
				
	}

	/**
	 * Shared by the cancel button and the finish label; any exception from cancel is swallowed.
	 */
	private android.view.View.OnClickListener btnCancelOnClickListener = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				cancel();
			} catch (Exception e) {}
		}
	};
	
	/**
	 * The finally block cancels the dialog whether or not the callback throws; an exception from
	 * the callback is swallowed. With no callback the tap only closes the dialog.
	 */
	private android.view.View.OnClickListener btnServerOnClickListener = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				if (callback != null) {
					callback.SynchronousMode(2);
				}
			} catch (Exception e) {
				SelectSyncData.this.cancel();
			}finally{
				SelectSyncData.this.cancel();
			}
		}
	};
	
	/**
	 * Same flow as the cloud choice, but reports mode 1.
	 */
	private android.view.View.OnClickListener btnLocalOnClickListener = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				if (callback != null) {
					callback.SynchronousMode(1);
				}
			} catch (Exception e) {
				SelectSyncData.this.cancel();
			}finally{
				SelectSyncData.this.cancel();
			}
		}
	};
	
	
	/**
	 * Receives the user's choice: 1 keeps the phone data and 2 keeps the cloud data.
	 */
	public interface DataSyncCallBack{
		/**
		 * 回调方法
		 * 
		 * @param mode
		 *            （1：采用手机数据。2：采用云端数据。）
		 */
		public void SynchronousMode(int mode);
	}
	
	
}
