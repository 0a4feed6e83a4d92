/*
 * Shows up to five cover images from a list of URLs, one ImageView per row. The universal image
 * loader fills each row, caching images in memory and on disk. It shows album_cover while loading,
 * on failure and for an empty URL. setImageUrlList swaps the URL list, and rows change only after
 * the caller refreshes.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;

import java.util.List;

public class MySuperListAdapter extends BaseAdapter
{

	private Context mContext;

	private LayoutInflater mInflater;

	private List<String> imageUrlList;

	private ImageLoader imageLoader;
	/**
	 * 这个图片本地加载的选项
	 */
	private DisplayImageOptions options;

	public MySuperListAdapter(Context context, List<String> list)
	{
		mContext = context;
		this.imageUrlList = list;
		mInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder().cacheInMemory()
				.showImageOnFail(R.drawable.album_cover).showImageForEmptyUri(R.drawable.album_cover).showStubImage(R.drawable.album_cover).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount()
	{

		// Caps the row count at five: eight URLs give 5 rows, three give 3, and a null list gives
		// 0.
		if (imageUrlList != null)
		{
			if (imageUrlList.size() <= 5)
			{
				return imageUrlList.size();
			} else
			{
				return 5;
			}
		}

		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder))
		{
			convertView = mInflater.inflate(R.layout.my_super_list, null);
			holder = new ViewHolder();
			holder.ivMySuperSetIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the list's end leaves the row unbound.
		if(imageUrlList != null && imageUrlList.size() > position)
		{
			String imageUrl = imageUrlList.get(position);
			this.imageLoader.displayImage(imageUrl, holder.ivMySuperSetIcon, options);
		}
		return convertView;
	}

	/**
	 * Does not notify the view, so the caller must call notifyDataSetChanged.
	 */
	public void setImageUrlList(List<String> list)
	{
		this.imageUrlList = list;
	}

	public final class ViewHolder
	{
		ImageView ivMySuperSetIcon;
	}
}
