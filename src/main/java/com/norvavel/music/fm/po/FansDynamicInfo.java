/*
 * Groups the parts of one fans club dynamic feed: a list of topics, plus one activity, one
 * new-member, one notice and one route entry. Each part is stored and returned by reference with
 * no checks. Any part that was never set stays null, so callers must check before using it.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class FansDynamicInfo {

	private List<TopicInfo> topicInfo;
	private FansClubDynamicActivity activityInfo;
	private FansClubDynamicNewMember newMemberInfo;
	private FansClubDynamicNotice noticeInfo;
	private FansClubDynamicRoute routeInfo;

	public FansClubDynamicActivity getActivityInfo() {
		return activityInfo;
	}

	public FansClubDynamicNewMember getNewMemberInfo() {
		return newMemberInfo;
	}

	public FansClubDynamicNotice getNoticeInfo() {
		return noticeInfo;
	}

	public FansClubDynamicRoute getRouteInfo() {
		return routeInfo;
	}

	public List<TopicInfo> getTopicInfo() {
		return topicInfo;
	}

	public void setActivityInfo(FansClubDynamicActivity activityInfo) {
		this.activityInfo = activityInfo;
	}

	public void setNewMemberInfo(FansClubDynamicNewMember newMemberInfo) {
		this.newMemberInfo = newMemberInfo;
	}

	public void setNoticeInfo(FansClubDynamicNotice noticeInfo) {
		this.noticeInfo = noticeInfo;
	}

	public void setRouteInfo(FansClubDynamicRoute routeInfo) {
		this.routeInfo = routeInfo;
	}

	public void setTopicInfo(List<TopicInfo> topicInfo) {
		this.topicInfo = topicInfo;
	}

}
