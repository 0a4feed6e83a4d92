/*
 * Loads images for list screens on a worker thread, trying an in-memory map of soft references
 * first, then a file cache on external storage named by the MD5 of the URL, then the network. Each
 * public loadImage call starts its own thread, which waits on a shared monitor while lock() has
 * paused loading and resumes when unlock() notifies it. Results and errors are posted through a
 * Handler to the thread that built the loader. Once lock() clears firstLoad, setLoadLimit decides
 * which integer tags still get loaded.
 */
package com.norvavel.music.fm.util;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class SyncImageLoader {
	static final String IMAGES_PATH = "/mnt/sdcard/637fm/images/";
	static final String SUFFIX = ".jpg";
	/**
	 * Worker threads wait on this monitor while loading is paused, and unlock() wakes all of them
	 * at once.
	 */
	private Object lock = new Object();

	private boolean mAllowLoad = true;

	private boolean firstLoad = true;

	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * A Handler built here is bound to the Looper of the thread that constructs the loader, so
	 * every listener callback runs on that thread.
	 */
	final Handler handler = new Handler();

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);
	}

	/**
	 * Soft references let the garbage collector drop decoded images under memory pressure; a
	 * cleared entry falls through to the file or network path.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private void loadImage(final String imageUrl, final Integer type,
			final OnImageLoadListener listener) {
		final SoftReference<Drawable> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(imageUrl);
		}
		if (softReference != null) {
			final Drawable d = softReference.get();
			if (d != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mAllowLoad) {
							listener.onImageLoad(type, d);
						}
					}
				});
				return;
			}
		}
		// A missed or cleared cache entry ends up here; only a non-null drawable is cached, but
		// the listener is called either way.
		try {
			final Drawable drawable = loadImageFromUrl(imageUrl);
			if (drawable != null) {
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						listener.onImageLoad(type, drawable);
					}
				}
			});
		} catch (IOException e) {
			// I/O failures reach the listener through onError, which is delivered even while
			// loading is paused, unlike onImageLoad.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(type);
				}
			});
			e.printStackTrace();
		}
	}

	// 从URL地址抓取图片数据
	public static Drawable loadImageFromUrl(String url) throws IOException {
		Drawable drawable = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The cache file name is the 32-character MD5 hex string of the URL, with no
			// extension.
			File f = new File(IMAGES_PATH + ToolUnits.md5(url));
			if (!f.exists()) {
				LogUtil.Verbose("url", url);
				InputStream in = (InputStream) new URL(url).getContent();

				DataInputStream dis;
				FileOutputStream fos;

				dis = new DataInputStream(in);

				boolean complete = false;
				try {
					fos = new FileOutputStream(f);
					try {
						byte[] buffer = new byte[1024];
						int length;

						while ((length = dis.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
						}
					} finally {
						fos.close();
					}
					complete = true;
				} finally {
					if (!complete) {
						f.delete();
					}
					dis.close();
				}
				drawable = Drawable.createFromStream(in, "src");
				// After the download, the method calls itself; because the file now exists, that
				// call decodes the image from the saved copy.
				drawable = loadImageFromUrl(url);
			} else {
				InputStream is = new FileInputStream(f);
				try {
					drawable = Drawable.createFromStream(is, "src");
				} finally {
					is.close();
				}
			}
		} else {
			// Without mounted external storage nothing goes to disk, and the image is decoded
			// straight from the network stream.
			drawable = Drawable.createFromStream(
					(InputStream) new URL(url).getContent(), "src");
		}
		return drawable;
	}

	/**
	 * 加载图片
	 * 
	 * @param type
	 *            初始化对象
	 * @param imageUrl
	 *            要加载图片的地址
	 * @param listener
	 *            图片加载完成后的回调函数，通常更新UI
	 */
	public void loadImage(final Integer type, final String imageUrl,
			final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If loading is paused when the thread starts, it blocks until unlock() calls
				// notifyAll on the same monitor.
				if (!mAllowLoad) {
					synchronized (lock) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// While firstLoad is set, the tag range is not consulted at all.
				if (mAllowLoad && firstLoad) {
					loadImage(imageUrl, type, listener);
				}

				// After lock() has cleared firstLoad, only tags inside the limits load; with
				// limits 3 and 8, tag 5 loads and tag 9 is skipped.
				if (mAllowLoad && type <= mStopLoadLimit
						&& type >= mStartLoadLimit) {
					loadImage(imageUrl, type, listener);
				}
			}

		}).start();
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range is ignored and the previous limits stay in force.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
