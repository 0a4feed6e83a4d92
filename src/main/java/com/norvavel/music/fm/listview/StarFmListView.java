/*
 * Loads every FM entry for one artist's sets in a single call and shows them as one page through a
 * NewFmAdapter. getData wraps the list from Interactive.queryChart in a Page whose size and total
 * count both equal the list length. setAdapter reads the same mDataList field, so it depends on
 * getData having run first.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import com.norvavel.music.fm.adapter.NewFmAdapter;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.Interactive;

import java.util.List;

public class StarFmListView extends BaseListView1<Fm>{
	private Context mContext;
	private List<Fm> mDataList;
	private ArtistInfo artistInfo;
	public StarFmListView(Context context, ArtistInfo info) {
		super(context);
		mContext = context;
		artistInfo=info;
		GetDataAsync();
	}
	@Override
	protected Page<Fm> getData() {
		try{
			Page<Fm> page = new Page<Fm>();
			Interactive interactive = new Interactive(mContext);
			mDataList = interactive.queryChart(artistInfo.getSets());
			// A null list gives a null page. So does a null artistInfo, whose exception is caught
			// below.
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
		return new NewFmAdapter(mContext ,mDataList);
	}

}
