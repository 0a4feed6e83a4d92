/*
 * Lists recently played songs read from DBUtils, with an empty-state view and, once the adapter
 * exists, a PlayListTopView header built over the same list. setAdapterState flips the adapter
 * between state 1 and state 2, and switches the manage label and its left drawable level to match.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.widget.PlayListTopView;

import java.util.List;

/**
 * 最近听过的音乐列表
 */
public class LastestMusicListView extends BaseListView1<MusicPO> {

	private List<MusicPO> mDataList;
	private Context mContext;
	private PlayListAdapter1 mAdapter;
	private LayoutInflater mLayoutInflater;
	private TextView mTextTile;

	public LastestMusicListView(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
		mTextTile = (TextView) view.findViewById(R.id.tv_localmusic_title);
		mTextTile.setText("你还没有播放过歌曲！");
		// The view inflated above is handed over as the empty-state view, carrying the
		// no-songs-played message.
		SetSpEmptyView(view);
		GetDataAsync();
	}

	
	/**
	 * 设置头信息
	 */
	private void SetTopView() {
		// Reads mDataList, so it must run from setAdapter, after getData has filled the list.
		PlayListTopView topView = new PlayListTopView(mContext, mDataList,false, "最近播放", null);
		AddTop(topView);
	}

	public void destroy() {
		if (mAdapter != null) {
			mAdapter.destroy();
		}
	}

	@Override
	protected Page<MusicPO> getData() {
		try {
			Page<MusicPO> page = new Page<MusicPO>();
			mDataList = DBUtils.getLastestPlayMusics(mContext);
			if (mDataList != null) {
				page.setNum(mDataList.size());
				page.setList(mDataList);
				page.setTotalCount(mDataList.size());
				return page;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the query returns null or throws.
		return null;
	}

	@Override
	protected BaseAdapter setAdapter() {
		mAdapter = new PlayListAdapter1(mContext, mDataList, "最近播放");
		// Marks the adapter as the latest-played playlist type, next to the "最近播放" title.
		mAdapter.setPlaylistType(ShareData.PLAYLIST_TYPE_LATEST);
		SetTopView();
		return mAdapter;
	}

	public void setAdapterState(TextView tv_manage){
		if(mAdapter != null){
			// State 1 moves to 2, with the finish label and drawable level 1. State 2, or any
			// other value, moves back to 1 with the manage label and level 0. The label view must
			// have a left compound drawable.
			if(mAdapter.getState() == 1){
				tv_manage.setText("完成");			
				tv_manage.getCompoundDrawables()[0].setLevel(1);
				mAdapter.setState(2);
				
			}else{
				tv_manage.setText("管理");			
				tv_manage.getCompoundDrawables()[0].setLevel(0);
				mAdapter.setState(1);
			}
			
		}else{
			tv_manage.setText("管理");			
			tv_manage.getCompoundDrawables()[0].setLevel(0);
			
			if(mAdapter != null){
				mAdapter.setState(1);
			}
		}
	}
}
