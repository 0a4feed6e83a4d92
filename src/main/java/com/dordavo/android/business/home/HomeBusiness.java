/*
 * Loads three home-page lists from the server through Interactive on first use and caches each one
 * in the instance. A getter calls the server only while its cached list is null or empty, so an
 * empty result is fetched again on the next call.
 */
package com.dordavo.android.business.home;

import android.content.Context;

import com.dordavo.android.po.EveryBodyListen;
import com.dordavo.android.po.EveryBodySay;
import com.norvavel.music.fm.po.UserInfo;
import com.dordavo.android.util.Interactive;

import java.util.List;

public class HomeBusiness {

	private final static String TAG = "HomeBusiness";

	private Context context;
	
	private List<EveryBodyListen> dayCommandList = null;// 今日推荐   
	private List<UserInfo> commandFriendsList = null;// 推荐大咖
	private List<EveryBodySay> newCommentsList = null;// 最新评论

	public HomeBusiness(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取今日推荐
	 * @return
	 */
	public List<EveryBodyListen> getDayCommandList() {
		if(dayCommandList == null || dayCommandList.size() == 0) {
			// Asks for 10 items, where HomeBusiness2 asks for 25. This blocks on the network, and
			// nothing here catches what Interactive throws, so any exception reaches the caller.
			dayCommandList =  new Interactive(context).everyBodyListen(10).getList();
		}
		return dayCommandList;
	}
	
	/**
	 * 获取推荐的朋友
	 * @return
	 */
	public List<UserInfo> getCommandFriendsList() {
		if(commandFriendsList == null || commandFriendsList.size() == 0) {
			// Each getter creates a fresh Interactive for its single request.
			commandFriendsList = new Interactive(context).queryRecommendUser();
		}
		return commandFriendsList;
	}
	
	/**
	 * 获取推荐的留言
	 * @return
	 */
	public List<EveryBodySay> getNewCommentsList() {
		if(newCommentsList == null || newCommentsList.size() == 0) {
			newCommentsList = new Interactive(context).everyBodySay(25).getList();
		}
		return newCommentsList;
	}

}
