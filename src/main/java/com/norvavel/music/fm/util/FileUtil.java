/*
 * Static file helpers: delete a non-directory file, rename, get size, check existence, split a
 * name at its last dot, and report free external storage in megabytes. Failures are logged and
 * turned into a default return value.
 */
package com.norvavel.music.fm.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class FileUtil {

	public final static String TAG = "FileUtil";

	public static void deleteFile(String filePath) {

		File delFile = new File(filePath);

		try {

			if (delFile != null) {

				if (delFile.exists()) {
					if (!delFile.isDirectory()) {
						delFile.delete();
					}
				}
			}

		} catch (Exception e) {

			LogUtil.Error(TAG, "deleteSDFile: " + e.getMessage());

		}
	}

	public static boolean renameFile(String oldname, String newname) {

		try {

			File oldFile = new File(oldname);

			File newFile = new File(newname);

			return oldFile.renameTo(newFile);

		} catch (Exception e) {

			LogUtil.Verbose(TAG, e.getMessage());

		}

		return false;
	}

	public static int getFileSize(String filename) {
		int fileSize = -1;

		try {
			if (!TextUtils.isEmpty(filename)) {

				File file = new File(filename);
				if (file.exists()) {
					// length() returns a long that is cast to int here, so files beyond
					// Integer.MAX_VALUE bytes wrap. A result of -1 means an empty name, a missing
					// file or an error.
					fileSize = (int) file.length();
				}
			}
		} catch (Exception e) {

			LogUtil.Verbose(TAG, "getFileSize:" + e.getMessage());

		}

		return fileSize;
	}

	public static boolean exists(String filePath) {

		return new File(filePath).exists();
	}

	/**
	 * "a.b.apk" gives "apk"; a name without a dot gives "".
	 */
	public static String getFileExtension(File file) {

		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getFileNameWithoutExtension(File file) {

		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Mirrors getFileExtension: "a.b.apk" gives "a.b", and a name without a dot is returned
		// whole.
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * SD卡剩余空间，单位MB
	 */
	public static long getSdcardFreeSize() {

		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Integer division rounds down, so 5,000,000 free bytes give 4 MB. Any failure returns
			// 0.
			return stat.getAvailableBytes() / 1024 / 1024;
		} catch (Exception e) {
			LogUtil.Verbose(TAG, "getSdcardFreeSize:" + e.getMessage());
		}
		return 0;
	}

}
