/*
 * Feeds HomeItem entries into rows of the new_home_item_adapter layout for a list. getView reuses
 * a row only when its tag is this class's ViewHolder; otherwise it inflates a fresh row. It then
 * fills in the icon, title and description. Items tagged "top" or "newTrack" show a notice badge
 * when the application's UpdateDate reports news for the ranking or new-track type. The dash
 * separator is hidden when the list holds exactly one item.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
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
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.po.UpdateDate;

import java.util.List;

public class SearchMusicItemAdapter extends BaseAdapter{

    /**
     * Kept by reference; getCount does not guard against null, so this list must be non-null.
     */
    private List<HomeItem> mHomeItems;
    private LayoutInflater mInflater;
    private Context mContext;
    DisplayImageOptions options;
    /**
     * The global loader singleton, taken once per adapter.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    public SearchMusicItemAdapter(Context context, List<HomeItem> homeItems){
        mInflater = LayoutInflater.from(context);
        mHomeItems = homeItems;
        mContext = context;
        // album_temp serves as both the loading stub and the empty-URI image, and downloads are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.album_temp) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.album_temp)  //设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory()  //设置下载的图片是否缓存在内存中
                .cacheOnDisc()  //设置下载的图片是否缓存在SD卡中
                .build();                                 
    }
    
    @Override
    public int getCount() {
       return mHomeItems.size();
    }
   
    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the HomeItem, so callers must index
        // mHomeItems themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The extra tag checks mean a view carrying no tag or a different tag is replaced, instead
        // of failing on the ViewHolder cast below.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.new_home_item_adapter, null);
            holder.dash = (ImageView) convertView.findViewById(R.id.dash);

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_description);
            holder.ivNotice = (ImageView) convertView
                    .findViewById(R.id.iv_notice);
            holder.ivTag = (TextView) convertView.findViewById(R.id.iv_tag);
            holder.rlContent = (RelativeLayout) convertView
                    .findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility explicitly, so a recycled row never keeps the state from
        // its previous item; with one item the dash is hidden.
        if(mHomeItems.size() == 1){
            holder.dash.setVisibility(View.GONE);
        }else{
            holder.dash.setVisibility(View.VISIBLE);
        }
           HomeItem item = mHomeItems.get(position);
        // Reset on every bind so that a recycled row starts with the tag hidden.
        holder.ivTag.setVisibility(View.GONE);
        if (item != null) {
            // getTag is called without a null check, so every item must carry a tag; any tag other
            // than these two leaves ivNotice's visibility unchanged.
            if (item.getTag().equals("top")) {
                // Boolean.valueOf wraps the result of isShowNews, and the badge shows only when
                // that result reads as true for the ranking type.
                if (Boolean.valueOf(MainApplication.getInstance().getUpdateDate().isShowNews(UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_RANGING))) {
                    holder.ivNotice.setVisibility(View.VISIBLE);
                } else {
                    holder.ivNotice.setVisibility(View.GONE);
                }
            } else if (item.getTag().equals("newTrack")) {
                if (Boolean.valueOf(MainApplication.getInstance().getUpdateDate().isShowNews(UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_NEW_TRACK))) {
                    holder.ivNotice.setVisibility(View.VISIBLE);
                } else {
                    holder.ivNotice.setVisibility(View.GONE);
                }
            }
            String iconUrl = item.getIconUrl();
            // A null URL falls back to the bundled resource id from getIcon; otherwise the image
            // loads asynchronously behind the album_temp stub.
            if (item.getIconUrl() == null) {
                holder.ivIcon.setImageResource(item.getIcon());
            } else {
                imageLoader.displayImage(iconUrl, holder.ivIcon,options);
            }

            holder.tvTitle.setText(item.getTitle());
            holder.tvDescription.setText(item.getDescription());
            if (item.getTag().equals("top")
                    && item.getIsNew() == 1) {
                holder.ivTag.setVisibility(View.GONE);
            }

        }
        return convertView;

    }
    
    /**
     * getView's reuse check tests for this exact type before it casts a row's tag.
     */
    public final class ViewHolder {
        ImageView dash;
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvDescription;
        ImageView ivNotice;
        public RelativeLayout rlContent;
        public TextView ivTag;
    }
}
