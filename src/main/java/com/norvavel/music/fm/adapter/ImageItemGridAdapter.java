/*
 * Fills a grid with image URLs. Each cell is an ImageView from the layout, which Universal Image
 * Loader fills asynchronously using the shared options. A default picture shows while loading, for
 * an empty URL and on failure, and images are cached in memory and on disk. Once setImageW has set
 * a positive side, every cell is forced to that square; otherwise the layout's size stands.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;

import java.util.List;

/**
 * A topic's photo thumbnails (URLs) in square cells of setImageW's side.
 */
public class ImageItemGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	/**
	 * Side of a cell in pixels. It stays 0 until setImageW is called, and 0 means no size is
	 * forced.
	 */
	private int mImageW;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_picture).showImageForEmptyUri(R.drawable.default_picture)
			.showImageOnFail(R.drawable.default_picture).cacheInMemory().cacheOnDisc().build();

	public ImageItemGridAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	public void setImageW(int imageW) {
		mImageW = imageW;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid with a count of 0.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_item_adapter_img_grid, null);
		}
		if (mImageW > 0) {
			// Applied on every bind, recycled views included, so a later setImageW also resizes
			// existing cells.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mImageW, mImageW));
		}
		// The inflated root is cast to ImageView, so the cell layout must be a lone ImageView.
		ImageLoader.getInstance().displayImage(mList.get(position), (ImageView) convertView, options);
		return convertView;
	}
}
