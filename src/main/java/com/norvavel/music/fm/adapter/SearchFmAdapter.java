/*
 * Binds a list of SearchFm results to rows of a ListView and opens the player when a row is
 * tapped. getView inflates a row or reuses one, caching its child views in a ViewHolder. On its
 * first call, getView takes the parent as the ListView and attaches the click listener, so taps
 * only work once a row has been drawn. Each row shows a cover loaded asynchronously through the
 * shared ImageLoader with a fade-in, plus the name, a text line, the track count and the
 * publisher. A tap reads the same list by position and starts PlayerPanel2 with the item's id as a
 * string.
 */
package com.norvavel.music.fm.adapter;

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
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.PlayerPanel2;
import com.norvavel.music.fm.po.SearchFm;

import java.util.ArrayList;
import java.util.List;

public class SearchFmAdapter extends BaseAdapter {
	/**
	 * Holds the five child views of one row so that a recycled row skips findViewById; it is
	 * stored as the row's tag.
	 */
	static class ViewHolder {// 缓存View
		ImageView ivIcon;
		TextView tvName;
		TextView tvAscription;
		TextView tvFmList;
		TextView tvUsrName;
	}

	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private List<SearchFm> list = new ArrayList<SearchFm>();
	private Context context;
	private String mKeyWord;
	private ListView listView;
	
	/**
	 * Installed on the ListView from getView; position indexes straight into list, so the list
	 * must still hold that row when it is tapped.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            SearchFm searchFm = list.get(position);
            if(searchFm != null){
            Intent intent = new Intent(context, PlayerPanel2.class);
            Bundle bundle = new Bundle();
            // isFmPlay marks FM playback and playFmID carries the id as text, so an id of 42 is
            // sent as "42".
            intent.putExtra("isFmPlay",true);
            intent.putExtra("playFmID",Integer.toString(searchFm.getId()));
            intent.putExtras(bundle);
            context.startActivity(intent);
            }
            
        }
    };

	public SearchFmAdapter(Context context, List<SearchFm> list, String mKeyWord) {
		this.context = context;
		// The caller's list is kept by reference and read on every call; a null list yields zero
		// rows instead of an exception.
		this.list = list;
		this.mKeyWord = mKeyWord;
		this.mInflater = LayoutInflater.from(context);
		// One options object is shared by every row: album_temp shows while loading and for an
		// empty URI, and downloads go to the memory and disk caches.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.album_temp) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.album_temp) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		return (list != null && list.size() != 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no data, otherwise the SearchFm at that position.
		return (list != null && list.size() != 0) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
		// Only the first call wires the click listener, and it casts parent to ListView, so this
		// adapter must be attached to a ListView.
		if (listView == null)  {
            listView = (ListView) parent;
            listView.setOnItemClickListener(itemClick);
        }
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_fm_adapter, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.fm_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAscription = (TextView) convertView.findViewById(R.id.tv_ascription);
			holder.tvFmList = (TextView) convertView
					.findViewById(R.id.tv_fmlist);
			holder.tvUsrName = (TextView) convertView.findViewById(R.id.tv_usrname);
			convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && list.size() != 0) {
			final SearchFm searchFm = list.get(position);
			// An empty URL and the literal text "null" both count as no image; the check reads
			// getImageUrl while the load uses getBigImageUrl.
			if (!TextUtils.isEmpty(searchFm.getImageUrl()) && !searchFm.getImageUrl().equals("null")) {
				ImageLoader.getInstance().displayImage(searchFm.getBigImageUrl(), holder.ivIcon, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The fade-in runs only when a bitmap actually arrived.
						if (loadedImage != null) {
							Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
							holder.ivIcon.setAnimation(anim);
							anim.start();
						}
					}
				});
			} else {
				// A null URI makes the loader show the empty-URI image, album_temp, which also
				// replaces any cover left over from a recycled row.
				ImageLoader.getInstance().displayImage(null, holder.ivIcon, options);
			}

			holder.tvAscription.setText(searchFm.getTvTracksJson());
			holder.tvName.setText(searchFm.getName());
			// The count is wrapped in a fixed phrase, so a count of 12 shows as 共 12 首.
			holder.tvFmList.setText("共 "+searchFm.getTrackConut()+" 首");
			holder.tvUsrName.setText("由 "+searchFm.getUsername()+" 发布");
		}
		return convertView;
	}
}
