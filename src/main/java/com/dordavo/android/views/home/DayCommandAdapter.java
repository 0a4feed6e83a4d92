/*
 * Shows the daily recommended tracks as numbered rows with a title and an artist list, and the
 * first three rows get distinct badge backgrounds. On the first getView, the parent is taken as
 * the ListView and the row click listener is attached. A click looks up the EveryBodyListen at
 * that position and runs a TimeConsumingDialog whose onExecute asks PlayListBusiness to play the
 * track by id. onComplete shows a success toast only if that call returned without an exception.
 */
package com.dordavo.android.views.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.EveryBodyListen;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.List;

/**
 * "每日歌曲推荐"的列表适配器
 */
public class DayCommandAdapter extends BaseAdapter{
	private List<EveryBodyListen> dayCommandList;
	
	private Context context;
	private LayoutInflater mInflater;
	private ListView listView;
	
	public DayCommandAdapter(Context context, List<EveryBodyListen> dayCommandList){
		this.context = context;
		this.dayCommandList = dayCommandList;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		if(dayCommandList!=null){
			return dayCommandList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(dayCommandList!=null&&dayCommandList.size()!=0){
			return dayCommandList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is assumed to be a ListView; the item click listener is attached once, when
		// the first row is bound.
		if(listView == null){
			listView = (ListView) parent;
			listView.setOnItemClickListener(itemClick);
		}
		ViewHolder holder = null;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.day_command_adapter, null);
			holder = new ViewHolder();
			holder.btnIcon = (Button) convertView.findViewById(R.id.dca_btn_icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.dca_tv_title);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.dca_tv_author);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every case sets the background, so a recycled view never keeps another row's badge;
		// positions 3 and beyond get a transparent one.
		switch (position) {
		case 0:
			holder.btnIcon.setBackgroundResource(R.drawable.dca_btn_icon_1);
			break;
		case 1:
			holder.btnIcon.setBackgroundResource(R.drawable.dca_btn_icon_2);
			break;
		case 2:
			holder.btnIcon.setBackgroundResource(R.drawable.dca_btn_icon_3);
			break;
		default:
			holder.btnIcon.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		// The label is one-based: position 0 shows "1", position 3 shows "4".
		holder.btnIcon.setText(Integer.toString(position+1));
		
		EveryBodyListen everyBodyListen = dayCommandList.get(position);
		holder.tvTitle.setText(everyBodyListen.getTrackName());
		holder.tvAuthor.setText(everyBodyListen.getArtistNameList());
		
		return convertView;
	}
	
	static class ViewHolder{
		Button btnIcon;
		TextView tvTitle;
		TextView tvAuthor;
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(dayCommandList != null){
				// Declared final so the dialog callback can read it when onExecute runs.
				final EveryBodyListen everyBodyListen = dayCommandList.get(position);
				if(everyBodyListen != null){
					new TimeConsumingDialog(context, "正在获取歌曲信息...", new TimeConsumingDialog.TimeConsumingCallBack() {
						// Written in onExecute and read in onComplete to decide whether to show
						// the toast; an exception leaves it false, so no message is shown.
						boolean result = false;
						
						@Override
						public void onTimeOut(Bundle data) {
							
						}
						
						@Override
						public void onExecute(Bundle data) {
							try {
								// The dialog's message and the toast are the only feedback; a
								// failure here is caught and only recorded in result.
								PlayListBusiness.musicPlayNow(context,everyBodyListen.getTrackID());
								result = true;
							} catch (Exception e) {
								result = false;
							}
						}
						
						@Override
						public void onComplete(Bundle data) {
							if(result){
								Toast.makeText(context,R.string.com_play_now_successful, Toast.LENGTH_SHORT).show();
							}
						}
					}).execute();
				}
			}
		}
	};
}
