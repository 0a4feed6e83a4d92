package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;

import java.util.List;

/**
 * The photos (URLs) of a topic in a row of thumbnails.
 */
public class PhotoAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_picture).showImageForEmptyUri(R.drawable.default_picture)
			.showImageOnFail(R.drawable.default_picture).cacheInMemory().cacheOnDisc().build();

	public PhotoAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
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
		ImageLoader.getInstance().displayImage(mList.get(position), (ImageView) convertView, options);
		return convertView;
	}
}
