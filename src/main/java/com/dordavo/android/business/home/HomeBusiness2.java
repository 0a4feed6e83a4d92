/*
 * Uses the same lazy per-instance caching as HomeBusiness, with a larger recommendation count and
 * a fourth list of chart entries built from raw server rows. Each getter calls the server only
 * while its cached list is null or empty, so a failed or empty fetch is retried on the next call.
 * Nothing here catches exceptions, so a network or parsing failure reaches the caller and nothing
 * is cached.
 */
package com.dordavo.android.business.home;

import android.content.Context;

import com.dordavo.android.po.BillTop;
import com.dordavo.android.po.EveryBodyListen;
import com.dordavo.android.po.EveryBodySay;
import com.norvavel.music.fm.po.UserInfo;
import com.dordavo.android.util.Interactive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeBusiness2 {

	private final static String TAG = "HomeBusiness2";

	private Context context;
	
	private List<EveryBodyListen> dayCommandList = null;
	private List<UserInfo> commandFriendsList = null;
	private List<EveryBodySay> newCommentsList = null;
	private List<BillTop> billTopList = null;

	public HomeBusiness2(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取今日推荐
	 * @return
	 */
	public List<EveryBodyListen> getDayCommandList() {
		if(dayCommandList == null || dayCommandList.size() == 0) {
			dayCommandList =  new Interactive(context).everyBodyListen(25).getList();
		}
		return dayCommandList;
	}
	
	/**
	 * 获取推荐的朋友
	 * @return
	 */
	public List<UserInfo> getCommandFriendsList() {
		if(commandFriendsList == null || commandFriendsList.size() == 0) {
			commandFriendsList =  new Interactive(context) .queryRecommendUser();
		}
		return commandFriendsList;
	}
	
	/**
	 * 获取推荐的留言
	 * @return
	 */
	public List<EveryBodySay> getNewCommentsList() {
		if(newCommentsList == null || newCommentsList.size() == 0) {
			newCommentsList =  new Interactive(context).everyBodySay(25).getList();
		}
		return newCommentsList;
	}

	/**
	 * 获取排行榜集
	 * @return
	 */
	public List<BillTop> getBillTopList() {
		if(billTopList == null || billTopList.size() == 0) {
			// mapToBillTopList returns null rather than an empty list when there are no usable
			// rows, so this getter can return null and will fetch again next time.
			billTopList = mapToBillTopList(new Interactive(context).querySongTopDir());
		}
		return billTopList;
	}
	
	
	
	/**
	 * Builds a new list on each call, so reloading replaces the cached list instead of adding to
	 * it. The list is created only when the first non-null row arrives, so null input or rows that
	 * are all null give null.
	 */
	private ArrayList<BillTop> mapToBillTopList(List<Map<String, Object>> lBillTop) {
		ArrayList<BillTop> list = null;
		Map<String, Object> songTop;
		if(lBillTop != null) {
			for(int i = 0; i < lBillTop.size(); i++) {
				songTop = lBillTop.get(i);
				if(songTop != null) {
					// A row without topTypeId, topTypeName or imageUrl, or with a non-numeric id,
					// throws out of getBillTopList and drops every row parsed so far.
					int sId = Integer.parseInt(songTop.get("topTypeId").toString());
					String sName = songTop.get("topTypeName").toString();
					String imageUrl = songTop.get("imageUrl").toString();
					if(list == null) {
						list = new ArrayList<BillTop>();
					}
					list.add(new BillTop(sId, sName, "未知", imageUrl));
				}
			}
		}
		return list;
	}

}
