/*
 * Lists the artists for a tag value passed in at construction. They are fetched in one call
 * through Interactive.getArtistes and shown as a single page with a StarListAdapter. getData
 * stores the list in mDataList, which setAdapter later passes to the adapter.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import com.norvavel.music.fm.adapter.StarListAdapter;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.Interactive;

import java.util.List;

public class StarListView extends BaseListView1<ArtistInfo>{
	private Context mContext;
	private List<ArtistInfo> mDataList;
	private int tag=0;
	public StarListView(Context context, int tags) {
		super(context);
		mContext = context;
		tag=tags;
		GetDataAsync();
	}
	@Override
	protected Page<ArtistInfo> getData() {
		try{
			Page<ArtistInfo> page = new Page<ArtistInfo>();
			Interactive interactive = new Interactive(mContext);
			mDataList = interactive.getArtistes(tag);
			// Page size and total count are both the list size, so 12 artists give one page of 12
			// out of 12. A null list or an exception gives a null page.
			if(mDataList!=null){
				page.setNum(mDataList.size());
				page.setList(mDataList);//设置当前页需显示的数据
				page.setTotalCount(mDataList.size());//设置总条目数
				return page;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected BaseAdapter setAdapter() {
		return new StarListAdapter(mContext ,mDataList);
	}

}
