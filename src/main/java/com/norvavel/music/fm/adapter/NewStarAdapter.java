/*
 * Fills a three-column MyGridView with artists, skipping the list's first element: grid position p
 * shows mArtistes[p + 1], both when drawing and when clicked. Each cell is made square, with a
 * side of one third of the screen width after an 8-unit offset. On the first getView the adapter
 * takes the grid and installs a click listener. When the network is up, that listener passes the
 * tapped ArtistInfo to MainApplication's jump with code 55.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.MyGridView;
import com.norvavel.music.fm.util.NetWorkTool;

import java.util.List;

public class NewStarAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ArtistInfo> mArtistes;
	/**
	 * Side length of each square cell, computed once in the constructor.
	 */
	private int mImageW;
	private MyGridView gv;// 父容器
	/**
	 * Artist images use starnormal while loading and for an empty URI, and are cached in memory
	 * and on disk.
	 */
	private DisplayImageOptions options;

	public NewStarAdapter(Context context, List<ArtistInfo> datas) {
		super();
		mContext = context;
		mArtistes = datas;
		mInflater = LayoutInflater.from(mContext);
		initImageW();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.starnormal)
				.showImageForEmptyUri(R.drawable.starnormal).cacheInMemory()
				.cacheOnDisc().build();
	}

	private void initImageW() {
		if (mContext != null) {
			int offestW = AsyncImageLoader.getPixels(mContext, 8);
			// Example: with a screen width of 1080 and getPixels returning 24 for 8, each cell is
			// (1080 - 24) / 3 = 352. Integer division drops any remainder.
			mImageW = (MainApplication.getScreenWidth() - offestW) / 3;
		}
	}

	@Override
	public int getCount() {
		// The first element is never shown: 4 artists give 3 cells, while 1 artist or none give 0.
		if (mArtistes != null && mArtistes.size() > 1) {
			return mArtistes.size() - 1;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the ArtistInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup cont) {
		// Only the first call wires the click listener, and it casts the parent, so this adapter
		// must sit in a MyGridView.
		if (gv == null) {
			gv = (MyGridView) cont;
			gv.setOnItemClickListener(itemClick);
		}

		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.star_gv_adapter, null);
			holder = new ViewHolder();
			holder.bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The +1 offset matches getCount, which leaves out the first element.
		ArtistInfo artistInfo = mArtistes.get(position + 1);
		if (artistInfo != null) {
			// Width and height are reset on every bind, so recycled cells stay square.
			ViewGroup.LayoutParams params = holder.rl.getLayoutParams();
			params.width = mImageW;
			params.height = mImageW;
			holder.rl.setLayoutParams(params);
			holder.name.setText(artistInfo.getArtistName());
			String strIcon = artistInfo.getSmallUrl();
			if (!TextUtils.isEmpty(strIcon) && !strIcon.equals("null")) {
				// The URL is stored on the icon's tag before the load starts.
				holder.icon.setTag(strIcon);
				ImageLoader.getInstance().displayImage(strIcon, holder.icon,
						options, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if(loadedImage != null){
									Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
									holder.icon.setAnimation(animation);
									animation.start();
								}
								
							}
						});
			} else {
				// Cancelling any pending load keeps an earlier request on this recycled view from
				// replacing the default image.
				ImageLoader.getInstance().cancelDisplayTask(holder.icon);
				holder.icon.setImageResource(R.drawable.starnormal);
			}
		}
		return convertView;

	}

	public final class ViewHolder {
		ImageView bg, icon, textBg;
		TextView name;
		RelativeLayout rl;
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses the same +1 offset as getView, so the clicked cell maps to the artist it shows.
			ArtistInfo artistInfo = mArtistes.get(position + 1);
			if (null != artistInfo) {
				// Nothing happens while offline.
				if (NetWorkTool.NetWorkStatus(mContext)) {
					Intent intent = new Intent();
					Bundle bl = new Bundle();
					bl.putSerializable("ArtistInfo", artistInfo);
					intent.putExtras(bl);
					MainApplication mapp = (MainApplication) ((Activity) mContext)
							.getApplication();
					MainApplication.getMain().jump(55, intent);
				}
			}
		}
	};
}
