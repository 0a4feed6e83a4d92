/*
 * Shows an artist's album covers as square cells in a GridView, four across the screen width. The
 * constructor derives the cell side from the display width. The first getView call sets the grid's
 * height to one cell plus a margin from getPixels. Covers load through AsyncImageLoader, and
 * drawableMap, keyed by position, records loads in flight as null entries and finished images as
 * soft references. A finished load calls notifyDataSetChanged so that getView redraws from the
 * map; a "more" entry shows a fixed icon instead.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.ArtistAlbumInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarPhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<ArtistAlbumInfo> list;
    /**
     * A separate loader instance from the shared ImageLoader; images come back through its
     * callback.
     */
    private AsyncImageLoader mImageLoader;
    private int mImageW;

    private DisplayImageOptions options;
    
	/**
	 * A position-keyed cache: a null value means a load has started, and a SoftReference holds a
	 * finished drawable that the garbage collector may still reclaim.
	 */
	Map<Integer, SoftReference<Drawable>> drawableMap = new HashMap<Integer, SoftReference<Drawable>>();

    public StarPhotoAdapter(Context context, List<ArtistAlbumInfo> list) {
        this.mContext = context;
        this.list = list;
        mImageLoader = new AsyncImageLoader();
        
        // The context must be an Activity, because its window manager supplies the display
        // metrics.
        DisplayMetrics metrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cell side is the screen width minus getPixels(22), split four ways; if getPixels
        // gives 66 on a 1080 px screen, each cell is (1080-66)/4 = 253 px after integer division.
        mImageW = (metrics.widthPixels - AsyncImageLoader.getPixels(mContext, 22)) / 4;
    }

    public class ViewHolder {
        ImageView imageView;
        RelativeLayout rl;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must read list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private GridView gv;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // Done once; parent must be a GridView, and its layout params must already exist because
	    // they are edited in place.
	    if (gv == null) {
            gv = (GridView) parent;
            ViewGroup.LayoutParams gvParams = gv.getLayoutParams();
            
            gvParams.height = mImageW + AsyncImageLoader.getPixels(mContext, 16);
            
            gv.setLayoutParams(gvParams);
        }
	    ViewHolder holder;
		if (convertView == null) {
		    LayoutInflater inflater = LayoutInflater.from(mContext);
		    convertView = inflater.inflate(R.layout.star_gallery_adapter, null);
		    holder = new ViewHolder();
		    holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
        }
		ArtistAlbumInfo info=list.get(position);
		
        if (info != null) {
            // Every bound cell, fresh or recycled, is forced to the square side so all cells
            // match.
            ViewGroup.LayoutParams param=holder.rl.getLayoutParams();
            param.width = mImageW;
            param.height = mImageW;
            holder.rl.setLayoutParams(param);
           // getIsMore equal to 1 marks the placeholder entry that shows icon_album_more.
           if(info.getIsMore()==1){
               holder.imageView.setBackgroundResource(R.drawable.icon_album_more);
           }else{
               if (drawableMap.containsKey(position)) {
                   //如果缓存命中，则获取对应的图片
                   if (drawableMap.get(position) == null || drawableMap.get(position).get() == null) {
                       holder.imageView.setBackgroundResource(R.drawable.starnormal);
                   } else {
                       holder.imageView.setBackgroundDrawable(drawableMap.get(position).get());
                   }
               } else {
                   // First visit for this position; this branch sets no background itself, and the
                   // cell is redrawn once the load completes.
                   setViewImage(position, info.getSmallImg());
               }
           }
            
        }
		return convertView;
	}

	/**
	 * Marks the position before loading, so that getView's containsKey check stops a second
	 * request for the same cell.
	 */
	void setViewImage(final int position, String aImageUrl) {

		//先放入空的引用，防止多次加载
		drawableMap.put(position,null);

		mImageLoader.loadDrawable(aImageUrl,new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable,String imageUrl) {
                        // A null drawable leaves the null marker in place, so later redraws of
                        // that cell show starnormal.
                        if(imageDrawable != null){
                            //加入缓存，并将缓存的图片显示
                            drawableMap.put(position, new SoftReference<Drawable>(imageDrawable));
                            // Runs getView again for the visible cells, which now find the
                            // drawable in drawableMap.
                            notifyDataSetChanged();
                        }
                    }
                });
	}

}
