/*
 * Loads a list of FM items for one tag and value and shows it through NewFmAdapter. getData picks
 * the source by mTag and mValue: two album-collection pages, a chart for other ranking values, a
 * chart by value, or the chart of the tag's first child item. For ranking charts it also stores
 * the latest item date in the application's UpdateDate. The type chosen during loading is passed
 * to the adapter, so setAdapter relies on getData having run first.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.norvavel.music.fm.adapter.NewFmAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.ChildItem;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.UpdateDate;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewFmItemListView extends BaseListView1<Fm>{
	
	private String mValue;
	private String mTag="";
	private List<ChildItem> ChildList = new ArrayList<ChildItem>();
	private List<Fm>  mDataList = null;
	private Context mContext;
	private Page<Fm> page =new Page<Fm>();
	private int type = 0;       //传给适配器的列表类型
	
	public NewFmItemListView(Context context, String title,String Tag) {
		super(context);
		mContext=context;
		mValue=title;
		mTag=Tag;
		RemoveListViewDivider();
		GetDataAsync();
	}

    public void  Onclose(){
    	this.endLoading();
    }
	@Override
	protected Page<Fm> getData() {
		 
		try {
			//合集和排行榜
			if(mTag.equals("topicItem")||mTag.equals("top")||(mTag.equals("hotSong")&&mValue!=null)){
				if(mValue.equals("Albumn_1")){
					type = 1;
					page = new Interactive(mContext).getAnthologyList(1,GetPageNo(),GetPageNum());
					
				}else if(mValue.equals("Albumn_3")){
					type = 2;
					page = new Interactive(mContext).getAnthologyList(2,GetPageNo(),GetPageNum());
					
				}else{//排行榜
					
					mDataList=new Interactive(mContext).queryChart(mValue);
					/**获取updateDate*/
					
					String localDateString="";
					// Every dated item is compared with the latest date so far, with "/" turned into
					// "-" first. The latest is saved as the ranking date.
					String latestDateString="";
					// The result of each comparison becomes the base for the next one; if no item
					// has a date, an empty string is what gets saved.
					for(Fm fmPO:mDataList){
						if(fmPO.getUpdateDate()!=null){
							String newDateString = fmPO.getUpdateDate();
							if(latestDateString == ""){
								latestDateString = newDateString;
							}
							newDateString = newDateString.replaceAll("/", "-");
							latestDateString = latestDateString.replaceAll("/", "-");
							
							localDateString = Utils.compareDateString(mContext, newDateString, latestDateString);
							latestDateString = localDateString;
						}
					}
					LogUtil.Verbose("localDateString", "localDateString NewFmItemListView:"+localDateString);
					//保存到UpdateDate
					MainApplication.getInstance().getUpdateDate().setDateString(localDateString,UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_RANGING);
				}
			}
			else if (!TextUtils.isEmpty(mValue)) {
				// A non-empty value is used directly as the chart key.
				mDataList=new Interactive(mContext).queryChart(mValue);
			}else {
				ChildList = new Interactive(mContext).getChildItems(mTag);
				if (ChildList != null && ChildList.size() != 0) {
					String value =ChildList.get(0).getValue();
					// This branch is reached only when mValue is null or empty, so the chart is
					// queried only when it is the empty string, not null.
					if(mValue!=null)
					mDataList=new Interactive(mContext).queryChart(value);//更新mDataList
				}
			}
			// The anthology branches replace page directly, so only chart results are copied into
			// it here.
			if(mDataList!=null) {
				page.setNum(mDataList.size());
				page.setList(mDataList);
				page.setTotalCount(mDataList.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	
	@Override
	protected BaseAdapter setAdapter() {
		return new NewFmAdapter(mContext, page.getList(),mTag,type);
	}
}
