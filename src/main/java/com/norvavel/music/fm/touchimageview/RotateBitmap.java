package com.norvavel.music.fm.touchimageview;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouch shows; null once recycled.
 */
public class RotateBitmap {
	private Bitmap mBitmap;

	public Bitmap getBitmap() {
		return mBitmap;
	}

	void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
