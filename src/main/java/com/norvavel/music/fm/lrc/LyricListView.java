/*
 * Shows lyric sentences one per row and highlights the row whose Sentence is flagged as playing.
 * setDataList keeps a reference to the caller's list, creating the adapter the first time and
 * refreshing it after that. setSelectedPosition moves the playing flag from the previous row to
 * the new one, refreshes, and scrolls that row to a pixel offset from the top. clear resets the
 * state and detaches the adapter, so setDataList must be called again before rows appear.
 */
package com.norvavel.music.fm.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.music.fm.R;

import java.util.List;

public class LyricListView extends ListView {
	
	private List<Sentence> dataList;
	private lyricListAdapter adapter;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Index of the row flagged as playing, or -1 when none is.
	 */
	private int selectedPosition = -1;
	
	
	
	public LyricListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * 清除已经选中的item
	 */
	private void clearSelectItem()
	{
		if (selectedPosition >= 0 && selectedPosition < dataList.size())
		{
			dataList.get(selectedPosition).setPlaying(false);
		}
	}
	
	
	/**
	 * clear
	 */
	public void clear()
	{
		clearSelectItem(); 
		dataList=null;
	    adapter=null;
	    setAdapter(null);
	    selectedPosition = -1;
	}

	
	/**
	 * 获取歌词行索引
	 * @param timeMs
	 */
	public int getNowSentenceIndex(long timeMs) {
		
		// Returns the first row whose sentence accepts timeMs, or -1 for an empty list or no
		// match.
		if (dataList == null || (dataList != null && dataList.size() <= 0)) {
			return -1;
		}
		
		int len = dataList.size();
		for (int i = 0; i < len; i++) {
			if (dataList.get(i).isInTime(timeMs)) {
				return i;
			}
		}
		return -1;
	}

	
	/**
	 * set datalist
	 * @param list
	 */
	public void setDataList(List<Sentence> list)
	{
		this.dataList = list;
		if (adapter == null)
		{
			adapter = new lyricListAdapter();
			setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置当前播放行，以及行顶部坐标移动
	 * @param nowIndex
	 * @param offset
	 */
	public void setSelectedPosition(int nowIndex, int offset) {
		
		if (dataList == null || (dataList != null && dataList.size() <= 0)) {
			return;
		}

		// An out-of-range index is ignored and the previous highlight stays.
		if (nowIndex >= 0)
		{
			if (dataList.size()> 0 && nowIndex < dataList.size())
			{
				clearSelectItem();
				selectedPosition = nowIndex;
				dataList.get(selectedPosition).setPlaying(true);
				adapter.notifyDataSetChanged();
				// Header views occupy the first list positions, so the header count is added to
				// the row index.
				setSelectionFromTop(getHeaderViewsCount()+nowIndex, offset);  //设置歌词当前行移动到指定位置
			}
		}
	}

	
	private class lyricListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList != null ?dataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; getView reads sentences from dataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			// A recycled row is reused only if its tag is a ViewHolder; any other tag triggers a
			// fresh inflate.
			if(convertView == null || convertView.getTag() == null 
					|| (!(convertView.getTag() instanceof ViewHolder)))
			{
				convertView = inflater.inflate(R.layout.lyric_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvLyric = (TextView) convertView.findViewById(R.id.tv_lyric);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(dataList != null  && dataList.size() > position)
			{
				Sentence sentence = dataList.get(position);
				viewHolder.tvLyric.setText(sentence.getContent());
				
				// The colour is set in both branches because a recycled row keeps the colour from
				// its last use.
				if(sentence.isPlaying())
					viewHolder.tvLyric.setTextColor(Color.YELLOW);
				else
					viewHolder.tvLyric.setTextColor(Color.WHITE);
			}
			
			
			return convertView;
		}
		
		private final class ViewHolder {
			private TextView tvLyric;
		}
		
	}
	
}
