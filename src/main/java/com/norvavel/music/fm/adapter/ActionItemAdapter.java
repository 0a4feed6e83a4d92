/*
 * Builds the rows of a popup action list for one MusicPO. Each ActionItem gets an icon and an
 * HTML-rendered title. Its enabled flag is recomputed from the music's state and the item's tag on
 * every getView call. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.dialog.SelectJoinMyFolder;
import com.norvavel.music.fm.po.ActionItem;
import com.norvavel.music.fm.po.MusicPO;

import java.util.List;

public class ActionItemAdapter extends BaseAdapter{

	SelectJoinMyFolder selectJoinMyFolder;
	private LayoutInflater mInflater;// 视图容器
	private List<ActionItem> mActionItems;
	private Context context;
	
	/**
	 * Only its state is read, in getView, to decide which actions are enabled.
	 */
	private MusicPO musicPO;
	
	public ActionItemAdapter(Context context,List<ActionItem> mActionItems,MusicPO musicPO){
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mActionItems = mActionItems;
		this.musicPO = musicPO;
		
	}
	
	@Override
	public int getCount() {
		return mActionItems.size();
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
		 ViewHolder holder = null;
         // A recycled view is reused only when its tag is a ViewHolder. Otherwise a fresh row is
         // inflated and given a holder, so later binds skip findViewById.
         if (convertView != null && convertView.getTag() != null
                         && convertView.getTag() instanceof ViewHolder) {
                 holder = (ViewHolder) convertView.getTag();
         } else {
                 convertView = mInflater.inflate(R.layout.pop_music_list, null);
                 holder = new ViewHolder();
                 holder.tvFunction = (TextView) convertView
                                 .findViewById(R.id.tv_function);
                 holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                 convertView.setTag(holder);
         }
         ActionItem item = mActionItems.get(position);
         if(item != null){
        	holder.ivIcon.setBackgroundResource(item.getIcon());
        	holder.tvFunction.setText(Html.fromHtml(item.getTitle()));
        	// 状态为0时，只有标签3和4可用
        	if(musicPO.getState() == 0 && item.getTag() != 3 && item.getTag() != 4){
        		// The flag is written back onto the item on each bind, so it follows the current
        		// state rather than an earlier one.
        		item.setEnable(false);
        	}else{
        		item.setEnable(true);
        	}
        	// Tag 4 overrides the rule above: it is enabled only at state 0. At state 2, for
        	// example, tag 4 is disabled and every other tag is enabled.
        	if(item.getTag() == 4){
        		if(musicPO.getState() != 0){
        			item.setEnable(false);
        		}else{
        			item.setEnable(true);
        		}
        		
        	}
        	
        	// Colour and icon state are set on every bind because a recycled row may still show
        	// the previous item's look.
        	if(item.isEnable()){
        		holder.tvFunction.setTextColor(context.getResources().getColor(R.color.pop_text));
        		holder.ivIcon.setEnabled(true);
        	}else{
        		if(item.getTag() != 3){
        			holder.tvFunction.setTextColor(context.getResources().getColor(R.color.black30));
            		holder.ivIcon.setEnabled(false);
        		}
        	}
        	
         }
		return convertView;
	}
	
	
	public final class ViewHolder {
        public ImageView ivIcon;
        public TextView tvFunction;
    }
	
	
	

}
