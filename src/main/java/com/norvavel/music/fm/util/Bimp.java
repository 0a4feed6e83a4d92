package com.norvavel.music.fm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表话题时选中的图片: the paths (drr) and their bitmaps (bmp), kept in the same order.
 */
public class Bimp {

	/**
	 * The most pictures a topic takes (the picker's limit). While fewer are held here,
	 * PublishedActivity takes them again from the picker's selection.
	 */
	public static int max = 9;

	/**
	 * Set when the picker is to open PublishedActivity once.
	 */
	public static boolean act_bool = true;

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	public static List<String> drr = new ArrayList<String>();

	/**
	 * Decodes the image at path, halved until neither side is above 1000 pixels.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 1;
		while ((options.outWidth / i > 1000) || (options.outHeight / i > 1000)) {
			i *= 2;
		}
		options.inSampleSize = i;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
