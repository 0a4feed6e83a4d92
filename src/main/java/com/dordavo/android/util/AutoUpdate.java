/*
 * Offers an app update in a dialog, downloads the package in the background and hands it to the
 * system viewer. showUpdateDialog builds the dialog from the UpdateInfo given to the constructor
 * and wires its buttons by the upgrade value. The update button starts UpdateAsyncTask, which
 * downloads through doDownloadTheFile on a worker thread and then, on the UI thread, opens the
 * file and dismisses the dialog. Each outcome is reported through the optional OnUpdateListener.
 * The dialog and view fields are set only by showUpdateDialog, so the click handlers and the task
 * depend on it having run first.
 */
package com.dordavo.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.po.UpdateInfo;
import com.norvavel.music.fm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AutoUpdate {

	private static final String TAG = "AutoUpdate";

	public Context context = null;

	private UpdateInfo updateInfo;

	private OnUpdateListener onUpdateListener;

	private LinearLayout llButton;

	private RelativeLayout rlWatting;

	private RelativeLayout rlDialog;

	private TextView tvWaittingInfo;

	private TextView tvCurrentVersion;
	private TextView tvLastestVersion;
	private TextView tvLastestVersionInfo;

	private Button btnUpdate;
	private Button btnCancel;

	private GifView gifView;

	private Dialog dialog;

	/**
	 * Outcome callbacks: cancel fires on skip, back-out, a failed or empty download, or a skipped
	 * dialog; exit fires from the cancel button when upgrade is 0; completed fires after the
	 * downloaded file is opened.
	 */
	public interface OnUpdateListener {
		public void cancel();

		public void exit();

		public void completed();
	}

	public AutoUpdate(Context context, UpdateInfo updateInfo) {
		super();
		this.context = context;
		this.updateInfo = updateInfo;
	}

	public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
		this.onUpdateListener = onUpdateListener;
	}

	/**
	 * The listener must be set before this call, or an early return for a null or skipped update
	 * reports nothing.
	 */
	public void showUpdateDialog() {

		// Upgrade value 2, or no update data, means no dialog is shown and the caller is told to
		// carry on as if cancelled.
		if (updateInfo == null || updateInfo.getUpgrade() == 2) {
			if (onUpdateListener != null) {
				onUpdateListener.cancel();
			}
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		rlDialog = (RelativeLayout) inflater.inflate(R.layout.auto_update_dialog, null);
		
		builder.setTitle("自动升级");
		
		builder.setView(rlDialog);
		
		builder.setOnCancelListener(cancel);
		
		// The dialog is shown before the child views are looked up, and every later handler reads
		// these fields.
		dialog = builder.show();
		
		rlDialog.setBackgroundDrawable(null);

		llButton = (LinearLayout) rlDialog.findViewById(R.id.aud_rl_button);
		rlWatting = (RelativeLayout) rlDialog
				.findViewById(R.id.aud_rl_waiting);
		btnUpdate = (Button) rlDialog.findViewById(R.id.aud_btn_update);
		btnCancel = (Button) rlDialog.findViewById(R.id.aud_btn_cancel);

		tvCurrentVersion = (TextView) rlDialog
				.findViewById(R.id.aud_tv_current_version);
		tvLastestVersion = (TextView) rlDialog
				.findViewById(R.id.aud_tv_lastest_version);
		tvLastestVersionInfo = (TextView) rlDialog
				.findViewById(R.id.aud_tv_lastest_version_info);
		tvWaittingInfo = (TextView) rlDialog
				.findViewById(R.id.aud_tv_waiting_info);
		gifView = (GifView) rlDialog.findViewById(R.id.aud_gif_waiting);

		gifView.setGifImage(R.drawable.aud_gif_waiting);
		gifView.setGifImageType(GifView.GifImageType.COVER);

		tvCurrentVersion.setText("当前版本:" + MainApplication.getVersion());
		tvLastestVersion.setText("最新版本:" + updateInfo.getVersionid());
		tvLastestVersionInfo.setText(updateInfo.getInfo());

		// Upgrade 0 routes the cancel button to exit(); any other value except 2 routes it to
		// cancel() and labels it as a postponement.
		if (updateInfo.getUpgrade() == 0) {

			btnUpdate.setText("升级");
			btnCancel.setText("取消");

			btnUpdate.setOnClickListener(updateClick);
			btnCancel.setOnClickListener(exitClick);
		} else {

			btnUpdate.setText("升级");
			btnCancel.setText("暂不升级");

			btnUpdate.setOnClickListener(updateClick);
			btnCancel.setOnClickListener(cancelClick);
		}

	}

	/**
	 * Absolute path of the last downloaded temp file, kept so delFile can remove it.
	 */
	private String currentFilePath = "";

	private String currentTempFilePath = "";

	private OnClickListener updateClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {

				// Each click starts a new task, and AsyncTask.execute must be called from the UI
				// thread.
				new UpdateAsyncTask().execute(updateInfo.getPath());

			} catch (Exception e) {

				Log.e(TAG, "updateClick:" + e.getMessage());
			}
		}
	};

	private OnClickListener cancelClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (onUpdateListener != null) {
				onUpdateListener.cancel();
			}

			dialog.dismiss();

		}
	};

	private OnClickListener exitClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (onUpdateListener != null) {
				onUpdateListener.exit();
			}
			dialog.dismiss();
		}
	};

	/**
	 * Runs the download off the UI thread, then closes the dialog on every path.
	 */
	class UpdateAsyncTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			try {
				String path = params[0];
				// An empty path or any exception yields null, which onPostExecute reports as
				// cancel().
				if (!TextUtils.isEmpty(path)) {
					return doDownloadTheFile(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(File result) {

			if (result != null) {
				openFile(result);

				if (onUpdateListener != null) {
					onUpdateListener.completed();
				}
			} else {
				if (onUpdateListener != null) {
					onUpdateListener.cancel();
				}
			}
			dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			llButton.setVisibility(View.INVISIBLE);
			rlWatting.setVisibility(View.VISIBLE);
			tvWaittingInfo.setText("正在下载最新版本...");
			super.onPreExecute();
		}

	}

	/**
	 * Download the specified file [strPath] from a web server.
	 * 
	 * @param strPath
	 *            String
	 * @return File
	 * @throws Exception
	 */
	private File doDownloadTheFile(String strPath) throws Exception {

		Log.i(TAG, "getDataSource()");

		File myTempFile = null;

		/* 取得文件扩展名和文件名. */
		String fileEx = strPath.substring(strPath.lastIndexOf(".") + 1,
				strPath.length()).toLowerCase();
		String fileNa = strPath.substring(strPath.lastIndexOf("/") + 1,
				strPath.lastIndexOf("."));

		// Only http or https addresses are downloaded; any other path returns null.
		if (URLUtil.isNetworkUrl(strPath)) {

			/* 接收网络URL地址. */
			URL myURL = new URL(strPath);

			URLConnection conn = myURL.openConnection();

			conn.connect();

			/* 输入流. */
			InputStream is = conn.getInputStream();

			if (is == null) {

				throw new RuntimeException("stream is null");
			}

			// Created in the default temp directory, with a random part added between name and
			// suffix.
			myTempFile = File.createTempFile(fileNa, "." + fileEx);
			// The file sits in this app's private cache; the installer opens it by its file
			// address, so it must be readable by other apps.
			myTempFile.setReadable(true, false);

			// Recorded before any bytes are written, so delFile can remove a partly written file
			// too.
			currentTempFilePath = myTempFile.getAbsolutePath();

			/* 输出流. */
			FileOutputStream fos = new FileOutputStream(myTempFile);

			byte buf[] = new byte[128];

			// Copies in 128-byte chunks until read returns -1 at end of stream.
			do {
				int numread = is.read(buf);

				if (numread <= 0) {

					break;
				}

				fos.write(buf, 0, numread);

			} while (true);

			Log.i(TAG, "getDataSource() Download  ok...");

			try {
				is.close();
			} catch (Exception ex) {

				Log.e(TAG, "getDataSource() error: " + ex.getMessage(), ex);
			}

		}

		else {

			Log.i(TAG, "getDataSource() It's a wrong URL!");
		}

		return myTempFile;

	}

	/**
	 * 安装
	 * 
	 * @param f
	 */
	private void openFile(File f) {

		Intent intent = new Intent();

		// The context may not be an Activity, so the viewer is started in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(android.content.Intent.ACTION_VIEW);

		String type = getMIMEType(f);

		// The MIME type comes from the temp file's suffix, which keeps the downloaded URL's
		// extension.
		intent.setDataAndType(Uri.fromFile(f), type);

		context.startActivity(intent);

	}

	/**
	 * 删除临时文件
	 */
	public void delFile() {

		// Removes only the file recorded by the last download, and only if it still exists.
		Log.i(TAG, "The TempFile(" + currentTempFilePath + ") was deleted.");

		File myFile = new File(currentTempFilePath);

		if (myFile.exists()) {
			myFile.delete();
		}
	}

	private String getMIMEType(File f) {

		String type = "";

		String fName = f.getName();

		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {

			type = "audio";

		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";

		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {

			type = "image";

		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";

		} else {
			type = "*";
		}

		if (end.equals("apk")) {
		} else {
			type += "/*";
		}

		return type;
	}

	/**
	 * Back-press or an outside touch dismisses the dialog without a button, and is reported as
	 * cancel().
	 */
	private OnCancelListener cancel = new OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if (onUpdateListener != null) {
				onUpdateListener.cancel();
			}
		}
	};

}
