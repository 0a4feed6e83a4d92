/*
 * Pages through the logged-in account's friend list from the server and appends each fetched page
 * to one list kept across calls. searchFriendsList reads friendPageNo and friendNum and then
 * advances the page, so repeated calls load successive pages. Setting the page back to 1 clears
 * the accumulated list.
 */
package com.dordavo.android.business.billshow;

import android.content.Context;

import com.dordavo.android.po.ComUserListItem;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.Interactive;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友账单相关数据业务逻辑
 *
 */
public class FriendBillBusiness {
	
	private List<ComUserListItem> pFriends = new ArrayList<ComUserListItem>();  //好友的分页列表数据
	private int friendNum = 25; //好友的分页数据每页最大条数
	private int friendPageNo = 1; //好友分页列表当前页数
	private int totalFriendsNum = 0; //当前登录账号所有好友总数
	
	/**
	 * 获取分页大小
	 */
	public int getFriendNum() {
		return friendNum;
	}

	/**
	 * 设置分页大小
	 */
	public void setFriendNum(int friendNum) {
		this.friendNum = friendNum;
	}

	/**
	 * 获取本地分页列表的当前页
	 */
	public int getFriendPageNo() {
		return friendPageNo;
	}

	/**
	 * 设置本地分页列表的当前页
	 */
	public void setFriendPageNo(int friendPageNo) {
		this.friendPageNo = friendPageNo;
		// Restarting at page 1 drops earlier friends so a refresh does not duplicate them.
		if(friendPageNo==1){
			pFriends.clear();
		}
	}
	
	/**
	 * 获取总的好友记录数
	 */
	public int getTotalFriendsNum() {
		return totalFriendsNum;
	}

	/**
	 * 设置总的好友记录数
	 */
	public void setTotalFriendsNum(int totalFriendsNum) {
		this.totalFriendsNum = totalFriendsNum;
	}

	/**
	 * 获取当前所登录激活得Msisdn账号得所有地址簿好友列表数据
	 */
	public List<ComUserListItem> searchFriendsList(Context activity,String token) {
		Interactive interact = new Interactive(activity);
		try {	
			if(friendPageNo==1){
				pFriends.clear();
			}
			// With friendNum 25, the first call asks for page 1 and the second for page 2, and
			// after both the list holds up to 50 friends.
			Page<ComUserListItem> friendsPage = interact.queryMyFriendList(token, friendPageNo, friendNum);
			// A null page or a zero total returns null without advancing, so the same page is
			// requested next time.
			if(friendsPage==null){
				return null;
			}
			totalFriendsNum = friendsPage.getTotalCount();
			if(totalFriendsNum==0){
				return null;
			}
			//得到好友数据
			if(friendsPage.getList()!=null){
				pFriends.addAll(friendsPage.getList());
			}
			friendPageNo++;
			// The same list instance is returned each time, so callers see later pages appended to
			// it.
			return pFriends;
		} catch (Throwable e) {
			throw e;
		}
	}
}
