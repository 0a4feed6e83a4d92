/*
 * Lists StarListItem entries for an artist, each row showing an icon chosen by the item's tag and
 * the item's content text. getView inflates star_detail_new_adapter for a new row, or reads the
 * HolderView from a recycled row's tag. It then sets the icon background and the text, and stores
 * the holder back on the row.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.StarListItem;

import java.util.List;

public class StarListItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	
	private List<StarListItem> starListItem;
    private ListView listView;
    private ArtistInfo artistInfo;
    public StarListItemAdapter(Context context, List<StarListItem> sListItem, ArtistInfo artistInfo){
    	starListItem = sListItem;
    	this.context=context;
    	
    	mInflater=LayoutInflater.from(context);
    	this.artistInfo=artistInfo;
    }
    @Override
	public int getCount() {
		// A null list gives zero rows.
		return starListItem!=null ? starListItem.size() : 0;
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
		// The item is fetched before any view work, so position must lie within the list.
		final StarListItem item=starListItem.get(position);
		HolderView holderView;
        if(convertView==null){
            holderView=new HolderView();
            convertView = mInflater.inflate(R.layout.star_detail_new_adapter, null);
            holderView.btnStarIco = (TextView) convertView.findViewById(R.id.btn_star_ico);
            holderView.tvItemContent = (TextView) convertView.findViewById(R.id.tv_item_content);
            holderView.btnStarPackage = (TextView) convertView.findViewById(R.id.btn_star_package);
        }else{
            holderView=(HolderView) convertView.getTag();
        }
        // "music" and "album" each get their own icon, and any other tag, including null, falls
        // back to the event icon; comparing from the literal keeps a null tag from throwing.
        if("music".equals(item.getTag())){
        	holderView.btnStarIco.setBackgroundResource(R.drawable.btn_star_list_music);
        }else if ("album".equals(item.getTag())){
        	holderView.btnStarIco.setBackgroundResource(R.drawable.btn_star_list_album);
        }else{
        	holderView.btnStarIco.setBackgroundResource(R.drawable.btn_star_list_event);
        }
        holderView.tvItemContent.setText(item.getContent());
        // The tag is set after binding on every call, for fresh and recycled rows alike, so the
        // next reuse finds the holder.
        convertView.setTag(holderView);
        return convertView;
	}
	
	/**
	 * Caches the row views that are looked up when a row is inflated.
	 */
	final class HolderView{
		private TextView btnStarIco;
		private TextView tvItemContent;
		private TextView btnStarPackage;
	}
}
