/*
 * Lists the Fm albums of one anthology category page by page: the constructor stores the category
 * value and starts loading with GetDataAsync, getData fetches one page through Interactive using
 * the base class's page number and size, and setAdapter wraps that page's list in NewFmAdapter.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import com.norvavel.music.fm.adapter.NewFmAdapter;
import com.norvavel.music.fm.po.ChildItem;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.Interactive;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法描述：推荐列表界面专辑数据列表
 */
public class RecommendItemListView extends BaseListView1<Fm> {

	private Context mContext;
	private String mValue;
	private String mTag = "";
	private List<ChildItem> ChildList = new ArrayList<ChildItem>();
	private List<Fm> mDataList = null;
	private Page<Fm> page = new Page<Fm>();

	public RecommendItemListView(Context context, String value, String tag) {
		super(context);
		this.mContext = context;
		this.mValue = value;
		this.mTag = tag;
		GetDataAsync();
	}

	@Override
	protected Page<Fm> getData() {
		try {
			// mValue must parse as an integer; otherwise the NumberFormatException is caught below
			// and the previous page is returned unchanged.
			if (mValue != null) {
				page = new Interactive(mContext).getAnthologyList(
						Integer.valueOf(mValue), GetPageNo(), GetPageNum());
			}
			if (mDataList != null) {
				page.setNum(mDataList.size());
				page.setList(mDataList);
				page.setTotalCount(mDataList.size());
				return page;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	@Override
	protected BaseAdapter setAdapter() {
		return new NewFmAdapter(mContext, page.getList());
	}

}
