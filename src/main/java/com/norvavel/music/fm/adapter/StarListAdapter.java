/*
 * Shows a list of ArtistInfo entries as rows with an avatar and a name, and routes a tap to
 * another screen. On its first getView call it takes the parent as the ListView and installs the
 * click listener. Avatars load through the shared ImageLoader with the starnormal placeholder,
 * fading in when a bitmap arrives. When NetWorkTool reports a connection, a tap puts the
 * ArtistInfo into a Bundle as a Serializable. It then hands the intent to the main object's jump
 * together with the value 55.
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
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.util.NetWorkTool;

import java.util.List;

public class StarListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Read by getCount, getView and the click listener; a null list gives zero rows.
     */
    private List<ArtistInfo> mArtistes;
    private DisplayImageOptions options;
    
    public StarListAdapter(Context context,List<ArtistInfo> artistInfos) {
        mContext = context;
        mArtistes = artistInfos;
        mInflater = LayoutInflater.from(context);

        // starnormal doubles as the loading stub and the empty-URI image, and downloads are cached
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.starnormal) //设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.starnormal)  //设置图片Uri为空或是错误的时候显示的图片
        .cacheInMemory()  //设置下载的图片是否缓存在内存中
        .cacheOnDisc()  //设置下载的图片是否缓存在SD卡中
        .build();                                 
    }
    
    @Override
    public int getCount() {
       return mArtistes != null ? mArtistes.size() : 0;
    }
   
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ArtistInfo.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Set once from getView's parent; a non-null value means the click listener is already
     * installed.
     */
    private ListView mlistView;
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	ArtistInfo artistInfo = mArtistes.get(position);
            if (artistInfo != null) {
                // With no network connection, a tap does nothing.
                if(NetWorkTool.NetWorkStatus(mContext)){
                    Intent intent = new Intent();
                    Bundle bundle=new Bundle();
                    // The artist goes in as a Serializable under the key "ArtistInfo", so the
                    // receiving screen must read it with that key.
                    bundle.putSerializable("ArtistInfo", artistInfo);
                    intent.putExtras(bundle);
                    // mContext is cast to Activity, so the adapter must be built with an Activity
                    // context or this throws ClassCastException.
                    MainApplication app = (MainApplication)((Activity)mContext).getApplication();
                    MainApplication.getMain().jump(55, intent);
                }
            }
        }
    };
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// First call only; the parent must be a ListView for the cast to succeed.
    	if (mlistView == null) {
            mlistView = (ListView) parent;
            mlistView.setOnItemClickListener(itemClick);
        }
    	
        ViewHolder holder;
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.starlist_item_adapter, null);
            holder=new ViewHolder();
            holder.icon=(ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name=(TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        
        ArtistInfo info=mArtistes.get(position);
        if (info != null) {
            holder.name.setText(info.getArtistName());
            // Empty URLs and the literal string "null" both count as missing.
            if (!TextUtils.isEmpty(info.getSmallUrl()) && !info.getSmallUrl().equals("null") ) {
                String imageUrl=info.getSmallUrl();
                // The URL is stored as the image view's tag as well as being passed to the loader.
                holder.icon.setTag(imageUrl);
                
                ImageLoader.getInstance().displayImage(imageUrl, holder.icon, options,new SimpleImageLoadingListener() {
                    @Override
       			    public void onLoadingComplete(java.lang.String imageUri,View view,Bitmap loadedImage){
                       if ( loadedImage != null) {
                      		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                             holder.icon.setAnimation(anim);
                             anim.start();
                          }
       			      }
       			});
            } else {
                // A null URI makes the loader show starnormal, which also clears any avatar left
                // in a reused row.
                ImageLoader.getInstance().displayImage(null, holder.icon, options);
            }
        } 
        return convertView;
    }
    
    /**
     * Cached as the row's tag so that reused rows skip the view lookups.
     */
    public final class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView textBg;
    }
}
