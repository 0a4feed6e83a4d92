package com.norvavel.music.fm.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 暂时存储发表图片的文件夹
 */
public class FileUtils {

	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/637fm/maps/";

	/**
	 * Saves bm as SDPATH + picName + ".JPEG"; a null bitmap saves nothing.
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null) {
			return;
		}
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
