/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps the
 * handler that was set before. When a thread dies, it writes a crash report first and then passes
 * the exception on, so the earlier handler still runs as usual. init has to run before a crash,
 * because the report needs the context to read the package info.
 */
package com.norvavel.music.fm.apperror;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 程序崩溃处理: writes the device, version and stack trace of an uncaught exception to a file in
 * ShareData.ERROR_INFO_PATH, which MainApplication uploads on a later start, then hands the
 * exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous handler is read before this one replaces it, so uncaughtException can chain
		// to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// If no handler was set before, nothing runs after the report is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存错误信息到文件
	 */
	private void saveCrashInfo(Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			// Any failure here is caught below, a null context before init included. The report is
			// then lost, but the exception still reaches the previous handler.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			printWriter.println("versionName=" + pi.versionName);
			printWriter.println("model=" + Build.MODEL);
			printWriter.println("sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(printWriter);
			// Closing the PrintWriter flushes everything into the StringWriter before its text is
			// read.
			printWriter.close();

			File dir = new File(ShareData.ERROR_INFO_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The name carries the current time in milliseconds, so each crash gets its own file
			// unless two crashes land in the same millisecond.
			FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
			out.write(writer.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			LogUtil.Error(TAG, "saveCrashInfo:" + e.getMessage());
		}
	}
}
