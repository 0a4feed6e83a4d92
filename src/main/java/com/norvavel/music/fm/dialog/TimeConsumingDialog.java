/*
 * Runs a caller-supplied job off the UI thread while a LoadingDialog is shown, then reports back
 * on the UI thread. execute() starts MyAsyncTask: onPreExecute shows the dialog through
 * createDialog and startLoading, doInBackground runs callback.onExecute with the shared bundle,
 * and onPostExecute dismisses the dialog and calls onComplete or onTimeOut with that same bundle.
 * The bundle field is the channel between the job and its result handlers, so onExecute can write
 * into it for onComplete to read.
 */
package com.norvavel.music.fm.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norvavel.music.fm.util.LogUtil;

/**
 * 耗时操作对话框
 */
public class TimeConsumingDialog {
	private static final String tag = "TimeConsumingOpsDialog";
	
	private Context context;
	private String message, title;
	private LoadingDialog bar = null;
	private TimeConsumingCallBack callback;
	private Bundle bundle;

	/**
	 * String resources are looked up at once; a failed lookup is only logged and leaves that field
	 * null.
	 */
	public TimeConsumingDialog(Context context, int titleRes, int messageRes, Bundle bundle, TimeConsumingCallBack callback) {
		this.context = context;
		try {
			this.message = context.getString(messageRes);
		} catch (Exception e) {
			LogUtil.Error(tag, "getMessage:"+e.getMessage());
		}
		try {
			this.title = context.getString(titleRes);
		} catch (Exception e) {
			LogUtil.Error(tag, "getTitle:"+e.getMessage());
		}
		this.bundle = bundle;
		this.callback = callback;
	}
	
	/**
	 * Leaves bundle null, so every callback receives null unless setBundle is called before
	 * execute.
	 */
	public TimeConsumingDialog(Context context, int messageRes, TimeConsumingCallBack callback) {
		this.context = context;
		try {
			this.message = context.getString(messageRes);
		} catch (Exception e) {
			LogUtil.Error(tag, "getMessage:"+e.getMessage());
		}
		this.callback = callback;
	}

	public TimeConsumingDialog(Context context, String message, Bundle bundle, TimeConsumingCallBack callback) {
		this.context = context;
		this.message = message;
		this.bundle = bundle;
		this.callback = callback;
	}
	
	public TimeConsumingDialog(Context context, String message, TimeConsumingCallBack callback) {
		this.context = context;
		this.message = message;
		this.callback = callback;
	}
	
	public TimeConsumingDialog(Context context, String title_str, String message, Bundle bundle, TimeConsumingCallBack callback) {
		this.context = context;
		this.message = message;
		this.title = title_str;
		this.bundle = bundle;
		this.callback = callback;
	}
	
	public TimeConsumingDialog(Context context, String title_str, String message, TimeConsumingCallBack callback) {
		this.context = context;
		this.message = message;
		this.title = title_str;
		this.callback = callback;
	}

	private void createDialog(){
		try {
			startLoading(context);
		} catch (Exception e) {
			LogUtil.Verbose(tag, "showDialog:"+e.getMessage());
		}
	}

	protected class MyAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			// This string is the only signal onPostExecute gets: "ok" when onExecute returned
			// normally, "error" when it threw.
			String result = "ok";
			try {
				publishProgress( 10);
				if(callback != null){
					callback.onExecute(bundle);
				}
			} catch (Exception e) {
				LogUtil.Error(tag, "doInBackground", e);
				result = "error";
				endLoading();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			endLoading();
		}

		protected void onPostExecute(String result) {
			try {
			
				endLoading();
				// Any result other than "ok" goes to onTimeOut, so a job that threw is reported
				// there rather than as a separate error.
				if ("ok".equals(result)) {
					try {
						callback.onComplete(bundle);
					} catch (Exception e) {
						LogUtil.Error(tag, "", e);
					}
				} else if (callback != null) {
					try {
						callback.onTimeOut(bundle);
					} catch (Exception e) {
						LogUtil.Error(tag, "", e);
					}
				}
				publishProgress( 100);
			} catch (Exception e) {
				e.printStackTrace();
				endLoading();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			try {
				createDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				if(bar != null){
					// The 10 published from doInBackground leaves the dialog up; only a value of
					// 100 closes it.
					if(values[0] == 100){
						endLoading();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				endLoading();
			}
		}

	}

	/**
	 * Clears bar after dismissing, so a second call does nothing; bar is kept if the dialog was
	 * never showing.
	 */
	public void endLoading() {
		if(bar != null && bar.isShowing()){
			bar.dismiss();
			bar = null;
		}
	}
	
	/**
	 * Each call builds a new task and, through onPreExecute, a new LoadingDialog, since an
	 * AsyncTask instance can run only once.
	 */
	public void execute(){
		new MyAsyncTask().execute();
	}
	
	/**
	 * 耗时操作回调方法
	 */
	public interface TimeConsumingCallBack {
		void onExecute(Bundle bundle); // 耗时操作

		void onComplete(Bundle bundle); // 完成后， bundle数据传回

		void onTimeOut(Bundle bundle); // 超时发现
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	
	public void startLoading(Context context){
		bar = new LoadingDialog(context);
		bar.show();
	}
}
