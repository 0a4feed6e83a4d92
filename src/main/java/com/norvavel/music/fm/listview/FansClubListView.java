/*
 * Lists fan clubs page by page: clubs matching a search keyword, or all clubs when the keyword is
 * empty. It shows a text message when the list is empty. getAllFansData swaps the keyword, clears
 * the loaded pages and reloads. getData then picks the query from the current keyword.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.FansClubListAdapter;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.Utils;

/**   
 * 类名称：FansClubListView  
 * 类描述： 粉丝团列表
 */
public class FansClubListView extends BaseListView1<FansClubInfo> {

	private Context mContext;
	private Handler mHandler;
	private String keyWord = "";
	
	/**
	 * 构造函数
	 * @param context
	 * @param mHandler
	 * @param keyWord
	 */
	public FansClubListView(Context context,Handler mHandler,String keyWord) {
		super(context);
		this.mContext = context;
		this.mHandler = mHandler;
		this.keyWord = keyWord;
		
		TextView emptyTv = new TextView(mContext);
		emptyTv.setTextSize(16f);
		emptyTv.setText("没有找到相关粉丝团!");
		emptyTv.setTextColor(mContext.getResources().getColor(R.color.black_dark));
		// Converts 20 with AsyncImageLoader.getPixels and uses the result as the padding on all
		// four sides.
		int dd = AsyncImageLoader.getPixels(mContext, 20);
		emptyTv.setPadding(dd, dd, dd, dd);
		
		this.SetSpEmptyView(emptyTv);
		GetDataAsync();

	}

	public void destroy() {
		if (this.GetAdapter() != null) {
		}
	}

	/**
	 * 外部通过此方法改变内部数据
	 * @param keyWord
	 */
	public void getAllFansData(String keyWord){
		this.keyWord = keyWord;
		// Turns the loading indicator off before the old data is cleared and the list reloaded.
		SetShowLoading(false);
		ClearData();
		RefreshData();
	}
	
	@Override
	protected Page<FansClubInfo> getData() {
		Page<FansClubInfo> page = null;
		try {
			// A non-empty keyword runs the search with the loading indicator on. Otherwise all
			// clubs are fetched with it off. Both ask for pages of 10.
			if(!Utils.isEmpty(keyWord)){
				SetShowLoading(true);
				page=new Interactive(this.mContext).getSearchFans(GetPageNo(), 10, keyWord);
			}else{
				SetShowLoading(false);
				page=new Interactive(this.mContext).getFansCampAll(GetPageNo(), 10);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return page;
	}

	@Override
	protected BaseAdapter setAdapter() {
		// Builds the adapter from the pages loaded so far and hands it the same Handler.
		return new FansClubListAdapter(mContext, GetPageList(),mHandler);
	}

}
