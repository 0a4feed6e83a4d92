/*
 * Shows a fixed menu of four anthology categories through RecommendMusicAdapter. getData fills
 * mDataList with entries whose values run from "0" to "3", all tagged "folderTop"; nothing is
 * fetched.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;

import com.norvavel.music.fm.adapter.RecommendMusicAdapter;
import com.norvavel.music.fm.po.ChildItem;

import java.util.ArrayList;

public class RecommendListView extends BaseListView<ChildItem> {
	private Context mContext;

	public RecommendListView(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void getData() {
		// A new list is built on each call, so reloading does not duplicate entries.
		mDataList = new ArrayList<ChildItem>();
		ChildItem item = new ChildItem();
		item.setName("推荐选集");
		item.setValue("0");
		item.setTag("folderTop");
		mDataList.add(item);

		item = new ChildItem();
		item.setName("最新选集");
		item.setValue("1");
		item.setTag("folderTop");
		mDataList.add(item);

		item = new ChildItem();
		item.setName("热门选集");
		item.setValue("2");
		item.setTag("folderTop");
		mDataList.add(item);

		item = new ChildItem();
		item.setName("人气选集");
		item.setTag("folderTop");
		item.setValue("3");
		mDataList.add(item);
	}

	@Override
	protected void setAdapter() {
		mAdapter = new RecommendMusicAdapter(mContext, mDataList);
	}
}
