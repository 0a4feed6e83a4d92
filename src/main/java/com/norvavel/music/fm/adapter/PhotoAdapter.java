/*
 * Adds nothing to ImageItemGridAdapter. Unless setImageW is called, its cells keep the layout's
 * own size.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;

import java.util.List;

/**
 * The photos (URLs) of a topic in a row of thumbnails: the grid's cells at their own size.
 */
public class PhotoAdapter extends ImageItemGridAdapter {

	public PhotoAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
