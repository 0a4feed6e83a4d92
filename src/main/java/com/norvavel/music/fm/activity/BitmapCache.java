/*
 * Loads images for ImageViews off the main thread and keeps them in memory by source path.
 * displayBmp answers at once from the cache while a soft reference still holds its bitmap.
 * Otherwise a new thread decodes the thumbnail file, or falls back to a reduced decode of the
 * source. The result is posted to the main thread, where it is cached and handed to the callback.
 */
package com.norvavel.music.fm.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 相册缩略图缓存: decodes a picture's thumbnail, or the picture itself at a reduced size, off the
 * main thread and keeps it softly by the picture's path.
 */
public class BitmapCache {

	private static final int THUMB_SIZE = 256;

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The garbage collector may clear soft references when memory runs short, so a hit needs the
	 * non-null get() check. Entries are written only in runnables posted to the main looper.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * callback gets the bitmap with sourcePath as params[0], on the main thread.
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		SoftReference<Bitmap> reference = imageCache.get(sourcePath);
		if (reference != null && reference.get() != null) {
			callback.imageLoad(iv, reference.get(), sourcePath);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap thumb = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					thumb = BitmapFactory.decodeFile(thumbPath);
				}
				// A missing or undecodable thumbnail falls through to decoding the source image
				// itself.
				if (thumb == null) {
					thumb = revitionImageSize(sourcePath);
				}
				final Bitmap bitmap = thumb;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed decode is not cached, so a later call tries again. The callback
						// still runs, with a null bitmap.
						if (bitmap != null) {
							imageCache.put(sourcePath, new SoftReference<Bitmap>(bitmap));
						}
						callback.imageLoad(iv, bitmap, sourcePath);
					}
				});
			}
		}.start();
	}

	/**
	 * Decodes path halved until neither side is above THUMB_SIZE.
	 */
	private Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 1;
		// Example: a 3000×2000 source steps i through 2, 4, 8 (3000/8 = 375, still above 256) to
		// 16, and decodes at about 187×125.
		while ((options.outWidth / i > THUMB_SIZE) || (options.outHeight / i > THUMB_SIZE)) {
			i *= 2;
		}
		options.inSampleSize = i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
