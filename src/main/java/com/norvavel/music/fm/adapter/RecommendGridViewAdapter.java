/*
 * Shows recommended HomeItem icons in a grid, sized to fill two columns across the screen and
 * loaded through Universal Image Loader. Each icon view carries its position as a tag. Tapping an
 * icon builds an Fm holding the item's folder ID, jumps the main screen with it and reports a
 * statistics event.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.statistic.Statistic;

import java.util.List;

public class RecommendGridViewAdapter extends BaseAdapter {
	private List<HomeItem> dataList;
	public final static int APP_PAGE_SIZE = 4;
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public RecommendGridViewAdapter(Context context, List<HomeItem> dataList) {
		this.mContext = context;
		this.dataList = dataList;
		// Images are cached in memory and on disc and decoded as RGB_565; the loading placeholder
		// is also used for an empty URL and on failure.
		options = new DisplayImageOptions.Builder()  
        .cacheInMemory()  
        .showStubImage(R.drawable.fans_recommend_loading)  
        .showImageForEmptyUri(R.drawable.fans_recommend_loading)  
        .showImageOnFail(R.drawable.fans_recommend_loading)  
        .cacheOnDisc()  
        .bitmapConfig(Bitmap.Config.RGB_565)  
        .build();

		mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return dataList != null? dataList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the HomeItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder = null;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof AppListAdapter.ViewHolder) {
			holder = (GridViewHolder) convertView.getTag();
		} else {
			holder = new GridViewHolder();
			convertView = mInflater.inflate(R.layout.anthology_item, null);
			holder.ivFmIcon = (ImageView) convertView
					.findViewById(R.id.iv_fm_icon);
			convertView.setTag(holder);
		}
		
		// Two columns with three gaps of px each give width = (screenWidth - 3px) / 2, and the
		// height keeps a 225:116 ratio. For example, a screen of 1080 with px 6 gives width 531
		// and height 273.
		int px = AsyncImageLoader.getPixels(mContext, 2);
		int width = (MainApplication.getScreenWidth() - px * 3) / 2;
		int height = width * 116 / 225;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		holder.ivFmIcon.setLayoutParams(params);
		holder.ivFmIcon.setOnClickListener(clickListener);
		
		if(null != dataList && dataList.size()>0 && position>=0 && position<dataList.size()){
			HomeItem item = dataList.get(position);
			// The position is tagged only on in-range rows; the click listener reads it back as an
			// Integer.
			holder.ivFmIcon.setTag(position);
			if(null != item){
				String imageUrl = item.getIconUrl();
				imageLoader.displayImage(imageUrl, holder.ivFmIcon, options);
				}
		
		}
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The folder ID is parsed with Integer.valueOf outside the try blocks, so it must be a
			// decimal integer string.
			int position = (Integer) v.getTag();
			HomeItem item = dataList.get(position);
			if (item != null) {
				Fm fm = new Fm();
				fm.setId(Integer.valueOf(item.getFolderID()));
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("fm", fm);
				intent.putExtras(b);
				intent.putExtra("from", "NewMain");
				intent.putExtra("tag", "rec");
				MainApplication application = (MainApplication) ((Activity) mContext)
						.getApplication();
				// Navigation and statistics are wrapped separately, so a failure in one is logged
				// and the other still runs.
				try {
					MainApplication.getMain().jump(25, intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					Statistic.getInstance(mContext).event("liushengji",
							"recommendClick", "fmId=" + fm.getId(), "发现音乐推荐选集",
							LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private final class GridViewHolder {
		ImageView ivFmIcon;
	}
}
