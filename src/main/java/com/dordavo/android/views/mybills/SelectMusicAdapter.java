/*
 * Lists MusicPO titles with checkboxes and records which row positions the user has ticked.
 * getView restores each checkbox from selectedPositions, so recycled rows show the right state. A
 * shared click listener reads the position from the checkbox tag and adds or removes it, and
 * callers read the result through getSelectedPositions.
 */
package com.dordavo.android.views.mybills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐选择适配器
 * 
 */
public class SelectMusicAdapter extends BaseAdapter{

	public static final int SELECT = 10;
	
	public static final int UN_SELECT = 20;
	
	private List<MusicPO> pSong = new ArrayList<MusicPO>();
	
	
	private LayoutInflater mInflater;
	
	
	private int layoutReid;
	
	//只记录选中的位置
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	
	/**
	 * Returns the live list, so the caller sees later ticks and any change it makes affects the
	 * rows.
	 */
	public ArrayList<Integer> getSelectedPositions(){
		return selectedPositions;
	}
	
	/**
	 * Keeps the caller's list reference and the layout id inflated for every row.
	 */
	public SelectMusicAdapter(Context context,List<MusicPO> pSong,int layoutReid){
		
		this.pSong = pSong;
		this.layoutReid = layoutReid;
		this.mInflater =LayoutInflater.from(context);
		
	}
	
	@Override
	public int getCount() {
		
		return pSong == null || pSong.size() == 0 ? 0 : pSong.size();
		
	}

	@Override
	public Object getItem(int position) {
		
		return pSong == null || pSong.size() == 0 ? null : pSong.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder{
		TextView tv_Title;
		CheckBox cb_Select;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			convertView = mInflater.inflate(layoutReid, null);
			holder = new ViewHolder();
			
			holder.tv_Title = (TextView)convertView.findViewById(R.id.list_select_tv_title);
			holder.cb_Select =  (CheckBox)convertView.findViewById(R.id.list_select_cb_select);

			convertView.setTag(holder);
		
		}else{
			
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		// Cleared before the match so a recycled checkbox never keeps another row's tick.
		holder.cb_Select.setChecked(false);
		for(int i : selectedPositions){
			if(i == position){
				holder.cb_Select.setChecked(true);
				break;
			}
		}
		
		if(pSong!=null && pSong.size()!=0){
		
			MusicPO song = pSong.get(position);
			
			if(!song.equals(null)){
				
				holder.tv_Title.setText(song.getMusicName());

				holder.cb_Select.setTag(position);
				holder.cb_Select.setOnClickListener(cbSelectClick);
				
			}

		}
		
		return convertView;
	}
	
	/**
	 * 选中
	 */
	private View.OnClickListener cbSelectClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			// Removing first and adding only when checked keeps each position at most once:
			// ticking row 3 adds 3, unticking it removes 3.
			int item = Integer.parseInt(v.getTag().toString());
			if(item >= 0){
				//有选中的,更改列表
				if(selectedPositions == null){
					selectedPositions = new ArrayList<Integer>();
				}
				
				if(selectedPositions.contains(item)){
					// The cast selects remove(Object); remove(int) would instead drop the entry at
					// index item, so for item 3 it would remove the fourth selection, not the
					// value 3.
					selectedPositions.remove((Integer)item);
				}
				
				if(((CheckBox)v).isChecked()){
					selectedPositions.add(item);
				}
				
			}
			
			
		}
	};
}
