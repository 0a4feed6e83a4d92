/*
 * Backs a list of Fm albums, each row showing a square cover and a name. getView reuses or
 * inflates the new_disc_adapter row and resizes the cover to a third of the screen width less
 * margins. It then asks the image loader for the cover, which shows album_cover while loading, on
 * failure and when the URL is missing.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.Utils;

import java.util.List;

public class NewDiscListViewAdapter extends BaseAdapter
{
	private Context mContext;
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;
	private List<Fm> fmList;
	private DisplayImageOptions options;
	private int imageWidth;

	public NewDiscListViewAdapter(Context mContext, List<Fm> fmList)
	{
		this.mContext = mContext;
		this.fmList = fmList;
		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.album_cover).showImageForEmptyUri(R.drawable.album_cover)
				.showImageOnFail(R.drawable.album_cover).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount()
	{
		// Null and empty lists both give zero rows.
		if (fmList != null && fmList.size() > 0)
		{
			return fmList.size();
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder))
		{
			// A recycled view is reused only when its tag is a ViewHolder; otherwise the row is
			// inflated and its two children are cached.
			convertView = mInflater.inflate(R.layout.new_disc_adapter, null);
			holder = new ViewHolder();
			holder.ivAlbumCover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
			holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_album_name);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Changes the cover's existing layout params in place, using its left margin as the gap.
		// With a 1080-pixel screen and a 15-pixel margin, (1080 - 60 - 15) / 3 = 335, so the cover
		// is 335 pixels square.
		RelativeLayout.LayoutParams imageViewLp = (RelativeLayout.LayoutParams) holder.ivAlbumCover.getLayoutParams();
		// imageWidth is recomputed on every bind and holds only the last value.
		imageWidth = (MainApplication.getScreenWidth()-imageViewLp.leftMargin*4-imageViewLp.leftMargin)/3;
		imageViewLp.width = imageWidth;
		imageViewLp.height = imageWidth;
		holder.ivAlbumCover.setLayoutParams(imageViewLp);
		if(fmList != null && fmList.size() > position)
		{
			Fm fm = fmList.get(position);
			
			holder.ivAlbumCover.setTag(position);
			
			// An empty URL is passed to the loader as null, so the options show album_cover.
			// Otherwise the options show album_cover while loading and on failure.
			if(!Utils.isEmpty(fm.getImageUrl())){

				imageLoader.displayImage(fm.getImageUrl(), holder.ivAlbumCover, options);
				
			} else {
				imageLoader.displayImage(null, holder.ivAlbumCover, options);
			}

			if(!Utils.isEmpty(fm.getName())){
				
				holder.tvAlbumName.setText(fm.getName());
						
			}

		}
		
		return convertView;
	}

	public final class ViewHolder
	{
		ImageView ivAlbumCover;
		TextView tvAlbumName;
	}

}
