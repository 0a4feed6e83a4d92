/*
 * Renders an artist's birthday, area and description as three rows of a list. It inflates the
 * star_info layout into this view before looking up lv_info, since the list view exists only after
 * inflation. If artistInfo is null, the adapter gets an empty list and no rows appear.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.ArtistInfo;

import java.util.ArrayList;
import java.util.List;

public class StarInfo extends RelativeLayout {

	ListView listView;
	private Context context;
	private LayoutInflater mInflater;
	private List<String> keys;
	private ArtistInfo artistInfo;
	
	TextView tvBir;
	TextView tvArea;
	TextView tvDes;
	
	public StarInfo(Context context,ArtistInfo artistInfo) {
		super(context);
		this.context = context;
		this.artistInfo = artistInfo;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.star_info,this);
		keys = new ArrayList<String>();
		
		listView = (ListView)findViewById(R.id.lv_info);
		if(artistInfo!=null){
			// The order here sets the row order: birthday, area, then description.
			keys.add(artistInfo.getBirthday());
			keys.add(artistInfo.getArea());
			keys.add(artistInfo.getDesc());
			
		}
		StarInfoAdapter starInfoAdapter = new StarInfoAdapter(context,keys);
		listView.setAdapter(starInfoAdapter);
	}
}
