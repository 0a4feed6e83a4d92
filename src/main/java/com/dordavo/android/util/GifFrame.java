/*
 * One GIF frame holding its bitmap, its display delay and a link to the next frame, so frames form
 * a singly linked list.
 */
package com.dordavo.android.util;

import android.graphics.Bitmap;

/**
 * GifFrame 类，gif图片的帧
 *
 */
public class GifFrame {

	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
		nextFrame = null;
	}

	public Bitmap image;
	public int delay; // 显示时间
	public GifFrame nextFrame; // 下一帧
}
