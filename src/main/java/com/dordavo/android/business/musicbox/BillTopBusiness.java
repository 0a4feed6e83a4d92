/*
 * Holds chart data behind one shared instance: captureBillTops loads the list of charts, and
 * captrueBillMusicList loads or extends the songs of one chart. The song page is cached together
 * with the id of the chart it came from. Asking for a different chart replaces the page, while
 * asking for the same chart appends another page. Failures are logged rather than thrown.
 */
package com.dordavo.android.business.musicbox;

import android.content.Context;

import com.dordavo.android.po.IconTitleItem;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.DBHelper;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillTopBusiness {
	
	private static final String tag="BillTopBusiness";
	
	private ArrayList<IconTitleItem> billTops;   //排行榜
	private Page<MusicPO>  billMusicList ;
	/**
	 * Chart id that billMusicList belongs to; each load compares it to decide between replacing
	 * the page and appending to it.
	 */
	private int billTopTypeId;

    // 单例模式
    private static volatile BillTopBusiness instance = null;
	private Context context;
	private DBHelper dbHelper;
	private static final int PAGE_NUM=25;
	
    public Page<MusicPO> getBillMusicList() {
		return billMusicList;
	}
	private BillTopBusiness(Context context){
		this.context=context;
        dbHelper= DBHelper.getInstance(this.context.getApplicationContext());
	}
    /**
     * Double-checked locking on the volatile field creates a single instance. Only the context
     * passed on the first call is kept, and later arguments are ignored.
     */
    public static BillTopBusiness getInstance(Context context) {
        if (instance == null) {
            synchronized (BillTopBusiness.class) {
                if (instance == null) {
                    instance = new BillTopBusiness(context);
                }
            }
        }

        return instance;
    }
    
    /**
     * The first call for a chart always loads page 1 and ignores pno. Later calls for the same
     * topTypeId append page pno to the list already held.
     */
    public void captrueBillMusicList(int topTypeId,int pno){
    	Page<MusicPO> musicList;
    	try {
    		if(billMusicList==null||billTopTypeId!=topTypeId){
	    		Interactive interactive=new Interactive(context);
				billMusicList=interactive.querySongTopPage(topTypeId, 1,PAGE_NUM);
				billTopTypeId=topTypeId;
    		}else{
    			Interactive interactive=new Interactive(context);
    			musicList=interactive.querySongTopPage(topTypeId, pno, PAGE_NUM);
    			// An empty or missing page is not merged, so the list, page number and total count
    			// stay as they were.
    			if(musicList!=null&&musicList.getList()!=null&&musicList.getList().size()>0){
    				this.billMusicList.getList().addAll(musicList.getList());
    				this.billMusicList.setPno(pno);
    				this.billMusicList.setTotalCount(musicList.getTotalCount());
    				
    			}
    		}
    	}catch(Exception e){
    		LogUtil.Error(tag, "querySongTopPage:"+e.getMessage());
    	}
		
    }

	public ArrayList<IconTitleItem> getBillTops() {
		return billTops;
	}

	public void captureBillTops() {
		// The list is replaced before the request, so after a failure callers see an empty or
		// partly filled list rather than the earlier charts.
		this.billTops=new ArrayList<IconTitleItem>();
		List<Map<String, Object>> lSongTop;
		try {
			Interactive interactive = new Interactive(context);
			lSongTop=interactive.querySongTopDir();
			if(lSongTop!=null){
				for (int i = 0; i < lSongTop.size(); i++) {
					Map<String, Object> songTop = lSongTop.get(i);
					if (songTop != null) {
						// Each map needs topTypeId as a numeric string and topTypeName. A missing
						// key or a non-numeric id throws, which ends the loop and keeps only the
						// charts added before it.
						int sId = Integer.parseInt(songTop.get(
								"topTypeId").toString());
						String sName = songTop.get(
								"topTypeName").toString();
						this.billTops.add(new IconTitleItem(sId, sName, ""));
						
					}
				}
			}
		} catch (Exception e) {
			LogUtil.Error(tag, "getBillTops");
		}

	}

}
