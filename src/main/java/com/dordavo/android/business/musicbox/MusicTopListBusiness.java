/*
 * Fetches one page of a chart's songs per call. The held list is cleared first, so each returned
 * list holds only the latest page, while the advancing page counter lets repeated calls walk
 * through the chart.
 */
package com.dordavo.android.business.musicbox;

import android.content.Context;

import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.Interactive;

import java.util.ArrayList;

public class MusicTopListBusiness {

	private ArrayList<MusicPO> pSong = new ArrayList<MusicPO>();
	private int pNum = 25;
	private int pPageNo = 1;
	private int totalNum = 0;

	public int getPageNo() {
		return pPageNo;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public int getPageNum() {
		return pNum;
	}

	public ArrayList<MusicPO> searchSongByTopId(Context context, int topId) {
		Interactive interactive = new Interactive(context);
		try {
			pSong.clear();
			// The page number is shared across topId values, because nothing here resets it.
			Page<MusicPO> pageSong = interactive.querySongTopPage(topId,pPageNo, pNum);
			totalNum = pageSong.getTotalCount();
			if(pageSong!=null){
				if(this.pSong!=null&&this.pSong.size()>0){
					this.pSong.addAll(this.pSong.size()-1, pageSong.getList());
				}else{
					this.pSong.addAll(pageSong.getList());
				}
			}
			pPageNo = pPageNo + 1;
		} finally {
		}
		return pSong;
	}
	
	/**
	 * The index is a position within the current page only; returns null when no songs are held.
	 */
	public MusicPO getSingerInfo(int song_index) {
		if(pSong!=null 
				&& pSong.size()>0){
			return pSong.get(song_index);
		}
		return null;
	}
	
}
