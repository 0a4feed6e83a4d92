/*
 * Loads a Bitmap on a new background thread, from an http URL or from a local file path, and hands
 * it back through a Handler, so the callback runs on the thread that made the call.
 * loadImageFromUrl picks the source by prefix and never throws, because getNetBitmap and
 * getLocalBitmap return null on failure. computeSampleSize derives a decode subsampling factor
 * from the image bounds and a target size.
 */
package com.dordavo.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norvavel.music.fm.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageLoader {

	private static final String tag = "AsyncImageLoader";

	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable);
	}

	public interface ImageCallbackWithID {
		public void imageLoaded(Bitmap imageDrawable, String btnId);
	}

	/** 异步加载图片 **/
	public void loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {

		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one, and the callback then runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Bitmap drawable = loadImageFromUrl(imageUrl);
				try {
					// A failed load sends a null Bitmap, and the callback receives it without a
					// check.
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				} finally {
				}
			}
		}.start();

	}

	/** 异步加载图片，用于一个包含多个图片加载的窗口 **/
	public Bitmap loadDrawableWithId(final String imageUrl, final String id,
			final ImageCallbackWithID imageCallback) {
		// Nothing assigns this variable, so the method always returns null and the image only
		// arrives through the callback.
		Bitmap bitmap = null;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Unlike loadDrawable, this drops a null Bitmap from a failed load, so the
				// callback is never called for it.
				if (message == null || message.obj == null) {
					return;
				}
				imageCallback.imageLoaded((Bitmap) message.obj, id);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Bitmap drawable = loadImageFromUrl(imageUrl);
				try {
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				} finally {
				}
			}
		}.start();

		return bitmap;
	}

	/**
	 * 根据url来加载Bitmap，以http开头的从网络下载，否则从本地文件读取
	 * 
	 * @param url
	 * @return Bitmap 返回加载的Bitmap或为null
	 */

	private Bitmap loadImageFromUrl(String url) {

		Bitmap bitmap = null;
		try {
			if (!TextUtils.isEmpty(url)) {

				// Any URL starting with "http", including "https", goes to the network, and
				// everything else is treated as a file path. A null or empty url returns null
				// without trying either.
				if (url.startsWith("http")) {

					bitmap = getNetBitmap(url);
				} else {

					bitmap = getLocalBitmap(url);

				}
			}
		} catch (Exception e) {
			LogUtil.Error(tag, "loadImageFromUrl:" + e.getMessage());
		}

		return bitmap;
	}

	/**
	 * 加载本地图片
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap getLocalBitmap(final String path) {

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Asks the decoder to subsample both sides, so local images come back smaller than the
			// file and use less memory.
			options.inSampleSize = 3;

			bitmap = BitmapFactory.decodeFile(path, options);

		} catch (Exception e) {
			LogUtil.Error(tag, "getLocalBitmap:" + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 加载网络图片
	 * 
	 * @return
	 */
	private Bitmap getNetBitmap(String path) {

		URL imageUrl = null;
		Bitmap bitmap = null;
		try {
			imageUrl = new URL(path);
		} catch (MalformedURLException e) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode. I/O errors are printed and also
			// leave null.
			bitmap = BitmapFactory.decodeStream(is, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Takes the larger whole ratio of a side to target, then lowers it by one for each side that
	 * would fall below target when divided. Example with 1000x600 and target 300: the ratios 3 and
	 * 2 give 3, 1000/3=333 keeps it, and 600/3=200 lowers it to 2. Images smaller than target on
	 * both sides give 1.
	 */
	static int computeSampleSize(BitmapFactory.Options options, int target) {

		int w = options.outWidth;

		int h = options.outHeight;

		int candidateW = w / target;

		int candidateH = h / target;

		int candidate = Math.max(candidateW, candidateH);

		if (candidate == 0) {

			return 1;

		}

		if (candidate > 1) {

			if ((w > target) && (w / candidate) < target) {

				candidate -= 1;

			}

		}

		if (candidate > 1) {

			if ((h > target) && (h / candidate) < target) {

				candidate -= 1;

			}

		}

		return candidate;

	}

}
