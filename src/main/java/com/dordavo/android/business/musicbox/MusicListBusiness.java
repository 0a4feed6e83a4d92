/*
 * Loads a singer's songs one page per call and appends each page to a list, which the method
 * returns and getSingerInfo reads by index. The page counter moves forward only after the request
 * and the merge complete.
 */
package com.dordavo.android.business.musicbox;

import android.content.Context;

import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.Interactive;

import java.util.ArrayList;
import java.util.List;

public class MusicListBusiness {

	private List<MusicPO> pSong = new ArrayList<MusicPO>();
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
	
	public List<MusicPO> searchSongBySinger(Context context,String singer) {
		Interactive interactive = new Interactive(context);
		try {
			Page<MusicPO> pageSong = interactive.searchSongBySinger(singer,pPageNo, pNum);
			totalNum = pageSong.getTotalCount();
			this.pSong.addAll(pageSong.getList());
			pPageNo = pPageNo + 1;
		} finally {
		}
		return pSong;
	}
	
	/**
	 * Returns null only when nothing is loaded; an index past the end of a non-empty list throws.
	 */
	public MusicPO getSingerInfo(int song_index) {
		if(pSong!=null 
				&& pSong.size()>0){
			return pSong.get(song_index);
		}
		return null;
	}
	
}
