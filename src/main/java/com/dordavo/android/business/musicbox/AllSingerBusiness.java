/*
 * Pages through a singer search one request at a time. Each page of Singer records is converted
 * into ComUserListItem rows and appended to one growing list, which every call returns. The page
 * counter advances only after the request and merge succeed, so a failed call returns the rows
 * gathered so far and the same page is requested next time.
 */
package com.dordavo.android.business.musicbox;

import android.content.Context;

import com.dordavo.android.po.ComUserListItem;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.po.Singer;
import com.dordavo.android.util.Interactive;

import java.util.ArrayList;
import java.util.List;

public class AllSingerBusiness {

	private List<ComUserListItem> pSinger = new ArrayList<ComUserListItem>();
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

	/**
	 * Copies the id, name and photo path of each singer into a new list, and returns an empty list
	 * for null input.
	 */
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

	public List<ComUserListItem> querySingerList(Context context,int type,String singer) {
		Page<Singer> page;
		try {
			Interactive interactive = new Interactive(context);
			page = interactive.searchSingerList(singer, type, pPageNo, pNum);
			totalNum = page.getTotalCount();
			pSinger.addAll(SingerListToComUserList(page.getList()));
			pPageNo = pPageNo + 1;
		} catch (Exception e) {}
		return pSinger;
	} 
}
