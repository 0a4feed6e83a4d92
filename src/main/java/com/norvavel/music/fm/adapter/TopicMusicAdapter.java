/*
 * Lists ChildItem entries as rows with a title, a description and a cover icon, and turns a row
 * tap into a call to MainApplication.getMain().jump. getView attaches the shared click listener to
 * the ListView on its first call, so taps only register once a row has been drawn. Rows whose
 * value is "folderTop" get a fixed icon and call jump with code 45. Every other row calls jump
 * with code 38, passing its value and name.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.ChildItem;
import com.norvavel.music.fm.util.NetWorkTool;

import java.util.List;

public class TopicMusicAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChildItem> mChildItem;
	private Context mContext;
	private ListView listView;
	private DisplayImageOptions  options;
	/**
	 * One listener is shared by the whole list. It ignores negative positions and does nothing
	 * without a network connection. Any exception, including one from a null value, is caught and
	 * printed, so a bad row does not crash the tap.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos,
		    long id)
		{
			try{
			if(pos<0){
				return;
			}
			if(!NetWorkTool.NetWorkStatus(mContext)){
				return;
			}
			 ChildItem childItem=mChildItem.get(pos);
			 // "folderTop" rows jump with their value as the tag and the anthology type 2 (most
			 // played) of the home row's 精选集 as value. Every other row jumps with the fixed tag
			 // "topicItem" plus its value and name.
			 if(childItem.getValue().equals("folderTop")){
				  String value =  childItem.getValue();
			    	MainApplication application = (MainApplication) mContext.
					getApplicationContext();
			    	Intent i=new Intent();
			    	i.putExtra("tag", value);
			    	i.putExtra("value", "2");
					i.putExtra("title", childItem.getName());
			    	MainApplication.getMain().jump(45,i);
			 }else{
			 
			    String value =  childItem.getValue();
			    String name = childItem.getName();
			   
				MainApplication application = (MainApplication) mContext.
						getApplicationContext();
				Intent i=new Intent();
				i.putExtra("tag", "topicItem");
				i.putExtra("value", value);
				i.putExtra("name", name);
				i.putExtra("title", childItem.getName());
				MainApplication.getMain().jump(38,i);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
	};

	/**
	 * Pending loads and empty URIs show the album placeholder; loaded images are cached in memory
	 * and on disk.
	 */
	public TopicMusicAdapter(Context ctx, List<ChildItem> childItem) {
		mInflater = LayoutInflater.from(ctx);
		mChildItem = childItem;
		mContext = ctx;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.album_temp)
		.showImageForEmptyUri(R.drawable.album_temp).cacheInMemory().cacheOnDisc()
		.build();
	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return mChildItem.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ListView is captured once and the click listener installed on it; the cast requires
		// the parent to be a ListView.
		if(listView ==null){
			listView = (ListView)parent;
			listView.setOnItemClickListener(itemClick);
		}
		// Final so the image-loading callback can reach the icon view.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_item_adapter, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.dash=(ImageView)convertView.findViewById(R.id.dash);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ChildItem folderItem=mChildItem.get(position);
		if(folderItem!=null){
			holder.tvTitle.setText(folderItem.getName());
			holder.tvDescription.setText(folderItem.getDec());
			// The icon is reset to the placeholder first, so a recycled row does not keep the
			// previous item's cover while the new one loads.
			holder.ivIcon.setImageResource(R.drawable.album_temp);
			String imgUrl=folderItem.getImgUrl();
			// The URL is stored as the icon's tag; nothing in this class reads it back.
			holder.ivIcon.setTag(imgUrl);
			// Null or empty URLs skip loading and keep the placeholder.
			if(!TextUtils.isEmpty(imgUrl)){
				ImageLoader.getInstance().displayImage(imgUrl, holder.ivIcon, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						// fade the icon in once it has loaded
						if(loadedImage!=null){
							// The fade-in runs only when a bitmap was actually delivered.
							Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
							holder.ivIcon.setAnimation(anim);  
				            anim.start();  
						}
					}
				});
				}
				
		// This check runs after the load request and replaces the icon with the fixed top icon for
		// "folderTop" rows.
		if(folderItem.getValue().equals("folderTop")){
			  holder.ivIcon.setImageResource(R.drawable.home_top);
			}
		}
		return convertView;
	}

	/**
	 * Holds a row's child views between recycles.
	 */
	public final class ViewHolder {
		public ImageView ivIcon;

		public TextView tvTitle;
		public TextView tvDescription;
		ImageView dash;
	}
}
