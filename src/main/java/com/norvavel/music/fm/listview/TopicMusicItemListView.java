/*
 * Loads the child items of the "topic" category in one call, sorts them by their order value and
 * shows them as one page through a TopicMusicAdapter. setAdapter reads the same mDataList that
 * getData fills and sorts.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import com.norvavel.music.fm.adapter.TopicMusicAdapter;
import com.norvavel.music.fm.po.ChildItem;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.Interactive;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopicMusicItemListView extends BaseListView1<ChildItem>{
	private Context mContext;
	private List<ChildItem> mDataList;
	public TopicMusicItemListView(Context context) {
		super(context);
		mContext = context;
		GetDataAsync();
	}
	@Override
	protected Page<ChildItem> getData() {
		Page<ChildItem> page;
		try{
			page = new Page<ChildItem>();
			Interactive interactive = new Interactive(mContext);
			mDataList = interactive.getChildItems("topic");
			if(mDataList!=null){
				
				// The sort works in place on the list that setAdapter later reads, so the adapter
				// sees items in ascending order. A null order on the first item of a comparison
				// throws, and the catch then returns a null page.
				Collections.sort(mDataList, new Comparator<ChildItem>() {

					@Override
					public int compare(ChildItem item1, ChildItem item2) {
						return item1.getOrder().compareTo(item2.getOrder());
					}
				});
				
				// Page size and total count both equal the list length. A null list instead leaves
				// an empty Page, which is still returned.
				page.setNum(mDataList.size());//设置一页总数
				page.setList(mDataList);//设置当前页需显示的数据
				page.setTotalCount(mDataList.size());//设置总条目数
			}
		}catch(Exception e){
			e.printStackTrace();
			page=null;
		}
		return page;
	}
	
	/**
	 * Lets the owner stop the loading state when the screen closes.
	 */
	public void onClose(){
		endLoading();
	}
	
	@Override
	protected BaseAdapter setAdapter() {
		return new TopicMusicAdapter(mContext, mDataList);
	}

}
