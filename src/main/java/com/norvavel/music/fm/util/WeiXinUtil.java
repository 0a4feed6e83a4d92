/*
 * Two static helpers that produce byte arrays: one encodes a Bitmap as PNG, the other downloads
 * everything at a URL and returns null, after logging, on any exception.
 */
package com.norvavel.music.fm.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享的图片数据
 */
public class WeiXinUtil {

	private static final String TAG = "WeiXinUtil";

	/**
	 * PNG bytes of bmp; bmp is recycled afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress has written every pixel to output, so the returned bytes
		// stay valid, but the caller must not draw bmp again once it is recycled.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * The bytes at url, or null if they cannot be read.
	 */
	public static byte[] getHtmlByteArray(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4096-byte chunks until end of stream, copying only len bytes each time
			// because a read may fill the buffer partly.
			while ((len = in.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			in.close();
			return output.toByteArray();
		} catch (Exception e) {
			LogUtil.Error(TAG, "getHtmlByteArray:" + e.getMessage());
		}
		return null;
	}
}
