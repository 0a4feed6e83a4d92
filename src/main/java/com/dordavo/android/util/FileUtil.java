package com.dordavo.android.util;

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

	public static long getFileSize(String filename) {
		long fileSize = -1;

		try {
			if (!TextUtils.isEmpty(filename)) {

				File file = new File(filename);
				if (file.exists()) {
					fileSize = file.length();
				}
			}
		} catch (Exception e) {

			LogUtil.Verbose(TAG, "getFileSize:" + e.getMessage());

		}

		return fileSize;
	}

}
