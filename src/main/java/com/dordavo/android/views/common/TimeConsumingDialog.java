/*
 * Runs a caller's long operation on an AsyncTask background thread while an indeterminate,
 * cancelable ProgressDialog is shown, then reports the outcome on the UI thread. execute() starts
 * the task, and onPreExecute builds and shows the dialog. doInBackground calls onExecute, then
 * onPostExecute hides the dialog and calls onComplete if onExecute returned normally, or onTimeOut
 * if it threw. The same bundle object is handed to all three callbacks, so anything onExecute puts
 * in it is visible to the later ones.
 */
package com.dordavo.android.views.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvavel.music.fm.util.LogUtil;

/**
 * 耗时操作提示
 * 
 */
public class TimeConsumingDialog {
	private static final String tag = "TimeConsumingOpsDialog";
	private Context context;
	private String title;
	private String message;
	private ProgressDialog dialog;
	/**
	 * Set through a constructor or setBundle; it must be in place before execute(), since
	 * doInBackground reads it.
	 */
	private Bundle bundle;
	private TimeConsumingCallBack callback;

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public interface TimeConsumingCallBack {
		/**
		 * 耗时操作执行
		 */
		void onExecute(Bundle bundle);

		/**
		 * 耗时操作完成
		 */
		void onComplete(Bundle bundle);

		/**
		 * 耗时操作超时
		 */
		void onTimeOut(Bundle bundle);

	}

	public TimeConsumingDialog(Context context, String messge, TimeConsumingCallBack callback) {
		this.context = context;
		this.message = messge;
		this.callback = callback;
	}

	/**
	 * A resource id that cannot be resolved is logged and leaves message null; createDialog then
	 * shows no message rather than failing.
	 */
	public TimeConsumingDialog(Context context, int messge, TimeConsumingCallBack callback) {
		this.context = context;
		try {
			this.message = context.getString(messge);
		} catch (Exception e) {
			LogUtil.Error(tag, "getMessage:" + e.getMessage());
		}
		this.callback = callback;
	}

	public TimeConsumingDialog(Context context, String title, String messge, TimeConsumingCallBack callback) {
		this.context = context;
		this.message = messge;
		this.title = title;
		this.callback = callback;
	}

	public TimeConsumingDialog(Context context, String messge, Bundle bundle, TimeConsumingCallBack callback) {
		this.context = context;
		this.message = messge;
		this.bundle = bundle;
		this.callback = callback;
	}

	public TimeConsumingDialog(Context context, int title, int messge, Bundle bundle, TimeConsumingCallBack callback) {
		this.context = context;
		try {
			this.message = context.getString(messge);
		} catch (Exception e) {
			LogUtil.Error(tag, "getMessage:" + e.getMessage());
		}
		try {
			this.title = context.getString(title);
		} catch (Exception e) {
			LogUtil.Error(tag, "getTitle:" + e.getMessage());
		}
		this.bundle = bundle;
		this.callback = callback;
	}

	public TimeConsumingDialog(Context context, String title, String messge, Bundle bundle, TimeConsumingCallBack callback) {
		this.context = context;
		this.message = messge;
		this.title = title;
		this.bundle = bundle;
		this.callback = callback;
	}

	/**
	 * Title and message are applied only when non-empty, so a null from a failed resource lookup
	 * just leaves that part out.
	 */
	private void createDialog() {
		try {
			dialog = new ProgressDialog(context);
			if (!TextUtils.isEmpty(title)) {
				dialog.setTitle(title);
			}
			if (!TextUtils.isEmpty(message)) {
				dialog.setMessage(message);
			}
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		} catch (Exception e) {
			LogUtil.Verbose(tag, "showDialog:" + e.getMessage());
		}
	}

	/**
	 * Each call starts a new task and builds a new dialog into the same field, while the callback
	 * and bundle are shared between runs.
	 */
	public void execute() {
		MyAsyncTask task = new MyAsyncTask();
		task.execute();
	}

	/**
	 * 执行耗时操作的异步任务
	 */
	protected class MyAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				createDialog();
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Only "ok" leads to onComplete. If onExecute throws, the result becomes "error" and
			// onTimeOut is called instead.
			String result = "ok";
			try {
				// 更新耗时操作进度
				publishProgress(10);

				if (callback != null) {
					// onExecute runs on the background thread, so it must not touch views; UI work
					// belongs in onComplete or onTimeOut.
					callback.onExecute(bundle);
				}
			} catch (Exception e) {
				LogUtil.Error(tag, "", e);
				result = "error";
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				if (dialog != null) {
					// Any value other than 100 re-shows a hidden dialog, while 100 is the signal
					// to hide it.
					if (values[0] != 100) {
						if (!dialog.isShowing()) {
							dialog.show();
						}
					} else {
						if (dialog.isShowing()) {
							dialog.cancel();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String arg) {
			try {
				// The dialog is hidden before either callback runs.
				dialog.cancel();

				if ("ok".equals(arg)) {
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
				// Publishing 100 after the callbacks goes through onProgressUpdate, which treats
				// 100 as a request to hide the dialog.
				publishProgress(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
