/*
 * Collects singers from a paged search into one list of Singer records and exposes them either
 * whole or filtered by singer type. Each search call fetches the next page and appends it, so the
 * list only grows. getSingerList and getSingerInfo read that list, and an index passed to
 * getSingerInfo must be counted within the same type filter used for getSingerList.
 */
package com.dordavo.android.business.musicbox;

import android.content.Context;

import com.dordavo.android.po.ComUserListItem;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.po.Singer;
import com.dordavo.android.util.Interactive;

import java.util.ArrayList;
import java.util.List;

public class MusicBoxSingerBusiness {

	private List<Singer> pSinger = new ArrayList<Singer>();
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

	private List<ComUserListItem> SingerListToComUserList(List<Singer> singerList) {
		List<ComUserListItem> comUserList = new ArrayList<ComUserListItem>();
		if (singerList != null) {
			for (int i = 0; i < singerList.size(); i++) {
				Singer singer = singerList.get(i);
				ComUserListItem comUser = new ComUserListItem(
						singer.getSingerId(), singer.getSingerName(),
						singer.getPhotoPath());
				comUserList.add(comUser);
			}
		}
		return comUserList;
	}

	public void searchSingerList(Context context, String singer) {
		Page<Singer> page;
		try {
			Interactive interactive = new Interactive(context);
			page = interactive.searchSingerList(singer, 0, pPageNo, pNum);
			totalNum = page.getTotalCount();
			pSinger.addAll(page.getList());
			pPageNo = pPageNo + 1;
		} finally {
		}
	} 
	
	public void querySingers(Context context, int type,String singer) {
		Page<Singer> page;
		try {
			Interactive interactive = new Interactive(context);
			page = interactive.searchSingerList(singer, 0, pPageNo, pNum);
			totalNum = page.getTotalCount();
			pSinger.addAll(page.getList());
			pPageNo = pPageNo + 1;
		} finally {}
	} 
	
	/**
	 * Type 0 returns every loaded singer; any other value keeps only the singers of that type, in
	 * loaded order.
	 */
	public List<ComUserListItem> getSingerList(int singerType){
		List<ComUserListItem> comUserList = new ArrayList<ComUserListItem>();
		if (singerType == 0) {
			comUserList = SingerListToComUserList(pSinger);
		} else {
			if (pSinger != null) {
				for (int i = 0; i < pSinger.size(); i++) {
					Singer singer = pSinger.get(i);
					if (singer.getSingerType() == singerType) {
						ComUserListItem comUser = new ComUserListItem(
								singer.getSingerId(), singer.getSingerName(),
								singer.getPhotoPath());
						comUserList.add(comUser);
					}
				}
			}
		}
		return comUserList;
	}
	/**
	 * 
	 * @param singerType  0:所有
	 */
	public Singer getSingerInfo(int singerType,int singerIndex){
		Singer singer=null;
		if(singerType==0){
			if(pSinger!=null){
				// For type 0 the index goes straight into the full list, so an index past the end
				// throws instead of returning null.
				singer=pSinger.get(singerIndex);
			}
		}else{
			// iCount counts only matching singers, so singerIndex is a position in the filtered
			// list. With types [1,2,1], type 1 and index 1 return the third singer.
			int iCount = 0;
			if (pSinger != null) {
				for (int i = 0; i < pSinger.size(); i++) {
					if (pSinger.get(i).getSingerType() == singerType) {
						if (iCount == singerIndex) {
							singer = pSinger.get(i);
							break;
						}
						iCount = iCount + 1;
					}
				}
			}
		}
		return singer;
	}
	
}
