/*
 * Shows HomeItem entries in a two-column grid through RecommendGridViewAdapter, with getPixels(2)
 * gaps between rows and columns, columns stretched to fill the width, and a transparent selector
 * so taps leave no highlight. The adapter is created and set in the constructor.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.widget.GridView;

import com.norvavel.music.fm.adapter.RecommendGridViewAdapter;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.util.AsyncImageLoader;

import java.util.List;

public class RecommendAnthologyGridView extends GridView {

	private Context mContext;
	private RecommendGridViewAdapter mAdapter;
	
	public RecommendAnthologyGridView(Context context,List<HomeItem> list){
		super(context);
		this.mContext = context;
		int gap=AsyncImageLoader.getPixels(mContext, 2);
		setVerticalSpacing(gap);
		setHorizontalSpacing(gap);
		setNumColumns(2);
		setSelector(android.R.color.transparent);	
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		if(null==mAdapter){
			mAdapter=new RecommendGridViewAdapter(mContext,list);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		setAdapter(mAdapter);
	}
}
